package com.soldavia.chat.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The app's dialog: a title, a custom view and up to three buttons (negative, neutral, positive).
 * A button press calls its listener, if any, and then dismisses the dialog. Title, view and
 * buttons may be set before or after the dialog is created. The title is shown in capitals unless
 * setDontToUpperCaseTitle(true) was called.
 */
public class AlertDialogBase extends Dialog {

    private TextView titleView;
    private FrameLayout customContainer;
    private LinearLayout buttonBar;

    private CharSequence title;
    private boolean dontToUpperCaseTitle;
    private View customView;
    private int customViewResId;

    private final Button[] buttons = new Button[3];
    private final CharSequence[] buttonTexts = new CharSequence[3];
    private final DialogInterface.OnClickListener[] buttonListeners = new DialogInterface.OnClickListener[3];
    /**
     * Button slots in the order they stand on screen.
     */
    private static final int[] WHICH = {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL,
            DialogInterface.BUTTON_POSITIVE};
    private static final int[] BUTTON_IDS = {android.R.id.button2, android.R.id.button3, android.R.id.button1};

    public AlertDialogBase(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        final Context context = getContext();
        final int padding = dp(16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setMinimumWidth(dp(280));

        titleView = new TextView(context);
        titleView.setId(android.R.id.title);
        titleView.setPadding(padding, padding, padding, padding / 2);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        customContainer = new FrameLayout(context);
        customContainer.setId(android.R.id.custom);
        root.addView(customContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        buttonBar = new LinearLayout(context);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        buttonBar.setGravity(Gravity.END);
        buttonBar.setPadding(padding / 2, 0, padding / 2, padding / 4);
        for (int i = 0; i < buttons.length; i++) {
            final int slot = i;
            Button button = new Button(context, null, android.R.attr.borderlessButtonStyle);
            button.setId(BUTTON_IDS[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (buttonListeners[slot] != null)
                        buttonListeners[slot].onClick(AlertDialogBase.this, WHICH[slot]);
                    dismiss();
                }
            });
            buttons[i] = button;
            buttonBar.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        root.addView(buttonBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);

        applyTitle();
        if (customView != null)
            customContainer.addView(customView);
        else if (customViewResId != 0)
            customContainer.addView(LayoutInflater.from(context).inflate(customViewResId, customContainer, false));
        applyButtons();
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics());
    }

    private void applyTitle() {
        if (titleView != null) {
            titleView.setAllCaps(!dontToUpperCaseTitle);
            titleView.setText(title);
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }
    }

    private void applyButtons() {
        if (buttonBar != null) {
            boolean any = false;
            for (int i = 0; i < buttons.length; i++) {
                buttons[i].setText(buttonTexts[i]);
                buttons[i].setVisibility(buttonTexts[i] != null ? View.VISIBLE : View.GONE);
                any |= buttonTexts[i] != null;
            }
            buttonBar.setVisibility(any ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        applyTitle();
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getText(titleId));
    }

    public void setDontToUpperCaseTitle(boolean dontToUpperCaseTitle) {
        this.dontToUpperCaseTitle = dontToUpperCaseTitle;
        applyTitle();
    }

    /**
     * Replaces the custom view. Before the dialog is created the view is kept and added then.
     */
    public void setCustomView(View view) {
        customView = view;
        customViewResId = 0;
        if (customContainer != null) {
            customContainer.removeAllViews();
            if (view != null)
                customContainer.addView(view);
        }
    }

    public void setCustomView(int layoutResId) {
        if (customContainer != null) {
            setCustomView(LayoutInflater.from(getContext()).inflate(layoutResId, customContainer, false));
        } else {
            customView = null;
            customViewResId = layoutResId;
        }
    }

    private void setButton(int slot, int textResId, DialogInterface.OnClickListener listener) {
        buttonTexts[slot] = getContext().getText(textResId);
        buttonListeners[slot] = listener;
        applyButtons();
    }

    public void addNegativeButton(int textResId, DialogInterface.OnClickListener listener) {
        setButton(0, textResId, listener);
    }

    public void addNeutralButton(int textResId, DialogInterface.OnClickListener listener) {
        setButton(1, textResId, listener);
    }

    public void addPositiveButton(int textResId, DialogInterface.OnClickListener listener) {
        setButton(2, textResId, listener);
    }
}
