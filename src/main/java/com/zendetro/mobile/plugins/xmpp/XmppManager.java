/*
 * Keeps one Smack TCP connection to the push server logged in for a single user, and turns each
 * incoming message that has a body into a notifier call on the main thread. connect builds the
 * connection from custom.properties on first use. It then performs only the connect and login
 * steps not yet done. Any failure there, or a connection closed on error, is handed to a single
 * XmppReconnectionThread. shutdown sets the shared isShutdown flag so no new reconnection thread
 * starts, interrupts the current one and disconnects.
 */
package com.zendetro.mobile.plugins.xmpp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.net.InetAddress;
import java.util.Properties;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.MessageWithBodiesFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.jxmpp.jid.parts.Localpart;

/**
 * OpenFire消息
 * 登录推送服务器（custom.properties的xmppHost、xmppPort、xmppPassword），把收到的消息交给XmppNotifier
 *
 */
public class XmppManager {
	private static final String LOGTAG = XmppManager.class.getCanonicalName();

	/**
	 * Written by shutdown and read from other threads, hence volatile; once it is true,
	 * startReconnection never starts another thread.
	 */
	volatile boolean isShutdown = false;
	private final Context context;
	private final String userId;
	private final XmppNotifier notifier;
	/**
	 * Bound to the main looper, so notifier.notify runs on the UI thread whatever thread Smack
	 * delivers stanzas on.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private XMPPTCPConnection connection;
	private XmppReconnectionThread reconnection;

	private final ConnectionListener connectionListener = new AbstractConnectionListener() {
		@Override
		public void connectionClosedOnError(Exception e) {
			Log.d(LOGTAG, "Connection closed on error", e);
			// Only a drop with an error restarts reconnection here; an ordinary disconnect, as
			// from shutdown, does not come through this method.
			startReconnection();
		}

		@Override
		public void reconnectionFailed(Exception e) {
			Log.d(LOGTAG, "Reconnection failed", e);
		}
	};

	public XmppManager(Context context, String userId, XmppNotifier notifier) {
		this.context = context;
		this.userId = userId;
		this.notifier = notifier;
	}

	public XMPPTCPConnection getConnection() {
		return connection;
	}

	public Handler getHandler() {
		return handler;
	}

	public ConnectionListener getConnectionListener() {
		return connectionListener;
	}

	/**
	 * 连接并登录一次，失败时启动重连线程
	 */
	public synchronized void connect() {
		try {
			// The connection is created once and then reused, so a later call resumes from
			// whichever step failed; for example, after a failed login only login is retried.
			if (connection == null) {
				connection = createConnection();
			}
			if (!connection.isConnected()) {
				connection.connect();
			}
			if (!connection.isAuthenticated()) {
				connection.login();
			}
			Log.d(LOGTAG, "Logged in as " + userId);
		} catch (Exception e) {
			Log.d(LOGTAG, "Connection failed", e);
			startReconnection();
		}
	}

	/**
	 * 停止重连并断开连接
	 */
	public void shutdown() {
		isShutdown = true;
		if (reconnection != null) {
			reconnection.interrupt();
		}
		if (connection != null) {
			connection.disconnect();
		}
	}

	private synchronized void startReconnection() {
		// At most one live reconnection thread is kept: a finished thread may be replaced, but a
		// running one is left alone.
		if (!isShutdown && (reconnection == null || !reconnection.isAlive())) {
			reconnection = new XmppReconnectionThread(this);
			reconnection.start();
		}
	}

	private XMPPTCPConnection createConnection() throws Exception {
		Properties pro = new Properties();
		// Throws when the file is absent; connect then catches the exception and starts
		// reconnection.
		InputStream ins = context.openFileInput("custom.properties");
		try {
			pro.load(ins);
		} finally {
			ins.close();
		}
		String host = pro.getProperty("xmppHost");
		// xmppHost serves as both the resolved address and the XMPP domain. When missing, xmppPort
		// falls back to 5222 and xmppPassword to null.
		XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
				.setHostAddress(InetAddress.getByName(host))
				.setXmppDomain(host)
				.setPort(Integer.parseInt(pro.getProperty("xmppPort", "5222")))
				.setUsernameAndPassword(userId, pro.getProperty("xmppPassword"))
				.setSecurityMode(SecurityMode.disabled)
				.build();
		XMPPTCPConnection conn = new XMPPTCPConnection(config);
		conn.addConnectionListener(connectionListener);
		// The filter lets only messages with a body through, which is what makes the cast to
		// Message below hold.
		conn.addSyncStanzaListener(new StanzaListener() {
			@Override
			public void processStanza(Stanza stanza) {
				onMessage((Message) stanza);
			}
		}, MessageWithBodiesFilter.INSTANCE);
		return conn;
	}

	private void onMessage(Message message) {
		// A sender such as news@localhost/res is passed on as news; a JID without a local part is
		// passed whole.
		Localpart from = message.getFrom().getLocalpartOrNull();
		final String sender = from == null ? message.getFrom().toString() : from.toString();
		final String id = message.getStanzaId();
		final String apiKey = property(message, "apiKey", null);
		final String title = message.getSubject() == null ? "" : message.getSubject();
		final String body = message.getBody();
		final String uri = property(message, "uri", "");
		// Boolean.valueOf gives true only for the text true in any letter case; an absent or other
		// value gives false.
		final Boolean activeApp = Boolean.valueOf(property(message, "activeApp", "false"));
		// 通知在主线程显示（Toast需要）
		handler.post(new Runnable() {
			@Override
			public void run() {
				notifier.notify(id, apiKey, sender, title, body, uri, activeApp);
			}
		});
	}

	/**
	 * Returns absent when the message carries no property of that name, otherwise the property's
	 * toString.
	 */
	private static String property(Message message, String name, String absent) {
		Object value = JivePropertiesManager.getProperty(message, name);
		return value == null ? absent : value.toString();
	}
}
