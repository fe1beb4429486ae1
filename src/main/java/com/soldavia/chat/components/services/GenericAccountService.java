/*
 * Registers a single device account for the signed-in chat user and keeps the system contacts
 * provider in step with the app's contacts. The service listens to app-wide notifications. A
 * session opening creates the account, and a session closing removes it. Each created or changed
 * contact is queued on a one-thread executor that writes it into system contacts under that
 * account. When the system binds the service it receives the nested authenticator, which refuses
 * interactive account creation and restores contacts when the account's removal is allowed.
 * onCreate must run before notifications arrive, since the executor is built there.
 */
package com.soldavia.chat.components.services;

import static com.soldavia.chat.constants.ApplicationConstants.NOTIFICATION_CONTACT_CHANGED;
import static com.soldavia.chat.constants.ApplicationConstants.NOTIFICATION_CONTACT_CREATED;
import static com.soldavia.chat.constants.ApplicationConstants.NOTIFICATION_SESSION_MANAGER_SESSION_CLOSED;
import static com.soldavia.chat.constants.ApplicationConstants.NOTIFICATION_SESSION_MANAGER_SESSION_OPEN;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.Toast;

import com.soldavia.chat.R;
import com.soldavia.chat.components.ContactsManager;
import com.soldavia.chat.components.ProfileDataSource;
import com.soldavia.chat.model.client.items.Contact;
import com.soldavia.chat.model.client.items.Profile;
import com.soldavia.chat.model.util.XMPPHelper;
import com.synolin.utilities.android.notify.NotificationCenter;
import com.synolin.utilities.android.notify.NotificationListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@Deprecated
public class GenericAccountService extends Service implements NotificationListener
{
	
	private static final String TAG = "GenericAccountService";
	public static final String CONTENT_AUTHORITY = "com.soldavia.chat.components.syncadapter";
	/**
	 * Seconds, as addPeriodicSync expects: 60 * 60 * 24 = 86,400, one day.
	 */
	private static final int SYNC_INTERVAL = 60 * 60 * 24; // 1 day
	
	
	/**
	 * Returns the lone account of the app's sync type, creating one from the cached profile when
	 * none exists; finding more than one is treated as an error. createSyncAccount dereferences
	 * the profile, so a null cached profile fails there.
	 */
	public static Account getSyncAccount(Context context) throws Exception
	{
		AccountManager accountManager = (AccountManager) context.getSystemService(ACCOUNT_SERVICE);
		
		Account[] accounts = accountManager.getAccountsByType(context.getString(R.string.sync_adapter_type));
		
		if (accounts.length > 1)
		{
			throw new Exception("There can't be more than one soldavia account in system at once.");
		}
		else if (accounts.length > 0)
		{
			return accounts[0];
		}
		else
		{
			return createSyncAccount(context, ProfileDataSource.getInstance().getCachedProfile());
		}
	}
	
	/**
	 * The account is named by the username part of the profile's JID and typed by the
	 * sync_adapter_type string, the same type getSyncAccount searches for.
	 */
	public static Account createSyncAccount(Context context, Profile profile)
	{
		// Create account, if it's missing.
		String username = XMPPHelper.getUsernameFromJid(profile.getShortJid());
		Account account = new Account(username, context.getString(R.string.sync_adapter_type));
		
		AccountManager accountManager = (AccountManager) context.getSystemService(ACCOUNT_SERVICE);
		// addAccountExplicitly returns false when the account already exists or cannot be added;
		// the sync settings are then skipped, but the same Account object is still returned, so
		// callers receive it either way.
		if (accountManager.addAccountExplicitly(account, null, null))
		{
			// Inform the system that this account supports sync
			ContentResolver.setIsSyncable(account, ContactsContract.AUTHORITY, 1);
			// Inform the system that this account is eligible for auto sync when the network is up
			ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);
			// Recommend a schedule for automatic synchronization. The system may modify this based on other scheduled syncs and network utilization.
			ContentResolver.addPeriodicSync(account, ContactsContract.AUTHORITY, new Bundle(), SYNC_INTERVAL);
		}
		
