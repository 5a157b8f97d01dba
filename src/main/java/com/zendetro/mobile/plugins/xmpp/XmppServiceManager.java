/*
 * Holds the push user in a static field, stores the notification icon id in client_preferences,
 * and starts the in-app push service with that user attached.
 */
package com.zendetro.mobile.plugins.xmpp;

import android.content.Context;
import android.content.Intent;

/**
 * OpenFire消息
 * 保存推送用户和通知图标，启动推送服务
 *
 */
public class XmppServiceManager {

	static final String USER_ID = "USER_ID";
	/**
	 * Static, so setUserId may run before any instance exists; if it is never called, the service
	 * receives a null USER_ID.
	 */
	private static String userId;
	private final Context context;

	public XmppServiceManager(Context context) {
		this.context = context;
	}

	public static void setUserId(String userId) {
		XmppServiceManager.userId = userId;
	}

	/**
	 * 保存通知图标，XmppNotifier从client_preferences读取
	 * @param icon 图标资源id
	 */
	public void setNotificationIcon(int icon) {
		context.getSharedPreferences("client_preferences", Context.MODE_PRIVATE).edit()
				.putInt("NOTIFICATION_ICON", icon).apply();
	}

	/**
	 * 启动本应用的推送服务，并传递用户
	 * @param intent 服务的action
	 */
	public void startService(Intent intent) {
		intent.setPackage(context.getPackageName());
		intent.putExtra(USER_ID, userId);
		context.startService(intent);
	}
}
