/*
 * Drives the mood picker panel: it loads mood groups from the data source's cache, or from a query
 * when the cache is empty, and shows one group at a time in a list. Previous and next buttons wrap
 * around the groups, and list clicks preview a mood. The confirm button turns the shared
 * selectedMood into a create, update or select request for the listener. bindView wires the
 * holder's views and registers for notifications, and unbindView unregisters them. Notifications
 * merge updated moods into the shown group and refresh the adapter.
 */
package com.soldavia.chat.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.R;
import com.soldavia.chat.components.ImageCacheManager;
import com.soldavia.chat.components.MoodGroupsDataSource;
import com.soldavia.chat.components.ProfileDataSource;
import com.soldavia.chat.components.util.FacilityMessageFilter;
import com.soldavia.chat.model.Callback;
import com.soldavia.chat.model.client.items.ChatRoom;
import com.soldavia.chat.model.client.items.Mood;
import com.soldavia.chat.model.client.items.MoodGroup;
import com.soldavia.chat.model.util.AmazonHelper;
import com.soldavia.chat.presenter.adapters.MoodsAdapter;
import com.soldavia.chat.ui.holders.MoodPopupHolder;
import com.soldavia.chat.ui.holders.MoodsHolder;
import com.soldavia.chat.util.CommonUtils;
import com.synolin.utilities.android.notify.NotificationCenter;
import com.synolin.utilities.android.notify.NotificationListener;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class MoodsPresenter extends HolderPresenter<Context, MoodsHolder> implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, NotificationListener {

    /**
     * Callbacks through which the panel hands user actions to its host: adding an image,
     * confirming a mood, or searching for the entry placed in a group.
     */
    public interface OnAddMoodClickListener {

        void onAddMoodClick();

        void onConfirmClick(Mood mood, MoodActions action);

        void onSearchSupClick(int index);

    }

    /**
     * Tells the listener what a confirmed mood needs: a new custom mood, changed text on an
     * existing mood, or plain selection.
     */
    public enum MoodActions {
        SHOULD_CREATE, SHOULD_UPDATE, SHOULD_SELECT
    }

    /**
     * No-op default, so every listener call made before setListener reaches an empty method
     * instead of a null reference.
     */
    private OnAddMoodClickListener listener = new OnAddMoodClickListener() {

        @Override
        public void onSearchSupClick(int index) {

        }

        @Override
        public void onAddMoodClick() {

        }

        @Override
        public void onConfirmClick(Mood mood, MoodActions action) {

        }
    };
    private MoodsAdapter adapter;
    /**
     * Groups sorted in place by setMoodsListData and indexed by currentGroupID; empty until the
     * cache or the query fills it.
     */
    List<MoodGroup> data;
    /**
     * Mood the confirm button acts on; set by setMood from list clicks, by setPreviewImage, and
     * replaced by a new Mood when a custom mood is created.
     */
    Mood selectedMood;

    /**
     * Persisted under "is_used_moods"; while false, the next setMoodsListData fills the
     * current-mood views with default-group text and stores true.
     */
    boolean isUsedMoods;
    final ImageLoader moodCache = ImageCacheManager.getImageLoader(1);
    /**
     * Position in data, not a group id; the constructor resets it to 0 and the paging buttons keep
     * it in 0..size-1.
     */
    private int currentGroupID = -1;
    /**
     * Assigned in bindView; onClick, setMood, setPreviewImage and notification handling read it
     * and assume bindView has run.
     */
    MoodsHolder hostHolder;

    /**
     * At most one popup is kept; showMoodPopup dismisses the previous one before replacing it.
     */
    private PopupWindow moodPopup;
    /**
     * Passed to every adapter that setMoodsListData builds.
     */
    ChatRoom chatRoom;

    /**
     * Also updates the live adapter, because later adapters receive the room only in their
     * constructor.
     */
    public void setChatRoom(ChatRoom chatRoom) {
        this.chatRoom = chatRoom;
        if (adapter != null) {
            adapter.setChatRoom(chatRoom);
        }
    }

    public void setListener(OnAddMoodClickListener listener) {
        this.listener = listener;
    }

    public MoodsAdapter getAdapter() {
        return this.adapter;
    }

    /**
     * Restores the first-use flag from common preferences and starts on the first group.
     */
    public MoodsPresenter(MoodsHolder holder) {
        super(holder);
        this.isUsedMoods = SoldaviaApplication.getCommonPreferences().getBoolean("is_used_moods", false);
        this.currentGroupID = 0;
    }

    /**
     * Returns null once the weakly held view is gone, so callers run only while bound.
     */
    public Context getContext() {
        MoodsHolder view = getView();
        return view != null ? view.getContext() : null;
    }

    /**
     * Only stops notifications; the click listeners set in bindView stay attached to the holder's
     * views.
     */
    @Override
    public void unbindView() {
        NotificationCenter.unregisterListener(this);
    }

    /**
     * Listeners and the notification registration come first, so updates that arrive during a
     * pending query are already handled.
     */
    @Override
    public void bindView() {
        this.hostHolder = getView();
        this.hostHolder.previousMoodsType.setOnClickListener(this);
        this.hostHolder.nextMoodsType.setOnClickListener(this);
        this.hostHolder.confirmMood.setOnClickListener(this);
        this.hostHolder.previewImage.setOnClickListener(this);
        this.hostHolder.moodsList.setOnItemClickListener(this);
        this.hostHolder.moodsList.setOnItemLongClickListener(this);
        // Routes matching notifications to handleNotificationMessage until unbindView unregisters
        // this presenter.
        NotificationCenter.registerListener(this, new FacilityMessageFilter(-65536, Integer.valueOf(0x90000)));
        this.data = new ArrayList<>(MoodGroupsDataSource.getInstance().getCachedItems());
        // With an empty cache the list stays blank until the query completes; on failure only a
        // toast is shown and data stays empty.
        if (this.data.isEmpty()) {
            MoodGroupsDataSource.getInstance().queryItems(new Callback<Collection<MoodGroup>, Exception>() {

                @Override
                public void onComplete(Collection<MoodGroup> result) {
                    // Replaces the empty list and renders the group at currentGroupID.
                    MoodsPresenter.this.data = new ArrayList(result);
                    MoodsPresenter.this.setMoodsListData();
                }

                @Override
                public void onError(Exception error) {
                    Toast.makeText(getContext(), R.string.network_request_failed, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void anyway() {
                }
            });
        } else {
            // Cached groups render at once, with no query.
            setMoodsListData();
        }
    }

    /**
     * Dispatches on the clicked view's id; paging rebuilds the list, and the confirm branch
     * validates input before calling the listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.previous_moods_div:
                // With no groups, paging does nothing, which keeps setMoodsListData from indexing
                // an empty list.
                if (this.data.isEmpty()) {
                    break;
                }
                if (this.currentGroupID > 0) {
                    this.currentGroupID--;
                } else {
                    // Wraps backwards: with 4 groups, index 0 becomes 3.
                    this.currentGroupID = this.data.size() - 1;
                }
                setMoodsListData();
                break;
            case R.id.next_moods_div:
                if (this.data.isEmpty()) {
                    break;
                }
                // Wraps forwards: with 4 groups, index 3 becomes 0.
                if (this.currentGroupID == this.data.size() - 1) {
                    this.currentGroupID = 0;
                } else {
                    this.currentGroupID++;
                }
                setMoodsListData();
                break;
            case R.id.add_mood:
            case R.id.chat_mood_current_image:
                // General moods cannot take a new image, so the request is forwarded only when
                // nothing or a non-general mood is selected.
                if (this.selectedMood == null || !this.selectedMood.isGeneral()) {
                    this.listener.onAddMoodClick();
                    break;
                }
                break;
            case R.id.confirm_mood:
                if (this.selectedMood != null) {
                    // The checks run in order: placeholder entry, missing image, empty text; the
                    // first failure shows a toast and stops.
                    if (this.selectedMood.equals(Mood.CREATE_SUP)) {
                        Toast.makeText(getContext(), "You should add SupFriend", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (this.hostHolder.previewImage.getDrawable() == null) {
                        Toast.makeText(getContext(), "You must add some picture", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (this.hostHolder.moodDescription.getText().toString() == null
                            || this.hostHolder.moodDescription.getText().toString().isEmpty()) {
                        Toast.makeText(getContext(), "You must add some text", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    String description = this.hostHolder.moodDescription.getText().toString();
                    // The text field is locked before the listener is called; only the file-write
                    // failure path re-enables it here.
                    this.hostHolder.moodDescription.setEnabled(false);
                    MoodActions action;
                    // A custom mood gets a random file name, the UUID without dashes plus ".png",
                    // then an id of the form "<group index>:chiemomood/<Amazon path>". With
                    // currentGroupID 2 the id starts with "2:chiemomood/".
                    if (Mood.CUSTOM_MOOD.equals(this.selectedMood)) {
                        action = MoodActions.SHOULD_CREATE;
                        String imageName = UUID.randomUUID().toString().replace("-", "") + ".png";
                        String amazonPath = AmazonHelper.getMoodItem(ProfileDataSource.getInstance().getCachedProfile().getFullJid(), imageName);
                        this.selectedMood = new Mood(String.valueOf(this.currentGroupID) + ":" + "chiemomood" + "/" + amazonPath, description);
                        // The preview bitmap is written as PNG at quality 100 to the new mood's
                        // local image file, which has to exist before the listener uploads or uses
                        // it.
                        String outputPath = this.selectedMood.getMoodImageFile().getAbsolutePath();
                        FileOutputStream out = null;
                        try {
                            out = new FileOutputStream(outputPath);
                            ((BitmapDrawable) this.hostHolder.previewImage.getDrawable()).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
                        } catch (FileNotFoundException e) {
                            // If the file cannot be opened, the selection returns to the custom
                            // placeholder, editing is re-enabled and the listener is not called;
                            // the finally block still runs.
                            this.selectedMood = Mood.CUSTOM_MOOD;
                            this.hostHolder.moodDescription.setEnabled(true);
                            Toast.makeText(getContext(), R.string.network_request_failed, Toast.LENGTH_SHORT).show();
                            return;
                        } finally {
                            CommonUtils.closeQuietly(out);
                        }
                    } else {
                        // Unchanged text means plain selection, so the current-mood area shows the
                        // mood's group title, text and image right away.
                        if (description.equals(this.selectedMood.getMoodText())) {
                            action = MoodActions.SHOULD_SELECT;
                            List<MoodGroup> moodGroups = new ArrayList<>(MoodGroupsDataSource.getInstance().getCachedItems());
                            Collections.sort(moodGroups, MoodGroup.MOOD_GROUPS_COMPARATOR);
                            String moodText = this.selectedMood.getMoodText() == null ? "" : this.selectedMood.getMoodText();
                            // Custom moods take the default group title; other moods index the
                            // sorted cached groups by the mood's group id.
                            String groupName = getContext().getResources().getString(this.selectedMood.isCustom() ? MoodGroupsDataSource.DEFAULT_GROUP.getTitleId() : moodGroups.get((int) selectedMood.getGroupId()).getTitleId());
                            this.hostHolder.moodDescriptionGroupCurrent.setText(getContext().getResources().getString(R.string.mood_title,groupName));
                            this.hostHolder.moodDescriptionCurrent.setText(moodText);
                            this.selectedMood.checkBitmapAndLoad(hostHolder.moodPreviewImageCurrent, this.moodCache);
                            Toast.makeText(getContext(), "Ok", Toast.LENGTH_SHORT).show();
                        } else {
                            // Changed text is written into the selected mood before the listener
                            // receives it.
                            action = MoodActions.SHOULD_UPDATE;
                            this.selectedMood.setMoodText(this.hostHolder.moodDescription.getText().toString());
                        }
                    }
                    this.listener.onConfirmClick(this.selectedMood, action);
                    break;
                }
                break;
        }
    }

    /**
     * Requires a bound view and a non-empty data with currentGroupID in range. Groups are sorted
     * first, so the index picks the same group as the paging logic.
     */
    final void setMoodsListData() {
        Collections.sort(this.data, MoodGroup.MOOD_GROUPS_COMPARATOR);
        for (MoodGroup group : this.data) {
            // Only the first group with id 0 that lacks the user's own mood is rebuilt: the own
            // mood first, then the general moods. Later calls see it present and leave it alone.
            if (group.getId() == 0 && !group.getItems().contains(Mood.getMyselfMood())) {
                group.getItems().clear();
                group.getItems().addAll(Arrays.asList(Mood.GENERAL_MOODS));
                group.getItems().add(0, Mood.getMyselfMood());
                break;
            }
        }
        MoodsHolder view = getView();
        if (!this.isUsedMoods) {
            String currentGroup = getContext().getString(MoodGroupsDataSource.DEFAULT_GROUP.getTitleId());
            view.moodsType.setText(getContext().getString(R.string.mood_title, currentGroup));
            view.moodDescriptionCurrent.setText(getContext().getString(R.string.mood_title, currentGroup));
            view.moodPreviewImageCurrent.setImageResource(R.drawable.add_image);
            SharedPreferences.Editor editor = SoldaviaApplication.getCommonPreferences().edit();
            editor.putBoolean("is_used_moods", true);
            editor.apply();
            this.isUsedMoods = true;
        }
        // A new adapter is built over the current group's items each time the group changes.
        this.adapter = new MoodsAdapter(getContext(), this.data.get(currentGroupID).getItems(), this.chatRoom);
        // Groups at positions 1, 2 and 3 get the CREATE_SUP entry unless their items already hold
        // it.
        if (!this.data.get(currentGroupID).getItems().contains(Mood.CREATE_SUP)
                && (this.currentGroupID == 1
                || this.currentGroupID == 2
                || this.currentGroupID == 3)) {
            this.adapter.add(Mood.CREATE_SUP);
        }
        // Sorting runs after the extra entry is added, so that entry is ordered with the rest.
        this.adapter.sort();
        view.moodsList.setAdapter(this.adapter);
        String currentGroup = getContext().getString(this.data.get(this.currentGroupID).getTitleId());
        view.moodsType.setText(getContext().getString(R.string.mood_title, currentGroup));
    }

    /**
     * The CREATE_SUP entry starts a search for the current group index; any other mood is reported
     * as selected at once. Both then update the preview through setMood.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View container, int position, long itemId) {
        Mood mood = (Mood) parent.getItemAtPosition(position);
        if (Mood.CREATE_SUP.equals(mood)) {
            this.listener.onSearchSupClick(this.currentGroupID);
        } else {
            this.listener.onConfirmClick(mood, MoodActions.SHOULD_SELECT);
        }
        setMood(mood);
    }

    /**
     * Regular moods get a preview popup that closes by itself 1618 milliseconds later; returning
     * true consumes the long press.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Mood mood = (Mood) parent.getItemAtPosition(position);
        if (!(mood.equals(Mood.CREATE_SUP)
                || mood.equals(Mood.CUSTOM_MOOD))) {
            showMoodPopup(mood, parent);
            view.postDelayed(new Runnable() {

                @Override
                public void run() {
                    MoodsPresenter.this.dismissMoodPopupLongTap();
                }
            }, 1618);
            return true;
        }
        // For the create and custom entries, returning false reports the long press as not consumed.
        return false;
    }

    /**
     * Does nothing when no popup exists or it is already hidden.
     */
    public void dismissMoodPopupLongTap() {
        if (this.moodPopup != null && this.moodPopup.isShowing()) {
            this.moodPopup.dismiss();
        }
    }

    /**
     * Dismissing first means a new long press replaces the open popup.
     */
    private void showMoodPopup(Mood mood, View view) {
        dismissMoodPopupLongTap();
        this.moodPopup = new PopupWindow(getContext());
        this.moodPopup.setBackgroundDrawable(new ColorDrawable(0));
        View container = MoodPopupHolder.initCreator(getContext()).create(null);
        MoodPopupHolder holder = (MoodPopupHolder) MoodPopupHolder.retrieve(container, -1);
        ImageLoader cache = ImageCacheManager.getImageLoader(1);
        // If the image load throws, the popup falls back to the engagicon drawable and still shows
        // the text.
        try {
            mood.checkBitmapAndLoad(holder.moodImage, cache);
        } catch (Exception e) {
            holder.moodImage.setImageResource(R.drawable.engagicon);
        }
        holder.moodText.setText(mood.getMoodText());
        this.moodPopup.setContentView(container);
        this.moodPopup.setWidth(-2);
        this.moodPopup.setHeight(-2);
        this.moodPopup.showAtLocation(view, 17, 0, 0);
    }

    /**
     * Selecting CUSTOM_MOOD here makes the next confirm create a new mood from this bitmap.
     */
    public void setPreviewImage(Bitmap source) {
        this.hostHolder.previewImage.setVisibility(View.VISIBLE);
        this.hostHolder.previewImage.setImageBitmap(source);
        this.selectedMood = Mood.CUSTOM_MOOD;
    }

    /**
     * Placeholders, null and moods without an image clear the preview and text. CUSTOM_MOOD then
     * shows an editable placeholder, CREATE_SUP hides the preview, and the rest stay cleared. Real
     * moods show their image and text read-only.
     */
    private void setMood(Mood mood) {
        this.selectedMood = mood;
        if (mood == null
                || Mood.CUSTOM_MOOD.equals(this.selectedMood)
                || Mood.CREATE_SUP.equals(this.selectedMood)
                || TextUtils.isEmpty(this.selectedMood.getMoodImage())) {

            this.hostHolder.previewImage.setImageDrawable(null);
            this.hostHolder.moodDescription.setText("");
            if (Mood.CUSTOM_MOOD.equals(mood)) {
                this.hostHolder.previewImage.setImageResource(R.drawable.engagicon);
                this.hostHolder.previewImage.setClickable(true);
                this.hostHolder.moodDescription.setHint("Add some text");
                this.hostHolder.moodDescription.setEnabled(true);
                return;
            } else if (Mood.CREATE_SUP.equals(mood)) {
                this.hostHolder.previewImage.setVisibility(View.GONE);
                this.hostHolder.moodDescription.setHint("Choose Your Engagicon");
                this.hostHolder.moodDescription.setEnabled(false);
                return;
            } else {
                return;
            }
        }
        this.hostHolder.previewImage.setVisibility(View.VISIBLE);
        this.hostHolder.moodDescription.setHint("Add Engagicon");
        this.selectedMood.checkBitmapAndLoad(hostHolder.previewImage, this.moodCache);
        // Non-custom moods use their group id as an index into the sorted data to find the title.
        String groupName = getContext().getResources().getString(this.selectedMood.isCustom() ? MoodGroupsDataSource.DEFAULT_GROUP.getTitleId() : this.data.get((int) this.selectedMood.getGroupId()).getTitleId());

        this.hostHolder.moodDescriptionGroupCurrent.setText(getContext().getResources().getString(R.string.mood_title, groupName));
        this.hostHolder.moodDescription.setText(this.selectedMood.getMoodText());
        this.hostHolder.moodDescription.setEnabled(false);
        this.hostHolder.previewImage.setClickable(false);
    }

    /**
     * object may be a collection of groups or one group. Id 0x90001 merges update events into the
     * shown group; id 0x90003 shows a failure toast. The adapter is resorted and refreshed after
     * every message.
     */
    @Override
    public void handleNotificationMessage(int id, int priority, int category, Object object) {
        Collection<MoodGroup> moodGroups;
        if (object instanceof Collection) {
            moodGroups = (Collection<MoodGroup>) object;
        } else {
            // A single group is wrapped in a one-element list so the loop below covers both
            // shapes.
            moodGroups = Arrays.asList(new MoodGroup[]{(MoodGroup) object});
        }
        switch (id) {
            case 0x90001:
                for (MoodGroup group : moodGroups) {
                    // Only groups whose id matches the current index are applied. Groups that do
                    // not match are skipped.
                    if (group.getId() == this.currentGroupID) {
                        MoodGroup.UpdateEvent evt = group.getLastUpdateEvent();
                        if (evt != null) {
                            switch (evt.getEventId()) {
                                case 1:
                                    // Replace moods already present, append new ones
                                    for (Mood mood : (Collection<Mood>) evt.getEventObject()) {
                                        // Matching uses Mood.equals: with items [A, B, C] and
                                        // event moods B2 (equal to B) and D, the items become [A,
                                        // B2, C, D].
                                        int pos = this.data.get(this.currentGroupID).getItems().indexOf(mood);
                                        if (pos != -1) {
                                            this.data.get(this.currentGroupID).getItems().remove(pos);
                                            this.data.get(this.currentGroupID).getItems().add(pos, mood);
                                            continue;
                                        }
                                        this.data.get(this.currentGroupID).getItems().add(mood);
                                        // The user's own new mood, once saved, triggers a confirm
                                        // click, which runs the checks in onClick and selects it.
                                        if (mood.equals(this.selectedMood))
                                            this.hostHolder.confirmMood.performClick();
                                    }
                                default:
                                    continue;
                            }
                        }
                    } else {
                        continue;
                    }
                }
                break;
            case 0x90003:
                Toast.makeText(getContext(), R.string.network_request_failed, Toast.LENGTH_SHORT).show();
                break;
        }
        if (this.adapter != null) {
            this.adapter.sort();
            this.adapter.notifyDataSetChanged();
        }
    }
}
