package com.synolin.utilities.android.notify;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * A filter accepting only the {@link Message#what} codes the client is interested in.
 */
public class InterestFilter implements NotificationFilter {
    private final Set<Integer> clientInterests = new HashSet<Integer>();
    public InterestFilter(Integer... interests) {
        super();
        // With no codes, the filter rejects every message. Duplicate codes make no difference.
        clientInterests.addAll(Arrays.asList(interests));
    }
    @Override
    public boolean acceptNotificationMessage(final int what) {
        // what is boxed to an Integer for the lookup.
        return clientInterests.contains(what);
    }
}
