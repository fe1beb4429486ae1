package com.soldavia.chat.components;

import com.soldavia.chat.R;
import com.soldavia.chat.model.client.DataSource;
import com.soldavia.chat.model.client.items.Mood;
import com.soldavia.chat.model.client.items.MoodGroup;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.model.util.Callback;
import com.synolin.utilities.android.notify.LazyHandlerThread;
import com.synolin.utilities.android.notify.NotificationCenter;
import com.database.Database;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Catalog of downloaded/defined mood groups and the moods included.
 *
 */
public class MoodGroupsDataSource extends DataSource<Long, MoodGroup> {
    public static final MoodGroup DEFAULT_GROUP = new MoodGroup(-1L,
            R.string.title_custom_pictures_mood_group, true);

    private static final MoodGroup[] MOOD_GROUPS = {
            new MoodGroup(0L, R.string.title_bundled_pictures_mood_group, true),
            new MoodGroup(1L, R.string.title_mood_pictures_mood_group, true),
            new MoodGroup(2L, R.string.title_gangnam_style_mood_group, true),
            new MoodGroup(3L, R.string.title_thug_life_mood_group, true)
    };

    @Override
    protected Collection<MoodGroup> onQueryItems() {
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
        final Collection<MoodGroup> moodGroups = Arrays.asList(MOOD_GROUPS);

        for (MoodGroup group : moodGroups) {
            List<Mood> groupMoods = Database.table(Mood.class)
                    .find("groupId=?", String.valueOf(group.getId()));

            if (groupMoods == null) {
                groupMoods = new ArrayList<>();
            }

            group.setItems(groupMoods);

            if (group.getId() == 0L) {
                group.getItems().addAll(Arrays.asList(Mood.GENERAL_MOODS));
            }

            group.setLastUpdateEvent(new MoodGroup.UpdateEvent<>(
                    0, group.getItems()));
            dispatchUpdateItem(group, false);
        }

        return moodGroups;
    }

    final void saveMoodsLocal(Collection<Mood> remoteMoodsList) {
        for (Mood remoteMood : remoteMoodsList) {
            Database.table(Mood.class).save(remoteMood);
            final MoodGroup group = itemStorage.get(remoteMood.getGroupId());

            if (group != null) {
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
        XMPPChatServer.createMoods(moodsList, new SaveMoodsCallback(this, moodsList, completionCallback));
    }

    final void removeMoods(Collection<Mood> remoteMoodsList) {
        for (Mood remoteMood : remoteMoodsList) {
            final File moodFile = remoteMood.getMoodImageFile();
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

    private static final class MoodGroupsDataSourceSingleton {
        static final MoodGroupsDataSource INSTANCE = new MoodGroupsDataSource();

        private MoodGroupsDataSourceSingleton() {
        }

    }

    private static final class QueueThreadSingleton {
        public static final LazyHandlerThread INSTANCE =
                new LazyHandlerThread(MoodGroupsDataSource.class.getSimpleName() + "-queue-thread");

        private QueueThreadSingleton() {
        }

    }

    public static MoodGroupsDataSource getInstance() {
        return MoodGroupsDataSourceSingleton.INSTANCE;
    }
}
