/*
 * Turns a bitmap into PNG bytes in memory; PNG is lossless, so the quality argument of 100 has no
 * effect on the result.
 */
package com.zendetro.mobile.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImgUtil {

	/**
	 * 把位图压缩成字节（缩略图数据）
	 * @param bmp 位图
	 * @return PNG格式的字节
	 */
	public static byte[] bitmap2Bytes(Bitmap bmp) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
