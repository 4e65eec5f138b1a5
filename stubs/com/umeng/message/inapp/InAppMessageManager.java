/*
 * Stand-in for the Umeng push SDK class com.umeng.message.inapp.InAppMessageManager, written from
 * this project's callers. No in-app messages are fetched; it keeps the settings the splash screen
 * (UmengSplashMessageActivity) needs.
 */
package com.umeng.message.inapp;

import android.content.Context;
import android.util.Log;

/**
 * 应用内消息设置的本地替代：记住主界面类名，调试模式下把设置写入日志。
 */
public final class InAppMessageManager {

	private static final String TAG = "InAppMessageManager";
	private static InAppMessageManager instance;

	private boolean debugMode;
	private String mainActivityPath;

	private InAppMessageManager() {
	}

	public static synchronized InAppMessageManager getInstance(Context context) {
		if (instance == null) {
			instance = new InAppMessageManager();
		}
		return instance;
	}

	/** 调试模式：打开后设置变化写入日志 */
	public void setInAppMsgDebugMode(boolean debug) {
		debugMode = debug;
	}

	/** 闪屏结束后要打开的主界面的完整类名 */
	public void setMainActivityPath(String path) {
		mainActivityPath = path;
		if (debugMode) {
			Log.d(TAG, "main activity: " + path);
		}
	}

	String getMainActivityPath() {
		return mainActivityPath;
	}
}
