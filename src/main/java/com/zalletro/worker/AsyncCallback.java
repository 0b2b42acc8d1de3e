/*
 * Callback contract with one method for a typed result and one for a failure.
 */
package com.zalletro.worker;

public interface AsyncCallback<T>{

	public void onSuccess(T result);
	public void onFail(Throwable error);
}
