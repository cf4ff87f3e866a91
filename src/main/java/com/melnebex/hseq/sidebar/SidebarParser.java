/*
 * Parses sidebar.json on a background thread into modules and reports on the main thread. Any read
 * or parse error becomes null in doInBackground, and onPostExecute sends both null and an empty
 * list to parsingFailed, so parsingCompleted receives at least one module. As AsyncTask requires,
 * the task is started with execute from the main thread.
 */
package com.melnebex.hseq.sidebar;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnebex.hseq.models.SidebarModule;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

/**
 * Reads the sidebar's modules from the asset sidebar.json in the background.
 */
public class SidebarParser extends AsyncTask<Void, Void, List<SidebarModule>> {

    public interface SidebarParserListener {
        void parsingCompleted(List<SidebarModule> results);

        void parsingFailed();
    }

    private final Context context;
    private final SidebarParserListener listener;

    public SidebarParser(Context context, SidebarParserListener listener) {
        // Application context, so the running task keeps no activity alive.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    protected List<SidebarModule> doInBackground(Void... params) {
        try (Reader reader = new InputStreamReader(context.getAssets().open("sidebar.json"), "UTF-8")) {
            return new Gson().fromJson(reader, new TypeToken<List<SidebarModule>>() { }.getType());
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<SidebarModule> results) {
        if (results == null || results.isEmpty()) {
            listener.parsingFailed();
        } else {
            listener.parsingCompleted(results);
        }
    }
}
