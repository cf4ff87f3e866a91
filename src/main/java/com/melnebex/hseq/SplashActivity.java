/*
 * Starts the app by setting up configuration, file helpers and the locale, seeding default info
 * texts, and parsing the sidebar in the background while the splash layout shows. SidebarListener
 * raises parsingCompleted when the parse succeeds. openMasterActivity navigates only once that
 * flag is set, and both the repeating timer and a touch call into it. When it navigates, the
 * splash finishes itself and opens MasterActivity or LoginActivity depending on the stored login
 * flag, passing the id and type extras on. A failed parse shows a message and finishes without
 * navigating.
 */
package com.melnebex.hseq;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.melnebex.hseq.models.DataManager;
import com.melnebex.hseq.models.Infotext;
import com.melnebex.hseq.models.Sidebar;
import com.melnebex.hseq.models.SidebarModule;
import com.melnebex.hseq.sidebar.SidebarParser;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import no.melnebex.BaseHSEQActivity;
import no.melnebex.hseq.poweron.R;
import no.melnebex.utils.AppConfiguration;
import no.melnebex.utils.DisplayUtils;
import no.melnebex.utils.FileUtils;
import no.melnebex.utils.LanguageUtil;
import no.melnebex.utils.SharedPreferencesHelper;

public class SplashActivity extends BaseHSEQActivity {
	/**
	 * Set true only by SidebarListener.parsingCompleted, and read by openMasterActivity from both
	 * the timer's own thread and the touch handler.
	 */
	private boolean parsingCompleted;
	private SharedPreferencesHelper sph;
	/**
	 * Repeating timer created in onCreate; it is cancelled by a touch, or by its own task once the
	 * activity is finishing.
	 */
	private Timer timer;
	@Override
	public void onCreate( Bundle savedInstanceState) {
		super .onCreate(savedInstanceState);
		AppConfiguration.getInstance().init(this);
		FileUtils.init();
		SharedPreferencesHelper sph = new SharedPreferencesHelper(this);
		String language = sph.getValue(SharedPreferencesHelper.LANGUAGE);
		if (language == null || language.length() < 1) {
			// first run of app, set default language
			LanguageUtil.setDefaultLocale(this, AppConfiguration.DEFAULT_LANG);
			// Saving the default means later launches find a stored code and take the else branch
			// instead.
			sph.putValue(SharedPreferencesHelper.LANGUAGE, AppConfiguration.DEFAULT_LANG);
			sph.commit();
		} else {
			// init default language
			LanguageUtil.setDefaultLocale(this, language);
		}
		// Creates a hidden ".hseq" folder under the external storage root; mkdirs does nothing
		// when the folder already exists, and its result is not checked.
		File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+ "/.hseq");
		folder.mkdirs();
		setContentView(R.layout.opening);
		DisplayUtils.init(this);
		// execute runs the parser asynchronously, so onCreate carries on at once and learns the
		// outcome only through SidebarListener.
		new SidebarParser(this, new SidebarListener()).execute();
		TimerTask tt = new TimerTask() {
		@Override
			public void run() {
				openMasterActivity();
				// openMasterActivity finishes the splash when it navigates. Until then the task runs
				// again every 10000 ms, so a parse that takes longer still leads on.
				if (isFinishing()) {
					timer.cancel();
				}
			}
		};
		timer = new Timer();
		// The first run comes 3000 ms after scheduling and later runs every 10000 ms, so a parse
		// that ends at 5 s is picked up by the run at 13 s unless the user touches the screen
		// first.
		timer.schedule(tt, 3000, 10000);
		initSPHValues();
	}

	private void initSPHValues() {
		initInfoTextValues();
	}

	private void initInfoTextValues(){
		// Seeding happens only when the Infotext table has no rows, so later starts keep whatever
		// texts are already stored.
		List<Infotext> results = new Select().from(Infotext.class).execute();
		if(results == null || results.size() == 0){
			Infotext infotext = new Infotext();
			String defaultTextEN = "This is **COMPANY_NAME** app for use when reporting safety events and quality related matters. The application contains the systematically to notify about deviations, observations, near misses, accidents and improvement, as well as a module for the documentation of job safety analysis, risk analysis, safety inspections and various audits.<br><br>Our app is designed to be easy to use and without all not necessary features and buttons. However, the app fulfills all our HSEQ-reporting requirements and we consider the possibilities for improvement when introducing it in our company to be HUGE!<br><br>We believe in the KIS-principle. Keep It Simple. Too many organizations make their HSEQ-system way too complicated, resulting in lack of reporting and just a lot of bureaucratic mess. Our app, which is a customization of the original \"HSEQ Free\" from Fjordlys shall create HSEQ enthusiasm!<br><br>You will need your username and password to use the app for reporting.";
			infotext.language = "en";
			// String.replace swaps every occurrence of the placeholder for CUSTOMER_NAME; the
			// Norwegian text below contains it twice.
			defaultTextEN = defaultTextEN.replace("**COMPANY_NAME**", AppConfiguration.CUSTOMER_NAME);
			infotext.content = defaultTextEN;
			infotext.save();
			String defaultTextNO= "Dette er **COMPANY_NAME** sin app til bruk ved innrapportering av HMS-hendelser og kvalitetsrelaterte saker. Appen inneholder systematikk for å sende melding om avvik, observasjoner, nestenulykker, ulykker og forbedringsforslag, samt en egen modul for dokumentasjon av gjennomførte sikker-jobb analyser / risikoanalyser og en annen for vernerunder/inspeksjoner og revisjoner.<br><br>Appen er strippet for alle unødvendige funksjoner og knapper for å gjøre den mest mulig brukervennlig. Likevel er det et komplett rapporteringsverktøy som oppfyller alle våre krav og behov, og vi anser forbedringsmulighetene ved å bruke appen i bedriften vår for store.<br><br>Vi i **COMPANY_NAME** tror på KIS-prinsippet. Keep It Simple. Alt for mange organisasjoner lager HMSK-systemene sine for kompliserte, noe som resulterer i underrapportering og en mengde byråkratisk rot.<br>Vår app, som er en skreddersøm av den originale «HSEQ Free» fra Fjordlys (www.fjordlys.example), skal skape HMSK-entusiasme!<br><br>Du vil trenge brukernavn og passord for å kunne bruke appen til rapportering.";
			// A fresh model instance makes the Norwegian text a second row instead of writing over
			// the English one just saved.
			infotext = new Infotext();
			infotext.language = "no";
			defaultTextNO = defaultTextNO.replace("**COMPANY_NAME**", AppConfiguration.CUSTOMER_NAME);
			infotext.content = defaultTextNO;
			infotext.save();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the initial press acts, and the timer is cancelled first so that a scheduled run
		// cannot navigate a second time.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			timer.cancel();
			openMasterActivity();
		}
		// Returning true consumes every touch event the activity receives.
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private class SidebarListener implements SidebarParser.SidebarParserListener {

		@Override
		public void parsingCompleted(List<SidebarModule> results) {
			// The sidebar is stored in DataManager before the flag is raised, so
			// openMasterActivity can never see the flag while the sidebar is still unset.
			DataManager.getInstance().setSidebar(new Sidebar(SplashActivity.this, results));
			parsingCompleted = true;
		}

		@Override
		public void parsingFailed() {
			// The flag stays false, so openMasterActivity never navigates; after finish() the next
			// timer run sees isFinishing and cancels the timer.
			Toast.makeText(SplashActivity.this, R.string.startFailed, Toast.LENGTH_LONG).show();
			finish();
		}
	}

	private void openMasterActivity() {
		// Until the parse has finished every call does nothing, which is why the timer keeps
		// calling again.
		if (parsingCompleted) {
			String id = null;
			String type = null;
			if (getIntent().hasExtra("id")) {
				id = getIntent().getStringExtra("id");
			}
			if (getIntent().hasExtra("type")) {
				type = getIntent().getStringExtra("type");
			}
			// Finishing here makes isFinishing true, which the timer task checks right after this
			// call in order to cancel itself.
			this.finish();
			Intent intent = new Intent();
			// The extras are forwarded only as a pair; if just one of id or type is present, both
			// are dropped.
			if (id != null && type != null) {
				intent.putExtra("id", id);
				intent.putExtra("type", type);
			}
			sph = new SharedPreferencesHelper(this);
			// The login flag defaults to false, so a user with no stored login goes to
			// LoginActivity.
			if (sph.getBoolean(SharedPreferencesHelper.LOGIN, false)) {
				intent.setClass(this, MasterActivity.class);
			} else {
				intent.setClass(this, LoginActivity.class);
			}
			this.startActivity(intent);
		}
	}
}
