/*
 * A list row that shows a Track's title in R.id.track_title, found once the layout is inflated.
 * Detaching a model does nothing.
 */
package com.zalletro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalletro.R;
import com.zalletro.db.ModelListItem;
import com.zalletro.model.Track;
import com.zalletro.worker.WorkerBinding;

public class TrackTitleItem extends LinearLayout implements ModelListItem<Track> {
	private TextView mTextView;

	
	public TrackTitleItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		mTextView = (TextView) findViewById(R.id.track_title);
	}
	
	
	@Override
	public void setModel(Track model, WorkerBinding wb) {
		// A null model is skipped, so the row keeps whatever title it showed before, which matters
		// when views are reused.
		if (model == null) {
			return;
		}
		
		mTextView.setText(model.getTitle());
	}

	

	@Override
	public void detachModel(WorkerBinding wb) {
	}

}
