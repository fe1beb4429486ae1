/*
 * Shows the dashboard page, where each tile is tagged with a route and clicks go through one
 * shared dispatcher. The dispatcher forwards each click to whichever listener the fragment holds
 * at that moment. On attach that listener is the host activity, if it implements
 * OnTileInteractionListener, or else routeNavigator. After detach it is a stub that does nothing.
 * routeNavigator starts an activity for routeless tiles, chosen by their view id. For routed tiles
 * it selects the host's tab first, then sets the page inside it on a later main-thread turn.
 */
package com.soldavia.chat.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.soldavia.chat.R;
import com.soldavia.chat.ui.PageNavigator;
import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.ui.activities.CharlieMediaCloudActivity;
import com.soldavia.chat.ui.activities.SettingActivity;
import com.soldavia.chat.ui.activities.SupStoreActivity;
import com.soldavia.chat.ui.holders.ActionBarHandleGeneric;
import com.soldavia.chat.ui.holders.ActionBarHolder;
import com.soldavia.chat.ui.widgets.SnapshotTile;

/**
 * The dashboard's page: one tile per part of the app. A tile with a route opens the main screen's
 * tab (coarse) and the page in it (fine); the others start their activity. A host activity that
 * is an OnTileInteractionListener takes the clicks instead.
 */
public class FineNavigationSnapshotFragment<A extends BaseActivity & ActionBarHolder.Host<? extends ActionBarHolder<A>>>
		extends FineNavigationFragment<A, ActionBarHandleGeneric<A>> {

	/**
	 * Does nothing; it keeps tileInteractionListener non-null while the fragment is not attached.
	 */
	private static final OnTileInteractionListener TILE_INTERACTION_LISTENER_STUB = new OnTileInteractionListener() {
    
		@Override
		public void onTileClick(final SnapshotTile tile, final int source, final NavigationRoute route) {
	    }

	};

	/**
	 * coarse is the view id of the main screen's tab, such as R.id.tab_conversations; fine is the
	 * page position inside that tab. Routes built through the package constructor carry no params.
	 */
	public static final class NavigationRoute {

	    public final int coarse;
	    public final int fine;
    
	    private final Bundle routeParams;

		NavigationRoute(final int coarse, final int fine) {
	        this(coarse, fine, null);
	    }
    
	    private NavigationRoute(final int coarse, final int fine, final Bundle routeParams) {
	        super();
        
	        this.coarse = coarse;
	        this.fine = fine;
	        this.routeParams = routeParams;
	    }
    
	    public Bundle getRouteParams() {
			return this.routeParams;
		}

	}

	public static interface OnTileInteractionListener {
    
		void onTileClick(final SnapshotTile tile, final int source, final NavigationRoute route);

	}

	/**
	 * One instance serves every tile of a view. It reads the fragment's listener at click time, so
	 * a listener swapped in onAttach or onDetach takes effect without rigging the tiles again.
	 */
	static class TileInteractionDispatch implements View.OnClickListener {

		final FineNavigationSnapshotFragment   fragment;
    
	    TileInteractionDispatch(final FineNavigationSnapshotFragment fragment) {
	        super();
        
	        this.fragment = fragment;
	    }
    
	    @Override
	    public void onClick(final View view) {
	    	if (view == null) throw new Error("Bad Tile view!");
        
	        final int          source = view.getId();
        
	        // The id is passed on as the source, and it is what tells the routeless tiles apart.
	        if (source == View.NO_ID) throw new Error("Bad Tile view!");
        
	        final SnapshotTile tile = (SnapshotTile) view;
        
	        // The route is null for the tiles rigged without one.
	        this.fragment.tileInteractionListener.onTileClick(
	                tile, source, (NavigationRoute) view.getTag(R.id.tag_interaction_route));
	    }
    
	    SnapshotTile rigTile(final View container, final int resId, final NavigationRoute route) {
	        final SnapshotTile tile = (SnapshotTile) container.findViewById(resId);
        
	        // A layout lacking a tile is tolerated: nothing is rigged and null is returned.
	        if (tile != null) {
	            tile.setTag(R.id.tag_interaction_route, route);
	            tile.setOnClickListener(this);
	        }
        
	        return tile;
	    }

	}

	OnTileInteractionListener tileInteractionListener = TILE_INTERACTION_LISTENER_STUB;

	/**
	 * Opens a tile's route on a host that is a PageNavigator (the main screen's tabs); the page is
	 * set once the tab's screen is in place.
	 */
	private final OnTileInteractionListener routeNavigator = new OnTileInteractionListener() {
		@Override
		public void onTileClick(final SnapshotTile tile, final int source, final NavigationRoute route) {
			final BaseActivity host = getHostActivity();
			if (host == null)
				return;
			if (route == null) {
				// Routeless tiles are told apart by id; any other routeless id does nothing.
				if (source == R.id.tile_app_settings)
					SettingActivity.start(host);
				else if (source == R.id.tile_app_market)
					host.startActivity(new Intent(host, SupStoreActivity.class));
				else if (source == R.id.tile_cmc_dashboard)
					host.startActivity(new Intent(host, CharlieMediaCloudActivity.class));
				return;
			}
			// A host that is not a PageNavigator ignores routed tiles.
			if (host instanceof PageNavigator) {
				((PageNavigator) host).setCurrentPage(route.coarse, route.getRouteParams());
				// Posted after the tab's fragment transaction, which is already queued.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// For the address book friends tile, R.id.tab_address_book is selected
						// first, then this finds that tab's fragment and sets its page 1. If the
						// current fragment is not a PageNavigator, the page is left as it is.
						Fragment coarse = host.getCurrentFragment();
						if (coarse instanceof PageNavigator)
							((PageNavigator) coarse).setCurrentPage(route.fine, route.getRouteParams());
					}
				});
			}
		}
	};

	@Override
	public int getLayoutResId() {
		return R.layout.fragment_fine_navigation_snapshot;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Chosen once on each attach, and held until onDetach.
		tileInteractionListener = activity instanceof OnTileInteractionListener
				? (OnTileInteractionListener) activity : routeNavigator;
	}

	@Override
	public void onDetach() {
		tileInteractionListener = TILE_INTERACTION_LISTENER_STUB;
		super.onDetach();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final TileInteractionDispatch dispatch = new TileInteractionDispatch(this);
		// The fine numbers are pager positions: 2 here is the conversations tab's third page.
		dispatch.rigTile(view, R.id.tile_conversation_dialog, new NavigationRoute(R.id.tab_conversations, 0));
		dispatch.rigTile(view, R.id.tile_conversation_group, new NavigationRoute(R.id.tab_conversations, 1));
		dispatch.rigTile(view, R.id.tile_conversation_support, new NavigationRoute(R.id.tab_conversations, 2));
		dispatch.rigTile(view, R.id.tile_address_book_friends, new NavigationRoute(R.id.tab_address_book, 1));
		dispatch.rigTile(view, R.id.tile_address_book_support_friends, new NavigationRoute(R.id.tab_more, 0));
		dispatch.rigTile(view, R.id.tile_address_book_requests_and_invites, new NavigationRoute(R.id.tab_invites_requestes, 0));
		// Tiles with a null route are handled by id in routeNavigator.
		dispatch.rigTile(view, R.id.tile_app_market, null);
		dispatch.rigTile(view, R.id.tile_app_settings, null);
		dispatch.rigTile(view, R.id.tile_cmc_dashboard, null);
	}

}
