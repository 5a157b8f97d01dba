/*
 * Handles the "share" action by reading optional fields from the first JSON argument, mapping them
 * to Bundle keys and passing them to the host activity's Tencent instance. The call returns at
 * once with a kept OK result of 0. The real outcome reaches the same callback later through the
 * new BaseUIListener. The host activity must implement QQShareActivity.
 */
package com.zendetro.mobile.plugins.qq;

import android.os.Bundle;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QQPlugin extends CordovaPlugin {

	/**
	 * Replaced on every share, so only the most recent share's listener is kept here.
	 */
	private BaseUIListener listener;

	@Override
	public boolean execute(String action, JSONArray data ,
			final CallbackContext callbackContext) throws JSONException {
		if("share".equals(action)){
			listener = new BaseUIListener(cordova.getActivity(), callbackContext);
			// A missing or non-object first argument throws JSONException out of execute; every
			// field inside it is optional.
			JSONObject config =  data.getJSONObject(0);
			String url = null;
			String img = null;
			String text = null;
			String title= null;
			String appName = null;
			// A missing key leaves its value null, and the matching Bundle key is then not set.
			try{
				url = config.getString("url");
			}catch(Exception e)
			{
				
			}
			try{
				img = config.getString("img");
			}catch(Exception e)
			{
				
			}
			
			try{
				text = config.getString("summary");
			}catch(Exception e)
			{
				
			}
			try{
				title = config.getString("title");
			}catch(Exception e)
			{
				
			}
			try{
				appName = config.getString("appName");
			}catch(Exception e)
			{
				
			}
			
			Bundle bundle = new Bundle();
			if(url!=null) bundle.putString("targetUrl", url);
			if(title!=null) bundle.putString("title", title);
			if(img!=null)
			{					    
				// 5: image share type, for an image without a link; with a link the image is its
				// thumbnail
				if(url==null) bundle.putInt("req_type", 5);
				if(img.startsWith("http://") || img.startsWith("https://"))
				{
					bundle.putString("imageUrl", img);
				}else
				{
					if(img.startsWith("file://"))
					{
						img = img.replace("file://", "");
					}
					bundle.putString("imageLocalUrl", img);				
				}
			}
			if(text!=null) bundle.putString("summary", text);			
			if(appName!=null) bundle.putString("appName", appName);	
			((QQShareActivity)cordova.getActivity()).getTencent().shareToQQ(cordova.getActivity(), bundle, listener);
		
			PluginResult result = new PluginResult(PluginResult.Status.OK,0);
			// Keeping the callback lets the listener send the final result later on this same
			// callback.
			result.setKeepCallback(true);
			callbackContext.sendPluginResult(result);
		}
		// Returns true for any action, including ones it does nothing for.
		return true;
	}

}
