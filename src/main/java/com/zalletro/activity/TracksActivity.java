/*
 * Shows the user's own tracks under a top section of features, both in one sectioned list.
 * onResume starts two loads. Tracks.fetchTracks refreshes the track data through the worker
 * binding. An AsyncTask fetches the feature list and swaps mTopAdapter. updateList builds the
 * SectionedListAdapter once and later only changes the cursor and the top adapter, so a new
 * mTopAdapter shows up only when updateList runs again. Taps and the context menu check the type
 * of the row's item: features open FeatureListActivity, tracks open TrackStatsActivity, and a
 * track's delete asks the server to revoke it before removing the local row.
 */
package com.zalletro.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.zalletro.App;
import com.zalletro.R;
import com.zalletro.activity.adapter.SectionedListAdapter;
import com.zalletro.db.ModelCursor;
import com.zalletro.db.ModelCursorAdapter;
import com.zalletro.model.Feature;
import com.zalletro.model.Track;
import com.zalletro.model.access.Tracks;
import com.zalletro.worker.AsyncCallback;
import com.zalletro.worker.api.ApiHelper;
import com.zalletro.worker.api.RPCRequest;
import com.zalletro.worker.http.RequestCallback;

import org.json.JSONArray;
import org.json.JSONObject;

public class TracksActivity extends BaseListActivity<Track> {
	private static final String TOP_LIST_TITLE="Lijsten";
	/**
	 * Options menu ids; CONTEXT_MENU_DELETE reuses the value 1 without clashing, because it
	 * belongs to the separate context menu.
	 */
	private final int ADD_MENU=1;
	private final int REQUEST_MENU=2;
	private final int LOGOUT_MENU=3;
	private final int CONTEXT_MENU_DELETE=1;
	private static final String TAG="TracksActivity";

	private SectionedListAdapter mListAdapter=null;
	private Adapter mTopAdapter=null;
	private ModelCursorAdapter<Track> mTrackAdapter=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Single placeholder row with id "-1" until the features arrive; onItemClick ignores that
		// id, so the row cannot be opened.
		mTopAdapter=new ArrayAdapter<Feature>(this, R.layout.feature_item, R.id.textView, new Feature[]{new Feature("-1", "Loading...")});
		
		registerForContextMenu(getListView());
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		Tracks.fetchTracks(getWorkerBinding(), new AsyncCallback<Void>() {
			@Override
			public void onSuccess(Void result) {
				notifyDataSetChanged();
			}
			
			@Override
			public void onFail(Throwable error) {
				Log.w(TAG, "Failed fetchTracks");
			}
		});
		
