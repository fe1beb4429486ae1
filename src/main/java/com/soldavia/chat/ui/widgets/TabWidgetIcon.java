/*
 * Binds an ImageView from the custom view, either the view itself or its child with id
 * android.R.id.icon. The remembered drawable is pushed into that view whenever the custom view
 * changes. Only the drawable survives a view swap; bitmaps and resource images go to the currently
 * bound icon only and are ignored while none is bound.
 */
package com.soldavia.chat.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.soldavia.chat.R;

/**
 * Example implementation of a custom tab's icon.
 * 
 *
 */
public class TabWidgetIcon extends TabWidget {
  private ImageView icon;
  private Drawable drawable;

  @Override
  protected void onCustomViewChange(View customView) {
    if (customView instanceof ImageView) {
      icon = (ImageView) customView;
    } else {
      icon = (customView != null ?
        (ImageView) (customView.findViewById(android.R.id.icon)) :
          null);
    }
    // A null custom view, which comes from clearing it, leaves icon null and ends in an Error, as
    // does a view without that id.
    if (icon != null) {
      if (drawable != null) {
        icon.setImageDrawable(drawable);
      }
    } else {
      throw new Error("Custom view MUST contain a TextView with id android.R.id.icon!");
    }
  }

  public ImageView getIcon() {
    return icon;
  }

  public void setImageBitmap(Bitmap bitmap) {
    if (icon != null) {
      icon.setImageBitmap(bitmap);
    }
  }

  public void setImageDrawable(Drawable drawable) {
    if (icon != null) {
      icon.setImageDrawable(drawable);
    }
    this.drawable = drawable;
  }

  public void setImageResource(int image) {
    if (icon != null) {
      icon.setImageResource(image);
    }
  }

  private void initWidget(Context context, AttributeSet attributes, int style,
      int defStyle) {
    if (attributes != null) {
      TypedArray styles = context.obtainStyledAttributes(attributes,
          R.styleable.TabWidgetIcon, style, defStyle);
      assert styles != null;
      // This runs after the superclass has applied custom_view, so the drawable reaches an icon
      // that is already bound. A view set later still receives it through the stored field.
      setImageDrawable(styles.getDrawable(R.styleable.TabWidgetIcon_icon));
      styles.recycle();
    }
  }

  protected TabWidgetIcon(Context context, AttributeSet attributes, int style,
      int defStyle) {
    super(context, attributes, style, defStyle);
    initWidget(context, attributes, style, defStyle);
  }

  public TabWidgetIcon(Context context, AttributeSet attributes, int style) {
    // Supplies TabWidgetIconStyle as the default style resource for attribute lookup.
    this(context, attributes, style, R.style.TabWidgetIconStyle);
  }

  public TabWidgetIcon(Context context, AttributeSet attributes) {
    this(context, attributes, 0);
  }

  public TabWidgetIcon(Context context) {
    this(context, null);
  }
}
