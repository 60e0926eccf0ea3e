package bbc.beacon.android;

import android.os.AsyncTask;

import java.io.IOException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpRequestSender {

	private String userAgentString;

	public HttpRequestSender(String userAgentString) {
		this.userAgentString = userAgentString;
	}

	/**
	 * Returns at once; the request runs on an AsyncTask, and its result and any failure are not
	 * reported back.
	 */
	public void getUrl(String url) {
		newHttpGetTask(url);
	}

	/**
	 * Override to change default AsyncTask behaviour
	 * @param url
	 */
	void newHttpGetTask(String url) {
		new HttpGETTask().execute(url);
	}

	/**
	 * Needs a Looper thread when executed, as AsyncTask does, so it is normally started from the
	 * main thread.
	 */
	class HttpGETTask extends AsyncTask<String, Object, Object> {

		/**
		 * Perform a HTTP GET request to the provided url.
		 *
		 * @param params the HTTP URL to send the request to
		 * @return null
         */
		@Override
		protected Object doInBackground(String... params) {
			DefaultHttpClient client = new DefaultHttpClient();
			String url = params[0];
			HttpGet get = new HttpGet(url);
			get.addHeader("User-Agent", userAgentString);
			try {
				// The response is neither read nor closed. I/O failures are only printed, and
				// runtime exceptions from a malformed URL are not caught here.
				client.execute(get);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

	}
}
