/*
 * Binds a search result to a main-contact row. The avatar value is converted and loaded into the
 * thumbnail. For regular accounts the username, name, phone and location views are filled from the
 * result's variables; for accounts whose jid builds a support contact, only the username is shown.
 * initHolder must run before fromSearchResult, because it looks up the view fields that method
 * writes. initCreator returns a ViewCreator that inflates entry_search_main_contact.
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

public class SearchForMainContactHolder extends ViewHolderBase {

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

        // The caller's converter turns the raw avatar variable into the value handed to the image
        // loader.
        String avatarUri = convert.convertFrom(r.getVariable("avatar".toLowerCase()));
        imageLoader.displayImage(avatarUri, thumb, obtainDisplayImageOptions());

        String username = r.getVariable("user_name");
        Contact c = Contact.createContactByJid(r.getJid());
        boolean isSupportAccount = c.isSupport();
        // Every view that one branch may hide is given an explicit visibility in both branches, so
        // a reused holder shows nothing left over from a previous result.
        if (!isSupportAccount) {
            // Only non-support usernames get the "u::" prefix, for example "anna" becomes
            // "u::anna".
            username = "u::" + username;
            tvUsername.setText(username);

            String firstName = r.getVariable("first_name");
            String lastName = r.getVariable("last_name");

            if (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)) {
                fullName.setVisibility(View.GONE);
            } else {
                // The first name is followed by a space only when it is non-empty: "Ann"/"Lee"
                // gives "Ann Lee", ""/"Lee" gives "Lee".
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

            // Each non-empty part of city, state and country is followed by a space, so "Rome",
            // "", "Italy" gives "Rome Italy "; when all three are empty the view is hidden.
            String city_country = "";
            city_country += TextUtils.isEmpty(city) ? "" : city + " ";
            city_country += TextUtils.isEmpty(state) ? "" : state + " ";
            city_country += TextUtils.isEmpty(country1) ? "" : country1 + " ";
            country.setVisibility(TextUtils.isEmpty(city_country) ? View.GONE : View.VISIBLE);
            country.setText(city_country);
        } else {
            // Support rows show the bare username only, hiding the name, phone and location views,
            // unlike the chat-search row, which shows a service description.
            tvUsername.setText(username);
            fullName.setVisibility(View.GONE);
            tvPhoneNumber.setVisibility(View.GONE);
            country.setVisibility(View.GONE);
        }
    }

    /**
     * Options passed to displayImage for the avatar; null here, and subclasses may override it.
     */
    protected DisplayImageOptions obtainDisplayImageOptions() {
        return null;
    }

    public static ViewHolderBase.ViewCreator initCreator(Context context) {
        return new ViewHolderBase.ViewCreator(context, R.layout.entry_search_main_contact) {
            @Override
            protected ViewHolderBase getNewHolderInstance() {
                return new SearchForMainContactHolder();
            }
        };
    }


}
