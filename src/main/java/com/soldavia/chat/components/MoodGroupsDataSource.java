/*
 * Keeps the mood groups and their moods in memory, loads them from the local database, and syncs
 * them with the chat server. A query builds the fixed groups from the database on first use, then
 * posts a server fetch that merges remote moods back in. Saving uploads each mood's image,
 * registers the mood on the server, then stores it locally, and waits for all of that before
 * calling back. Each change to a group's items sets an update event and dispatches the group. All
 * background tasks go through one queue handler, and the save result is delivered through the
 * application's main handler.
 */
package com.soldavia.chat.components;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.database.Dao;
import com.soldavia.chat.R;
import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.constants.ApplicationConstants;
import com.soldavia.chat.model.client.DataSource;
import com.soldavia.chat.model.client.items.Mood;
import com.soldavia.chat.model.client.items.MoodGroup;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.model.requests.ServerUploadTask;
import com.soldavia.chat.model.smack.packets.UploadFileIQ;
import com.soldavia.chat.model.util.Callback;
import com.soldavia.chat.util.BitmapUtils;
import com.soldavia.chat.util.CommonUtils;
import com.synolin.utilities.android.background.NetworkTaskExecutor;
import com.synolin.utilities.android.notify.LazyHandlerThread;
import com.synolin.utilities.android.notify.NotificationCenter;
import com.synolin.utilities.android.uri.UriScheme;
import com.synolin.utilities.concurrent.CountGate;
import com.synolin.utilities.common.Ref;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Catalog of downloaded/defined mood groups and the moods included.
 *
 */
public class MoodGroupsDataSource extends DataSource<Long, MoodGroup> {
    /**
     * Its id of -1 is not in MOOD_GROUPS, so loadFromDb never fills this group.
     */
    public static final MoodGroup DEFAULT_GROUP = new MoodGroup(-1L,
            R.string.title_custom_pictures_mood_group, true);

    /**
     * loadFromDb wraps this array with Arrays.asList, so every load reuses these same group
     * objects rather than making new ones.
     */
    private static final MoodGroup[] MOOD_GROUPS = {
            new MoodGroup(0L, R.string.title_bundled_pictures_mood_group, true),
            new MoodGroup(1L, R.string.title_mood_pictures_mood_group, true),
            new MoodGroup(2L, R.string.title_gangnam_style_mood_group, true),
            new MoodGroup(3L, R.string.title_thug_life_mood_group, true)
    };

    @Override
    protected Collection<MoodGroup> onQueryItems() {
        // The finally block posts the remote fetch after the return value is computed, and also
        // when loadFromDb throws, so every query triggers a server refresh.
        try {
            if (itemStorage.isEmpty()) {
                return loadFromDb();
            } else {
                return itemStorage.values();
            }
        } finally {
            loadMoodsAsync();
        }
    }

    private void loadMoodsAsync() {
        QueueThreadSingleton.INSTANCE.getHandler().post(new LoadMoodsTask(this));
    }

    private Collection<MoodGroup> loadFromDb() {
        // Each group's items are replaced from the database on every call; the list the query
        // returns is backed by MOOD_GROUPS.
        final Collection<MoodGroup> moodGroups = Arrays.asList(MOOD_GROUPS);

        for (MoodGroup group : moodGroups) {
            List<Mood> groupMoods = Dao.getDao(Mood.class)
                    .find("groupId=?", String.valueOf(group.getId()));

            // A null result from the Dao becomes an empty list, so the code below can add to the
            // items without a null check.
            if (groupMoods == null) {
                groupMoods = new ArrayList<>();
            }

            group.setItems(groupMoods);

            // Only group 0 also gets the built-in Mood.GENERAL_MOODS, which are appended after the
            // database rows.
            if (group.getId() == 0L) {
                group.getItems().addAll(Arrays.asList(Mood.GENERAL_MOODS));
            }

            // Event code 0 carries the whole item list; saveMoodsLocal uses 1 and removeMoods uses
            // 2, each with a single mood.
            group.setLastUpdateEvent(new MoodGroup.UpdateEvent<>(
                    0, group.getItems()));
            dispatchUpdateItem(group, false);
        }

        return moodGroups;
    }

