package com.soldavia.chat.ui.fragments;

import android.os.Bundle;

/**
 * An immutable pair of coarse and fine route values, plus optional parameters.
 */
public final class FineNavigationSnapshotFragment$NavigationRoute {

    public final int coarse;
    public final int fine;
    
    private final Bundle routeParams;

	FineNavigationSnapshotFragment$NavigationRoute(final int coarse, final int fine) {
        // Routes built this way carry no parameters, so getRouteParams returns null.
        this(coarse, fine, null);
    }
    
    private FineNavigationSnapshotFragment$NavigationRoute(final int coarse, final int fine, final Bundle routeParams) {
        super();
        
        this.coarse = coarse;
        this.fine = fine;
        this.routeParams = routeParams;
    }
    
    public Bundle getRouteParams() {
		return this.routeParams;
	}

}
