package android.jalsavel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.comm.util.SharedPrefsSysUtil;
import android.jalsavel.util.AppInitializer;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.zap.ActivityStack;

/**
 * 应用入口：持有全局Context，并记录当前在前台的Activity与退出状态。
 */
public class KSApplication extends Application {

	private static KSApplication app;
	/** 是否已退出（注销或退出程序） */
	private boolean exited;
	/** 是否为全新启动（未从后台恢复） */
	private boolean freshStart;

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
		// 用户已同意隐私协议时，每次启动都初始化（首次同意时由SplashPrivacyActivity初始化）
		if (SharedPrefsSysUtil.getValue(this, "uminit", false)) {
			AppInitializer.initialize(this);
		}
		registerActivityLifecycleCallbacks(ActivityStack.getInstance());
	}

	public static Context getAppContext() {
		return app == null ? null : app.getApplicationContext();
	}

	public static Activity getCurrentActivity() {
		return ActivityStack.getInstance().getCurrentActivity();
	}

	public void setExited(boolean exited, String reason) {
		CommonUtil.logInfo("app", "exited:" + exited + " " + reason);
		this.exited = exited;
	}

	public void setFreshStart(boolean freshStart) {
		this.freshStart = freshStart;
	}
}
