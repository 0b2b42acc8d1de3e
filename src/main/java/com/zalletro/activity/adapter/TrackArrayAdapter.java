/*
 * An array adapter for Track objects that draws each one as a numbered row, reusing recycled rows.
 * A recycled row is detached from its old model before it gets the new track and its position.
 */
package com.zalletro.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zalletro.R;
import com.zalletro.model.Track;
import com.zalletro.view.NumberedTrackListItem;

public class TrackArrayAdapter extends ArrayAdapter<Track> {
	
	private LayoutInflater mInflator = null;

	public TrackArrayAdapter(Context context, int textViewResourceId, Track[] objects) {
		super(context, textViewResourceId, objects);
		mInflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The cast expects every recycled view to come from track_item_numbered.
		NumberedTrackListItem row = (NumberedTrackListItem) convertView;
		
		if (row == null) {
			row = (NumberedTrackListItem)mInflator.inflate(R.layout.track_item_numbered, parent, false);
		}
		else {
			// Clears the old model before binding, so the reused row drops its previous track.
			row.detachModel(null);
		}
		
		// The position is passed along with the track.
		row.setModel(position, getItem(position), null);
		
		return row;
	}

}
