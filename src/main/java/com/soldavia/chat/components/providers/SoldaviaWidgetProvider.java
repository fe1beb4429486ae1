package com.soldavia.chat.components.providers;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.database.Dao;
import com.soldavia.chat.components.ProfileDataSource;
import com.soldavia.chat.components.services.SoldaviaWidgetUpdateService;
import com.soldavia.chat.model.client.items.ChatMessage;

public class SoldaviaWidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Intent intent = new Intent(context.getApplicationContext(), SoldaviaWidgetUpdateService.class);
		this.addExtraUnreadMessagesCount(intent);
		context.startService(intent);
	}

	public static void addExtraUnreadMessagesCount(Intent intent) {
		if (Dao.isRegistered(ChatMessage.class)) {
			final int unreadMessages = Dao.getDao(ChatMessage.class)
					.count("sender != ? AND deliveryState != ?",
							new String[]{ProfileDataSource.getInstance().getCachedProfile().getFullJid(),
									String.valueOf(4)});
			intent.putExtra(SoldaviaWidgetUpdateService.EXTRA_MESSAGES_COUNT, unreadMessages);
		}
	}
}
