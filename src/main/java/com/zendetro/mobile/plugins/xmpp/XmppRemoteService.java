/*
 * A service that owns one XmppManager, created from the first start Intent's USER_ID, and shuts it
 * down when the service is destroyed.
 */
package com.zendetro.mobile.plugins.xmpp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * OpenFire消息
 * 推送服务：登录推送服务器，把消息显示为通知
 *
 */
public class XmppRemoteService extends Service {

	private XmppNotifier notifier;
	private XmppManager xmppManager;

	@Override
	public void onCreate() {
		super.onCreate();
		notifier = new XmppNotifier(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Later start commands are ignored, and a null Intent creates nothing.
		if (xmppManager == null && intent != null) {
			xmppManager = new XmppManager(this, intent.getStringExtra(XmppServiceManager.USER_ID), notifier);
			// 网络连接不在主线程进行
			new Thread() {
				@Override
				public void run() {
					xmppManager.connect();
				}
			}.start();
		}
		// After a restart the system redelivers the last Intent, so USER_ID arrives again.
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy() {
		if (xmppManager != null) {
			xmppManager.shutdown();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
