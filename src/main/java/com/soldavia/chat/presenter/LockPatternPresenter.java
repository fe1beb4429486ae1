package com.soldavia.chat.presenter;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.R;
import com.soldavia.chat.secure.SecurePreferences;
import com.soldavia.chat.ui.holders.LockPatternHolder;
import com.soldavia.chat.ui.holders.LockPatternHolder.OnLockPatternFinishedListener;
import com.haibison.android.lockpattern.collect.Lists;
import com.haibison.android.lockpattern.util.Settings.Display;
import com.haibison.android.lockpattern.widget.LockPatternUtils;
import com.haibison.android.lockpattern.widget.LockPatternView.Cell;
import com.haibison.android.lockpattern.widget.LockPatternView.DisplayMode;
import com.haibison.android.lockpattern.widget.LockPatternView.OnPatternListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives a LockPatternHolder through one of three flows chosen by mAction. Action 1 records a
 * pattern twice and saves it, action 2 checks a drawing against the saved pattern, and action 3
 * compares against a generated demo pattern.
 */
public class LockPatternPresenter extends HolderPresenter<Context, LockPatternHolder>{
    private Bundle mMetaData;
    enum ButtonOkCommand {
        CONTINUE, FORGOT_PATTERN, DONE
    };

    public LockPatternPresenter(LockPatternHolder view){
        super(view);
    }

    /**
     * This is read only in loadSettings during bindView. Keys not present fall back to the
     * defaults from Settings.Display.
     */
    public void setMetaData(Bundle bundle){
        mMetaData = bundle;
    }

    /**
     * used to set the interface from other Class with LockPatternHolder.
     */
    public void setLockPatternExitCallback(OnLockPatternFinishedListener callback) {
        // This must be set before any pattern or button event, because every outcome is reported
        // through it without a null check.
        mCallback = callback;
    }
    /**
     * This must be set before bindView, because initialisation and every listener branch on it.
     * Values 1, 2 and 3 each select a flow; any other value leaves buttons and text untouched.
     */
    public void setActionMode(int action){
        this.mAction = action;
    }

    /**
     * initiate and bind with LockPatternHolder.
     */
    @Override
    public void bindView(){
        loadSettings();
        final LockPatternHolder lockPatternHolder = getView();
        // Current view state is captured before anything is re-initialised, so text, OK state and
        // the drawn pattern survive a re-bind. Each value is null when its view is absent.
        final CharSequence info = lockPatternHolder.mTextInfo == null ? null : lockPatternHolder.mTextInfo.getText();
        final Boolean isOkEnabled = lockPatternHolder.mBtnConfirm == null ? null : lockPatternHolder.mBtnConfirm.isEnabled();
        final DisplayMode mode = lockPatternHolder.mLockPatternView == null ? null : lockPatternHolder.mLockPatternView.getDisplayMode();
        final List<Cell> pattern = lockPatternHolder.mLockPatternView == null ? null : lockPatternHolder.mLockPatternView.getPattern();
        initLockPatternView(mode, pattern);
        initCommandButtons(info, isOkEnabled);
    }
    /**
     * do nothing.
     */
    @Override
    public void unbindView() {
        
    }

    @Override
    public Context getContext() {
        LockPatternHolder view = getView();
        return view != null ? view.getContext() : null;
    }

    private static final long DELAY_TIME_TO_RELOAD_LOCK_PATTERN_VIEW = 1000;
    private int mAction;
    private int mMaxRetries;
    private int mMinWiredDots;
    private int mRetryCount = 0;
    ButtonOkCommand mBtnOkCmd;
    private boolean mStealthMode, mHasForgotPatternButton;
    ArrayList<Cell> mPattern;
    OnLockPatternFinishedListener mCallback;

    /**
     * Get the action mode.
     * 
     * @return Action.
     */
    final int getAction() {
        return mAction;
    }

    /**
     * bindView overwrites this through loadSettings, so a value set before binding does not
     * survive it.
     */
    public void hasForgotPatternButton(boolean hasForgotPatternButton) {
        mHasForgotPatternButton = hasForgotPatternButton;
    }

