/*
 * Holds the mood picker's views: the type label, previous and next arrows, the confirm button,
 * description texts, a horizontal list and preview images, all driven by one MoodsPresenter.
 * initHolder looks up every view and only then binds the presenter, so the fields are set before
 * bindView runs; releaseHolder unbinds it. getPresenter gives callers that same presenter after
 * setting a chat room on it.
 */
package com.soldavia.chat.ui.holders;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldavia.chat.R;
import com.soldavia.chat.model.client.items.ChatRoom;
import com.soldavia.chat.presenter.MoodsPresenter;
import com.soldavia.chat.ui.widgets.HorizontalListView;

/**
 * This class holds the mood selection views.
 */
public class MoodsHolder extends ViewHolderBase {
    private View rootView;

    public TextView moodsType;
    public ImageView previousMoodsType;
    public ImageView nextMoodsType;
    public Button confirmMood;

    public TextView moodDescription, moodDescriptionCurrent, moodDescriptionGroupCurrent;
    public HorizontalListView moodsList;

    public ImageView moodPreviewImageCurrent, previewImage;

    private MoodsPresenter presenter = new MoodsPresenter(this);

    @Override
    protected void initHolder(View v) {
        rootView = v;

        moodsType = (TextView)v.findViewById(R.id.moods_type);
        previousMoodsType = (ImageView)v.findViewById(R.id.previous_moods_div);
        nextMoodsType = (ImageView)v.findViewById(R.id.next_moods_div);
        confirmMood = (Button)v.findViewById(R.id.confirm_mood);
        moodDescription = (TextView)v.findViewById(R.id.mood_description);
        moodsList = (HorizontalListView)v.findViewById(R.id.moods_horizontal_list);

        previewImage = (ImageView)v.findViewById(R.id.chat_mood_current_image);
        // The current-named fields are aliases of previewImage and moodDescription, so both names
        // refer to the same two views.
        moodPreviewImageCurrent = previewImage;
        moodDescriptionCurrent = moodDescription;
        moodDescriptionGroupCurrent = (TextView)v.findViewById(R.id.mood_description_group);

        presenter.bindView();
    }

    @Override
    protected void releaseHolder() {
        presenter.unbindView();
    }

    public Context getContext() {
        return rootView.getContext();
    }

    /**
     * Each call replaces the presenter's chat room, and the same presenter object is returned
     * every time.
     */
    public MoodsPresenter getPresenter(ChatRoom chatRoom) {
        presenter.setChatRoom(chatRoom);
        return presenter;
    }
}
