/*
 * Runs document server calls on a shared thread pool and posts each listener callback to the main
 * thread, so listeners may touch views. login posts a urlencoded form and reads a token field from
 * the JSON reply. The document calls send the stored token and parse a JSON array into Document
 * objects. fetch turns any non-200 reply into an exception, which reaches onError as its toString
 * text, like parse errors do.
 */
package com.melnebex.hseq;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.melnebex.hseq.models.Document;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import no.melnebex.utils.AppConfiguration;
import no.melnebex.utils.SharedPreferencesHelper;

/**
 * Calls the document server in the background and answers on the main thread.
 */
public class NetworkService {

    public interface OnDocumentListListener {
        void onSuccess(List<Document> list);

        void onError(String e);
    }

    public interface OnLoginListener {
        void onSuccess(String token);

        void onError(String e);
    }

    private static final NetworkService instance = new NetworkService();
    /**
     * A cached pool gives each concurrent request a thread and reuses idle ones.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Gson gson = new Gson();

    public static NetworkService getInstance() {
        return instance;
    }

    public void login(final OnLoginListener listener, final String username, final String password) {
        final Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            try {
                // UTF-8 form encoding keeps an & or = in a password from splitting the form, e.g.
                // a&b is sent as a%26b.
                String form = "username=" + URLEncoder.encode(username, "UTF-8")
                        + "&password=" + URLEncoder.encode(password, "UTF-8");
                // If the reply has no token field, get returns null and getAsString throws, which
                // lands in onError.
                final String token = gson.fromJson(fetch("login", null, form), JsonObject.class).get("token").getAsString();
                handler.post(() -> listener.onSuccess(token));
            } catch (Exception e) {
                handler.post(() -> listener.onError(e.toString()));
            }
        });
    }

    public void getDocumentList(OnDocumentListListener listener, Context context, int page) {
        // e.g. page 2 requests documents?page=2 relative to the server URL.
        getDocuments(listener, context, "documents?page=" + page);
    }

    public void getDocument(OnDocumentListListener listener, Context context, String id) {
        // Encoding keeps a slash or space in the id inside one path segment.
        getDocuments(listener, context, "documents/" + Uri.encode(id));
    }

    private void getDocuments(final OnDocumentListListener listener, Context context, final String path) {
        // Read on the calling thread; with no stored token this is null and no Authorization
        // header is sent.
        final String token = new SharedPreferencesHelper(context).getValue(SharedPreferencesHelper.TOKEN);
        final Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            try {
                final List<Document> list = gson.fromJson(fetch(path, token, null),
                        new TypeToken<List<Document>>() { }.getType());
                handler.post(() -> listener.onSuccess(list));
            } catch (Exception e) {
                handler.post(() -> listener.onError(e.toString()));
            }
        });
    }

    /**
     * A GET, or a form POST when form is given; any answer but 200 is an IOException.
     */
    private String fetch(String path, String token, String form) throws IOException {
        URL url = new URL(AppConfiguration.getInstance().getServerUrl() + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        if (token != null) {
            connection.setRequestProperty("Authorization", token);
        }
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
        }
        // Any status but 200 fails here, including other 2xx codes such as 204.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode() + " for " + path);
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only at the input's start, so next returns the whole body,
            // and an empty body makes next throw.
            return scanner.useDelimiter("\\A").next();
        }
    }
}
