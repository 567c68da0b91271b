package com.dranonor.muslim;

import com.dranonor.muslim.util.Logger;
import com.dranonor.muslim.util.ServerSettings;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Thread started by FeedBackActivity on send. It keeps a reference to that activity and posts the
 * form fields to the feedback server; the activity has finished by then, so no UI is touched.
 */
final class FeedbackSubmitThread extends Thread {
	final FeedBackActivity activity;
	private final Map<String, String> params;
	/**
	 * 创建一个新的实例 FeedbackSubmitThread.
	 */
	FeedbackSubmitThread(FeedBackActivity activity, Map<String, String> params) {
		super();
		this.activity = activity;
		this.params = params;
	}

	@Override
	public void run() {
		HttpURLConnection connection = null;
		try {
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
			byte[] body = form.toString().getBytes("UTF-8");
			connection = (HttpURLConnection) new URL(ServerSettings.get(activity.getApplicationContext(),
					ServerSettings.FEEDBACK, "http://feedback.example/muslim/feedback")).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			Logger.log("FeedbackSubmitThread", "feedback sent: " + connection.getResponseCode());
		} catch (Exception e) {
			Logger.error("FeedbackSubmitThread", e.getMessage());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
