/*
 * Robolectric tests of QQPlugin through the Bridge. A share must start an activity for result in
 * the QQ package, carrying the app id and the share fields. QQ's answer, fed back through
 * receiveResult, must reach the JavaScript callback. Success, error and cancel each arrive with
 * Cordova's status code: 1 for OK and 9 for ERROR. A BaseUIListener that was cancelled must send
 * nothing at all.
 */
package com.zendetro.mobile.plugins.qq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.tauth.UiError;
import com.zendetro.platform.Bridge;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class QQPluginTest {

	@Rule
	public final Bridge bridge = new Bridge();

	/**
	 * Checks that the next activity started for result went to the QQ package with the app id, and
	 * returns it so a result can be fed back for it.
	 */
	private IntentForResult toQQ() {
		IntentForResult sent = shadowOf(bridge.activity).getNextStartedActivityForResult();
		assertEquals("com.tencent.mobileqq", sent.intent.getPackage());
		assertEquals("YOUR_QQ_APP_ID", sent.intent.getStringExtra("appId"));
		return sent;
	}

	@Test
	public void shareReachesQQAndAnswersAtOnce() {
		String id = bridge.exec("QQPlugin", "share", "[{\"url\":\"http://s/1\",\"title\":\"标题\",\"summary\":\"摘要\","
				+ "\"appName\":\"hxshms\",\"img\":\"http://s/1.png\"}]");
		// Callback args of [0] with keepCallback true: the share is acknowledged at once and the
		// callback stays open for QQ's later answer.
		assertTrue(bridge.js(), bridge.js().contains("'" + id + "',true,1,[0],true"));
		Bundle sent = toQQ().intent.getExtras();
		assertEquals("http://s/1", sent.getString("targetUrl"));
		assertEquals("标题", sent.getString("title"));
		assertEquals("摘要", sent.getString("summary"));
		assertEquals("hxshms", sent.getString("appName"));
		assertEquals("http://s/1.png", sent.getString("imageUrl"));
		// A web share leaves req_type unset; the local-image share below sets it to 5.
		assertFalse(sent.containsKey("req_type"));

		bridge.exec("QQPlugin", "share", "[{\"img\":\"file:///sdcard/a.png\"}]");
		sent = toQQ().intent.getExtras();
		assertEquals(5, sent.getInt("req_type"));
		assertEquals("/sdcard/a.png", sent.getString("imageLocalUrl"));
		assertFalse(sent.containsKey("imageUrl"));
	}

	@Test
	public void qqAnswersReachTheShareCallback() {
		String done = bridge.exec("QQPlugin", "share", "[{\"url\":\"http://s/1\"}]");
		IntentForResult sent = toQQ();
		// A response extra is passed through unchanged as the success argument, with status 1.
		shadowOf(bridge.activity).receiveResult(sent.intent, Activity.RESULT_OK, new Intent().putExtra("response", "{\"ret\":0}"));
		assertTrue(bridge.js(), bridge.js().contains("'" + done + "',true,1,[{\"ret\":0}]"));

		String failed = bridge.exec("QQPlugin", "share", "[{\"url\":\"http://s/1\"}]");
		sent = toQQ();
		shadowOf(bridge.activity).receiveResult(sent.intent, Activity.RESULT_OK,
				new Intent().putExtra("errorCode", 3).putExtra("errorMessage", "m").putExtra("errorDetail", "d"));
		// The extras errorCode, errorMessage and errorDetail become the fields errorCode, message
		// and detail of the error argument.
		assertTrue(bridge.js(), bridge.js().contains("'" + failed + "',false,9,[{\"errorCode\":3,\"message\":\"m\",\"detail\":\"d\"}]"));

		String cancelled = bridge.exec("QQPlugin", "share", "[{\"url\":\"http://s/1\"}]");
		sent = toQQ();
		// RESULT_CANCELED with no data is reported as errorCode -100 with status 9.
		shadowOf(bridge.activity).receiveResult(sent.intent, Activity.RESULT_CANCELED, null);
		assertTrue(bridge.js(), bridge.js().contains("'" + cancelled + "',false,9,[{\"errorCode\":-100,\"message\":\"用户取消\"}]"));
	}

	@Test
	public void cancelledListenerSendsNothing() {
		BaseUIListener listener = new BaseUIListener(bridge.activity, new CallbackContext("QQcancelled", bridge.appView));
		listener.cancel();
		listener.onComplete(new JSONObject());
		listener.onError(new UiError(1, "m", "d"));
		listener.onCancel();
		String js = bridge.js();
		// js may be null when no JavaScript was evaluated at all.
		assertTrue(js == null || !js.contains("QQcancelled"));
	}
}
