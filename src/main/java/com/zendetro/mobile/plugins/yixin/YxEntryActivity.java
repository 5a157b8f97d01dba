/*
 * Receives the SDK's callback intent: onCreate passes it to YixinPlugin.api.handleIntent, which
 * calls back onReq or onResp, and each of these finishes the activity. onResp turns errCode into a
 * Chinese message and settles the JavaScript call held in YixinPlugin.callbackContext.
 */
package com.zendetro.mobile.plugins.yixin;

import android.app.Activity;
import android.os.Bundle;

import im.yixin.sdk.api.BaseReq;
import im.yixin.sdk.api.BaseResp;
import im.yixin.sdk.api.IYXAPICallbackEventHandler;

import org.apache.cordova.LOG;

public class YxEntryActivity extends Activity implements IYXAPICallbackEventHandler {
	private static final String TAG = YxEntryActivity.class.getCanonicalName();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		YixinPlugin.api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		LOG.e(TAG, req.toString());
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		String result = null;
		LOG.e(TAG, String.valueOf(resp.errCode));
		// 0 succeeds and -1 to -4 report errors; any other code finishes without settling the
		// callback.
		switch (resp.errCode) {
		case 0:
			result = "分享成功";
			YixinPlugin.callbackContext.success(result);
			break;
		case -1:
			result = "分享失败";
			YixinPlugin.callbackContext.error(result);
			break;
		case -2:
			result = "用户取消";
			YixinPlugin.callbackContext.error(result);
			break;
		case -4:
			result = "授权失败";
			YixinPlugin.callbackContext.error(result);
			break;
		case -3:
			result = "发送失败";
			YixinPlugin.callbackContext.error(result);
			break;
		default:
			break;
		}
		finish();
	}
}
