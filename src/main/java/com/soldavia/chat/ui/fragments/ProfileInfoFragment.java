/*
 * Shows one contact's profile screen, which is built from a JID passed in the fragment arguments.
 * When attached, the fragment hands the JID to its presenter. Once the view exists it binds every
 * widget and routes all of their clicks to that same presenter. The presenter then drives fillView
 * with a loaded Contact. fillView picks one of three button groups from the contact's
 * relationship, fills either the regular-user layout or the support-service layout, and hides or
 * shows each private field according to its share option and whether the subscription is "both".
 * Rating a support service sends the vote through XMPPChatServer and reloads the vCard on success.
 */
package com.soldavia.chat.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldavia.chat.R;
import com.soldavia.chat.components.ChatRoomDataSource;
import com.soldavia.chat.components.ImageCacheManager;
import com.soldavia.chat.components.ProfileDataSource;
import com.soldavia.chat.components.cache.AmazonAwareImageDownloader;
import com.soldavia.chat.model.Callback;
import com.soldavia.chat.model.client.items.Contact;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.presenter.ProfileInfoFragmentPresenter;
import com.soldavia.chat.ui.activities.ProfileInfoActivity;
import com.soldavia.chat.ui.dialogs.VoteDialog;
import com.soldavia.chat.ui.widgets.SquareFilletImageView;
import com.soldavia.chat.util.CommonUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.jivesoftware.smack.packet.IQ;

public class ProfileInfoFragment extends BaseFragment<ProfileInfoActivity> {
    private static final String TAG = ProfileInfoFragment.class.getSimpleName();
    /**
     * Key under which newInstance stores the contact JID and retrieveContactFromBundle reads it
     * back; both sides must use this same constant.
     */
    private static final String CONTACT_JID_KEY = CommonUtils.makeIntentExtraName(ChatMessagingFragment.class, "profile_info_jid");

    /**
     * Only supported way to create the fragment, because onAttach throws if the arguments are
     * missing or empty. A null or empty JID fails here with an Error instead of later.
     */
    public static ProfileInfoFragment newInstance(String jid) {
        if (TextUtils.isEmpty(jid))
            throw new Error("Contact JID cannot be 'null' or empty!");

        ProfileInfoFragment fragment = new ProfileInfoFragment();

        Bundle args = new Bundle(1);
        args.putString(CONTACT_JID_KEY, jid);
        fragment.setArguments(args);

        return fragment;
    }


    /**
     * The widget fields are public so the presenter, which receives this fragment in its
     * constructor, can read and update them. They are null until onViewCreated assigns them.
     */
    public TextView tvAttending;

    public ImageView imAttending;

    public ImageView imMembership;

    public ImageView imEmployer;

    public TextView tvEmployer;

    /**
     * idEmployer, idMembership and idAttending are set only by the show* methods, and only when an
     * entry has a non-empty third part. Otherwise they keep their previous value, which starts as
     * null.
     */
    public String idEmployer;

    public String idMembership;

    public String idAttending;

    public TextView tvMembership;

    public TextView etName;

    public TextView etLastName;

    public TextView etEmail;

    public Button bBirthday;

    public TextView etCountry;

    public TextView etState;

    public TextView etZip;

    public TextView etCity;

    public TextView etInterests;

    public TextView tvJobTitle;

    public ImageView imFacebook;

    public ImageView imTwitter;

    public ImageView imLinkedIn;

    public ImageView imGooglePlus;

    public TextView moodText;

    public SquareFilletImageView avatar;

    public TextView etProvidedBy;

    public TextView etAuthorizationRequired;

    public TextView etHowToAuthorize;

    public TextView etPrice;

    public TextView etPermittedCommands;

    public TextView tvName;

    public TextView tvNameLabel;

    public TextView tvPhoneLabel;

    public TextView tvPhone;

    public TextView tvDescription;

    public RelativeLayout rlUser;
    public RelativeLayout rlSupfriend;

    public FrameLayout flratingSupServiceProfile;

