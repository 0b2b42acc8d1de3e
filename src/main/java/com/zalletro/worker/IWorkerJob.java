package com.zalletro.worker;

/**
 * Lets a wrapper hand the service the WorkerJob that actually runs.
 */
public interface IWorkerJob{

	///
	/// Getter to extract the actual WorkerJob object 
	///
	public WorkerJob asWorkerJob();
}
