/*
 * Robolectric tests of how the app starts: the splash screen's first-run setup and language, where
 * the splash hands off, login against the local document server, the main screen's menu, and
 * opening a document named by a notification. Each test drives the app through TestApp. It then
 * checks shared preferences, database rows, toasts or the next intent the app started.
 */
package com.melnebex.hseq;

import static com.melnebex.hseq.TestApp.launch;
import static com.melnebex.hseq.TestApp.logIn;
import static com.melnebex.hseq.TestApp.open;
import static com.melnebex.hseq.TestApp.serverUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.melnebex.hseq.document.DocumentActivity;
import com.melnebex.hseq.models.Infotext;

import java.util.List;
import java.util.Locale;

import no.melnebex.hseq.poweron.R;
import no.melnebex.utils.AppConfiguration;
import no.melnebex.utils.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Writes to the same application preferences the app reads, so values put here before a launch
     * are seen by the splash screen.
     */
    private final SharedPreferencesHelper sph = new SharedPreferencesHelper(RuntimeEnvironment.getApplication());

    @Test
    public void firstStartStoresLanguageAndSeedsInfoTextsOnce() throws Exception {
        launch(new Intent(), serverUrl(), true);
        // A second launch must not seed again: the count below stays at two.
        launch(new Intent(), serverUrl(), true);
        assertEquals(AppConfiguration.DEFAULT_LANG, sph.getValue(SharedPreferencesHelper.LANGUAGE));
        List<Infotext> texts = new Select().from(Infotext.class).execute();
        // English first, then Norwegian, because Select returns rows in Id order, which is
        // insertion order.
        assertEquals(2, texts.size());
        assertEquals("en", texts.get(0).language);
        assertEquals("no", texts.get(1).language);
        assertTrue(texts.get(1).content.startsWith("Dette er " + AppConfiguration.CUSTOMER_NAME + " sin app"));
        // The placeholder must have been replaced in the seeded text.
        assertFalse(texts.get(0).content.contains("**COMPANY_NAME**"));
    }

    @Test
    public void storedLanguageIsApplied() throws Exception {
        // Committed before launch so the splash screen finds it.
        sph.putValue(SharedPreferencesHelper.LANGUAGE, "no");
        sph.commit();
        launch(new Intent(), serverUrl(), true);
        assertEquals("no", Locale.getDefault().getLanguage());
        // Both the default locale and the application's resource configuration must carry the
        // stored language.
        assertEquals("no", RuntimeEnvironment.getApplication().getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void splashOpensLoginOrMasterWithTheNotification() throws Exception {
        // Extras such as a notification brings; the splash must pass them on to whichever screen
        // it opens.
        Intent extras = new Intent().putExtra("id", "02").putExtra("type", "document");
        Intent next = launch(extras, serverUrl(), true);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("02", next.getStringExtra("id"));

        // With LOGIN stored, the same launch skips login and goes to the main screen.
        sph.putBoolean(SharedPreferencesHelper.LOGIN, true);
        sph.commit();
        next = launch(extras, serverUrl(), true);
        assertEquals(MasterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("document", next.getStringExtra("type"));
    }

    @Test
    public void splashWaitsForASlowSidebarWithoutATouch() throws Exception {
        // Background AsyncTask work stays queued until runAll, so the splash screen's time runs
        // out while that work is unfinished. Afterwards the splash must still go on to login with
        // no touch at all.
        PausedExecutorService parser = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(parser);
        Application app = RuntimeEnvironment.getApplication();
        Activity splash = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Thread.sleep(3500);
        parser.runAll();
        ShadowLooper.idleMainLooper();
        Thread.sleep(10000);
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginStoresTokenAndOpensMaster() throws Exception {
        Intent next = logIn(new Intent(), serverUrl());
        assertEquals(MasterActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(sph.getBoolean(SharedPreferencesHelper.LOGIN, false));
        // /login returns a random UUID, whose text form is always 36 characters: 32 hex digits and
        // 4 hyphens.
        assertEquals(36, sph.getValue(SharedPreferencesHelper.TOKEN).length());
    }

    @Test
    public void loginRefusesEmptyFieldAndWrongPassword() throws Exception {
        // open's generic cast needs the splash to lead to LoginActivity, which it does when no
        // LOGIN is stored.
        LoginActivity login = open(launch(new Intent(), serverUrl(), true));
        ((EditText) login.findViewById(R.id.et_username)).setText(TestApp.USER);
        // The password is left empty, and the empty-field toast is expected at once, without
        // waiting.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.loginEmpty), ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.et_password)).setText("wrong");
        login.findViewById(R.id.btn_login).performClick();
        // The wrong-password reply arrives asynchronously, so its toast is polled for.
        TestApp.waitFor(() -> login.getString(R.string.loginFailed).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(sph.getBoolean(SharedPreferencesHelper.LOGIN, false));
    }

    @Test
    public void menuButtonTogglesSidebar() throws Exception {
        MasterActivity master = open(logIn(new Intent(), serverUrl()));
        View sidebar = master.findViewById(R.id.lv_sidebar);
        master.findViewById(R.id.buttonMenu).performClick();
        assertEquals(View.VISIBLE, sidebar.getVisibility());
        master.findViewById(R.id.buttonMenu).performClick();
        // The second click hides the sidebar as GONE, not INVISIBLE.
        assertEquals(View.GONE, sidebar.getVisibility());
    }

    @Test
    public void notifiedDocumentIsFetchedAndShown() throws Exception {
        MasterActivity master = open(logIn(new Intent().putExtra("id", "02").putExtra("type", "document"), serverUrl()));
        Intent intent = TestApp.started(master);
        assertEquals(DocumentActivity.class.getName(), intent.getComponent().getClassName());
        // Only the notification's id travels, not a document object, so DocumentActivity must
        // fetch 02 itself. Its heading joins title, category and document_type from TestApp's
        // JSON: Doc 02, HSE, Manual.
        assertNull(intent.getExtras().get("document"));
        DocumentActivity document = open(intent);
        TextView title = document.findViewById(R.id.tv_title);
        TestApp.waitFor(() -> title.getText().toString().equals("Doc 02(HSE - Manual)"));
    }
}