    final void saveMoodsLocal(Collection<Mood> remoteMoodsList) {
        for (Mood remoteMood : remoteMoodsList) {
            // The mood is written to the database even when no loaded group has its group id; only
            // the in-memory update below needs the group.
            Dao.getDao(Mood.class).save(remoteMood);
            final MoodGroup group = itemStorage.get(remoteMood.getGroupId());

            if (group != null) {
                // indexOf relies on Mood.equals, so an incoming mood equal to an existing one
                // replaces it in the same position instead of being added twice.
                final int itemIdx = group.getItems().indexOf(remoteMood);

                if (itemIdx == -1) {
                    group.getItems().add(remoteMood);
                } else {
                    group.getItems().remove(itemIdx);
                    group.getItems().add(itemIdx, remoteMood);
                }

                group.setLastUpdateEvent(new MoodGroup.UpdateEvent<>(
                        1, remoteMood));
                dispatchUpdateItem(group, false);
            }
        }
    }

    public void saveMoods(Collection<Mood> moodsList, Callback<Collection<Mood>, Exception> completionCallback) {
        QueueThreadSingleton.INSTANCE.getHandler().post(new SaveMoodsTask(this, moodsList, completionCallback));
    }

    public void updateMoods(Collection<Mood> moodsList, Callback<Collection<Mood>, Exception> completionCallback) {
        // Sends the moods to the server without uploading any images; the local copy changes only
        // when the server accepts them.
        XMPPChatServer.createMoods(moodsList, new SaveMoodsCallback(this, moodsList, completionCallback));
    }

    final void removeMoods(Collection<Mood> remoteMoodsList) {
        for (Mood remoteMood : remoteMoodsList) {
            final File moodFile = remoteMood.getMoodImageFile();
            // The image file is deleted before the group is updated; a failed delete is ignored.
            if (moodFile != null && moodFile.exists()) {
                // noinspection ResultOfMethodCallIgnored
                moodFile.delete();
            }

            final MoodGroup group = itemStorage.get(remoteMood.getGroupId());

            if (group != null) {
                group.getItems().remove(remoteMood);
                group.setLastUpdateEvent(new MoodGroup.UpdateEvent<>(
                        2, remoteMood));
                dispatchUpdateItem(group, false);
            }
        }
    }

    @Override
    protected Collection<MoodGroup> onWriteItems(Collection<MoodGroup> items) {
        return null;
    }

    @Override
    protected Collection<MoodGroup> onEraseItems(Collection<MoodGroup> items) {
        return null;
    }

    @Override
    protected void onItemUpdate(MoodGroup oldItem, MoodGroup newItem) {
        final int notification;

        // The case is chosen by which argument is null: added and changed post the new group, and
        // removed posts the old one. Both null throws.
        if (oldItem == null && newItem != null) {
            // item added
            notification = 589825;
            oldItem = newItem;
        } else if (oldItem != null && newItem != null) {
            // item changed
            notification = 589826;
            oldItem = newItem;
        } else if (oldItem != null) {
            // item removed
            notification = 589827;
        } else {
            throw new Error("Oh no! This should not happen anyway!");
        }

        NotificationCenter.postNotification(notification, oldItem);
    }

    /**
     * The holder class is initialised only when getInstance first reads it, and the JVM runs that
     * initialisation once.
     */
    private static final class MoodGroupsDataSourceSingleton {
        static final MoodGroupsDataSource INSTANCE = new MoodGroupsDataSource();

        private MoodGroupsDataSourceSingleton() {
        }

    }

    private static final class QueueThreadSingleton {
        /**
         * The load and save tasks are all posted to this one named handler.
         */
        public static final LazyHandlerThread INSTANCE =
                new LazyHandlerThread(MoodGroupsDataSource.class.getSimpleName() + "-queue-thread");

        private QueueThreadSingleton() {
        }

    }

    public static MoodGroupsDataSource getInstance() {
        return MoodGroupsDataSourceSingleton.INSTANCE;
    }

    static final class LoadMoodsTask implements Runnable {
        final MoodGroupsDataSource source;

        LoadMoodsTask(MoodGroupsDataSource source) {
            this.source = source;
        }

        @Override
        public void run() {
            // An error from the server is ignored, so a failed fetch leaves the groups as
            // loadFromDb built them.
            XMPPChatServer.getMoods(new LoadMoodsCallback(this));
        }
    }

