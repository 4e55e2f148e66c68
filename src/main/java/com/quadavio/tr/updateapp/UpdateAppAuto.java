/*
 * Checks for a newer app version. getUpdateInfo reads the URL from a string resource and fetches
 * it on a new thread, then posts the outcome to the main looper, where getDataSuccess or
 * getDataFail runs. getDataSuccess parses the body as JSON. Only when its versionCode is greater
 * than the installed one does it show a cancel/ok dialog naming versionName, whose ok opens the
 * url field with ACTION_VIEW. A failed check is only logged.
 */
package com.quadavio.tr.updateapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quadavio.tr.R;
import com.quadavio.tr.common.AppUtil;
import com.quadavio.tr.commonview.ECAlertDialog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the update information from the update_url setting, off the main thread, and offers a
 * newer version in a dialog whose ok opens its download url.
 */
public class UpdateAppAuto implements HttpListenerInterface.UpdateGetDataListener {
	private static final String TAG = "UpdateAppAuto";
	private final Context context;
	/**
	 * Bound to the main looper, so the posted result and any dialog it shows run on the UI thread,
	 * whatever thread built this object.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public UpdateAppAuto(Context context) {
		this.context = context;
	}

	public void getUpdateInfo() {
		final String url = context.getString(R.string.update_url);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Stays -1 when the request throws before a status arrives. If reading fails after
				// a status, that status is passed on instead: a 200 whose body failed to read goes
				// to getDataFail(200).
				int code = -1;
				String body = null;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(5000);
					connection.setReadTimeout(5000);
					code = connection.getResponseCode();
					if (code == HttpURLConnection.HTTP_OK) {
						InputStream in = connection.getInputStream();
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] buffer = new byte[1024];
						for (int n; (n = in.read(buffer)) != -1; ) {
							out.write(buffer, 0, n);
						}
						in.close();
						body = out.toString("UTF-8");
					}
					connection.disconnect();
				} catch (Exception e) {
					Log.i(TAG, "no answer from " + url);
				}
				final int result = code;
				final String data = body;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (data != null) {
							getDataSuccess(data);
						} else {
							getDataFail(result);
						}
					}
				});
			}
		}).start();
	}

	@Override
	public void getDataSuccess(String result) {
		try {
			JSONObject info = new JSONObject(result);
			// An equal or older versionCode ends silently. A missing versionCode, url or
			// versionName key throws JSONException, which the catch logs.
			if (info.getInt("versionCode") <= AppUtil.getVersionCode(context)) {
				return;
			}
			final String downloadUrl = info.getString("url");
			ECAlertDialog.buildAlert(context,
					context.getString(R.string.update_found, info.getString("versionName")),
					context.getString(R.string.cancel), context.getString(R.string.ok), null,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
						}
					}).show();
		} catch (Exception e) {
			Log.i(TAG, "bad update information: " + e);
		}
	}

	@Override
	public void getDataFail(int errorcode) {
		Log.i(TAG, "update check failed: " + errorcode);
	}
}
