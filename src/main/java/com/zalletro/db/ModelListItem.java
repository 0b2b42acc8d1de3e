/*
 * Row view that binds to one model and is detached before reuse.
 */
package com.zalletro.db;

import com.zalletro.worker.WorkerBinding;

public interface ModelListItem<T> {
    
    public void setModel(T model, WorkerBinding binding);
    
    public void detachModel(WorkerBinding binding);

}
