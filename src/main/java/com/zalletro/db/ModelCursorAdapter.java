/*
 * Feeds the rows of a ModelCursor into a list, one model per row. Each row view is inflated from
 * the given layout and must implement ModelListItem; a recycled view is detached from its old
 * model before the new one is bound through the worker binding. The adapter owns its cursor and
 * closes the old one when changeCursor swaps it.
 */
package com.zalletro.db;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalletro.model.StorableModel;
import com.zalletro.worker.WorkerBinding;

public class ModelCursorAdapter<T extends StorableModel> extends BaseAdapter {
    
    private ModelCursor<T> mCursor;
    private int mViewResource;
    private WorkerBinding mWorkerBinding;
    
    private LayoutInflater mInflator = null;
    private Context mContext = null;
    
    public ModelCursorAdapter(Context context, int layoutResourceId, WorkerBinding workerBinding, ModelCursor<T> cursor) {
        mCursor = cursor;
        mContext = context;
        mViewResource = layoutResourceId;
        mWorkerBinding = workerBinding;
        mInflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        if (mCursor != null) {
            return mCursor.getCount();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if (mCursor != null) {
            // The result of moveToPosition is not checked here, unlike in getItemId.
            mCursor.moveToPosition(position);
            return mCursor.getModel();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        if (mCursor != null) {
            if (mCursor.moveToPosition(position)) {
                // The long item id is the hash of the model's string id.
                return mCursor.getModel().getId().hashCode();
            }
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A position the cursor cannot reach is an error here rather than an empty row.
        if(!mCursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }

        ModelListItem view;

        if (convertView == null) {
            view = (ModelListItem) mInflator.inflate(mViewResource, parent, false);
        } else {
            view = (ModelListItem) convertView;
            // Detaching first lets the reused view let go of its previous model before it is given
            // the new one.
            view.detachModel(mWorkerBinding);
        }

        view.setModel(mCursor.getModel(), mWorkerBinding);

        return (View) view;
    }
    
    public void changeCursor(ModelCursor<T> cursor) {
        // Passing the current cursor again must not close it, since it is still in use.
        if(mCursor == cursor) {
            return;
        }
    
        if(mCursor != null) {
            mCursor.close();
        }
        mCursor = cursor;
        // Invalidated rather than changed tells the list the old data is gone.
        notifyDataSetInvalidated();
    }

}
