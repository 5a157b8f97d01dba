package com.zendetro.mobile.plugins.yixin;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.zendetro.mobile.util.ImgUtil;

import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.YXImageMessageData;
import im.yixin.sdk.api.YXMessage;
import im.yixin.sdk.api.YXMusicMessageData;
import im.yixin.sdk.api.YXTextMessageData;
import im.yixin.sdk.api.YXVideoMessageData;
import im.yixin.sdk.api.YXWebPageMessageData;

import java.io.InputStream;
import java.net.URL;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 易信集成的插件
 * 
 */
public class YixinPlugin extends CordovaPlugin {
	private static final String LOG_TAG = YixinPlugin.class.getCanonicalName();
	/**
	 * Shared with YxEntryActivity, which reports the SDK's result through it; each execute call
	 * overwrites it, so the reply goes to the most recent caller.
	 */
	public static CallbackContext callbackContext;
	/**
	 * Obtained from the host activity on the first execute and reused after that; YxEntryActivity
	 * calls handleIntent on it, so it has to be set before that activity is started.
	 */
	public static IYXAPI api = null;
	
	@Override
	public boolean execute(String action, JSONArray data,
			CallbackContext callbackContext) throws JSONException {
		// Stored before any work so that YxEntryActivity can answer this call once the SDK
		// responds; returning true below only means the request was handed over.
		YixinPlugin.callbackContext = callbackContext;
		// This cast sits outside the try, so a host activity that does not implement
		// YixinActivityInterface makes execute throw instead of reporting through
		// callbackContext.error.
		if(api == null)
			api = ((YixinActivityInterface)cordova.getActivity()).getYXAPI();
		try {
			// sendTxt takes positional arguments: text, scene and comment at indexes 0, 1 and 2; a
			// missing index throws JSONException, which the outer catch turns into an error
			// callback and a false return.
			if ("sendTxt".equals(action)) {
				String txt = data.getString(0);
				int sence = data.getInt(1);
				String comment= data.getString(2);
				
				// 初始化消息（类型为文本）
				YXTextMessageData textObj = new YXTextMessageData();
				textObj.text = txt;

				// 构建message
	            YXMessage msg = new YXMessage();
	            msg.messageData = textObj;
	            // The text is reused as the message description.
	            msg.description = txt;
	            msg.comment = comment;
	            
	            // 构建请求
	            SendMessageToYX.Req req = new SendMessageToYX.Req();
	            req.transaction = buildTransaction("text");
	            req.message = msg;
	            req.scene = sence;

	            // 调用api接口
	            api.sendRequest(req);
	            
				// true tells Cordova the action was recognised; the share's outcome arrives later
				// through YxEntryActivity.
				return true;
			} else if ("sendPic".equals(action)) {
				// sendPic reads one options object; each field in it is optional, and a missing
				// one keeps its default (null, 200, or scene 0) because the per-field catch blocks
				// swallow the lookup failure.
				JSONObject info = data.getJSONObject(0);
				String imageUrl = null;
				Bitmap bmp = null;
				YXImageMessageData imgObj = null;
				try {
					imageUrl = info.getString("imageUrl");
				} catch (Exception e) {
				}
				
				int width = 200;
				int height = 200;
				
				String filePath = null;
				try {
					filePath = info.getString("filePath");
				} catch (Exception e) {
				}
				
				try {
					height = info.getInt("height");
				} catch (Exception e) {
				}
				try {
					width = info.getInt("width");
				} catch (Exception e) {
				}
				// 获取缩略图
				try {
					// The thumb source is tried first; any failure here, such as a bad URL or an
					// empty cursor, leaves bmp null so the filePath or imageUrl fallbacks below
					// can fill it.
					String thumb = info.getString("thumb");
					if (thumb.startsWith("file://")) {
						bmp = BitmapFactory.decodeFile(thumb.replace("file://", ""));
					} else if (thumb.startsWith("content://")) {
						Uri uri = Uri.parse(thumb);
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor actualimagecursor = cordova.getActivity()
								.managedQuery(uri, proj, null, null, null);
						int actual_image_column_index = actualimagecursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						actualimagecursor.moveToFirst();
						thumb = actualimagecursor
								.getString(actual_image_column_index);
						bmp = BitmapFactory.decodeFile(thumb);
					} else if (thumb.startsWith("http://") || thumb.startsWith("https://")) {
						URL url = new URL(thumb);
						try (InputStream in = url.openStream()) {
							bmp = BitmapFactory.decodeStream(in);
						}
					}
				} catch (Exception e) {
				}
				// A given filePath becomes the image's local path and, when the thumb gave no
				// bitmap, is decoded for the thumbnail as well.
				if (filePath != null) {
					if (filePath.startsWith("file://")) {
						filePath = filePath.replace("file://", "");
					} else if (filePath.startsWith("content://")) {
						Uri uri = Uri.parse(filePath);
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor actualimagecursor = cordova.getActivity()
								.managedQuery(uri, proj, null, null, null);
						int actual_image_column_index = actualimagecursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						actualimagecursor.moveToFirst();
						filePath = actualimagecursor
								.getString(actual_image_column_index);
					}
					imgObj = new YXImageMessageData();
					imgObj.imagePath = filePath;				
					if(null == bmp){					
						bmp = BitmapFactory.decodeFile(filePath);
					}
				}
				// Runs after the filePath branch and replaces imgObj, so when both a file path and
				// a remote URL are given only imageUrl is sent, while the thumbnail may still have
				// come from the file.
				if (imageUrl != null) {
					imgObj = new YXImageMessageData();
					imgObj.imageUrl = imageUrl;
					if(null == bmp){
						URL url = new URL(imageUrl);
						try (InputStream in = url.openStream()) {
							bmp = BitmapFactory.decodeStream(in);
						}
					}
				}				
               

				// Scene is optional for images and defaults to 0, whereas the music, video and
				// web-page actions require it.
				int sence = 0;
				try {
					sence = info.getInt("sence");
				} catch (Exception e) {
				}

				String comment = null;
				try {
					comment = info.getString("comment");
				} catch (Exception e) {
				}
	            // 构建message
				YXMessage msg = new YXMessage();
				// imgObj is still null here when neither filePath nor imageUrl was supplied.
				msg.messageData = imgObj;
				msg.comment = comment;

				// Scales to exactly width by height without keeping the aspect ratio; with the
				// defaults a 1000 by 500 image becomes 200 by 200, and the true flag asks for
				// filtering.
				Bitmap scaledbmp = Bitmap.createScaledBitmap(bmp, width, height,
						true);
				// The full-size bitmap is released once a separate scaled copy exists (at the same
				// size scaling returns it unchanged), and only the scaled one is encoded.
				if (scaledbmp != bmp) bmp.recycle();
				msg.thumbData = ImgUtil.bitmap2Bytes(scaledbmp);

				// 构建请求
				SendMessageToYX.Req req= new SendMessageToYX.Req();
				req.transaction = buildTransaction("img");
				req.message = msg;
				req.scene = sence;
				// 调用API
				api.sendRequest(req);
				
				return true;
			}  
			else if("sendMusic".equals(action)){
				// sendMusic requires musicDataUrl and sence; a missing one throws and ends in the
				// error callback, while every other field falls back to null or 200.
				JSONObject info = data.getJSONObject(0);
				String musicDataUrl = info.getString("musicDataUrl");
				int sence = info.getInt("sence");
				
				
				String musicUrl = null;
				try {
					musicUrl = info.getString("musicUrl");
				} catch (Exception e) {
				}
				
				
				String imgUrl = null;
				try {
					imgUrl = info.getString("thumb");
				} catch (Exception e) {
				}
				String title= null;
				try {
					title = info.getString("title");
				} catch (Exception e) {
				}
				String description = null;
				try {
					description = info.getString("description");
				} catch (Exception e) {
				}
				
				
				
				String musicLowBandUrl = null;
				try {
					musicLowBandUrl = info.getString("musicLowBandUrl");
				} catch (Exception e) {
				}
				
				String musicLowBandDataUrl = null;
				try {
					musicLowBandDataUrl =info.getString("musicLowBandDataUrl");
				} catch (Exception e) {
				}
			
				String comment = null;
				try {
					comment = info.getString("comment");
				} catch (Exception e) {
				}
				
				
				int width = 200;
				int height = 200;
				
				
				try {
					height = info.getInt("height");
				} catch (Exception e) {
				}
				try {
					width = info.getInt("width");
				} catch (Exception e) {
				}
				
				// 初始化消息（类型为音乐）
				YXMusicMessageData music = new YXMusicMessageData();
				music.musicLowBandUrl = musicLowBandUrl;
				music.musicLowBandDataUrl = musicLowBandDataUrl;
				music.musicDataUrl = musicDataUrl;
				music.musicUrl = musicUrl;
				// 构建message
				YXMessage msg = new YXMessage();
				msg.messageData = music;
				msg.comment = comment;
				// Title and description are assigned only when present, otherwise left as the new
				// YXMessage set them.
				if(null != description)
					msg.description = description;
				if(null != title)
					msg.title = title;
				
				// org.json returns the text "null" for a JSON null, so that value is treated like
				// an absent or blank thumb. A scheme other than file, content, http or https
				// leaves bmp null, and the share then goes without a thumbnail.
				if (imgUrl != null && !imgUrl.trim().equals("") && !imgUrl.trim().equals("null")) {
					Bitmap bmp =null;
					if (imgUrl.startsWith("file://")) {
						bmp = BitmapFactory.decodeFile(imgUrl.replace("file://",""));
					} else if (imgUrl.startsWith("content://")) {
						Uri uri = Uri.parse(imgUrl);
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor actualimagecursor = cordova.getActivity().managedQuery(uri,proj,null,null,null);
						int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						actualimagecursor.moveToFirst();
						imgUrl = actualimagecursor.getString(actual_image_column_index);
						bmp = BitmapFactory.decodeFile(imgUrl);
					} else if (imgUrl.startsWith("http://") || imgUrl.startsWith("https://")) {
						URL url = new URL(imgUrl);
						try (InputStream in = url.openStream()) {
							bmp = BitmapFactory.decodeStream(in);
						}
					}
					if (bmp != null) {
						Bitmap scaledbmp = Bitmap.createScaledBitmap(bmp, width,height, true);
						if (scaledbmp != bmp) bmp.recycle();
						msg.thumbData = ImgUtil.bitmap2Bytes(scaledbmp);
					}
				}

				

				// 构建请求
				SendMessageToYX.Req req = new SendMessageToYX.Req();
				req.transaction = buildTransaction("music");
				req.message = msg;
				req.scene = sence;
				// 调用API
				api.sendRequest(req);
				
				return true;
			}else if("sendVideo".equals(action)){
				// sendVideo requires sence and videoUrl; the remaining fields fall back to null or
				// 200.
				JSONObject info = data.getJSONObject(0);
				
				int sence = info.getInt("sence");
				
				String imgUrl = null;
				try {
					imgUrl = info.getString("thumb");
				} catch (Exception e) {
				}
				String title= null;
				try {
					title = info.getString("title");
				} catch (Exception e) {
				}
				String description = null;
				try {
					description = info.getString("description");
				} catch (Exception e) {
				}
				
				String videoUrl = info.getString("videoUrl");
				String videoLowBandUrl = null;
				try {
					videoLowBandUrl = info.getString("videoLowBandUrl");
				} catch (Exception e) {
				}
			
				
				int width = 200;
				int height = 200;
				try {
					height = info.getInt("height");
				} catch (Exception e) {
				}
				try {
					width = info.getInt("width");
				} catch (Exception e) {
				}
				
				// 初始化消息（类型为视频）
				YXVideoMessageData video = new YXVideoMessageData();
				video.videoUrl = videoUrl;
				video.videoLowBandUrl = videoLowBandUrl;
				// 构建message
				YXMessage msg = new YXMessage(video);
				msg.title = title;
				msg.description = description;
				
				if (imgUrl != null && !imgUrl.trim().equals("") && !imgUrl.trim().equals("null")) {
					Bitmap bmp =null;
					if (imgUrl.startsWith("file://")) {
						bmp = BitmapFactory.decodeFile(imgUrl.replace("file://",""));
					} else if (imgUrl.startsWith("content://")) {
						Uri uri = Uri.parse(imgUrl);
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor actualimagecursor = cordova.getActivity().managedQuery(uri,proj,null,null,null);
						int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						actualimagecursor.moveToFirst();
						imgUrl = actualimagecursor.getString(actual_image_column_index);
						bmp = BitmapFactory.decodeFile(imgUrl);
					} else if (imgUrl.startsWith("http://") || imgUrl.startsWith("https://")) {
						URL url = new URL(imgUrl);
						try (InputStream in = url.openStream()) {
							bmp = BitmapFactory.decodeStream(in);
						}
					}
					if (bmp != null) {
						Bitmap scaledbmp = Bitmap.createScaledBitmap(bmp, width,height, true);
						if (scaledbmp != bmp) bmp.recycle();
						msg.thumbData = ImgUtil.bitmap2Bytes(scaledbmp);
					}
				}

				

				// 构建请求
				SendMessageToYX.Req req = new SendMessageToYX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				req.scene = sence;
				// 调用API
				api.sendRequest(req);
				
				return true;
				
				
			}else if("sendWebPage".equals(action)){
				// sendWebPage requires webpageUrl and sence; thumb, title, description and the
				// size are optional.
				JSONObject info = data.getJSONObject(0);
				
				String webPage = info.getString("webpageUrl");
				int sence = info.getInt("sence");
				
				String imgUrl = null;
				try {
					imgUrl = info.getString("thumb");
				} catch (Exception e) {
				}
				String title= null;
				try {
					title = info.getString("title");
				} catch (Exception e) {
				}
				String description = null;
				try {
					description = info.getString("description");
				} catch (Exception e) {
				}
			
				
				int width = 200;
				int height = 200;
				try {
					height = info.getInt("height");
				} catch (Exception e) {
				}
				try {
					width = info.getInt("width");
				} catch (Exception e) {
				}
				
				// 初始化消息（网页）
				YXWebPageMessageData webpage = new YXWebPageMessageData();
				webpage.webPageUrl = webPage;
				// 构建message
				YXMessage msg = new YXMessage(webpage);
				msg.title = title;
				msg.description = description;
				
				// Both branches build and send the same request; this one may first attach a
				// thumbnail to the message.
				if (imgUrl != null && !imgUrl.trim().equals("") && !imgUrl.trim().equals("null")) {
					Bitmap bmp =null;
					if (imgUrl.startsWith("file://")) {
						bmp = BitmapFactory.decodeFile(imgUrl.replace("file://",""));
					} else if (imgUrl.startsWith("content://")) {
						Uri uri = Uri.parse(imgUrl);
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor actualimagecursor = cordova.getActivity().managedQuery(uri,proj,null,null,null);
						int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						actualimagecursor.moveToFirst();
						imgUrl = actualimagecursor.getString(actual_image_column_index);
						bmp = BitmapFactory.decodeFile(imgUrl);
					} else if (imgUrl.startsWith("http://") || imgUrl.startsWith("https://")) {
						URL url = new URL(imgUrl);
						try (InputStream in = url.openStream()) {
							bmp = BitmapFactory.decodeStream(in);
						}
					}
					if (bmp != null) {
						Bitmap scaledbmp = Bitmap.createScaledBitmap(bmp, width,height, true);
						if (scaledbmp != bmp) bmp.recycle();
						msg.thumbData = ImgUtil.bitmap2Bytes(scaledbmp);
					}
					
					// 构建请求
					SendMessageToYX.Req req = new SendMessageToYX.Req();
					req.transaction = buildTransaction("webpage");
					req.message = msg;
					req.scene = sence;
					// 调用API
					api.sendRequest(req);
					
				}else{
					// 构建请求
					SendMessageToYX.Req req = new SendMessageToYX.Req();
					req.transaction = buildTransaction("webpage");
					req.message = msg;
					req.scene = sence;
					// 调用API
					api.sendRequest(req);
				}
				
				return true;
			}
		} catch (Exception e) {
			// Any failure in the branches above, including a JSONException from a required field,
			// is logged and reported through this call's callback before execute returns false.
			LOG.e(LOG_TAG, e.getLocalizedMessage(), e);
			callbackContext.error(e.getLocalizedMessage());
		}
		// Reached for an unknown action as well as after a caught error; for an unknown action no
		// callback is invoked.
		return false;
	}
	
	/**
     * 构造一个请求标识
     * 
     * @param type
     *            分享内容的类型标识
     * @return 类型标识加当前时间戳
     */
    private String buildTransaction(final String type) {
        // For example, type "img" yields "img" followed by the current millisecond count, and a
        // null type yields only the digits; two calls with the same type in the same millisecond
        // give equal identifiers.
        return type == null ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Clearing the statics makes the next plugin instance fetch the API object again on its
    	// first execute.
    	api = null;
    	callbackContext = null;
    }
}
