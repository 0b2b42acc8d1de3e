/*
 * Sends a track title and artist name entered by the user as a new-track request through the
 * worker queue, holding a progress dialog while it runs. Success replaces the progress with a
 * confirmation whose OK button finishes the activity. Failure replaces it with an error dialog and
 * keeps the form for another try.
 */
package com.zalletro.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zalletro.R;
import com.zalletro.worker.api.ApiHelper;
import com.zalletro.worker.api.RPCRequest;
import com.zalletro.worker.http.RequestCallback;

public class RequestTrackActivity extends BaseActivity {

    private static final String TAG = "RequestTrackActivity";

    // Progress dialog, created by the base activity
    private static final int DIALOG_PROGRESS = 1;
    private static final int DIALOG_REQUEST_CONFIRMED = 2;

    private EditText mTrackTitle = null;
    private EditText mArtistName = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.request);

        mTrackTitle = (EditText) findViewById(R.id.trackTitle);
        mArtistName = (EditText) findViewById(R.id.artistName);
    }

    /**
     * No field is checked here, so empty title or artist text is sent as it stands.
     */
    public void onSendRequest(View view) {
        String title = mTrackTitle.getText().toString();
        String artist = mArtistName.getText().toString();

        showDialog(DIALOG_PROGRESS);
        RPCRequest request = ApiHelper.requestNewTrack(title, artist, new RequestCallback() {
            @Override
            public Object onResponseInThreadContext(Object response) throws Exception {
                // The reply body is ignored; only reaching onFinish matters.
                return null;
            }

            @Override
            public void onFinish(Object result) {
                finishRequest();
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
     * Called from onFinish. Dismissing first keeps the progress dialog from lingering under the
     * confirmation.
     */
    public void finishRequest() {
        dismissDialog(DIALOG_PROGRESS);
        showDialog(DIALOG_REQUEST_CONFIRMED);
    }

    public void onFinishRequest() {
        this.finish();
    }

    /**
     * Builds only the confirmation dialog itself. The progress id and any other id fall through to
     * the base activity's onCreateDialog.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case DIALOG_REQUEST_CONFIRMED: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                // Not cancelable, so the OK button, which finishes the activity, is the only way
                // to leave it.
                builder.setMessage(R.string.request_confirmed)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok_button_title, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                onFinishRequest();
                            }
                        });
                dialog = builder.create();
                break;
            }

            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }

        return dialog;
    }

}
