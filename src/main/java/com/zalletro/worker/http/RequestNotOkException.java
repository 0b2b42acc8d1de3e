/*
 * Signals a non-200 HTTP status, keeping the code for callers and putting the URL and status in
 * the message.
 */
package com.zalletro.worker.http;

public class RequestNotOkException extends Exception {

	private static final long serialVersionUID = -2209449791017494591L;

	private int mStatusCode = 0;

	public RequestNotOkException(String url, int statusCode) {
		super("Request to " + url + " resulted in status " + statusCode);
		mStatusCode = statusCode;
	}

	public int getStatusCode() {
		return mStatusCode;
	}


}
