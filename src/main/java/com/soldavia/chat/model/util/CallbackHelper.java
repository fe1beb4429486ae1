/*
 * Lets callers invoke a callback without null checks by swapping a missing one for a shared stub
 * whose methods do nothing.
 */
package com.soldavia.chat.model.util;

public class CallbackHelper {

	/**
	 * One raw-typed instance serves every T and E, since the stub never reads its arguments.
	 */
	private final static com.soldavia.chat.model.Callback CALLBACK_STUB = new com.soldavia.chat.model.Callback<Object, Object>() {

		@Override
		public void onComplete(Object data) {
		}

		@Override
		public void onError(Object error) {
		}

		@Override
		public void anyway() {
		}

	};

	public static <T, E> com.soldavia.chat.model.Callback<T, E> getNotNullCallback(
			com.soldavia.chat.model.Callback<T, E> callback) {
		com.soldavia.chat.model.Callback<T, E> retVal;
		if (callback == null) {
			retVal = CALLBACK_STUB;
		} else {
			retVal = callback;
		}
		return retVal;
	}

}
