package com.soldavia.chat.ui.widgets.extensions;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Gives a preference a hint: the text shown greyed in its title view while the title is empty,
 * as an EditText shows its hint. The hint comes from android:hint in the preference's XML or from
 * setHint.
 */
public class HintPreferenceExtension {

    /**
     * What a preference using this extension offers its callers.
     */
    public static interface Implementer {
        void setHint(CharSequence hint);

        void setHint(int resId);

        CharSequence getHint();
    }

    private final Implementer implementer;
    private final int titleViewId;
    private CharSequence hint;
    private TextView titleView;

    /**
     * titleViewId is the id of the text view, inside the preference's bound view, that shows the
     * hint.
     */
    public HintPreferenceExtension(Implementer implementer, int titleViewId) {
        this.implementer = implementer;
        this.titleViewId = titleViewId;
    }

    public Implementer getImplementer() {
        return implementer;
    }

    public void initStyleable(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint});
            CharSequence text = a.getText(0);
            a.recycle();
            if (text != null)
                hint = text;
        }
    }

    public void onBindView(View view) {
        View title = view.findViewById(titleViewId);
        titleView = title instanceof TextView ? (TextView) title : null;
        applyHint();
    }

    /**
     * The view handed out may be a recycled one, so the hint is applied again.
     */
    public void onGetView() {
        applyHint();
    }

    private void applyHint() {
        if (titleView != null)
            titleView.setHint(hint);
    }

    /**
     * Returns true when the hint changed, so the preference knows to refresh.
     */
    public boolean setHint(CharSequence hint) {
        if (TextUtils.equals(this.hint, hint))
            return false;
        this.hint = hint;
        applyHint();
        return true;
    }

    public CharSequence getHint() {
        return hint;
    }
}
