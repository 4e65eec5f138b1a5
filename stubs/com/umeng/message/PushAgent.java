/*
 * Stand-in for the Umeng push SDK class com.umeng.message.PushAgent, written from this project's
 * callers. No push service is contacted: app starts are only logged.
 */
package com.umeng.message;

import android.content.Context;
import android.util.Log;

/**
 * 推送入口的本地替代，每个进程一个实例。
 */
public final class PushAgent {

	private static final String TAG = "PushAgent";
	private static PushAgent instance;

	private final Context appContext;

	private PushAgent(Context context) {
		Context app = context.getApplicationContext();
		appContext = app != null ? app : context;
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent(context);
		}
		return instance;
	}

	/** 应用启动时调用；这里只记日志 */
	public void onAppStart() {
		Log.i(TAG, "app start: " + appContext.getPackageName());
	}
}
