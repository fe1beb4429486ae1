/*
 * Binds a contact to a row used when starting a chat, showing name, nickname, avatar and online
 * status, with an optional checkbox for picking several contacts. The mode depends only on the
 * collection given to the constructor: null means plain rows, and non-null means each checkbox
 * change adds or removes the bound contact in that shared collection. fromContact sets the
 * checkbox from the collection before listening for changes, and onCheckedChanged writes back to
 * it. initCreator hands the same collection to every holder it makes.
 */
package com.soldavia.chat.ui.holders;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.R;
import com.soldavia.chat.model.client.items.Contact;
import com.soldavia.chat.util.Converter;

import java.util.Collection;

public class StartChatEntryHolder extends ViewHolderBase
        implements CompoundButton.OnCheckedChangeListener {

    private ImageView thumb;
    private TextView title;
    private TextView subtitle;
    private View overlay;
    CheckBox select;
    public TextView status;
    public LinearLayout statusLayout;
    public ImageView marker;
    /**
     * Assigned only inside isSelected, and only in multi-select mode, so it holds the contact last
     * bound with a collection present and stays null before that.
     */
    private Contact currentContact;
    /**
     * Shared with the caller and with every other holder from the same creator; onCheckedChanged
     * mutates it directly.
     */
    private final Collection<Contact> selectedContacts;

    @Override
    protected void initHolder(View v) {
        thumb = (ImageView) v.findViewById(R.id.thumbnail);
        title = (TextView) v.findViewById(R.id.title);
        subtitle = (TextView) v.findViewById(R.id.subtitle);
        select = (CheckBox) v.findViewById(R.id.select_ck);
        overlay = v.findViewById(R.id.overlay);
        status = (TextView) v.findViewById(R.id.status);
        marker = (ImageView) v.findViewById(R.id.status_marker);
        statusLayout = (LinearLayout) v.findViewById(R.id.statusLayout);

        // The overlay takes the taps and forwards them as check toggles, so the row is selectable
        // anywhere on its surface.
        select.clearFocus();
        overlay.setClickable(true);
        // A tap anywhere on the overlay toggles the checkbox
        overlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                select.setChecked(!select.isChecked());
            }
        });
    }


    protected StartChatEntryHolder(Collection<Contact> selectedContacts) {
        this.selectedContacts = selectedContacts;
    }

    /**
     * Any non-null collection, even an empty one, switches the row to multi-select mode.
     */
    private boolean isMultiselected() {
        if (this.selectedContacts == null) {
            return false;
        }
        return true;
    }

    /**
     * The assignment to currentContact sits inside the contains call, so because of short-circuit
     * evaluation it happens only when the collection is non-null.
     */
    private boolean isSelected(Contact c) {
        if (this.selectedContacts != null && this.selectedContacts
                .contains(currentContact = c)) {
            return true;
        }
        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // With no collection or no bound contact, a check change is ignored.
        if (selectedContacts != null && currentContact != null) {
            if (isChecked) {
                selectedContacts.add(currentContact);
            } else {
                selectedContacts.remove(currentContact);
            }
        }

    }

    public void fromContact(Contact c, ImageLoader imageLoader, Converter<String,String> convert) {

        String avatarUri = convert.convertFrom(c.getAvatarUri());
        imageLoader.displayImage(avatarUri, thumb, obtainDisplayImageOptions());
        String fullName = c.getFullName();

        // An empty full name puts the nickname in the title and hides the subtitle; otherwise the
        // title is the full name and the subtitle the nickname.
        if (TextUtils.isEmpty(fullName)) {
            title.setText(c.getNickname());
            subtitle.setVisibility(View.GONE);
        } else {
            title.setText(fullName);
            subtitle.setText(c.getNickname());
            subtitle.setVisibility(View.VISIBLE);
        }
        boolean isSupport = c.isSupport();
        boolean isOnline = c.isOnline();
        // The marker shows only for non-support contacts whose last-seen value is 0; a support
        // contact or any non-zero last-seen hides it.
        marker.setVisibility(isSupport || c.getLastSeen() != 0 ? View.GONE:View.VISIBLE);
        // The listener is removed before setChecked so that restoring the saved state does not
        // fire onCheckedChanged, which would add or remove this contact, or the previously bound
        // one, in the shared collection.
        select.setOnCheckedChangeListener(null);
        if (isMultiselected()) {
            select.setVisibility(View.VISIBLE);
            overlay.setVisibility(View.VISIBLE);
            // isSelected also records c as currentContact, which must happen before the listener
            // is reattached on the next line.
            select.setChecked(isSelected(c));
            select.setOnCheckedChangeListener(this);
        } else {
            select.setVisibility(View.GONE);
            overlay.setVisibility(View.GONE);
        }
        // Support contacts get no status line; others show online or offline text, colour and
        // marker image, all chosen from the same online flag.
        statusLayout.setVisibility(isSupport ? View.GONE:View.VISIBLE);
        int statusColor = isOnline ? SoldaviaApplication.getInstance().getResources().getColor(R.color.online):SoldaviaApplication.getInstance().getResources().getColor(R.color.offline);
        marker.setImageResource(isOnline ? R.drawable.sign_online:R.drawable.sign_offline);
        status.setText(isOnline ? SoldaviaApplication.getInstance().getString(R.string.user_online):SoldaviaApplication.getInstance().getString(R.string.user_offline));
        status.setTextColor(statusColor);

    }

    protected DisplayImageOptions obtainDisplayImageOptions() {
        return null;
    }

    /**
     * Every holder this creator makes shares the one selectedContacts collection; passing null
     * gives rows with no checkbox.
     */
    public static ViewHolderBase.ViewCreator initCreator(Context context, Collection<Contact> selectedContacts) {
        return new ViewHolderBase.ViewCreator(context, R.layout.entry_contact_start_chat) {
            @Override
            protected ViewHolderBase getNewHolderInstance() {
                return new StartChatEntryHolder(selectedContacts);
            }
        };
    }


}
