/*
 * Writes log lines about screens opening and closing and channels being chosen, with a
 * process-wide count of open screens.
 */
package taltanor.ru.lite.util;

import android.util.Log;

import data.model.channel.Channel;

/**
 * Records in the app's log the screens that are open and the channels chosen.
 */
public class ScreenTracker {

    private static final String TAG = "ScreenTracker";
    /**
     * Raised and lowered with no bound, so unbalanced calls leave it negative or ever-growing.
     */
    private static int openScreens = 0;

    /**
     * Synchronized on the class so concurrent opens and closes do not lose updates to the counter.
     */
    public static synchronized void onScreenOpened() {
        openScreens++;
        Log.i(TAG, "screen opened, open: " + openScreens);
    }

    public static synchronized void onScreenClosed() {
        openScreens--;
        Log.i(TAG, "screen closed, open: " + openScreens);
    }

    public static void trackChannel(Channel channel) {
        Log.i(TAG, "channel: " + channel.getId() + " " + channel.getName());
    }
}
