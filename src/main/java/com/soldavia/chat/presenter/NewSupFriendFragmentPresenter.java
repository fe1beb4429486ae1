/*
 * Runs a form that creates a new directory entry or edits an existing one, then records the saved
 * entry in preferences and as a mood. bindView attaches the country listener that reloads the
 * state list and, when the fragment arguments carry an entry id, fetches that entry to prefill
 * every field. onClick routes taps to the more-info toggle, the main-contact dialog, image picking
 * and saving. A picked image is decoded, uploaded and its returned name kept in
 * supfriend_logo_name, so the upload must finish before a save for the new logo to be sent.
 * createNewSupfriend validates the fields, builds the request map and sends a create or edit
 * request, and its success path calls saveCreatedSupriend, which uses the shared fields
 * createdSupfriend, supfriend_logo_url and mainContactJID.
 */
package com.soldavia.chat.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.database.Dao;
import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.R;
import com.soldavia.chat.components.ChatRoomDataSource;
import com.soldavia.chat.components.ImageCacheManager;
import com.soldavia.chat.components.MoodGroupsDataSource;
import com.soldavia.chat.components.ProfileDataSource;
import com.soldavia.chat.components.cache.AmazonAwareImageDownloader;
import com.soldavia.chat.model.Callback;
import com.soldavia.chat.model.client.items.Mood;
import com.soldavia.chat.model.client.items.Profile;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.ui.activities.MultipurposeActivity;
import com.soldavia.chat.ui.fragments.NewSupFriendFragment;
import com.soldavia.chat.ui.holders.ActionBarHolder;
import com.soldavia.chat.util.BitmapUtils;
import com.soldavia.chat.util.BitmapUtils.DecodeType;
import com.soldavia.chat.util.CommonUtils;
import com.soldavia.chat.util.SupFriendManageCallback;
import com.soldavia.chat.util.SupFriendsManageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.IoUtils;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.packet.VCard;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Presenter for NewSupFriendFragment, bound to a host activity that is both a BaseActivity and an
 * ActionBarHolder host. It also serves as the click listener for the form's views, so every view
 * routed here must have a case in onClick or it falls through to the empty default.
 */
public class NewSupFriendFragmentPresenter<A extends BaseActivity & ActionBarHolder.Host<ActionBarHolder<A>>> extends FragmentPresenter<A, NewSupFriendFragment<A>> implements OnClickListener {

    /**
     * Response map from the last create or edit request. Each success callback assigns it before
     * calling saveCreatedSupriend, which reads "name" and "id" from it.
     */
    HashMap<String, String> createdSupfriend;
    /**
     * "noLogo" is the sentinel for "no uploaded logo name". It is restored whenever an upload
     * fails or returns no image_name. The URL is only stored locally in preferences and moods and
     * is never put into the request map.
     */
    String supfriend_logo_name = "noLogo", supfriend_logo_url = "noLogoUrl";
    /**
     * Instance initializers run after the superclass constructor returns, so this captures the
     * fragment already handed to super(fragment) and keeps it for all later callbacks.
     */
    final NewSupFriendFragment hostFragment = getView();
    /**
     * One image loader serves both the entry logo preview and the main contact's avatar.
     */
    final ImageLoader cacheAvatars = ImageCacheManager.getImageLoader(0);
    /**
     * Request code used by selectImage. onActivityResult only starts an upload when it sees this
     * value together with RESULT_OK.
     */
    public static final int REQUEST_ID_IMAGE_GET = 1;
    /**
     * Maps state id to label for the country currently selected. It is null after a failed load,
     * and getIDFromSpinnerFromHashMap then yields "" for the state, which a save sends as an empty
     * state.
     */
    public HashMap<String, String> hashMapStates;
    /**
     * Held so the country listener can be put back after loadExistedSupFriendById detaches it
     * while restoring a saved state.
     */
    OnItemSelectedListener onItemSelectedListener;
    /**
     * Set only from a loaded entry's "application_id". An edit request is sent only while it is
     * non-null.
     */
    String application_id;
    private File logo;
    /**
     * True only after a picked image returned RESULT_OK for REQUEST_ID_IMAGE_GET. Any other
     * activity result clears it. An edit sends the logo name only when this is true.
     */
    private boolean ava_logo_edit;

    public NewSupFriendFragmentPresenter(NewSupFriendFragment fragment) {
        super(fragment);
    }

    /**
     * The cached profile's full JID is sent as "jid" with every save and becomes the main contact
     * when the user picks the first dialog option.
     */
    public Profile getUser() {

        return ProfileDataSource.getInstance().getCachedProfile();

    }

    /**
     * A temporary JID held by SoldaviaApplication takes precedence. It is copied into mainContactJID
     * and then cleared so it is applied once. Otherwise the contact already chosen in this form is
     * shown again.
     */
    public void onResume() {
        if(SoldaviaApplication.getTempMainContactJID()!=null){
            mainContactJID = SoldaviaApplication.getTempMainContactJID();
            showMainContact(true);

        }else if(mainContactJID!=null){
            showMainContact(false);
        }
    }

