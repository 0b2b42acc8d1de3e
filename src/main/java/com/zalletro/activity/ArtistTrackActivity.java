/*
 * Shows one artist's tracks, named by the intent extra, from the local table sorted by title,
 * after asking Tracks.fetchTracksForArtist to load them through the worker binding. Tapping a
 * track asks for confirmation. On yes, an RPC request built by ApiHelper.addTrackForUser is
 * enqueued on the worker binding while BaseActivity's shared progress dialog is shown. The
 * remembered track is held only between the tap and the dialog answer.
 */
package com.zalletro.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zalletro.R;
import com.zalletro.db.ModelCursor;
import com.zalletro.model.Track;
import com.zalletro.model.access.Tracks;
import com.zalletro.worker.AsyncCallback;
import com.zalletro.worker.api.ApiHelper;
import com.zalletro.worker.api.RPCRequest;
import com.zalletro.worker.http.RequestCallback;

import org.json.JSONObject;

public class ArtistTrackActivity extends BaseListActivity<Track> {

    public static final String PARAM_ARTIST_NAME =
        "com.zalletro.param.ArtistName";

    private static final String TAG = "ArtistTrackActivity";

    private String mArtistName;
    private Track mTrackToRequest = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Used both as the title and as the only bound value of the artist filter in query.
        mArtistName = intent.getStringExtra(PARAM_ARTIST_NAME);
        setTitle(mArtistName);

        /*
         * Load the track models of this artist, then refresh the list.
         */
        Tracks.fetchTracksForArtist(mArtistName, getWorkerBinding(),
                new AsyncCallback<Void>() {

            @Override
            public void onSuccess(Void arg) {

                notifyDataSetChanged();
            }

            @Override
            public void onFail(Throwable e) {

                // Failure is only logged and no adapter is ever set, so the list stays empty.
                Log.w(TAG, "Failed fetchTracks");
            }

        });
    }

    @Override
    protected int getItemLayout() {

        return R.layout.track_title_item;
    }

    @Override
    protected ModelCursor<Track> query() {

        /*
         * Loading data from local database.
         */
        return Tracks.getTable().query("artist = ?",
                new String[] {mArtistName}, "title asc");
    }

    @Override
    public void onModelClick(final Track item) {

        // Stored for onTrackRequestConfirmed, which reads this field rather than taking a
        // parameter.
        mTrackToRequest = item;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.confirm_track_request)
               .setCancelable(false)
               .setPositiveButton(R.string.yes_button_title,
                       new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       onTrackRequestConfirmed();
                   }
               })
               .setNegativeButton(R.string.no_button_title,
                       new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       mTrackToRequest = null;
                       dialog.cancel();
                   }
               });
        builder.show();
    }

    protected void onTrackRequestConfirmed() {
        Log.i(TAG, "Confirmed track request");

        showDialog(DIALOG_PROGRESS);

        RPCRequest request = ApiHelper.addTrackForUser(mTrackToRequest,
                new RequestCallback() {

                    @Override
                    public Object onResponseInThreadContext(Object result)
                            throws Exception {

                        JSONObject jsonResponse = (JSONObject)result;
                        // Any positive returncode becomes an exception carrying the server's error
                        // text. A missing returncode reads as 0 through optInt and counts as
                        // success.
                        if(jsonResponse.optInt("returncode") > 0) {
                            throw new Exception(jsonResponse.optString("error"));
                        }

                        return result;
                    }

                    public void onFinish(Object result) {
                        dismissDialog(DIALOG_PROGRESS);
                    }

                    public void onFail(Throwable e) {
                        Log.i(TAG, "Request failed");
                        dismissDialog(DIALOG_PROGRESS);
                        // The dialog text is the exception message, for example the one thrown
                        // above for a positive returncode.
                        showErrorDialog(e);
                    }
                });

        getWorkerBinding().enqueueJob(request);

        // Reset so no track stays selected once the request is queued.
        mTrackToRequest = null;
    }
}
