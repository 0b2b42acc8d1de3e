/*
 * Collects a first name, last name, email and reason from a form, checks that none is empty, and
 * sends them as a registration request through the worker queue. A progress dialog stays up while
 * the request runs. Success swaps it for a confirmation dialog whose OK button closes the
 * activity. Failure swaps it for an error dialog and leaves the form open for another try. Both
 * dialogs are built lazily by onCreateDialog from their integer ids.
 */
package com.zalletro.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zalletro.R;
import com.zalletro.worker.api.ApiHelper;
import com.zalletro.worker.api.RPCRequest;
import com.zalletro.worker.http.RequestCallback;

public class RegisterActivity extends BaseActivity {

    private static final String TAG = "RegisterActivity";

    private static final int DIALOG_PROGRESS = 1;
    private static final int DIALOG_REGISTRATION_CONFIRMED = 2;

    private EditText mFirstNameField;
    private EditText mLastNameField;
    private EditText mEmailField;
    private EditText mReasonField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.registration);

        mFirstNameField = (EditText) findViewById(R.id.firstName);
        mLastNameField = (EditText) findViewById(R.id.lastName);
        mEmailField = (EditText) findViewById(R.id.email);
        mReasonField = (EditText) findViewById(R.id.reasonForRequest);
    }

    /**
     * Reads the four fields at the moment of the press, so edits made after a failed attempt are
     * picked up on the next one.
     */
    public void onSendRegistration(View view) {
        String firstName = mFirstNameField.getText().toString();
        String lastName = mLastNameField.getText().toString();
        String email = mEmailField.getText().toString();
        String reason = mReasonField.getText().toString();

        // TextUtils.isEmpty rejects only null or zero-length text, so a field holding just spaces
        // passes. One empty field is enough to stop here, before any dialog is shown or request
        // built.
        if ( ! registrationValuesValid(firstName, lastName, email, reason)) {
            showErrorDialog(new Exception("Vul a.u.b. alle velden in."));
            return;
        }

        // Shown before the request is enqueued, so each callback path has a shown dialog to
        // dismiss.
        showDialog(DIALOG_PROGRESS);
        RPCRequest request = ApiHelper.requestRegistration(
                firstName, lastName, email, reason,
                new RequestCallback() {
                    @Override
                    public Object onResponseInThreadContext(Object response) throws Exception {
                        // Nothing is read from the reply; reaching onFinish is itself taken as a
                        // confirmed registration.
                        return null;
                    }

                    @Override
                    public void onFinish(Object result) {
                        finishRegistration();
                    }

                    @Override
                    public void onFail(Throwable error) {
                        dismissDialog(DIALOG_PROGRESS);
                        showErrorDialog(error);
                    }
                });

        getWorkerBinding().enqueueJob(request);
    }

    /**
     * Returns false at the first empty value, checking first name, last name, email and reason in
     * that order. For example, ("Ann", "", "", "x") stops at the last name without looking
     * further.
     */
    public boolean registrationValuesValid(String firstName, String lastName, String email, String reason) {
        if ( TextUtils.isEmpty(firstName)) {
            return false;
        }

        if ( TextUtils.isEmpty(lastName)) {
            return false;
        }

        if ( TextUtils.isEmpty(email)) {
            return false;
        }

        if ( TextUtils.isEmpty(reason)) {
            return false;
        }

        return true;
    }


    /**
     * The framework calls this the first time an id is passed to showDialog. Any id other than the
     * two constants yields null.
     */
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
    	
        switch (id) {
	        case DIALOG_PROGRESS: {
        		dialog = ProgressDialog.show(this, "", getString(R.string.registering), true);
	            break;
	        }
        
	        case DIALOG_REGISTRATION_CONFIRMED: {
	        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        	builder.setTitle(R.string.register_title);
	        	// Not cancelable, so back cannot dismiss it; OK is the only way out, and it
	        	// finishes the activity.
	        	builder.setMessage(R.string.registration_confirmed)
	        		.setCancelable(false)
	        		.setPositiveButton(R.string.ok_button_title, new DialogInterface.OnClickListener() {
	        			public void onClick(DialogInterface dialog, int id) {
	        				onFinishRegistration();
	        			}
	        		});
	        	dialog = builder.create();
	        	break;
	        }
	        
        }
        
        return dialog;
    }

    /**
     * Called from onFinish. The progress dialog is dismissed before the confirmation is shown, so
     * the two never appear together.
     */
    protected void finishRegistration() {
        dismissDialog(DIALOG_PROGRESS);
        showDialog(DIALOG_REGISTRATION_CONFIRMED);
    }

    protected void onFinishRegistration() {
        this.finish();
    }
}