    /**
     * Read the saved pattern from the secure preferences and turn it into an
     * array list of cells. If no string is found, {@code null} will be returned.
     *
     * @return the saved pattern.
     */
    private ArrayList<Cell> getPatternFromPreferences() {
        String string = null;
        ArrayList<Cell> pattern = Lists.newArrayList();
        string = (SoldaviaApplication.getSecurePreferences().getString(getContext().getResources().getString(R.string.lock_pattern_key), null));
        // With no stored value this returns null, and patternIsCorrect then rejects every attempt,
        // so each one counts toward mMaxRetries.
        if (string == null)
            pattern = null;
        else
            for (int i = 0; i < string.length(); i++)
                pattern.add(Cell.of(Character.getNumericValue(string.charAt(i))));
        return pattern;
    }

    private void savePatternToPreferences(String patternString) {
        SoldaviaApplication.getSecurePreferences().edit().putString(getContext().getResources().getString(R.string.lock_pattern_key), patternString).commit();
    }

    private void savePatternToPreferences(ArrayList<Cell> pattern) {
        String patternString = "";
        // Each cell contributes its getId() value in drawing order, and getPatternFromPreferences
        // reads that string back.
        int size = pattern.size();
        for (int i = 0; i < size; i++)
            patternString+=pattern.get(i).getId();
        savePatternToPreferences(patternString);
    }


    private char[] getPatternFromPreferencesAsCharArray() {
        return SoldaviaApplication.getSecurePreferences().getString(getContext().getResources().getString(R.string.lock_pattern_key), null).toCharArray();
    }

    /**
     * Load LockPattern settings.
     */
    private void loadSettings() {
        // Get settings.
        if (mMetaData != null && mMetaData.containsKey("minWiredDots"))
            mMinWiredDots = Display.validateMinWiredDots(getContext(), mMetaData.getInt("minWiredDots"));
        else
            mMinWiredDots = Display.getMinWiredDots(getContext());

        // Max retry.
        if (mMetaData != null && mMetaData.containsKey("maxRetries"))
            mMaxRetries = Display.validateMaxRetries(getContext(), mMetaData.getInt("maxRetries"));
        else
            mMaxRetries = Display.getMaxRetries(getContext());

        if (mMetaData != null && mMetaData.containsKey("forgotPatternButton"))
            mHasForgotPatternButton = mMetaData.getBoolean("forgotPatternButton");
        else
            mHasForgotPatternButton = Display.isForgotPatternButtonShown(getContext());

        if (mMetaData != null && mMetaData.containsKey("stealthMode"))
            mStealthMode = mMetaData.getBoolean("stealthMode");
        else
            mStealthMode = Display.isStealthMode(getContext());
    }

    /**
     * Initialize the pattern lock view.
     * 
     * @param mode
     *            The display mode of the hold pattern.
     * @param pattern
     *            the pattern will be set to view.
     */
    private void initLockPatternView(DisplayMode mode, List<Cell> pattern) {
        final LockPatternHolder lockPatternHolder = getView();
        final Resources res = getContext().getResources();
        // Only the size bits of screenLayout are compared. Only large and xlarge screens get the
        // fixed size; the rest keep the layout's size.
        switch (res.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
        case Configuration.SCREENLAYOUT_SIZE_LARGE:
        case Configuration.SCREENLAYOUT_SIZE_XLARGE:
            // Fix the size of pattern lock view for tablets by pixel 
            final int fixSize = res.getDimensionPixelSize(R.dimen.plug_in_fix_size);
            final ViewGroup.LayoutParams params = lockPatternHolder.mLockPatternView.getLayoutParams();
            params.width = params.height = fixSize;
            lockPatternHolder.mLockPatternView.setLayoutParams(params);
        }

        // Set some properties of pattern lock view
        // Set the tactile feedback.
        boolean feedbackEnabled = false;
        // The setting defaults to 0 when absent. Any failure to read it leaves feedback off rather
        // than aborting initialisation.
        try {
            feedbackEnabled = (Settings.System.getInt(getContext().getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) != 0);
        } catch (Throwable t) {
            feedbackEnabled = false;
        }

        lockPatternHolder.mLockPatternView.setTactileFeedbackEnabled(feedbackEnabled);

        // Set the stealth mode (never in demo mode).
        lockPatternHolder.mLockPatternView.setInStealthMode(mStealthMode && getAction() != 3);

        lockPatternHolder.mLockPatternView.setOnPatternListener(mLockPatternViewListener);

        // Set the pattern (if we need to). There may already have a pattern
        // that was set by user. Therefore, we should not display our pattern.
        if (pattern != null && mode != null && getAction() != 3)
            lockPatternHolder.mLockPatternView.setPattern(mode, pattern);
    }

