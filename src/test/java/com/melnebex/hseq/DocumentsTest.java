/*
 * Exercises the documents list under Robolectric against the test server: row text and status
 * icons, loading more by pulling at the list's end, refreshing by pulling at its top, the offline
 * alert, the no-data view and the extras a tapped row passes on. Loading runs on a background
 * thread, so master waits until rows arrive or the no-data view shows.
 */
package com.melnebex.hseq;

import static com.melnebex.hseq.TestApp.logIn;
import static com.melnebex.hseq.TestApp.open;
import static com.melnebex.hseq.TestApp.serverUrl;
import static com.melnebex.hseq.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.melnebex.hseq.document.DocumentActivity;
import com.melnebex.hseq.models.Document;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import no.melnebex.hseq.poweron.R;
import no.melnebex.utils.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

    private static MasterActivity master(Intent intent) throws Exception {
        MasterActivity master = open(intent);
        ListView list = master.findViewById(R.id.lv_checks);
        waitFor(() -> list.getCount() > 0 || master.findViewById(R.id.tv_nodata).getVisibility() == View.VISIBLE);
        return master;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The Font Awesome glyph as one-character text, the way a row's status icon shows it.
     */
    private static String icon(FontAwesomeIcons icon) {
        return String.valueOf(icon.character());
    }

    /** A finger's pull from one height to another on the list. */
    private static void pull(View layout, float from, float to) {
        long now = SystemClock.uptimeMillis();
        // A down and an up event at the same instant and x; the direction of the y change decides
        // the action, e.g. 400 to 100 at the end loads more and 100 to 400 at the top refreshes.
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, from, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, to, 0));
    }

    @Test
    public void listShowsRowsAndLoadsMoreUntilAShortPage() throws Exception {
        MasterActivity master = master(logIn(new Intent(), serverUrl()));
        ListView list = master.findViewById(R.id.lv_checks);
        // The first page holds 20 rows; one more page brings 25, so the second page is short and
        // paging stops after it.
        assertEquals(20, list.getCount());
        View link = list.getAdapter().getView(0, null, list);
        assertEquals("Doc 01(HSE - Manual)", text(link, R.id.tv_title));
        // The expected date is formatted in the test's own default time zone, as the row's text
        // is.
        assertEquals(new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date(1500000000000L)), text(link, R.id.tv_subtitle));
        // The status icon follows the document type: a chain for a link, a text page for HTML and
        // a PDF file for an upload.
        assertEquals(icon(FontAwesomeIcons.fa_chain), text(link, R.id.itv_status));
        assertEquals(icon(FontAwesomeIcons.fa_file_text_o), text(list.getAdapter().getView(1, null, list), R.id.itv_status));
        assertEquals(icon(FontAwesomeIcons.fa_file_pdf_o), text(list.getAdapter().getView(2, null, list), R.id.itv_status));

        ViewGroup refresh = master.findViewById(R.id.srl_refresh);
        // The refresh layout's second child is the load-more footer.
        View footer = refresh.getChildAt(1);
        list.setSelection(19);
        // Running the looper applies the scroll, so the next pull starts at the list's end.
        ShadowLooper.idleMainLooper();
        ConnectivityManager connectivity = (ConnectivityManager) master.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the pull may only raise the alert; the saved network info is
        // restored for the real load.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        pull(refresh, 400, 100);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        pull(refresh, 400, 100);
        assertEquals(View.VISIBLE, footer.getVisibility());
        waitFor(() -> list.getCount() == 25);
        assertEquals("Doc 21(HSE - Manual)", text(list.getAdapter().getView(20, null, list), R.id.tv_title));
        assertEquals(View.GONE, footer.getVisibility());
        // After the short page a further pull shows no footer, so no further page is requested.
        pull(refresh, 400, 100);
        assertEquals(View.GONE, footer.getVisibility());

        list.setSelection(0);
        ShadowLooper.idleMainLooper();
        // Pulling down at the top reloads from page one, replacing the 25 rows with 20.
        pull(refresh, 100, 400);
        waitFor(() -> list.getCount() == 20);
    }

    @Test
    public void noDocumentsOrServerErrorShowsNoData() throws Exception {
        // An empty documents folder and a file with one user give a server that accepts the login
        // and returns no documents.
        Path data = Files.createTempDirectory("empty");
        Files.createDirectories(data.resolve("documents"));
        Files.write(data.resolve("users.properties"), (TestApp.USER + "=" + TestApp.PASSWORD).getBytes());
        MasterActivity empty = master(logIn(new Intent(), TestApp.start(data)));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tv_nodata).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.lv_checks).getVisibility());

        SharedPreferencesHelper sph = new SharedPreferencesHelper(RuntimeEnvironment.getApplication());
        // The server refuses this token, and the failed load shows the same no-data view as an
        // empty list.
        sph.putValue(SharedPreferencesHelper.TOKEN, "expired");
        sph.commit();
        MasterActivity refused = master(TestApp.launch(new Intent(), serverUrl(), true));
        assertEquals(View.VISIBLE, refused.findViewById(R.id.tv_nodata).getVisibility());
    }

    @Test
    public void offlineShowsAlertAndSendsNothing() throws Exception {
        Intent intent = logIn(new Intent(), serverUrl());
        Context app = RuntimeEnvironment.getApplication();
        // Offline before the screen opens, the first load shows the noInternet alert instead of a
        // request.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MasterActivity master = open(intent);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(app.getString(R.string.noInternet), shadowOf(alert).getMessage().toString());
        // Gives a request time to return if one had been sent, before checking that the list is
        // still empty.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(0, ((ListView) master.findViewById(R.id.lv_checks)).getCount());
    }

    @Test
    public void tappingRowOpensThatDocument() throws Exception {
        MasterActivity master = master(logIn(new Intent(), serverUrl()));
        ListView list = master.findViewById(R.id.lv_checks);
        list.getAdapter().getView(1, null, list).performClick();
        Intent intent = shadowOf(master).getNextStartedActivity();
        assertEquals(DocumentActivity.class.getName(), intent.getComponent().getClassName());
        // The whole Document goes along as a Serializable extra, and its id as documentId, the key
        // MasterActivity also uses for a notification's document.
        assertEquals("02", ((Document) intent.getSerializableExtra("document")).getId());
        assertEquals("02", intent.getStringExtra("documentId"));
    }
}
