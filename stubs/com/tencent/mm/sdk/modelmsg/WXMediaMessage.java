// Stand-in for the Weixin SDK (not served by any registry): only the members this app calls.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;

public class WXMediaMessage {

	/** The shared content: its public fields travel to Weixin under their own names. */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	public final void setThumbImage(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		thumbData = out.toByteArray();
	}

	void toBundle(Bundle bundle) {
		bundle.putString("title", title);
		bundle.putString("description", description);
		bundle.putByteArray("thumbData", thumbData);
		if (mediaObject == null)
			return;
		bundle.putString("mediaType", mediaObject.getClass().getSimpleName());
		try {
			for (Field field : mediaObject.getClass().getFields())
				bundle.putSerializable(field.getName(), (Serializable) field.get(mediaObject));
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
