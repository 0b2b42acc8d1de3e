/*
 * Sends one HTTPS POST with a JSON body, reads the whole reply into a JSONObject and hands it to
 * the callback's in-thread hook, returning that hook's result. setHttpRequest must be called
 * before run, while setCallback is optional. onFinish and onFail only forward to the callback when
 * one is set.
 */
package com.zalletro.worker.http;

import android.util.Base64;

import com.zalletro.worker.WorkerJob;
import com.zalletro.worker.WorkerPriority;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * Worker job for a single http POST-request. Parses the response as Json and hands it to the callback
 *
 */
public class RequestJob implements WorkerJob {

	private static final String TAG = "RequestJob";

	private String mHttpUrl = null;
	private String mHttpMethodeName = null;
	private String mHttpBody = null;
	private boolean mProtectedResource = false;

	private RequestCallback mCallback = null;

	public void setHttpRequest(String url, String methodName, String body) {
		mHttpUrl = url;
		mHttpMethodeName = methodName;
		mHttpBody = body;
	}

	public void setCallback(RequestCallback callback) {
		mCallback = callback;
	}

	public RequestCallback getCallback() {
		return mCallback;
	}

	@Override
	public Object run() throws Exception {

		URL url = new URL (mHttpUrl);
		// A URL without the https scheme gives a connection this cast rejects with
		// ClassCastException, thrown before the wrapping try.
		HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();

		urlConnection.setRequestMethod("POST");
		urlConnection.setDoInput(true);
		urlConnection.setDoOutput(true);

		// The method name from setHttpRequest travels in this header, while the HTTP verb is
		// always POST.
		urlConnection.setRequestProperty("X-JSON-RPC", mHttpMethodeName);
		urlConnection.setConnectTimeout(60000);
		urlConnection.setReadTimeout(60000);

		String usercredentials = "USERNAME:PASSWORD";
		// NO_WRAP keeps the encoded credentials on one line, as a header value needs.
		urlConnection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(usercredentials.getBytes("UTF-8"), Base64.NO_WRAP | Base64.URL_SAFE));


		urlConnection.setRequestProperty("Content-Type", "application/json");
		// A null body fails here with NullPointerException, before anything is sent and outside
		// the wrapping try.
		urlConnection.setRequestProperty("Content-Length", Integer.toString(mHttpBody.getBytes().length));

		JSONObject responseJson;
		try {
		OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
		writer.write(mHttpBody);
		writer.flush();
		writer.close();

		int statusCode = urlConnection.getResponseCode();
		// Only 200 counts as success, so a 201 or 204 also throws.
		if (statusCode != HttpURLConnection.HTTP_OK) {
			// throw exception, let others handle it
			throw new RequestNotOkException(mHttpUrl, statusCode);
		}

		// Read stream to buffer
		InputStream is = urlConnection.getInputStream();
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));

		StringBuilder builder = new StringBuilder();
		String line;

		// readLine drops line terminators, so a multi-line reply is joined into one string before
		// parsing.
		while ((line = reader.readLine()) != null) {
			builder.append(line);
		}
		reader.close();

		responseJson = new JSONObject(builder.toString());
		}
		catch (Exception e) {
			// Every failure inside the try, including RequestNotOkException, is rethrown with one
			// fixed user-facing message, and the original stays reachable through getCause.
			throw new Exception ("Er is een fout opgetreden. Probeer het nog een keer.", e);
		}
		finally  {
			urlConnection.disconnect();
		}

		// Outside the try, so an exception from the callback reaches onFail with its own message.
		// Without a callback the response is still read and parsed, but null is returned.
		return mCallback != null ? onResponse(responseJson) : null;


	}


	/**
	 * Needs a set callback, and run only calls this when mCallback is non-null.
	 */
	public Object onResponse(JSONObject obj) throws Exception {
		return mCallback.onResponseInThreadContext(obj);
	}




	@Override
	public WorkerPriority getPriority() {
		return WorkerPriority.NORMAL;
	}

	@Override
	public void onFinish(Object response) {
		if (null != mCallback) {
			mCallback.onFinish(response);
		}

	}

	@Override
	public void onFail(Throwable exception) {
		if (null != mCallback) {
			mCallback.onFail(exception);
		}
	}

	@Override
	public WorkerJob asWorkerJob() {
		return this;
	}

}
