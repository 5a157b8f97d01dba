/*
 * Builds WeChat share requests for text, image, music, video and web pages from Cordova arguments
 * and sends them through IWXAPI.sendReq. No result is sent here on success. Instead the static
 * callbackContext, overwritten on every execute, is read later by WxEntryActivity when WeChat
 * replies, so only the latest call's callback hears the outcome. The static api is fetched once
 * from the host activity, which must implement WeixinActivityInterface, and cleared in onDestroy.
 * An exception in any action is logged, sent to the callback as an error, and makes execute return
 * false.
 */
package com.zendetro.mobile.plugins.weixin;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.InputStream;
import java.net.URL;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeixinPlugin extends CordovaPlugin {

	/**
	 * Static so WxEntryActivity can reach it after WeChat replies; it always holds the callback of
	 * the most recent execute call.
	 */
	public static CallbackContext callbackContext;
	private static final String LOG_TAG = WeixinPlugin.class.getCanonicalName();

	/**
	 * Stays null until the first execute and again after onDestroy; WxEntryActivity reads it too.
	 */
	public static IWXAPI api = null;

	@Override
	public boolean execute(String action, JSONArray data,
			CallbackContext callbackContext) throws JSONException {
		// Stored before dispatch, so even an unknown action or a failing action replaces the
		// previous pending callback.
		WeixinPlugin.callbackContext = callbackContext;
		if (api == null)
			api = ((WeixinActivityInterface) cordova.getActivity()).getWXAPI();
		try {
			if ("sendTxt".equals(action)) {
				String text = data.getString(0);
				// Both arguments are positional and required: index 0 is the text, index 1 the
				// scene number. A missing one throws into the outer catch.
				int sence = data.getInt(1);
				WXTextObject textObj = new WXTextObject();
				textObj.text = text;
				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = textObj;
				msg.description = text;
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The transaction id is the type prefix followed by the current time in
				// milliseconds.
				req.transaction = buildTransaction("text");
				req.message = msg;
				req.scene = sence;// 0 表示微信聊天，1标识微信朋友圈，2表示微信收藏
				api.sendReq(req);
				return true;
			} else if ("sendPic".equals(action)) {
				// The shared image comes from filePath or imageUrl, and the thumbnail from thumb,
				// falling back to the shared image. All keys are optional here.
				JSONObject config = data.getJSONObject(0);
				WXMediaMessage msg = new WXMediaMessage();
				Bitmap bmp = null;
				WXImageObject imgObj = null;
				String imageUrl = null;
				try{
					imageUrl = config.getString("imageUrl");
				}catch(Exception e)
				{
					
				}				
				String filePath = null;
				
				try{
					filePath = config.getString("filePath");  
				}catch(Exception e)
				{
					
				}				
				// The thumbnail size defaults to 200 by 200 when height or width is absent.
				int height =200;
				
				try{
					height = config.getInt("height");
				}catch(Exception e)
				{
					
				}	
				int width=200;
				try{
					width = config.getInt("width");
				}catch(Exception e)
				{
					
				}		
				// thumb may be a file URL, a content URI or an http(s) URL. Any failure, including
				// a missing key, leaves bmp null so the later fallbacks apply.
				try {
					String thumb = config.getString("thumb");
					if(thumb.startsWith("file://")){
						bmp = BitmapFactory
								.decodeFile(thumb.replace("file://", ""));
					}else if(thumb.startsWith("content://"))
					{
						Uri uri = Uri.parse(thumb);
						String[] proj = { MediaStore.Images.Media.DATA };
						// A content URI is resolved to a file path by reading the MediaStore DATA
						// column of its first row.
						Cursor actualimagecursor = cordova.getActivity().managedQuery(uri,proj,null,null,null);
						/* Retrieve the path of the Selected Image */
						int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						actualimagecursor.moveToFirst();
						thumb = actualimagecursor.getString(actual_image_column_index);	 
						bmp = BitmapFactory.decodeFile(thumb);
					}
					else if(thumb.startsWith("http://")||thumb.startsWith("https://")) {
						try (InputStream in = new URL(thumb).openStream()) {
							bmp = BitmapFactory.decodeStream(in);
						}
					}					
				} catch (Exception e) {
					
				}
				// A local filePath is sent by path, and its decoded bitmap becomes the thumbnail
				// when thumb gave none.
				if (filePath != null) {
					if (filePath.startsWith("file://")) {
						filePath = filePath.replace("file://", "");	 				 
					}else if(filePath.startsWith("content://"))
					{
						Uri uri = Uri.parse(filePath);
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor actualimagecursor = cordova.getActivity().managedQuery(uri,proj,null,null,null);
						/* Retrieve the path of the Selected Image */
						int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						actualimagecursor.moveToFirst();
						filePath = actualimagecursor.getString(actual_image_column_index);	 				 
					}
					imgObj = new WXImageObject();
					imgObj.imagePath = filePath;
					if (bmp == null)
						bmp = BitmapFactory.decodeFile(filePath);
				}

				// If both keys are given, imageUrl wins, because imgObj is replaced. The image is
				// downloaded and sent as its data.
				if (imageUrl != null) {
					Bitmap image;
					// Download or decode errors here are not caught locally; they reach the outer
					// catch and are reported as an error.
					try (InputStream in = new URL(imageUrl).openStream()) {
						image = BitmapFactory.decodeStream(in);
					}
					imgObj = new WXImageObject(image);
					if (bmp == null)
						bmp = image;
				}

				// If neither filePath nor imageUrl was given, the message carries no image object.
				msg.mediaObject = imgObj;
				int sence = 0;	
				try {
					sence = config.getInt("sence");
				} catch (Exception e) {}				
				
				String title = null;
				try {
					title = config.getString("title");
				} catch (Exception e) {}
				msg.title = title;
				
				String description= null;
				try {
					description = config.getString("description");
				} catch (Exception e) {}
				msg.description = description;
				// bmp must be non-null here. If thumb, filePath and imageUrl all failed to give a
				// bitmap, createScaledBitmap throws and the outer catch reports it. The scale
				// ignores aspect ratio: 800x600 becomes exactly 200x200 by default.
				Bitmap thumbBmp = Bitmap
						.createScaledBitmap(bmp, width, height, true);
				// The original is recycled once a separate scaled copy exists (at the same size
				// scaling returns it unchanged), so bmp must not be used after this.
				if (thumbBmp != bmp) bmp.recycle();
				msg.setThumbImage(thumbBmp);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("img");
				req.message = msg;
				req.scene = sence;// 0 表示微信聊天，1标识微信朋友圈，2表示微信收藏
				api.sendReq(req);
				return true;
			} else if ("sendMusic".equals(action)) {
				JSONObject config = data.getJSONObject(0);
				// musicDataUrl and sence are required and throw into the outer catch if missing;
				// every other key is optional.
				String musicDataUrl = config.getString("musicDataUrl");

				int sence = config.getInt("sence");// 0 表示微信聊天，1标识微信朋友圈，2表示微信收藏

				String musicUrl = null;
				
				try {
					musicUrl = config.getString("musicUrl");
				} catch (Exception e) {
					
				}
				

				String imgUrl = null;
				try {
					imgUrl = config.getString("thumb");
				} catch (Exception e) {
				}
				

				String title = null;
				try {
					title = config.getString("title");
				} catch (Exception e) {
					
				}
				

				String description = null;
				try {
					description = config.getString("description");
				} catch (Exception e) {
					
				}
				

				String musicLowBandUrl = null;
				try {
					musicLowBandUrl =  config.getString("musicLowBandUrl");
				} catch (Exception e) {
					
				}
				

				String musicLowBandDataUrl = null;
				try {
					musicLowBandDataUrl = config
							.getString("musicLowBandDataUrl");
				} catch (Exception e) {
					
				}
				

				int height = 200;
				try {
					height = config.getInt("height");
				} catch (Exception e) {
				}
				

				int width = 200;
				try {
					width = config.getInt("width");
				} catch (Exception e) {
				}		
				
				WXMusicObject music = new WXMusicObject();
				music.musicUrl = musicUrl;
				music.musicDataUrl = musicDataUrl;
				music.musicLowBandDataUrl = musicLowBandDataUrl;
				music.musicLowBandUrl = musicLowBandUrl;

				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = music;
				if (description != null)
					msg.description = description;
				if (title != null)
					msg.title = title;
				// The thumbnail is skipped for a blank string or the literal text "null", which a
				// JavaScript null can arrive as.
				if (imgUrl != null
						&& !imgUrl.trim().equals("")
						&& !imgUrl.trim().equals("null")) {
					Bitmap bmp = null;
					if (imgUrl.startsWith("file://")) {
						bmp = BitmapFactory
								.decodeFile(imgUrl.replace("file://", ""));
					}else if(imgUrl.startsWith("content://"))
					{
						Uri uri = Uri.parse(imgUrl);
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor actualimagecursor = cordova.getActivity().managedQuery(uri,proj,null,null,null);
						/* Retrieve the path of the Selected Image */
						int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						actualimagecursor.moveToFirst();
						imgUrl = actualimagecursor.getString(actual_image_column_index);	 
						bmp = BitmapFactory.decodeFile(imgUrl);
					}
					else if (imgUrl.startsWith("http://")
							|| imgUrl.startsWith("https://")) {
						try (InputStream in = new URL(imgUrl).openStream()) {
							bmp = BitmapFactory.decodeStream(in);
						}
					}
					// If decoding gave no bitmap, the message is sent without a thumbnail rather
					// than failing.
					if (bmp != null) {
						Bitmap thumbBmp = Bitmap
								.createScaledBitmap(bmp, width, height, true);
						if (thumbBmp != bmp) bmp.recycle();
						msg.setThumbImage(thumbBmp);
					}
				}

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("music");
				req.message = msg;
				req.scene = sence;// 0 表示微信聊天，1标识微信朋友圈，2表示微信收藏
				api.sendReq(req);
				return true;

			} else if ("sendVideo".equals(action)) {
				JSONObject config = data.getJSONObject(0);
				int sence = config.getInt("sence");// 0 表示微信聊天，1标识微信朋友圈，2表示微信收藏

				String imgUrl = null;
				try {
					imgUrl = config.getString("thumb");	
				} catch (Exception e) {
					
				}
				

				String title = null;
				try {
					title =  config.getString("title");
				} catch (Exception e) {
					
				}
				

				String description = null;
				try {
					description =  config.getString("description");
				} catch (Exception e) {
					
				}
				
				// videoUrl is required; a missing key throws into the outer catch, as does a
				// missing sence.
				String videoUrl = config.getString("videoUrl");
				String videoLowBandUrl = null;
				try {
					videoLowBandUrl =  config.getString("videoLowBandUrl");
				} catch (Exception e) {
					
				}
				
				
				WXVideoObject video = new WXVideoObject();
				video.videoUrl = videoUrl;
				video.videoLowBandUrl = videoLowBandUrl;

				WXMediaMessage msg = new WXMediaMessage(video);
				msg.title = title;
				msg.description = description;

				int height = 200;
				try {
					height = config.getInt("height");
				} catch (Exception e) {
				}
				

				int width = 200;
				try {
					width = config.getInt("width");
				} catch (Exception e) {
				}	
				
				// The thumbnail is loaded the same way as for music: file URL, content URI, or
				// download.
				if (imgUrl != null
						&& !imgUrl.trim().equals("")
						&& !imgUrl.trim().equals("null")) {
					Bitmap bmp = null;
					if (imgUrl.startsWith("file://")) {
						bmp = BitmapFactory
								.decodeFile(imgUrl.replace("file://", ""));
					}else if(imgUrl.startsWith("content://"))
					{
						Uri uri = Uri.parse(imgUrl);
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor actualimagecursor = cordova.getActivity().managedQuery(uri,proj,null,null,null);
						/* Retrieve the path of the Selected Image */
						int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						actualimagecursor.moveToFirst();
						imgUrl = actualimagecursor.getString(actual_image_column_index);	 
						bmp = BitmapFactory.decodeFile(imgUrl);
					}
					else if (imgUrl.startsWith("http://")
							|| imgUrl.startsWith("https://")) {
						try (InputStream in = new URL(imgUrl).openStream()) {
							bmp = BitmapFactory.decodeStream(in);
						}
					}
					if (bmp != null) {
						Bitmap thumbBmp = Bitmap
								.createScaledBitmap(bmp, width, height, true);
						if (thumbBmp != bmp) bmp.recycle();
						msg.setThumbImage(thumbBmp);
					}
				}

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				req.scene = sence;// 0 表示微信聊天，1标识微信朋友圈，2表示微信收藏
				api.sendReq(req);
				return true;

			} else if ("sendWebPage".equals(action)) {
				JSONObject config = data.getJSONObject(0);
				// webpageUrl and sence are required; the other keys fall back to null or 200.
				String webPage = config.getString("webpageUrl");
				int sence = config.getInt("sence");// 0 表示微信聊天，1标识微信朋友圈，2表示微信收藏

				String imgUrl = null;
				try {
					imgUrl = config.getString("thumb");					
				} catch (Exception e) {
					
				}				

				String title = null;				
				try {
					title = config.getString("title");
				} catch (Exception e) {
				
				}			

				String description = null;			
				try {
					description = config.getString("description");
				} catch (Exception e) {			
				}			
				int height = 200;
				try {
					height =  config.getInt("height");
				} catch (Exception e) {
			
				}					

				int width = 200;
				try {
					width =  config.getInt("width");
				} catch (Exception e) {
		
				}							
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = webPage;
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = title;
				msg.description = description;
				// Both branches send the same request; the first one tries to attach a thumbnail
				// before sending.
				if (imgUrl != null
						&& !imgUrl.trim().equals("")
						&& !imgUrl.trim().equals("null")) {
					Bitmap bmp = null;
					if (imgUrl.startsWith("file://")) {
						bmp = BitmapFactory
								.decodeFile(imgUrl.replace("file://", ""));
					}else if(imgUrl.startsWith("content://"))
					{
						Uri uri = Uri.parse(imgUrl);
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor actualimagecursor = cordova.getActivity().managedQuery(uri,proj,null,null,null);
						/* Retrieve the path of the Selected Image */
						int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						actualimagecursor.moveToFirst();
						imgUrl = actualimagecursor.getString(actual_image_column_index);	 
						bmp = BitmapFactory.decodeFile(imgUrl);
					}
					else if (imgUrl.startsWith("http://")
							|| imgUrl.startsWith("https://")) {
						try (InputStream in = new URL(imgUrl).openStream()) {
							bmp = BitmapFactory.decodeStream(in);
						}
					}
					if (bmp != null) {
						Bitmap thumbBmp = Bitmap
								.createScaledBitmap(bmp, width, height, true);
						if (thumbBmp != bmp) bmp.recycle();
						msg.setThumbImage(thumbBmp);
					}

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("webpage");
					req.message = msg;
					req.scene = sence;// 0 表示微信聊天，1标识微信朋友圈，2表示微信收藏
					api.sendReq(req);
				}else
				{
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("webpage");
					req.message = msg;
					req.scene = sence;// 0 表示微信聊天，1标识微信朋友圈，2表示微信收藏
					api.sendReq(req);
				}
								
				return true;

			}
		} catch (Exception e) {
			// Also catches errors from the nested download blocks and cursor lookups, so any
			// failure ends as a string error on the callback.
			LOG.e(LOG_TAG, e.getLocalizedMessage(), e);
			callbackContext.error(e.getLocalizedMessage());
		}
		return false;
	}

	/**
	 * For example, type "img" gives "img" followed by the millisecond time, and a null type gives
	 * the time alone. Two calls of one type in the same millisecond get the same id.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: new StringBuilder(type).append(System.currentTimeMillis())
						.toString();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the statics makes the next execute fetch api from the activity again.
		api = null;
		callbackContext = null;
	}
}
