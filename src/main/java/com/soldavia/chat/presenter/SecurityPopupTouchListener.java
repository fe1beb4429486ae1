/*
 * Shows the security popup while the view is pressed and hides it on release or cancel. Those
 * three actions are consumed by returning true. Any other action, such as a move, returns false so
 * the view handles it normally.
 */
package com.soldavia.chat.presenter;

import android.view.MotionEvent;
import android.view.View;

class SecurityPopupTouchListener implements View.OnTouchListener {
    final ChatMessagingFragmentPresenter presenter;

    SecurityPopupTouchListener(ChatMessagingFragmentPresenter presenter){
        this.presenter = presenter;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                presenter.showSecurityPopup(v);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                presenter.hideSecurityPopup();
                break;
            default:
                result = false;
                break;
        }
        return result;
    }
}
