/*
 * Runs a HandlerThread that starts itself and builds its Handler on the first getHandler call,
 * caching it in a volatile field with double-checked locking. Subclasses pick the Handler through
 * createHandler, which must use the given Looper. quit and quitSafely clear the cached Handler.
 */
package com.synolin.utilities.android.notify;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

// helper class
public class LazyHandlerThread extends HandlerThread {
    private volatile Handler handler;

    public LazyHandlerThread(final String name) {
        super(name);
    }

    public LazyHandlerThread(final String name, final int priority) {
        super(name, priority);
    }

    /**
     * <b>You are not allowed to use another {@link Handler} with another {@link Looper}!</b>
     */
    protected Handler createHandler(final Looper looper) {
        return new Handler(looper);
    }

    /**
     * getLooper blocks until the started thread has prepared its Looper, so the Handler is always
     * built after that.
     */
    public final Handler getHandler() {
        Handler h = handler;
        if (h == null) {
            synchronized (this) {
                h = handler;
                if (h == null) {
                    if (!this.isAlive())
                        start();

                    final Looper looper = getLooper();
                    assert looper != null;

                    h = handler = createHandler(looper);
                    // A subclass Handler bound to any Looper other than this thread's is rejected
                    // with an Error.
                    if (!looper.equals(h.getLooper())) {
                        throw new Error("You are not allowed to use any Looper except the provided one!");
                    }
                }
            }
        }
        return h;
    }

    @Override
    public void run() {
        super.run();
    }

    private void clearHandler() {
        handler = null;
    }

    @Override
    public boolean quit() {
        clearHandler();
        return super.quit();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public boolean quitSafely() {
        clearHandler();
        return super.quitSafely();
    }
}
