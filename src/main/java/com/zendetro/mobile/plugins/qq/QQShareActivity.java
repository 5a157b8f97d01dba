/*
 * Implemented by the host activity so QQPlugin can reach its Tencent instance.
 */
package com.zendetro.mobile.plugins.qq;

import com.tencent.tauth.Tencent;

public interface QQShareActivity {
	public Tencent getTencent();
}
