/*
 * Keeps a process-wide reference to the running Application subclass and offers static helpers
 * that use it for resources, the package manager, the input method and the main thread. onCreate
 * publishes the instance and getInstance blocks until then, so the helpers built on getInstance
 * also wait for onCreate. Instance methods track the visible activity from resume and pause events
 * that the caller reports.
 */
package com.synolin.utilities.android;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public abstract class BaseApplication extends Application {

    private static volatile BaseApplication instance;

    public static int getVersion() {
        Context context = getInstance();
        try {
            // versionCode is read from the PackageInfo of this app's own package name, and a
            // lookup failure surfaces as an unchecked RuntimeException.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            throw new RuntimeException("Could not get package name: " + nameNotFoundException);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (BaseApplication.class) {
            // Assigning under the lock the waiters hold, then calling notifyAll, wakes every
            // thread already parked in wait once the instance exists.
            instance = this;
            BaseApplication.class.notifyAll();
        }
    }

    // Waits until onCreate has published the instance.
    @SuppressWarnings("unchecked")
    public static <T extends BaseApplication> T getInstance() {
        // The volatile read lets callers skip the lock once the instance is set, and the second
        // read under the lock catches a publish that landed in between.
        BaseApplication result = instance;
        if (result == null) synchronized (BaseApplication.class) {
            result = instance;
            if (result == null) {
                boolean interrupted = false;
                // The loop rechecks after every wake because wait can return spuriously or on
                // interrupt; an interrupt does not end the wait but is remembered, and the flag is
                // restored on exit.
                do {
                    try {
                        BaseApplication.class.wait();
                    } catch (InterruptedException e) {
                        interrupted = true;
                    }
                    result = instance;
                } while(result == null);
                if (interrupted) Thread.currentThread().interrupt();
            }
        }
        return (T) result;
    }

    public static void softInputMethodStateManage(View view, boolean showKeyboard) {
        InputMethodManager inputMethodManager = (InputMethodManager)BaseApplication.<BaseApplication>getInstance()
                .getSystemService(INPUT_METHOD_SERVICE);
        if (showKeyboard) {
            view.requestFocus();
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            view.clearFocus();
        }
    }
    public static void setComponentEnabledSetting(Class<?> component, int state, int flags) {
        Context context = getInstance();
        PackageManager packageManager = context.getPackageManager();
        assert packageManager != null;
        packageManager.setComponentEnabledSetting(new ComponentName(context, component), state, flags);
    }

    public static String[] getStringArray(int id) {
        return BaseApplication.<BaseApplication>getInstance().getResources().getStringArray(id);
    }

    public static int getInteger(int id) {
        return BaseApplication.<BaseApplication>getInstance().getResources().getInteger(id);
    }

    // Not getMainThreadHandler: Context has an instance method of that name (API 28), which a
    // static method cannot hide.
    public static Handler getMainHandler() {
        return MainThreadHandler.mainThreadHandler;
    }

    public static void runOnUiThread(Runnable command, boolean bypassHandler) {
        // With bypassHandler true on the main thread, the command finishes before this returns; in
        // every other case it is queued and runs on a later loop turn.
        if (bypassHandler && Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
            command.run();
        } else {
            getMainHandler().post(command);
        }
    }

    public static void runOnUiThread(Runnable command) {
        getMainHandler().post(command);
    }

    public static void runOnUiThread(Runnable command, long delay) {
        getMainHandler().postDelayed(command, delay);
    }

    private String activityVisible, topActivity;
    public boolean isActivityBackground() {
        return TextUtils.isEmpty(activityVisible);
    }
    public void activityResumed(String className) {
        topActivity = activityVisible = className;
    }
    public void activityPaused(String className) {
        // Clearing only on a matching name tolerates late pauses: resume B and then pause A leaves
        // B visible, and topActivity keeps the last resumed name even after that activity pauses.
        if (className.equals(activityVisible)) {
            activityVisible = null;
        }
    }
    public String getTopActivity() {
        return topActivity;
    }
}
