/*
 * Base screen that owns a WorkerBinding for its lifetime and offers a shared progress dialog under
 * DIALOG_PROGRESS through the managed-dialog callbacks. It also shows exceptions as a simple error
 * dialog. Subclasses reach the binding through getWorkerBinding to enqueue jobs, and call
 * showDialog and dismissDialog with DIALOG_PROGRESS.
 */
package com.zalletro.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zalletro.R;
import com.zalletro.worker.WorkerBinding;

public class BaseActivity extends AppCompatActivity {

    /**
     * Id passed to showDialog and dismissDialog; onCreateDialog builds the matching indeterminate
     * spinner.
     */
    public static final int DIALOG_PROGRESS = 1;

    private WorkerBinding mWorkerBinding;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        try
        {
            // Created in onCreate, bound in onStart and unbound in onDestroy, which cancels its
            // jobs; a bind while still bound is ignored.
            mWorkerBinding = new WorkerBinding();
        }
        catch(Exception e)
        {
            e.getStackTrace();
        }
    }

    @Override
    protected void onStart() {

        super.onStart();
        try
        {
            mWorkerBinding.bind(getApplicationContext());
        }
        catch (Exception e)
        {
            e.getStackTrace();
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        try
        {
            mWorkerBinding.unbind();
        }
        catch(Exception e)
        {
            e.getStackTrace();
        }
    }

    /**
     * Available from this class's onCreate onward, so subclasses must call super.onCreate before
     * using it.
     */
    protected final WorkerBinding getWorkerBinding() {

        return mWorkerBinding;
    }

    protected void showErrorDialog(Throwable e) {

        String message = e.getMessage();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_error_title);
        builder.setCancelable(true);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok_button_title,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        switch(id) {

            case DIALOG_PROGRESS : {
                // Indeterminate spinner with an empty title and the loading string. The
                // managed-dialog framework keeps it per id, so this runs only on the first
                // showDialog.
                return ProgressDialog.show(this, "", getString(R.string.loading), true);
            }
            default: {
                break;
            }
        }

        // Ids other than DIALOG_PROGRESS have no dialog here.
        return null;
    }
}
