/*
 * WeChat launches this activity with its reply to a share. onCreate passes the intent to
 * WeixinPlugin.api, which calls back onReq or onResp. onResp turns the error code into a success
 * or error message on WeixinPlugin.callbackContext, the one stored by the most recent execute.
 * Every path finishes the activity. WeixinPlugin.execute must have run first so that api and
 * callbackContext are set.
 */
package com.zendetro.mobile.plugins.weixin;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.apache.cordova.LOG;

public class WxEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = WxEntryActivity.class.getCanonicalName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WeixinPlugin.api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		// Requests that come from WeChat are only logged; nothing is sent to the callback.
		LOG.e(TAG, req.toString());
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		LOG.e(TAG, String.valueOf(resp.errCode));
		// Error codes not listed here send nothing to the callback, but the activity still
		// finishes.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// callbackContext的成功方法 result : String
			WeixinPlugin.callbackContext.success("分享成功");
			break;

		case BaseResp.ErrCode.ERR_USER_CANCEL:
			// callbackContext的失败方法 result : String
			WeixinPlugin.callbackContext.error("用户取消");
			break;
		case BaseResp.ErrCode.ERR_COMM:
			// callbackContext的失败方法 result : String
			WeixinPlugin.callbackContext.error("分享失败");
			break;
		case BaseResp.ErrCode.ERR_SENT_FAILED:
			WeixinPlugin.callbackContext.error("发送失败");
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			WeixinPlugin.callbackContext.error("授权失败");
			break;
		}
		finish();
	}
}
