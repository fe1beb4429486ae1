/*
 * Binds a TextView from the custom view, either the view itself or its child with id
 * android.R.id.title, and forwards label text to it. The text is not stored, so text set before a
 * view is bound does not carry over to a later view.
 */
package com.soldavia.chat.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.soldavia.chat.R;

/**
 * Example implementation of a custom tab's label.
 * 
 *
 */
public class TabWidgetLabel extends TabWidget {
  private TextView title;

  @Override
  protected void onCustomViewChange(View customView) {
    if (customView instanceof TextView) {
      title = (TextView) customView;
    } else {
      title = (customView != null ?
          (TextView) (customView.findViewById(android.R.id.title)) :
          null);
    }
    // Clearing the custom view passes null here and so ends in an Error; once bound, a title view
    // must stay.
    if (title == null) {
      throw new Error("Custom view MUST contain a TextView with id android.R.id.title!");
    }
  }

  public TextView getTitle() {
    return title;
  }

  public void setText(CharSequence text) {
    if (title != null) {
      title.setText(text);
    }
  }

  public CharSequence getText() {
    // Requires a bound title: before any custom view is set, title is null and this call throws a
    // NullPointerException.
    return title.getText();
  }

  private void initWidget(Context context, AttributeSet attributes, int style,
      int defStyle) {
    if (attributes != null) {
      TypedArray styles = context.obtainStyledAttributes(attributes,
          R.styleable.TabWidgetLabel, style, defStyle);
      assert styles != null;
      // A missing attribute gives null, which leaves the title empty.
      setText(styles.getString(R.styleable.TabWidgetLabel_text));
      styles.recycle();
    }
  }

  protected TabWidgetLabel(Context context, AttributeSet attributes, int style,
      int defStyle) {
    super(context, attributes, style, defStyle);
    initWidget(context, attributes, style, defStyle);
  }

  public TabWidgetLabel(Context context, AttributeSet attributes, int style) {
    this(context, attributes, style, R.style.TabWidgetLabelStyle);
  }

  public TabWidgetLabel(Context context, AttributeSet attributes) {
    this(context, attributes, R.style.TabWidgetLabelStyle);
  }

  public TabWidgetLabel(Context context) {
    this(context, null);
  }
}
