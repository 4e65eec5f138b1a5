package android.jalsavel.zap;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录应用里还活着的 Activity（按创建顺序），以便按类关闭某个页面。
 * <p>
 * 它是 Application 的生命周期回调：KSApplication 启动时注册，Activity 创建时加入、销毁时移除。
 */
public class ActivityStack implements Application.ActivityLifecycleCallbacks {

	private static ActivityStack instance;

	private final List<Activity> activities = new ArrayList<Activity>();

	/** 当前在前台（最近一次 onResume）的页面，销毁后为 null */
	private volatile Activity current;

	private ActivityStack() {
	}

	public static synchronized ActivityStack getInstance() {
		if (instance == null) {
			instance = new ActivityStack();
		}
		return instance;
	}

	/**
	 * 关闭该类的所有实例（不含子类），没有时什么也不做。
	 */
	public void finishActivity(Class<? extends Activity> clazz) {
		for (Activity activity : snapshot()) {
			if (activity.getClass() == clazz && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 关闭所有还活着的页面（注销、退出时）。
	 */
	public void finishAll() {
		for (Activity activity : snapshot()) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	public Activity getCurrentActivity() {
		return current;
	}

	private synchronized List<Activity> snapshot() {
		return new ArrayList<Activity>(activities);
	}

	@Override
	public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		activities.remove(activity);
		activities.add(activity);
	}

	@Override
	public synchronized void onActivityDestroyed(Activity activity) {
		activities.remove(activity);
		if (current == activity) {
			current = null;
		}
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
		current = activity;
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}
}
