// Stand-in for the QQ SDK (not served by any registry): only the members this app calls.
// QQ can't run here: shareToQQ starts QQ's share screen for a result, and the host activity hands
// that result back through onActivityResult, which turns it into one listener call.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	public static final int REQUEST_SHARE_TO_QQ = 10103;

	private final String appId;
	private IUiListener shareListener;

	private Tencent(String appId) {
		this.appId = appId;
	}

	/**
	 * This stub ignores the context and builds a new instance on every call, whereas the QQ SDK
	 * keeps one shared instance per app id.
	 */
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		shareListener = listener;
		Intent intent = new Intent(Intent.ACTION_SEND).setPackage("com.tencent.mobileqq")
				.putExtras(params).putExtra("appId", appId);
		activity.startActivityForResult(intent, REQUEST_SHARE_TO_QQ);
	}

	/** QQ's answer: cancelled, or "errorCode"/"errorMessage"/"errorDetail", or its JSON in "response". */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		IUiListener listener = shareListener;
		if (requestCode != REQUEST_SHARE_TO_QQ || listener == null)
			return false;
		shareListener = null;
		if (resultCode == Activity.RESULT_CANCELED || data == null) {
			listener.onCancel();
		} else if (data.hasExtra("errorCode")) {
			listener.onError(new UiError(data.getIntExtra("errorCode", -1),
					data.getStringExtra("errorMessage"), data.getStringExtra("errorDetail")));
		} else {
			String response = data.getStringExtra("response");
			try {
				listener.onComplete(new JSONObject(response == null ? "{}" : response));
			} catch (JSONException e) {
				listener.onError(new UiError(-4, e.getMessage(), response));
			}
		}
		return true;
	}
}
