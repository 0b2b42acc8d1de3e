package com.zalletro.db;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.zalletro.model.StorableModel;

/**
 * A cursor over a ModelTable query that builds a model for the current row through the model's
 * CursorWriter.
 */
public class ModelCursor<T extends StorableModel> extends CursorWrapper {

    private Class<T> mModelClass;

    public ModelCursor(Cursor cursor, Class<T> modelClass) {
        super(cursor);
        mModelClass = modelClass;
    }

    /**
     * A new model on every call, filled from the row the cursor is on.
     */
    public T getModel() {
        T model;
        try {
            model = mModelClass.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + mModelClass.getName(), e);
        }
        model.getCursorWriter().write(this);
        return model;
    }
}
