/*
 * Keeps an in-memory cache of items keyed by each item's distinct attribute, while subclasses
 * supply the backing store through three hooks. queryItems, writeItems and eraseItems wrap those
 * hooks in tasks that run one after another on a single background thread. Each task merges what
 * its hook returns into the cache, then posts the result or exception to its callback through an
 * Android Handler. Cache reads hand out copies made with copy(false), and dispatchUpdateItem
 * reports each cache change to onItemUpdate.
 */
package com.soldavia.chat.model.client;

import android.os.Handler;
import android.os.Message;

import com.soldavia.chat.model.Callback;
import com.soldavia.chat.model.Copyable;
import com.soldavia.chat.model.util.CallbackHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class DataSource<KeyType, ItemType extends Copyable & DataSource.Distinct<KeyType>> {

    private static final int UPDATE_ITEMS_TASK_WRITE = 0;
    private static final int UPDATE_ITEMS_TASK_ERASE = 1;

    private static final String TAG = DataSource.class.getSimpleName();

    /**
     * Writes made directly to this map skip onItemUpdate. As a ConcurrentHashMap it rejects null
     * keys, so every item's distinct attribute must be non-null.
     */
    public final Map<KeyType, ItemType> itemStorage = new ConcurrentHashMap<KeyType, ItemType>();

    /**
     * One worker thread, so submitted tasks run strictly in submission order and never at the same
     * time.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * Диспатчит обновлени или удаление инстанса.
     * If the given instance has it's id was found at the cache, then the cached instance will be replaced
     * by the <code>itemToUpdateOrRemove</code>, otherwise the <code>itemToUpdateOrRemove</code>
     * will be simply added
     *
     * @param itemToUpdateOrRemove The item to be updated or removed
     * @param erase                True for erasing, false in the other case
     */
    public void dispatchUpdateItem(ItemType itemToUpdateOrRemove, boolean erase) {
        ItemType previousItem, currentItem;
        if (erase) {
            // Erase looks up by key only, so any instance with the same distinct attribute removes
            // the cached one.
            previousItem = itemStorage.remove(itemToUpdateOrRemove.getDistinctAttribute());
            if (previousItem == null) {
                // Nothing was cached under that key, so an erase that changes nothing triggers no
                // onItemUpdate call.
                return;
            }
            currentItem = null;
        } else {
            currentItem = itemToUpdateOrRemove;
            // put returns the replaced item, or null when the key is new, so an insert reaches
            // onItemUpdate as (null, copy).
            previousItem = itemStorage.put(itemToUpdateOrRemove.getDistinctAttribute(), itemToUpdateOrRemove);
        }
        // previous is the instance taken out of the cache, not a copy; current is a copy, and it
        // is null on erase.
        onItemUpdate(previousItem, cloneOrNull(currentItem));

    }

    /**
     * Вызывается при добавлении/удалении записи в кэш объекта фабрики. Переопределять по надобности
     *
     * @param previous Прошлый объект
     * @param current  Текущий объект
     */
    protected void onItemUpdate(ItemType previous, ItemType current) {
    }

    /**
     * These hooks run on the worker thread. The collection each one returns is what gets cached or
     * removed, not the collection passed in.
     */
    protected abstract Collection<ItemType> onQueryItems();

    protected abstract Collection<ItemType> onWriteItems(Collection<ItemType> items);

    protected abstract Collection<ItemType> onEraseItems(Collection<ItemType> items);

    public Collection<ItemType> getCachedItems() {
        final Set<Map.Entry<KeyType, ItemType>> cachedEntries = itemStorage.entrySet();
        final Collection<ItemType> items = new ArrayList<ItemType>(cachedEntries.size());
        for (final Map.Entry<KeyType, ItemType> entry : cachedEntries) {
            // Each value is copied. The order follows ConcurrentHashMap iteration, which is not
            // defined.
            items.add(cloneOrNull(entry.getValue()));
        }
        return items;
    }

    public Collection<ItemType> getCachedItems(Collection<KeyType> wantedIds) {
        final Collection<ItemType> result;
        // Null or empty ids give an empty list; the capacity drops to 0 when the cache is empty.
        if (wantedIds != null && !wantedIds.isEmpty()) {
            result = new ArrayList<ItemType>(itemStorage.isEmpty() ? 0 : wantedIds.size());
            for (final KeyType id : wantedIds) {
                // Missing ids are skipped and duplicate ids yield one copy each, in the order of
                // wantedIds. For example, ids [a, x, a] with only a cached give two copies of a.
                final ItemType currentItem = cloneOrNull(itemStorage.get(id));
                if (currentItem != null) {
                    result.add(currentItem);
                }
            }
        } else {
            result = new ArrayList<ItemType>(0);
        }
        return result;
    }

    @SafeVarargs
    public final Collection<ItemType> getCachedItems(KeyType... wantedIds) {
        // A null array becomes null, which the overload turns into an empty list.
        return getCachedItems(wantedIds != null ? Arrays.asList(wantedIds) : null);
    }

    public final ItemType getCachedItem(KeyType wantedId) {
        final Collection<ItemType> wantedItems = getCachedItems(wantedId);
        // Null when the id is not cached.
        return wantedItems.isEmpty() ? null : wantedItems.iterator().next();
    }

    public boolean isEmptyCache() {
        return itemStorage.isEmpty();
    }

    public Future submitDataSourceTask(DataSource.TaskBase task) {
        return executorService.submit(task);
    }

    public static abstract class TaskBase<ResultType> implements Callable<ResultType> {

        private static final int MSG_CALLBACK_RESULT = 1;
        private static final int MSG_CALLBACK_ERROR = 2;

        final Callback<ResultType, Exception> callback;

        @SuppressWarnings("unchecked")
        public TaskBase(Callback<ResultType, Exception> callback) {
            this.callback = CallbackHelper.getNotNullCallback(callback);
        }

        private void performCallback(int what, Object arg) {
            Handler h = callbackHandler;
            if (h != null) {
                h.obtainMessage(what, arg).sendToTarget();
            }
        }

        @Override
        public ResultType call() {
            // Exceptions from getResult go to onError, and the Future then gets null. An Error is
            // not caught, so it reaches the Future with no callback.
            ResultType result;
            try {
                result = getResult();
                performCallback(MSG_CALLBACK_RESULT, result);
            } catch (Exception e) {
                result = null;
                performCallback(MSG_CALLBACK_ERROR, e);
            }
            return result;
        }

        protected abstract ResultType getResult();


        /**
         * new Handler() binds to the Looper of the thread that constructs the task. Tasks must
         * therefore be created on a thread with a Looper, and that thread runs the callbacks.
         */
        private final Handler callbackHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_CALLBACK_RESULT:
                        callback.onComplete((ResultType) msg.obj);
                        break;
                    case MSG_CALLBACK_ERROR:
                        //noinspection unchecked
                        callback.onError((Exception) msg.obj);
                        break;
                }
                // Runs after onComplete or onError alike.
                callback.anyway();
            }
        };

    }

    class QueryItemsTask extends TaskBase<Collection<ItemType>> {

        public QueryItemsTask(Callback<Collection<ItemType>, Exception> callback) {
            super(callback);
        }

        @Override
        protected Collection<ItemType> getResult() {
            // Queried items are written into the cache first. The whole cache is then returned as
            // copies, including entries the query did not return.
            final Collection queryResult = onQueryItems();
            return cacheItems(queryResult);
        }

    }

    final Collection<ItemType> cacheItems(Collection<ItemType> items) {
        cacheItems(items, false);
        return getCachedItems();
    }

    public void cacheItems(Collection<ItemType> items, boolean erase) {
        if (items != null) {
            for (ItemType item : items) {
                // With erase true each item is removed by key; with false it is inserted or
                // replaced. A null collection does nothing.
                dispatchUpdateItem(item, erase);
            }
        }
    }

    private static <T extends Copyable> T cloneOrNull(T itemToClone) {
        return itemToClone != null ? (T) itemToClone.copy(false) : null;
    }

    /**
     * Задача записи или удаления итемов, смотря по <code>op</code>.
     */
    class UpdateItemsTask extends TaskBase<Collection<ItemType>> {

        private final Collection items;
        private final int op;


        public UpdateItemsTask(final int op, Collection items, Callback<Collection<ItemType>, Exception> callback) {
            super(callback);
            this.items = items;
            this.op = op;
        }

        @Override
        protected Collection<ItemType> getResult() {
            final Collection cachedResult;
            switch (op) {
                case UPDATE_ITEMS_TASK_WRITE:
                    cachedResult = onWriteItems(items);
                    cacheItems(cachedResult, false);
                    break;
                case UPDATE_ITEMS_TASK_ERASE:
                    cachedResult = onEraseItems(items);
                    cacheItems(cachedResult, true);
                    break;
                default:
                    // writeItems and eraseItems pass only the two constants above; any other op
                    // throws an Error, which call does not catch.
                    throw new Error(String.format("Unrecognized op code: '%d'", op));
            }
            // The caller receives the hook's own returned collection, not copies from the cache.
            return cachedResult;
        }
    }

    public static interface Distinct<K> {

        public K getDistinctAttribute();

    }

    public final Future queryItems(Callback<Collection<ItemType>, Exception> callback) {
        return submitDataSourceTask(new QueryItemsTask(callback));
    }

    public final Future writeItems(Collection<ItemType> items, Callback<Collection<ItemType>, Exception> callback) {
        return submitDataSourceTask(new UpdateItemsTask(UPDATE_ITEMS_TASK_WRITE, items, callback));
    }

    public final Future eraseItems(Collection<ItemType> items, Callback<Collection<ItemType>, Exception> callback) {
        return submitDataSourceTask(new UpdateItemsTask(UPDATE_ITEMS_TASK_ERASE, items, callback));
    }

    public void clearCache() {
        itemStorage.clear();
    }

}
