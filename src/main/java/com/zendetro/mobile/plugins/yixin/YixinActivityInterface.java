package com.zendetro.mobile.plugins.yixin;

import im.yixin.sdk.api.IYXAPI;

/**
 * Implemented by the host activity so the Yixin plugin can reach its IYXAPI instance.
 */
public interface YixinActivityInterface {
	public IYXAPI getYXAPI();
}
