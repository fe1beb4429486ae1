package com.soldavia.chat.ui.fragments;

import com.soldavia.chat.ui.widgets.SnapshotTile;

/**
 * A listener that ignores every tile click.
 */
final class FineNavigationSnapshotFragment$1 implements FineNavigationSnapshotFragment$OnTileInteractionListener {
    
	@Override
	public void onTileClick(final SnapshotTile tile, final int source, final FineNavigationSnapshotFragment$NavigationRoute route) {
    }
    
}
