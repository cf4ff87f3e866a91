/*
 * Helpers the Robolectric tests share to act as Android and a user would. They build a local
 * document server once per JVM and start activities from intents. They poll a condition while
 * idling the main looper, and chain launch, login and the main screen. launch and logIn point the
 * app at the server through shared preferences before the splash opens. Both return the next
 * intent rather than an activity, so the caller decides when to open it.
 */
package com.melnebex.hseq;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.IBinder;
import android.view.MotionEvent;
import android.widget.EditText;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.sun.net.httpserver.HttpServer;

import documentserver.DocumentServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import no.melnebex.hseq.poweron.R;
import no.melnebex.utils.SharedPreferencesHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Drives the app as Android and a user would, against the document server stand-in. */
public final class TestApp {
    /**
     * Written into users.properties by serverUrl and typed into the login form by logIn; they must
     * match for /login to return a token.
     */
    public static final String USER = "anna";
    public static final String PASSWORD = "secret";
    /**
     * Cached for the JVM's life, so the temp data and the server are built only once for all
     * tests.
     */
    private static String serverUrl;

    /** The server on this machine with 25 documents: 01 Link, 02 HTML, 03-05 uploads, the rest HTML. */
    public static synchronized String serverUrl() throws Exception {
        if (serverUrl == null) {
            Path data = Files.createTempDirectory("documents");
            Files.createDirectories(data.resolve("documents"));
            Files.createDirectories(data.resolve("files"));
            Files.write(data.resolve("users.properties"), (USER + "=" + PASSWORD).getBytes());
            // Holds two /Type /Page entries, so the PDFView stub reports 2 pages for plan.pdf.
            Files.write(data.resolve("files/plan.pdf"), "%PDF-1.4 1 0 obj<</Type /Page>>endobj 2 0 obj<</Type /Page>>endobj".getBytes());
            Files.write(data.resolve("files/list.docx"), "PK words".getBytes());
            for (int i = 1; i <= 25; i++) {
                // %02d gives ids 01 to 25, whose file names sort in numeric order. With the
                // server's 20-per-page listing, page 0 holds 01-20 and page 1 holds 21-25.
                String id = String.format("%02d", i);
                // {server} stays literal in the files; the server swaps in its own address when it
                // sends a document.
                String extra = i == 1 ? "\"type\":\"Link\",\"document_url\":\"{server}/files/list.docx\""
                        : i == 2 ? "\"type\":\"Html\",\"content\":\"<p>Body</p>\",\"last_changes\":\"<p>Changed</p>\""
                        : i == 3 ? upload("plan.pdf", "plan.pdf") : i == 4 ? upload("list.docx", "list.docx")
                        : i == 5 ? upload("../escape.pdf", "plan.pdf")
                        : "\"type\":\"Html\",\"content\":\"<p>Text " + id + "</p>\"";
                Files.write(data.resolve("documents/" + id + ".json"), ("{\"id\":\"" + id + "\",\"title\":\"Doc " + id
                        + "\",\"category\":\"HSE\",\"document_type\":\"Manual\",\"update_date\":\"1500000000\"," + extra + "}").getBytes());
            }
            serverUrl = start(data);
        }
        return serverUrl;
    }

    private static String upload(String name, String file) {
        return "\"type\":\"Upload\",\"enclosures\":[{\"filename\":\"" + name + "\",\"picpath\":\"{server}/files/" + file + "\"}]";
    }

    public static String start(Path data) throws Exception {
        // Port 0 lets the system choose a free port, and the URL is built from the port actually
        // bound, with a trailing slash.
        HttpServer server = DocumentServer.start(0, data);
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    /**
     * Polls up to 500 times. Each round runs main-looper tasks due in the next 20 ms, then sleeps
     * 20 ms of real time, giving about 10 s before failing with "timed out". A condition that is
     * already true returns without idling.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        boolean done = false;
        for (int i = 0; i < 500 && !(done = condition.getAsBoolean()); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue("timed out", done);
    }

    /** Starts the activity that the intent names, as Android does. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        // The intent must name a component, or getComponent gives null and this throws. A wrong T
        // fails with ClassCastException at the caller.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the activity that the given one asks for. */
    public static Intent started(Activity from) throws InterruptedException {
        // A one-element array lets the lambda hand back the intent, since captured locals must be
        // effectively final.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The launcher's tap on the app, pointed at the server; then a touch, or the splash screen's time. */
    public static Intent launch(Intent extras, String serverUrl, boolean touch) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferencesHelper sph = new SharedPreferencesHelper(app);
        // Committed before the splash opens, so the app reads this address on start.
        sph.putValue(SharedPreferencesHelper.SERVER_URL, serverUrl);
        sph.commit();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).putExtras(extras);
        Activity splash = open(launch);
        Intent[] next = new Intent[1];
        waitFor(() -> {
            if (touch) {
                // With touch, a new ACTION_DOWN at (1,1) reaches the splash on every poll until it
                // starts a screen. Without touch, the splash's own timer must do so within
                // waitFor's limit.
                splash.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            }
            return (next[0] = shadowOf(splash).getNextStartedActivity()) != null;
        });
        return next[0];
    }

    /** Launches the app and logs in: the intent of the main screen. */
    public static Intent logIn(Intent extras, String serverUrl) throws Exception {
        LoginActivity login = open(launch(extras, serverUrl, true));
        ((EditText) login.findViewById(R.id.et_username)).setText(USER);
        ((EditText) login.findViewById(R.id.et_password)).setText(PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        return started(login);
    }

    /** Android binds the service that FileDownloader asks for. */
    public static void provideDownloadService() {
        // Builds FileDownloader's separate-process service here and registers its binder, so a
        // later bindService for that component gets it. It must run before the app binds.
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, FileDownloadService.SeparateProcessService.class);
        IBinder binder = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), binder);
    }
}
