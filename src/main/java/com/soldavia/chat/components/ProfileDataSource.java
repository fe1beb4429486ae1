/*
 * Keeps the current user's profile as a single cached item, stored as JSON in SharedPreferences
 * and kept in step with the user's vCard on the XMPP server. A query reads the stored JSON. If
 * none is stored, the calling thread blocks on a monitor while a task posted to a queue thread
 * loads the vCard, stores it and wakes the caller. A write saves the vCard on the server first and
 * commits the JSON only if that succeeds. The queue thread is reference-counted: each post
 * acquires it, each completed post releases it, and it quits when the count returns to zero.
 * Changes and erasures are posted as notifications.
 */
package com.soldavia.chat.components;

import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.soldavia.chat.model.client.DataSource;
import com.soldavia.chat.model.client.items.Profile;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.model.remote.XMPPChatServerBase;
import com.soldavia.chat.model.util.Callback;
import com.synolin.utilities.android.notify.LazyHandlerThread;
import com.synolin.utilities.android.notify.NotificationCenter;
import com.synolin.utilities.common.Ref;
import com.synolin.utilities.concurrent.CountGate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.packet.VCard;

public class ProfileDataSource extends DataSource<String, Profile> {
	private static final String TAG = ProfileDataSource.class.getSimpleName();
	
	/**
	 * Preferences key for the profile JSON and the only itemStorage key, since ProfileWrapper
	 * reports it as its distinct attribute.
	 */
	final static String PROFILE_ITEM_KEY = TAG + "::CurrentUserProfile_key";
	
	private static final int PROFILE_CHANGED = 131076;
	private static final int PROFILE_ERASED = 131077;
	
	private volatile SharedPreferences prefs;
	private volatile LazyHandlerThread queueThread;
	/**
	 * Number of posts not yet finished on queueThread; creation, counting and quitting all happen
	 * under this object's lock.
	 */
	private final AtomicInteger queueThreadSemaphore = new AtomicInteger(0);
	
	final Object loadProfileMonitor = new Object();
	
	public void initSharedPreferences(SharedPreferences sharedPreferences) {
		prefs = sharedPreferences;
		// Clears the cache first so only the profile stored in the new preferences is dispatched;
		// a null result from fromJSON dispatches nothing.
		clearCache();
		Profile item = Profile.fromJSON(sharedPreferences.getString(PROFILE_ITEM_KEY, ""));
		if (item != null) {
			dispatchUpdateItem(wrapProfile(item), false);
		}
	}
	
	public SharedPreferences getSharedPreferences() {
		return prefs;
	}

	public Profile getCachedProfile() {
		Profile item = itemStorage.get(PROFILE_ITEM_KEY);
		if (item != null) {
			// A copy is returned so callers can't alter the cached instance.
			item = item.copy();
		}
		return item;
	}
	
	private static ProfileWrapper wrapProfile(Profile item) {
		return new ProfileWrapper(item);
	}

	/**
	 * Wraps in place, so the list must support set, as Arrays.asList does; items already wrapped
	 * are left as they are.
	 */
	private static Collection<Profile> wrapProfiles(List<Profile> l) {
		if (l == null) {
			return null;
		}
		int size = l.size();
		for (int i = 0; i < size; ++i) {
			Profile item = l.get(i);
			if (item instanceof ProfileWrapper) {
				continue;
			}
			l.set(i, wrapProfile(item));
		}
		return l;
	}
	
	private static Collection<Profile> wrapProfiles(Profile... itemSet) {
		return itemSet == null ? null : wrapProfiles(Arrays.asList(itemSet));
	}
	
	ProfileDataSource() {
		/* empty constructor */
	}
	
	private static boolean quitQueueThread(LazyHandlerThread queueThread) {
		// quitSafely exists from API 18; older versions use quit, which drops messages still
		// pending.
		return Build.VERSION.SDK_INT < 18 ? queueThread.quit() : queueThread.quitSafely();
	}
	
	final void releaseQueueThread() {
		synchronized (queueThreadSemaphore) {
			// At zero the thread quits and the field is cleared, so the next acquire builds a new
			// thread; a negative count means more releases than acquires.
			int value = queueThreadSemaphore.decrementAndGet();
			if (value == 0) {
				quitQueueThread(queueThread);
				queueThread = null;
			} else if (value < 0) {
				throw new IllegalStateException("Queue thread semaphore state mismatch!");
			}
		}
	}
	
