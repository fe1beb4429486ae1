package com.soldavia.chat.presenter;

import android.os.Looper;

import com.soldavia.chat.model.client.SearchResult;
import com.soldavia.chat.model.requests.XMPPChatQuerySearchByMapTask;
import com.synolin.utilities.concurrent.CountGate;
import com.synolin.utilities.common.Ref;

import java.util.List;
import java.util.Map;

/**
 * Search task whose results feed the blocked loader in onLoadItems.
 */
class FineNavigationSupFriendsSearchFragmentPresenter$2 extends XMPPChatQuerySearchByMapTask {
    final FineNavigationSupFriendsSearchFragmentPresenter presenter;
    final List result;
    final Ref spinWait;

    FineNavigationSupFriendsSearchFragmentPresenter$2(FineNavigationSupFriendsSearchFragmentPresenter presenter,
            Looper looper, Map map, List result, Ref spinWait) {
        super(looper, map);
        this.presenter = presenter;
        this.result = result;
        this.spinWait = spinWait;
    }

    @Override
    public void onResult(List<SearchResult> results, Exception e) {
        // The exception is ignored, so a failed search leaves the list empty.
        if ((results != null) && (!results.isEmpty())) {
            this.result.addAll(results);
        }
        // Always bumps the gate, even on error or an empty result, so the waiting loader is
        // released.
        CountGate.increment(this.result, this.spinWait);
    }
}
