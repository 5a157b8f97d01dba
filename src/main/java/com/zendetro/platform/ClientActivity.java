/*
 * Hosts the Cordova web app and holds the WeChat, Yixin and QQ SDK handles, which share plugins
 * fetch through the three getter interfaces. onCreate builds and registers each handle before
 * loading the start page, so the getters return null until onCreate has run. Activity results go
 * to Cordova first, then to the QQ instance.
 */
package com.zendetro.platform;

import android.content.Intent;
import android.os.Bundle;

import com.zendetro.mobile.plugins.qq.QQShareActivity;
import com.zendetro.mobile.plugins.weixin.WeixinActivityInterface;
import com.zendetro.mobile.plugins.yixin.YixinActivityInterface;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.YXAPIFactory;

import org.apache.cordova.CordovaActivity;

public class ClientActivity extends CordovaActivity implements WeixinActivityInterface, QQShareActivity, YixinActivityInterface {

	/**
	 * Set once in onCreate and read by the weixin plugin through getWXAPI.
	 */
	private IWXAPI wxApi;

	private IYXAPI yxApi;

	private Tencent tencent;

	@Override
	public IWXAPI getWXAPI() {
		return this.wxApi;
	}

	@Override
	public IYXAPI getYXAPI() {
		return this.yxApi;
	}

	@Override
	public Tencent getTencent() {
		return this.tencent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 调用API获得IWXAPI对象, 将本应用的APPID注册到微信的平台中
		this.wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		this.wxApi.registerApp("YOUR_WX_APP_ID");
		// 易信和QQ同样各用本应用的APPID
		this.yxApi = YXAPIFactory.createYXAPI(this, "YOUR_YX_APP_ID");
		this.yxApi.registerApp();
		this.tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);

		// 调用loadUrl加载初始的页面

		super.loadUrl("http://203.0.113.10:8080/nt12345app/sysuser.do?action=toMobilePubLogin");
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Every result is forwarded to Tencent whatever its requestCode, which relies on onCreate
		// having created that instance.
		super.onActivityResult(requestCode, resultCode, intent);
		// QQ分享的结果通过Activity结果返回
		this.tencent.onActivityResult(requestCode, resultCode, intent);
	}

}
