package com.zendetro.platform;

import android.os.Bundle;

import com.zendetro.mobile.plugins.weixin.WeixinActivityInterface;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.cordova.CordovaActivity;

public class ClientActivity extends CordovaActivity implements WeixinActivityInterface {

	private IWXAPI wxApi;

	@Override
	public IWXAPI getWXAPI() {
		return this.wxApi;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 调用API获得IWXAPI对象, 将本应用的APPID注册到微信的平台中
		this.wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		this.wxApi.registerApp("YOUR_WX_APP_ID");

		// 调用loadUrl加载初始的页面

		super.loadUrl("http://203.0.113.10:8080/nt12345app/sysuser.do?action=toMobilePubLogin");
    }

}
