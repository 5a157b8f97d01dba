/*
 * Shows the tapped notification's sender, title and message on three lines of a plain TextView,
 * then drops the sender from XmppNotifier's three static maps.
 */
package com.zendetro.mobile.plugins.xmpp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * OpenFire消息
 * 点击通知后显示消息内容
 *
 */
public class XmppNotificationDetailsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String sender = intent.getStringExtra("NOTIFICATION_SENDER");
		TextView view = new TextView(this);
		// A missing extra shows as the text null, because string concatenation turns null into
		// that text.
		view.setText(sender + "\n" + intent.getStringExtra("NOTIFICATION_TITLE") + "\n"
				+ intent.getStringExtra("NOTIFICATION_MESSAGE"));
		setContentView(view);
		// 该发送者的下一条消息重新计数
		XmppNotifier.notificationMap.remove(sender);
		XmppNotifier.notificationCntMap.remove(sender);
		XmppNotifier.notificationIdMap.remove(sender);
	}
}