    /**
     * Profile built from the last loaded vCard that had a JID. It is replaced on every successful
     * initializeContactProfile.
     */
    Profile contact;

    /**
     * Set by bindView and cleared by unbindView. An async vCard result only fills the view while
     * this is true.
     */
    boolean isBinded;

    @SuppressWarnings("unchecked")
    @Override
    public void bindView() {
        isBinded = true;

        hostFragment.spSupFriendCountryToCreate.setOnItemSelectedListener(onItemSelectedListener = new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 of the country spinner counts as "no country". Any other position
                // starts a remote load of that country's states behind a progress dialog.
                if (position != 0) {
                    showProgressDialog();
                    // The country spinner shows labels, so the selected label is turned back into
                    // its id by a reverse lookup in hashMapCounries.
                    SupFriendsManageUtils.getInstance().loadStates(getIDFromSpinnerFromHashMap(hostFragment.hashMapCounries, hostFragment.spSupFriendCountryToCreate.getSelectedItem().toString()), new SupFriendManageCallback() {

                        public void onSuccess(Object data) {

                            hashMapStates = (HashMap<String, String>) data;
                            List<String> listStates = new ArrayList<String>();

                            // The entry with an empty key goes to the front and the rest follow in
                            // map order. For example, {""→"Select", "5"→"Texas", "2"→"Alaska"}
                            // becomes [Select, Texas, Alaska] before sorting.
                            for (Map.Entry<String, String> entry : hashMapStates.entrySet()) {
                                if (entry.getKey().isEmpty()) {
                                    listStates.add(0, entry.getValue());
                                } else {
                                    listStates.add(entry.getValue());
                                }
                            }
                            // Sorting the subList view reorders the backing list in place while
                            // leaving index 0 alone. The example becomes [Select, Alaska, Texas].
                            Collections.sort(listStates.subList(1, listStates.size()));
                            ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_item, listStates);
                            hostFragment.spSupFriendStateToCreate.setAdapter(stateAdapter);
                            hideProgressDialog();

                        };

                        // On failure the map is cleared and the state spinner is reset to one
                        // placeholder item, so a later save sends an empty state id.
                        public void onFail(Object data) {

                            hashMapStates = null;
                            showToast("Error loading states.", Toast.LENGTH_SHORT);
                            List<String> listStates = new ArrayList<String>();
                            listStates.add("Please Select State (Country First)");
                            ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_item, listStates);
                            hostFragment.spSupFriendStateToCreate.setAdapter(stateAdapter);
                            hideProgressDialog();

                        };
                    });
                } else if (position == 0) {
                    List<String> listStates = new ArrayList<String>();
                    listStates.add("Please Select State (Country First)");
                    ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_item, listStates);
                    hostFragment.spSupFriendStateToCreate.setAdapter(stateAdapter);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Runs on every bind, so each rebind fetches the edited entry again and overwrites the
        // fields.
        loadExistedSupFriendById();


    }

    /**
     * Loads the contact's vCard into the view. With true, it also clears the application-wide
     * temporary JID so onResume does not apply it again.
     */
    private void showMainContact(boolean clearTempContact) {
        initializeContactProfile(mainContactJID);
        if (clearTempContact) {
            SoldaviaApplication.setTempMainContactJID(null);
        }
    }

    /**
     * Does anything only when the arguments hold a non-empty "BUNDLE_KEY_SUP_FRIEND_ID". The same
     * key elsewhere switches saving from create to edit.
     */
    private void loadExistedSupFriendById() {

        if (((NewSupFriendFragment) getView()).getArguments().containsKey("BUNDLE_KEY_SUP_FRIEND_ID")) {

            final String supfriendID = ((NewSupFriendFragment) getView()).getArguments().getString("BUNDLE_KEY_SUP_FRIEND_ID");
            if (supfriendID != null && !supfriendID.isEmpty()) {

                showProgressDialog();

                SupFriendsManageUtils.getInstance().getSupFriendByID(supfriendID, new SupFriendManageCallback() {

                    public void onSuccess(Object data) {

                        HashMap<String, String> hashMapData = (HashMap<String, String>) data;

                        // The loaded logo URL is remembered so that saving without a new upload
                        // still stores this URL in preferences and the mood.
                        cacheAvatars.displayImage(hashMapData.get("logo"), hostFragment.ivSupFriendAvatar);
                        supfriend_logo_url = hashMapData.get("logo");
                        hostFragment.etSupFriendNameToCreate.setText(hashMapData.get("name"));
                        // In edit mode the name is shown but cannot be changed.
                        hostFragment.etSupFriendNameToCreate.setEnabled(false);
                        hostFragment.etSupFriendMainPhoneNumberToCreate.setText(hashMapData.get("phone"));
                        // updateSpinner rebuilds the list and selects the saved value only when
                        // that value is one of the map's labels. Otherwise the spinner keeps its
                        // current adapter and selection.
                        updateSpinner(hostFragment.spSupFriendTypeToCreate, hashMapData.get("type"), hostFragment.hashMapTypes);
                        updateSpinner(hostFragment.spSupFriendCategoryToCreate, hashMapData.get("category"), hostFragment.hashMapCategories);
                        // Sizes are ordered by their leading number rather than alphabetically, so
                        // "11-50" comes before "1000+".
                        updateSpinnerSizes(hostFragment.spSupFriendSizeToCreate, hashMapData.get("size"), hostFragment.hashMapSizes);
                        updateSpinner(hostFragment.spSupFriendCountryToCreate, hashMapData.get("country"), hostFragment.hashMapCounries);

                        if (hashMapData.containsKey("supfriend_contact_id") && !hashMapData.get("supfriend_contact_id").isEmpty()) {
                            // Kept as the main contact that a save sends back.
                            mainContactJID = hashMapData.get("supfriend_contact_id");
                            initializeContactProfile(mainContactJID);
                        }
                        final String state = hashMapData.get("state");

                        // The state list is fetched only when the entry has both a country and a
                        // state. Otherwise the state spinner keeps whatever it last showed.
                        if (!hashMapData.get("country").isEmpty() && !state.isEmpty()) {

                            // Keep the country listener from reloading states while the saved state is restored
                            hostFragment.spSupFriendCountryToCreate.setOnItemSelectedListener(null);

                            // The country id comes from the spinner selection that updateSpinner
                            // set a few lines above, so that call must come first.
                            SupFriendsManageUtils.getInstance().loadStates(getIDFromSpinnerFromHashMap(hostFragment.hashMapCounries, hostFragment.spSupFriendCountryToCreate.getSelectedItem().toString()), new SupFriendManageCallback() {

                                public void onSuccess(Object data) {

                                    hashMapStates = (HashMap<String, String>) data;

                                    // Selects the saved state label within the freshly loaded
                                    // states.
                                    updateSpinner(hostFragment.spSupFriendStateToCreate, state, hashMapStates);

                                    // Reattaching here rather than right after the request keeps
                                    // the listener off until the state spinner has been restored.
                                    if (onItemSelectedListener != null) {
                                        hostFragment.spSupFriendCountryToCreate.setOnItemSelectedListener(onItemSelectedListener);
                                    }

                                };

                                public void onFail(Object data) {

                                    hashMapStates = null;
                                    showToast("Error loading states.", Toast.LENGTH_SHORT);
                                    List<String> listStates = new ArrayList<String>();
                                    listStates.add("Please Select State (Country First)");
                                    ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_item, listStates);
                                    hostFragment.spSupFriendStateToCreate.setAdapter(stateAdapter);

                                    if (onItemSelectedListener != null) {
                                        hostFragment.spSupFriendCountryToCreate.setOnItemSelectedListener(onItemSelectedListener);
                                    }

                                };
                            });
                        }

                        hostFragment.etSupFriendWebSiteToCreate.setText(hashMapData.get("website"));
                        hostFragment.etSupFriendDescriptionToCreate.setText(hashMapData.get("description"));
                        hostFragment.etSupFriendBraggingRightsToCreate.setText(hashMapData.get("bragging"));
                        hostFragment.etSupFriendCityToCreate.setText(hashMapData.get("city"));
                        hostFragment.etSupFriendZipCodeToCreate.setText(hashMapData.get("zip"));
                        hostFragment.etSupFriendStreetOneToCreate.setText(hashMapData.get("street1"));
                        hostFragment.etSupFriendStreetTwoToCreate.setText(hashMapData.get("street2"));

                        // Without this id, a later save in edit mode sends nothing.
                        if (hashMapData.containsKey("application_id")) {
                            application_id = hashMapData.get("application_id");
                        }

                        hideProgressDialog();

                    }

                    // The form keeps whatever was filled before the failure.
                    public void onFail(Object data) {

                        hideProgressDialog();
                        showToast("Error", Toast.LENGTH_SHORT);

                    }
                });
            }
        }

        updateDataFiedls();

    }

    /**
     * Called at the end of every loadExistedSupFriendById, before any async result has arrived.
     */
    private void updateDataFiedls() {
    }

    @Override
    public void unbindView() {
        // Async results arriving after this point skip filling the contact views.
        isBinded = false;
    }

    /**
     * Shows a progress dialog, then loads the vCard for jid. A result with a JID becomes the
     * contact. An XMPP error shows a toast. anyway hides the dialog in both cases.
     */
    public void initializeContactProfile(String jid) {

        showProgressDialog();

        XMPPChatServer.loadVCard(jid, new Callback<VCard, XMPPException>() {

            @Override
            public void onComplete(VCard result) {
                // A vCard without a JID is ignored, so the previous contact and views stay as they
                // were.
                if (result.getJabberId() != null) {
                    contact = new Profile();
                    contact.convertFrom(result);
                    // Fills the views only while bound and while the weak reference from
                    // getExtendable still holds its target.
                    if (isBinded && ((WeakReference) getExtendable()).get() != null) fillView(contact);
                }
            }

            @Override
            public void onError(XMPPException e) {
                showToast(R.string.loading_user_info_failed, Toast.LENGTH_SHORT);
            }

            @Override
            public void anyway() {
                hideProgressDialog();
            }


        });
    }

    /**
     * Loads the avatar through the image downloader's URI helper when the profile has an avatar
     * path, and passes null otherwise. The full name is preferred and the profile name is the
     * fallback. Null profiles are ignored.
     */
    final void fillView(Profile profile) {
        if (profile != null) {
            cacheAvatars.displayImage(!TextUtils.isEmpty(profile.getAvatarUri()) ? AmazonAwareImageDownloader.getImageUriFor("chiemoavatars", profile.getAvatarUri()) : null, getView().imContact);

            if (profile.getFullName() != null && !profile.getFullName().isEmpty()) {
                getView().tvNameLastName.setText(profile.getFullName());
            } else {
                getView().tvNameLastName.setText(profile.getProfileName());
            }
            getView().tvProfName.setText(profile.getProfileName());
        }
    }

    /**
     * Rebuilds the spinner from the map's labels with the empty-key placeholder first and the rest
     * sorted alphabetically, then selects key. For example, {""→"Choose", "a"→"Shop", "b"→"Cafe"}
     * with key "Shop" gives [Choose, Cafe, Shop] and selection 2.
     */
    final void updateSpinner(Spinner spinner, String key, HashMap<String, String> map) {

        // A key that is not among the labels leaves the spinner untouched.
        if (!map.containsValue(key)) {
            return;
        }

        List<String> listData = new ArrayList<String>();

        // The entry with an empty key is the placeholder and stays first
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getKey().isEmpty()) {
                listData.add(0, entry.getValue());
            } else {
                listData.add(entry.getValue());
            }
        }

        // Index 0 is left out of the sort so the placeholder stays first.
        Collections.sort(listData.subList(1, listData.size()));
        ArrayAdapter<String> adapterData = new ArrayAdapter<String>(getContext(), R.layout.spinner_item, listData);
        spinner.setAdapter(adapterData);
        spinner.setSelection(listData.indexOf(key));

    }

    /**
     * Same layout as updateSpinner, but the non-placeholder items are ordered by LenthComparator.
     * It always replaces the adapter, even when key is not among the labels.
     */
    final void updateSpinnerSizes(Spinner spinner, String key, HashMap<String, String> map) {

        List<String> listData = new ArrayList<String>();

        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getKey().isEmpty()) {
                listData.add(0, entry.getValue());
            } else {
                listData.add(entry.getValue());
            }
        }

        // For example, [Select, 1000+, 1-10, 11-50] becomes [Select, 1-10, 11-50, 1000+].
        Collections.sort(listData.subList(1, listData.size()), new LenthComparator());

        ArrayAdapter<String> adapterData = new ArrayAdapter<String>(getContext(), R.layout.spinner_item, listData);
        spinner.setAdapter(adapterData);
        spinner.setSelection(listData.indexOf(key));
    }

    /**
     * The main contact chosen in this form, so a form left without saving passes none to the next.
     * Both create and edit callbacks reset it to null, whether they succeed or fail.
     */
    String mainContactJID;

    /**
     * Opens any app that can supply an image. The pick comes back through onActivityResult with
     * REQUEST_ID_IMAGE_GET when the fragment forwards its result here.
     */
    public void selectImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        ((NewSupFriendFragment) getView()).startActivityForResult(intent, REQUEST_ID_IMAGE_GET);
    }

    /**
     * Converts density-independent pixels to pixels by multiplying by the display density. For
     * example, 16dp at density 2.0 gives 32px.
     */
    public static float pxFromDp(final Context context, final float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.rlMoreOption:
                // Each tap flips the more-info panel between GONE and VISIBLE and swaps the arrow
                // icon to match.
                if (((NewSupFriendFragment) getView()).rlMoreInfo.getVisibility() == View.GONE) {
                    ((NewSupFriendFragment) getView()).rlMoreInfo.setVisibility(View.VISIBLE);
                    ((NewSupFriendFragment) getView()).imArrow.setImageResource(R.drawable.ic_arrow_up);
                } else {
                    ((NewSupFriendFragment) getView()).rlMoreInfo.setVisibility(View.GONE);
                    ((NewSupFriendFragment) getView()).imArrow.setImageResource(R.drawable.ic_arrow_bottom);

                }
                break;
            case R.id.ibtnSelectContact:

                // The index of each label is the `which` value handled in the switch below, so
                // reordering the labels means reordering the cases too.
                String[] ways = new String[]{
                        "I am the Main Contact",
                        "Look-up in My Friends",
                        "Lumora Phone Book"
                };

                Builder builder = new Builder(getContext())
                        .setTitle("Choose Main Contact").setCancelable(true).setSingleChoiceItems(ways, -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                switch (which) {
                                    case 0:
                                        // Makes the signed-in user the main contact and shows
                                        // their card right away.
                                        mainContactJID = ProfileDataSource.getInstance().getCachedProfile().getFullJid();

                                        initializeContactProfile(mainContactJID);
                                        dialog.dismiss();
                                        break;
                                    case 1:
                                        // No JID is set here. onResume picks up a temporary main
                                        // contact JID from SoldaviaApplication when the fragment
                                        // resumes.
                                        MultipurposeActivity.startSearchForMainContact(getContext(), null, true);
                                        dialog.dismiss();
                                        break;
                                    case 2:
                                        // Opens a separate search flow. This branch does not
                                        // change mainContactJID.
                                        MultipurposeActivity.startSearchOptionsForMainContact(getContext());
                                        dialog.dismiss();
                                        break;
                                    default:
                                        break;
                                }

                            }
                        }).setNegativeButton(getContext().getResources().getString(R.string.tv_cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });


                final AlertDialog aleartDialog = builder.create();
                // The dialog can be cancelled, which leaves the current main contact unchanged.
                aleartDialog.show();
                break;
            case R.id.ivSupFriendAvatar:
                selectImage();
                break;
            case R.id.btnSupFriendCreate:

                createNewSupfriend();

                break;
            default:

                break;
        }
    }

    /**
     * Reads every field, then checks type, name, category, description, bragging rights and
     * country in that order, and only the first failure shows a toast. State, size, website,
     * address and phone are optional. After that it sends either a create or an edit request,
     * depending on the arguments.
     */
    private void createNewSupfriend() {

        final String super_friend_profile_id = getUser().getFullJid();

        // Country and state labels are turned back into ids. The state becomes "" when no states
        // are loaded or the placeholder is selected.
        String supfriend_country_id = getIDFromSpinnerFromHashMap(hostFragment.hashMapCounries, hostFragment.spSupFriendCountryToCreate.getSelectedItem().toString());
        String supfriend_state_id = getIDFromSpinnerFromHashMap(hashMapStates, hostFragment.spSupFriendStateToCreate.getSelectedItem().toString());

        String supfriend_category_id;
        // Category, type and size send the selected label itself rather than an id. Position 0,
        // the placeholder, becomes "", which fails validation for type and category.
        if (hostFragment.spSupFriendCategoryToCreate.getSelectedItemPosition() == 0) {
            supfriend_category_id = "";
        } else {
            supfriend_category_id = hostFragment.spSupFriendCategoryToCreate.getSelectedItem().toString();
        }
        String supfriend_type_id;
        if (hostFragment.spSupFriendTypeToCreate.getSelectedItemPosition() == 0) {
            supfriend_type_id = "";
        } else {
            supfriend_type_id = hostFragment.spSupFriendTypeToCreate.getSelectedItem().toString();
        }
        String supfriend_size_id;
        if (hostFragment.spSupFriendSizeToCreate.getSelectedItemPosition() == 0) {
            supfriend_size_id = "";
        } else {
            supfriend_size_id = hostFragment.spSupFriendSizeToCreate.getSelectedItem().toString();
        }

        String supfriend_name = CommonUtils.getText(hostFragment.etSupFriendNameToCreate);
        String supfriend_description = CommonUtils.getText(hostFragment.etSupFriendDescriptionToCreate);
        String supfriend_website = CommonUtils.getText(hostFragment.etSupFriendWebSiteToCreate);
        String supfriend_bragging_rights = CommonUtils.getText(hostFragment.etSupFriendBraggingRightsToCreate);
        String supfriend_address_zipcode = CommonUtils.getText(hostFragment.etSupFriendZipCodeToCreate);
        String supfriend_address_city = CommonUtils.getText(hostFragment.etSupFriendCityToCreate);
        String supfriend_street_1 = CommonUtils.getText(hostFragment.etSupFriendStreetOneToCreate);
        String supfriend_street_2 = CommonUtils.getText(hostFragment.etSupFriendStreetTwoToCreate);
        String supfriend_main_phone_number = CommonUtils.getText(hostFragment.etSupFriendMainPhoneNumberToCreate);


        // These early returns happen before any network call, so a rejected form keeps
        // mainContactJID and the logo fields.
        if (supfriend_type_id.isEmpty()) {
            showToast("Please select type!", Toast.LENGTH_SHORT);
            return;
        }

        if (supfriend_name.isEmpty()) {
            showToast("Please enter name!", Toast.LENGTH_SHORT);
            return;
        }

        if (supfriend_category_id.isEmpty()) {
            showToast("Please select category!", Toast.LENGTH_SHORT);
            return;
        }

        if (supfriend_description.isEmpty()) {
            showToast("Please enter some description!", Toast.LENGTH_SHORT);
            return;
        }

        if (supfriend_bragging_rights.isEmpty()) {
            showToast("Please enter bragging rights!", Toast.LENGTH_SHORT);
            return;
        }


        if (supfriend_country_id.isEmpty()) {
            showToast("Please select country!", Toast.LENGTH_SHORT);
            return;
        }

        // Every key is always present, with empty strings for unset optional fields, except that
        // the edit branch may remove the logo name.
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("supfriend_type", supfriend_type_id);
        params.put("supfriend_name", supfriend_name);
        params.put("supfriend_logo_name", supfriend_logo_name);
        params.put("supfriend_category", supfriend_category_id);
        params.put("supfriend_size", supfriend_size_id);
        params.put("supfriend_description", supfriend_description);
        params.put("supfriend_bragging_rights", supfriend_bragging_rights);
        params.put("supfriend_website", supfriend_website);
        params.put("supfriend_country", supfriend_country_id);
        params.put("supfriend_state", supfriend_state_id);
        params.put("supfriend_address_zipcode", supfriend_address_zipcode);
        params.put("supfriend_address_city", supfriend_address_city);
        params.put("supfriend_street_1", supfriend_street_1);
        params.put("supfriend_street_2", supfriend_street_2);
        params.put("supfriend_main_phone_number", supfriend_main_phone_number);
        params.put("jid", super_friend_profile_id);
        // An unset main contact is sent as an empty string rather than left out.
        if (mainContactJID != null) {
            params.put("supfriend_contact_id", mainContactJID);
        } else {
            params.put("supfriend_contact_id", "");
        }

        // Create mode. This condition and the edit check below are exact opposites, so only one
        // request is ever sent.
        if (!((NewSupFriendFragment) getView()).getArguments().containsKey("BUNDLE_KEY_SUP_FRIEND_ID")) {
            SupFriendsManageUtils.getInstance().createNewSupFriend(params, new SupFriendManageCallback() {

                public void onSuccess(Object data) {

                    createdSupfriend = (HashMap<String, String>) data;
                    // A "description" key carries the server message and also triggers storing the
                    // entry. This check is separate from the "Errors" check, so a response with
                    // both keys still stores the entry and then shows the error.
                    if (createdSupfriend.containsKey("description")) {
                        showToast(createdSupfriend.get("description"), Toast.LENGTH_SHORT);
                        saveCreatedSupriend();
                    }

                    if (createdSupfriend.containsKey("Errors")) {
                        showToast(createdSupfriend.get("Errors"), Toast.LENGTH_LONG);
                    } else {
                        Toast.makeText(getContext(), "You successfully updated the Harborview supFriend Directory", Toast.LENGTH_SHORT).show();
                        // Without errors the form closes by removing this fragment and popping the
                        // back stack.
                        getContext().getSupportFragmentManager().beginTransaction().remove(hostFragment).commit();
                        getContext().getSupportFragmentManager().popBackStack();
                    }
                    // Cleared on every response so the next form starts with no main contact.
                    mainContactJID = null;

                };

                public void onFail(Object data) {

                    mainContactJID = null;
                    showToast("Failed", Toast.LENGTH_LONG);

                };
            });
        }

        // Edit mode. When application_id is null, the tap sends nothing and shows no message.
        if (((NewSupFriendFragment) getView()).getArguments().containsKey("BUNDLE_KEY_SUP_FRIEND_ID")) {

            if (application_id != null) {

                // Edit requests carry a logo name only when onActivityResult accepted a new image
                // and its upload gave a name, so an unchanged logo is not sent back as "noLogo".
                if(!ava_logo_edit || "noLogo".equals(supfriend_logo_name)){
                    params.remove("supfriend_logo_name");
                }
                // The edit request additionally carries the entry's application id.
                params.put("application_id", application_id);

                SupFriendsManageUtils.getInstance().editSupFriend(params, new SupFriendManageCallback() {

                    public void onSuccess(Object data) {

                        createdSupfriend = (HashMap<String, String>) data;
                        if (createdSupfriend.containsKey("description")) {
                            showToast(createdSupfriend.get("description"), Toast.LENGTH_SHORT);
                            saveCreatedSupriend();
                        }

                        if (createdSupfriend.containsKey("Errors")) {
                            showToast(createdSupfriend.get("Errors"), Toast.LENGTH_LONG);
                        } else {
                            Toast.makeText(getContext(), "You successfully updated the Harborview supFriend Directory", Toast.LENGTH_SHORT).show();
                            getContext().getSupportFragmentManager().beginTransaction().remove(hostFragment).commit();
                            getContext().getSupportFragmentManager().popBackStack();
                        }
                        mainContactJID = null;

                    };

                    public void onFail(Object data) {

                        mainContactJID = null;
                        showToast("Failed", Toast.LENGTH_LONG);
                    }
                });
            }
        }
    }

    /**
     * Reverse lookup from a displayed label to its key, returning the first match in map iteration
     * order. For example, {"7"→"Canada"} with "Canada" gives "7". It returns "" for a null map or
     * an unknown label.
     */
    final String getIDFromSpinnerFromHashMap(HashMap<String, String> map, String key) {
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (entry.getValue().equals(key)) {
                    return entry.getKey();
                }
            }
        }
        return "";
    }

    /**
     * Only a successful pick for REQUEST_ID_IMAGE_GET starts an upload and sets the edit flag. Any
     * other result, including one for a different request code, clears the flag.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ID_IMAGE_GET && resultCode == Activity.RESULT_OK) {
            saveSupFriendAva(data.getData());
            ava_logo_edit = true;
        }else{
            ava_logo_edit = false;
        }
    }

    /**
     * On a background thread, decodes the image at a bounded size, compresses it to JPEG at
     * quality 70 and writes it to a cache file. It then posts a preview and a progress dialog to
     * the UI thread and uploads the file. The upload callback sets or resets the logo fields.
     */
    private void saveSupFriendAva(final Uri uri) {

        new Thread(new Runnable() {

            @Override
            public void run() {

                File tempFile;
                final Bitmap bitmap;
                try {

                    // Decoding and file IO run off the UI thread. 500 by 500 is the size bound
                    // handed to the decoder.
                    bitmap = BitmapUtils.decodeUri(getContext(), uri, 500, 500, DecodeType.BOTH_SHOULD_BE_EQUAL_IF_LARGER_OR_LESS);

                    InputStream is = CommonUtils.getInputStreamFromBitmap(bitmap, CompressFormat.JPEG, 70);

                    // The file name is fixed, so each new pick overwrites the previous temporary
                    // file.
                    tempFile = new File(getContext().getCacheDir() + "supava_upload.jpg");
                    // The file is removed only when the JVM exits normally. It is not removed
                    // after the upload.
                    tempFile.deleteOnExit();
                    OutputStream os = new FileOutputStream(tempFile);
                    IoUtils.copyStream(is, os, null);
                    os.close();
                    is.close();
                    if (tempFile == null) {
                        return;
                    }

                } catch (IOException e) {

                    // Any IO failure shows a toast on the UI thread, if the view still exists, and
                    // skips the upload.
                    if (getView() != null) getView().getHostActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast("Error", Toast.LENGTH_SHORT);
                        }
                    });
                    return;

                }

                // The preview is set before the upload completes, so it can show an image whose
                // upload later fails.
                if (getView() != null) getView().getHostActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() != null) {
                            getView().getHostActivity().showProgressDialog();

                            getView().ivSupFriendAvatar.setImageBitmap(bitmap);
                        }
                    }
                });

                // The upload is started from this worker thread once the preview has been posted.
                // Its result decides what logo name a later save sends.
                SupFriendsManageUtils.getInstance().uploadLogoSup(tempFile, new SupFriendManageCallback<HashMap<String, String>, Object>() {

                    @Override
                    public void onSuccess(HashMap<String, String> data) {
                        // A success response without "image_name" counts as a bad upload.
                        // "image_path" is optional and only updates the stored URL.
                        if (data.containsKey("image_name")) {
                            supfriend_logo_name = data.get("image_name");
                            if (data.containsKey("image_path")) {

                                supfriend_logo_url = data.get("image_path");
                            }
                            showToast("OK", Toast.LENGTH_SHORT);
                        } else {
                            supfriend_logo_name = "noLogo";
                            showToast("BAD", Toast.LENGTH_SHORT);
                        }
                        getView().getHostActivity().hideProgressDialog();
                    }

                    @Override
                    public void onFail(Object data) {
                        // After a failed upload, the logo name is reset and the previously known
                        // URL is kept.
                        supfriend_logo_name = "noLogo";

                        getView().getHostActivity().hideProgressDialog();
                        showToast("Error", Toast.LENGTH_SHORT);


                    }

                });

            }
        }).start();
    }


    /**
     * Takes the name and id from the server response, then handles only the first true flag among
     * employer, attendance and member-of. Each branch writes three preference strings, skipped
     * when a chat room JID argument is present, and adds a mood in group 1, 3 or 2 respectively.
     * When no flag is set, nothing is stored.
     */
    final void saveCreatedSupriend() {

        if (createdSupfriend != null) {

            String name = createdSupfriend.get("name");
            // This is the last uploaded image_path, else the edited entry's loaded logo, or
            // "noLogoUrl" when there is neither.
            String logoUrl = supfriend_logo_url;
            String id = createdSupfriend.get("id");

            if (hostFragment.getArguments().containsKey("BUNDLE_KEY_SUP_FRIEND_EMPLOYER")
                    && hostFragment.getArguments().getBoolean("BUNDLE_KEY_SUP_FRIEND_EMPLOYER", false)) {

                // With a chat room JID argument, the entry goes only to that room's mood, through
                // updateMoods, and not into the user's preferences.
                if (!hostFragment.getArguments().containsKey("BUNDLE_KEY_CHAT_ROOM_JID_MOODS_SET")) {
                    SoldaviaApplication
                            .getCommonPreferences().edit()
                            .putString("currentUser::SUPFRIEND_NAME_WORKING_AT", name)
                            .putString("currentUser::KEY_SUPFRIEND_LOGO_URL_WORKING_AT", logoUrl)
                            .putString("currentUser::KEY_SUPFRIEND_ID_WORKING_AT", id)
                            .apply();
                }

                addAppropriateMoodAssociations(logoUrl, name, id, 1);

            } else if (hostFragment.getArguments().containsKey("BUNDLE_KEY_SUP_FRIEND_ATTENDANCE")
                    && hostFragment.getArguments().getBoolean("BUNDLE_KEY_SUP_FRIEND_ATTENDANCE", false)) {

                if (!hostFragment.getArguments().containsKey("BUNDLE_KEY_CHAT_ROOM_JID_MOODS_SET")) {
                    SoldaviaApplication
                            .getCommonPreferences().edit()
                            .putString("currentUser::SUPFRIEND_NAME_ATTENDING_TO", name)
                            .putString("currentUser::SUPFRIEND_LOGO_URL_ATTENDING_TO", logoUrl)
                            .putString("currentUser::SUPFRIEND_ID_ATTENDING_TO", id)
                            .apply();
                }
                addAppropriateMoodAssociations(logoUrl, name, id, 3);

            } else if (hostFragment.getArguments().containsKey("BUNDLE_KEY_SUP_FRIEND_MEMBER_OF")
                    && hostFragment.getArguments().getBoolean("BUNDLE_KEY_SUP_FRIEND_MEMBER_OF", false)) {

                if (!hostFragment.getArguments().containsKey("BUNDLE_KEY_CHAT_ROOM_JID_MOODS_SET")) {
                    SoldaviaApplication
                            .getCommonPreferences().edit()
                            .putString("currentUser::SUPFRIEND_NAME_MEMBER_OF", name)
                            .putString("currentUser::SUPFRIEND_LOGO_URL_MEMBER_OF", logoUrl)
                            .putString("currentUser::SUPFRIEND_ID_MEMBER_OF", id)
                            .apply();
                }
                addAppropriateMoodAssociations(logoUrl, name, id, 2);
            }

        }

    }

    /**
     * Builds a mood whose id is the group number, a colon and the logo URL, with name as its
     * label. For example, group 2 and URL "u" give "2:u". Group ids other than 1, 2 and 3 add
     * nothing.
     */
    private void addAppropriateMoodAssociations(String logoUrl, String name, String id, int groupId) {

        switch (groupId) {

            case 1:
                Mood atWorkMood = new Mood("1:" + logoUrl, name);
                atWorkMood.setGroupId(groupId);
                updateMoods(atWorkMood);
                break;

            case 2:
                Mood memberOfMood = new Mood("2:" + logoUrl, name);
                memberOfMood.setGroupId(groupId);
                updateMoods(memberOfMood);
                break;

            case 3:
                Mood learningMood = new Mood("3:" + logoUrl, name);
                learningMood.setGroupId(groupId);
                updateMoods(learningMood);
                break;

            default:
                break;
        }

    }

    /**
     * Sends a one-element list to the mood data source. On completion, the first returned mood is
     * saved through Dao and, when a chat room JID argument is present, set as that room's mood.
     * Errors produce no message.
     */
    private void updateMoods(Mood mood) {
        MoodGroupsDataSource.getInstance().updateMoods(Arrays.asList(new Mood[]{mood}),
                new com.soldavia.chat.model.util.Callback<Collection<Mood>, Exception>() {

                    @Override
                    public void onComplete(Collection<Mood> result) {
                        Mood mood = result.iterator().next();
                        Dao.getDao(Mood.class).save(mood);
                        if (hostFragment.getArguments().containsKey("BUNDLE_KEY_CHAT_ROOM_JID_MOODS_SET")) {
                            ChatRoomDataSource.getInstance().setMood(hostFragment.getArguments().getString("BUNDLE_KEY_CHAT_ROOM_JID_MOODS_SET"), mood);
                        }
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
    }

    // Orders size labels such as "10-50" or "1000+" by their leading number
    class LenthComparator implements Comparator<String> {

        /**
         * Strips every '+' and cuts each label at its first '-', then compares the remaining
         * integers. For example, "1000+" gives 1000 and "11-50" gives 11, so "11-50" sorts first.
         * Labels that do not start with an integer make Integer.valueOf throw
         * NumberFormatException.
         */
        public int compare(String s1, String s2) {

            int response = -1;

            if(s1.contains("+")){
                s1 = s1.replaceAll("[+]", "");
            }

            if(s2.contains("+")){
                s2 = s2.replaceAll("[+]", "");
            }

            int ind1 = s1.indexOf("-");

            if(ind1 != -1){
                s1 = s1.substring(0, ind1);
            }

            int ind2 = s2.indexOf("-");

            if(ind2 != -1){
                s2 = s2.substring(0, ind2);
            }

            if(Integer.valueOf(s1) > Integer.valueOf(s2)){
                response = 1;
            }else if (Integer.valueOf(s1) < Integer.valueOf(s2)){
                response = -1;
            }else{
                response = 0;
            }

            return response;
        }
    }

}
