/*
 * Callback base with an empty anyway hook, so subclasses supply only onComplete and onError.
 */
package com.soldavia.chat.model.util;

public abstract class Callback<R, E> implements com.soldavia.chat.model.Callback<R, E> {

	@Override
	public void anyway() {
	}

}
