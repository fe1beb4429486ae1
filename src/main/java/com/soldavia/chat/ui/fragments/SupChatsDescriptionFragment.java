/*
 * Shows a SupChat room (group, event or broadcast list) for viewing or owner editing, or a blank
 * form for creating one. newInstance stores the room JID in the arguments and refills the shared
 * static country list. onViewCreated wires views, spinners and the presenter as click listener,
 * then binds the presenter. initFromBundle reads the JID back and asks the presenter to load an
 * existing room or start creation. fillView then shows or hides controls by whether the room
 * exists, whether the cached profile owns it and whether the user is already inside.
 */
package com.soldavia.chat.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.soldavia.chat.R;
import com.soldavia.chat.components.ProfileDataSource;
import com.soldavia.chat.model.Callback;
import com.soldavia.chat.model.client.items.ChatRoom;
import com.soldavia.chat.model.client.items.SupChat;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.model.util.XMPPHelper;
import com.soldavia.chat.presenter.SupChatsDescriptionFragmentPresenter;
import com.soldavia.chat.ui.activities.MultipurposeActivity;
import com.soldavia.chat.ui.activities.ProfileInfoActivity;
import com.soldavia.chat.ui.dialogs.VoteDialog;
import com.soldavia.chat.util.CommonUtils;

import org.jivesoftware.smack.packet.IQ;

import java.util.List;

/**
 * The view fields are assigned only in onViewCreated and are null before it, so fillView and
 * setFieldsEnabled can only work once the view exists.
 */
public final class SupChatsDescriptionFragment extends BaseFragment<ProfileInfoActivity> {
    private static final String TAG = SupChatsDescriptionFragment.class.getSimpleName();

    /**
     * One presenter per fragment, built with this fragment; it also serves as the shared click
     * listener for the action labels, the big avatar, the date buttons and two more views.
     */
    final SupChatsDescriptionFragmentPresenter presenter = new SupChatsDescriptionFragmentPresenter(this);

    /**
     * Bundle key under which newInstance stores the room JID and retrieveContactFromBundle reads
     * it back.
     */
    public final static String SUP_CHAT_JID_KEY = CommonUtils.makeIntentExtraName(ChatMessagingFragment.class, "profile_info_jid");

    public Spinner spPrivacy;
    public TextView privacyClarification;

    public Spinner spRespond;

    public ImageView imAvaBig;
    public TextView tvTitleBig;
    public TextView tvMembersCount;
    public TextView tvIfOwner;
    public TextView tvShortDescBig;
    public LinearLayout ll_shortdeck;

    public TextView tvTitle;
    public TextView tvShortDescr;
    public TextView tvFullDescr;


    public EditText etTitle;

    public EditText etFullDescr;
    public EditText etShortDescr;

    public EditText etSearchTag;

    public TextView tvSupProviderName;

    public TextView tvLink;
    public EditText etLink;
    /**
     * Format patterns for labels and titles: Create with Group gives "Create Group", Description
     * with Event gives "Event Description", and Admin with Link gives "Link Admin".
     */
    final static private String Create = "Create %s";
    final static private String Event = "Event";
    final static private String Group = "Group";
    final static private String Broadcast = "Broadcast";
    final static private String Link =  "Link";
    final static private String Admin =  "%s Admin";
    final static private String Description =  "%s Description";

    public TextView tvAdmin;
    public TextView tvAdminName;
    public TextView tvAdminJid;

    public TextView tvProvidedBy;

    public TextView lnSaveIT;
    public TextView lnDelIT;
    public TextView lnJoinIT;
    public TextView lnSubscribeIT;
    public TextView lnInviteSomeoneIT;


    public RelativeLayout rlHeadData;
    public RelativeLayout rlHeadDataCreate;
    private ImageView imAdmin;
    public ProgressBar pbAvaBig;
    public RatingBar ratingSupStoreDesc;
    public FrameLayout flratingSupStoreDesc;
    public LinearLayout llBLUEAREA;
    public EditText etVenue;
    public LinearLayout llAddressContainer;
    public LinearLayout llRespondContainer;
    public TextView tvVenue;
    public EditText etState;
    public Button bDateFrom;
    public Button bDateTo;
    public LinearLayout llDateContainer;
    public TextView tvSearchTag, tvPrivacy;
    public TextView tvCountry, tvState, tvAddress, tvAddress2, tvZipCode;
    public EditText etAddress, etAddress2, etZipCode;
    public ImageView ivSupProviderPic;
    public EditText etCity;
    public Spinner spCountry;
    ArrayAdapter<String> adapter_privacy;
    /**
     * Static, so every instance shares it; newInstance replaces it, the country adapter in
     * onViewCreated shows it, and fillView looks countries up in it by indexOf.
     */
    public static List<String> countries;
    ArrayAdapter<String> adapter_respond;

