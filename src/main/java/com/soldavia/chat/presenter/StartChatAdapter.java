/*
 * Backs the contact picker list. Each row is bound through a holder that is also given the shared
 * selection collection, and avatar file keys are turned into image URIs for the loader. The owner
 * supplies the selection collection and may pass null; the removal and readout paths check for
 * that. selectItem adds a contact to the selection and redraws only when the collection actually
 * changed.
 */
package com.soldavia.chat.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldavia.chat.components.ImageCacheManager;
import com.soldavia.chat.components.cache.AmazonAwareImageDownloader;
import com.soldavia.chat.model.client.items.Contact;
import com.soldavia.chat.presenter.adapters.BaseArrayAdapter;
import com.soldavia.chat.ui.holders.StartChatEntryHolder;
import com.soldavia.chat.ui.holders.ViewHolderBase;
import com.soldavia.chat.util.Converter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class StartChatAdapter
        extends BaseArrayAdapter<Contact, StartChatEntryHolder> implements Converter<String, String> {
    private final ImageLoader imageLoader = ImageCacheManager.getImageLoader(0);

    private final Collection<Contact> selection;

    public StartChatAdapter(Context context, List<Contact> items,
                            Collection<Contact> selection) {
        super(context, items);
        this.selection = selection;
    }

    @Override
    protected ViewHolderBase.ViewCreator<StartChatEntryHolder> getViewCreator() {
        return StartChatEntryHolder.initCreator(getContext(), this.selection);
    }

    @Override
    public String convertFrom(String fileKey) {
        // A null or empty key maps to null, so a contact without an avatar key gets no image URI.
        // Any other key is resolved under the fixed "chiemoavatars" name.
        return !TextUtils.isEmpty(fileKey) ?
                AmazonAwareImageDownloader.getImageUriFor("chiemoavatars", fileKey) :
                null;
    }

    @Override
    protected void convertView(Contact chatRoom, StartChatEntryHolder viewHolder) {
        if(!assertionsOff && chatRoom == null){throw new AssertionError();}
        viewHolder.fromContact(chatRoom, this.imageLoader,this);
    }


    @Override
    public void remove(Contact object) {
        // The contact is dropped from the selection before the row is removed, so a removed
        // contact cannot remain selected.
        if (this.selection != null) {
            this.selection.remove(object);
        }
        super.remove(object);
    }

    public void selectItem(int index) {
        Contact contact = this.getItem(index);
        if (contact != null) {
            // add returns false when the collection does not change, as with the HashSet the
            // presenter supplies when the contact is already in it. Tapping a selected row again
            // therefore skips the redraw.
            if (selection.add(contact)) {
                this.notifyDataSetChanged();
            }
        }
    }

    public Collection<Contact> getSelectedItems() {
        // The method returns a copy, so callers cannot change the live selection. With no
        // selection collection it returns an empty list, so callers can test isEmpty without a
        // null check.
        return this.selection != null ?
                new ArrayList<Contact>(this.selection) :
                new ArrayList<Contact>(0);
    }

    private  final static boolean assertionsOff = !StartChatFragmentPresenter.class.desiredAssertionStatus();
}
