/*
 * Runs one HTTP request to the shop server as an AsyncTask and hands the parsed JSON to a
 * subclass's onAnswer. The constructor builds the full URL from the server_url string and the
 * path, and creates a progress dialog only on request. onPreExecute shows that dialog,
 * doInBackground does the network work off the main thread, and onPostExecute dismisses it before
 * calling onAnswer. Any failure, from connecting to parsing, becomes a null answer, so every
 * onAnswer must handle null.
 */
package com.solrovia.yonatanhalperin.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.solrovia.yonatanhalperin.R;
import com.solrovia.yonatanhalperin.utils.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * A request to the shop server, whose base URL is R.string.server_url. A body is POSTed as JSON.
 * The answer is JSON, or null when the request fails.
 */
abstract class ShopServerTask extends AsyncTask<Void, Void, JSONObject> {

	private final String url;
	private final String body;
	private ProgressDialog progressDialog;

	ShopServerTask(Context context, String path, String body, boolean showProgress) {
		this.url = context.getString(R.string.server_url) + path;
		this.body = body;
		if (showProgress) {
			progressDialog = new ProgressDialog(context);
		}
	}

	@Override
	protected void onPreExecute() {
		if (progressDialog != null) {
			progressDialog.show();
		}
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// With no body the request stays a GET; setting doOutput makes HttpURLConnection send
			// a POST.
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json");
				try (OutputStream out = connection.getOutputStream()) {
					out.write(body.getBytes(StandardCharsets.UTF_8));
				}
			}
			// The \A delimiter makes next() return the whole stream as one token. An HTTP error
			// status makes getInputStream throw an IOException, and an empty body makes next()
			// throw; both end in null.
			try (Scanner answer = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
				return new JSONObject(answer.next());
			}
		} catch (IOException | JSONException | RuntimeException e) {
			// The answer is null here, so callers see a failure only as a null onAnswer argument.
			MyLog.d("%s failed: %s", url, e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(JSONObject answer) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// Runs on the main thread, after the dialog has been dismissed.
		onAnswer(answer);
	}

	protected abstract void onAnswer(JSONObject answer);
}
