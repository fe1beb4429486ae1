package com.soldavia.chat.presenter;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.soldavia.chat.ui.activities.BaseActivity;

/**
 * Shared input handling for the message field: the up key and a right fling restore the last
 * message. Subclasses supply the onTextChanged behaviour.
 */
abstract class ChatMessagingFragmentPresenter$ChatMessageInputManager
        implements TextWatcher, View.OnTouchListener, BaseActivity.OnKeyDownListener {
    final ChatMessagingFragmentPresenter presenter;
    private final GestureDetectorCompat gestureDetector;

    public ChatMessagingFragmentPresenter$ChatMessageInputManager(ChatMessagingFragmentPresenter presenter,
            Context context) {
        this.presenter = presenter;
        gestureDetector = new GestureDetectorCompat(context, new ChatMessagingFragmentPresenter$ChatMessageInputManager$1(this,
                presenter));
        // With long press disabled, the detector reports no long presses.
        gestureDetector.setIsLongpressEnabled(false);
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // The up key restores the last entered message
        if ((keyCode == 19) && (!TextUtils.isEmpty(presenter.lastEnteredMessageText))) {
            presenter.enterLastMessageText(false);
            handled = true;
        }
        return handled;
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
}
