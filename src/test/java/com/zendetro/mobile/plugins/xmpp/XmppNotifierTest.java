/*
 * Robolectric tests of the notifications XmppNotifier posts. Tapping one must open
 * XmppNotificationDetailsActivity with the sender's message and clear that sender from all three
 * static maps. Turning notifications off in client_preferences must post nothing and record
 * nothing for the sender.
 */
package com.zendetro.mobile.plugins.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XmppNotifierTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Static so that XmppPushTest can read what the shadow NotificationManager has posted.
	 */
	static List<Notification> posted() {
		Application app = RuntimeEnvironment.getApplication();
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void tappedNotificationShowsTheMessageAndClearsTheSender() {
		new XmppNotifier(app).notify("m1", "key", "bob", "通知", "明天开会", "", false);
		// bob's Intent is read before dave's notification is posted and checked after it, which
		// shows that the later notification leaves bob's extras intact.
		Intent tapped = shadowOf(posted().get(0).contentIntent).getSavedIntent();
		new XmppNotifier(app).notify("m0", "key", "dave", "通知", "另一条", "", false);
		assertEquals("bob", tapped.getStringExtra("NOTIFICATION_SENDER"));
		// The mask tests FLAG_ACTIVITY_NO_HISTORY alone, so other flags may also be set.
		assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY, tapped.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY);
		assertEquals(XmppNotificationDetailsActivity.class.getName(), app.getPackageManager().resolveActivity(tapped, 0).activityInfo.name);
		ViewGroup content = Robolectric.buildActivity(XmppNotificationDetailsActivity.class, tapped).setup().get()
				.findViewById(android.R.id.content);
		String shown = ((TextView) content.getChildAt(0)).getText().toString();
		assertTrue(shown, shown.contains("bob") && shown.contains("明天开会"));
		// All three maps must lose bob once the details activity has been created.
		assertFalse(XmppNotifier.notificationMap.containsKey("bob"));
		assertFalse(XmppNotifier.notificationCntMap.containsKey("bob"));
		assertFalse(XmppNotifier.notificationIdMap.containsKey("bob"));
	}

	@Test
	public void switchedOffNotificationsPostNothing() {
		// With SETTINGS_NOTIFICATION_ENABLED false, notify must stop before it posts or touches
		// notificationMap.
		app.getSharedPreferences("client_preferences", Context.MODE_PRIVATE).edit().putBoolean("SETTINGS_NOTIFICATION_ENABLED", false).commit();
		new XmppNotifier(app).notify("m2", "key", "carol", "通知", "内容", "", false);
		assertTrue(posted().isEmpty());
		assertFalse(XmppNotifier.notificationMap.containsKey("carol"));
	}
}