    static final class LoadMoodsCallback extends Callback<Collection<Mood>, Exception> {
        final LoadMoodsTask task;

        LoadMoodsCallback(LoadMoodsTask task) {
            this.task = task;
        }

        @Override
        public void onComplete(Collection<Mood> moods) {
            // A null or empty result skips the merge, so it neither saves nor dispatches anything.
            if (moods != null && !moods.isEmpty()) {
                task.source.saveMoodsLocal(moods);
            }
        }

        @Override
        public void onError(Exception error) {
        }
    }

    static final class SaveMoodsTask implements Runnable {
        final MoodGroupsDataSource source;
        final Callback callback;
        final Collection moods;

        SaveMoodsTask(MoodGroupsDataSource source, Collection moods, Callback callback) {
            this.source = source;
            this.moods = moods;
            this.callback = callback;
        }

        @Override
        public void run() {
            // finished collects only the moods that the server accepted; spinWait is the shared
            // counter that each upload chain increments once when it ends.
            final ArrayList<Mood> finished = new ArrayList<>();
            final Ref<Integer> spinWait = new Ref<>(0);
            final Iterable<Mood> moodsIter = moods;

            for (Mood mood : moodsIter) {
                final File moodFile = mood.getMoodImageFile();
                final String mimeOperation;
                final String fileId;

                final String moodImage = mood.getBucketItem();

                // Only an http bucket item is treated as already uploaded; its file key is the
                // text after the bucket root.
                if (!TextUtils.isEmpty(moodImage) && moodImage.startsWith("http")) {
                    fileId = moodImage.substring(
                            /* Size of mood bucket root URL */
                            ("http://" + ApplicationConstants.secondServerAddress() + ":1234/%s").length() - 2);
                } else {
                    fileId = null;
                }

                if (TextUtils.isEmpty(fileId)) {
                    // With no existing key, a new file is prepared; otherwise the upload
                    // re-prepares the existing key.
                    mimeOperation = "mood.prepare";
                } else {
                    mimeOperation = "public-file.re-prepare";
                }

                XMPPChatServer.queryForUploadFile(mimeOperation, fileId,
                        ApplicationConstants.secondServerAddress(),
                        new UploadMoodCallback(this, moodFile,
                                mood, finished, spinWait));
            }

            // This blocks the queue thread until the counter reaches the number of moods. Every
            // branch in the callbacks below ends by incrementing once.
            CountGate.await(finished, spinWait, moods.size());
            // The callback runs through the application's main handler and receives only the moods
            // that succeeded, not the full input.
            SoldaviaApplication.getMainHandler().post(new NotifyCallbackTask(this, finished));
        }
    }

    static final class UploadMoodCallback extends Callback<UploadFileIQ, Exception> {
        final SaveMoodsTask saveTask;
        final File moodFile;
        final Collection items;
        final Mood mood;
        final Ref spinWait;

        UploadMoodCallback(SaveMoodsTask saveTask, File moodFile, Mood mood, Collection items, Ref spinWait) {
            this.saveTask = saveTask;
            this.moodFile = moodFile;
            this.mood = mood;
            this.items = items;
            this.spinWait = spinWait;
        }

        @Override
        public void onComplete(UploadFileIQ fileIQ) {
            try {
                // URLEncoder encodes the name for a query string, so "a b.png" becomes "a+b.png"
                // and the mime type becomes "image%2Fjpeg".
                final String uploadUri = String.format(
                        "http://" + ApplicationConstants.secondServerAddress() + ":1234/%s?token=%s&filename=%s&mimetype=%s",
                        /* File key */
                        fileIQ.getFile(),
                        /* Upload token */
                        fileIQ.getToken(),
                        /** File name **/
                        URLEncoder.encode(moodFile.getName(), "utf-8"),
                        /* Mime type of the uploaded bytes, always re-encoded as JPEG */
                        URLEncoder.encode("image/jpeg", "utf-8"));
                final String localUri = UriScheme.FILE.toUri(moodFile.getAbsolutePath());
                NetworkTaskExecutor.runTask(new UploadTask(this, uploadUri, localUri, fileIQ));
            } catch (Exception e) {
                // Any failure while building the request still counts this mood as finished, so
                // the wait in SaveMoodsTask can reach its target.
                CountGate.increment(items, spinWait);
            }
        }

