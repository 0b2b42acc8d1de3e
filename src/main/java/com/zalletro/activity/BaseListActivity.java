/*
 * Generic list screen that shows StorableModel rows from a ModelCursor, with subclasses supplying
 * the row layout and the query. notifyDataSetChanged reruns the query. updateList creates the
 * adapter on the first call and swaps the cursor into the existing one afterwards. Taps map the
 * list position back to a cursor row and hand its model to onModelClick.
 */
package com.zalletro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalletro.R;
import com.zalletro.db.ModelCursor;
import com.zalletro.db.ModelCursorAdapter;
import com.zalletro.model.StorableModel;

/**
 * Basically the stock ListActivity.
 */
public abstract class BaseListActivity<T extends StorableModel> extends BaseActivity
        implements AdapterView.OnItemClickListener {

    private ListView mListView;
    private ModelCursor<T> mModelCursor;
    private ModelCursorAdapter<T> mAdapter;


    protected abstract int getItemLayout();

    /**
     * Hook to be implemented with handling when an item is tapped ( from
     * onItemClick ).
     */
    public void onModelClick(T model) {
        // implemented in subclass
    }

    protected abstract ModelCursor<T> query();

    protected int getContentViewResource() {
        return R.layout.list;
    }

    protected ModelCursorAdapter<T> createAdapter(ModelCursor<T> cursor) {
        return new ModelCursorAdapter<T>(this, getItemLayout(),
                getWorkerBinding(), cursor);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must contain a ListView with id list_view, which is looked up next.
        setContentView(getContentViewResource());

        mListView = (ListView) findViewById(R.id.list_view);
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        if (mModelCursor != null) {
            // Only the latest cursor is closed here; earlier ones were handed to the adapter's
            // changeCursor.
            mModelCursor.close();
        }
    }

    public final ListView getListView() {
        return mListView;
    }

    public final ModelCursor<T> getModelCursor() {
        return mModelCursor;
    }

    /** query and show. */
    public void notifyDataSetChanged() {
        updateList(query());
    }

    /**
     * Change the showing list to the contents of the new data.
     */
    public void updateList(ModelCursor<T> result) {

        mModelCursor = result;
        if (mAdapter == null) {
            // Created lazily on the first result, so no adapter exists until a subclass calls
            // notifyDataSetChanged.
            mAdapter = createAdapter(mModelCursor);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.changeCursor(mModelCursor);
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mModelCursor != null) {

            // The list position equals the cursor row, because the adapter is backed by this same
            // cursor.
            mModelCursor.moveToPosition(position);
            T item = mModelCursor.getModel();
            onModelClick(item);
        }
    }

}
