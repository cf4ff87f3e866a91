/*
 * Base fragment whose subclasses call setLanguage to apply the stored language code to the locale;
 * with none stored the device locale stays. It reads through getActivity, so it is called only
 * while attached.
 */
package no.melnebex;

import android.app.Fragment;

import no.melnebex.utils.LanguageUtil;
import no.melnebex.utils.SharedPreferencesHelper;
import no.melnebex.utils.StringUtils;

public class BaseHSEQFragment extends Fragment {

    /**
     * Applies the language stored by the splash screen, if any.
     */
    protected void setLanguage() {
        String language = new SharedPreferencesHelper(getActivity()).getValue(SharedPreferencesHelper.LANGUAGE);
        if (!StringUtils.isEmpty(language)) {
            LanguageUtil.setDefaultLocale(getActivity(), language);
        }
    }
}
