/*
 * Shows a lock-pattern view in a dialog and reports its result. In onCreate it adjusts the
 * requested mode according to whether secure preferences hold the pattern key, then builds the
 * view through LockPatternHolder with itself as the finish listener. When the pattern finishes, it
 * may open a follow-up dialog, forwards the result to the registered listener and dismisses
 * itself.
 */
package com.soldavia.chat.ui.dialogs;

import android.content.Context;
import android.os.Bundle;

import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.R;
import com.soldavia.chat.ui.holders.LockPatternHolder;
import com.soldavia.chat.ui.holders.LockPatternHolder.OnLockPatternFinishedListener;

public class GraphicsPasswordDialog extends AlertDialogBase implements OnLockPatternFinishedListener {
    /**
     * A shared no-op listener, so onLockPatternFinishedListener is never null.
     */
    private static final OnLockPatternFinishedListener LOCK_PATTERN_FINISH_LISTENER_STUB = new OnLockPatternFinishedListener() {
        @Override
        public void onPatternFinish(int patternResult) { }
    };

    OnLockPatternFinishedListener onLockPatternFinishedListener = LOCK_PATTERN_FINISH_LISTENER_STUB;
    private int actionMode;
    private boolean hasDelayedAction = false;

    public GraphicsPasswordDialog(Context context, int actionMode) {
        super(context);
        this.actionMode = actionMode;
    }

    public void setOnLockPatternFinishedListener(OnLockPatternFinishedListener listener) {
        onLockPatternFinishedListener = listener == null ? LOCK_PATTERN_FINISH_LISTENER_STUB : listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Adjust the requested mode depending on whether a pattern is already stored
        if (!SoldaviaApplication.getSecurePreferences().contains(getContext().getResources().getString(R.string.lock_pattern_key))) {
            switch (actionMode) {
                case 2:
                    actionMode = 1;
                    break;
            }
        } else {
            switch (actionMode) {
                case 1:
                    actionMode = 2;
                    hasDelayedAction = true;
                    break;
            }
        }

        // Mode 4 passes through both earlier switches untouched and ends as 1 here, whatever is
        // stored and with no follow-up armed.
        switch (actionMode) {
            case 4:
                actionMode = 1;
                break;
        }

        setCustomView(LockPatternHolder.initCreator(getContext(), actionMode, this).create(null));
    }

    /**
     * Only a dialog whose mode changed from 1 to 2 opens a follow-up: result 3 opens mode 4, which
     * then runs as 1, and result 5 opens mode 2. The follow-up keeps the no-op listener.
     */
    @Override
    public void onPatternFinish(int patternResult) {
        switch (patternResult) {
            case 3:
                if (hasDelayedAction)
                    new GraphicsPasswordDialog(getContext(), 4).show();
                break;
            case 5:
                if (hasDelayedAction)
                    new GraphicsPasswordDialog(getContext(), 2).show();
                break;
        }
        // The follow-up is shown before this listener runs, and the current dialog is dismissed
        // last.
        onLockPatternFinishedListener.onPatternFinish(patternResult);
        dismiss();
    }
}
