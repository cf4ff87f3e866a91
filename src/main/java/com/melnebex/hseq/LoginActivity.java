/*
 * Shows a login form and, when both fields are filled, asks NetworkService to log in behind a
 * progress dialog that cannot be cancelled. On success the token and a logged-in flag go to
 * preferences, then the main screen starts with this activity's extras and this one closes. A
 * failure only dismisses the dialog and shows a toast, leaving the form for another try.
 */
package com.melnebex.hseq;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import no.melnebex.BaseHSEQActivity;
import no.melnebex.hseq.poweron.R;
import no.melnebex.utils.CommonUtil;
import no.melnebex.utils.SharedPreferencesHelper;
import no.melnebex.utils.StringUtils;

public class LoginActivity extends BaseHSEQActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        final EditText et_username = findViewById(R.id.et_username);
        final EditText et_password = findViewById(R.id.et_password);
        findViewById(R.id.btn_login).setOnClickListener(view -> {
            // The username is trimmed but the password is not, so spaces around a password are
            // sent as typed, and a username of only spaces counts as empty.
            String username = et_username.getText().toString().trim();
            String password = et_password.getText().toString();
            if (StringUtils.isEmpty(username) || StringUtils.isEmpty(password)) {
                Toast.makeText(this, R.string.loginEmpty, Toast.LENGTH_SHORT).show();
                return;
            }
            final AlertDialog progressDialog = CommonUtil.loadProgressDialog(this, getString(R.string.login));
            progressDialog.show();
            NetworkService.getInstance().login(new NetworkService.OnLoginListener() {
                @Override
                public void onSuccess(String token) {
                    progressDialog.dismiss();
                    SharedPreferencesHelper sph = new SharedPreferencesHelper(LoginActivity.this);
                    sph.putValue(SharedPreferencesHelper.TOKEN, token);
                    sph.putBoolean(SharedPreferencesHelper.LOGIN, true);
                    // commit writes synchronously, so the token is stored before the main screen
                    // starts and its document requests read it back from preferences.
                    sph.commit();
                    // the splash screen's id and type go on to the main screen
                    startActivity(new Intent(LoginActivity.this, MasterActivity.class).putExtras(getIntent()));
                    finish();
                }

                @Override
                public void onError(String e) {
                    progressDialog.dismiss();
                    Toast.makeText(LoginActivity.this, R.string.loginFailed, Toast.LENGTH_LONG).show();
                }
            }, username, password);
        });
    }
}
