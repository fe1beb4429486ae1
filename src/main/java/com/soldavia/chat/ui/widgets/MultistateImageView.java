/*
 * Shows one drawable out of a set chosen by index and does not change it on click. It keeps two
 * indexes: the one the caller requested and the one actually shown after CommonUtils.cyclicIndex.
 * dispatchStateChange updates both, swaps the drawable and posts the state-change callback, which
 * gets the requested index. The set comes from an XML array resource, read through the
 * MultistateButton styleable, or from setStates.
 */
package com.soldavia.chat.ui.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.soldavia.chat.R;
import com.soldavia.chat.util.CommonUtils;

public class MultistateImageView extends ImageView {

    private static final OnStateChangeListener STATE_CHANGE_LISTENER_STUB = new OnStateChangeListener() {
        @Override
        public void onStateChange(int stateIndex) {
        }
    };
    private static final OnClickListener CLICK_LISTENER_STUB = new OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    private OnStateChangeListener stateChangeListener = STATE_CHANGE_LISTENER_STUB;
    private Drawable[] states;
    /**
     * Both start at -1 and stay there until a non-empty set is given. They can differ because the
     * shown index comes from CommonUtils.cyclicIndex, while the real one keeps the caller's value.
     */
    private int stateIndexCycled = -1;
    private int stateIndexReal = -1;
    private OnClickListener clickListener = CLICK_LISTENER_STUB;

    public MultistateImageView(Context context) {
        this(context, null);
    }

    public MultistateImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultistateImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWidget(context, attrs, defStyle, 0);
    }

    public void setOnStateChangeListener(OnStateChangeListener l) {
        stateChangeListener = l == null ? STATE_CHANGE_LISTENER_STUB : l;
    }

    protected void onStateChange(int stateIndex) {
        stateChangeListener.onStateChange(stateIndex);
    }

    private void dispatchStateChange(int stateIndex) {
        // An empty or missing set leaves both indexes and the image untouched, and no callback is
        // posted.
        if (states == null || states.length == 0) return;

        stateIndexCycled = CommonUtils.cyclicIndex(stateIndex, states.length);
        setImageDrawable(states[stateIndexCycled]);
        this.stateIndexReal = stateIndex;
        final int index = stateIndex;
        // The runnable calls onStateChange later, through the view's message queue, and reads the
        // listener field at that time rather than now.
        post(new Runnable() {

            @Override
            public void run() {
                onStateChange(index);
            }

        });
    }

    public int getStateIndexCycled() {
        return stateIndexCycled;
    }

    /**
     * The argument is treated as a requested index: dispatchStateChange also stores it as
     * stateIndexReal. The early return compares only against the shown index.
     */
    public void setStateIndexCycled(int stateIndexCycled) {
        if (this.stateIndexCycled == stateIndexCycled) return;

        dispatchStateChange(stateIndexCycled);
    }

    public int getStateIndexReal() {
        return stateIndexReal;
    }

    /**
     * Skipped only when the requested value is unchanged. With 3 states, moving from 1 to 4 still
     * dispatches, and the listener gets 4.
     */
    public void setStateIndexReal(int stateIndexReal) {
        if (this.stateIndexReal == stateIndexReal) return;

        dispatchStateChange(stateIndexReal);
    }

    public void setStates(Drawable... states) {
        // This is a reference check only. Null keeps the current image and both indexes, because
        // dispatchStateChange returns early.
        if (this.states == states) return;

        this.states = states;
        dispatchStateChange(states == null ? -1 : 0);
    }

    public void setStates(int drawableResId) {
        Drawable[] drawables = null;

        if (drawableResId != 0) {
            Resources resources = getResources();
            TypedArray typedArray = resources.obtainTypedArray(drawableResId);
            if (typedArray == null) {
                setStates((Drawable[]) null);
                return;
            }

            int length = typedArray.length();
            if (length <= 0) {
                typedArray.recycle();
                setStates((Drawable[]) null);
                return;
            }

            drawables = new Drawable[length];

            int index = 0;
            // The array slot is fixed before index++ runs in the argument, so each slot gets the
            // resource id at its own position.
            while (index < length) drawables[index] = resources.getDrawable(
                    typedArray.getResourceId(index++, 0));

            typedArray.recycle();
        }

        setStates(drawables);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Unlike MultistateButton, the listener is also handed to the base class, so a click runs
        // it without touching the state.
        clickListener = l == null ? CLICK_LISTENER_STUB : l;
        super.setOnClickListener(l);
    }

    private void initWidget(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultistateButton, defStyle,
                    defStyleRes);
            assert a != null;

            // Reads the first attribute of the styleable, giving 0 when it is absent;
            // setStates(int) then clears the set.
            int res = a.getResourceId(0, 0);
            setStates(res);

            a.recycle();
        }

        drawableStateChanged();
    }

    public interface OnStateChangeListener {

        void onStateChange(int stateIndex);

    }

}
