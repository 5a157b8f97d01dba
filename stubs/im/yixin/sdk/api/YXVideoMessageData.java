// Stand-in for the Yixin SDK (not served by any registry): only the members this app calls.
package im.yixin.sdk.api;

public class YXVideoMessageData implements YXMessage.YXMessageData {
	public String videoUrl;
	public String videoLowBandUrl;
}
