/*
 * Static reads and writes of the settings screen's switches, a minutes value, the loading profile
 * and a colon-separated radio-states string, all in one SharedPreferences file named "settings".
 * Each setter applies its own edit, so values are in memory at once and written to disk later.
 * Getters never fail on a missing key and return a fixed default instead.
 */
package taltanor.ru.mathlibrary;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * The settings screen's values and the loading profile, kept in SharedPreferences. Defaults are
 * those of the settings screen's fields.
 */
public class SettingsStore {

    /**
     * These four names are the keys of the map getRadioStates returns, in the order of the flags
     * in the stored string.
     */
    public static final String KEY_RADIO_ONE = "radio_one";
    public static final String KEY_RADIO_TWO = "radio_two";
    public static final String KEY_RADIO_THREE = "radio_three";
    public static final String KEY_CATEGORY_ONE = "category_one";

    /**
     * Every accessor here goes through this one file, so keys must be unique across all the
     * settings.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * The default is returned whenever the key has never been written.
     */
    private static boolean get(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    private static void put(Context context, String key, boolean value) {
        // apply updates the in-memory values at once, so a get right after a put sees the new
        // value.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Defaults to true, like the third and sixth options; the other switches default to false.
     */
    public static boolean isFirstOptionEnabled(Context context) {
        return get(context, "first_option", true);
    }

    public static void setFirstOptionEnabled(Context context, boolean enabled) {
        put(context, "first_option", enabled);
    }

    public static boolean isSecondOptionEnabled(Context context) {
        return get(context, "second_option", false);
    }

    public static void setSecondOptionEnabled(Context context, boolean enabled) {
        put(context, "second_option", enabled);
    }

    public static boolean isThirdOptionEnabled(Context context) {
        return get(context, "third_option", true);
    }

    public static void setThirdOptionEnabled(Context context, boolean enabled) {
        put(context, "third_option", enabled);
    }

    public static boolean isFourthOptionEnabled(Context context) {
        return get(context, "fourth_option", false);
    }

    public static void setFourthOptionEnabled(Context context, boolean enabled) {
        put(context, "fourth_option", enabled);
    }

    public static boolean isFifthOptionEnabled(Context context) {
        return get(context, "fifth_option", false);
    }

    public static void setFifthOptionEnabled(Context context, boolean enabled) {
        put(context, "fifth_option", enabled);
    }

    public static boolean isSixthOptionEnabled(Context context) {
        return get(context, "sixth_option", true);
    }

    public static void setSixthOptionEnabled(Context context, boolean enabled) {
        put(context, "sixth_option", enabled);
    }

    public static boolean isCategoryTwoEnabled(Context context) {
        return get(context, "category_two", false);
    }

    public static void setCategoryTwoEnabled(Context context, boolean enabled) {
        put(context, "category_two", enabled);
    }

    public static boolean isCategoryThreeEnabled(Context context) {
        return get(context, "category_three", false);
    }

    public static void setCategoryThreeEnabled(Context context, boolean enabled) {
        put(context, "category_three", enabled);
    }

    public static boolean isMainSwitchEnabled(Context context) {
        return get(context, "main_switch", false);
    }

    public static void setMainSwitchEnabled(Context context, boolean enabled) {
        put(context, "main_switch", enabled);
    }

    /**
     * Only written here; nothing in this class reads it back.
     */
    public static void setMainSwitchChanged(Context context, boolean changed) {
        put(context, "main_switch_changed", changed);
    }

    /**
     * Like the change flag above, this is written but not read by this class.
     */
    public static void setMainSwitchChangePending(Context context, boolean pending) {
        put(context, "main_switch_change_pending", pending);
    }

    /**
     * Read-only here; this class has no setter for it.
     */
    public static boolean hasUiMessage(Context context) {
        return get(context, "ui_message", false);
    }

    public static int getTimeMinutes(Context context) {
        // 10 minutes when nothing has been stored.
        return prefs(context).getInt("time_minutes", 10);
    }

    public static void setTimeMinutes(Context context, int minutes) {
        prefs(context).edit().putInt("time_minutes", minutes).apply();
    }

    /**
     * The profile the channels are loaded for; the text before its first ":" is the subscription
     * count.
     */
    public static String getProfile(Context context) {
        // The default "3" has no ":", so the whole string is the subscription count.
        return prefs(context).getString("profile", "3");
    }

    /**
     * Stored as given, with no check of its format; getRadioStates does the parsing.
     */
    public static void setRadioStates(Context context, String states) {
        prefs(context).edit().putString("radio_states", states).apply();
    }

    /**
     * Parses the "1:0:0:1" string of setRadioStates: radio one, two, three, category one. Null when
     * nothing is stored.
     */
    public static HashMap<String, Boolean> getRadioStates(Context context) {
        String states = prefs(context).getString("radio_states", null);
        if (states == null) {
            return null;
        }
        // Any flag other than "1", such as "true" or "0", counts as false.
        String[] flags = states.split(":");
        String[] keys = {KEY_RADIO_ONE, KEY_RADIO_TWO, KEY_RADIO_THREE, KEY_CATEGORY_ONE};
        HashMap<String, Boolean> result = new HashMap<>();
        for (int i = 0; i < keys.length; i++) {
            // Missing flags count as false: "1:0:1" gives radio one true, two false, three true
            // and category one false.
            result.put(keys[i], i < flags.length && flags[i].equals("1"));
        }
        return result;
    }
}
