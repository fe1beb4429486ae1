/*
 * Holder for one mood item: it looks up a single mood preview ImageView from style_mood_item, and
 * initCreator pairs this holder with MoodViewCreator for that layout.
 */
package com.soldavia.chat.ui.holders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.soldavia.chat.R;

/**
 * This class holds the mood images
 *
 */
public class MoodHolder extends ViewHolderBase {

    public ImageView moodImage;

    @Override
    protected void initHolder(View v) {
        moodImage = (ImageView)v.findViewById(R.id.mood_image_preview);
    }

    public static ViewCreator initCreator(Context c) {
        return new MoodViewCreator(c, R.layout.style_mood_item);
    }
}
