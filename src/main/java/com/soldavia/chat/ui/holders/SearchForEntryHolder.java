/*
 * Binds one search result to a row: the avatar value goes through the supplied converter to the
 * image loader, and the username, name, phone and location views are filled from the result's
 * named variables. The row has two layouts of content, chosen by whether a contact built from the
 * result's jid is a support account. initHolder must run first, because fromSearchResult writes
 * into the view fields it looks up. initCreator returns a ViewCreator that inflates
 * entry_search_chat and pairs each row with a new holder.
 */
package com.soldavia.chat.ui.holders;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldavia.chat.R;
import com.soldavia.chat.model.client.SearchResult;
import com.soldavia.chat.model.client.items.Contact;
import com.soldavia.chat.util.Converter;

public class SearchForEntryHolder extends ViewHolderBase {

    public TextView tvUsername;
    public TextView tvPhoneNumber;
    public TextView fullName;
    public TextView country;
    public ImageView thumb;
    public ImageView invite;
    public RelativeLayout container;

    @Override
    protected void initHolder(View v) {
        tvUsername = (TextView) v.findViewById(R.id.txt_username_saerch);
        tvPhoneNumber = (TextView) v.findViewById(R.id.txt_phone_search);
        fullName = (TextView) v.findViewById(R.id.txt_name_search);
        country = (TextView) v.findViewById(R.id.country);
        thumb = (ImageView) v.findViewById(R.id.thumbnail);
        invite = (ImageView) v.findViewById(R.id.search_invite);
        container = (RelativeLayout) v.findViewById(R.id.relative_search);
    }


    public void fromSearchResult(SearchResult r, ImageLoader imageLoader, Converter<String,String> convert) {


        // The raw avatar variable is mapped by the caller's converter before loading, so this
        // holder never builds the URI itself.
        String avatarUri = convert.convertFrom(r.getVariable("avatar".toLowerCase()));
        imageLoader.displayImage(avatarUri, thumb, obtainDisplayImageOptions());

        String username = r.getVariable("user_name");
        Contact c = Contact.createContactByJid(r.getJid());
        boolean isSupportAccount = c.isSupport();
        // Each branch sets the visibility of every view it may hide, so a holder reused for the
        // other kind of account keeps no stale fields showing.
        if (!isSupportAccount) {
            // Regular accounts show the username with a "u::" prefix, so "anna" is displayed as
            // "u::anna"; support accounts show it unchanged.
            username = "u::" + username;
            tvUsername.setText(username);

            String firstName = r.getVariable("first_name");
            String lastName = r.getVariable("last_name");

            if (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)) {
                fullName.setVisibility(View.GONE);
            } else {
                // The first name gets a trailing space only when present: "Ann" and "Lee" give
                // "Ann Lee", an empty first name with "Lee" gives "Lee", and "Ann" with an empty
                // last name gives "Ann ".
                String s = "";
                s += TextUtils.isEmpty(firstName) ? "" : firstName + " ";
                s += lastName;
                fullName.setText(s);
                fullName.setVisibility(View.VISIBLE);
            }

            tvPhoneNumber.setText(r.getVariable("phone"));
            tvPhoneNumber.setVisibility(View.VISIBLE);

            String country1 = r.getVariable("country");
            String city = r.getVariable("city");
            String state = r.getVariable("state");

            // City, state and country are joined with a space after each non-empty part, so
            // "Rome", "" and "Italy" give "Rome Italy "; when all three are empty the string stays
            // "" and the view is hidden.
            String city_country = "";
            city_country += TextUtils.isEmpty(city) ? "" : city + " ";
            city_country += TextUtils.isEmpty(state) ? "" : state + " ";
            city_country += TextUtils.isEmpty(country1) ? "" : country1 + " ";
            country.setVisibility(TextUtils.isEmpty(city_country) ? View.GONE : View.VISIBLE);
            country.setText(city_country);
        } else {
            tvUsername.setText(username);

            // Support accounts show their short service description in the name view instead of a
            // personal name, and hide phone and location.
            String serviceShortDesc = r.getVariable("serviceshortdesc");

            if (TextUtils.isEmpty(serviceShortDesc))
                fullName.setVisibility(View.GONE);
            else {
                fullName.setText(serviceShortDesc);
                fullName.setVisibility(View.VISIBLE);
            }
            tvPhoneNumber.setVisibility(View.GONE);
            country.setVisibility(View.GONE);
        }
    }

    /**
     * Passed to the image loader for every avatar; returning null leaves the choice of display
     * options to the loader, and subclasses can override this to supply their own.
     */
    protected DisplayImageOptions obtainDisplayImageOptions() {
        return null;
    }

    public static ViewHolderBase.ViewCreator initCreator(Context context) {
        return new ViewHolderBase.ViewCreator(context, R.layout.entry_search_chat) {
            @Override
            protected ViewHolderBase getNewHolderInstance() {
                return new SearchForEntryHolder();
            }
        };
    }


}
