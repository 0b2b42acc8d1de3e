/*
 * Hooks a request job calls: one transforms the parsed JSON during the job, the others report the
 * outcome.
 */
package com.zalletro.worker.http;

/**
 * Callback when a http-request completes
 *
 */
public interface RequestCallback {

	public Object onResponseInThreadContext(Object response) throws Exception;
	public void onFinish(Object response);
	public void onFail(Throwable message);

}
