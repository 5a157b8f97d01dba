/*
 * On the boot-completed broadcast, reads a flag from the appset table of the app's SQLite database
 * and, when it is 0, starts the push service named in custom.properties. The service action and
 * user id come from that file, and the icon from the "icon" drawable. Any exception is logged and
 * swallowed, and the finally block closes the cursor and the database.
 */
package com.zendetro.mobile.plugins.xmpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.InputStream;
import java.util.Properties;

/**
 * OpenFire消息
 * 设备重启之后，开机时启动Pushmsg
 *
 */
public class XmppRemoteServiceBootReceiver extends BroadcastReceiver {
	
	private static final String TAG = XmppRemoteServiceBootReceiver.class.getCanonicalName();
	static final String ACTION = "android.intent.action.BOOT_COMPLETED";
	private String dbName;
	private SQLiteDatabase myDb;
    private Cursor myCursor;

	@Override
	public void onReceive(Context ctx, Intent intent) {
		// This is logged before the action check, so it appears for every broadcast received.
		Log.d(TAG, "Boot completed");
        // The if governs the whole try-catch-finally statement, so any other action does nothing
        // further.
        if(intent.getAction().equals(ACTION))
		try {
        	dbName=ctx.getApplicationInfo().dataDir+"/app_database/file__0/0000000000000001.db";
        	// Both fields are reset to null in the finally block, so each broadcast opens the
        	// database again.
        	if(myDb ==null){
        		myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
        	}
        	String sql="select setflag from appset where setkey=?";
        	myCursor=myDb.rawQuery(sql,new String[] {"pushmsg"});
        	// If there is no "pushmsg" row, flag stays 0 and the service is started.
        	int flag=0;
        	if(myCursor.moveToFirst()){
        		flag=myCursor.getInt(0);
        	}
        	Log.d(TAG, "flag = "+flag);
			if(flag == 0){
				//如果是开启，则启动Remote service
				Properties pro = new Properties();  
				// try-with-resources closes the stream. A missing file throws, the catch below
				// handles it, and the service is not started.
				try (InputStream ins = ctx.openFileInput("custom.properties")) {
					pro.load(ins);  
				}
				String notificationService = pro.getProperty("notificationService");
				String userId = pro.getProperty("notificationId");
				XmppServiceManager serviceManager = new XmppServiceManager(ctx);
				int id = ctx.getResources().getIdentifier("icon", "drawable", ctx.getPackageName());
				// The user id and the icon are set before startService, so the service can read
				// them when it starts.
				XmppServiceManager.setUserId(userId);
				serviceManager.setNotificationIcon(id);
				Intent i = new Intent(notificationService);
				serviceManager.startService(i);
				Log.d(TAG, "启动消息服务");
			}
		} catch (Exception e) {
			Log.d(TAG, e.getLocalizedMessage(), e);
			Log.d(TAG,"No notification service");
		} finally{
	        if(myCursor!=null){
	        	myCursor.close();
	        	myCursor=null;
	        }
	        if(myDb!=null&&myDb.isOpen()==true){
	        	myDb.close();
	        	myDb=null;
	        }
		}
	}
	
}
