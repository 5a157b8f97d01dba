/*
 * Shows one status-bar notification per sender, built from a custom layout, and folds later
 * messages from the same sender into that notification with a running count. Three static maps
 * keyed by sender hold the Notification object, its count and the random id it was posted with, so
 * every instance in the process shares this state. A sender's first message takes the creation
 * branch and later ones update and repost under the stored id. Tapping opens
 * XmppNotificationDetailsActivity with the message fields as extras, and the toast, sound,
 * vibration and icon settings come from the "client_preferences" SharedPreferences.
 */
package com.zendetro.mobile.plugins.xmpp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * 通知类
 *
 */
public class XmppNotifier
{
	
	private static final String LOGTAG = XmppNotifier.class.getCanonicalName();

	private Context context;
	private SharedPreferences sharedPrefs;
	private NotificationManager notificationManager;
	/**
	 * Seeded with the current time and used only to pick the posting id for a sender's first
	 * notification.
	 */
	private static final Random random = new Random(System.currentTimeMillis());
	//用于跟踪通知的Notification对象集合
	public static Map<String,Notification> notificationMap = new HashMap<String,Notification>();
	/**
	 * Messages counted per sender: set to 1 on creation and raised by one on each later call.
	 */
	public static Map<String,Integer> notificationCntMap = new HashMap<String,Integer>();
	/**
	 * Id passed to NotificationManager.notify, kept so that updates replace the sender's shown
	 * entry instead of adding a new one.
	 */
	public static Map<String,Integer> notificationIdMap = new HashMap<String,Integer>();	
	
