/*
 * Retries the XmppManager connection with a growing delay until the thread is interrupted or the
 * manager sets isShutdown. Each pass sleeps, then connects only if there is no connection or it is
 * not connected or not authenticated, and then raises the attempt counter. An interrupt reports
 * reconnectionFailed through the manager's handler.
 */
package com.zendetro.mobile.plugins.xmpp;

import android.util.Log;

/**
 * OpenFire消息
 * 
 * XmppManager用来处理连接异常断线时进行不断地重新连接
 *
 */
public class XmppReconnectionThread extends Thread {
	private static final String LOGTAG = XmppReconnectionThread.class.getCanonicalName();
	private final XmppManager xmppManager;
	private int waiting;

	XmppReconnectionThread(XmppManager xmppManager) {
		this.xmppManager = xmppManager;
		this.waiting = 0;
	}
	
	@Override
	public void run() {
		// 循环在一定时间之后进行再连接
		try {
			while(!isInterrupted() && !xmppManager.isShutdown) {
				Log.d(LOGTAG, "Trying to reconnect in " + waiting() + " seconds");
				sleep(waiting() * 1000L);
				// 当不是连接状态进行连接
				if (xmppManager.getConnection() == null || !xmppManager.getConnection().isConnected() || !xmppManager.getConnection().isAuthenticated()) {
					xmppManager.connect();
				}
				// The counter grows even on passes that needed no connect.
				this.waiting++;//循环等到时间递增
			}
		} catch (InterruptedException e) {
			// Posts the callback to the handler's thread instead of running it on this thread.
			xmppManager.getHandler().post(new Runnable() {
				@Override
				public void run() {
					xmppManager.getConnectionListener().reconnectionFailed(e);
				}
			});
		}
	}
	
	/**
	 * 返回延迟等待时间
	 * @return Delay
	 */
	private int waiting() {
		// By attempt count: 0–7 waits 10s, 8–13 waits 20s, 14–20 waits 30s and anything above 20
		// waits 60s. So waiting=8 gives 20s.
		if (waiting > 20) {
			return 60;
		}  else if(waiting > 13) {
			return 30;
		} else if (waiting > 7) {
			return 20;
		} else {
			return 10;
		}
	}
}
