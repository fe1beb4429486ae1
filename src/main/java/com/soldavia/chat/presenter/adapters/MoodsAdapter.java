/*
 * Shows moods in a grid. The CUSTOM_MOOD and CREATE_SUP entries get fixed icons, and other moods
 * load their image through a shared image loader. When a chat room is set, the mood matching its
 * current user's mood image and text is highlighted. setChatRoom swaps the room and refreshes, and
 * sort orders the data with Mood.MOOD_COMPARATOR.
 */
package com.soldavia.chat.presenter.adapters;

import android.content.Context;
import android.graphics.Color;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldavia.chat.R;
import com.soldavia.chat.components.ImageCacheManager;
import com.soldavia.chat.model.client.items.ChatRoom;
import com.soldavia.chat.model.client.items.Mood;
import com.soldavia.chat.ui.holders.MoodHolder;
import com.soldavia.chat.ui.holders.ViewHolderBase;

import java.util.List;

public class MoodsAdapter extends BaseArrayAdapter<Mood, MoodHolder> {

    final ImageLoader moodCache = ImageCacheManager.getImageLoader(1);
    private final ViewHolderBase.ViewCreator viewCreator;
    ChatRoom chatRoom;


    @Override
    protected ViewHolderBase.ViewCreator getViewCreator() {
        return viewCreator;
    }


    public MoodsAdapter(Context context, List<Mood> data, ChatRoom chatRoom) {
        super(context, data);
        this.chatRoom = chatRoom;
        this.viewCreator = MoodHolder.initCreator(getContext());
    }

    @Override
    protected void convertView(Mood item, MoodHolder holder) {
        // The two special moods are checked first with equals, so they never reach
        // checkBitmapAndLoad; a null item leaves the image as it was.
        if (Mood.CUSTOM_MOOD.equals(item)) {
            holder.moodImage.setImageResource(R.drawable.ic_global_set_mood);
        } else if (Mood.CREATE_SUP.equals(item)) {
            holder.moodImage.setImageResource(R.drawable.ic_create_sup);
        } else if (item != null) {
            item.checkBitmapAndLoad(holder.moodImage, moodCache);
        }

        if (chatRoom != null) {
            // Builds a Mood from the current user's image and text and compares it with equals.
            // getCurrentUser() must not be null. Both branches set the background, so a recycled
            // holder does not keep an old highlight.
            Mood mCurrentUserMood = new Mood(chatRoom.getCurrentUser().getMoodImage(), chatRoom.getCurrentUser().getMoodText());
            if (mCurrentUserMood.equals(item)) {
                holder.moodImage.setBackgroundResource(R.drawable.angle_empty_background_top);
            } else {
                holder.moodImage.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    public void setChatRoom(ChatRoom chatRoom) {
        this.chatRoom = chatRoom;
        notifyDataSetChanged();
    }

    public void sort() {
        super.sort(Mood.MOOD_COMPARATOR);
    }
}