	private void acquireQueueThread(Runnable runnable) {
		// Creation and the count are taken under the semaphore lock; queueThread is volatile so
		// other threads see the new instance.
		LazyHandlerThread thread;
		synchronized (queueThreadSemaphore) {
			if (queueThread == null) {
				if (queueThreadSemaphore.get() != 0) {
					throw new IllegalStateException("Queue thread semaphore state mismatch!");
				}
				queueThread = new LazyHandlerThread(ProfileDataSource.class.getSimpleName() + "-queue-thread");
			}
			queueThreadSemaphore.incrementAndGet();
			thread = queueThread;
		}
		// If the post fails, the runnable never runs and its release never comes, so the count is
		// balanced here.
		if (!thread.getHandler().post(runnable)) {
			releaseQueueThread();
		}
	}
	
	/**
	 * Only the first vCard is used, and the cache is updated only after the commit succeeds, so
	 * the cache and preferences agree.
	 */
	final void updateProfile(Collection<VCard> vcards) {
		if (vcards != null) {
			Iterator<VCard> i = vcards.iterator();
			if (i.hasNext()) {
				Profile item = (new Profile()).convertFrom(i.next());
				SharedPreferences.Editor prefsEditor = getSharedPreferences().edit();
				prefsEditor.putString(PROFILE_ITEM_KEY, Profile.toJSON(item));
				if (prefsEditor.commit()) {
					dispatchUpdateItem(wrapProfile(item), false);
				}
			}
		}
	}
	
	/**
	 * Returns true only when a load task was posted; callers wait on the monitor only in that
	 * case.
	 */
	private boolean loadProfileAsync() {
		// while the server is locked no profile is loaded, so any waiting thread is released at once
		if (XMPPChatServer.getInstance().isServerLocked()) {
			synchronized (loadProfileMonitor) {
				loadProfileMonitor.notify();
			}
			return false;
		} else {
			// The posted task's server task notifies the monitor and releases the queue thread on
			// every outcome.
			// Posted by loadProfileAsync; hands the vCard load to the XMPP server's task queue.
			acquireQueueThread(new Runnable() {
				@Override
				public void run() {
					XMPPChatServer.submitTask(new XMPPChatServerBase.ServerTask("serverTaskLoadProfile") {
						public void notifyLoadProfileMonitor() {
							synchronized (loadProfileMonitor) {
								loadProfileMonitor.notify();
							}
							releaseQueueThread();
						}

						@Override
						public void perform(XMPPConnection c) throws XMPPException {
							try {
								VCard v = new VCard();
								v.load(c);
								// stores the loaded profile before the waiting thread is woken up
								updateProfile(Arrays.asList(v));
							} finally {
								// Runs even if the load throws, so the waiting thread always wakes
								// and the queue thread is released.
								notifyLoadProfileMonitor();
							}
						}

						@Override
						public void onNotConnected(XMPPConnection c) {
							// releases the thread waiting for the profile
							notifyLoadProfileMonitor();
						}
					});
				}
			});
			return true;
		}
	}

	@Override
	protected Collection<Profile> onQueryItems() {
		Collection<Profile> results = null;
		// Stays true when stored data was found or the cache was already filled; in those cases a
		// background refresh from the server is started on exit.
		boolean finished = true;
		try {
			if (itemStorage.isEmpty()) {
				String profileJSON = getSharedPreferences().getString(PROFILE_ITEM_KEY, null);
				if (TextUtils.isEmpty(profileJSON)) {
					finished = false;
					// the calling thread is about to wait for a safe and complete cache load completion
					synchronized (loadProfileMonitor) {
						// The load is started while holding the monitor, so the server task can't
						// notify before wait has released it, and the wakeup can't be lost.
						if (loadProfileAsync()) {
							try {
								loadProfileMonitor.wait();
							} catch (InterruptedException e) {
								// Restores the interrupt flag; preferences are still re-read and
								// may be empty, which returns null.
								Thread.currentThread().interrupt();
							}
							profileJSON = getSharedPreferences().getString(PROFILE_ITEM_KEY, null);
						}
					}
					if (TextUtils.isEmpty(profileJSON)) {
						return results;
					}
				}
				Profile profile = Profile.fromJSON(profileJSON);
				results = wrapProfiles(profile);
			}
		} finally {
			// Refreshes from the server whenever this call didn't already block on a load, even
			// when the cache was non-empty and null is returned.
			if (finished) {
				loadProfileAsync();
			}
		}
		return results;
	}

