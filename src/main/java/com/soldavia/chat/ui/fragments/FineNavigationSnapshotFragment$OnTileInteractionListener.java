package com.soldavia.chat.ui.fragments;

import com.soldavia.chat.ui.widgets.SnapshotTile;

public interface FineNavigationSnapshotFragment$OnTileInteractionListener {
    
	/**
	 * source is the tile's view id. route is whatever was tagged on the tile and may be null.
	 */
	void onTileClick(final SnapshotTile tile, final int source, final FineNavigationSnapshotFragment$NavigationRoute route);

}
