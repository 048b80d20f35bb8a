/*
 * Works out a grid's column count from the screen orientation.
 */
package taltanor.ru.mathlibrary;

import android.content.Context;
import android.content.res.Configuration;

public class GridUtils {

    /**
     * The given column count in landscape, half of it (at least one) in portrait.
     */
    public static int getSpanCount(Context context, int landscapeColumns, int orientation) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return landscapeColumns;
        }
        // Any orientation other than landscape halves the count: 5 gives 2, and 1 gives max(1, 0)
        // = 1.
        return Math.max(1, landscapeColumns / 2);
    }
}
