/*
 * Loads items for a fragment with a list view and filters them off the UI thread. loadItemsAsync
 * posts work to a single worker thread shared by every instance. That work calls the subclass's
 * onLoadItems and keeps the items that pass both the replaceable content filter and select. It
 * then passes the list to onItemsLoaded through SoldaviaApplication.runOnUiThread. Binding makes
 * the presenter the list's click and long-click listener; unbinding clears the adapter.
 */
package com.soldavia.chat.presenter;

import android.widget.AdapterView;

import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.ui.fragments.BaseFragment;
import com.soldavia.chat.ui.fragments.FineNavigationSnapshotFragment;
import com.soldavia.chat.ui.fragments.extensions.ListFragmentExtension;
import com.synolin.utilities.android.notify.LazyHandlerThread;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class ListFragmentPresenter<P, I, A extends BaseActivity, F extends BaseFragment<A> & ListFragmentExtension.Interface> 
extends FragmentPresenter<A, F> implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Used as the name of the shared worker thread.
     */
    static final String TAG = FineNavigationSnapshotFragment.class.getSimpleName();
    
    public static interface ContentFilter<I> {

        public boolean process(I anItem);

    } // /interface:ContentFilter
    
    /**
     * Accepts every item; it stands in whenever no filter is set, so contentFilter is never null.
     */
    private static final ContentFilter CONTENT_FILTER_STUB = new ContentFilter() {

        @Override
        public boolean process(Object anItem) {
            return true;
        }
        
    }; // :/contentFilterStub
    
    public static abstract class ContentComplexFilter<I> implements ContentFilter<I> {
        /**
         * The children sit in a HashSet, so adding the same filter twice keeps one copy, and the
         * order the children are checked in is not defined.
         */
        protected final Set<ContentFilter<I>> filters = new HashSet<>(4);
        
        public ContentComplexFilter() {
            super();
        }
        
        public ContentComplexFilter(ContentFilter<I> ... aFilters) {
            super();
            
            for (ContentFilter<I> filter : aFilters) {
                addFilter(filter);
            }
        }
        
        public boolean addFilter(ContentFilter<I> aFilter) {
            return filters.add(aFilter);
        }
        
        public boolean removeFilter(ContentFilter<I> aFilter) {
            return filters.remove(aFilter);
        }
    } // :/class:ContentComplexFilter
    
    public static class ContentOrFilter<I> extends ContentComplexFilter<I> {
        public ContentOrFilter() {
            super();
        }

        public ContentOrFilter(ContentFilter<I> ... aFilters) {
            super(aFilters);
        }

        @Override
        public boolean process(I anItem) {
            // Returns true at the first child that accepts. With no children it returns false, so
            // an empty OR filter rejects every item.
            for (ContentFilter<I> filter : filters) {
                if (filter.process(anItem)) return true;
            }
            
            return false;
        }
    }
    
    public static class ContentAndFilter<I> extends ContentComplexFilter<I> {
        public ContentAndFilter() {
            super();
        }

        public ContentAndFilter(ContentFilter<I> ... aFilters) {
            super(aFilters);
        }

        @Override
        public boolean process(I anItem) {
            // Stops at the first child that rejects. With no children it returns true, so an empty
            // AND filter accepts every item.
            for (ContentFilter<I> filter : filters) {
                if (!filter.process(anItem)) return false;
            }
            
            return true;
        }
    }
    
    ContentFilter<I> contentFilter = CONTENT_FILTER_STUB;
    
    private final ContentFilter<I> contentFilterInternal = new ContentFilter<I>() {

        @Override
        public boolean process(I anItem) {
            // Because && short-circuits, select is not called for items the content filter already
            // rejected.
            return contentFilter.process(anItem) && select(anItem);
        }
    };

    /**
     * Runs on the worker thread; the returned collection must not be null, since loadItems
     * iterates it directly.
     */
    protected abstract Collection<I> onLoadItems(P ...someParams);
    
    protected abstract void onItemsLoaded(List<I> aListOfItems);
    
    protected abstract boolean select(I anItem);
    
	public ListFragmentPresenter(final F aTarget) {
		super(aTarget);
	}

    public void setContentFilter(ContentFilter<I> aFilter) {
        contentFilter = (null != aFilter) ? aFilter : CONTENT_FILTER_STUB;
    }

    public boolean isAcceptable(I anItem) {
        return contentFilterInternal.process(anItem);
    }
    
    @SuppressWarnings("unchecked")
    final List<I> loadItems(P ... someParams) {
        // Keeps the source order. For example, items A, B, C with B rejected give [A, C]; an empty
        // source gives an empty list.
        List<I> listOfItems = new ArrayList<>();
        
        Collection<I> items = onLoadItems(someParams);
        
        for (I item : items) {
            if (isAcceptable(item)) {
                listOfItems.add(item);
            }
        }
        
        return listOfItems;
    }

    @SuppressWarnings("unchecked")
    public final void loadItemsAsync(P ... someParams) {
        // The worker thread is created on first use (see WorkerThreadSingleton) and shared by all
        // subclasses.
        WorkerThreadSingleton.INSTANCE.getHandler().post(new Runnable() {
            
            @Override
            public void run() {
                final List<I> itemList = loadItems(someParams);
                // The list is handed over through SoldaviaApplication.runOnUiThread rather than
                // calling onItemsLoaded from the worker thread.
                SoldaviaApplication.runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        onItemsLoaded(itemList);
                    }
                });
            }
        });
    }
    
    @Override
	public void bindView() {
		super.bindView();
		
		ListFragmentExtension.Interface target = getView();
		assert null != target;
		
		// The presenter itself receives item clicks and long clicks; subclasses implement those
		// listener methods.
		target.getListView().setOnItemClickListener(this);
		target.getListView().setOnItemLongClickListener(this);
	}
	
	@Override
    public void unbindView() {
	    // Reads the target through getExtendable().get() and returns early on null, so unbinding
	    // after the fragment is gone does nothing.
	    ListFragmentExtension.Interface target = getExtendable().get();
	    if (null == target) return;
	    
	    target.setAdapter(null);
    }

    /**
     * Java runs the static initializer only on first access, so the LazyHandlerThread is built on
     * the first loadItemsAsync call.
     */
    static final class WorkerThreadSingleton {
        public static final LazyHandlerThread INSTANCE = new LazyHandlerThread(TAG);
        
        private WorkerThreadSingleton() {}
    }
}
