// Stand-in for the Weixin SDK (not served by any registry): only the members this app calls.
// The Weixin app can't run here: a request is handed to it as an Intent, and its answer is read
// back from the Intent it starts the app's entry activity with ("errCode", or "transaction").
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

	/**
	 * checkSignature is ignored in this stub, so no check is ever made, unlike the Weixin SDK,
	 * which verifies the installed Weixin app's signature when it is true.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApi(context, appId);
	}

	private static class WXApi implements IWXAPI {
		private final Context context;
		private String appId;

		WXApi(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			this.appId = appId;
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			Bundle extras = new Bundle();
			extras.putString("appId", appId);
			req.toBundle(extras);
			Intent intent = new Intent(Intent.ACTION_SEND).setPackage("com.tencent.mm")
					.putExtras(extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent.hasExtra("errCode")) {
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra("errCode", BaseResp.ErrCode.ERR_COMM);
				handler.onResp(resp);
				return true;
			}
			if (intent.hasExtra("transaction")) {
				BaseReq req = new BaseReq();
				req.transaction = intent.getStringExtra("transaction");
				handler.onReq(req);
				return true;
			}
			return false;
		}
	}
}
