/*
 * Static helpers for activities: a check that the device is online and a progress dialog builder.
 */
package no.melnebex.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ProgressBar;

public class CommonUtil {

    public static boolean isConnecting(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // True only when a network is active and connected; with no active network it is false.
        return info != null && info.isConnected();
    }

    /**
     * Built but not shown, and the back key cannot close it, so the caller must dismiss it on
     * every outcome.
     */
    public static AlertDialog loadProgressDialog(Context context, String message) {
        return new AlertDialog.Builder(context)
                .setView(new ProgressBar(context))
                .setMessage(message)
                .setCancelable(false)
                .create();
    }
}