		return account;
	}
	
	/**
	 * Removal runs asynchronously with no callback, so its result is neither waited for nor
	 * checked; the system asks the authenticator's getAccountRemovalAllowed before removing.
	 */
	public static void deleteSyncAccount(Context context, Account account)
	{
		AccountManager accountManager = (AccountManager) context.getSystemService(ACCOUNT_SERVICE);
		accountManager.removeAccount(account, null, null);
	}
	
	private Authenticator mAuthenticator;
	private ExecutorService syncContactsExecutorService;
	
	@Override
	public void onCreate()
	{
		mAuthenticator = new Authenticator(this);
		
		NotificationCenter.registerListener(this);
		
		// One worker thread, so contact syncs run one at a time in the order their notifications
		// were queued.
		syncContactsExecutorService = Executors.newFixedThreadPool(1);
	}
	
	@Override
	public void onDestroy()
	{
		// Unregistering before shutdown stops new notifications from reaching an executor that
		// would reject them, while shutdown still lets already queued syncs finish.
		NotificationCenter.unregisterListener(this);
		
		syncContactsExecutorService.shutdown();
	}
	
	@Override
	public IBinder onBind(Intent intent)
	{
		// The account manager binds here to reach the authenticator; the instance built in
		// onCreate serves every bind.
		return mAuthenticator.getIBinder();
	}
	
	@Override
	public void handleNotificationMessage(int what, int arg1, int arg2, Object data)
	{
		switch (what)
		{
			case NOTIFICATION_CONTACT_CREATED:
			case NOTIFICATION_CONTACT_CHANGED:
			{
				// For these two codes the payload must be a Contact; any other type throws
				// ClassCastException on the notifying thread.
				final Contact contact = (Contact) data;
				
				syncContactsExecutorService.execute(new Runnable()
				{
					
					@Override
					public void run()
					{
						try
						{
							// Support contacts are never copied into system contacts.
							// getSyncAccount may create the account here if none exists yet; it
							// throws when several exist, and that error lands in the catch and is
							// only logged.
							if (!contact.isSupport())
							{
								ContactsManager.syncContact(getApplicationContext(), getSyncAccount(getApplicationContext()).name, contact);
							}
						}
						catch (Exception e)
						{
							String msg = "Error syncing contact " + contact.getNickname() + ". " + e.toString();
							Log.e(TAG, msg, e);
						}
					}
					
				});
				
				break;
			}
			case NOTIFICATION_SESSION_MANAGER_SESSION_OPEN:
				final Profile profile = (Profile) data;
				// Runs on the notifying thread rather than the executor; if the account already
				// exists nothing is changed.
				createSyncAccount(getApplicationContext(), profile);
				break;
			case NOTIFICATION_SESSION_MANAGER_SESSION_CLOSED:
				// With no account present, getSyncAccount first creates one from the cached
				// profile, which is then removed; any failure, including finding more than one
				// account, is swallowed so this case never throws.
				try
				{
					deleteSyncAccount(getApplicationContext(), getSyncAccount(getApplicationContext()));
				}
				catch (Exception e)
				{
					// ignore
				}
				break;
		}
	}
	
	/**
	 * Handles the system's account requests for this type: new accounts are refused and removal
	 * triggers a contacts restore. The token, feature and property operations throw
	 * UnsupportedOperationException, and confirmCredentials returns null.
	 */
	public class Authenticator extends AbstractAccountAuthenticator
	{
		
		Context mContext;
		
		/**
		 * Built during onCreate on the main thread, so it posts to the main looper; addAccount can
		 * be called on a binder thread, where a Toast cannot be shown directly.
		 */
		private final Handler mHandler = new Handler();
		
		public Authenticator(Context context)
		{
			super(context);
			
			mContext = context;
		}
		
		@Override
		public Bundle editProperties(AccountAuthenticatorResponse r, String s)
		{
			throw new UnsupportedOperationException();
		}
		
		@Override
		public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options)
		{
			final AccountManager accountManager = (AccountManager) mContext.getSystemService(ACCOUNT_SERVICE);
			Account[] accounts = accountManager.getAccountsByType(mContext.getString(R.string.sync_adapter_type));
			
			final String message;
			
			// The message differs only by whether an account of this type already exists; either
			// way the request fails, since accounts are made only by createSyncAccount.
			if (accounts.length > 0)
			{
				message = mContext.getString(R.string.add_account_message_multiple);
			}
			else
			{
				message = mContext.getString(R.string.add_account_message_restart);
			}
			
			Bundle result = new Bundle();
			
			// An error code with KEY_ERROR_MESSAGE reports failure to the caller instead of
			// returning an account.
			result.putInt(AccountManager.KEY_ERROR_CODE, 1);
			result.putString(AccountManager.KEY_ERROR_MESSAGE, message);
			
			mHandler.post(new Runnable()
			{
				public void run()
				{
					Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				}
			});
			
			return result;
		}
		
		@Override
		public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response, Account account) throws NetworkErrorException
		{
			// The base implementation allows removal by returning KEY_BOOLEAN_RESULT true.
			// Contacts are restored only when the result is a plain boolean that allows removal,
			// not an intent asking for user interaction.
			Bundle superResult = super.getAccountRemovalAllowed(response, account);
			
			if (superResult.containsKey(AccountManager.KEY_BOOLEAN_RESULT) && !superResult.containsKey(AccountManager.KEY_INTENT))
			{
				boolean removalAllowed = superResult.getBoolean(AccountManager.KEY_BOOLEAN_RESULT);
				
				if (removalAllowed)
				{
					ContactsManager.restoreContact(mContext);
				}
			}
			
			return superResult;
		}
		
		@Override
		public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options)
		{
			return null;
		}
		
		@Override
		public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options)
		{
			throw new UnsupportedOperationException();
		}
		
		@Override
		public String getAuthTokenLabel(String authTokenType)
		{
			throw new UnsupportedOperationException();
		}
		
		@Override
		public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options)
		{
			throw new UnsupportedOperationException();
		}
		
		@Override
		public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features)
		{
			throw new UnsupportedOperationException();
		}
	}
	
}
