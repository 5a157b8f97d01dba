package com.zendetro.platform;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.PluginManager;
import org.robolectric.Robolectric;

/** ClientActivity started as Android starts it, with its page's JavaScript side played by the test. */
public class Bridge {
	public static final String LOGIN_PAGE = "http://203.0.113.10:8080/nt12345app/sysuser.do?action=toMobilePubLogin";

	public final ClientActivity activity = Robolectric.buildActivity(ClientActivity.class).setup().get();
	public final WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	private final PluginManager plugins = ((CordovaWebViewEngine.EngineView) webView).getCordovaWebView().getPluginManager();
	private int callbacks;

	/** What cordova.js does at start, from a page at url: the bridge's secret, or "" when refused. */
	public String init(String url) {
		shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
		String[] secret = new String[1];
		shadowOf(webView).getWebChromeClient().onJsPrompt(webView, url, "", "gap_init:3",
				new JsPromptResult(r -> secret[0] = ((JsPromptResult) r).getStringResult()));
		return secret[0];
	}

	/** Calls a plugin as cordova.exec does; returns the callback id. */
	public String exec(String feature, String action, String args) {
		String id = feature + ++callbacks;
		plugins.exec(feature, action, id, args);
		return id;
	}

	/** The JavaScript last sent to the page, once the main thread has run what was posted to it. */
	public String js() {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(webView).getLastEvaluatedJavascript();
	}
}
