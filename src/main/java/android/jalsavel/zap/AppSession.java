package android.jalsavel.zap;

import android.jalsavel.util.CommonUtil;

/**
 * 应用会话：注销时关闭所有页面，退出时关闭所有页面并结束进程。
 * <p>
 * 活着的页面由 ActivityStack 记录（KSApplication 启动时注册）。
 */
public class AppSession {

	private static AppSession instance;

	private AppSession() {
	}

	public static synchronized AppSession getInstance() {
		if (instance == null) {
			instance = new AppSession();
		}
		return instance;
	}

	/**
	 * 关闭所有页面（注销后回到登录页之前调用）
	 */
	public void finishAllActivities() {
		ActivityStack.getInstance().finishAll();
	}

	/**
	 * 退出应用：关闭所有页面后结束进程（Socket 和后台服务由调用方先停掉）
	 */
	public void exitApp() {
		CommonUtil.logInfo("app", "exitApp");
		finishAllActivities();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
