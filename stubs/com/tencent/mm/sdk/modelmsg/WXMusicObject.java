// Stand-in for the Weixin SDK (not served by any registry): only the members this app calls.
package com.tencent.mm.sdk.modelmsg;

public class WXMusicObject implements WXMediaMessage.IMediaObject {
	public String musicUrl;
	public String musicDataUrl;
	public String musicLowBandUrl;
	public String musicLowBandDataUrl;
}
