// Stand-in for the Yixin SDK (not served by any registry): only the members this app calls.
package im.yixin.sdk.api;

import android.os.Bundle;

import java.lang.reflect.Field;

public class YXMessage {

	/** The shared content: its public String fields travel to Yixin under their own names. */
	public interface YXMessageData {
	}

	public String title;
	public String description;
	public String comment;
	public byte[] thumbData;
	public YXMessageData messageData;

	public YXMessage() {
	}

	public YXMessage(YXMessageData messageData) {
		this.messageData = messageData;
	}

	void toBundle(Bundle bundle) {
		bundle.putString("title", title);
		bundle.putString("description", description);
		bundle.putString("comment", comment);
		bundle.putByteArray("thumbData", thumbData);
		if (messageData == null)
			return;
		bundle.putString("messageType", messageData.getClass().getSimpleName());
		try {
			for (Field field : messageData.getClass().getFields())
				bundle.putString(field.getName(), (String) field.get(messageData));
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
