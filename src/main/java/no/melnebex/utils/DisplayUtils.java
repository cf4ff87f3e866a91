/*
 * Caches the screen's pixel size and density in static fields; they stay 0 until init runs with an
 * activity.
 */
package no.melnebex.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class DisplayUtils {
    public static int screenWidth;
    public static int screenHeight;
    public static float density;

    public static void init(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        density = metrics.density;
    }
}
