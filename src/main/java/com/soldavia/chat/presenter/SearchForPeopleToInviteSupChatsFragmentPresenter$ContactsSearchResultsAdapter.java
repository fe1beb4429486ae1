package com.soldavia.chat.presenter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldavia.chat.components.ImageCacheManager;
import com.soldavia.chat.components.cache.AmazonAwareImageDownloader;
import com.soldavia.chat.model.Callback;
import com.soldavia.chat.model.client.SearchResult;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.presenter.adapters.BaseArrayAdapter;
import com.soldavia.chat.ui.fragments.SearchForPeopleToInviteSupChatsFragment;
import com.soldavia.chat.ui.holders.SearchForMainContactHolder;
import com.soldavia.chat.ui.holders.ViewHolderBase;
import com.soldavia.chat.util.Converter;

import java.util.Collections;
import java.util.List;

/**
 * Adapter for search result rows. A tap invites that single JID to the room named in the
 * EXTRA_COMPONENT_NAME bundle. As a Converter, it turns avatar keys into image URIs.
 */
class ContactsSearchResultsAdapter extends BaseArrayAdapter<SearchResult, SearchForMainContactHolder>implements Converter<String, String> {

    private final ImageLoader imageLoader = ImageCacheManager.getImageLoader(0);

    final SearchForPeopleToInviteSupChatsFragmentPresenter presenter;

    public ContactsSearchResultsAdapter(SearchForPeopleToInviteSupChatsFragmentPresenter presenter, Context context, List<SearchResult> searchResults) {
        super(context, searchResults);
        this.presenter = presenter;
    }

    @Override
    protected ViewHolderBase.ViewCreator<SearchForMainContactHolder> getViewCreator() {
        return SearchForMainContactHolder.initCreator((getContext()));
    }

    @Override
    public String convertFrom(String s) {
        // A null or empty key gives null, so the row gets no image URI.
        return !TextUtils.isEmpty(s) ? AmazonAwareImageDownloader.getImageUriFor("chiemoavatars", s) : null;
    }

    @Override
    protected void convertView(final SearchResult searchResult, SearchForMainContactHolder holder) {
        // Java asserts are off unless enabled at runtime, so this line does not guard against null
        // in normal runs.
        assert searchResult != null;
        holder.fromSearchResult(searchResult,imageLoader, this);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the EXTRA_COMPONENT_NAME argument, a tap does nothing.
                if (presenter.hostFragment.getArguments().containsKey(SearchForPeopleToInviteSupChatsFragment.EXTRA_COMPONENT_NAME)) {
                    Bundle bundle = presenter.hostFragment.getArguments().getBundle(SearchForPeopleToInviteSupChatsFragment.EXTRA_COMPONENT_NAME);
                    String owner = bundle.getString("owner");
                    String roomJID = bundle.getString("roomJID");
                    // Both owner and roomJID are required. If either is missing, an error toast is
                    // shown and the screen closes without sending a request.
                    if (!TextUtils.isEmpty(owner) && !TextUtils.isEmpty(roomJID)) {
                        presenter.showProgressDialog();
                        XMPPChatServer.ownerInvitePeopleSupChats(owner, roomJID, Collections.singletonList(searchResult.getJid()),  new Callback<org.jivesoftware.smack.packet.IQ, Exception>() {
                            @Override
                            public void onComplete(org.jivesoftware.smack.packet.IQ result) {
                                // RESULT means success. ERROR with a message shows the server's
                                // text. Anything else, including null, shows "Error".
                                if (result != null && result.getType() == org.jivesoftware.smack.packet.IQ.Type.RESULT) {
                                    presenter.showToast("Invite sent", Toast.LENGTH_SHORT);
                                } else if (result != null && result.getType() == org.jivesoftware.smack.packet.IQ.Type.ERROR && result.getError() != null && result.getError().getMessage() != null) {
                                    presenter.showToast(result.getError().getMessage(), Toast.LENGTH_SHORT);
                                } else {
                                    presenter.showToast("Error", Toast.LENGTH_SHORT);
                                }
                            }

                            @Override
                            public void onError(Exception error) {
                                if (error != null && error.getMessage() != null) {
                                    presenter.showToast(error.getMessage(), Toast.LENGTH_SHORT);
                                } else {
                                    presenter.showToast("Error", Toast.LENGTH_SHORT);
                                }
                            }

                            @Override
                            public void anyway() {
                                presenter.hideProgressDialog();
                                presenter.hostFragment.getHostActivity().onBackPressed();
                            }
                        });
                    } else {
                        presenter.showToast("Error", Toast.LENGTH_SHORT);
                        presenter.hostFragment.getHostActivity().onBackPressed();
                    }

                }
            }
        });
    }
}
