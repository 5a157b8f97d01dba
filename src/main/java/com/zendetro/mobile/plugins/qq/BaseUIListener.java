/*
 * Receives QQ SDK share outcomes through IUiListener and turns each one into a PluginResult on the
 * Cordova callback given at construction. Each of the three callbacks posts a Message with its
 * code to mHandler, which decodes it and sends the result. mHandler is created without a Looper
 * argument, so it runs on the Looper of the thread that constructs the listener. After cancel(),
 * new callbacks post nothing, but messages already posted are still delivered.
 */
package com.zendetro.mobile.plugins.qq;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;

public class BaseUIListener implements IUiListener {

	/**
	 * Only stored and returned by the accessors; result delivery does not read it.
	 */
	private Context mContext;

	/**
	 * Set once by cancel() and never reset, so a cancelled listener stays silent for good.
	 */
	private boolean mIsCanceled;

	private static final int ON_COMPLETE = 0;

	private static final int ON_ERROR = 1;

	private static final int ON_CANCEL = 2;
	
	/**
	 * Each listener holds exactly one callback, which gets at most one result per SDK callback it
	 * forwards.
	 */
	private CallbackContext callbackContext;

	/**
	 * 构造函数
	 * @param context 上下文
	 */
	public BaseUIListener(Context context , CallbackContext callbackContext) {
		mContext = context;
		this.callbackContext = callbackContext;
	}

	/* 取消监听器 */
	public void cancel() {
		mIsCanceled = true;
	}

	/* 请求成功的回调 */
	@Override
	public void onComplete(Object response) {
		if (mIsCanceled == false) {
			Message msg = mHandler.obtainMessage();
			msg.what = ON_COMPLETE;
			msg.obj = response;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onError(UiError e) {
		if (mIsCanceled == false) {
			Message msg = mHandler.obtainMessage();
			msg.what = ON_ERROR;
			msg.obj = e;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onCancel() {
		if (mIsCanceled == false) {
			Message msg = mHandler.obtainMessage();
			msg.what = ON_CANCEL;
			mHandler.sendMessage(msg);
		}
	}

	private Handler mHandler = new Handler() {

		/* 使用handler对结果进行处理 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ON_COMPLETE:
				// The handler casts the completion response to JSONObject, so the SDK's response
				// object must be one; it is sent back unchanged with OK status.
				JSONObject response =(JSONObject) msg.obj;
				PluginResult resultSuccess = new PluginResult (PluginResult.Status.OK,response);
				callbackContext.sendPluginResult(resultSuccess);
				break;
			case ON_ERROR:
				UiError e = (UiError) msg.obj;
				// Error details become an ERROR result with errorCode, message and detail, so the
				// script can tell failures apart by errorCode.
				JSONObject errorObj = new JSONObject();
				try{
					errorObj.put("errorCode", e.errorCode);
					errorObj.put("message",e.errorMessage);
					errorObj.put("detail",e.errorDetail);
				}catch(Exception es)
				{
					
				}	
				PluginResult resultError = new PluginResult (PluginResult.Status.ERROR,errorObj);
				callbackContext.sendPluginResult(resultError);
				break;
			case ON_CANCEL:
				JSONObject cancelObj = new JSONObject();
				try{
					// A user cancel is also reported as ERROR, with the fixed errorCode -100 so
					// the script can tell it from SDK errors.
					cancelObj.put("errorCode", -100);
					cancelObj.put("message","用户取消");
				}catch(Exception es)
				{
					
				}	
				PluginResult resultCancel = new PluginResult (PluginResult.Status.ERROR,cancelObj);
				callbackContext.sendPluginResult(resultCancel);
				break;
			}
		}

	};

	/**
	 * 获取上下文
	 * @return Context
	 */
	public Context getmContext() {
		return mContext;
	}

	/**
	 * 设置上下文
	 * @param mContext
	 */
	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

}
