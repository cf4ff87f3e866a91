/*
 * Sets up, once as the process starts, the ActiveAndroid database, the Font Awesome icons for
 * Iconify views and the FileDownloader library, before any activity runs.
 */
package com.melnebex.hseq;

import android.app.Application;

import com.activeandroid.ActiveAndroid;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.liulishuo.filedownloader.FileDownloader;

public class HSEQApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ActiveAndroid.initialize(this);
        Iconify.with(new FontAwesomeModule());
        FileDownloader.setup(this);
    }
}