    public RatingBar ratingSupServiceProfile;

    public LinearLayout addFriend;

    public LinearLayout removeFriend;

    public LinearLayout messageUser;

    public LinearLayout acceptRequest;

    public LinearLayout removeRequest;

    public LinearLayout message;

    public LinearLayout subscribeToSupFriend;

    public LinearLayout removeInvite;

    public LinearLayout messageInvite;

    public LinearLayout lobbyButtons;

    public LinearLayout friendButtons;

    public LinearLayout lobbySupfriendButtons;

    public RelativeLayout container;

    public SquareFilletImageView etSupProvidedByAva;

    /**
     * Created with the fragment and shared as the click listener for every interactive view, so
     * one presenter instance handles all taps.
     */
    ProfileInfoFragmentPresenter presenter = new ProfileInfoFragmentPresenter(this);

    final ImageLoader cacheAvatars = ImageCacheManager.getImageLoader(0);

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_profile_info;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Arguments are checked here rather than in onCreate, so a fragment created without
        // newInstance fails as soon as it attaches.
        Bundle arguments = getArguments();
        if (arguments == null || arguments.isEmpty())
            throw new Error(String.format("Trying to launch %s without parameters!", TAG));

        // Starts loading the contact before any view exists; the widgets are bound later in
        // onViewCreated.
        retrieveContactFromBundle(arguments);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // All widget fields are assigned, and their listeners set, before presenter.bindView() so
        // that anything the presenter does while binding finds them populated.
        etName = (TextView) findViewById(R.id.etName);
        etLastName = (TextView) findViewById(R.id.etLastName);
        etEmail = (TextView) findViewById(R.id.etEmail);

        imFacebook = (ImageView) findViewById(R.id.imFacebook);
        imTwitter = (ImageView) findViewById(R.id.imTwitter);
        imLinkedIn = (ImageView) findViewById(R.id.imLinkedIn);
        imGooglePlus = (ImageView) findViewById(R.id.imGooglePlus);
        etState = (TextView) findViewById(R.id.etState);
        etZip = (TextView) findViewById(R.id.etZip);
        etCity = (TextView) findViewById(R.id.etCity);
        etInterests = (TextView) findViewById(R.id.etInterests);
        imEmployer = (ImageView) findViewById(R.id.imEmployer);
        imAttending = (ImageView) findViewById(R.id.imAttending);
        imMembership = (ImageView) findViewById(R.id.imMembership);
        tvEmployer = (TextView) findViewById(R.id.tvEmployer);
        tvAttending = (TextView) findViewById(R.id.tvAttending);
        tvMembership = (TextView) findViewById(R.id.tvMembership);
        tvJobTitle = (TextView) findViewById(R.id.tvJobTitle);
        bBirthday = (Button) findViewById(R.id.bBirthday);
        moodText = (TextView) findViewById(R.id.etText);
        etCountry = (TextView) findViewById(R.id.etCountry);
        etProvidedBy = (TextView) findViewById(R.id.etSupFriendProvBy);
        etSupProvidedByAva = (SquareFilletImageView) findViewById(R.id.ivSupFriendProvByAva);
        etAuthorizationRequired = (TextView) findViewById(R.id.etSupFriendAuthReq);
        etHowToAuthorize = (TextView) findViewById(R.id.etSupFriendHowToAuth);
        etPrice = (TextView) findViewById(R.id.etSupFriendPrice);
        etPermittedCommands = (TextView) findViewById(R.id.etSupFriendPermComm);
        rlUser = (RelativeLayout) findViewById(R.id.rlUser);
        rlSupfriend = (RelativeLayout) findViewById(R.id.rlSupfriend);
        moodText = (TextView) findViewById(R.id.etText);
        tvNameLabel = (TextView) view.findViewById(R.id.textView8);
        tvName = (TextView) view.findViewById(R.id.etSupFriendTitle);
        tvPhoneLabel = (TextView) view.findViewById(R.id.textView9);
        tvPhone = (TextView) view.findViewById(R.id.etSupFriendPhone);
        tvDescription = (TextView) view.findViewById(R.id.textView2);
        ratingSupServiceProfile = (RatingBar) view.findViewById(R.id.rsbSupService);
        flratingSupServiceProfile = (FrameLayout) view.findViewById(R.id.flratingSupServiceProfile);
        lobbyButtons = (LinearLayout) view.findViewById(R.id.llLobbyButton);
        lobbySupfriendButtons = (LinearLayout) view.findViewById(R.id.llSupFriendLobbyButton);
        friendButtons = (LinearLayout) view.findViewById(R.id.llFriendButton);
        addFriend = (LinearLayout) view.findViewById(R.id.lladdToFriends);
        subscribeToSupFriend = (LinearLayout) view.findViewById(R.id.llSubscribeToSupFriend);
        removeFriend = (LinearLayout) view.findViewById(R.id.llRemoveFriend);
        messageUser = (LinearLayout) view.findViewById(R.id.llMessageFriend);
        removeInvite = (LinearLayout) view.findViewById(R.id.llRemoveInvite);
        acceptRequest = (LinearLayout) view.findViewById(R.id.llAcceptRequest);
        removeRequest = (LinearLayout) view.findViewById(R.id.llRemoveRequest);
        messageInvite = (LinearLayout) view.findViewById(R.id.llMessageInvite);
        message = (LinearLayout) view.findViewById(R.id.llMessage);
        avatar = (SquareFilletImageView) view.findViewById(R.id.imAvatar);
        container = (RelativeLayout) view.findViewById(R.id.profile_info_container);

