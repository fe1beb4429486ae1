/*
 * Abstract navigation fragment that gives subclasses a list screen by forwarding every
 * list-interface call to a ListFragmentExtension built in the constructor. The extension is handed
 * the view only after the parent has set it up, and it is torn down before the parent's own view
 * teardown, the reverse order.
 */
package com.soldavia.chat.ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.soldavia.chat.R;
import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.ui.fragments.extensions.ListFragmentExtension;
import com.soldavia.chat.ui.holders.ActionBarHandleGeneric;
import com.soldavia.chat.ui.holders.ActionBarHolder;

public abstract class FineNavigationListFragment<A extends BaseActivity & ActionBarHolder.Host<? extends ActionBarHolder<A>>, H extends ActionBarHandleGeneric<A>> extends FineNavigationFragment<A, H>
implements ListFragmentExtension.Interface {

	private final ListFragmentExtension<FineNavigationListFragment<A, H>> listFragmentExtension;
    
    public FineNavigationListFragment() {
        super();
        
        // The extension must exist before the setEmptyView call below, because that call only
        // forwards to it.
        this.listFragmentExtension = new ListFragmentExtension<FineNavigationListFragment<A, H>>(this);
        
        this.setEmptyView(R.id.empty);
    }
    
    /**
     * This is the default list layout; subclasses override it with their own screens.
     */
    @Override
    public int getLayoutResId() {              
        return R.layout.fragment_list;
    }

	@Override
	public AbsListView getListView() {
		return this.listFragmentExtension.getListView();
	}
	@Override
	public View getEmptyView() {
		return this.listFragmentExtension.getEmptyView();
	}
	@Override
	public void setEmptyView(final int emptyResId) {
		this.listFragmentExtension.setEmptyView(emptyResId);
	}
	@Override
	public void setAdapter(final BaseAdapter adapter) {
		this.listFragmentExtension.setAdapter(adapter);
	}
    
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        this.listFragmentExtension.onViewCreated(view, savedInstanceState);
    }
    
    @Override
    public void onDestroyView() {
    	// The extension is released first, mirroring onViewCreated, where it is set up after the
    	// parent.
    	this.listFragmentExtension.onDestroyView();
        super.onDestroyView();
    }
    
}
