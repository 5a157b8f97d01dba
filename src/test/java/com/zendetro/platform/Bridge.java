package com.zendetro.platform;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * ClientActivity started as Android starts it, with the login page's JavaScript side played by the
 * test, and closed as Android closes it (its plugins then let go of the share APIs).
 */
public class Bridge extends ExternalResource {
	public static final String LOGIN_PAGE = "http://203.0.113.10:8080/nt12345app/sysuser.do?action=toMobilePubLogin";

	private ActivityController<ClientActivity> controller;
	public ClientActivity activity;
	public WebView webView;
	public CordovaWebView appView;
	private int callbacks;

	@Override
	protected void before() {
		controller = Robolectric.buildActivity(ClientActivity.class).setup();
		activity = controller.get();
		// The Cordova WebView is taken to be the first child of the content view.
		webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		appView = ((CordovaWebViewEngine.EngineView) webView).getCordovaWebView();
		init(LOGIN_PAGE);
	}

	@Override
	protected void after() {
		// Runs the rest of the lifecycle so the plugins' teardown happens between tests.
		controller.pause().stop().destroy();
	}

	/** What cordova.js does at start, from a page at url: the bridge's secret, or "" when refused. */
	public String init(String url) {
		// onPageFinished comes first, as in a real page load, then the gap_init:3 prompt; the
		// prompt result carries the secret back.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
		String[] secret = new String[1];
		shadowOf(webView).getWebChromeClient().onJsPrompt(webView, url, "", "gap_init:3",
				new JsPromptResult(r -> secret[0] = ((JsPromptResult) r).getStringResult()));
		return secret[0];
	}

	/** Calls a plugin as cordova.exec does; returns the callback id. */
	public String exec(String feature, String action, String args) {
		// One counter serves all features: a first WeixinPlugin call gives WeixinPlugin1, and a
		// following QQPlugin call gives QQPlugin2.
		String id = feature + ++callbacks;
		appView.getPluginManager().exec(feature, action, id, args);
		return id;
	}

	/** The JavaScript last sent to the page, once the main thread has run what was posted to it. */
	public String js() {
		// Idling the main looper first lets posted callback JavaScript run before the last
		// evaluated script is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(webView).getLastEvaluatedJavascript();
	}

	/** The next Intent the app started, as the share app would receive it. */
	public static Intent sent() {
		// Consumes the next started Intent, returning null when none is pending.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** What the next Intent carries, checked to go to the share app with the app's id. */
	public static Bundle sentTo(String sharePackage, String appId) {
		Intent intent = sent();
		assertEquals(sharePackage, intent.getPackage());
		assertEquals(appId, intent.getStringExtra("appId"));
		return intent.getExtras();
	}

	/** A small PNG written to the app's files folder, for file:// images. */
	public static String pngFile() throws IOException {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "share.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A blank 40 by 30 ARGB bitmap, the same size as the width and height the thumbnail
			// tests pass.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getAbsolutePath();
	}
}
