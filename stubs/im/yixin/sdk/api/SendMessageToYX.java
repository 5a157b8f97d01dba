// Stand-in for the Yixin SDK (not served by any registry): only the members this app calls.
package im.yixin.sdk.api;

import android.os.Bundle;

public class SendMessageToYX {

	public static class Req extends BaseReq {
		public YXMessage message;
		public int scene;

		@Override
		public void toBundle(Bundle bundle) {
			super.toBundle(bundle);
			bundle.putInt("scene", scene);
			message.toBundle(bundle);
		}
	}
}
