// Stand-in for the Yixin SDK (not served by any registry): only the members this app calls.
package im.yixin.sdk.api;

import android.os.Bundle;

public class BaseReq {
	public String transaction;

	/** Writes this request into the extras handed to Yixin. */
	public void toBundle(Bundle bundle) {
		bundle.putString("transaction", transaction);
	}
}
