package com.soldavia.chat.ui.fragments;

import android.view.View;

import com.soldavia.chat.R;
import com.soldavia.chat.ui.widgets.SnapshotTile;

class FineNavigationSnapshotFragment$TileInteractionDispatch implements View.OnClickListener {

	final FineNavigationSnapshotFragment   fragment;
    
    FineNavigationSnapshotFragment$TileInteractionDispatch(final FineNavigationSnapshotFragment fragment) {
        super();
        
        this.fragment = fragment;
    }
    
    @Override
    public void onClick(final View view) {
    	// A null view or a view without an id is a hard Error, not a silently dropped click.
    	if (view == null) throw new Error("Bad Tile view!");
        
        final int          source = view.getId();
        
        if (source == View.NO_ID) throw new Error("Bad Tile view!");
        
        // Only rigTile attaches this listener, and it already casts to SnapshotTile.
        final SnapshotTile tile = (SnapshotTile) view;
        
        this.fragment.tileInteractionListener.onTileClick(
                tile, source, (FineNavigationSnapshotFragment$NavigationRoute) view.getTag(R.id.tag_interaction_route));
    }
    
    /**
     * Stores the route as a tag so onClick can read it back. Returns null, with nothing wired,
     * when the container has no view for resId.
     */
    SnapshotTile rigTile(final View container, final int resId, final FineNavigationSnapshotFragment$NavigationRoute route) {
        final SnapshotTile tile = (SnapshotTile) container.findViewById(resId);
        
        if (tile != null) {
            tile.setTag(R.id.tag_interaction_route, route);
            tile.setOnClickListener(this);
        }
        
        return tile;
    }

}
