/*
 * Keeps the chosen theme as the enum constant's name under theme_mode in the private "theme"
 * preferences, and reads it back by that name.
 */
package taltanor.ru.mathlibrary;

import android.content.Context;

public class ThemeHelper {

    public enum ThemeMode {dark, standard}

    /**
     * The saved mode, dark when nothing is saved.
     */
    public static ThemeMode getThemeMode(Context context) {
        // valueOf throws IllegalArgumentException if the stored text is neither dark nor standard.
        return ThemeMode.valueOf(context.getSharedPreferences("theme", Context.MODE_PRIVATE)
                .getString("theme_mode", ThemeMode.dark.name()));
    }

    public static void saveThemeMode(ThemeMode themeMode, Context context) {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        context.getSharedPreferences("theme", Context.MODE_PRIVATE).edit()
                .putString("theme_mode", themeMode.name()).apply();
    }
}
