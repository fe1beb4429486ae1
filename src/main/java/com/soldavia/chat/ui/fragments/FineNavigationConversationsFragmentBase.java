/*
 * Base class for the conversation-list fragments. A subclass hook creates the presenter during
 * construction. The presenter is bound once the view exists, resumed in onResume and unbound in
 * onDestroyView. The action-bar listener sends the add button to the subclass's
 * startNewChatActivity and the popup button to an overflow menu. That menu sorts the list through
 * the presenter, opens the friends, store or settings screens, or sends an invite by mail (with a
 * cached welcome image) or by SMS. Subclasses supply only the presenter and the new-chat
 * behaviour.
 */
package com.soldavia.chat.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;

import com.soldavia.chat.R;
import com.soldavia.chat.model.client.items.ChatRoom;
import com.soldavia.chat.presenter.FineNavigationConversationsFragmentPresenterBase;
import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.ui.activities.ChatActivity;
import com.soldavia.chat.ui.activities.MainActivity;
import com.soldavia.chat.ui.activities.SupStoreActivity;
import com.soldavia.chat.ui.holders.ActionBarHandleGeneric;
import com.soldavia.chat.ui.holders.ActionBarHolder;
import com.soldavia.chat.util.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class FineNavigationConversationsFragmentBase<A extends BaseActivity & ActionBarHolder.Host<? extends ActionBarHolder<A>>>
        extends FineNavigationListFragment<A, ActionBarHandleGeneric<A>> {
    /**
     * Assigned once in the constructor from createPresenter and shared by the lifecycle callbacks
     * and the popup-menu handlers.
     */
    final FineNavigationConversationsFragmentPresenterBase<A, ?> presenter;

    public FineNavigationConversationsFragmentBase() {
        // createPresenter runs inside the base constructor, before any subclass field initializer,
        // so an override must not depend on its own instance fields.
        this.presenter = this.createPresenter();
    }


    /**
     * Skips the launch when getHostActivity returns null; otherwise opens the chat screen for the
     * room's JID.
     */
    public void startExistedChatActivity(ChatRoom room) {
        A activity = this.getHostActivity();
        if (activity != null)
            ChatActivity.start(activity, room.getRoomJid());
    }

    /**
     * A new PopupMenu is inflated on every tap, so the item title set below always matches the
     * page current at the moment the menu is built.
     */
    final void showPopupMenuAB(View view) {
        PopupMenu popup = new PopupMenu(getActivity(), view);
        // The title of item index 2 is set at runtime. The action_friends case below repeats the
        // same page-2 check at click time, so the label and the destination agree.
        popup.getMenuInflater().inflate(R.menu.menu_conversations_ab, popup.getMenu());
        // page 2 of the coarse navigation is the supStore
        if (getCoarseNavigationFragment().getCurrentPage() == 2)
            popup.getMenu().getItem(2).setTitle("supStore");
        else
            popup.getMenu().getItem(2).setTitle("My Friends");
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Every branch, including ids with no case, returns true, so each click counts as
                // handled.
                switch (item.getItemId()) {
                    case R.id.menu_conversations_sort_recent:
                        presenter.sortMostRecentUP();
                        break;

                    case R.id.menu_conversations_sort_oldest:
                        presenter.sortOldestUP();
                        break;

                    case R.id.action_friends:
                        if (getCoarseNavigationFragment().getCurrentPage() == 2) {
                            Intent intent = new Intent(getHostActivity(),SupStoreActivity.class);
                            getHostActivity().startActivity(intent);
                        }
                        else {
                            ((MainActivity)getHostActivity()).setCurrentPage(R.id.profile, null);
                            // This case and the settings case differ only in this flag: false here
                            // and true below. Both move MainActivity to the profile page and swap
                            // in a new address-book fragment, and both require the host to be a
                            // MainActivity for the cast to succeed.
                            BaseActivity.setSettingsActivity(false);
                            ((MainActivity)getHostActivity()).switchFragment(new CoarseNavigationAddressBookFragment(), false);
                        }
                        break;

                    case R.id.action_settings:
                        ((MainActivity)getHostActivity()).setCurrentPage(R.id.profile, null);
                        BaseActivity.setSettingsActivity(true);
                        ((MainActivity)getHostActivity()).switchFragment(new CoarseNavigationAddressBookFragment(), false);
                        break;

                    case R.id.menu_conversations_mail:
                        // The welcome image is copied from assets into the external cache only
                        // when it is not already there, so later taps reuse the existing copy.
                        File outputFile = new File(getHostActivity().getExternalCacheDir(),"soldavia_welcome.jpg");
                        if(!outputFile.exists()) {
                            AssetManager assetManager = getHostActivity().getAssets();
                            InputStream inputStream = null;
                            OutputStream outputStream = null;
                            try {
                                inputStream = assetManager.open("soldavia_welcome.jpg");
                                outputStream = new FileOutputStream(outputFile);
                                copyFile(inputStream, outputStream);
                                inputStream.close();
                                outputStream.flush();
                                outputStream.close();
                            } catch (IOException e) {
                                CommonUtils.closeQuietly(inputStream);
                                CommonUtils.closeQuietly(outputStream);
                                // The partial file is removed after a failed copy, so the next tap
                                // retries the copy instead of attaching a truncated image.
                                outputFile.delete();
                            }
                        }
                        // ACTION_SENDTO with a bare mailto: Uri limits the chooser to mail apps.
                        // The image, when copied, travels as EXTRA_STREAM.
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.putExtra(Intent.EXTRA_SUBJECT, getHostActivity().getString(R.string.subject));
                        intent.putExtra(Intent.EXTRA_TEXT, getHostActivity().getString(R.string.invite_message));
                        // After a failed copy the file is gone, so the mail still goes out with
                        // subject and text but no attachment.
                        if (outputFile.exists())
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(outputFile));
                        intent.setData(Uri.parse("mailto:"));
                        getHostActivity().startActivity(Intent.createChooser(intent, "Send mail..."));

                        break;

                    case R.id.menu_conversations_sms:
                        String message;
                        message = getHostActivity().getString(R.string.invite_message);
                        sendSMS(message);
                        break;
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * On API 19 and later, the text goes out as an ACTION_SEND text/plain intent, pinned to the
     * default SMS app when one is reported. Below 19, it uses ACTION_VIEW on an sms: URI with an
     * sms_body extra. Both paths wrap the intent in a chooser and add FLAG_ACTIVITY_NEW_TASK.
     */
    final void sendSMS(String text) {
        if(Build.VERSION.SDK_INT >= 19) { // At least KitKat
            String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(getHostActivity());
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
            // When getDefaultSmsPackage returns null, no package is set, and the chooser offers
            // every app that accepts text/plain.
            if (defaultSmsPackageName != null)
            {
                sendIntent.setPackage(defaultSmsPackageName);
            }
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getHostActivity().startActivity(Intent.createChooser(sendIntent, "Send SMS..."));
        }
        else  { // For early versions, show chooser
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.setData(Uri.parse("sms:"));
            sendIntent.putExtra("sms_body", text);
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getHostActivity().startActivity(Intent.createChooser(sendIntent,"Send SMS..."));
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, writing only the count actually read. A
     * 2,348-byte asset becomes writes of 1024, 1024 and 300 bytes. Neither stream is closed here;
     * the caller owns both.
     */
    final void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }


    // Android lifecycle
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding after super.onViewCreated means the view hierarchy exists when the presenter
        // attaches to it.
        this.presenter.bindView();
    }


    // UX callbacks & implementation

    @Override
    public void onPrepareActionBar(ActionBarHandleGeneric<A> ab) {
        super.onPrepareActionBar(ab);

        // handle action button taps
        ab.setActionButtonPressedListener(new ActionBarHolder.OnActionButtonPressedListener() {
            @Override
            public void actionButtonClick(Activity activity, View view, int resId) {
                // The add and popup buttons are handled here. Any other id falls through to the
                // listener's default actionButtonClick.
                switch(resId) {
                    case R.id.action_conversations_add:
                        startNewChatActivity();
                        break;

                    case R.id.action_conversations_popup:
                        showPopupMenuAB(view);
                        break;

                    default:
                        super.actionButtonClick(activity, view, resId);
                        break;
                }
            }
        });
    }

    @Override
    public void onReleaseActionBar(ActionBarHandleGeneric<A> ab) {
        // The listener is cleared before the superclass release, so the action bar keeps no
        // reference to this fragment afterwards.
        ab.setActionButtonPressedListener(null);
        super.onReleaseActionBar(ab);
    }


    @Override
    public void onResume() {
        super.onResume();
        this.presenter.onResume();
    }

    @Override
    public void onDestroyView() {
        // The presenter is unbound before super.onDestroyView, while the views it used still
        // exist.
        presenter.unbindView();
        super.onDestroyView();
    }


    // Construction
    abstract protected FineNavigationConversationsFragmentPresenterBase<A, ?> createPresenter();


    // Abstract
    abstract protected void startNewChatActivity();


}
