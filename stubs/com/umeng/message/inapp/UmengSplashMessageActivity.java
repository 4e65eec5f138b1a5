/*
 * Stand-in for the Umeng push SDK class com.umeng.message.inapp.UmengSplashMessageActivity,
 * written from this project's callers (activity/SplashPrivacyActivity). No splash message is
 * fetched: unless the subclass handles start-up itself, it opens the main activity set in
 * InAppMessageManager and closes.
 */
package com.umeng.message.inapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * 闪屏界面基类。创建时先问 onCustomPretreatment()：返回 true 表示子类自己处理（例如先弹隐私协议），
 * 返回 false 则直接打开主界面并结束自己。
 */
public class UmengSplashMessageActivity extends Activity {

	private static final String TAG = "UmengSplashMessage";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!onCustomPretreatment()) {
			openMainActivity();
		}
	}

	/** 子类自己处理启动流程时返回 true；默认 false，走默认流程 */
	public boolean onCustomPretreatment() {
		return false;
	}

	private void openMainActivity() {
		String path = InAppMessageManager.getInstance(this).getMainActivityPath();
		if (path == null || path.length() == 0) {
			Log.w(TAG, "main activity not set");
			finish();
			return;
		}
		Intent intent = new Intent();
		intent.setClassName(this, path);
		startActivity(intent);
		finish();
	}
}
