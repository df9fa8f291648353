/*
 * Adapts the game's UnearthLogger interface to android.util.Log. Each level goes to the matching
 * Android method under one fixed tag, so all game output can be filtered together in logcat.
 */
package nub.android;

import android.util.Log;

import unearth.UnearthLogger;

public class UnearthAndroidLogger implements UnearthLogger {
    /**
     * Shared by every level so a single logcat tag filter catches all messages.
     */
    private final static String tag = "unearth";

    @Override
    public void i(String message) {
        Log.i(tag, message);
    }

    @Override
    public void v(String message) {
        Log.v(tag, message);
    }

    @Override
    public void w(String message) {
        Log.w(tag, message);
    }

    @Override
    public void w(String message, Throwable ex) {
        Log.w(tag, message, ex);
    }

    @Override
    public void e(String message) {
        Log.e(tag, message);
    }

    @Override
    public void e(String message, Throwable ex) {
        Log.e(tag, message, ex);
    }

    @Override
    public void d(String message) {
        Log.d(tag, message);
    }
}