    /**
     * Initialize command buttons.
     */
    private void initCommandButtons(CharSequence info, Boolean isOkEnabled) {
        final LockPatternHolder lockPatternHolder = getView();

        // Command buttons
        if (getAction() == 1) {
            lockPatternHolder.mBtnCancel.setOnClickListener(mBtnCancelOnClickListener);
            lockPatternHolder.mBtnConfirm.setOnClickListener(mBtnConfirmOnClickListener);
            lockPatternHolder.mBtnCancel.setVisibility(View.VISIBLE);
            lockPatternHolder.mFooter.setVisibility(View.VISIBLE);

            // Init text info.
            if (info != null && info.length() > 0)
                lockPatternHolder.mTextInfo.setText(info);
            else
                lockPatternHolder.mTextInfo.setText(R.string.lock_pattern_activity_tip_continue);

            // Init Ok button
            if (mBtnOkCmd == null)
                mBtnOkCmd = ButtonOkCommand.CONTINUE;
            switch (mBtnOkCmd) {
            case DONE:
                lockPatternHolder.mBtnConfirm.setText(R.string.lock_pattern_activity_cmd_done);
                break;

            case CONTINUE:
                lockPatternHolder.mBtnConfirm.setText(R.string.lock_pattern_activity_cmd_continue);
                break;
            }
            // Null means there was no button to read, so the layout's enabled state is kept.
            if (isOkEnabled != null)
                lockPatternHolder.mBtnConfirm.setEnabled(isOkEnabled);

        } else if (getAction() == 2) {
            if (TextUtils.isEmpty(info))
                lockPatternHolder.mTextInfo.setText(R.string.lock_pattern_activity_tip_enter_your_pattern);
            else
                lockPatternHolder.mTextInfo.setText(info);

            lockPatternHolder.mBtnCancel.setOnClickListener(mBtnResetOnClickListener);
            lockPatternHolder.mBtnCancel.setText(R.string.lock_pattern_activity_cmd_reset);
            lockPatternHolder.mBtnCancel.setVisibility(View.VISIBLE);
            lockPatternHolder.mBtnCancel.setEnabled(true);
            lockPatternHolder.mBtnConfirm.setVisibility(View.GONE);
            lockPatternHolder.mFooter.setVisibility(View.VISIBLE);
        } else if (getAction() == 3) {
            lockPatternHolder.mTextInfo.setText(R.string.lock_pattern_activity_tip_redraw_pattern);

            // Display demo pattern
            mPattern = LockPatternUtils.genCaptchaPattern(6);
            lockPatternHolder.mLockPatternView.setPattern(DisplayMode.Animate, mPattern);
        }
    }

    /**
     * Check if the specified is correct or not. This will call
     * {@link LockPatternPresenter#mPattern mPattern} to check. "Correct" means the
     * {@code pattern} is equal to {@link LockPatternPresenter#mPattern mPattern}.
     * 
     * @param pattern
     *            The pattern need to check.
     * 
     * @return {@code true} if the specified {@code pattern} is correct.
     */
    private boolean patternIsCorrect(List<Cell> pattern) {
        if (mPattern == null)
            return false;
        if (mPattern.size() == pattern.size()) {
            final int size = mPattern.size();

            // Order matters: the same cells drawn in a different order fail. Two empty lists count
            // as equal.
            for (int i = 0; i < size; i++) if (!pattern.get(i).equals(mPattern.get(i)))
                return false;

            return true;
        }

        return false;
    }

