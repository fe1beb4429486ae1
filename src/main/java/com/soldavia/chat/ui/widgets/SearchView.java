/*
 * Builds its two children in the constructor: the query field, which takes the width left over,
 * and the search button after it. The iconified flag decides what shows. setIconified swaps the
 * field's visibility, focus and keyboard, then tells the OnIconifiedStateChangeListener. Three
 * paths lead to submit: the button when expanded, the keyboard's editor action, and setQueryText
 * with submit set. Text changes, submissions and focus changes of the field each go to at most one
 * listener, and any of these listeners may be null.
 */
package com.soldavia.chat.ui.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldavia.chat.R;

/**
 * Action bar search: a search button that, pressed, expands into a query field. While iconified
 * only the button shows. Typed text goes to the OnQueryTextListener as it changes, and the
 * keyboard's search action submits it.
 */
public class SearchView extends LinearLayout {

    public static interface OnQueryTextListener {
        void onQueryTextSubmit(CharSequence query);

        void onQueryTextChange(CharSequence newText);
    }

    public static interface OnIconifiedStateChangeListener {
        void onIconifiedStateChanged(SearchView view, boolean iconified);
    }

    private final ImageButton searchButton;
    private final EditText queryText;
    /**
     * Starts true to match the field, which is created hidden.
     */
    private boolean iconified = true;
    private OnQueryTextListener queryTextListener;
    private OnIconifiedStateChangeListener iconifiedStateChangeListener;
    private View.OnFocusChangeListener queryTextFocusChangeListener;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        queryText = new EditText(context);
        queryText.setId(R.id.searchViewQueryText);
        queryText.setSingleLine(true);
        queryText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        queryText.setHint(android.R.string.search_go);
        queryText.setVisibility(GONE);
        // Width 0 with weight 1 lets the field fill whatever room the button leaves.
        addView(queryText, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        searchButton = new ImageButton(context, null, android.R.attr.borderlessButtonStyle);
        searchButton.setId(R.id.searchViewButton);
        searchButton.setImageResource(android.R.drawable.ic_menu_search);
        addView(searchButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button expands the field, and in the expanded state submits what is typed.
                if (isIconified())
                    setIconified(false);
                else
                    submit();
            }
        });
        queryText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (queryTextListener != null)
                    queryTextListener.onQueryTextChange(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        queryText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A keyboard's action key gives no event. A hardware key sends a down and an up,
                // and only the down submits, so one press submits once. Every action is consumed,
                // whatever its id.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
                    submit();
                return true;
            }
        });
        queryText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The listener receives the SearchView, not the inner field, as the view.
                if (queryTextFocusChangeListener != null)
                    queryTextFocusChangeListener.onFocusChange(SearchView.this, hasFocus);
            }
        });
    }

    private void submit() {
        if (queryTextListener != null)
            queryTextListener.onQueryTextSubmit(queryText.getText());
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        queryTextListener = listener;
    }

    public void setOnQueryTextFocusChangeListener(View.OnFocusChangeListener listener) {
        queryTextFocusChangeListener = listener;
    }

    public void setOnIconifiedStateChangeListener(OnIconifiedStateChangeListener listener) {
        iconifiedStateChangeListener = listener;
    }

    public boolean isIconified() {
        return iconified;
    }

    /**
     * Collapsing hides the field and the keyboard; expanding shows the field and focuses it.
     */
    public void setIconified(boolean iconify) {
        // Setting the current state again does nothing and tells no one.
        if (iconified == iconify)
            return;
        iconified = iconify;
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (iconify) {
            // Focus is cleared before the field is hidden, and the keyboard is closed using the
            // field's window token.
            queryText.clearFocus();
            queryText.setVisibility(GONE);
            if (imm != null)
                imm.hideSoftInputFromWindow(queryText.getWindowToken(), 0);
        } else {
            // The field is made visible before asking for focus, because a GONE view cannot take
            // focus.
            queryText.setVisibility(VISIBLE);
            queryText.requestFocus();
            if (imm != null)
                imm.showSoftInput(queryText, 0);
        }
        // The listener is told only after the views have changed.
        if (iconifiedStateChangeListener != null)
            iconifiedStateChangeListener.onIconifiedStateChanged(this, iconify);
    }

    public CharSequence getQueryText() {
        // Returns the field's live Editable, which keeps changing as the user types.
        return queryText.getText();
    }

    /**
     * Null clears the field. With submit the text is also submitted to the listener.
     */
    public void setQueryText(CharSequence text, boolean submit) {
        // setText also reaches onQueryTextChange through the text watcher.
        queryText.setText(text);
        if (text != null)
            queryText.setSelection(queryText.length());
        // An empty or null text is never submitted from here; for example, setQueryText("", true)
        // only clears the field.
        if (submit && !TextUtils.isEmpty(text))
            submit();
    }
}
