/*
 * Shows a track's play counts for the past two weeks: a line chart of daily totals sits above a
 * list of per-station totals, sorted in reverse of the stations' own ordering. On each resume it
 * reads the track, an optional station filter and optional raw rows from the intent. With raw rows
 * it draws straight away; otherwise it fetches them through the worker queue under a progress
 * dialog. updateChartData turns the raw rows into both the chart and the list and keeps them in
 * mOriginalResults. A station tap passes these rows to a new instance filtered to that station, so
 * the child needs no fetch. A delete action, offered only in the unfiltered, non-feature view,
 * revokes the track on the server and then removes it locally.
 */
package com.zalletro.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.zalletro.App;
import com.zalletro.R;
import com.zalletro.model.SerializableJSONArray;
import com.zalletro.model.StationStats;
import com.zalletro.model.Track;
import com.zalletro.worker.api.ApiHelper;
import com.zalletro.worker.api.RPCRequest;
import com.zalletro.worker.http.RequestCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONObject;

public class TrackStatsActivity extends BaseActivity {

    private static final String TAG = "TrackStatsActivity";
    
    /**
     * Raw per-day, per-station rows last drawn. Being null while a fetch runs is what tells
     * updateChartData to dismiss the progress dialog.
     */
    private JSONArray mOriginalResults;
    
	/**
	 * Intent extra keys: the Parcelable track, the station to filter by, the raw rows wrapped as
	 * SerializableJSONArray, and a flag that hides the delete action.
	 */
	public static final String PARAM_TRACK = "com.zalletro.param.track";
	public static final String PARAM_STATION_NAME = "com.zalletro.param.station_name";
	public static final String PARAM_STATS_DATA = "com.zalletro.param.stats_data";
	public static final String PARAM_IS_FEATURE = "com.zalletro.param.is_feature";

    private static final int MENU_DELETE = 1;

    // Progress dialog, created by the base activity
    private static final int DIALOG_PROGRESS = 1;
	
	private TextView mTrackTitleView;
    private TextView mArtistNameView;
	private LinearLayout mGraphLayout;
	private ListView mListView;
	
	/**
	 * Track shown here. It is taken from the intent on resume and used by delete and by station
	 * taps.
	 */
	private Track mTrack;
	private ArrayAdapter<StationStats> mListAdapter;
	
	/**
	 * Backing list of mListAdapter. updateChartData clears and refills it in place, so the adapter
	 * keeps working on the same list object.
	 */
	private ArrayList<StationStats> mStationTotals;

	/**
	 * Station name read from the intent on each resume. When set, only rows of that station are
	 * counted and the delete action is hidden.
	 */
	private String mStationNameFilter = null;
	
	/**
	 * Swaps the arguments of StationStats.compareTo, so the list comes out in the reverse of that
	 * natural order.
	 */
	private Comparator<StationStats> mStatsSort = new Comparator<StationStats>() {
        @Override
        public int compare(StationStats stats1, StationStats stats2) {
            return stats2.compareTo(stats1);
        }
    };

