/*
 * Shared base for the app's activities. It tracks lifecycle state so that fragment transactions
 * and back-stack pops requested while they are not allowed are kept as linger tasks and replayed
 * on the next onStart or onResume. Fragments are added or replaced with their class name as tag,
 * and getFragment relies on that tag to find them again. On start, unless the activity is marked
 * as the login activity, it announces presence on the chat connection or starts a login. It owns
 * one reusable progress dialog and one message popup, and it sends back and key events to
 * registered listeners before the default handling.
 */
package com.soldavia.chat.ui.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.R;
import com.soldavia.chat.components.ContactDataSource;
import com.soldavia.chat.components.ImageCacheManager;
import com.soldavia.chat.components.ProfileDataSource;
import com.soldavia.chat.components.cache.AmazonAwareImageDownloader;
import com.soldavia.chat.components.services.SessionManager;
import com.soldavia.chat.model.client.items.ChatMessage;
import com.soldavia.chat.model.client.items.Contact;
import com.soldavia.chat.model.client.items.Mood;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.model.util.Callback;
import com.soldavia.chat.ui.dialogs.AlertDialogBase;
import com.soldavia.chat.ui.fragments.BaseFragment;
import com.synolin.utilities.android.BaseApplication;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.packet.VCard;

/**
 * Base class of the app's activities. It adds the following:
 * <ul>
 *     <li>some features to ease Fragment transactions.
 *     </li>
 *     <li>scheduling tasks depending on Activity state.
 *     </li>
 *     <li>views for displaying User Avatar and Moods.
 *     </li>
 *     <li>ProgressDialog.
 *     </li>
 *     <li>The ability to show messages in PopupWindow.
 *     </li>
 * </ul>
 */
public abstract class BaseActivity extends AppCompatActivity{

    private static final String TAG =  BaseActivity.class.getSimpleName();

    /**
     * Listeners are asked in turn by onBackPressed; returning true consumes the press and skips
     * the default handling.
     */
    public static interface OnBackPressedListener {
        boolean onBackPressed();
    }

    /**
     * Returning true stops the event from reaching the default activity handling.
     */
    public static interface OnKeyDownListener {
        boolean onKeyDown(int keyCode, KeyEvent event);
    }

    /**
     * The single message popup. Each showMessagePopup call replaces it, and it is dismissed on
     * pause and on destroy.
     */
    PopupWindow popupWindow;
    /**
     * Keys into lingerTasks: tasks under 0 are posted from onStart, tasks under 1 from onResume.
     */
    protected static final int RUN_LINGER_ON_START = 0x00;
    protected static final int RUN_LINGER_ON_RESUME = 0x01;
    /**
     * Records which lifecycle callback ran last. updateFragment, popBackStackUpTo and the
     * isDestroyed fallback read it, so every lifecycle override below reports its state to it.
     */
    protected FragmentActivityLifecycleStateTracker lifecycleStateTracker = new FragmentActivityLifecycleStateTracker(this);
    /**
     * Pending tasks grouped by linger key; a key is absent when nothing is queued for it.
     */
    private final SparseArray<Collection<Runnable>> lingerTasks = new SparseArray<>(0);
    /**
     * Separate loaders by index: 0 loads avatar images, 1 loads mood images.
     */
    final ImageLoader cacheAvatars = ImageCacheManager.getImageLoader(0);
    final ImageLoader cacheMoods = ImageCacheManager.getImageLoader(1);

    private boolean isLoginActivity;

    // To persist a state of settings activity
    private static boolean mSettingsActivity = false;

    /**
     * A set, so adding a duplicate fails in addOnBackPressedListener, and the order in which
     * listeners are asked is not defined.
     */
    private final Set<OnBackPressedListener> backPressedListeners = new HashSet<>();

