/*
 * Shows a feature's description and its tracks, taking the Feature as a parcelable intent extra.
 * Unlike its base class, it does not use a cursor. Each resume refetches the tracks through
 * Features.getFeatureTracks, and notifyDataSetChanged sets a TrackArrayAdapter over the returned
 * array directly on the list. Tapping a row opens TrackStatsActivity with that track and a flag
 * marking it as coming from a feature.
 */
package com.zalletro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalletro.R;
import com.zalletro.activity.adapter.TrackArrayAdapter;
import com.zalletro.db.ModelCursor;
import com.zalletro.model.Feature;
import com.zalletro.model.Track;
import com.zalletro.model.access.Features;
import com.zalletro.worker.AsyncCallback;

/**
 * Shows the tracks of a feature.
 */
public class FeatureListActivity extends BaseListActivity<Track> {

    public static final String PARAM_FEATURE =
        "com.zalletro.param.feature";

    private static final String TAG = "FeatureListActivity";

    private ArrayAdapter<Track> mTrackAdapter = null;
    private TextView mDescriptionView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Feature feature = intent.getParcelableExtra(PARAM_FEATURE);
        Log.i(TAG, "Feature title: " + feature.getTitle());
        Log.i(TAG, "Feature desc: " + feature.getDescription());
        Log.i(TAG, "Feature id: " + feature.getId());
        setTitle(feature.getTitle());

        // The feature_list layout must hold this view as well as the list_view that the base class
        // looks up.
        mDescriptionView = (TextView) findViewById(R.id.feature_desc);
        mDescriptionView.setText(feature.getDescription());
    }

    @Override
    public void onResume() {

        super.onResume();

        // Read again from the intent rather than kept in a field; it is the same extra as in
        // onCreate.
        Feature feature = getIntent().getParcelableExtra(PARAM_FEATURE);

        /*
         * Load the tracks of the feature, then show them.
         */
        Features.getFeatureTracks(feature, getWorkerBinding(),
                new AsyncCallback<Track[]>() {

            @Override
            public void onSuccess(Track[] result) {
                Log.i(TAG, "Got " + result.length + " tracks");
                // A fresh adapter per load replaces the previous one, and notifyDataSetChanged
                // then installs it.
                mTrackAdapter = new TrackArrayAdapter(FeatureListActivity.this,
                        0, result);
                notifyDataSetChanged();
            }

            @Override
            public void onFail(Throwable e) {
                Log.w(TAG, "Failed to load tracks in feature");
            }

        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The position indexes the array adapter, not a cursor, so the base class's cursor-based
        // click handling is bypassed.
        Track track = mTrackAdapter.getItem(position);

        Intent intent = new Intent(FeatureListActivity.this,
                TrackStatsActivity.class);
        intent.putExtra(TrackStatsActivity.PARAM_TRACK, track);
        intent.putExtra(TrackStatsActivity.PARAM_IS_FEATURE, true);
        startActivity(intent);
    }

    @Override
    public void notifyDataSetChanged() {

        Log.i(TAG, "Updating list adapter");
        // Replaces the base query-and-swap path, so query, getItemLayout and createAdapter are
        // never reached here.
        getListView().setAdapter(mTrackAdapter);
    }

    @Override
    protected int getItemLayout() {

        return 0;
    }

    @Override
    protected ModelCursor<Track> query() {

        return null;
    }

    @Override
    protected int getContentViewResource() {

        return R.layout.feature_list;
    }

}
