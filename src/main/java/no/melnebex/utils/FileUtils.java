package no.melnebex.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class FileUtils {

    public static void init() {
        new File(Utils.TARGET_BASE_PATH).mkdirs();
    }

    /**
     * A content URI of the app's FileProvider from API 24 on, where file URIs may not leave the
     * app; a file URI below.
     */
    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= 24) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }
}
