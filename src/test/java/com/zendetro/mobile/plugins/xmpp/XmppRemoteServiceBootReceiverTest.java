/*
 * Tests that a boot broadcast starts the push service for the user named in custom.properties and
 * stores the app's icon as the notification icon. No service starts when the stored pushmsg
 * setting switches push off.
 */
package com.zendetro.mobile.plugins.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XmppRemoteServiceBootReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private void boot(int pushmsg) {
		// Writes the appset row that the boot receiver reads from this database file under the
		// app's data folder; the table is emptied first, so exactly one pushmsg row exists.
		File path = new File(app.getApplicationInfo().dataDir, "app_database/file__0/0000000000000001.db");
		path.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
		db.execSQL("create table if not exists appset(setkey text, setflag integer)");
		db.delete("appset", null, null);
		ContentValues row = new ContentValues();
		row.put("setkey", "pushmsg");
		row.put("setflag", pushmsg);
		db.insert("appset", null, row);
		db.close();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bootStartsPushServiceForTheUserUnlessSwitchedOff() throws Exception {
		// Port 5222 is only written to the file; no server is needed, since only the started
		// Intent is checked.
		Prosody.configure(app, 5222);
		boot(0);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals("alice", started.getStringExtra("USER_ID"));
		assertEquals(XmppRemoteService.class.getName(), app.getPackageManager().resolveService(started, 0).serviceInfo.name);
		int icon = app.getSharedPreferences("client_preferences", Context.MODE_PRIVATE).getInt("NOTIFICATION_ICON", 0);
		assertNotEquals(0, icon);
		assertEquals(icon, app.getResources().getIdentifier("icon", "drawable", app.getPackageName()));

		// A pushmsg flag of 1 starts no service, so nothing is pending.
		boot(1);
		assertNull(shadowOf(app).getNextStartedService());
	}
}
