/*
 * A list row view that extends TrackListItem and adds a one-based track number. The number is
 * shown in the R.id.track_number view found after inflation, and the rest of the row is filled in
 * by TrackListItem.
 */
package com.zalletro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalletro.R;
import com.zalletro.model.Track;
import com.zalletro.worker.WorkerBinding;

public class NumberedTrackListItem extends TrackListItem {
	private TextView mTrackNumber;
	
	public NumberedTrackListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// The layout must contain R.id.track_number; otherwise the number setter fails with a null
		// view.
		mTrackNumber = (TextView) findViewById(R.id.track_number);
	}
	

	@Override
	public void setModel(Track model, WorkerBinding wb) {
		super.setModel(model, wb);
	}
	
	
	public void setModel(int itemNumber, Track model, WorkerBinding wb) {
		super.setModel(model, wb);
		
		// With a null model the old number stays on screen.
		if (model == null) {
			return;
		}
		
		// Turns a zero-based position into a one-based label: position 0 shows "1".
		mTrackNumber.setText("" + (itemNumber+1));
	}
	
	
	
	
	/**
	 * Left empty, so detaching does nothing and the parent's detach logic does not run.
	 */
	@Override
	public void detachModel(WorkerBinding wb) {
	}

}
