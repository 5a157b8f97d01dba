// Stand-in for the Yixin SDK (not served by any registry): only the members this app calls.
// Yixin can't run here: a request is handed to it as an Intent, and its answer is read back from
// the Intent it starts YxEntryActivity with ("errCode", or "transaction").
package im.yixin.sdk.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class YXAPIFactory {

	public static IYXAPI createYXAPI(Context context, String appId) {
		return new YXApi(context, appId);
	}

	private static class YXApi implements IYXAPI {
		private final Context context;
		private final String appId;
		private boolean registered;

		YXApi(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		@Override
		public boolean registerApp() {
			registered = appId != null;
			return registered;
		}

		@Override
		public boolean sendRequest(BaseReq req) {
			if (!registered)
				return false;
			Bundle extras = new Bundle();
			extras.putString("appId", appId);
			req.toBundle(extras);
			Intent intent = new Intent(Intent.ACTION_SEND).setPackage("im.yixin")
					.putExtras(extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IYXAPICallbackEventHandler handler) {
			if (intent.hasExtra("errCode")) {
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra("errCode", -1);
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
