/*
 * View holder for an address-book list row that shows a contact's avatar, names, support
 * description and online state. initHolder binds the row's views, and fromContact maps one Contact
 * onto them. initCreator returns a ViewCreator that inflates address_book_list_item with a new
 * AddressBookEntryHolder.
 */
package com.soldavia.chat.ui.holders;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.R;
import com.soldavia.chat.model.client.items.Contact;
import com.soldavia.chat.util.Converter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AddressBookEntryHolder extends ViewHolderBase {
	public ImageView thumb;
	public TextView title;
	public TextView subtitle;
	public TextView supdescription;
	public TextView status;
	public ImageView marker;
	public LinearLayout statusLayout;

	@Override
	protected void initHolder(View view) {
		thumb = (ImageView) view.findViewById(R.id.thumb);
		title = (TextView) view.findViewById(R.id.title);
		subtitle = (TextView) view.findViewById(R.id.subtitle);
		status = (TextView) view.findViewById(R.id.status);
		marker = (ImageView) view.findViewById(R.id.marker);
		statusLayout = (LinearLayout) view.findViewById(R.id.status_layout);
		supdescription = (TextView) view.findViewById(R.id.supdescription);
	}

	public void fromContact(Contact contact, ImageLoader imageLoader,
			ImageLoader fallbackImageLoader,
			Converter<String, String> avatarUriConverter) {
		
		// The avatar URI goes through avatarUriConverter when one is given; otherwise it is used
		// as is.
		imageLoader.displayImage(avatarUriConverter != null ? avatarUriConverter.convertFrom(contact.getAvatarUri()) : contact.getAvatarUri(), thumb,
				obtainDisplayImageOptions());

		String firstname = contact.getFullName();
		// Without a full name the nickname becomes the title and the subtitle is hidden; otherwise
		// the full name is the title and the nickname the subtitle.
		if (TextUtils.isEmpty(firstname)) {
			title.setText(contact.getNickname());
			subtitle.setVisibility(View.GONE);
		} else {
			title.setText(firstname);
			subtitle.setText(contact.getNickname());
			subtitle.setVisibility(View.VISIBLE);
		}
		// Support contacts show their description in place of the status layout, so only one of
		// the two is visible.
		statusLayout.setVisibility(contact.isSupport()?View.GONE:View.VISIBLE);
		
		if (contact.isSupport()) {
			supdescription.setVisibility(View.VISIBLE);
			supdescription.setText(contact.getDescription());
		} else {
			supdescription.setVisibility(View.GONE);
		}
		// The online flag picks the status colour, marker image and status text together.
		int color = contact.isOnline() ? SoldaviaApplication.getInstance().getResources()
				.getColor(R.color.cb)
				: SoldaviaApplication.getInstance().getResources()
						.getColor(R.color.item_time);
		int resource = contact.isOnline() ? R.drawable.cb
				: R.drawable.stranger;
		marker.setImageResource(resource);
		status.setText(contact.isOnline() ?
		  SoldaviaApplication.getInstance().getString(R.string.has_login)
		  : SoldaviaApplication.getInstance().getString(R.string.has_not_login));
		status.setTextColor(color);

	}

	/**
	 * Subclasses can override this to supply display options; here null is passed to displayImage.
	 */
	protected DisplayImageOptions obtainDisplayImageOptions() {
		return null;
	}

	public static ViewCreator initCreator(Context context) {
		return new ViewCreator(context,
				R.layout.address_book_list_item) {

			@Override
			protected ViewHolderBase getNewHolderInstance() {
				return new AddressBookEntryHolder();
			}
		};
	}
}
