/*
 * Drives the document screen under Robolectric. Each test logs in against the test server, waits
 * for the documents list and taps a row, then opens the DocumentActivity that the tap started. The
 * tests check that a link loads its URL, that HTML content and change notes render, and that
 * uploads download into a pdf folder and open through a FileProvider URI with a MIME type. A file
 * name that leaves that folder is neither saved nor opened.
 */
package com.melnebex.hseq;

import static com.melnebex.hseq.TestApp.open;
import static com.melnebex.hseq.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.melnebex.hseq.document.DocumentActivity;

import java.io.File;

import no.melnebex.hseq.poweron.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DocumentActivityTest {

    /** Logs in and taps the given row of the documents list. */
    private static DocumentActivity document(int row) throws Exception {
        return tap(open(TestApp.logIn(new Intent(), TestApp.serverUrl())), row);
    }

    private static DocumentActivity tap(MasterActivity master, int row) throws Exception {
        ListView list = master.findViewById(R.id.lv_checks);
        // The list fills from a background request, so row 3, for example, exists only once at
        // least 4 documents have arrived.
        waitFor(() -> list.getCount() > row);
        // The click goes to the view the adapter itself builds, so its own click handling starts
        // the document screen.
        list.getAdapter().getView(row, null, list).performClick();
        return open(TestApp.started(master));
    }

    @Test
    public void linkLoadsItsUrlAndBackCloses() throws Exception {
        DocumentActivity activity = document(0);
        assertEquals(TestApp.serverUrl() + "files/list.docx", shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.fl_file).getVisibility());
        activity.findViewById(R.id.buttonBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void htmlShowsContentAndChanges() throws Exception {
        DocumentActivity activity = document(1);
        // HTML documents are checked through loadData, so their content comes from the string
        // itself rather than from a URL.
        assertEquals("<p>Body</p>", shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadData().data);
        assertEquals("<p>Changed</p>", shadowOf((WebView) activity.findViewById(R.id.wv_changes)).getLastLoadData().data);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_changes).getVisibility());
    }

    @Test
    public void uploadsAreDownloadedShownAndOpenedByType() throws Exception {
        // FileDownloader's threads end with each test: one test a run starts its service
        TestApp.provideDownloadService();
        // The main screen is kept so that, after the first document, a second row can be tapped.
        MasterActivity master = open(TestApp.logIn(new Intent(), TestApp.serverUrl()));
        DocumentActivity activity = tap(master, 2);
        View open = activity.findViewById(R.id.ib_view_pdf);
        // Waiting for the open button is what waits for the download; after it, the PDF view shows
        // and the progress bar is gone.
        waitFor(() -> open.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pdfView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertTrue(new File(FileDownloadUtils.getDefaultSaveRootPath(), "pdf/plan.pdf").isFile());
        open.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The authority is the package name plus .fileprovider, as FileUtils builds it from API 24
        // on, and the file lies under the provider's cache path.
        assertEquals("content://no.melnebex.hseq.poweron.fileprovider/cache/pdf/plan.pdf", view.getData().toString());
        // Masking checks only the read-grant bit, whatever other flags the intent carries.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);

        DocumentActivity other = tap(master, 3);
        waitFor(() -> other.findViewById(R.id.ib_view).getVisibility() == View.VISIBLE);
        // A non-PDF file gets the plain open button and no inline PDF view.
        assertEquals(View.GONE, other.findViewById(R.id.pdfView).getVisibility());
        other.findViewById(R.id.ib_view).performClick();
        view = shadowOf(other).getNextStartedActivity();
        assertEquals("application/msword", view.getType());
        assertTrue(view.getData().toString().endsWith("/pdf/list.docx"));
    }

    @Test
    public void fileNameLeavingThePdfFolderIsRefused() throws Exception {
        // Row 4's file name points outside the pdf folder: no file may appear, no PDF button may
        // show, and the open button starts nothing.
        DocumentActivity activity = document(4);
        assertFalse(new File(FileDownloadUtils.getDefaultSaveRootPath(), "escape.pdf").exists());
        assertEquals(View.GONE, activity.findViewById(R.id.ib_view_pdf).getVisibility());
        activity.findViewById(R.id.ib_view).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
