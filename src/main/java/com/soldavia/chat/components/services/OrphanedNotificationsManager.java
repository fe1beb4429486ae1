/*
 * Clears the app's notifications when they outlive the process that posted them, then stops
 * itself. Once started, START_STICKY makes the system restart the service after its process is
 * killed, delivering a null intent, which is the case handled here. Removing the app's task from
 * recents does the same.
 */
package com.soldavia.chat.components.services;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.soldavia.chat.SoldaviaApplication;

public class OrphanedNotificationsManager extends Service
{

	private static final String TAG = OrphanedNotificationsManager.class.getSimpleName();
	
	
	private static Intent makeStartIntent(Context context)
	{
		return new Intent(context, OrphanedNotificationsManager.class);
	}
	
	public static void startService(Context context)
	{
		context.startService(makeStartIntent(context));
	}
	
	public static void stopService(Context context)
	{
		context.stopService(makeStartIntent(context));
	}
	
	
	private void cancelOrphanedNotifications()
	{
		SoldaviaApplication.cancelAllNotifications();
		
		stopSelf();
	}
    
    @Override public int onStartCommand(Intent intent, int flags, int startId)
    {
    	// A normal start passes the intent built by makeStartIntent, so a null intent marks a
    	// restart by the system after process death.
    	if(intent == null)
    	{
    		cancelOrphanedNotifications();
    	}
    	
    	return START_STICKY;
    }
    
    @TargetApi(14)
    @Override public void onTaskRemoved(Intent rootIntent)
    {
    	cancelOrphanedNotifications();
	}

    @Override public IBinder onBind(Intent arg0) { throw new UnsupportedOperationException(TAG + " is not designed to be bound."); }
	
}
