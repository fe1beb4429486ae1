/*
 * Delivers task callbacks on the main looper. What 3 calls onFinish and 2 calls onCancelled, each
 * with the first payload item, while 1 calls onProgress with the whole array. Any other code is
 * ignored.
 */
package com.synolin.utilities.android.background;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

@SuppressLint("HandlerLeak")
final class TaskResultHandler extends Handler {

	TaskResultHandler(Looper mainLooper) {
		super(mainLooper);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		final TaskMessage<Object> message = (TaskMessage<Object>) msg.obj;
		assert message != null;
		switch (msg.what) {
		// finished
		case 3:
			message.task.onFinish(message.data[0]);
			break;

		// progress update
		case 1:
			message.task.onProgress(message.data);
			break;

		// cancelled
		case 2:
			message.task.onCancelled(message.data[0]);
			break;
		}
	}
}
