/*
 * A one-method contract through which the Weixin plugin asks the host activity for the IWXAPI
 * object its calls go through.
 */
package com.zendetro.mobile.plugins.weixin;

import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * Implemented by the host activity so the Weixin plugin can reach its IWXAPI instance.
 */
public interface WeixinActivityInterface {
	public IWXAPI getWXAPI();
}