        // Each of these views reports to the presenter. Which view was tapped is not recorded
        // here, so the presenter has to tell them apart by view id.
        addFriend.setOnClickListener(presenter);
        removeFriend.setOnClickListener(presenter);
        removeInvite.setOnClickListener(presenter);
        subscribeToSupFriend.setOnClickListener(presenter);
        messageUser.setOnClickListener(presenter);
        messageInvite.setOnClickListener(presenter);
        acceptRequest.setOnClickListener(presenter);
        removeRequest.setOnClickListener(presenter);
        message.setOnClickListener(presenter);
        imFacebook.setOnClickListener(presenter);
        imTwitter.setOnClickListener(presenter);
        imLinkedIn.setOnClickListener(presenter);
        imGooglePlus.setOnClickListener(presenter);

        presenter.bindView();
        ((ProfileInfoActivity) getHostActivity()).getActionBarHolder().setHomeAsUp(true, true);
    }

    @Override
    public void onDestroyView() {
        // Unbinds before the view hierarchy is torn down, so the presenter stops touching these
        // widgets while they are being released.
        presenter.unbindView();
        super.onDestroyView();
    }


    /**
     * Shows a vote dialog for a support service identified by roomJid. On confirmation it sends
     * the vote as the current user's full JID (from the cached profile), the room JID, and the
     * rating truncated to an integer string, e.g. 3.5 stars becomes "3".
     */
    final void showRateDialog(final String roomJid) {
        VoteDialog dialog = new VoteDialog(getHostActivity()) {
            @Override
            public void onConfirmed(float rate) {
                // The callback reports the outcome only through presenter toasts; anyway() does
                // nothing.
                XMPPChatServer
                        .reteSupchat(ProfileDataSource.getInstance().getCachedProfile().getFullJid(),
                                roomJid,
                                String.valueOf((int) rate),
                                new Callback<IQ, Exception>() {
                                    @Override
                                    public void onComplete(IQ result) {
                                        // A vote counts as accepted only when a reply arrives and
                                        // its type is RESULT. Only then is the vCard reloaded so
                                        // the new average rating can show. A failed request shows
                                        // the not-accepted message from onError.
                                        if (result != null && result.getType() == IQ.Type.RESULT) {
                                            presenter.showToast("your vote accepted!", Toast.LENGTH_SHORT);
                                            presenter.reloadVcard();
                                        } else
                                            presenter.showToast("your vote not accepted!", Toast.LENGTH_SHORT);
                                    }

                                    @Override
                                    public void onError(Exception error) {
                                        presenter.showToast("your vote not accepted!", Toast.LENGTH_SHORT);
                                    }

                                    @Override
                                    public void anyway() {

                                    }
                                }

                        );
            }
        };
        dialog.show();
    }

    /**
     * Renders a contact in three steps: first the avatar and the action-button group chosen from
     * the relationship, then either the support layout or the user layout, and finally a global
     * override when the screen was opened from an active chat. The container is made visible only
     * at the very end, so a partly filled profile is never shown.
     */
    public void fillView(final Contact contact) {
        final String avatarUri;
        // A missing avatar key yields a null URI, which is passed to the image loader as is, so
        // the avatar view still gets a display request.
        if (!TextUtils.isEmpty(contact.getAvatarUri()))
            avatarUri = AmazonAwareImageDownloader
                    .getImageUriFor("example-image-bucket", contact.getAvatarUri());
        else
            avatarUri = null;

        cacheAvatars.displayImage(avatarUri, avatar);
        // A support contact whose chat room is already cached counts as an accepted friend
        if (contact.isSupport() && ChatRoomDataSource.getInstance().getCachedItem(contact.getFullJid()) != null)
            contact.setSubscription("both");
        // The branches are checked in order friend, support, request, invite, other, and only the
        // first match applies. A support contact that is also a friend therefore gets the friend
        // buttons plus the provider avatar, but no remove-friend button.
        if (contact.isFriend()) {
            setButtonsVisible(R.id.llFriendButton);
            messageUser.setVisibility(View.VISIBLE);
            // The provided-by avatar is loaded in both support paths (friend and not friend),
            // because the support layout always shows it.
            if (contact.isSupport()) {
                final String SupFriendAvatarUri;
                if (!TextUtils.isEmpty(contact.getProvidedByAVA()))
                    SupFriendAvatarUri = AmazonAwareImageDownloader
                            .getImageUriFor("example-image-bucket", contact.getProvidedByAVA());
                else
                    SupFriendAvatarUri = null;

                cacheAvatars.displayImage(SupFriendAvatarUri, etSupProvidedByAva);
            } else
                removeFriend.setVisibility(View.VISIBLE);
            acceptRequest.setVisibility(View.GONE);
            removeRequest.setVisibility(View.GONE);
            message.setVisibility(View.GONE);
        } else if (contact.isSupport()) {
            final String SupFriendAvatarUri;
            if (!TextUtils.isEmpty(contact.getProvidedByAVA()))
                SupFriendAvatarUri = AmazonAwareImageDownloader
                        .getImageUriFor("example-image-bucket", contact.getProvidedByAVA());
            else
                SupFriendAvatarUri = null;
            cacheAvatars.displayImage(SupFriendAvatarUri, etSupProvidedByAva);
            setButtonsVisible(R.id.llSupFriendLobbyButton);
        } else if (contact.isRequest()) {
            setButtonsVisible(R.id.llFriendButton);
            removeFriend.setVisibility(View.GONE);
            messageUser.setVisibility(View.GONE);
            message.setVisibility(View.VISIBLE);
            acceptRequest.setVisibility(View.VISIBLE);
            removeRequest.setVisibility(View.VISIBLE);
        } else if (contact.isInvite()) {
            setButtonsVisible(R.id.llLobbyButton);
            messageInvite.setVisibility(View.VISIBLE);
            removeInvite.setVisibility(View.VISIBLE);
            addFriend.setVisibility(View.GONE);
            message.setVisibility(View.GONE);
        } else {
            setButtonsVisible(R.id.llLobbyButton);
            messageInvite.setVisibility(View.GONE);
            removeInvite.setVisibility(View.GONE);
            addFriend.setVisibility(View.VISIBLE);
            message.setVisibility(View.GONE);
        }

        if (contact.isSupport()) {
            tvName.setText(contact.getSupFriendName());

            rlUser.setVisibility(View.GONE);
            rlSupfriend.setVisibility(View.VISIBLE);
            tvPhone.setVisibility(View.GONE);
            tvNameLabel.setVisibility(View.GONE);
            tvPhoneLabel.setVisibility(View.GONE);
            tvDescription.setVisibility(View.VISIBLE);
            ratingSupServiceProfile.setVisibility(View.VISIBLE);
            flratingSupServiceProfile.setVisibility(View.VISIBLE);
            // The listener is cleared before setRating, so setting the stored average does not
            // count as a user change; voting goes through the frame's click handler instead.
            ratingSupServiceProfile.setOnRatingBarChangeListener(null);
            float rhit = 0.0f;
            // The average arrives as text, e.g. "4.5" becomes 4.5 stars. An empty or unparsable
            // value leaves the bar at 0 rather than failing.
            if (!TextUtils.isEmpty(contact.getSupFriendAverageRating())) {
                try {
                    rhit = Float.parseFloat(contact.getSupFriendAverageRating());
                } catch (Exception e) {

                }
            }
            ratingSupServiceProfile.setRating(rhit);
            flratingSupServiceProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Votes are sent for the contact's short JID, which showRateDialog treats as
                    // the room JID.
                    showRateDialog(contact.getShortJid());
                }
            });
            tvDescription.setText(contact.getDescription());
            etProvidedBy.setText(" " + contact.getProvidedBy());
            // The layout's hint text is used as the label prefix, so each of these three lines
            // reads hint, then a space, then the value.
            etAuthorizationRequired.setText(etAuthorizationRequired.getHint().toString() + " " + contact.getAuthorizationRequired());
            etHowToAuthorize.setText(etHowToAuthorize.getHint().toString() + " " + contact.getHoToAuthorize());
            etPrice.setText(etPrice.getHint().toString() + " " + contact.getPrice());
            etPermittedCommands.setText(contact.getPermittedCommands());

            ((ProfileInfoActivity) getHostActivity()).getTitleHandle().setTitle(R.string.message_lobby_profile_SupFriend);
        } else {
            tvName.setText(contact.getProfileName());

            etName.setText(contact.getGivenName());
            etLastName.setText(contact.getFamilyName());

            etInterests.setText(contact.getInterests());

            // The email shows only when its share option allows it. Options 2131100026 (which also
            // needs an accepted friend) and 2131100027 show it; option 2131100023 and any other
            // value give "-". This compares raw resource ids, so the stored options must equal
            // those localized strings.
            if (contact.getEmailShareOption() != null
                    && !contact.getEmailShareOption().equals(getString(2131100023)))
                if (contact.getEmailShareOption().equals(getString(2131100026)) && checkIfAcceptedFriend(contact.getSubscription()))
                    etEmail.setText(contact.getEmail());
                else if (contact.getEmailShareOption().equals(getString(2131100027)))
                    etEmail.setText(contact.getEmail());
                else
                    etEmail.setText("-");
            else
                etEmail.setText("-");
            // Runs after the share-option check and overrides it. A contact with an email but no
            // share option at all, e.g. option null and email present, first gets "-" and then the
            // real address.
            if (!TextUtils.isEmpty(contact.getEmail()) && TextUtils.isEmpty(contact.getEmailShareOption()))
                etEmail.setText(contact.getEmail());

            // Each network follows the same rule: checkSocialShareOption decides between the
            // active icon (via initSocialLinks) and the gray icon (via deactivateSocLinks).
            if (checkSocialShareOption(checkIfAcceptedFriend(contact.getSubscription()), contact.getFacebookShareOption()))
                initSocialLinks(imFacebook, contact.getFacebook());
            else
                deactivateSocLinks(imFacebook);

            if (checkSocialShareOption(checkIfAcceptedFriend(contact.getSubscription()), contact.getTwitterShareOption()))
                initSocialLinks(imTwitter, contact.getTwitter());
            else
                deactivateSocLinks(imTwitter);

            if (checkSocialShareOption(checkIfAcceptedFriend(contact.getSubscription()), contact.getLinkedInShareOption()))
                initSocialLinks(imLinkedIn, contact.getLinkedIn());
            else
                deactivateSocLinks(imLinkedIn);


            if (checkSocialShareOption(checkIfAcceptedFriend(contact.getSubscription()), contact.getGooglePlusShareOption()))
                initSocialLinks(imGooglePlus, contact.getGooglePlus());
            else
                deactivateSocLinks(imGooglePlus);

            etState.setText(contact.getState());
            etCity.setText(contact.getCity());
            etZip.setText(contact.getZipCode());

            // Only a 10-character birthday is formatted. The slicing assumes two-digit parts
            // separated at positions 2 and 5, e.g. "03/14/1990". A missing or other-length value
            // leaves the button text untouched.
            if (contact.getBirthday() != null && contact.getBirthdayFormat() != null &&
                    !contact.getBirthday().isEmpty() && contact.getBirthday().length() == 10) {
                if (contact.getBirthdayFormat().equals(getString(R.string.birthday_format_mmddyyyy)))
                    bBirthday.setText(contact.getBirthday());
                else if (contact.getBirthdayFormat().equals(getString(R.string.birthday_format_mmdd)))
                    bBirthday.setText(contact.getBirthday().substring(0, 5));
                else if (contact.getBirthdayFormat().equals(getString(R.string.birthday_format_ddmmyyyy)))
                    bBirthday.setText(
                            contact.getBirthday().substring(3, 5) + "/"
                                    + contact.getBirthday().substring(0, 2) + "/"
                                    + contact.getBirthday().substring(6, contact.getBirthday().length())
                    );
                else if (contact.getBirthdayFormat().equals(getString(R.string.birthday_format_ddmm)))
                    bBirthday.setText(
                            contact.getBirthday().substring(3, 5) + "/"
                                    + contact.getBirthday().substring(0, 2)
                    );
                else
                    bBirthday.setText(null);
            }

            etCountry.setText(contact.getCountry());

            // Employer, attendance and membership use the same rule: show the row if the option
            // equals the public value, or if it equals 2131100024 and the subscription is "both";
            // otherwise hide the row. The public value checked for employer (2131100020) differs
            // from the one checked for attendance and membership (2131100021).
            if (contact.getEmployerShareOption() != null && contact.getEmployerShareOption().equals(getString(2131100020))) {
                showEmployer(contact);
            } else if (contact.getEmployerShareOption() != null && contact.getEmployerShareOption().equals(getString(2131100024))
                    && checkIfAcceptedFriend(contact.getSubscription())) {
                showEmployer(contact);
            } else {
                findViewById(R.id.llImEmployer).setVisibility(View.GONE);
            }
            if (contact.getAttendanceShareOption() != null && contact.getAttendanceShareOption().equals(getString(2131100021))) {
                showAttendance(contact);
            } else if (contact.getAttendanceShareOption() != null && contact.getAttendanceShareOption().equals(getString(2131100024))
                    && checkIfAcceptedFriend(contact.getSubscription())) {
                showAttendance(contact);
            } else {
                findViewById(R.id.llImAttending).setVisibility(View.GONE);
            }
            if (contact.getMembershipShareOption() != null && contact.getMembershipShareOption().equals(getString(2131100021))) {
                showMembership(contact);
            } else if (contact.getMembershipShareOption() != null && contact.getMembershipShareOption().equals(getString(2131100024))
                    && checkIfAcceptedFriend(contact.getSubscription())) {
                showMembership(contact);
            } else {
                findViewById(R.id.llImMembership).setVisibility(View.GONE);
            }

            // A null job title leaves the view's current text; otherwise the share option decides
            // between the title and "-".
            if (contact.getJobTitle() != null) {
                if (contact.getJobTitleShareOption() != null && contact.getJobTitleShareOption().equals(getString(2131100020))) {
                    tvJobTitle.setText(contact.getJobTitle());
                } else if (contact.getJobTitleShareOption() != null && contact.getJobTitleShareOption().equals(getString(2131100024))
                        && checkIfAcceptedFriend(contact.getSubscription())) {
                    tvJobTitle.setText(contact.getJobTitle());
                } else {
                    tvJobTitle.setText("-");
                }
            }
            // This overwrites the interests text set earlier in this branch, so the share option
            // decides what is finally shown.
            if (contact.getInterestsShareOption() != null && contact.getInterestsShareOption().equals(getString(2131100021))) {
                etInterests.setText(contact.getInterests());
            } else if (contact.getInterestsShareOption() != null && contact.getInterestsShareOption().equals(getString(2131100024))
                    && checkIfAcceptedFriend(contact.getSubscription())) {
                etInterests.setText(contact.getInterests());
            } else {
                etInterests.setText("-");
            }

            tvPhone.setText(contact.getPhone());

            // Viewing one's own profile hides add-friend and uses the own-profile title. Any other
            // user gets the contact title.
            if (contact.getFullJid().equals(ProfileDataSource.getInstance().getCachedProfile().getFullJid())) {
                addFriend.setVisibility(View.GONE);
                ((ProfileInfoActivity) getHostActivity()).getTitleHandle().setTitle(R.string.profile_view_profile);
            } else
                ((ProfileInfoActivity) getHostActivity()).getTitleHandle().setTitle(R.string.contact_profile_title);
        }
        // Applied after every branch so it overrides all of them. When the static activity flag is
        // set, every action button is hidden, whatever the relationship.
        if (ProfileInfoActivity.startedFromChatActive) {
            messageUser.setVisibility(View.GONE);
            removeFriend.setVisibility(View.GONE);
            acceptRequest.setVisibility(View.GONE);
            removeRequest.setVisibility(View.GONE);
            message.setVisibility(View.GONE);
            messageInvite.setVisibility(View.GONE);
            addFriend.setVisibility(View.GONE);
            removeInvite.setVisibility(View.GONE);
            messageUser.setVisibility(View.GONE);
        }

        container.setVisibility(View.VISIBLE);

    }

    // Entries are stored as "title-spliter-imageUri-spliter-id"
    private void showMembership(Contact info) {
        if (!TextUtils.isEmpty(info.getMembership())) {
            // For example "Title-spliter-uri-spliter-7" splits into title, image URI and id 7.
            // With only two parts the row shows the title and image but gets no click listener. A
            // malformed entry changes nothing, not even the row's visibility.
            String[] temp = info.getMembership().split("-spliter-");
            if (temp.length > 1 && temp[0] != null && !temp[0].isEmpty() && temp[1] != null && !temp[1].isEmpty()) {
                findViewById(R.id.llImMembership).setVisibility(View.VISIBLE);
                tvMembership.setText(temp[0]);
                cacheAvatars.displayImage(temp[1], imMembership);
                if (temp.length > 2 && temp[2] != null && !temp[2].isEmpty()) {
                    idMembership = temp[2];
                    findViewById(R.id.llImMembership).setOnClickListener(presenter);
                }
            }
        }
    }

    private void showAttendance(Contact info) {
        if (!TextUtils.isEmpty(info.getAttendance())) {
            String[] temp = info.getAttendance().split("-spliter-");
            if (temp.length > 1 && temp[0] != null && !temp[0].isEmpty() && temp[1] != null && !temp[1].isEmpty()) {
                findViewById(R.id.llImAttending).setVisibility(View.VISIBLE);
                tvAttending.setText(temp[0]);
                cacheAvatars.displayImage(temp[1], imAttending);
                if (temp.length > 2 && temp[2] != null && !temp[2].isEmpty()) {
                    idAttending = temp[2];
                    findViewById(R.id.llImAttending).setOnClickListener(presenter);
                }
            }
        }
    }

    private void showEmployer(Contact cachedProfile) {
        if (!TextUtils.isEmpty(cachedProfile.getEmployer())) {
            String[] temp = cachedProfile.getEmployer().split("-spliter-");
            if (temp.length > 1 && temp[0] != null && !temp[0].isEmpty() && temp[1] != null && !temp[1].isEmpty()) {
                findViewById(R.id.llImEmployer).setVisibility(View.VISIBLE);
                tvEmployer.setText(temp[0]);
                cacheAvatars.displayImage(temp[1], imEmployer);
                if (temp.length > 2 && temp[2] != null && !temp[2].isEmpty()) {
                    idEmployer = temp[2];
                    findViewById(R.id.llImEmployer).setOnClickListener(presenter);
                }
            }
        }
    }

    /**
     * Only the exact subscription "both" counts as an accepted friend; null or any other value
     * gives false.
     */
    private boolean checkIfAcceptedFriend(String subscription) {
        return (subscription != null && subscription.equals("both"));
    }

    /**
     * A null option is always false. Option 2131100021 is true for anyone. Option 2131100018 is
     * true only when isFriend is true.
     */
    private boolean checkSocialShareOption(boolean isFriend, String shareOption) {
        return ((shareOption != null && shareOption.equals(getString(2131100021))) || shareOption != null && isFriend && shareOption.equals(getString(2131100018)));
    }

    /**
     * The blue icon is set only when the stored value has more than one character; otherwise the
     * icon keeps whatever it had. The presenter listener is attached in both cases, so taps still
     * reach it.
     */
    private void initSocialLinks(ImageView network, String APIKey) {
        if (APIKey != null && APIKey.length() > 1) {
            // The view id selects the icon, so only the four social ImageViews bound in
            // onViewCreated are recognized; any other view gets no image change.
            switch (network.getId()) {
                case R.id.imFacebook:
                    network.setImageResource(R.drawable.icon_blue_facebook);
                    break;
                case R.id.imTwitter:
                    network.setImageResource(R.drawable.icon_blue_twitter);
                    break;
                case R.id.imLinkedIn:
                    network.setImageResource(R.drawable.icon_blue_linkedin);
                    break;
                case R.id.imGooglePlus:
                    network.setImageResource(R.drawable.icon_blue_gmail);
                    break;
            }
        }
        network.setOnClickListener(presenter);
    }

    /**
     * Switches to the gray icon but still attaches the presenter, so taps on an unshared network
     * reach the presenter too.
     */
    private void deactivateSocLinks(ImageView network) {
        switch (network.getId()) {
            case R.id.imFacebook:
                network.setImageResource(R.drawable.icon_blue_facebook_gray);
                break;
            case R.id.imTwitter:
                network.setImageResource(R.drawable.icon_blue_twitter_gray);
                break;
            case R.id.imLinkedIn:
                network.setImageResource(R.drawable.icon_blue_linkedin_gray);
                break;
            case R.id.imGooglePlus:
                network.setImageResource(R.drawable.icon_blue_gmail_gray);
                break;
        }
        network.setOnClickListener(presenter);
    }


    /**
     * Shows exactly the group whose id matches and hides the other two; an id matching none of
     * them hides all three.
     */
    private void setButtonsVisible(int id) {
        lobbyButtons.setVisibility((R.id.llLobbyButton == id) ? View.VISIBLE : View.GONE);
        lobbySupfriendButtons.setVisibility((R.id.llSupFriendLobbyButton == id) ? View.VISIBLE : View.GONE);
        friendButtons.setVisibility((R.id.llFriendButton == id) ? View.VISIBLE : View.GONE);
    }

    private void retrieveContactFromBundle(Bundle arguments) {
        // newInstance always stores a non-empty JID, so a null here means the arguments came from
        // somewhere else.
        String contactJid = arguments.getString(CONTACT_JID_KEY);
        if (contactJid == null)
            throw new Error("No contact jid was specified!");

        presenter.initializeContactProfile(contactJid);
    }
}
