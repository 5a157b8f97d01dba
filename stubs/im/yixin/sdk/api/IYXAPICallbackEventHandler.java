// Stand-in for the Yixin SDK (not served by any registry): only the members this app calls.
package im.yixin.sdk.api;

public interface IYXAPICallbackEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
