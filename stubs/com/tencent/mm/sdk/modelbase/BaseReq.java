// Stand-in for the Weixin SDK (not served by any registry): only the members this app calls.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public class BaseReq {
	public String transaction;

	/** Writes this request into the extras handed to Weixin. */
	public void toBundle(Bundle bundle) {
		bundle.putString("transaction", transaction);
	}
}
