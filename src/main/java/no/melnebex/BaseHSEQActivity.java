/*
 * Common base activity for the app's screens; it adds nothing to Activity.
 */
package no.melnebex;

import android.app.Activity;

public class BaseHSEQActivity extends Activity {
}
