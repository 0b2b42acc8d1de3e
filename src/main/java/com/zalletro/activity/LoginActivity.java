/*
 * Login screen that collects a username and password, rejects empty fields, and passes them to the
 * app's LoginSession through its own WorkerBinding. While a login is pending the button is
 * disabled. Success opens TracksActivity and closes this screen; failure re-enables the button and
 * shows an error. If the session is already authenticated when the screen starts, it goes straight
 * to TracksActivity. The binding is created, bound on start and unbound on destroy, as in
 * BaseActivity, which this class does not extend.
 */
package com.zalletro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalletro.App;
import com.zalletro.R;
import com.zalletro.worker.AsyncCallback;
import com.zalletro.worker.WorkerBinding;

public class LoginActivity extends AppCompatActivity {

    public static final String TAG = "ZalleTroActivity";

    private EditText mUsernameField = null;
    private EditText mPasswordField = null;
    private Button mLoginButton = null;

    /**
     * Id returned by login for the pending job, used to cancel it; -1 means none is pending.
     */
    private int mLoginRequest = -1;

    private WorkerBinding mWorkerBinding = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        mUsernameField = (EditText) findViewById(R.id.usernameField);
        mPasswordField = (EditText) findViewById(R.id.passwordField);
        mLoginButton = (Button) findViewById(R.id.loginButton);

        mWorkerBinding = new WorkerBinding();
    }

    @Override
    public void onStart() {

        super.onStart();

        mWorkerBinding.bind(this.getApplicationContext());

        // Checked on every start, not only the first, so returning to this screen while logged in
        // forwards again.
        if(App.loginSession().isAuthenticated()) {
            showDashboardAndFinish();
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        mWorkerBinding.unbind();
    }

    /**
     * Takes a View so it can serve as a click handler.
     */
    public void onLogin(View v) {

        String username = mUsernameField.getText().toString();
        String password = mPasswordField.getText().toString();

        if(!credentialsValidForSubmission(username, password)) {
            showErrorDialog("Vul a.u.b. een gebruikersnaam en wachtwoord in");
            return;
        }

        // Disables the button so a second tap cannot start another login while this one runs.
        setInLoginTransaction(true);

        mLoginRequest = App.loginSession().login(mWorkerBinding,
                username, password,
                new AsyncCallback<Void>() {

            @Override
            public void onSuccess(Void status) {
                setInLoginTransaction(false);
                showDashboardAndFinish();
            }

            @Override
            public void onFail(Throwable e) {
                Log.i(TAG, "Login failed!");
                setInLoginTransaction(false);
                showErrorDialog();
            }

        });
    }

    public void onLoginCancel() {
        // Reset to -1 after cancelling, so the field no longer names a job.
        mWorkerBinding.cancelJob(mLoginRequest);
        mLoginRequest = -1;
        setInLoginTransaction(false);
    }

    private void setInLoginTransaction(boolean inProgress) {

        mLoginButton.setEnabled(!inProgress);
    }

    private void showDashboardAndFinish() {

        Intent intent = new Intent(getBaseContext(), TracksActivity.class);
        startActivity(intent);

        // Finishing removes the login screen, so pressing back from the tracks list does not
        // return here.
        finish();
    }

    private boolean credentialsValidForSubmission(String username, String password) {

        // TextUtils.isEmpty is true only for null or length 0, so whitespace-only input still
        // passes.
        return !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password);
    }

    public static void toLogin(Activity currentActivity) {
        Intent intent = new Intent(currentActivity, LoginActivity.class);
        currentActivity.startActivity(intent);

        // Closes the caller so the login screen replaces it rather than stacking on top of it.
        currentActivity.finish();
    }

    public void onRegister(View v) {
        Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
        startActivity(intent);
    }

    void showErrorDialog() {
        // Null selects the default credentials message below.
        showErrorDialog(null);
    }

    void showErrorDialog(String message) {

        if(message == null) {
            message = "Niet gelukt om in te loggen. Controleer uw gebruikersnaam en wachtwoord";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Login fout").setCancelable(true)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