    /**
     * Set by each fillView call; it decides which fields are editable and which actions appear.
     */
    public boolean imOwner;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_sup_chats_description;
    }

    /**
     * Creates a new instance of this fragment for the SupChat with specified JID.
     *
     * @param contactJid JID of the SupChat we want to see information about
     * @return New instance of this fragment
     */
    public static SupChatsDescriptionFragment newInstance(String contactJid) {
        //check
        if (TextUtils.isEmpty(contactJid)) {
            // TextUtils.isEmpty is true for both null and "", so both are rejected, with an Error
            // rather than an Exception.
            throw new Error("SupChat JID cannot be 'null' or empty!");
        }

        SupChatsDescriptionFragment newFragment = new SupChatsDescriptionFragment();

        // Sized for the single JID entry, which initFromBundle later requires to be present.
        Bundle params = new Bundle(1);
        params.putString(SUP_CHAT_JID_KEY, contactJid);
        newFragment.setArguments(params);
        // Must run before onViewCreated builds the country adapter; the "Country" entry put at
        // position 0 is what the spinner shows when no country is selected.
        countries = CommonUtils.getCountries();
        countries.add(0, "Country");
        return newFragment;
    }

    /**
     * Finds every view, fills the privacy, respond and country spinners, routes clicks to the
     * presenter and binds it last.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // General SupChats information
        rlHeadData = (RelativeLayout) view.findViewById(R.id.rlHeadData);
        rlHeadDataCreate = (RelativeLayout) view.findViewById(R.id.rlHeadDataCreate);
        imAvaBig = (ImageView) view.findViewById(R.id.imAvaBig);
        tvTitleBig = (TextView) view.findViewById(R.id.tvTitleBig);
        tvMembersCount = (TextView) view.findViewById(R.id.tvMembersCount);
        tvIfOwner = (TextView) view.findViewById(R.id.tvIfOwner);
        tvShortDescBig = (TextView) view.findViewById(R.id.tvShortDescBig);
        ratingSupStoreDesc = (RatingBar) view.findViewById(R.id.ratingSupStoreDesc);
        flratingSupStoreDesc = (FrameLayout) view.findViewById(R.id.flratingSupStoreDesc);
        llBLUEAREA = (LinearLayout) view.findViewById(R.id.llBLUEAREA);
        pbAvaBig = (ProgressBar) view.findViewById(R.id.pbAvaBig);
        // General SupChats information


        // full info
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        etTitle = (EditText) view.findViewById(R.id.etTitle);

        tvAdmin = (TextView) view.findViewById(R.id.tvAdmin);
        imAdmin = (ImageView) view.findViewById(R.id.imAdmin);
        tvAdminName = (TextView) view.findViewById(R.id.tvAdminName);
        tvAdminJid = (TextView) view.findViewById(R.id.tvAdminJid);

        tvProvidedBy = (TextView) view.findViewById(R.id.tvProvidedBy);
        ivSupProviderPic = (ImageView) view.findViewById(R.id.ivSupProviderPic);
        tvSupProviderName = (TextView) view.findViewById(R.id.tvSupProviderName);
        tvLink = (TextView) view.findViewById(R.id.tvLink);
        etLink = (EditText) view.findViewById(R.id.etLink);

        ll_shortdeck = (LinearLayout) view.findViewById(R.id.ll_shortdeck);
        tvShortDescr = (TextView) view.findViewById(R.id.tvShortDescr);
        etShortDescr = (EditText) view.findViewById(R.id.etShortDescr);

        tvFullDescr = (TextView) view.findViewById(R.id.tvFullDescr);
        etFullDescr = (EditText) view.findViewById(R.id.etFullDescr);

        tvSearchTag = (TextView) view.findViewById(R.id.tvSearchTag);
        etSearchTag = (EditText) view.findViewById(R.id.etSearchTag);

        tvPrivacy = (TextView) view.findViewById(R.id.tvPrivacy);
        spPrivacy = (Spinner) view.findViewById(R.id.spPrivacy);
        privacyClarification = (TextView) view.findViewById(R.id.privacyClarification);

        // Order must match SupChat.SUP_CHAT_PRIVACY_OPTIONS, because fillView selects the spinner
        // position with the index where the room's privacy matched that array.
        String[] temp_privacy = {
                "public, everyone can join",
                "private, invitation only",
                "private, request membership"
        };
        adapter_privacy = new ArrayAdapter<String>(getHostActivity(), R.layout.room_spinner_item, temp_privacy);
        spPrivacy.setAdapter(adapter_privacy);

        llRespondContainer = (LinearLayout) view.findViewById(R.id.llRespondContainer);
        spRespond = (Spinner) view.findViewById(R.id.spRespond);
        // Position 0 stands for ChatRoom.Types.SUP_LIST_FACILE and position 1 for SUP_LIST_STRICT,
        // as fillView selects them.
        String[] temp_respond = {
                "members can respond to List Admin only",
                "members cannot respond at all"
        };
        adapter_respond = new ArrayAdapter<String>(getHostActivity(), R.layout.room_spinner_item, temp_respond);
        spRespond.setAdapter(adapter_respond);

        llAddressContainer = (LinearLayout) view.findViewById(R.id.llAddressContainer);
        tvVenue = (TextView) view.findViewById(R.id.tvVenue);
        etVenue = (EditText) view.findViewById(R.id.etVenue);
        tvCountry = (TextView) view.findViewById(R.id.tvCountry);
        spCountry = (Spinner) view.findViewById(R.id.spCountry);
        tvState = (TextView) view.findViewById(R.id.tvState);
        etState = (EditText) view.findViewById(R.id.etState);
        tvAddress = (TextView) view.findViewById(R.id.tvAddress);
        etAddress = (EditText) view.findViewById(R.id.etAddress);
        tvAddress2 = (TextView) view.findViewById(R.id.tvAddress2);
        etAddress2 = (EditText) view.findViewById(R.id.etAddress2);
        tvZipCode = (TextView) view.findViewById(R.id.tvZipCode);
        etZipCode = (EditText) view.findViewById(R.id.etZipCode);
        etCity = (EditText) view.findViewById(R.id.etCity);

        // Built over the static countries list, so its position 0 is the "Country" entry added in
        // newInstance.
        ArrayAdapter spAdapter = new ArrayAdapter<String>(getHostActivity(), R.layout.city_spinner_item, countries);
        spCountry.setAdapter(spAdapter);

        llDateContainer = (LinearLayout) view.findViewById(R.id.llDateContainer);
        bDateFrom = (Button) view.findViewById(R.id.bDateFrom);
        bDateTo = (Button) view.findViewById(R.id.bDateTo);

        // These two views are found by numeric resource ids and also send their clicks to the
        // presenter.
        view.findViewById(2131624489).setOnClickListener(presenter);
        view.findViewById(2131624494).setOnClickListener(presenter);

        // full info



        lnSaveIT = (TextView) view.findViewById(R.id.lyIndSAVE);
        lnDelIT = (TextView) view.findViewById(R.id.lyIndDEL);
        lnJoinIT = (TextView) view.findViewById(R.id.lnJoinIT);
        lnSubscribeIT = (TextView) view.findViewById(R.id.lnSubscribeIT);
        lnInviteSomeoneIT = (TextView) view.findViewById(R.id.lnInviteSomeoneIT);

        // All five action labels share the presenter as listener, so it tells the clicks apart by
        // the view it is given.
        lnSaveIT.setOnClickListener(presenter);
        lnDelIT.setOnClickListener(presenter);
        lnJoinIT.setOnClickListener(presenter);
        lnSubscribeIT.setOnClickListener(presenter);
        lnInviteSomeoneIT.setOnClickListener(presenter);

        // Binding comes after every field and listener is set, so whatever the presenter does from
        // here finds the views in place.
        presenter.bindView();
        ((ProfileInfoActivity) getHostActivity()).getActionBarHolder().setHomeAsUp(true, true);
    }

    /**
     * The presenter is unbound before the base class tears the view down.
     */
    @Override
    public void onDestroyView() {
        presenter.unbindView();
        super.onDestroyView();
    }

    /**
     * Renders a SupChat in three steps: header and ownership, then the actions allowed by
     * existence, ownership and membership, then the type-specific sections, title, rating and
     * latch.
     */
    public void fillView(final SupChat user) {

        // An existing room gets the full header with avatar and member count; otherwise the create
        // header is shown and the title field starts empty.
        if(presenter.isExist()) {
            rlHeadData.setVisibility(View.VISIBLE);
            rlHeadDataCreate.setVisibility(View.GONE);

            presenter.downloadAvatar(user.getSupLogo(), imAvaBig);

            imAvaBig.setOnClickListener(presenter);

            // An empty title falls back to the nickname, and etTitle copies whatever ended up
            // shown, so editing starts from the visible name.
            tvTitleBig.setText(TextUtils.isEmpty(user.getTitle()) ? user.getNICKNAME() : user.getTitle());
            tvMembersCount.setText(user.getMembers());
            tvShortDescBig.setText(user.getShortDescription());
            etTitle.setText(tvTitleBig.getText());
        } else {
            rlHeadData.setVisibility(View.GONE);
            rlHeadDataCreate.setVisibility(View.VISIBLE);
            etTitle.setText("");
        }

        // An empty owner is rejected first because contains("") is true for any JID, which would
        // make every viewer the owner. Owner "bob@host" matches full JID "bob@host/res", not
        // "alice@host" nor "bbob@host".
        imOwner = !TextUtils.isEmpty(user.getOwner()) && XMPPHelper.isJidOf(ProfileDataSource.getInstance().getCachedProfile().getFullJid(), user.getOwner());
        // Non-owners get every input disabled, so the same layout works read-only.
        setFieldsEnabled(imOwner);

        tvAdminName.setText(user.getFirstName() + " " + user.getLastName());
        tvAdminJid.setText(user.getUserName());

        presenter.downloadAvatar(user.getOwnerAvatar(), imAdmin);

        etLink.setText(user.getProviderLink());

        // The loop index doubles as the spinner position; isChecked records whether any option
        // matched.
        boolean isChecked = false;
        for(int i = 0; i < SupChat.SUP_CHAT_PRIVACY_OPTIONS.length; i++){
            String per = SupChat.SUP_CHAT_PRIVACY_OPTIONS[i];
            if(per.equals(user.getPrivacy())){
                spPrivacy.setSelection(i);
                // The clarification is shown only for the option at index 1, and only to
                // non-owners.
                if(i == 1 && !imOwner){
                    privacyClarification.setVisibility(View.VISIBLE);
                } else
                    privacyClarification.setVisibility(View.GONE);
                isChecked = true;
                break;
            }
        }
        // A null or unknown privacy matches nothing, so the spinner falls back to position 0.
        if(!isChecked) {
            //set default to the first item public, everyone can join
            spPrivacy.setSelection(0);
        }

        etShortDescr.setText(user.getShortDescription());
        etFullDescr.setText(user.getFullDescription());
        etSearchTag.setText(user.getSearchTags());
        // Owner actions: save always shows and subscribe is hidden; delete, join, invite and the
        // members link depend on whether the room exists yet.
        if(imOwner) {
            ll_shortdeck.setVisibility(View.VISIBLE);

            tvIfOwner.setVisibility(View.VISIBLE);
            lnSaveIT.setVisibility(View.VISIBLE);
            lnSubscribeIT.setVisibility(View.GONE);

            // Only an existing room gets the member icon and a click that opens its member list.
            if(presenter.isExist()) {
                tvMembersCount.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_account_light, 0);

                llBLUEAREA.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MultipurposeActivity.startShowSupChatMembers(getHostActivity(), user.getRoomJid(), user.getTitle(), user.getSupLogo());
                    }
                });
                lnDelIT.setVisibility(View.VISIBLE);
                // lnJoinIT shows only when the presenter reports the user is already in the room.
                boolean isHere = presenter.imInRoomAlready();
                if(isHere)
                    lnJoinIT.setVisibility(View.VISIBLE);
                else
                    lnJoinIT.setVisibility(View.GONE);

                // Invitations are offered only for rooms that are not public.
                if(!user.isPublic())
                    lnInviteSomeoneIT.setVisibility(View.VISIBLE);
                else
                    lnInviteSomeoneIT.setVisibility(View.GONE);
            } else {
                // Before creation there is no member list, so the icon is removed and a click only
                // shows a toast.
                tvMembersCount.setCompoundDrawablesWithIntrinsicBounds(0,0,0, 0);

                llBLUEAREA.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.showToast("room in not created yet", Toast.LENGTH_SHORT);
                    }
                });
                lnDelIT.setVisibility(View.GONE);
                lnJoinIT.setVisibility(View.GONE);
                lnInviteSomeoneIT.setVisibility(View.GONE);
            }
        } else {
            // Non-owners never see save, invite, delete or the short-description block; join or
            // subscribe depends on membership.
            lnSaveIT.setVisibility(View.GONE);
            lnInviteSomeoneIT.setVisibility(View.GONE);
            ll_shortdeck.setVisibility(View.GONE);

            lnDelIT.setVisibility(View.GONE);
            boolean isHere = presenter.imInRoomAlready();

            // A member sees lnJoinIT and the member list, and subscribe is hidden.
            if(isHere) {
                lnJoinIT.setVisibility(View.VISIBLE);
                lnSubscribeIT.setVisibility(View.GONE);

                tvMembersCount.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_account_light, 0);

                llBLUEAREA.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MultipurposeActivity.startShowSupChatMembers(getHostActivity(), user.getRoomJid(), user.getTitle(), user.getSupLogo());
                    }
                });

            } else {
                lnJoinIT.setVisibility(View.GONE);
                lnSubscribeIT.setVisibility(View.VISIBLE);

                // A public room offers "Subscribe" and shows its member list to anyone.
                if(user.isPublic()) {
                    lnSubscribeIT.setText("Subscribe");

                    tvMembersCount.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_account_light, 0);

                    llBLUEAREA.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MultipurposeActivity.startShowSupChatMembers(getHostActivity(), user.getRoomJid(), user.getTitle(), user.getSupLogo());
                        }
                    });
                } else {
                    // For a non-public room the member list is closed to non-members and a click
                    // only shows a toast.
                    tvMembersCount.setCompoundDrawablesWithIntrinsicBounds(0,0,0, 0);

                    llBLUEAREA.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            presenter.showToast("room is not public", Toast.LENGTH_SHORT);
                        }
                    });

                    // A private room offers "Request Membership" only when it accepts requests;
                    // otherwise no join action is offered.
                    if(user.isPrivateCanRequestMembership())
                        lnSubscribeIT.setText("Request Membership");
                    else
                        lnSubscribeIT.setVisibility(View.GONE);
                }
            }
        }

        presenter.showProvider();

        // Stays "" for a room of no known kind, which leaves the rating dialog title as "Rate this
        // ".
        String type = "";

        // Groups hide the date, address and respond sections.
        if(user.isSupGroup()) {
            type = Group;

            tvAdmin.setText(String.format(Admin, type));
            tvLink.setText(String.format(Admin, Link));

            llDateContainer.setVisibility(View.GONE);
            llAddressContainer.setVisibility(View.GONE);
            llRespondContainer.setVisibility(View.GONE);

            if(presenter.isExist())
                ((ProfileInfoActivity) getHostActivity()).getTitleHandle().setTitle(String.format(Description, type));
            else
                ((ProfileInfoActivity) getHostActivity()).getTitleHandle().setTitle(String.format(Create, type));

        } else if(user.isSupEvent()) {
            // Events show the address block and the date buttons; their fields are filled from the
            // SupChat.
            type = Event;

            tvAdmin.setText(String.format(Admin, type));
            tvLink.setText(String.format(Admin, Link));

            llAddressContainer.setVisibility(View.VISIBLE);

            etVenue.setText(user.getVenue());
            // With no country the spinner keeps position 0, the "Country" entry.
            if(!TextUtils.isEmpty(user.getCountry()))
                spCountry.setSelection(countries.indexOf(user.getCountry()));
            etState.setText(user.getState());
            etAddress.setText(user.getAddress1());
            etAddress2.setText(user.getAddress2());
            etZipCode.setText(user.getZip());
            etCity.setText(user.getCity());
            llRespondContainer.setVisibility(View.GONE);

            llDateContainer.setVisibility(View.VISIBLE);
            // Non-owners see "-" for a missing date; for owners a missing date leaves the button's
            // current text alone.
            if(!imOwner) {
                bDateFrom.setText(TextUtils.isEmpty(user.getDateFrom()) ? "-" : user.getDateFrom());
                bDateTo.setText(TextUtils.isEmpty(user.getDateTo()) ? "-" : user.getDateTo());
            } else {
                if(!TextUtils.isEmpty(user.getDateFrom()))
                    bDateFrom.setText(user.getDateFrom());
                if(!TextUtils.isEmpty(user.getDateTo()))
                    bDateTo.setText(user.getDateTo());
            }
            // Date buttons always route clicks to the presenter; for non-owners setFieldsEnabled
            // has already disabled them.
            bDateFrom.setOnClickListener(presenter);
            bDateTo.setOnClickListener(presenter);

            if(presenter.isExist())
                ((ProfileInfoActivity) getHostActivity()).getTitleHandle().setTitle(String.format(Description, type));
            else
                ((ProfileInfoActivity) getHostActivity()).getTitleHandle().setTitle(String.format(Create, type));

        } else if(user.isSupList()) {
            // Broadcast lists show the respond spinner instead of the date and address sections.
            type = Broadcast;

            tvAdmin.setText(String.format(Admin, type));
            tvLink.setText(String.format(Admin, Link));

            llDateContainer.setVisibility(View.GONE);
            llAddressContainer.setVisibility(View.GONE);
            llRespondContainer.setVisibility(View.VISIBLE);

            // SUP_LIST_FACILE selects 0 and SUP_LIST_STRICT selects 1; an empty or other room type
            // also selects 0.
            if(!TextUtils.isEmpty(user.getRoomType())
                    && user.getRoomType().equals(ChatRoom.Types.SUP_LIST_FACILE.toString())) {
                spRespond.setSelection(0);
            } else if(!TextUtils.isEmpty(user.getRoomType())
                    && user.getRoomType().equals(ChatRoom.Types.SUP_LIST_STRICT.toString())) {
                spRespond.setSelection(1);
            } else {
                spRespond.setSelection(0);
            }

            if(presenter.isExist())
                ((ProfileInfoActivity) getHostActivity()).getTitleHandle().setTitle(String.format(Description, type));
            else
                ((ProfileInfoActivity) getHostActivity()).getTitleHandle().setTitle(String.format(Create, type));
        } else {
            // A room of no known kind hides every type section and gets the plain titles
            // "Description" or "Creation".
            llDateContainer.setVisibility(View.GONE);
            llAddressContainer.setVisibility(View.GONE);
            llRespondContainer.setVisibility(View.GONE);

            if(presenter.isExist())
                ((ProfileInfoActivity) getHostActivity()).getTitleHandle().setTitle("Description");
            else
                ((ProfileInfoActivity) getHostActivity()).getTitleHandle().setTitle("Creation");
        }

        // Clearing the listener first means setRating below cannot reach any listener attached
        // earlier.
        ratingSupStoreDesc.setOnRatingBarChangeListener(null);

        float rating = 0;
        // A rating of "4.5" shows four and a half stars; a null or non-numeric value throws and is
        // shown as 0.
        try{
            rating = Float.parseFloat(user.getRating());
        } catch (Exception ex) {
            rating = 0;
        }
        ratingSupStoreDesc.setRating(rating);
        // Copied into a final local so the click listener below can capture it, giving titles such
        // as "Rate this Event".
        final String finalType = type;
        flratingSupStoreDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRateDialog(user.getJABBERID(), "Rate this " + finalType);
            }
        });

        // The static activity flag is cleared in onStop, so this field keeps the fact for the rest
        // of the fragment's life once it has been seen true.
        if(ProfileInfoActivity.startedFromChatActive || startedFromChatActiveTEMP)
            startedFromChatActiveTEMP = true;

        // When opened from an active chat, join and delete stay hidden whatever the branches above
        // chose.
        if(startedFromChatActiveTEMP) {
            lnJoinIT.setVisibility(View.GONE);
            lnDelIT.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a vote dialog for roomJid and sends the chosen value with the cached profile's full
     * JID.
     */
    final void showRateDialog(final String roomJid, String title) {
        // With no host activity no dialog is shown and nothing is sent.
        if (getHostActivity() != null) {
            VoteDialog dialog = new VoteDialog(getHostActivity()) {
                @Override
                public void onConfirmed(float votesCount) {
                    // The vote is cut to a whole number before sending, so 3.5 stars goes out as
                    // "3".
                    XMPPChatServer.reteSupchat(ProfileDataSource.getInstance().getCachedProfile().getFullJid(), roomJid, String.valueOf((int) votesCount), new Callback<IQ, Exception>() {
                        @Override
                        public void onComplete(IQ answer) {
                            // Only an IQ of type RESULT counts as success; a null answer or any
                            // other type is reported as rejected.
                            if ((answer != null) && (answer.getType() == IQ.Type.RESULT)) {
                                presenter.showToast("your vote accepted!", Toast.LENGTH_SHORT);
                                // Reloading the description after an accepted vote fetches the
                                // room again, which can update the shown rating.
                                presenter.initSupChatDescription(roomJid);
                            } else {
                                presenter.showToast("your vote not accepted!", Toast.LENGTH_SHORT);
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            presenter.showToast("your vote not accepted!", Toast.LENGTH_SHORT);
                        }

                        // Nothing is needed after either outcome.
                        @Override
                        public void anyway() {

                        }
                    });
                }
            };
            dialog.setTitle(title);
            dialog.show();
        }
    }

    /**
     * Reads the room JID from the arguments and starts loading; without a non-empty bundle it
     * throws an Error.
     */
    public void initFromBundle() {
        // Arguments are read only once; later calls reuse the cached bundle.
        if (params == null) {
            //launch information about contact requested through the intent and arguments
            params = getArguments();
        }

        if (params == null || params.isEmpty()) {
            throw new Error(String.format("Trying to launch %s without parameters!", TAG));
        }

        retrieveContactFromBundle(params);
    }
    /**
     * Bundle of launch parameters, cached by initFromBundle.
     */
    private Bundle params;
    /**
     * Latch set in fillView when the screen was opened from an active chat; never reset here.
     */
    private boolean startedFromChatActiveTEMP;
    /**
     * Initializes contact information based on data stored in specified Bundle.
     *
     * @param params a Bundle with parameters
     */
    private void retrieveContactFromBundle(Bundle params) {
        //check if user jid is specified
        String new_jid = params.getString(SUP_CHAT_JID_KEY);

        // A missing or empty JID is a launch error, not a recoverable case.
        if (new_jid == null || new_jid.isEmpty()) {
            //user jid is not specified
            throw new Error("No contact jid was specified!");
        }

        // A JID containing "/suproom" names an existing room and loads its description; any other
        // JID starts a creation form.
        if(new_jid.contains("/suproom"))
            presenter.initSupChatDescription(new_jid);
        else
            presenter.initSupChatCreation(new_jid);
    }

    /**
     * Toggles the editable inputs together; fillView passes imOwner.
     */
    public void setFieldsEnabled(boolean value) {
        imAvaBig.setEnabled(value);
        bDateFrom.setEnabled(value);
        bDateTo.setEnabled(value);
        spPrivacy.setEnabled(value);
        spCountry.setEnabled(value);
        spRespond.setEnabled(value);
        etTitle.setEnabled(value);
        etLink.setEnabled(value);
        etFullDescr.setEnabled(value);
        etShortDescr.setEnabled(value);
        etSearchTag.setEnabled(value);
        etVenue.setEnabled(value);
        etAddress.setEnabled(value);
        etAddress2.setEnabled(value);
        etZipCode.setEnabled(value);
    }

    /**
     * Clears the static activity flag when the fragment stops; fillView has already copied it into
     * startedFromChatActiveTEMP.
     */
    @Override
    public void onStop() {
        super.onStop();

        if(ProfileInfoActivity.startedFromChatActive)
            ProfileInfoActivity.startedFromChatActive = false;

    }

    /**
     * Results are passed on to the presenter.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        presenter.onActivityResult(requestCode, resultCode, data);
    }
}