    private GoogleApiClient client;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.stats);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mListView = (ListView)findViewById(R.id.list_view);
        
        LayoutInflater inflater = (LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);
        // The graph layout is added as the list's header so the chart scrolls with the station
        // rows. This makes the header row 0 and shifts every station item one position down.
        View graphView = inflater.inflate(R.layout.graph, null);
        mListView.addHeaderView(graphView);
        
        mTrackTitleView = (TextView)findViewById(R.id.trackTitle);
        mArtistNameView = (TextView)findViewById(R.id.artistName);
        
        // Container found inside the header; updateChartData puts each new chart here.
        mGraphLayout = (LinearLayout)findViewById(R.id.graphContainer);

        mStationTotals = new ArrayList<StationStats>();
        
        // Custom getView fills each row with the station name and play count of the StationStats
        // at its position. A recycled row view is reused when one is given; otherwise a new one is
        // inflated.
        mListAdapter = new ArrayAdapter<StationStats>(this, R.layout.station_stats_item, mStationTotals) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView;
                try {
                    if (view == null) {
                        LayoutInflater inflater = (LayoutInflater)TrackStatsActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
                        view = inflater.inflate(R.layout.station_stats_item, null);
                    }

                    TextView stationName = (TextView)view.findViewById(R.id.station_name);
                    TextView playCount = (TextView)view.findViewById(R.id.station_play_count);

                    StationStats item = getItem(position);
                    stationName.setText(item.getStationName());
                    // setText with a bare int would be read as a resource id, so the count is
                    // turned into a String first.
                    playCount.setText("" + item.getPlayCount());

                } catch (Exception e) {
                    e.getStackTrace();
                }
            	return view;
            }
        };
        
        try {
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long rowid) {
                    // Row 0 is the graph header, so list position 3 becomes adapter item 2.
                    position -= 1;  //adjust for header view

                    try {
                        // Clicks past the last station are ignored.
                        if (position < mListAdapter.getCount()) {
                            StationStats stats = mListAdapter.getItem(position);
                            onModelClick(stats);
                        }
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
            });

        	mListView.setAdapter(mListAdapter);
        	
        } catch (Exception e) {
        	e.getStackTrace();
        }
        
        // Client for the App Indexing API
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }
	
    /**
     * Opens another instance of this same activity for one station, handing over the current track
     * and the raw rows as received rather than the filtered totals. The child filters them itself
     * in updateChartData and, finding rows in its intent, skips the network fetch.
     */
    public void onModelClick(StationStats stats) {
    	Intent intent = new Intent(this, TrackStatsActivity.class);
    	intent.putExtra(PARAM_STATION_NAME, stats.getStationName());
        intent.putExtra(PARAM_TRACK, mTrack);
        intent.putExtra(PARAM_STATS_DATA, new SerializableJSONArray(mOriginalResults));
        startActivity(intent);
    }

    @Override
    public void onResume() {
    	super.onResume();

    	// Extras are read on every resume, not just on create, so returning to this screen
    	// rebuilds the chart from them.
    	Track track = getIntent().getParcelableExtra(PARAM_TRACK);
        if (track != null) {
            mTrack = track;
            mTrackTitleView.setText(track.getTitle());
            mArtistNameView.setText(track.getArtist());
        }
        
        // Read before any chart is built, since updateChartData applies it while summing.
        mStationNameFilter = getIntent().getStringExtra(PARAM_STATION_NAME);

        try {
        	SerializableJSONArray saved_data = (SerializableJSONArray) getIntent().getSerializableExtra(PARAM_STATS_DATA);
            // Rows passed in by a parent instance are drawn directly. mOriginalResults is set
            // first, so updateChartData does not dismiss a progress dialog that was never shown.
            if (saved_data != null) {
            	mOriginalResults = saved_data.getJSONArray();
            	updateChartData(mOriginalResults);
            	return;

            } else {
                // Marks that the rows must be fetched. This also makes updateChartData dismiss the
                // progress dialog shown next.
                mOriginalResults = null;
            }
        
        } catch (Exception e) {
            e.getStackTrace();
        }

        showDialog(DIALOG_PROGRESS);

        RPCRequest request = ApiHelper.getTitleDailyAirplay(track, new RequestCallback() {

            @Override
            public Object onResponseInThreadContext(Object response) throws Exception {
                JSONObject res = (JSONObject) response;
                Log.d(TAG, res.toString());

                // Only the results array is handed on, and onFinish casts it back to JSONArray. A
                // reply without that key yields null.
                return res.optJSONArray("results");
            }

            @Override
            public void onFinish(Object result) {
            	// No dismissDialog is needed here: updateChartData dismisses the progress because
            	// mOriginalResults is still null at this point.
            	updateChartData((JSONArray)result);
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
     * Builds 14 zeroed day buckets, sums plays per day and per station (honoring the station
     * filter), refreshes the station list, and shows a line chart in place of any earlier one.
     */
    public void updateChartData(JSONArray allItems) {
    	HashMap<String, StationStats> stations = new HashMap<String, StationStats>();
    	HashMap<String, Integer> daily_totals = new HashMap<String, Integer>();
    	ArrayList<String> axisLabels = new ArrayList<String>();

        // Keys in yyyy-MM-dd form sort alphabetically in date order, which the chart loop below
        // relies on. The dd/MM form is used only for axis text.
        SimpleDateFormat key_f = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat label_f = new SimpleDateFormat("dd/MM");
        
        Calendar cal = Calendar.getInstance();
        // The window starts two weeks back and runs 14 days, ending yesterday. Run on the 15th, it
        // covers the 1st to the 14th.
        cal.add(Calendar.WEEK_OF_YEAR, -2);
        
        for (int i = 0; i < 14; i++) {
         	String day = key_f.format(cal.getTime());
        	String label = label_f.format(cal.getTime());
        	axisLabels.add(label);
        	// Every day starts at zero, so a day with no rows still plots as 0 instead of leaving
        	// a gap.
        	daily_totals.put(day, Integer.valueOf(0));
        	cal.add(Calendar.DAY_OF_YEAR, 1);
        }
    	
        try {
            for (int i = 0; i < allItems.length(); i++) {
                JSONObject item = allItems.getJSONObject(i);
                String stationName = item.optString("station_desc");
                String day = item.optString("day");
                
                // Filtered-out rows count toward neither the station list nor the daily totals, so
                // with a filter the list holds at most that one station.
                if (mStationNameFilter != null && !stationName.equals(mStationNameFilter))
                	continue;
                
                // optInt yields 0 for a missing or non-numeric count, so such a row still creates
                // a station entry, but with no plays.
                int plays = item.optInt("numplays");
                
                //cumulate for station totals
                StationStats station = stations.get(stationName);
                if (station == null) {
                	station = new StationStats(stationName, plays);
                	stations.put(stationName, station);
                
                } else {
                	station.addCount(plays);
                }
                
                //cumulate for daily totals
                Integer total = daily_totals.get(day);
                // A day outside the 14-day window, such as today, counts for its station only.
                if (total != null) {
                	total += plays;
                    daily_totals.put(day, total);
                }
            }
        } catch (Exception e) {
        	// A bad row ends the loop, but the totals summed up to that row are still drawn.
        	e.printStackTrace();
        }
        
        // The largest daily total sizes the y axis.
        int maxtotal = 0;
        for (String day : daily_totals.keySet()) {
        	int total = daily_totals.get(day).intValue();
        	maxtotal = Math.max(maxtotal, total);
        }
        
        // The adapter's own backing list is refilled and then sorted through the adapter, so list
        // and adapter stay in step before the redraw.
        mStationTotals.clear();
        mStationTotals.addAll(stations.values());
        mListAdapter.sort(mStatsSort);
        mListAdapter.notifyDataSetChanged();
        
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
  
        renderer.setYAxisMin(0);
        // The axis top is at least 10, otherwise two above the peak. A peak of 3 gives 10 and a
        // peak of 25 gives 27, so the top point never touches the edge.
        renderer.setYAxisMax(Math.max(10, maxtotal + 2));
        renderer.setInScroll(true);
        renderer.setAntialiasing(true);
        renderer.setMarginsColor(getResources().getColor(android.R.color.background_light));
        renderer.setXLabelsColor(Color.WHITE);
        renderer.setYLabelsColor(0, Color.WHITE);
        renderer.setLabelsTextSize(18.0f);
        renderer.setYLabelsAlign(Paint.Align.RIGHT);
        renderer.setYLabelsPadding(6.0f);
        renderer.setLabelsColor(Color.WHITE);
        renderer.setAxesColor(Color.WHITE);

        // Single series with the daily play totals
        XYSeries dailyTotalsSeries = new XYSeries("Daily Totals");
        XYSeriesRenderer dailyTotalsRenderer = new XYSeriesRenderer();
        dailyTotalsRenderer.setColor(Color.WHITE);
        dailyTotalsRenderer.setLineWidth(3);
        dailyTotalsRenderer.setPointStyle(PointStyle.CIRCLE);
        dailyTotalsRenderer.setFillPoints(true);
        
        // Sorting the yyyy-MM-dd keys restores date order. Index k in this list therefore names
        // the same day as axisLabels.get(k), which was filled in that order.
        List<String> daily = new ArrayList<String>(daily_totals.keySet());
        Collections.sort(daily);
        
        renderer.setXLabelsAngle(0);
        // Turns off the numeric x labels, so only the text labels added below appear.
        renderer.setXLabels(0);
        renderer.clearXTextLabels();
        renderer.setPointSize(6.0f);
        
        // Populate series data from samples
        for (int i = 0, k = 0; i < daily.size(); i++, k++) {
        	String day = daily.get(i);
        	int total = daily_totals.get(day).intValue();
        	dailyTotalsSeries.add(k, total);
        	
        	//add as label, but skip two out of three
        	if (k % 3 == 0)
        		renderer.addXTextLabel(k, axisLabels.get(k));
        }

        dataset.addSeries(dailyTotalsSeries);
        renderer.addSeriesRenderer(dailyTotalsRenderer);
        renderer.setPanEnabled(false, false);

        // The new chart view replaces any earlier one in the container, so repeated calls do not
        // stack charts.
        GraphicalView graphView = ChartFactory.getLineChartView(this, dataset, renderer);
        mGraphLayout.removeAllViews();
        mGraphLayout.addView(graphView);
        
        // Null here means a fetch was started under a progress dialog, which this call ends.
        // Storing allItems afterward makes later calls skip the dismiss.
        if (mOriginalResults == null) {
            dismissDialog(DIALOG_PROGRESS);
        }
        mOriginalResults = allItems;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Intent intent = getIntent();
        // Defaults to false when the extra is missing.
        final boolean is_feature = intent.getBooleanExtra(PARAM_IS_FEATURE, false);

        // Delete is offered only on the unfiltered view of a track that is not a feature.
        if (mStationNameFilter == null && !is_feature) {
            MenuItem delete = menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, "Verwijderen");
            delete.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            delete.setIcon(android.R.drawable.ic_menu_delete);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case MENU_DELETE:
                onDeleteTrackRequested();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The confirmation is built and shown directly. Only yes goes on to deleteTrack; no just
     * closes the dialog.
     */
    public void onDeleteTrackRequested() {
        new AlertDialog.Builder(this)
                .setMessage("Wilt u deze track verwijderen?")
                .setCancelable(false)
                .setPositiveButton(R.string.yes_button_title, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        deleteTrack();
                    }
                })
                .setNegativeButton(R.string.no_button_title, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).show();
    }

    public void deleteTrack() {
        // Captured in a final local so the callback works on the track this request was made for.
        final Track track = mTrack;

        showDialog(DIALOG_PROGRESS);

        RPCRequest request = ApiHelper.revokeTrackFromUser(track, new RequestCallback() {
            @Override
            public Object onResponseInThreadContext(Object response) throws Exception {
                JSONObject res = (JSONObject) response;

                // A positive returncode is treated as an error, and an Exception with the server's
                // error text is thrown. A missing returncode reads as 0 and counts as success.
                if (res.optInt("returncode") > 0) {
                    throw new Exception(res.optString("error"));
                }

                return response;
            }

            @Override
            public void onFinish(Object result) {
                dismissDialog(DIALOG_PROGRESS);

                // delete track from database
                track.delete(App.databaseHelper().getWritableDatabase());

                // The local row is removed only in onFinish, after the server reply passed the
                // returncode check. The screen then closes because the track it shows is gone.
                TrackStatsActivity.this.finish();
            }

            @Override
            public void onFail(Throwable error) {
                dismissDialog(DIALOG_PROGRESS);

                showErrorDialog(error);
            }
        });

        getWorkerBinding().enqueueJob(request);
    }
}