    /**
     * A null pattern is ignored and does not count as a retry.
     */
    final void doComparePattern(List<Cell> pattern) {
        if (pattern != null) {
            final LockPatternHolder lockPatternHolder = getView();
            if (getAction() == 2) {
                // The stored pattern is re-read on every attempt, so a pattern saved since binding
                // is used at once.
                mPattern = getPatternFromPreferences();
            }

            if (patternIsCorrect(pattern)) {
                // The pattern is correct, return right now!
                mCallback.onPatternFinish(3);
            } else {
                mRetryCount++;
                // The count only grows while this presenter lives. With mMaxRetries of 3, the
                // third wrong pattern reports 1 and no further redraw is scheduled. A limit of 0
                // or less ends the session on the first wrong attempt.
                if (mRetryCount >= mMaxRetries) {
                    // Too many failed attempts.
                    mCallback.onPatternFinish(1);
                } else {
                    lockPatternHolder.mLockPatternView.setDisplayMode(DisplayMode.Wrong);
                    lockPatternHolder.mTextInfo.setText(R.string.lock_pattern_activity_tip_incorrect_pattern);

                    // The wrong state stays visible for DELAY_TIME_TO_RELOAD_LOCK_PATTERN_VIEW ms,
                    // 1000, before the view is cleared.
                    lockPatternHolder.mLockPatternView.postDelayed(mLockPatternViewReloader, DELAY_TIME_TO_RELOAD_LOCK_PATTERN_VIEW);
                }
            }
        }
    }

    final void doCheckAndCreatePattern(List<Cell> pattern) {
        final LockPatternHolder lockPatternHolder = getView();

        // Too short a drawing is rejected without touching mPattern and is not counted as a retry.
        if (pattern.size() < mMinWiredDots) {
            lockPatternHolder.mLockPatternView.setDisplayMode(DisplayMode.Wrong);
            lockPatternHolder.mTextInfo.setText(getContext().getResources().getQuantityString(R.plurals.lock_pattern_activity_tip_min_dots, mMinWiredDots, mMinWiredDots));

            lockPatternHolder.mLockPatternView.postDelayed(mLockPatternViewReloader, DELAY_TIME_TO_RELOAD_LOCK_PATTERN_VIEW);
        } else if (mPattern == null) {
            // Record the first pattern
            mPattern = new ArrayList<Cell>();
            mPattern.addAll(pattern);

            lockPatternHolder.mTextInfo.setText(R.string.lock_pattern_activity_tip_pattern_recorded);
            lockPatternHolder.mBtnConfirm.setEnabled(true);
        } else {
            // Check the second pattern
            if (patternIsCorrect(pattern)) {
                // The pattern is saved only when Done is pressed, so Cancel keeps the stored one.
                lockPatternHolder.mTextInfo.setText(R.string.lock_pattern_activity_tip_you_may_now_lift_your_finger);
                lockPatternHolder.mBtnConfirm.setEnabled(true);
            } else {
                lockPatternHolder.mTextInfo.setText(R.string.lock_pattern_activity_tip_redraw_pattern);
                // Done stays disabled until a second drawing matches the first.
                lockPatternHolder.mBtnConfirm.setEnabled(false);
                lockPatternHolder.mLockPatternView.setDisplayMode(DisplayMode.Wrong);
                lockPatternHolder.mLockPatternView.postDelayed(mLockPatternViewReloader, DELAY_TIME_TO_RELOAD_LOCK_PATTERN_VIEW);
            }
        }
    }