        @Override
        public void onError(Exception error) {
            CountGate.increment(items, spinWait);
        }
    }

    static final class UploadTask extends ServerUploadTask {
        final UploadMoodCallback uploadCallback;
        final UploadFileIQ iq;

        UploadTask(UploadMoodCallback uploadCallback, String uploadUrl, String localUri, UploadFileIQ iq) {
            super(uploadUrl, localUri);
            this.uploadCallback = uploadCallback;
            this.iq = iq;
        }

        @Override
        protected InputStream resolveLocalUri() throws IOException {
            final InputStream fileStream;
            // The file is decoded and re-compressed as JPEG at quality 80, so the bytes sent match
            // the image/jpeg type named in the upload URL.
            final Bitmap moodBm = BitmapUtils.decodeUri(SoldaviaApplication.getInstance(),
                    Uri.parse(getUri()), 0, 0,
                    BitmapUtils.DecodeType.JUST_DECODE);
            fileStream = CommonUtils.getInputStreamFromBitmap(moodBm,
                    Bitmap.CompressFormat.JPEG, 80);
            return fileStream;
        }

        @Override
        public void onFinish(Boolean success) {
            // A null result is treated as a failed upload.
            if (success == null || !success) {
                CountGate.increment(uploadCallback.items, uploadCallback.spinWait);
            } else {
                uploadCallback.mood.setMoodImage(uploadCallback.mood.getGroupId() + ":" +
                        String.format("http://" + ApplicationConstants.secondServerAddress() + ":1234/%s", iq.getFile()));
                XMPPChatServer.createMoods(Collections.singletonList(uploadCallback.mood), new CreateMoodCallback(this));
            }
        }
    }

    static final class CreateMoodCallback extends Callback<Boolean, Exception> {
        final UploadTask uploadTask;

        CreateMoodCallback(UploadTask uploadTask) {
            this.uploadTask = uploadTask;
        }

        @Override
        public void onComplete(Boolean result) {
            // A refusal removes the mood locally, which also deletes its image file, and keeps it
            // out of the finished list.
            if (result) {
                uploadTask.uploadCallback.saveTask.source.saveMoodsLocal(Collections.singletonList(uploadTask.uploadCallback.mood));
                // The mood is added before the counter is incremented, so the waiting task already
                // sees it in the list when the count reaches its target.
                uploadTask.uploadCallback.items.add(uploadTask.uploadCallback.mood);
            } else {
                uploadTask.uploadCallback.saveTask.source.removeMoods(Collections.singletonList(uploadTask.uploadCallback.mood));
            }

            CountGate.increment(uploadTask.uploadCallback.items, uploadTask.uploadCallback.spinWait);
        }

        @Override
        public void onError(Exception error) {
            uploadTask.uploadCallback.saveTask.source.removeMoods(Collections.singletonList(uploadTask.uploadCallback.mood));
            CountGate.increment(uploadTask.uploadCallback.items, uploadTask.uploadCallback.spinWait);
        }
    }

    static final class SaveMoodsCallback extends Callback<Boolean, Exception> {
        final MoodGroupsDataSource source;
        final Collection moods;
        final Callback callback;

        SaveMoodsCallback(MoodGroupsDataSource source, Collection moods, Callback callback) {
            this.source = source;
            this.moods = moods;
            this.callback = callback;
        }

        @Override
        public void onComplete(Boolean result) {
            // An update the server refuses leaves the stored mood and its image as they were.
            if (result) {
                source.saveMoodsLocal(moods);
            }

            // The caller gets the moods it submitted whether or not the server accepted them; only
            // an error goes to onError.
            callback.onComplete(moods);
        }

        @Override
        public void onError(Exception error) {
            callback.onError(error);
        }
    }

    static final class NotifyCallbackTask implements Runnable {
        final SaveMoodsTask saveTask;
        final Collection items;

        NotifyCallbackTask(SaveMoodsTask saveTask, Collection items) {
            this.saveTask = saveTask;
            this.items = items;
        }

        @Override
        public void run() {
            // Runs on the main handler after the save wait has ended, passing the shared finished
            // list.
            saveTask.callback.onComplete(items);
        }
    }
}
