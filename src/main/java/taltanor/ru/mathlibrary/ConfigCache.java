/*
 * Stores the last channel config as a JSON string together with the profile it was saved under,
 * and rebuilds a ChannelList from it on demand. The profile is kept so callers can compare it with
 * the current one.
 */
package taltanor.ru.mathlibrary;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import data.model.channel.ChannelList;

/**
 * The last loaded channel config and the profile it was loaded for.
 */
public class ConfigCache {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("config_cache", Context.MODE_PRIVATE);
    }

    public static String getSavedProfile(Context context) {
        return prefs(context).getString("profile", null);
    }

    public static void save(Context context, String profile, JSONObject config) {
        // Profile and config go in one edit, so they are stored as a pair and never one without
        // the other.
        prefs(context).edit().putString("profile", profile).putString("config", config.toString()).apply();
    }

    /**
     * The cached channels, or null when nothing is cached.
     */
    public static ChannelList getChannels(Context context) {
        String config = prefs(context).getString("config", null);
        try {
            // No stored config and a config that does not parse both give null, so callers have
            // one case for no usable cache.
            return config == null ? null : new ChannelList(new JSONObject(config));
        } catch (JSONException e) {
            return null;
        }
    }
}