    /**
     * Default listener that never consumes a key, so keyDownListener is never null and onKeyDown
     * needs no null check.
     */
    private static final OnKeyDownListener KEY_DOWN_LISTENER_STUB = new OnKeyDownListener() {
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            return false;
        }
    };

    private OnKeyDownListener keyDownListener = KEY_DOWN_LISTENER_STUB;

    @Override
    public boolean isDestroyed(){
        // From API 17 the platform's own destroyed flag is used; older versions fall back to the
        // tracker, which onDestroy updates.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? super.isDestroyed() : lifecycleStateTracker.isInDestroyedState();
    }

    /**
     * Creates the fragment through its public no-arg constructor. Any reflection failure is
     * rethrown unchecked, so a wrong class name crashes the caller.
     */
    protected static Fragment instantiateFragment(String name) {
        try {
            // A class that is not a Fragment fails at this cast with a ClassCastException, which
            // is not wrapped.
            return (Fragment)Class.forName(name).newInstance();
        } catch ( InstantiationException e ) {
            throw new RuntimeException(e);
        } catch ( IllegalAccessException e ) {
            throw new RuntimeException(e);
        } catch ( ClassNotFoundException e ) {
            throw new RuntimeException(e);
        }
    }



    /**
     * To persist a state of settings activity
     */
    public static void setSettingsActivity(boolean settingsActivity) {
        // The flag is a static field, so every activity instance shares it and it lasts for the
        // life of the process.
        mSettingsActivity = settingsActivity;
    }
    /**
     * To persist a state of settings activity
     * @return Whether is settings activity
     */
    public static Boolean isSettingsActivity(){
        return mSettingsActivity;
    }

    /**
     * Adds one {@link Runnable} to be run after onStart/onResume of Activity.
     * @param lingerKey The key of linger. Currently can be RUN_LINGER_ON_RESUME,
     *                  RUN_LINGER_ON_START
     * @param task The task
     * @return The result of adding the task to the linger collection.
     */
    protected boolean scheduleLingerTask(int lingerKey,  Runnable task) {
        // The task list for a key is created on first use, and tasks run in the order they were
        // scheduled.
        Collection<Runnable> tasks = lingerTasks.get(lingerKey);
        if (tasks == null) {
            lingerTasks.put(lingerKey, tasks = (tasks = new ArrayList<>(1)));
        }

        // The list is an ArrayList, whose add always returns true.
        return tasks.add(task);
    }

    /**
     * Hands every task queued under the key to BaseApplication.runOnUiThread, then drops the list
     * and its key so no task is handed over twice. Nothing happens when no task is queued.
     */
    protected void postLingerTasks(int lingerKey) {
        Collection<Runnable> tasks = lingerTasks.get(lingerKey);
        if (tasks != null) { // Post all
            for (Runnable task: tasks) {
                BaseApplication.runOnUiThread(task);
            }
            tasks.clear();
            lingerTasks.remove(lingerKey);
        }
    }
    public boolean isLoginActivity() {
        // When true, onStart skips the presence and login handling.
        return isLoginActivity;
    }

    public void setIsLoginActivity(boolean isLoginActivity) {
        this.isLoginActivity = isLoginActivity;
    }

    /**
     * Update fragment (add or replace) or schedule the same task to run on next Resume.
     * @param fragment fragment to update
     * @param saveInBackStack save this transaction in back stack
     * @param add whether fragment should be added (or replaced otherwise)
     */
    protected void updateFragment(Fragment fragment, boolean saveInBackStack, boolean add) {
        // When the tracker forbids transactions, for example after onSaveInstanceState, the same
        // request is queued for the next onResume. UpdateFragmentTask calls back into this method,
        // so the check is made again at that point.
        if (!lifecycleStateTracker.areFragmentManipulationsAllowed()) {
            scheduleLingerTask(RUN_LINGER_ON_RESUME, new UpdateFragmentTask(fragment, saveInBackStack, add));
        } else {
            // The class name serves as both the fragment tag and the back-stack entry name, which
            // getFragment and popBackStackUpTo look up.
            String tag = fragment.getClass().getName();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

            if (add) {
                fragmentTransaction.add(getFragmentContainerId(), fragment, tag);
            } else {
                fragmentTransaction.replace(getFragmentContainerId(), fragment, tag);
            }

            if (saveInBackStack) {
                fragmentTransaction.addToBackStack(tag);
            }

            // commit is asynchronous, so the fragment is not yet attached when this method
            // returns.
            fragmentTransaction.commit();
        }
    }

    /**
     * Try to replace container's fragment with a new one. If transactions are not allowed right now
     * (e.g. inside {@code onSaveInstanceState}), then operation will be performed on next Resume.
     * @param fragment fragment to replace
     * @param saveInBackStack whether to save this transaction in backstack
     */
    public void switchFragment(Fragment fragment, boolean saveInBackStack) {
        updateFragment(fragment, saveInBackStack, false);
    }

    public void addFragment(Fragment fragment, boolean saveInBackStack) {
        updateFragment(fragment, saveInBackStack, true);
    }

    public void switchFragment(String name, boolean save) {
        // The fragment is created right away, even if the transaction itself ends up deferred.
        Fragment fragment = instantiateFragment(name);
        switchFragment(fragment, save);
    }

    public void addFragment(String name, boolean save) {
        Fragment fragment = instantiateFragment(name);
        addFragment(fragment, save);
    }

    public void switchFragment(Class<? extends BaseFragment> clazz, boolean save) {
        switchFragment(clazz.getName(), save);
    }

    public void addFragment(Class<? extends BaseFragment> clazz, boolean save) {
        addFragment(clazz.getName(), save);
    }

    public <T extends BaseFragment> T getFragment(Class<T> clazz) {
        // Looks up the class-name tag set in updateFragment and returns null if no fragment of
        // that class was added that way. The cast is unchecked.
        return (T) getSupportFragmentManager().findFragmentByTag(clazz.getName());
    }

    /**
     * @return Currently displayed (Resumed) fragment or null, if there's no such fragment
     * or it's not fully attached to activity.
     */
    public Fragment getCurrentFragment() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(getFragmentContainerId());
        if (currentFragment == null || !currentFragment.isAdded()) {
            return null;
        }

        return currentFragment;
    }

    /**
     * Try to pop backstack immediately or
     * schedule this transaction to be performed during next onResume.
     *
     * @param clazz fragment class
     * @param flags popping BackStackFlags
     */
    public void popBackStackUpTo(Class<? extends  BaseFragment<?>> clazz, int flags) {
        // Only the saved state defers the pop here, while updateFragment asks the tracker whether
        // manipulations are allowed.
        if (lifecycleStateTracker.isInSavedState()) {
            scheduleLingerTask(RUN_LINGER_ON_RESUME, new PopBackStackUpToTask(clazz, flags));
        } else {
            // With a null class only the top entry is popped. With flags 0 the named entry itself
            // stays, and POP_BACK_STACK_INCLUSIVE removes it as well.
            getSupportFragmentManager().popBackStackImmediate(
                    clazz != null ? clazz.getName() : null, flags);
        }
    }

    public void popBackStackUpTo( Class<? extends  BaseFragment<?>> clazz) {
        popBackStackUpTo(clazz, 0);
    }

    public void clearBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        // Reads the entry count once and queues that many asynchronous pops. They run later on the
        // main thread, so the stack is not yet empty when this method returns.
        for (int len = fm.getBackStackEntryCount(), i = 0; i < len; ++i) {
            fm.popBackStack();
        }
    }

    /**
     * With forAddedOnly, only non-null fragments that are currently added count. Otherwise any
     * entry in the manager's list counts.
     */
    protected boolean hasFragments(boolean forAddedOnly){
        List<Fragment> fragments = getSupportFragmentManager().getFragments();

        if(forAddedOnly){
            if (fragments != null) {
                for( Fragment f : fragments) {
                    if( f != null && f.isAdded() ) {
                        return true;
                    }
                }
            }

            return false;
        }

        return fragments != null && !fragments.isEmpty();
    }

    protected boolean hasFragments(){
        return hasFragments(false);
    }

    /**
     * @return container id for fragments
     */
    protected abstract int getFragmentContainerId();

    /**
     * Reuses one dialog per activity and does nothing while the activity is finishing. Touching
     * outside never closes the dialog, and back cancels it only when a dismiss listener is given.
     * A dialog that is already showing just gets the new text and listener.
     */
    public final void showProgressDialog(String progressMessage, DialogInterface.OnDismissListener onDismissListener){
        if( !isFinishing() ){
            if(mProgressDialog==null){
                mProgressDialog = new ProgressDialog(this);
            }
            mProgressDialog.setText(progressMessage);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setCancelable(onDismissListener != null);
            mProgressDialog.setOnDismissListener(onDismissListener);

            if( !mProgressDialog.isShowing() ){
                mProgressDialog.show();
            }
        }
    }

    public final void showProgressDialog(int stringId, DialogInterface.OnDismissListener onDismissListener){
        showProgressDialog(getString(stringId), onDismissListener);
    }

    public final void showProgressDialog(String progressMessage){
        showProgressDialog(progressMessage,null);
    }

    public final void showProgressDialog(int stringId){
        showProgressDialog(getString(stringId),null);
    }

    public final void showProgressDialog(DialogInterface.OnDismissListener onDismissListener){
        showProgressDialog(getString(R.string.general_please_wait), onDismissListener);
    }

    public void showProgressDialog(){
        showProgressDialog((DialogInterface.OnDismissListener) null);
    }

    /**
     * Dropping the reference makes the next showProgressDialog create a fresh dialog. onStop calls
     * this, so the dialog never outlives a stop.
     */
    public void hideProgressDialog(){
        if(mProgressDialog!=null){
            if(mProgressDialog.isShowing()){
                mProgressDialog.dismiss();
            }
            mProgressDialog = null;
        }
    }

    private ProgressDialog mProgressDialog;

    /**
     * Dimmed dialog that shows one line of text; its text view exists only after onCreate.
     */
    class ProgressDialog extends AlertDialogBase {
        private TextView progressMessage;

        public ProgressDialog(Context context) {
            super(context);
        }

        public CharSequence getText() {
            return progressMessage != null ? progressMessage.getText() : null;
        }

        public void setText(final CharSequence text) {
            // Before onCreate the text is kept in a runnable. A later call replaces that runnable,
            // so only the last text set before the dialog shows is applied.
            if (progressMessage == null) { // dialog view not created yet
                this.setTextLingerTask = new Runnable() {
                    @Override
                    public void run() {
                        // By now progressMessage is set, so this call takes the direct branch.
                        setText(text);
                        setTextLingerTask = null;
                    }
                };
            } else {
                progressMessage.setText(text);
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Dims the activity behind by a factor of 0.35 and keeps the soft keyboard hidden
            // while the dialog is up.
            getWindow().getAttributes().dimAmount = 0.35f;
            getWindow().getAttributes().flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            getWindow().getAttributes().softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;

            setCustomView(R.layout.dialog_progress);
            progressMessage = (TextView)findViewById(R.id.dialog_progress_text);

            if (setTextLingerTask != null) {
                setTextLingerTask.run(); // Delayed text from setText()
            }
        }

        Runnable setTextLingerTask;
    }

    /**
     * Deferred pop queued by popBackStackUpTo. Running it calls that method again, so the pop is
     * deferred once more if the state is still saved.
     */
    class PopBackStackUpToTask implements Runnable {
        public PopBackStackUpToTask(Class<? extends  BaseFragment<?>> clazz, int flags) {
            this.fragmentClass = clazz;
            this.flags = flags;
        }

        @Override
        public void run() {
            popBackStackUpTo(fragmentClass, flags);
        }

        private final Class<? extends  BaseFragment<?>> fragmentClass;
        private final int flags;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Each lifecycle override reports its state to the tracker, and the fragment and pop
        // helpers depend on these reports being current.
        lifecycleStateTracker.reportStateCreated();
        getClass().getSimpleName();
        getResources().getConfiguration().toString();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reported before super, so the restored state is already recorded while super runs.
        lifecycleStateTracker.reportStateRestored();
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Login activities skip this block. With a cached profile and a usable connection,
        // presence is set to available. With no usable connection, a login starts if the device is
        // online, and a short toast is shown otherwise. A usable connection without a cached
        // profile does nothing.
        if (!isLoginActivity) {
            if(ProfileDataSource.getInstance().getCachedProfile()!= null && XMPPChatServer.isConnectionUsable()) {
                XMPPChatServer.sendPacket(new Presence(Presence.Type.available));
            } else {
                if (!XMPPChatServer.isConnectionUsable()) {
                    if(SoldaviaApplication.getInstance().isOnline()) {
                        SessionManager.login(getApplicationContext());
                    } else {
                        Toast.makeText(this, R.string.general_error_noConnection, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        // Start tasks are posted before the tracker records the started state.
        postLingerTasks(RUN_LINGER_ON_START);
        lifecycleStateTracker.reportStateStarted();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Fragment updates and pops that were queued while transactions were not allowed are
        // handed over here, before the tracker records the resumed state.
        postLingerTasks(RUN_LINGER_ON_RESUME);
        lifecycleStateTracker.reportStateResumed();
        // Reports the foreground activity by its simple class name; onPause reports the matching
        // pause.
        SoldaviaApplication.getInstance().activityResumed(getClass().getSimpleName());
    }

    @Override
    protected void onPause(){
        SoldaviaApplication.getInstance().activityPaused(getClass().getSimpleName());
        lifecycleStateTracker.reportStatePaused();
        // The popup belongs to this window, so it is closed before the activity leaves the
        // foreground.
        if(popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // From here on the tracker marks the state as saved, and fragment changes are queued
        // instead of committed.
        lifecycleStateTracker.reportStateSaved();
    }

    @Override
    protected void onStop(){
        lifecycleStateTracker.reportStateStopped();
        hideProgressDialog();
        super.onStop();
    }

    /**
     * An empty or null path shows the bundled default avatar. Otherwise the avatar loader fetches
     * the image from a URI built by the downloader.
     */
    private void displayAvatar(String path, ImageView imageView){
        if(TextUtils.isEmpty(path)){
            imageView.setImageResource(R.drawable.default_avatar);
        }else{
            cacheAvatars.displayImage(AmazonAwareImageDownloader.getImageUriFor(
                    "chiemoavatars", path), imageView);
        }
    }

    private void displayMood(String moodImage, ImageView imageView){
        // The image name is wrapped in a Mood with an empty second field to reuse its loading
        // logic; an empty image name shows the default mood drawable.
        Mood model = new Mood(moodImage,"");

        if(!TextUtils.isEmpty(model.getMoodImage())){
            model.checkBitmapAndLoad(imageView, cacheMoods);
        } else {
            imageView.setImageResource(R.drawable.default_mood);
        }
    }

    public void showMessagePopup(final ChatMessage message){
        // Uses the cached contact for the sender when there is one. Otherwise the sender's vCard
        // is loaded asynchronously, converted into a Contact, and the popup is shown from the
        // callback. A failed load shows nothing.
        Contact contact = ContactDataSource.getInstance().getCachedItem(message.getSender());
        if (contact == null) {
            XMPPChatServer.loadVCard(message.getSender(), new Callback<VCard, XMPPException>() {
                @Override
                public void onComplete(VCard data) {
                    Contact c = new Contact();
                    c.convertFrom(data);
                    showMessagePopup(message, c);
                }

                @Override
                public void onError(XMPPException e) {
                    // No popup is shown if the vCard can't be loaded
                }
            });
        } else {
            showMessagePopup(message, contact);
        }
    }

    /**
     * Actual showing of Popup
     *
     * @see #showMessagePopup(com.soldavia.chat.model.client.items.ChatMessage)
     */
    final void showMessagePopup(final ChatMessage message, Contact contact){
        // Any previous popup is closed first, even when the new message is then skipped.
        if (popupWindow != null){
            popupWindow.dismiss();
        }

        // Messages replayed from history sync never pop up.
        if(message.isFromSyncHistory()){
            return;
        }
        popupWindow = new PopupWindow(BaseActivity.this);

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.message_popup, null);
        layout.findViewById(R.id.message_popup_root).setBackgroundColor(Color.WHITE);
        layout.findViewById(R.id.message_type_icon).setVisibility(View.GONE);

        ((TextView) layout.findViewById(R.id.messageUsername)).setText(contact.getDisplayName());
        ((TextView)layout.findViewById(R.id.phone)).setText(contact.getPhone());
        ((TextView)layout.findViewById(R.id.message)).setText(message.getDisplayText());

        displayAvatar(contact.getAvatarUri(), (ImageView)layout.findViewById(R.id.userImage));
        displayMood(message.getMoodImage(), (ImageView)layout.findViewById(R.id.mood));


        popupWindow.setContentView(layout);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        TypedValue tv = new TypedValue();
        // The popup is shown only if the theme defines actionBarSize. For example, 56dp at density
        // 2.0 gives 112 px, so the popup's top sits at y = 168.
        if ( getTheme().resolveAttribute(R.attr.actionBarSize, tv, true) ) {
            int actionBarHeight = TypedValue.complexToDimensionPixelSize(
                    tv.data, getResources().getDisplayMetrics());
            // Place the popup one and a half action bar heights from the top
            popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0,
                    (int)(actionBarHeight * 1.5));
        }

        // Auto-closes after four seconds. The runnable reads popupWindow when it fires, so it
        // closes whichever popup is showing at that moment, which may be a newer one.
        SoldaviaApplication.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        }, 4000L);
    }

    @Override
    protected void onDestroy(){
        // The popup is dismissed here as well as in onPause.
        lifecycleStateTracker.reportStateDestroyed();
        if(popupWindow != null){
            popupWindow.dismiss();
        }
        super.onDestroy();
    }

    public void addOnBackPressedListener(OnBackPressedListener listener){
        // Null is ignored, and registering the same listener twice throws an Error.
        if(listener != null && !(backPressedListeners.add(listener))){
            throw new Error("This back press listener is registered already!");
        }
    }

    public void removeOnBackPressedListener(OnBackPressedListener listener){
        if(listener != null){
            backPressedListeners.remove(listener);
        }
    }

    @Override
    public void onBackPressed() {
        // The first listener that returns true consumes the press; if none does, the default back
        // handling runs.
        for (OnBackPressedListener backPressedListener : backPressedListeners){
            if(backPressedListener.onBackPressed()){
                return;
            }
        }
        super.onBackPressed();
    }

    public void setOnKeyDownListener(OnKeyDownListener listener){
        // Passing null restores the stub, so no listener intercepts keys any more.
        this.keyDownListener = listener != null ? listener : KEY_DOWN_LISTENER_STUB;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if(keyDownListener.onKeyDown(keyCode,event)){
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Deferred fragment update,
     * see {@link #updateFragment(android.support.v4.app.Fragment, boolean, boolean)}.
     */
    class UpdateFragmentTask implements Runnable {

        /**
         * Holds the arguments of a deferred updateFragment call, which run repeats.
         */
        public UpdateFragmentTask(Fragment fragment, boolean saveInBackStack, boolean add) {
            this.fragment = fragment;
            this.saveInBackStack = saveInBackStack;
            this.add = add;
        }

        @Override
        public void run() {
            updateFragment(fragment, saveInBackStack, add);
        }

        private final Fragment fragment;
        private final boolean saveInBackStack;
        private final boolean add;
    }
}
