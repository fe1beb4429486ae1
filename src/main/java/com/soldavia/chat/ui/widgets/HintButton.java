/*
 * Clickable compound button: a linear layout holding two text views inflated from a layout
 * resource, one for the main text and one for the hint. Every constructor ends in initWidget,
 * which inflates the children, finds them by id and fills them from the styled attributes when an
 * attribute set is given. The setters write straight into those children, so they work only after
 * initWidget has run.
 */
package com.soldavia.chat.ui.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldavia.chat.R;

public class HintButton extends LinearLayout {

    private TextView text;
    private TextView hint;

    public void setText(CharSequence text) {
        this.text.setText(text);
    }

    public void setText(int id) {
        text.setText(id);
    }

    public void setHint(CharSequence hint) {
        this.hint.setText(hint);
    }

    public void setHint(int id) {
        hint.setText(id);
    }

    @SuppressWarnings("UnusedDeclaration")
    public void initWidget(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        // Attaching to this layout makes the inflated views its children, so findViewById below
        // can find them.
        LayoutInflater.from(context).inflate(R.layout.widget_hint_button, this, true);

        // If the layout lacks these ids, the fields stay null and the setters throw.
        text = (TextView) findViewById(R.id.widget_hint_button_text);
        hint = (TextView) findViewById(R.id.widget_hint_button_hint);

        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HintButton, defStyle, defStyleRes);
            assert a != null;

            // A missing attribute yields null, which TextView shows as empty text.
            setText(a.getString(0));
            setHint(a.getString(1));

            a.recycle();
        }

        setClickable(true);
    }

    public HintButton(Context context) {
        super(context);
        initWidget(context, null, 0, 0);
    }

    public HintButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The two-argument form takes its defaults from the hintButtonStyle theme attribute, while
        // the three-argument form also supplies a fallback style resource.
        initWidget(context, attrs, R.attr.hintButtonStyle, 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public HintButton(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, R.style.Theme_Styled_Widget_HintButton_Dark);
    }

    @SuppressWarnings("UnusedDeclaration")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected HintButton(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        // The superclass gets only defStyle; defStyleRes is used only when reading this widget's
        // attributes.
        super(context, attrs, defStyle);
        initWidget(context, attrs, defStyle, defStyleRes);
    }

}
