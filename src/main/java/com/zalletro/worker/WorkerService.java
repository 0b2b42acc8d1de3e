/*
 * A bound service that runs WorkerJobs on three background threads, which take jobs from a shared
 * priority queue. Each worker posts the finished entry through its Handler, so onFinish or onFail
 * run on the thread that created the workers. enqueueJob records the id in mProcessing and the
 * entry in mEntries before queueing it. Cancelling only removes the id from mProcessing; the
 * worker checks for it before running the job and again on delivery. Clients reach the service
 * through RequestBinder.getService.
 */
package com.zalletro.worker;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;

public class WorkerService extends Service {
	private static final String TAG = "WorkerService";
	
	private static final int WORKER_POOL_SIZE = 3;
	private static final int MSG_FINISHED = 1;
	private static final int MSG_REENQUEUE = 2;
	
	private final IBinder mBinder = new RequestBinder();
	
	private int mUnique = 1;
	
	private Thread[] mWorkerThreads = new Thread[WORKER_POOL_SIZE];	
 	/**
 	 * The queue is ordered by EntryComparator, and 1000 is only the initial capacity because the
 	 * queue grows past it. Jobs of equal priority have no guaranteed order.
 	 */
 	private PriorityBlockingQueue<Entry> mQueue = new PriorityBlockingQueue<Entry>(1000, new EntryComparator());
 	/**
 	 * Holds the ids of live jobs. If an id is missing, the job is either cancelled or already
 	 * delivered, and isJobCancelled treats both the same way.
 	 */
 	private List<Integer> mProcessing = new LinkedList<Integer>(); 
 	/**
 	 * Entries of jobs that are queued or running, so a binding's jobs can be cancelled by id.
 	 */
 	private List<Entry> mEntries = new LinkedList<Entry>();
 	
 	 		

	public class RequestBinder extends Binder {
        public WorkerService getService() {
            return WorkerService.this;
        }
    }
	
	
	@Override
	public void onCreate() {
		startWorkers();
	}

	
	@Override
	public void onDestroy() {
		stopWorkers();
	}


	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	
	/*
	 * Worker management
	 */

	private void startWorkers() {
		for (int i = 0; i<WORKER_POOL_SIZE; i++) {
			if (mWorkerThreads[i] == null) {
				// The no-argument Handler constructor binds each Worker to the looper of the
				// calling thread. That thread runs onCreate, so the results are handled there, not
				// on the worker thread.
				mWorkerThreads[i] = new Thread(new Worker());
				mWorkerThreads[i].setPriority(Thread.MAX_PRIORITY);
				mWorkerThreads[i].start();
			}
		}
	}
	
	
	private void stopWorkers() {
		for (int i = 0; i<WORKER_POOL_SIZE; i++) {
			if (mWorkerThreads[i] != null) {
				mWorkerThreads[i].interrupt();
				try {
					// Waits at most one second per thread. A job that ignores the interrupt can
					// keep running after its slot is cleared.
					mWorkerThreads[i].join(1000);
				} catch (InterruptedException e) {}
				mWorkerThreads[i] = null;
			}
		}
	}

	/*
	 * Actual request management
	 */
	
	public synchronized void enqueueJob(int jobId, IWorkerJob job, WorkerBinding binding) {
		Entry qe = new Entry(jobId, job.asWorkerJob(), binding);
		mProcessing.add(Integer.valueOf(jobId));
		mEntries.add(qe);
		mQueue.offer(qe);
	}
	
	
	public synchronized void cancelJobsByWorkerBinding(WorkerBinding binding) {
		for (Entry entry : mEntries) {
			// Entry.equals matches a WorkerBinding by identity, so this drops the ids of every
			// undelivered job enqueued by that binding.
			if (entry.equals(binding)) {
				mProcessing.remove(Integer.valueOf(entry.id));
			}
		}
	}
	 
	
	public synchronized void cancelJob(int jobId) {
		mProcessing.remove(Integer.valueOf(jobId));
	}
	
	
	private synchronized boolean isJobCancelled(int jobId) {
		return (mProcessing.contains(jobId) == false);		
	}

	
	private synchronized void jobFinished(int jobId) {
		mProcessing.remove(Integer.valueOf(jobId));
	}
	
	
	private synchronized void entryDelivered(Entry entry) {
		mEntries.remove(entry);
	}
	
	/*
	 * Processing
	 */

	private static final class EntryComparator implements Comparator<Entry> {
		@Override
		public int compare(Entry here, Entry there) {
			// The subtraction is reversed so that higher priority sorts first. For here=HIGH(2)
			// and there=LOW(0) it gives 0-2=-2, so HIGH goes ahead.
			return there.job.getPriority().ordinal() - here.job.getPriority().ordinal();
		}
	}
	
	private static final class Entry {
		public int id = 0;

		public WorkerBinding binding = null;
		public WorkerJob job = null;

		// Anything set by the 'run' method
		public Object processedValue = null;
		public Throwable exception = null;
 
		public Entry(int id, WorkerJob job, WorkerBinding binding) {
			this.id = id;
			this.job = job;
			this.binding = binding;
		}
		
		@Override
		public boolean equals(Object o) {
			// An Integer matches the job id and a WorkerBinding matches by reference. Anything
			// else, including another Entry, falls back to object identity, which mEntries.remove
			// relies on.
			if (o instanceof Integer) {
				return ((Integer)o).intValue() ==  this.id;
		
			} else if (o instanceof WorkerBinding) {
				return o == this.binding;
			}
			
			return super.equals(o);
		}
	}
	
	
	private final class Worker extends Handler implements Runnable {
		
		@Override
		public void handleMessage(Message msg) {
			Entry req = (Entry)msg.obj;
			// The entry is removed before the cancellation check, so cancelled jobs also leave
			// mEntries.
			entryDelivered(req);
			
			if (isJobCancelled(req.id) == true) {
				return;
			}

			switch (msg.what) {
			case MSG_FINISHED:
				// The id is cleared before the callback, so a later cancelJob for this id has no
				// effect.
				jobFinished(req.id);

				if (req.exception != null) {
					req.job.onFail(req.exception);
				
				} else {
					req.job.onFinish(req.processedValue);
				}
				
				break;
				
			case MSG_REENQUEUE:
                mQueue.offer(req);
				break;
			}
		}

		
		@Override
		public void run() {
            try {
            	while (!Thread.interrupted()) {
            		// take blocks until an entry arrives. An InterruptedException from take or
            		// from job.run reaches the outer catch and ends the thread.
            		Entry req = mQueue.take();
            		
            		try {
						// A cancelled job skips run but is still posted, so that handleMessage can
						// remove its entry.
						if (isJobCancelled(req.id) == false) {
							req.processedValue = req.job.run();
						}
            			
            		} catch (InterruptedException e) {
            			throw e;
            			
            		} catch (Throwable e) {
            			e.printStackTrace();
            			req.exception = e;
            		}

            		Message message = new Message();
            		message.what = MSG_FINISHED;
            		message.obj = req;
            			
            		sendMessage(message);
            	}

            } catch (InterruptedException ie) {
            }
		}
	}



	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// If the service was started and then killed, it is not recreated.
		return START_NOT_STICKY;
	}
}