		// The feature request runs synchronously on the AsyncTask's background thread, and the
		// adapter is replaced on the UI thread in onPostExecute.
		new AsyncTask<Void, Void, Feature[]>() {
			@Override
			protected Feature[] doInBackground(Void... params) {
				RPCRequest request=ApiHelper.availableFeatures(new RequestCallback() {
					
					@Override
					public void onFinish(Object data) {
					}
					
					@Override
					public Object onResponseInThreadContext(Object response) throws Exception {
						JSONObject object=(JSONObject)response;
						JSONArray results=object.optJSONArray("results");
						
						Feature[] features=new Feature[results.length()];
						
						for (int i=0;i<results.length();i++)
						{
							Feature feature=Feature.fromJSON(results.getJSONObject(i));
							Log.i(TAG, "Feature title: "+feature.getTitle());
							features[i]=feature;
						}
						
						return features;
					}
					
					@Override
					public void onFail(Throwable error) {
					}
				});
				
				try
				{
					// The cast expects run to return the array built in onResponseInThreadContext;
					// any exception gives null.
					return (Feature[])request.asWorkerJob().run();
				}
				catch (Exception e)
				{
					return null;
				}
			}
			
			@Override
			protected void onPostExecute(Feature[] result) {
				// On a failed load the current top adapter, possibly the placeholder, stays in
				// place.
				if (result==null)
				{
					return;
				}
				
				Log.i(TAG, "updating top items list");
				Log.i(TAG, "Number of features: "+result.length);

				// Replacing the field alone does not change the list; it is handed to mListAdapter
				// in updateList.
				mTopAdapter=new ArrayAdapter<Feature>(TracksActivity.this, R.layout.feature_item, R.id.textView, result);
				notifyDataSetChanged();
			};
		}.execute();
	}

	@Override
	public void updateList(final ModelCursor<Track> cursor) {
		// The first call builds the list; later calls keep the same SectionedListAdapter and its
		// headers.
		if (mListAdapter==null)
		{
			mTrackAdapter=createAdapter(cursor);
			mListAdapter=new SectionedListAdapter(this);
			// The features section gets no header row, so position 0 is its first feature.
			mListAdapter.hideFirstHeader=true;
			mListAdapter.addSection(TOP_LIST_TITLE, mTopAdapter);
			mListAdapter.addSection("Tracks", mTrackAdapter);
			getListView().setAdapter(mListAdapter);
		}
		else
		{
			mTrackAdapter.changeCursor(cursor);
			// Swaps in whatever mTopAdapter holds now under the existing "Lijsten" key, keeping
			// the section order and header list unchanged.
			mListAdapter.replaceSection(TOP_LIST_TITLE, mTopAdapter);
			mListAdapter.notifyDataSetInvalidated();
		}
	}

	
	@Override
	public ModelCursor<Track> query() {
		// Only rows with user_owned set to 1, sorted by title without regard to case.
		return Tracks.getTable().query("user_owned = ?", new String[]{"1"}, "UPPER(title) asc");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Position counts every row of the sectioned list, so the item may be a header String, a
		// Feature or a Track; other types are ignored.
		Object object=mListAdapter.getItem(position);

		if (object instanceof Feature && !"-1".equals(((Feature)object).getId()))
		{
			onFeatureClick((Feature)object);
		}
		else if (object instanceof Track)
		{
			onModelClick((Track)object);
		}
	}

	@Override
	public void onModelClick(Track track)
	{
		Intent intent=new Intent(this, TrackStatsActivity.class);
		intent.putExtra(TrackStatsActivity.PARAM_TRACK, track);
	    startActivity(intent);
	}

	public void onFeatureClick(Feature feature)
	{
		Intent intent=new Intent(this, FeatureListActivity.class);
		intent.putExtra(FeatureListActivity.PARAM_FEATURE, feature);
	    startActivity(intent);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, ADD_MENU, Menu.NONE, R.string.add_title);
		menu.add(Menu.NONE, REQUEST_MENU, Menu.NONE, R.string.request_title);
		menu.add(Menu.NONE, LOGOUT_MENU, Menu.NONE, R.string.logout_title);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId())
		{
			case ADD_MENU:
				startActivity(new Intent(this, AddTrackActivity.class));
				return true;
			case REQUEST_MENU:
				startActivity(new Intent(this, RequestTrackActivity.class));
				return true;
			case LOGOUT_MENU:
				App.loginSession().logoutAndToLogin(this);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onCreateContextMenu(final ContextMenu menu, View v, final ContextMenu.ContextMenuInfo menuInfo)
	{
		// If this is the list view...
		if (v.getId()==getListView().getId())
		{
			// Only Track rows get a menu, so long-pressing a feature or header shows nothing.
			AdapterView.AdapterContextMenuInfo adapterInfo=(AdapterView.AdapterContextMenuInfo)menuInfo;
			Object object=mListAdapter.getItem(adapterInfo.position);
			
			if (object instanceof Track)
			{
				Track track=(Track)object;
				menu.setHeaderTitle(track.getTitle());

				menu.add(Menu.NONE, CONTEXT_MENU_DELETE, Menu.NONE, "Delete");
			}
		}
	}

	@Override 
	public boolean onContextItemSelected(MenuItem item)
	{
		AdapterView.AdapterContextMenuInfo menuInfo=(AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		
		switch (item.getItemId())
		{
			case CONTEXT_MENU_DELETE:
				// The position comes from the same sectioned list, so it can be passed straight to
				// getItem.
				onDeleteSong(menuInfo.position);
			break;
		}

		return true;
	}
	
	public void onDeleteSong(final int position)
	{
		// The cast holds because the delete item is only added for Track rows.
		final Track track=(Track)mListAdapter.getItem(position);

		RPCRequest request=ApiHelper.revokeTrackFromUser(track, new RequestCallback() {

			@Override
			public Object onResponseInThreadContext(Object response) throws Exception {
				JSONObject object=(JSONObject)response;
				// A returncode above zero becomes an exception that carries the response's "error"
				// text.
				if (object.optInt("returncode")>0)
				{
					throw new Exception(object.optString("error"));
				}
				
				return response;
			}
			
			@Override
			public void onFinish(Object response) {
				// The local row is removed only in onFinish, after the server response was
				// accepted, and the list is then refreshed.
				track.delete(App.databaseHelper().getWritableDatabase());
				notifyDataSetChanged();
			}
			
			@Override
			public void onFail(Throwable error) {
				showErrorDialog(error);
			}
		});
		// Queued on the worker, not run here, so the UI thread does not wait for the network.
		getWorkerBinding().enqueueJob(request);
	}
	
	@Override
	protected int getContentViewResource() {
		return R.layout.tracks_list;
	}

	@Override
	protected int getItemLayout() {
		return R.layout.track_item;
	}
}
