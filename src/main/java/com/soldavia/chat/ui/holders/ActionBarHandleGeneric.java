/*
 * Base action-bar handle that binds a title TextView and a swappable panel of action buttons.
 * rigHandleView finds the title and the panel with id buttonPanel. addActionButtons turns the
 * panel back into a ViewStub, inflates the given layout into it and wires either the whole panel
 * or each listed id through setAsActionButton. If addActionButtons runs before rigging, the call
 * is kept in inflateButtonsTask and replayed from rigHandleView. Subclasses can react through the
 * onActionButtonsAdded and onActionButtonsRemoved hooks.
 */
package com.soldavia.chat.ui.holders;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.soldavia.chat.R;

public class ActionBarHandleGeneric<A extends Activity & ActionBarHolder.Host<? extends ActionBarHolder<A>>> extends
        ActionBarHolder.Handle<A> {
    protected TextView title;
    protected View buttons;
    /**
     * The layout to inflate into the stub; 0 means no buttons.
     */
    private int buttonsLayoutResId;
    /**
     * Holds only the latest call made before rigging, so a second early call replaces the first.
     */
    private Runnable inflateButtonsTask;

    protected ActionBarHandleGeneric(int resId) {
        super(resId);
    }

    public ActionBarHandleGeneric() {
        this(R.layout.widget_action_bar);
    }

    private void inflateButtons(ViewStub buttonsStub) {
        // With id 0 the stub stays uninflated and buttons still points at the ViewStub.
        if (buttonsLayoutResId != 0) {
            buttonsStub.setLayoutResource(buttonsLayoutResId);
            buttons = buttonsStub.inflate();
        }
    }

    /**
     * Replays an addActionButtons call that was made before the handle view was rigged.
     */
    @Override
    public void rigHandleView(View view) {
        title = (TextView) view.findViewById(R.id.title);
        buttons = view.findViewById(R.id.buttonPanel);
        if (inflateButtonsTask != null)
            inflateButtonsTask.run();
    }

    public CharSequence getTitle() {
        return title.getText();
    }

    public void setTitle(CharSequence title) {
        this.title.setText(title);
    }

    public void setTitle(int titleId) {
        this.title.setText(titleId);
    }

    protected void onActionButtonsRemoved(View buttonsContainer) {

    }

    public final void removeActionButtons() {
        buttonsLayoutResId = 0;
        // A stub means nothing is inflated yet, so only the layout id is cleared.
        if (buttons instanceof ViewStub)
            return;
        ViewGroup.LayoutParams layoutParams = buttons.getLayoutParams();
        ViewGroup parent = (ViewGroup) buttons.getParent();
        int index = parent.indexOfChild(buttons);
        // The new stub takes the old panel's index, layout params and buttonPanel id, so the next
        // inflate lands in the same place.
        ViewStub buttonsStub = new ViewStub(buttons.getContext());
        buttonsStub.setId(R.id.buttonPanel);
        parent.removeView(buttons);
        parent.addView(buttonsStub, index, layoutParams);
        // The hook gets the detached panel before the field moves on to the stub.
        onActionButtonsRemoved(buttons);
        buttons = buttonsStub;
    }

    public void hideActionButton(int buttonId, int visibility) {
        View button = buttons.findViewById(buttonId);
        // Ids not found in the panel are silently ignored.
        if (button != null)
            button.setVisibility(visibility);
    }

    public void hideActionButton(int buttonId) {
        hideActionButton(buttonId, View.GONE);
    }

    public void showActionButton(int buttonId) {
        View button = buttons.findViewById(buttonId);
        if (button != null)
            button.setVisibility(View.VISIBLE);
    }

    protected void onActionButtonsAdded(View buttonsContainer, int buttonsLayoutResId, int... actionButtonIds) {
    }

    /**
     * Buttons are added at once when the panel exists, replacing any inflated panel. Before
     * rigging, when buttons is null, the call is stored and rerun from rigHandleView.
     */
    public final void addActionButtons(final int buttonsLayoutResId, final int... actionButtonIds) {

        if (buttons == null) {
            inflateButtonsTask = new Runnable() {
                @Override
                public void run() {
                    // On replay the panel has been found, as long as the layout has a buttonPanel
                    // view, so the else branch runs.
                    addActionButtons(buttonsLayoutResId, actionButtonIds);
                }
            };
        } else {
            // removeActionButtons swaps an inflated panel for a stub. It clears buttonsLayoutResId,
            // so the new id must be set after it.
            removeActionButtons();
            this.buttonsLayoutResId = buttonsLayoutResId;
            if (buttons instanceof ViewStub)
                inflateButtons((ViewStub) buttons);

            // With no ids the whole inflated panel becomes one action button, and its clicks
            // report the panel's own id.
            if (actionButtonIds == null || actionButtonIds.length == 0)
                setAsActionButton(buttons);
            else
                for (int actionButtonId : actionButtonIds)
                    setAsActionButton(buttons.findViewById(actionButtonId));

            onActionButtonsAdded(buttons, buttonsLayoutResId, actionButtonIds);
        }
    }
}
