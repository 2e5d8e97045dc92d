/*
 * Callbacks from AsyncHttp on the UI thread: (downloaded, total) progress pairs and the final
 * Response, which is null on failure.
 */
package com.obsatix.xxlmandroid;

public interface AsyncHttpListener {
	void onProgressUpdate(Integer... values);

	void onProgressFinish(AsyncHttp.Response result);
}
