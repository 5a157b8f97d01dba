/*
 * Reuses the plugin's WeChat entry handling unchanged under this wxapi package.
 */
package com.zendetro.platform.client.hxshms_mobile.wxapi;

import com.zendetro.mobile.plugins.weixin.WxEntryActivity;

public class WXEntryActivity extends WxEntryActivity{
    
}
