/*
 * Extends the title row with an artist line. After the parent has handled the model, setModel
 * writes the track's artist into a TextView that is looked up once the layout has been inflated.
 */
package com.zalletro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalletro.R;
import com.zalletro.model.Track;
import com.zalletro.worker.WorkerBinding;

/**
 * Row view showing a track's title and artist.
 */
public class TrackListItem extends TrackTitleItem {
	private TextView mArtistView;

	
	public TrackListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// The layout must contain R.id.track_artist beside R.id.track_title.
		mArtistView = (TextView) findViewById(R.id.track_artist);
	}
	
	
	@Override
	public void setModel(Track model, WorkerBinding wb) {
		super.setModel(model, wb);
		
		// A null model leaves the artist line showing what it last showed.
		if (model == null) {
			return;
		}
		
		mArtistView.setText(model.getArtist());
	}

}
