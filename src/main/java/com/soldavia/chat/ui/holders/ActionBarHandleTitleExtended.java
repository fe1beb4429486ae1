/*
 * Extends the generic handle with a subtitle TextView, which rigHandleView finds after the title
 * and button panel.
 */
package com.soldavia.chat.ui.holders;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.soldavia.chat.R;

public class ActionBarHandleTitleExtended<A extends Activity & ActionBarHolder.Host<? extends ActionBarHolder<A>>>
        extends ActionBarHandleGeneric<A> {
    protected TextView subtitle;

    protected ActionBarHandleTitleExtended(int resId) {
        super(resId);
    }

    public ActionBarHandleTitleExtended() {
        this(R.layout.widget_action_bar_title_subtitle);
    }

    @Override
    public void rigHandleView(View view) {
        super.rigHandleView(view);
        subtitle = (TextView) view.findViewById(R.id.subtitle);
    }

    public CharSequence getSubtitle() {
        return subtitle.getText();
    }

    public void setSubtitle(CharSequence subtitle) {
        // Only this setter tolerates a layout with no subtitle view. Null or empty text hides the
        // subtitle so it takes no space; for example, setSubtitle("") gives GONE.
        if (this.subtitle != null) {
            this.subtitle.setText(subtitle);
            if (TextUtils.isEmpty(subtitle))
                this.subtitle.setVisibility(View.GONE);
            else
                this.subtitle.setVisibility(View.VISIBLE);
        }
    }

    public void setSubtitle(int subtitleId) {
        // Unlike the CharSequence form, this neither checks for null nor changes visibility.
        subtitle.setText(subtitleId);
    }

    public void setSubtitleVisibility(int visibility) {
        subtitle.setVisibility(visibility);
    }
}