	@Override
	protected Collection<Profile> onWriteItems(Collection<Profile> itemSet) {
		// Copies the collection so iteration doesn't depend on the caller's collection.
		List<Profile> lst = new ArrayList<Profile>(itemSet);

		SharedPreferences.Editor prefsEditor = getSharedPreferences().edit();
		VCard vCard = new VCard();
		Ref spinWait = new Ref();
		final AtomicBoolean saved = new AtomicBoolean(false);
		// Only the first profile is handled: the loop returns, or breaks on the first iteration,
		// including when conversion to a vCard fails.
		for (Profile profile : lst) {
			if (profile.convertTo(vCard)) {
				// Carries the editor the callback fills and the vCard and Ref keys of the gate it
				// opens.
				acquireQueueThread(new Runnable() {
					@Override
					public void run() {
						XMPPChatServer.saveVCard(vCard, new Callback<Void, XMPPException>() {
							@Override
							public void onComplete(Void result) {
								prefsEditor.putString(ProfileDataSource.PROFILE_ITEM_KEY, Profile.toJSON(profile));
								saved.set(true);
							}

							@Override
							public void onError(XMPPException error) {
								// the profile is not stored when the vCard couldn't be saved
							}

							@Override
							public void anyway() {
								// Opens the gate the writing thread waits on and balances this
								// post's acquire of the queue thread.
								CountGate.increment(vCard, spinWait);
								releaseQueueThread();
							}
						});
					}
				});
				// Blocks the writing thread until the callback increments the gate keyed by this
				// vCard and Ref.
				CountGate.await(vCard, spinWait);
				// Commits only after the server save succeeded; onComplete has already put the
				// JSON into this same editor.
				if (saved.get() && prefsEditor.commit()) {
					return wrapProfiles(profile);
				}
			}
			break;
		}
		return null;
	}

	@Override
	protected Collection<Profile> onEraseItems(Collection<Profile> itemSet) {
		List<Profile> lst = new ArrayList<Profile>(itemSet);
		
		SharedPreferences.Editor prefsEditor = getSharedPreferences().edit();
		for (Profile profile : lst) {
			// The single key is removed whatever the given profile holds, and only the first
			// profile is returned.
			prefsEditor.remove(PROFILE_ITEM_KEY);
			if (prefsEditor.commit()) {
				return wrapProfiles(profile);
			} else {
				break;
			}
		}
		return null;
	}

	@Override
	protected void onItemUpdate(Profile oldProfile, Profile newProfile) {
		int type;
		if (newProfile != null) {
			type = PROFILE_CHANGED;
		} else if (oldProfile != null) {
			newProfile = oldProfile;
			type = PROFILE_ERASED;
		} else {
			throw new Error("Oh no! This should not happen anyway!");
		}
		NotificationCenter.postNotification(type, newProfile);
	}

	public static ProfileDataSource getInstance() {
		return UserProfileStorageSingleton.INSTANCE;
	}
	

	/**
	 * Every wrapped profile reports the same distinct attribute, so the cache holds one slot; copy
	 * returns a plain Profile, not a wrapper.
	 */
	static final class ProfileWrapper extends Profile {
		public ProfileWrapper() {
			/* empty constructor */
		}

		public ProfileWrapper(Profile sourceItem) {
			this.fill(sourceItem);
		}

		@Override
		public String getDistinctAttribute() {
			return ProfileDataSource.PROFILE_ITEM_KEY;
		}

		@Override
		public Profile copy(boolean deep) {
			return new Profile().fill(this);
		}

	}

	static final class UserProfileStorageSingleton {
		/**
		 * Built when the holder class is first initialized, which happens on the first getInstance
		 * call.
		 */
		public final static ProfileDataSource INSTANCE = new ProfileDataSource();

		private UserProfileStorageSingleton() {
			/* empty private constructor to prevent external instantiations */
		}
	}
}
