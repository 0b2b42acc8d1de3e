package com.zalletro.worker;

/**
 * A WorkerJob is an open interface for non-blocking tasks.
 *
 */
public interface WorkerJob extends IWorkerJob {

	///
	/// Blocking function; return values will become available on the onFinish method
	///
	public Object run() throws Exception;

	
	///
	/// Executed when the run method finished
	///
	public void onFinish(final Object value);
	
	
	///
	/// Executed when the run method threw an exception
	///
	public void onFail(Throwable error);
	
	
	///
	/// Priority of the job
	///
	public WorkerPriority getPriority();
}
