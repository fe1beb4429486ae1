/*
 * A listener for a result or an error, followed by anyway.
 */
package com.soldavia.chat.model;

public interface Callback<T, E> {

    public void onComplete(T result);

    public void onError(E error);

    public void anyway();

}
