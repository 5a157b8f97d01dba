package com.zendetro.mobile.plugins.yixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.zendetro.platform.Bridge;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class YixinPluginTest {

	@Rule
	public final Bridge bridge = new Bridge();
	private String thumb;

	@Before
	public void writeThumb() throws Exception {
		// Each test gets a fresh application and files folder, so the PNG is written again before
		// every test.
		thumb = "file://" + Bridge.pngFile();
	}

	/** What the Intent to Yixin carries for one share. */
	private Bundle share(String action, String args) {
		bridge.exec("YixinPlugin", action, args);
		return Bridge.sentTo("im.yixin", "YOUR_YX_APP_ID");
	}

	@Test
	public void sendTxt() {
		// The arguments are the text, the scene and a comment, which travels as its own extra.
		Bundle sent = share("sendTxt", "[\"你好\",1,\"评论\"]");
		assertEquals("你好", sent.getString("text"));
		assertEquals("评论", sent.getString("comment"));
		assertEquals(1, sent.getInt("scene"));
		assertTrue(sent.getString("transaction").startsWith("text"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void sendPic() {
		Bundle sent = share("sendPic", "[{\"imageUrl\":\"http://i/1.png\",\"thumb\":\"" + thumb + "\",\"sence\":1,\"comment\":\"c\"}]");
		assertEquals("http://i/1.png", sent.getString("imageUrl"));
		assertEquals("c", sent.getString("comment"));
		assertTrue(sent.getByteArray("thumbData").length > 0);
		// With width and height given, a thumbnail is still produced.
		sent = share("sendPic", "[{\"imageUrl\":\"http://i/1.png\",\"thumb\":\"" + thumb + "\",\"width\":40,\"height\":30}]");
		assertTrue(sent.getByteArray("thumbData").length > 0);
	}

	@Test
	public void sendMusic() {
		Bundle sent = share("sendMusic", "[{\"musicDataUrl\":\"http://m/a.mp3\",\"sence\":0,\"title\":\"歌\",\"thumb\":\"" + thumb + "\"}]");
		assertEquals("http://m/a.mp3", sent.getString("musicDataUrl"));
		assertEquals("歌", sent.getString("title"));
		assertTrue(sent.getByteArray("thumbData").length > 0);
	}

	@Test
	public void sendVideo() {
		Bundle sent = share("sendVideo", "[{\"videoUrl\":\"http://v/1\",\"sence\":1,\"thumb\":\"" + thumb + "\"}]");
		assertEquals("http://v/1", sent.getString("videoUrl"));
		assertTrue(sent.getByteArray("thumbData").length > 0);
	}

	@Test
	public void sendWebPage() {
		Bundle sent = share("sendWebPage", "[{\"webpageUrl\":\"http://w/1\",\"sence\":0,\"description\":\"d\",\"thumb\":\"" + thumb + "\"}]");
		// The option webpageUrl reaches the Intent under the key webPageUrl.
		assertEquals("http://w/1", sent.getString("webPageUrl"));
		assertEquals("d", sent.getString("description"));
		assertTrue(sent.getByteArray("thumbData").length > 0);
	}

	@Test
	public void yixinAnswerReachesTheShareCallback() {
		String ok = bridge.exec("YixinPlugin", "sendTxt", "[\"a\",0,\"\"]");
		Robolectric.buildActivity(YxEntryActivity.class, new Intent().putExtra("errCode", 0)).create();
		assertTrue(bridge.js(), bridge.js().contains("'" + ok + "',true,1,[\"分享成功\"]"));
		String denied = bridge.exec("YixinPlugin", "sendTxt", "[\"a\",0,\"\"]");
		// errCode -4 is reported as an authorization failure with status 9.
		Robolectric.buildActivity(YxEntryActivity.class, new Intent().putExtra("errCode", -4)).create();
		assertTrue(bridge.js(), bridge.js().contains("'" + denied + "',false,9,[\"授权失败\"]"));
	}

	@Test
	public void videoWithoutUrlReachesTheErrorCallback() {
		String id = bridge.exec("YixinPlugin", "sendVideo", "[{\"sence\":0}]");
		assertTrue(bridge.js(), bridge.js().contains("'" + id + "',false,9,"));
		// The failed share started no activity.
		assertNull(Bridge.sent());
	}
}