    /**
     * The cancel button is clicked.
     */
    private final View.OnClickListener mBtnCancelOnClickListener = new  View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mCallback.onPatternFinish(2);

        }
    };

    private final View.OnClickListener mBtnConfirmOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final LockPatternHolder lockPatternHolder = getView();
            if (getAction() == 1) {
                if (mBtnOkCmd == ButtonOkCommand.CONTINUE) {
                    // User has pressed "Continue". Then, command button's
                    // text will be "Done", and info text of LockPatternHolder
                    // will be set to "Draw your pattern again".
                    mBtnOkCmd = ButtonOkCommand.DONE;

                    // Clear the last pattern so user can redraw new pattern.
                    lockPatternHolder.mLockPatternView.clearPattern();

                    lockPatternHolder.mTextInfo.setText(R.string.lock_pattern_activity_tip_redraw_pattern);
                    lockPatternHolder.mBtnConfirm.setText(R.string.lock_pattern_activity_cmd_done);
                    // Done is enabled only after the redrawn pattern matches the recorded one in
                    // doCheckAndCreatePattern.
                    lockPatternHolder.mBtnConfirm.setEnabled(false);
                } else {
                    // User has confirmed the pattern correctly.
                    // Save the pattern and report the result.
                    savePatternToPreferences(mPattern);

                    mCallback.onPatternFinish(5);
                }
            } else if (getAction() == 2) {
                // User want to reset pattern.
                mCallback.onPatternFinish(4);
            }
        }
    };

    /**
     * Click this button to reset the pattern after a pattern set by users was verified OK.
     */
    private final View.OnClickListener mBtnResetOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // User want to reset pattern.
            mCallback.onPatternFinish(4);
        }
    };

    /**
     * Clears the pattern lock view and resets the info text.
     */
    final Runnable mLockPatternViewReloader = new Runnable() {
        @Override
        public void run() {
            final LockPatternHolder lockPatternHolder = getView();
            lockPatternHolder.mLockPatternView.clearPattern();
            // The listener is called directly, so a reload behaves like a user clear. In action 1,
            // while the command is still CONTINUE, this drops a first pattern that was already
            // recorded, including after a too-short drawing.
            mLockPatternViewListener.onPatternCleared();
        }
    };

    /**
     * Listener for pattern lock view.
     */
    final OnPatternListener mLockPatternViewListener = new OnPatternListener() {
        @Override
        public void onPatternStart() {
            final LockPatternHolder lockPatternHolder = getView();
            // Starting a new drawing cancels a reload still pending from a wrong or too-short
            // pattern, so the view is not wiped mid-stroke.
            lockPatternHolder.mLockPatternView.removeCallbacks(mLockPatternViewReloader);

            lockPatternHolder.mLockPatternView.setDisplayMode(DisplayMode.Correct);

            if (getAction() == 1) {
                lockPatternHolder.mTextInfo.setText(R.string.lock_pattern_activity_tip_release_finger_when_done);
                lockPatternHolder.mBtnConfirm.setEnabled(false);
            } else if (getAction() == 2) {
                lockPatternHolder.mTextInfo.setText(R.string.lock_pattern_activity_tip_enter_your_pattern);
            } else if (getAction() == 3) {
                lockPatternHolder.mTextInfo.setText(R.string.lock_pattern_activity_tip_redraw_pattern);
            }
        }

        @Override
        public void onPatternCleared() {
            final LockPatternHolder lockPatternHolder = getView();
            lockPatternHolder.mLockPatternView.removeCallbacks(mLockPatternViewReloader);

            if (getAction() == 1) {
                lockPatternHolder.mLockPatternView.setDisplayMode(DisplayMode.Correct);

                lockPatternHolder.mBtnConfirm.setEnabled(false);

                // Clearing before Continue is pressed discards the first pattern so the user
                // starts over. After Continue, the recorded pattern is kept.
                if (mBtnOkCmd == ButtonOkCommand.CONTINUE) {
                    // Forget the first pattern
                    mPattern = null;

                    // Re-arrange text info
                    lockPatternHolder.mTextInfo.setText(R.string.lock_pattern_activity_tip_continue);
                } else {
                    lockPatternHolder.mTextInfo.setText(R.string.lock_pattern_activity_tip_redraw_pattern);
                }
            } else if (getAction() == 2) {
                lockPatternHolder.mLockPatternView.setDisplayMode(DisplayMode.Correct);
                lockPatternHolder.mTextInfo.setText(R.string.lock_pattern_activity_tip_enter_your_pattern);
            } else if (getAction() == 3) {
                // Re-arrange text.
                lockPatternHolder.mTextInfo.setText(R.string.lock_pattern_activity_tip_redraw_pattern);

                // Re-arrange demo pattern.
                lockPatternHolder.mLockPatternView.setPattern(DisplayMode.Animate, mPattern);
            }
        }

        @Override
        public void onPatternDetected(List<Cell> pattern) {
            if (getAction() == 1) {
                doCheckAndCreatePattern(pattern);
            } else if (getAction() == 2) {
                doComparePattern(pattern);
            } else if (getAction() == 3) {
                // While the demo is animating, drawings are ignored. Otherwise the drawing is
                // compared against the demo pattern held in mPattern.
                if (!DisplayMode.Animate.equals(((LockPatternHolder) getView()).mLockPatternView.getDisplayMode()))
                    doComparePattern(pattern);
            }
        }

        @Override
        public void onPatternCellAdded(List<Cell> pattern) {
        }
    };


    
    
}
