/*
 * Runs one HTTP request off the main thread as an AsyncTask. A doGetRequest call passes either
 * (url, method) or (url, method, file path) to execute. doInBackground then either reads the body
 * into the Response content or streams it into the file, publishing progress as it goes.
 * onProgressUpdate and onPostExecute relay to the listener on the UI thread, and any exception
 * turns the result into null. Because an AsyncTask runs only once, each request needs a new
 * instance.
 */
package com.obsatix.xxlmandroid;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressLint("NewApi")
public class AsyncHttp extends AsyncTask<String, Integer, AsyncHttp.Response> {
	private static final String TAG = AsyncHttp.class.getSimpleName();
	private AsyncHttpListener mAsyncHttpListener = null;
	private static final int BUFFER_SIZE = 8 * 1024;

	/**
	 * Content stays "" unless a 200 reply is read as text, so callers can tell a finished file
	 * download apart from a text reply.
	 */
	public class Response {

		private int statusCode;
		private String content;

		public Response(int statusCode) {
			this.statusCode = statusCode;
			this.content = "";
		}

		public Response(int statusCode, String content) {
			this.statusCode = statusCode;
			this.content = content;
		}

		public int getStatusCode() {
			return statusCode;
		}

		public void setStatusCode(int statusCode) {
			this.statusCode = statusCode;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

	}

	public AsyncHttp(AsyncHttpListener mAsyncHttpListener) {
		this.mAsyncHttpListener = mAsyncHttpListener;
	}

	/**
	 * 
	 * @param strUrl
	 *            http url
	 */
	public void doGetRequest(String strUrl) {
		execute(strUrl, "GET");
	}

	/**
	 * 
	 * @param strUrl
	 *            http url
	 */
	public void doGetRequest(String strUrl, String saveFileUrl) {
		// The third execute parameter is the file path, and it switches doInBackground to file
		// mode.
		execute(strUrl, "GET", saveFileUrl);
	}

	@Override
	protected Response doInBackground(String... params) {
		Response result = null;
		try {
			int paramsLength = params.length;
			if (paramsLength != 0) {
				URL url = new URL(params[0]);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// If only the URL is given, the method defaults to GET.
				conn.setRequestMethod((paramsLength > 1 ? params[1] : "GET"));
				conn.setReadTimeout(10 * 1000);
				conn.setConnectTimeout(10 * 1000);
				conn.connect();
				// The status is recorded before the body is read, so a non-200 reply returns with
				// empty content.
				result = new Response(conn.getResponseCode());
				InputStream inputStream = conn.getInputStream();
				byte[] buffer = new byte[BUFFER_SIZE];
				int bufferLength = 0;
				if (result.getStatusCode() == HttpURLConnection.HTTP_OK) {
					if (paramsLength > 2) {
						// getContentLength gives -1 when the server sends no length, and listeners
						// then receive -1 as the total.
						int totalSize = conn.getContentLength();
						int downloadedSize = 0;
						FileOutputStream fos = new FileOutputStream(params[2]);
						// read returns -1 at end of stream, which ends the loop.
						while ((bufferLength = inputStream.read(buffer)) > 0) {
							fos.write(buffer, 0, bufferLength);
							downloadedSize += bufferLength;
							// Progress is (bytes so far, total): after two full 8 KB reads of a 2
							// MB file this is (16384, 2097152).
							publishProgress(downloadedSize, totalSize);
						}
						fos.close();
					} else {
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						while ((bufferLength = inputStream.read(buffer)) > 0) {
							bytes.write(buffer, 0, bufferLength);
						}
						// The bytes are decoded with the platform default charset.
						result.setContent(bytes.toString());
					}
				}
				inputStream.close();
				conn.disconnect();
			}
		} catch (Exception e) {
			// Any failure, such as a bad URL or an I/O error, ends up as a null result, and
			// onPostExecute passes that null on to the listener.
			Log.e("error", String.valueOf(e));
			result = null;
		}
		return result;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (mAsyncHttpListener != null) {
			mAsyncHttpListener.onProgressUpdate(values);
		}
	}

	@Override
	protected void onPostExecute(Response result) {
		if (result != null) {
			Log.e(TAG, String.valueOf(result.getStatusCode()));
		}
		// The listener is called even when the result is null, so it must handle failure.
		if (mAsyncHttpListener != null) {
			mAsyncHttpListener.onProgressFinish(result);
		}
	}

}
