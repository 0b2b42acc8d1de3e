package com.zalletro.worker;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zalletro.App;

import java.util.HashMap;

public class WorkerBinding implements ServiceConnection {	
	private Context mContext = null;
	private WorkerService.RequestBinder mBinder	= null;
	private boolean mIsBound = false;
	
	/**
	 * Jobs queued before the service connects, keyed by the id already returned to the caller.
	 */
	private HashMap<Integer, IWorkerJob> mPendingQueue = new HashMap<Integer, IWorkerJob>();

	
	
	///
	/// Bind the Worker to this context
	///
	public void bind(Context context) {
		// A second bind while bound is ignored, so only one connection is held.
		if (mIsBound == false) {
			mContext = context;
			
			Intent workerServiceIntent = new Intent(context, WorkerService.class);
			context.bindService(workerServiceIntent, this, Context.BIND_AUTO_CREATE);
			
			mIsBound = true;
		}
	}
	
	
	///
	/// Unbind the Worker from this context
	///
	public void unbind() {
		if (mIsBound) {
			// The service may not be connected yet
			if (mBinder != null) {
				WorkerService rs = mBinder.getService();
				rs.cancelJobsByWorkerBinding(this);
			}
			mContext.unbindService(this);
			// unbindService does not report onServiceDisconnected, so state is reset here by hand,
			// allowing bind again later.
			onServiceDisconnected(null);
		}
	}
	
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		mBinder = (WorkerService.RequestBinder)service;		
		
		// Add all stuff from pending queue to the queue of the service
		for (Integer jobId: mPendingQueue.keySet()) {
			// HashMap order is not enqueue order; the service queue orders by priority anyway.
			mBinder.getService().enqueueJob(jobId, mPendingQueue.get(jobId), this);
		}
		mPendingQueue.clear();
	}
	

	@Override
	public void onServiceDisconnected(ComponentName arg0) {
		mBinder = null;
		mIsBound = false;
		mContext = null;
	}
	

	///
	/// Enqueue the job at the service; while not connected, keep it pending until the service connects
	///
	public synchronized int enqueueJob(IWorkerJob job) {
		// The id is returned at once, even while pending, so callers can cancel before the service
		// connects.
		int jobId = App.getInstance().getUniqueInt();
		
		if (mBinder != null) {
			mBinder.getService().enqueueJob(jobId, job, this);

		} else {
			mPendingQueue.put(jobId, job);
		}

		return jobId;
	}

	
	///
	/// Cancel a job (if possible)
	///
	public void cancelJob(int jobId) {
		mPendingQueue.remove(Integer.valueOf(jobId));
		
		if (mBinder != null) {
			mBinder.getService().cancelJob(jobId);
		}
	}
}
