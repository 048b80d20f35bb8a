/*
 * Keeps the ids of chosen channels, newest first, in one comma-joined string in SharedPreferences.
 */
package taltanor.ru.mathlibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import data.model.channel.Channel;

/**
 * The ids of the channels chosen, newest first, kept in SharedPreferences as "id,id,...".
 */
public class ChannelHistory {

    /**
     * Synchronized so two adds in one process cannot each read the old string and overwrite each
     * other's result.
     */
    public static synchronized void add(Context context, Channel channel) {
        SharedPreferences prefs = context.getSharedPreferences("channel_history", Context.MODE_PRIVATE);
        // An empty store splits into [""], which the next line removes.
        List<String> ids = new ArrayList<>(Arrays.asList(prefs.getString("ids", "").split(",")));
        ids.remove("");
        // Removing the id before inserting keeps each id once: "b,a" plus a gives "a,b". The list
        // is never trimmed.
        ids.remove(channel.getId());
        ids.add(0, channel.getId());
        prefs.edit().putString("ids", TextUtils.join(",", ids)).apply();
    }
}
