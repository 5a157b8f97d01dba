/*
 * Robolectric tests that drive WeixinPlugin actions through the Bridge and check the Intent sent
 * to the Weixin package. Each test checks the app id, the scene and the fields of each message
 * kind. Thumbnails are made from local files, file URLs or an HTTP download. Creating
 * WXEntryActivity with an errCode plays Weixin's reply, which must reach the share callback. Bad
 * input must fail the callback without starting any activity.
 */
package com.zendetro.mobile.plugins.weixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;
import com.zendetro.platform.Bridge;
import com.zendetro.platform.client.hxshms_mobile.wxapi.WXEntryActivity;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class WeixinPluginTest {

	@Rule
	public final Bridge bridge = new Bridge();

	/** What the Intent to Weixin carries for one share. */
	private Bundle share(String action, String args) {
		// The plugin's immediate callback is ignored here; only the started Intent is checked.
		bridge.exec("WeixinPlugin", action, args);
		return Bridge.sentTo("com.tencent.mm", "YOUR_WX_APP_ID");
	}

	@Test
	public void sendTxt() {
		Bundle sent = share("sendTxt", "[\"你好\",1]");
		assertEquals("你好", sent.getString("text"));
		// A text share sends the same string as both text and description.
		assertEquals("你好", sent.getString("description"));
		assertEquals(1, sent.getInt("scene"));
		assertTrue(sent.getString("transaction").startsWith("text"));
	}

	@Test
	public void sendPicFromFile() throws Exception {
		String png = Bridge.pngFile();
		Bundle sent = share("sendPic", "[{\"filePath\":\"file://" + png + "\",\"sence\":1,\"title\":\"图\"}]");
		assertEquals(png, sent.getString("imagePath"));
		assertEquals("图", sent.getString("title"));
		assertEquals(1, sent.getInt("scene"));
		// A thumbnail is made even when the image comes from a local file.
		assertTrue(sent.getByteArray("thumbData").length > 0);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void sendPicFromImageUrlAtThumbSize() throws Exception {
		Bundle sent = share("sendPic", "[{\"imageUrl\":\"file://" + Bridge.pngFile() + "\",\"width\":40,\"height\":30}]");
		assertNull(sent.getString("imagePath"));
		assertTrue(sent.getByteArray("imageData").length > 0);
		assertTrue(sent.getByteArray("thumbData").length > 0);
	}

	@Test
	public void sendMusicWithThumbServedOverHttp() throws Exception {
		byte[] png = Files.readAllBytes(Paths.get(Bridge.pngFile()));
		// Port 0 lets the system pick a free loopback port, which is read back below to build the
		// thumb URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/thumb.png", exchange -> {
			exchange.sendResponseHeaders(200, png.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(png);
			}
		});
		server.start();
		try {
			Bundle sent = share("sendMusic", "[{\"musicDataUrl\":\"http://m/a.mp3\",\"musicUrl\":\"http://m/a\",\"sence\":0,"
					+ "\"thumb\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/thumb.png\"}]");
			assertEquals("http://m/a.mp3", sent.getString("musicDataUrl"));
			assertEquals("http://m/a", sent.getString("musicUrl"));
			// Non-empty thumbData shows that the thumb URL was fetched from the local server.
			assertTrue(sent.getByteArray("thumbData").length > 0);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void sendVideo() {
		Bundle sent = share("sendVideo", "[{\"videoUrl\":\"http://v/1\",\"sence\":2,\"title\":\"视频\",\"description\":\"d\"}]");
		assertEquals("http://v/1", sent.getString("videoUrl"));
		assertEquals("视频", sent.getString("title"));
		assertEquals(2, sent.getInt("scene"));
	}

	@Test
	public void sendWebPage() {
		Bundle sent = share("sendWebPage", "[{\"webpageUrl\":\"http://w/1\",\"sence\":1,\"title\":\"页\"}]");
		assertEquals("http://w/1", sent.getString("webpageUrl"));
		assertEquals("页", sent.getString("title"));
		// Without a thumb option, a web page share carries no thumbnail.
		assertNull(sent.getByteArray("thumbData"));
	}

	@Test
	public void weixinAnswerReachesTheShareCallback() {
		String ok = bridge.exec("WeixinPlugin", "sendTxt", "[\"a\",0]");
		// Creating WXEntryActivity with errCode 0 delivers a success to the pending callback; the
		// errCode -2 below is reported as a cancel with status 9.
		Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("errCode", 0)).create();
		assertTrue(bridge.js(), bridge.js().contains("'" + ok + "',true,1,[\"分享成功\"]"));
		String cancelled = bridge.exec("WeixinPlugin", "sendTxt", "[\"a\",0]");
		Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("errCode", -2)).create();
		assertTrue(bridge.js(), bridge.js().contains("'" + cancelled + "',false,9,[\"用户取消\"]"));
	}

	@Test
	public void badInputReachesTheErrorCallback() {
		String noImage = bridge.exec("WeixinPlugin", "sendPic", "[{\"sence\":0}]");
		assertTrue(bridge.js(), bridge.js().contains("'" + noImage + "',false,9,"));
		String noMusic = bridge.exec("WeixinPlugin", "sendMusic", "[{\"sence\":0}]");
		assertTrue(bridge.js(), bridge.js().contains("'" + noMusic + "',false,9,"));
		// Neither bad request started an activity.
		assertNull(Bridge.sent());
	}
}
