/*
 * Relies on the Bridge rule, which JUnit applies around each test, to have loaded a page into its
 * web view under Robolectric, then checks that page's URL and how init answers it and another
 * origin.
 */
package com.zendetro.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClientActivityTest {

	@Rule
	public final Bridge bridge = new Bridge();

	@Test
	public void startLoadsLoginPageWhoseOriginReachesThePlugins() {
		String url = shadowOf(bridge.webView).getLastLoadedUrl();
		System.out.println("ClientActivity loaded " + url);
		assertEquals(Bridge.LOGIN_PAGE, url);
		// The pattern accepts an optional minus sign followed by digits, so any integer string
		// passes, for example 42 or -7.
		assertTrue(bridge.init(url).matches("-?\\d+"));
		assertEquals("", bridge.init("http://example.com/other.html"));
	}
}