	public XmppNotifier(Context context)	{
		this.context = context;
		// The private getters read these preferences on every call, so a changed setting takes
		// effect on the next notify.
		this.sharedPrefs = context.getSharedPreferences("client_preferences", Context.MODE_PRIVATE);
		this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	/**发送到通知提醒
	 * @param notificationId 消息id
	 * @param apiKey apiKey
	 * @param sender 发送者
	 * @param title 标题
	 * @param message 消息内容
	 */
	public void notify(String notificationId, String apiKey, String sender, String title, String message, String uri, Boolean activeApp) {
		Log.d(LOGTAG,"notify()...");
		// A missing setting counts as enabled, because the default is true.
		if(isNotificationEnabled()==true) {
			// toast notification if enabled
			if (isNotificationToastEnabled()) {		
				// The toast shows the raw message, before any date prefix is added below.
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}
			
			// Keeps only the text before "，位于", so "Alice，位于Room" becomes "Alice".
			if(title.contains("，位于")){
				int pos = title.indexOf("，位于");
				title = title.substring(0,pos);
			}
			// Null means this sender has had no notification since the process started. Nothing in
			// this class removes entries.
			Notification notification = notificationMap.get(sender);
			if(notification == null){
				// 用于显示提示信息的Notification
				notification = new Notification();
				notification.icon = getNotificationIcon();
				notification.tickerText = title;
				notification.when = System.currentTimeMillis();		
				notification.number = 1;
				notification.defaults = Notification.DEFAULT_LIGHTS;		
		        // 根据对声音和震动的设置，添加对Notification的默认设置
		        if (isNotificationSoundEnabled()) {
		            notification.defaults |= Notification.DEFAULT_SOUND;
		        }
		        if (isNotificationVibrateEnabled()) {
		            notification.defaults |= Notification.DEFAULT_VIBRATE;
		        }
		        // Auto-cancel removes the entry when it is tapped, but the map entries stay, so a
		        // later message reposts under the same id with the next count.
		        notification.flags |= Notification.FLAG_AUTO_CANCEL;		
				Intent intent = new Intent(context, XmppNotificationDetailsActivity.class);				
				intent.putExtra("NOTIFICATION_ID",notificationId);
				intent.putExtra("NOTIFICATION_CNT",1);
				intent.putExtra("NOTIFICATION_SENDER",sender);
				intent.putExtra("NOTIFICATION_API_KEY",apiKey);
				intent.putExtra("NOTIFICATION_TITLE",title);
				intent.putExtra("NOTIFICATION_MESSAGE",message);
				intent.putExtra("NOTIFICATION_URI",uri);
				intent.putExtra("ACTIVE_APP",activeApp);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The request code is the sender's, so each sender has its own PendingIntent. With
				// FLAG_UPDATE_CURRENT, it gets that sender's newest extras.
				PendingIntent contentIntent = PendingIntent.getActivity(context, sender.hashCode(), intent,PendingIntent.FLAG_UPDATE_CURRENT);	
				notification.contentIntent = contentIntent;					
				// The layout and view ids are looked up by name at runtime through getIdentifier,
				// which returns 0 when a name is not found.
				int resourceId = context.getResources().getIdentifier("notice", "layout", context.getPackageName());
		        notification.contentView = new RemoteViews(context.getPackageName(),resourceId);
		        int titleId = context.getResources().getIdentifier("noticeTitle", "id", context.getPackageName());
		        int receivedTimeId = context.getResources().getIdentifier("receivedTime", "id", context.getPackageName());
		        notification.contentView.setTextViewText(titleId, title);
		        notification.contentView.setTextViewText(receivedTimeId,new Date().toLocaleString());
		        // The uri is split on "|". When there are exactly eight fields, the eighth is put
		        // before the message, so fields ending in "T" turn "hi" into "T    hi".
		        String[] infos = uri.split("\\|");
		        if(infos.length == 8){
		        	String sentDate = infos[7];
		        	message = sentDate+"    "+message;
		        }
		        int textId =  context.getResources().getIdentifier("noticeContent", "id", context.getPackageName());
		        notification.contentView.setTextViewText(textId, message);
		        int iconId =  context.getResources().getIdentifier("noticeIcon", "id", context.getPackageName());
		        notification.contentView.setImageViewResource(iconId, getNotificationIcon());	        
		        // This can be any int, including a negative one. It is stored so that every later
		        // update for this sender uses the same slot.
		        Integer notiId = random.nextInt();
		        notificationIdMap.put(sender, notiId);
				notificationManager.notify(notiId, notification);
				// The count and the notification are stored only after posting, which marks the
				// sender for the update branch next time.
				notificationCntMap.put(sender, 1);
				notificationMap.put(sender, notification);
			}else{
				// The count is never null here, because the branch above stores 1 whenever a sender
				// first gets a notification.
				Integer cnt = notificationCntMap.get(sender);
				// For example, the second message reads cnt 1, stores 2, sets number to 2, and the
				// title becomes "收到2条未读消息".
				notificationCntMap.put(sender, cnt+1);
				// Reuses the stored Notification and overwrites its fields. The tickerText and
				// when set for the first message are left as they were.
				notification.icon = getNotificationIcon();
				notification.number = cnt+1;
				notification.defaults = Notification.DEFAULT_LIGHTS;
				// 根据对声音和震动的设置，添加对Notification的默认设置
		        if (isNotificationSoundEnabled()) {
		            notification.defaults |= Notification.DEFAULT_SOUND;
		        }
		        if (isNotificationVibrateEnabled()) {
		            notification.defaults |= Notification.DEFAULT_VIBRATE;
		        }
		        notification.flags |= Notification.FLAG_AUTO_CANCEL;
		        
		        Intent intent = new Intent(context, XmppNotificationDetailsActivity.class);				
				intent.putExtra("NOTIFICATION_ID",notificationId);
				intent.putExtra("NOTIFICATION_CNT",cnt+1);
				intent.putExtra("NOTIFICATION_SENDER",sender);
				intent.putExtra("NOTIFICATION_API_KEY",apiKey);
				intent.putExtra("NOTIFICATION_TITLE",title);
				intent.putExtra("NOTIFICATION_MESSAGE",message);
				intent.putExtra("NOTIFICATION_URI",uri);
				intent.putExtra("ACTIVE_APP",activeApp);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// This uses the same request code as the creation branch, so FLAG_UPDATE_CURRENT
				// swaps in this message's extras, including the new count.
				PendingIntent contentIntent = PendingIntent.getActivity(context, sender.hashCode(), intent,PendingIntent.FLAG_UPDATE_CURRENT);			
				notification.contentIntent = contentIntent;					
				int resourceId = context.getResources().getIdentifier("notice", "layout", context.getPackageName());
		        notification.contentView = new RemoteViews(context.getPackageName(),resourceId);
		        int titleId = context.getResources().getIdentifier("noticeTitle", "id", context.getPackageName());
		        int receivedTimeId = context.getResources().getIdentifier("receivedTime", "id", context.getPackageName());
		        notification.contentView.setTextViewText(receivedTimeId,new Date().toLocaleString());
		        // The title becomes a count summary instead of the message title.
		        notification.contentView.setTextViewText(titleId, "收到"+(cnt+1)+"条未读消息");
		        String[] infos = uri.split("\\|");
		        if(infos.length == 8){
		        	String sentDate = infos[7];
		        	message = sentDate+"    "+message;
		        }
		        int textId =  context.getResources().getIdentifier("noticeContent", "id", context.getPackageName());
		        // The content names the sender and the count instead of the message text.
		        notification.contentView.setTextViewText(textId, "您收到了来自于"+sender+"的"+(cnt+1)+"条消息");
		        int iconId =  context.getResources().getIdentifier("noticeIcon", "id", context.getPackageName());
		        notification.contentView.setImageViewResource(iconId, getNotificationIcon());
		        // This id was saved in the creation branch, so notify replaces the entry already
		        // shown.
		        Integer id = notificationIdMap.get(sender);
				notificationManager.notify(id, notification);
				notificationMap.put(sender,notification);
			}	
		} else {
			// notifications possibly disabled
			Log.w(LOGTAG,"Notifications disabled.");
		}
	}

	/**获取通知的的图标
	 * @return ResId
	 */
	private int getNotificationIcon() {
		// Returns 0 when no icon id has been stored.
		return sharedPrefs.getInt("NOTIFICATION_ICON", 0);
	}

	/**
	 * 是否允许接受通知
	 * @return allow
	 */
	private boolean isNotificationEnabled() {
		return sharedPrefs.getBoolean("SETTINGS_NOTIFICATION_ENABLED", true);
	}
	
	/**
	 * 是否允许接受提示音
	 * @return allow
	 */
	private boolean isNotificationSoundEnabled() {
		return sharedPrefs.getBoolean("SETTINGS_SOUND_ENABLED", true);
	}

	/**
	 * 是否允许接受震动
	 * @return allow
	 */
	private boolean isNotificationVibrateEnabled() {
		return sharedPrefs.getBoolean("SETTINGS_VIBRATE_ENABLED", true);
	}

	/**
	 * 是否允许接受通知Toast
	 * @return allow
	 */
	private boolean isNotificationToastEnabled() {
		// Off unless it has been set, unlike the other settings, which default to on.
		return sharedPrefs.getBoolean("SETTINGS_TOAST_ENABLED", false);
	}
	

}
