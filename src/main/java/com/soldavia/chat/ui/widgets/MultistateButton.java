/*
 * Shows one drawable out of a set and moves to the next one on each click. The set comes from an
 * XML array resource or from setStates. dispatchStateChange is the one path that swaps the
 * drawable, stores the shown index and posts the state-change callback. Clicks given to
 * setOnClickListener run only after the state has advanced.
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

public class MultistateButton extends ImageView {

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
     * The shown index, as returned by CommonUtils.cyclicIndex; it stays -1 until a non-empty set
     * has been shown.
     */
    int stateIndex = -1;
    OnClickListener clickListener = CLICK_LISTENER_STUB;

    public MultistateButton(Context context) {
        this(context, null);
    }

    public MultistateButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultistateButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWidget(context, attrs, defStyle, 0);
    }

    public void setOnStateChangeListener(OnStateChangeListener l) {
        stateChangeListener = l == null ? STATE_CHANGE_LISTENER_STUB : l;
    }

    protected void onStateChange(int stateIndex) {
        stateChangeListener.onStateChange(stateIndex);
    }

    /**
     * With no drawables this returns early, so clicking an empty button keeps stateIndex at -1 and
     * fires no callback.
     */
    final void dispatchStateChange(int stateIndex) {
        if (states == null || states.length == 0) return;

        int cycled = CommonUtils.cyclicIndex(stateIndex, states.length);
        this.stateIndex = cycled;
        setImageDrawable(states[cycled]);
        // The listener receives the requested (non-cycled) index.
        final int index = stateIndex;
        // run() reads stateChangeListener only when the posted runnable executes, so a listener
        // set right after construction may still receive the initial state 0 from the XML set.
        post(new Runnable() {

            @Override
            public void run() {
                onStateChange(index);
            }

        });
    }

    public int getStateIndex() {
        return stateIndex;
    }

    /**
     * The check is against the shown index, not the requested one. With 3 states and stateIndex 1,
     * setStateIndex(4) still dispatches, and the listener gets 4.
     */
    public void setStateIndex(int stateIndex) {
        if (this.stateIndex == stateIndex) return;

        dispatchStateChange(stateIndex);
    }

    /**
     * This is a reference check only. Null drops the set but keeps the current image and
     * stateIndex, because dispatchStateChange returns early.
     */
    public void setStates(Drawable... states) {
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
            // The slot drawables[index] is fixed before the argument runs index++, so the slot and
            // the resource id use the same index.
            while (index < length) drawables[index] = resources.getDrawable(
                    typedArray.getResourceId(index++, 0));

            typedArray.recycle();
        }

        setStates(drawables);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Stored for the handler installed in initWidget, which calls it after advancing the
        // state. A null listener leaves the view clickable.
        clickListener = l == null ? CLICK_LISTENER_STUB : l;
    }

    private void initWidget(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultistateButton, defStyle,
                    defStyleRes);
            assert a != null;

            // Reads the first attribute of the styleable, giving 0 when it is absent;
            // setStates(int) treats 0 as no states.
            int res = a.getResourceId(0, 0);
            setStates(res);

            a.recycle();
        }

        super.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dispatchStateChange(stateIndex + 1);
                clickListener.onClick(v);
            }

        });
    }

    public interface OnStateChangeListener {

        void onStateChange(int stateIndex);

    }

}
