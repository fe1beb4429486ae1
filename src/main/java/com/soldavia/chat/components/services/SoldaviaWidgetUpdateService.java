package com.soldavia.chat.components.services;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.soldavia.chat.R;
import com.soldavia.chat.components.providers.SoldaviaWidgetProvider;
import com.soldavia.chat.ui.activities.LoginActivity;
import com.soldavia.chat.ui.activities.MainActivity;
import com.soldavia.chat.util.CommonUtils;

public class SoldaviaWidgetUpdateService extends Service
{
	public final static String EXTRA_MESSAGES_COUNT = CommonUtils.makeIntentExtraName(SoldaviaWidgetUpdateService.class, "messages_count");
	
	@Override public IBinder onBind(Intent intent) {return null;}
	@Override public int onStartCommand(Intent intent, int flags, int startId)
	{
		final int intExtra = intent.getIntExtra(EXTRA_MESSAGES_COUNT, 0);
		
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				AppWidgetManager mgr = AppWidgetManager.getInstance(getApplicationContext());
				for (int appWidgetId : mgr.getAppWidgetIds(new ComponentName(getApplicationContext(), SoldaviaWidgetProvider.class)))
				{
					
					RemoteViews updateViews = new RemoteViews(getApplicationContext().getPackageName(), R.layout.ch_launcher_widget);
					initializeClick(getApplicationContext(), updateViews);
					updateCounter(updateViews, intExtra);
					mgr.updateAppWidget(appWidgetId, updateViews);
				}
			}
			
		}).run();
		
		stopSelf();
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	final void initializeClick(Context context, RemoteViews updateViews)
	{
		updateViews.setOnClickPendingIntent(R.id.widget_button, PendingIntent.getActivity(context, 0, MainActivity.makeStartIntent(LoginActivity.makeStartIntent(context), 1), 0));
	}
	
	final void updateCounter(RemoteViews updateViews, int messagesCount)
	{
		if (messagesCount > 0 && messagesCount < 100)
		{
			updateViews.setTextViewText(R.id.widget_talks_count, String.valueOf(messagesCount));
			updateViews.setViewVisibility(R.id.widget_talks_count, View.VISIBLE);
		}
		else if (messagesCount < 1)
		{
			updateViews.setViewVisibility(R.id.widget_talks_count, View.INVISIBLE);
		}
		else if (messagesCount > 99)
		{
			updateViews.setTextViewText(R.id.widget_talks_count, "");
			updateViews.setViewVisibility(R.id.widget_talks_count, View.VISIBLE);
		}
	}

}
