// Stand-in for the Yixin SDK (not served by any registry): only the members this app calls.
package im.yixin.sdk.api;

import android.content.Intent;

public interface IYXAPI {
	boolean registerApp();

	boolean sendRequest(BaseReq req);

	boolean handleIntent(Intent intent, IYXAPICallbackEventHandler handler);
}
