/*
 * Builds the hidden .hseq folder path under external storage once, when the class loads.
 */
package no.melnebex.utils;

import android.os.Environment;

public class Utils {
    public static final String TARGET_BASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.hseq/";
}
