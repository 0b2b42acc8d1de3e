package com.zalletro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalletro.db.ModelListItem;
import com.zalletro.model.Artist;
import com.zalletro.worker.WorkerBinding;

/**
 * Single-line row view showing an artist's name.
 */
public class ArtistNameItem extends TextView implements ModelListItem<Artist> {

	public ArtistNameItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	@Override
	public void setModel(Artist model, WorkerBinding wb) {
		// A null model leaves the previously shown name in place.
		if (model == null) {
			return;
		}
		
		setText(model.getName());
	}

	

	@Override
	public void detachModel(WorkerBinding wb) {
	}

}
