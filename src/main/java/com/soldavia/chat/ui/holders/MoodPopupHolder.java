/*
 * Holder for a single mood popup: it binds a preview image and a description text view from
 * style_mood_single_popup into public fields, and initCreator returns a MoodPopupViewCreator that
 * produces this holder for that layout.
 */
package com.soldavia.chat.ui.holders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldavia.chat.R;

/**
 * This class holds the mood image and its description
 * 此类包含mood图像及其描述
 */
public class MoodPopupHolder extends ViewHolderBase {

    public ImageView moodImage;
    public TextView moodText;

    @Override
    protected void initHolder(View v) {
        moodImage = (ImageView)v.findViewById(R.id.mood_image_preview);
        moodText = (TextView)v.findViewById(R.id.mood_text_value);
    }

    public static ViewCreator initCreator(Context c) {
        return new MoodPopupViewCreator(c, R.layout.style_mood_single_popup);
    }

}
