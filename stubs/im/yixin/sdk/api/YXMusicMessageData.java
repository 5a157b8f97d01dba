// Stand-in for the Yixin SDK (not served by any registry): only the members this app calls.
package im.yixin.sdk.api;

public class YXMusicMessageData implements YXMessage.YXMessageData {
	public String musicUrl;
	public String musicDataUrl;
	public String musicLowBandUrl;
	public String musicLowBandDataUrl;
}
