/*
 * Fills a detail screen for one record whose id arrives in the fragment arguments, then chains two
 * more lookups: a contact profile loaded as a VCard and a change history shown in four fixed
 * slots. bindView starts the record request, and its success handler sets the text views and
 * starts the two follow-up loads. The contact and isBinded fields link the asynchronous VCard load
 * to the bind and unbind calls: whichever of load or bind finishes second fills the contact card.
 * Each request shows the progress dialog and hides it from its own callbacks.
 */
package com.soldavia.chat.presenter;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.soldavia.chat.R;
import com.soldavia.chat.components.ImageCacheManager;
import com.soldavia.chat.components.ProfileDataSource;
import com.soldavia.chat.components.cache.AmazonAwareImageDownloader;
import com.soldavia.chat.model.Callback;
import com.soldavia.chat.model.client.items.Profile;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.ui.activities.ProfileInfoActivity;
import com.soldavia.chat.ui.fragments.SupFriendDetailedInfoFragment;
import com.soldavia.chat.ui.holders.ActionBarHolder;
import com.soldavia.chat.util.SupFriendManageCallback;
import com.soldavia.chat.util.SupFriendsManageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.packet.VCard;

public final class SupFriendDetailedInfoFragmentPresenter<A extends BaseActivity & ActionBarHolder.Host<? extends ActionBarHolder<A>>>
        extends FragmentPresenter<A, SupFriendDetailedInfoFragment<A>>
        implements View.OnClickListener {

    public SupFriendDetailedInfoFragmentPresenter(SupFriendDetailedInfoFragment fragment) {
        super(fragment);
    }

    /**
     * Field initializers run right after the superclass constructor, so this holds whatever view
     * that constructor stored for the whole life of the presenter.
     */
    final SupFriendDetailedInfoFragment hostFragment = (SupFriendDetailedInfoFragment) getView();
    /**
     * A single loader serves the logo, the contact avatar and the change history avatars.
     */
    final ImageLoader cacheAvatars = ImageCacheManager.getImageLoader(0);
    /**
     * Set by the VCard callback even while unbound, so a later bindView can still show the
     * contact.
     */
    Profile contact;
    /**
     * True from bindView until unbindView; the VCard callback writes to the views only while it is
     * true.
     */
    boolean isBinded;
    @Override
    public void onClick(View v) {
        // The tip button passes the same arguments bundle on to the create screen. The website
        // case opens whatever text the view shows, and it only fires once the success handler has
        // attached this listener.
        switch (v.getId()){
            case R.id.iv_tip:
                SupFriendsManageUtils.getInstance().goToCreateSupFriendScreen(((SupFriendDetailedInfoFragment) getView()).getHostActivity(), ((SupFriendDetailedInfoFragment) getView()).getArguments());
                break;
            case R.id.iv_back_sup_friend_info:
                getContext().onBackPressed();
                break;
            case R.id.tv_website:
                openWebBrowserLink(hostFragment.webSiteSup.getText().toString());
                break;
        }
    }
    @Override
    public void bindView() {
        // Without the id key, or with a null or empty id, no request is made and only the binding
        // flag is updated.
        if(((SupFriendDetailedInfoFragment) getView()).getArguments().containsKey("BUNDLE_KEY_SUP_FRIEND_ID")) {
            String idSupFriend = ((SupFriendDetailedInfoFragment) getView()).getArguments().getString("BUNDLE_KEY_SUP_FRIEND_ID");
            if(idSupFriend != null && !idSupFriend.isEmpty()) {
                showProgressDialog();
                SupFriendsManageUtils.getInstance().getSupFriendByID(idSupFriend, new SupFriendManageCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        // The result is cast to a map and each value to a string type, so any
                        // other result or value type throws ClassCastException here.
                        HashMap supFriend = (HashMap) result;
                        //fill info
                        //avatar
                        cacheAvatars.displayImage((String)supFriend.get("logo"), hostFragment.logoSup);
                        hostFragment.nameSup.setText((CharSequence)supFriend.get("name"));
                        hostFragment.phoneSup.setText((CharSequence)supFriend.get("phone"));
                        hostFragment.typeSup.setText((CharSequence)supFriend.get("type"));
                        // Category, state and country go on three lines; a missing value is
                        // concatenated as the text "null".
                        hostFragment.infoSup.setText((String) supFriend.get("category") + "\n" + (String)supFriend.get("state") + "\n" + (String)supFriend.get("country"));
                        hostFragment.webSiteSup.setText((CharSequence)supFriend.get("website"));
                        hostFragment.braggingRightsSup.setText((CharSequence)supFriend.get("bragging"));
                        hostFragment.descriptionSup.setText((CharSequence)supFriend.get("description"));
                        hostFragment.countrySup.setText((CharSequence)supFriend.get("country"));
                        hostFragment.stateSup.setText((CharSequence)supFriend.get("state"));
                        hostFragment.zipCodeSup.setText((CharSequence)supFriend.get("zip"));
                        hostFragment.citySup.setText((CharSequence)supFriend.get("city"));
                        hostFragment.streetOneSup.setText((CharSequence)supFriend.get("street1"));
                        hostFragment.streetTwoSup.setText((CharSequence)supFriend.get("street2"));
                        // getText().toString() never returns null, so only the empty check
                        // matters: an empty website gets no click listener.
                        if(hostFragment.webSiteSup.getText().toString() != null && !hostFragment.webSiteSup.getText().toString().isEmpty())
                            hostFragment.webSiteSup.setOnClickListener(SupFriendDetailedInfoFragmentPresenter.this);
                        if (supFriend.containsKey("supfriend_email")) {
                            hostFragment.tvEmailSup.setText((CharSequence) supFriend.get("supfriend_email"));
                        }
                        if (supFriend.containsKey("supfriend_phone")) {
                            hostFragment.tvMainContactPhoneSup.setText((CharSequence) supFriend.get("supfriend_phone"));
                        }
                        // The dialog is hidden before the follow-up loads start, because each of
                        // them shows it again itself.
                        hideProgressDialog();
                        // The contact card and the change history load only when their keys are
                        // present in the record.
                        if (supFriend.containsKey("supfriend_contact_id")) {
                            initializeContactProfile((String) supFriend.get("supfriend_contact_id"));
                        }
                        if (supFriend.containsKey("application_id")) {
                            loadChangeHistory((String) supFriend.get("application_id"));
                        }
                    }
                    @Override
                    public void onFail(Object failMessage) {
                        // Any failure gives the same generic toast; the fail message is not shown.
                        hideProgressDialog();
                        showToast("Error", Toast.LENGTH_SHORT);
                    }
                });
            }
        }
        // Set after the request starts and before it completes. If a contact was already loaded,
        // for example on a rebind, it is filled at once.
        isBinded = true;
        if (contact != null) {
            fillView(contact);
        }
    }

    private void openWebBrowserLink(String urlLink){
        if(urlLink != null && !urlLink.isEmpty()) {
            String urlLinkPost = urlLink;
            if(!urlLinkPost.startsWith("http://") && !urlLinkPost.startsWith("https://"))
                urlLinkPost = "http://" + urlLinkPost;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(urlLinkPost));
            getContext().startActivity(intent);
        }
    }

    @Override
    public void unbindView() {
        isBinded = false;
    }

    /**
     * Shows the dialog and loads the VCard for the given id. On success the dialog is hidden by
     * the anyway callback, and on error it is hidden there after the toast is shown.
     */
    public void initializeContactProfile(String contactJide) {
        showProgressDialog();
        XMPPChatServer.loadVCard(contactJide, new Callback<VCard, XMPPException>() {
            @Override
            public void onComplete(VCard result) {
                // A card without a jabber id is dropped, so contact keeps its earlier value.
                if (result.getJabberId() != null) {
                    contact = new Profile();
                    contact.convertFrom(result);
                    // The profile is stored first so that bindView can use it later; the views are
                    // filled only while bound and while getExtendable().get() is non-null.
                    if (!isBinded || getExtendable().get() == null) {
                        return;
                    }
                    fillView(contact);
                }
            }

            @Override
            public void onError(XMPPException exception) {
                showToast(R.string.error_load_profile_update_exception, Toast.LENGTH_SHORT);
            }

            @Override
            public void anyway() {
                hideProgressDialog();
            }
        });
    }

    /**
     * The dialog is shown only for a non-empty id, but the request is sent either way and both
     * callbacks hide it.
     */
    final void loadChangeHistory(String applicationId) {
        if (applicationId != null && !applicationId.isEmpty()) {
            showProgressDialog();
        }
        SupFriendsManageUtils.getInstance().getChangeHistorySupFriend(applicationId, new SupFriendManageCallback() {
            @Override
            public void onSuccess(Object result) {
                // List order sets the slot: the first entry goes to slot one, and so on. Fields
                // that are missing stay empty strings.
                ArrayList<HashMap> mainContacts = (ArrayList<HashMap>) result;
                int index = 0;
                for (HashMap mainContact : mainContacts) {
                    String mainContactJid = "";
                    String mainContactProfileAvatarUri = "";
                    String mainContactProfileNameAndLastName = "";
                    String mainContactProfileTime = "";
                    if (mainContact.containsKey("jid")) {
                        mainContactJid = (String) mainContact.get("jid");
                    }
                    if (mainContact.containsKey("first_name")) {
                        // The name is the first name plus a space, then the last name: only "Ann"
                        // gives "Ann ", only "Smith" gives "Smith", and both give "Ann Smith".
                        mainContactProfileNameAndLastName += ((String) mainContact.get("first_name")) + " ";
                    }
                    if (mainContact.containsKey("last_name")) {
                        mainContactProfileNameAndLastName += (String) mainContact.get("last_name");
                    }
                    if (mainContact.containsKey("modified_date")) {
                        mainContactProfileTime = (String) mainContact.get("modified_date");
                    }
                    if (mainContact.containsKey("main_contact_avatar_url")) {
                        mainContactProfileAvatarUri = (String) mainContact.get("main_contact_avatar_url");
                    }
                    // index is passed before it is incremented, so positions run 0, 1, 2 and so
                    // on; a fifth entry gets position 4 and falls to the default case.
                    fillChangeHistoryView(index, mainContactJid, mainContactProfileAvatarUri, mainContactProfileNameAndLastName, mainContactProfileTime);
                    index++;
                }
                hideProgressDialog();
            }

            @Override
            public void onFail(Object failMessage) {
                hideProgressDialog();

            }
        });
    }

    /**
     * Fills one of four identical rows chosen by position. It makes the row visible, sets the
     * name, the date and the avatar, and shows the jid up to its last "@" as the profile name:
     * "ann@host" shows "ann", and a jid without "@" is shown whole.
     */
    final void fillChangeHistoryView(int position, final String jid, String mainContactAvatarURL, String contactNameAndLastName, String changeDate) {
        // Removes a literal "null" word left by concatenating null values: "null Smith" becomes "
        // Smith", "Ann null" becomes "Ann ", and "null null" becomes " ".
        contactNameAndLastName = contactNameAndLastName.replaceAll("^null(?= |$)|(?<= )null$", "");
        switch (position) {
            case 0:
                ((SupFriendDetailedInfoFragment) getView()).llContactSoldaviaCH1.setVisibility(View.VISIBLE);

                    // The row opens the profile screen only when the jid differs from the cached
                    // own profile's full jid, so the user's own row is not clickable.
                    if (!ProfileDataSource.getInstance().getCachedProfile().getFullJid().equals(jid)) {
                        ((SupFriendDetailedInfoFragment) getView()).llContactSoldaviaCH1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ProfileInfoActivity.start(getContext(), jid);
                            }
                        });
                    }


                ((SupFriendDetailedInfoFragment) getView()).tvProfNameCH1.setText(jid.contains("@") ? jid.substring(0, jid.lastIndexOf("@")) : jid);
                ((SupFriendDetailedInfoFragment) getView()).tvNameLastNameCH1.setText(contactNameAndLastName);
                ((SupFriendDetailedInfoFragment) getView()).tvdateCH1.setText(changeDate);
                cacheAvatars.displayImage(mainContactAvatarURL, ((SupFriendDetailedInfoFragment) getView()).imContactCH1);
                break;
            case 1:
                ((SupFriendDetailedInfoFragment) getView()).llContactSoldaviaCH2.setVisibility(View.VISIBLE);

                // Same rule as the first row: the user's own jid gets no click listener.
                if (!ProfileDataSource.getInstance().getCachedProfile().getFullJid().equals(jid)) {
                    ((SupFriendDetailedInfoFragment) getView()).llContactSoldaviaCH2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ProfileInfoActivity.start(getContext(), jid);
                        }
                    });
                }


                ((SupFriendDetailedInfoFragment) getView()).tvProfNameCH2.setText(jid.contains("@") ? jid.substring(0, jid.lastIndexOf("@")) : jid);
                ((SupFriendDetailedInfoFragment) getView()).tvNameLastNameCH2.setText(contactNameAndLastName);
                ((SupFriendDetailedInfoFragment) getView()).tvdateCH2.setText(changeDate);
                cacheAvatars.displayImage(mainContactAvatarURL, ((SupFriendDetailedInfoFragment) getView()).imContactCH2);
                break;
            case 2:
                ((SupFriendDetailedInfoFragment) getView()).llContactSoldaviaCH3.setVisibility(View.VISIBLE);

                // Same rule as the first row: the user's own jid gets no click listener.
                if (!ProfileDataSource.getInstance().getCachedProfile().getFullJid().equals(jid)) {
                    ((SupFriendDetailedInfoFragment) getView()).llContactSoldaviaCH3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ProfileInfoActivity.start(getContext(), jid);
                        }
                    });
                }


                ((SupFriendDetailedInfoFragment) getView()).tvProfNameCH3.setText(jid.contains("@") ? jid.substring(0, jid.lastIndexOf("@")) : jid);
                ((SupFriendDetailedInfoFragment) getView()).tvNameLastNameCH3.setText(contactNameAndLastName);
                ((SupFriendDetailedInfoFragment) getView()).tvdateCH3.setText(changeDate);
                cacheAvatars.displayImage(mainContactAvatarURL, ((SupFriendDetailedInfoFragment) getView()).imContactCH3);
                break;
            case 3:
                ((SupFriendDetailedInfoFragment) getView()).llContactSoldaviaCH4.setVisibility(View.VISIBLE);

                // Same rule as the first row: the user's own jid gets no click listener.
                if (!ProfileDataSource.getInstance().getCachedProfile().getFullJid().equals(jid)) {
                    ((SupFriendDetailedInfoFragment) getView()).llContactSoldaviaCH4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ProfileInfoActivity.start(getContext(), jid);
                        }
                    });
                }


                ((SupFriendDetailedInfoFragment) getView()).tvProfNameCH4.setText(jid.contains("@") ? jid.substring(0, jid.lastIndexOf("@")) : jid);
                ((SupFriendDetailedInfoFragment) getView()).tvNameLastNameCH4.setText(contactNameAndLastName);
                ((SupFriendDetailedInfoFragment) getView()).tvdateCH4.setText(changeDate);
                cacheAvatars.displayImage(mainContactAvatarURL, ((SupFriendDetailedInfoFragment) getView()).imContactCH4);
                break;
            // Positions 4 and above are ignored, so at most four history entries appear.
            default:
                break;
        }
    }

    /**
     * Shows the contact card for the loaded profile; a null profile leaves the card as it is.
     */
    final void fillView(final Profile user) {
        if (user != null) {
            ((SupFriendDetailedInfoFragment) getView()).llContactSoldavia.setVisibility(View.VISIBLE);
            // An empty avatar uri passes null to the loader; otherwise getImageUriFor builds the
            // image uri from the stored avatar value.
            cacheAvatars.displayImage(TextUtils.isEmpty(user.getAvatarUri()) ? null
                    : AmazonAwareImageDownloader.getImageUriFor("chiemoavatars", user.getAvatarUri()),
                    ((SupFriendDetailedInfoFragment) getView()).imContact);

            // Falls back to the profile name when the full name is null or empty, so the profile
            // name may appear twice.
            if (user.getFullName() != null && !user.getFullName().isEmpty()) {
                ((SupFriendDetailedInfoFragment) getView()).tvNameLastName.setText(user.getFullName());
            } else {
                ((SupFriendDetailedInfoFragment) getView()).tvNameLastName.setText(user.getProfileName());
            }
            ((SupFriendDetailedInfoFragment) getView()).tvProfName.setText(user.getProfileName());

            final String fullJid = user.getFullJid();
            // The card opens the profile screen only for someone other than the cached own
            // profile.
            if (!ProfileDataSource.getInstance().getCachedProfile().getFullJid().equals(fullJid)) {
                ((SupFriendDetailedInfoFragment) getView()).llContactSoldavia.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProfileInfoActivity.start(getContext(), fullJid);
                    }
                });
            }
        }
    }

}
