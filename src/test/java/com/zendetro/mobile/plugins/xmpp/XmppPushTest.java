/*
 * End-to-end tests against a real prosody. In the first test, a second account sends chat messages
 * to alice and the test waits for XmppRemoteService to show them. In the second, a bare
 * XmppManager must log in again once a stopped server comes back. Network work runs on other
 * threads while notifications are posted to the main looper, so await idles that looper between
 * polls.
 */
package com.zendetro.mobile.plugins.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class XmppPushTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Waits up to the given seconds for the condition, running what is posted to the main thread. */
	private static void await(int seconds, Callable<Boolean> condition) throws Exception {
		// Polls every 100 ms; the assertion fails the test once the deadline has passed with the
		// condition still false.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private String text(Notification notification, String id) {
		// Inflates the notification's RemoteViews and reads the TextView whose resource name is
		// given, such as noticeTitle.
		View view = notification.contentView.apply(app, new FrameLayout(app));
		return ((TextView) view.findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()))).getText().toString();
	}

	@Test
	public void pushedMessagesBecomeOneCountedNotification() throws Exception {
		Prosody prosody = new Prosody("alice", "news");
		Prosody.configure(app, prosody.port);
		prosody.start();
		XMPPTCPConnection news = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
				.setHost("127.0.0.1").setXmppDomain("localhost").setPort(prosody.port)
				.setUsernameAndPassword("news", "secret").setSecurityMode(SecurityMode.disabled).build());
		XmppServiceManager.setUserId("alice");
		// Going through XmppServiceManager makes the Intent carry USER_ID alice; Robolectric only
		// records the start, so the service is then built by hand from that Intent.
		new XmppServiceManager(app).startService(new Intent("com.zendetro.mobile.plugins.xmpp.XmppRemoteService"));
		ServiceController<XmppRemoteService> service = Robolectric.buildService(XmppRemoteService.class,
				shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		try {
			news.connect().login();
			Message first = new Message(JidCreate.from("alice@localhost"), "会议改到三点");
			first.setSubject("新消息，位于南京");
			// The uri travels as a Jive property; the test expects its last |-separated field,
			// four spaces, then the body as the content text.
			JivePropertiesManager.addProperty(first, "uri", "a|b|c|d|e|f|g|2026-12-14 10:00");
			news.sendStanza(first);
			await(20, () -> XmppNotifierTest.posted().size() == 1);
			Notification notification = XmppNotifierTest.posted().get(0);
			// Only the subject's text before its full-width comma is expected as the title.
			assertEquals("新消息", text(notification, "noticeTitle"));
			assertEquals("2026-12-14 10:00    会议改到三点", text(notification, "noticeContent"));

			news.sendStanza(new Message(JidCreate.from("alice@localhost"), "第二条"));
			// A second message from the same sender must update the one notification rather than
			// add another: number becomes 2 and the title turns into the unread count.
			await(20, () -> XmppNotifierTest.posted().get(0).number == 2);
			assertEquals(1, XmppNotifierTest.posted().size());
			assertEquals("收到2条未读消息", text(XmppNotifierTest.posted().get(0), "noticeTitle"));
		} finally {
			news.disconnect();
			service.destroy();
			prosody.stop();
		}
	}

	@Test
	public void reconnectsAfterTheServerComesBack() throws Exception {
		Prosody prosody = new Prosody("alice");
		Prosody.configure(app, prosody.port);
		prosody.start();
		XmppManager manager = new XmppManager(app, "alice", new XmppNotifier(app));
		try {
			manager.connect();
			assertTrue(manager.getConnection().isAuthenticated());
			prosody.stop();
			// Waits for the client side to notice that the server has gone.
			await(10, () -> !manager.getConnection().isConnected());
			long dropped = System.currentTimeMillis();
			prosody.start();
			await(30, () -> manager.getConnection().isConnected() && manager.getConnection().isAuthenticated());
			// The login must not come back sooner than 9 seconds after the drop was seen.
			assertTrue(System.currentTimeMillis() - dropped >= 9000);
		} finally {
			manager.shutdown();
			prosody.stop();
		}
	}
}
