package com.soldavia.chat.ui.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldavia.chat.R;

/**
 * A tile widget (layout) showing an image, an event counter and a title.
 * 
 */
public class SnapshotTile extends LinearLayout {

	/**
	 * The attached widgets for setting or retrieving information.
	 * 
	 */
	private ImageView icon;
	private TextView counter, title;

	/**
	 * Holds the last value passed to setEventsCount, even one outside 1 to 98 that is not shown.
	 * It starts at 0.
	 */
	private int eventsCount;

	/**
	 * Sets the tile text from a predefined string.
	 * 
	 * 从预定义字符串设置标题文字
	 * 
	 * @param title
	 *            the title to be set
	 */
	public void setTitle(CharSequence title) {
		this.title.setText(title);
	}

	/**
	 * Sets the tile text from a resource identifier.
	 * 
	 * 从字符串资源标识设置标题文字。
	 * 
	 * @param resourceId
	 *            a string resource referred by the tile that should be shown
	 */
	public void setTitle(int resourceId) {
		title.setText(resourceId);
	}

	/**
	 * Sets an image drawable to the snapshot's widget.
	 * 
	 * 为快照部件设置一个可绘制图片。
	 * 
	 * @param drawable
	 *            the image to be set as snapshot
	 */
	public void setImageDrawable(Drawable drawable) {
		icon.setImageDrawable(drawable);
	}

	/**
	 * Sets a bitmap to the snapshot's widget.
	 * 
	 * 为快照部件设置一个位图。
	 * 
	 * @param bitmap
	 *            the image to be set as snapshot
	 */
	public void setImageBitmap(Bitmap bitmap) {
		icon.setImageBitmap(bitmap);
	}

	/**
	 * Sets a resource identifier as image source for the snapshot's widget.
	 * 
	 * 设置快照部件的图片来源的资源标识符。
	 * 
	 * @param resourceId
	 *            the resource identifier referring to an image source
	 */
	public void setImageResource(int resourceId) {
		icon.setImageResource(resourceId);
	}

	/**
	 * Applying a background image onto the tile's counter.
	 * 
	 * 为计数器设置背景图片。
	 * 
	 * @param background
	 *            the background to be shown on the counter
	 */
	public void setCounterDrawable(Drawable background) {
		// setBackground is only available from API 16 on
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			counter.setBackgroundDrawable(background);
		} else {
			counter.setBackground(background);
		}
	}

	/**
	 * Setting a resource identifier as background resource.
	 * 
	 * 设置一个资源标识作为一种背景资源。
	 * 
	 * @param resourceId
	 *            a resource identifier referring to a background image
	 */
	public void setCounterResource(int resourceId) {
		counter.setBackgroundResource(resourceId);
	}

	/**
	 * @return the number of event to be shown
	 */
	public int getEventsCount() {
		return eventsCount;
	}

	/**
	 * Sets a value to be shown as event counter. If the count is between 1 and
	 * 98, the value will be shown as is. If the value is not within that
	 * limits, the event counter will be invisible.
	 * 
	 * @param count
	 *            the count to be shown
	 */
	public void setEventsCount(int count) {
		// A count equal to the stored one is ignored, so text and visibility change only when the
		// value changes.
		if (eventsCount != count) {
			// Only 1 to 98 are shown; 0, negatives and 99 or more hide the counter. INVISIBLE
			// keeps the counter's space in the layout.
			if ((count > 0) && (count < 99)) {
				String text = Integer.toString(count);
				counter.setText(text);
				counter.setVisibility(VISIBLE);
			} else {
				counter.setVisibility(INVISIBLE);
			}
			eventsCount = count;
		}
	}

	/**
	 * Initialising the snapshot's widgets and reading possible inline XML
	 * attributes.
	 * 
	 * 初始化快照的控件和读取可能的内联XML属性。
	 * 
	 * @param context
	 * @param attributes
	 * @param style
	 * @param defStyle
	 */
	public void initWidget(Context context, AttributeSet attributes,
			int style, int defStyle) {
		// The default of -1 differs from the initial eventsCount of 0, so setEventsCount below
		// always takes effect and hides the counter when no count is given.
		int counterResource = 0, count = -1;
		LayoutInflater
				.from(context)
				.inflate(R.layout.snapshot_tile, this, true);
		icon = (ImageView) findViewById(R.id.snapshot_tile_image);
		counter = (TextView) findViewById(R.id.snapshot_tile_events_count);
		title = (TextView) findViewById(R.id.snapshot_tile_title);
		if (attributes != null) {
			// style is the theme attribute and defStyle the fallback style resource for reading
			// these attributes.
			TypedArray styles = context.obtainStyledAttributes(attributes,
					R.styleable.SnapshotTile, style, defStyle);
			assert styles != null;
			setImageDrawable(styles
					.getDrawable(R.styleable.SnapshotTile_image));
			counterResource = styles.getResourceId(
					R.styleable.SnapshotTile_events_background, 0);
			count = styles.getInteger(R.styleable.SnapshotTile_events_count, -1);
			setTitle(styles.getString(R.styleable.SnapshotTile_title));
			styles.recycle();
		}
		// Called even without attributes; a resource id of 0 removes the counter's background.
		setCounterResource(counterResource);
		setEventsCount(count);
		// Makes the whole tile receive clicks.
		setClickable(true);
	}

	/**
	 * Creates a custom tile widget containing a snapshot and an overlapping
	 * number telling the user about the value's count.
	 * 
	 * 创建一个自定义平铺部件，包含快照和告诉用户计数值的重叠数字。
	 * 
	 * @param context
	 */
	public SnapshotTile(Context context) {
		super(context);
		initWidget(context, null, 0, 0);
	}

	/**
	 * Creates a custom tile widget containing a snapshot and an overlapping
	 * number telling the user about the value's count.
	 * 
	 * 创建一个自定义平铺部件，包含快照和告诉用户计数值的重叠数字。
	 * 
	 * @param context
	 */
	public SnapshotTile(Context context, AttributeSet attributes) {
		super(context, attributes);
		// The theme attribute snapshotTileStyle is used only for reading the tile's own
		// attributes; the LinearLayout constructor gets none.
		initWidget(context, attributes, R.attr.snapshotTileStyle, 0);
	}

	/**
	 * Creates a custom tile widget containing a snapshot and an overlapping
	 * number telling the user about the value's count.
	 * 
	 * 创建一个自定义平铺部件，包含快照和告诉用户计数值的重叠数字。
	 * 
	 * @param context
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public SnapshotTile(Context context, AttributeSet attributes, int style) {
		this(context, attributes, style, 0);
	}

	/**
	 * Creates a custom tile widget containing a snapshot and an overlapping
	 * number telling the user about the value's count.
	 * 
	 * @param context
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected SnapshotTile(Context context, AttributeSet attributes, int style,
			int defStyle) {
		// The three-argument LinearLayout constructor requires API 11.
		super(context, attributes, style);
		initWidget(context, attributes, style, defStyle);
	}

}
