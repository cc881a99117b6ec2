package com.sytedor.fridaybase.server;

import android.content.Context;
import android.net.Uri;

import com.sytedor.fridaybase.BaseApplication;
import com.sytedor.fridaybase.R;
import com.sytedor.fridaybase.db.PreferenceApp;
import com.sytedor.fridaybase.db.PreferenceServer;
import com.sytedor.fridaybase.response.Response;
import com.sytedor.fridaybase.utils.AppUtils;
import com.sytedor.fridaybase.utils.SystemEventUtils;
import com.sytedor.fridaybase.provider.BaseProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain HTTP with JSON to the app's web server. The server address is a setting: PreferenceApp
 * "serverurl" when set, else the string resource server_base_url.
 * Every request names the user (userid = SHA-256 of the primary email, when signed in), this
 * device (UUID), the app version and the API version; a signed-in request also carries the
 * server's session token (PreferenceServer "token").
 * Answers are JSON objects; "status" holds the server's code and user message.
 */
public class ApiFactory {

	/** PreferenceApp key of the server base URL; unset means the string resource. */
	public static final String PREF_SERVER_URL = "serverurl";

	private static final int TIMEOUT_MS = 20000;

	public static String getBaseUrl(Context context) {
		String url = PreferenceApp.getInstance(context).getString(PREF_SERVER_URL, null);
		if (url == null || url.trim().length() == 0) {
			url = context.getString(R.string.server_base_url);
		}
		return url.endsWith("/") ? url : url + "/";
	}

	/**
	 * Sends one request and fills response.mResponseCode, mSuccess (a 2xx code), mStatus and
	 * mCustomCode (status "code"). A body, when given, is JSON; gzip marks it gzip-compressed.
	 * When the server says another device is the active one (581), its id is kept as the
	 * account's UUID. Returns the answer's JSON object, or an empty one when it had no body.
	 */
	public static JSONObject execute(Context context, String method, String path, Map<String, String> params,
			byte[] body, boolean gzip, Response response)
			throws ClientProtocolException, NoSuchAlgorithmException, JSONException, IOException {
		HttpURLConnection connection;
		try {
			connection = (HttpURLConnection) new URL(buildUrl(context, path, params)).openConnection();
			connection.setRequestMethod(method);
		} catch (MalformedURLException e) {
			throw new ClientProtocolException(e.getMessage(), e);
		} catch (ProtocolException e) {
			throw new ClientProtocolException(e.getMessage(), e);
		}
		try {
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setRequestProperty("Accept", "application/json");
			String token = PreferenceServer.getInstance(context).getString("token", null);
			if (token != null) {
				connection.setRequestProperty("X-Auth-Token", token);
			}
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				if (gzip) {
					connection.setRequestProperty("Content-Encoding", "gzip");
				}
				connection.setFixedLengthStreamingMode(body.length);
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = connection.getResponseCode();
			if (code == -1) {
				throw new ClientProtocolException("not an HTTP answer");
			}
			InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
			String text = in == null ? "" : readAll(in);
			response.mResponseCode = code;
			response.mSuccess = code >= 200 && code < 300;
			JSONObject json;
			try {
				json = text.trim().length() == 0 ? new JSONObject() : new JSONObject(text);
			} catch (JSONException e) {
				if (code < 400) {
					throw e;
				}
				json = new JSONObject();
			}
			response.mStatus = json.optJSONObject("status");
			if (response.mStatus != null) {
				response.mCustomCode = response.mStatus.optInt("code", 0);
			}
			if (code == Response.UUID_MISMATCH && json.has("uuid")) {
				PreferenceServer.getInstance(context).addPreference("UUID", json.getString("uuid"));
			}
			return json;
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Uploads stored error reports (a JSON array, each with its row time in "tsp") of the given
	 * type. Once the server has them, their rows are removed from the error table.
	 */
	public static void sendErrors(String json, int type, Context context)
			throws ClientProtocolException, NoSuchAlgorithmException, JSONException, IOException {
		JSONArray errors = new JSONArray(json);
		JSONObject body = new JSONObject();
		body.put("type", type);
		body.put("errors", errors);
		Response response = new Response() {
		};
		execute(context, "POST", "errors", null, body.toString().getBytes("UTF-8"), false, response);
		if (response.mSuccess) {
			long newest = -1;
			for (int i = 0; i < errors.length(); i++) {
				newest = Math.max(newest, errors.getJSONObject(i).optLong("tsp", -1));
			}
			context.getContentResolver().delete(((BaseApplication) context.getApplicationContext()).getContentUri(BaseProvider.ERROR_CACHE),
					"type = ? AND timestamp <= ?", new String[]{String.valueOf(type), String.valueOf(newest)});
		}
	}

	private static String buildUrl(Context context, String path, Map<String, String> params)
			throws NoSuchAlgorithmException {
		Uri.Builder builder = Uri.parse(getBaseUrl(context) + path).buildUpon();
		String email = ((BaseApplication) context.getApplicationContext()).getPrimaryEmail();
		if (email != null) {
			builder.appendQueryParameter("userid", AppUtils.getSHAHash(email));
		}
		builder.appendQueryParameter("UUID", SystemEventUtils.getUUID(context));
		builder.appendQueryParameter("version", AppUtils.getVersion(context));
		builder.appendQueryParameter("API_VERSION", "3");
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				builder.appendQueryParameter(e.getKey(), e.getValue());
			}
		}
		return builder.build().toString();
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
