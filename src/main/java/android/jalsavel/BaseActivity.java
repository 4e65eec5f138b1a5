package android.jalsavel;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.jalsavel.chat.DialogController;
import android.jalsavel.chat.ServerConfig;
import android.jalsavel.chat.ServiceManager;
import android.jalsavel.dialog.DialogUtil;
import android.jalsavel.dialog.ToastHelper;
import android.jalsavel.localdb.dialog.ChatRepository;
import android.jalsavel.localdb.dialog.ChatSession;
import android.jalsavel.localdb.dialog.ColleagueManager;
import android.jalsavel.socket.SocketClient;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.ErrorReporter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cn.jalsavel.web.form.individual.PcCustomerInfo;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import java.util.List;
import java.util.Map;

/**
 * 所有界面的基类：ActionBar 标题与返回、加载/进度提示、错误提示、软键盘，
 * 以及取登录信息和各数据服务（内存会话、本地对话库、登录存储）的入口。
 * 进度与错误提示的方法可以在后台线程里调用，内部会切回主线程。
 */
public class BaseActivity extends SherlockFragmentActivity {

	/** 当前界面，给匿名类和对话框用 */
	protected Context context = this;

	/** 用户主动离开界面（按 Home 等）时为 true，回到前台时清掉 */
	protected boolean userLeaving = false;

	/** 带文字的模态进度框 */
	private ProgressDialog progressDialog;

	/** 不挡操作的加载圈，盖在内容区中间 */
	private ProgressBar loadingView;

	/** 加载圈或进度框是否正在显示 */
	private boolean progressShowing = false;

	/**
	 * 打开界面，参数放在 "data" 里
	 */
	public static void openActivity(Context context, Map<String, ?> data, Class<?> clazz) {
		AppUtil.startActivityWithData(context, data, clazz);
	}

	/**
	 * 打开界面，参数放在 "data" 里（同 openActivity）
	 */
	public static void launchActivity(Context context, Map<String, ?> data, Class<?> clazz) {
		AppUtil.startActivityWithData(context, data, clazz);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 非任务根界面默认显示左上角返回，点击走 clickSysBackHandler
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			boolean canGoBack = !isTaskRoot();
			bar.setDisplayHomeAsUpEnabled(canGoBack);
			bar.setHomeButtonEnabled(canGoBack);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		userLeaving = false;
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		userLeaving = true;
	}

	@Override
	protected void onDestroy() {
		// 界面销毁时关掉进度框，避免窗口泄漏
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				CommonUtil.logError("关闭进度框", e);
			}
		}
		progressDialog = null;
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// 左上角返回
		if (item.getItemId() == android.R.id.home) {
			clickSysBackHandler(null);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 返回按钮（布局里的返回键、ActionBar 的返回）：收起键盘并关闭界面。
	 * view 可以为 null。
	 */
	public void clickSysBackHandler(View view) {
		prepareFinish();
		finish();
	}

	/**
	 * 关闭界面之前：收起键盘，关掉加载和进度提示
	 */
	public void prepareFinish() {
		hideKeyboard();
		showProgress(false);
	}

	// ------------------------------------------------------------------ 标题栏

	/**
	 * 设置标题（ActionBar 标题，没有 ActionBar 时为窗口标题）
	 */
	public void setTitleText(CharSequence title) {
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			bar.setTitle(title);
		} else {
			setTitle(title);
		}
	}

	/**
	 * custom 为 true 时界面自己管理标题栏：不显示左上角返回，Home 不可点；false 恢复返回。
	 */
	public void setCustomTitle(boolean custom) {
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			bar.setDisplayHomeAsUpEnabled(!custom);
			bar.setHomeButtonEnabled(!custom);
		}
	}

	/**
	 * 是否显示标题栏左侧的应用图标
	 */
	public void setHomeTitleVisible(boolean visible) {
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			bar.setDisplayShowHomeEnabled(visible);
		}
	}

	/**
	 * 每秒的状态刷新：Socket 没有连上时在标题下显示连接状态，连上后清掉。
	 */
	public void onStatusTick() {
		ActionBar bar = getSupportActionBar();
		if (bar == null) {
			return;
		}
		int state = SocketClient.getInstance().getConnectState();
		if (state == 2) {
			bar.setSubtitle(null);
		} else if (state == 1) {
			bar.setSubtitle(R.string.base_status_connecting);
		} else {
			bar.setSubtitle(R.string.base_status_disconnected);
		}
	}

	/**
	 * 网络状态变化：没有网络时提示
	 */
	public void onNetworkChange() {
		if (!CommonUtil.isNetworkAvailable(this)) {
			ToastHelper.showToast(this, getString(R.string.base_network_unavailable));
		}
	}

	// ------------------------------------------------------------------ 加载与进度

	/**
	 * 显示或隐藏加载圈（不挡操作）。隐藏时进度框也一起关掉。
	 */
	public void showLoading(final boolean show) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (show) {
					ensureLoadingView();
					if (loadingView != null) {
						loadingView.setVisibility(View.VISIBLE);
						loadingView.bringToFront();
					}
					setProgressShowing(true);
				} else {
					hideProgressViews();
				}
			}
		});
	}

	/**
	 * 显示（默认提示文字）或关闭进度框。关闭时加载圈也一起隐藏。
	 */
	public void showProgress(boolean show) {
		showProgress(show, null);
	}

	/**
	 * 显示带文字的进度框，message 为空时用默认文字；show 为 false 时关闭进度框和加载圈。
	 */
	public void showProgress(final boolean show, final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!show) {
					hideProgressViews();
					return;
				}
				if (isFinishing()) {
					return;
				}
				String text = CommonUtil.isEmpty(message) ? getString(R.string.base_progress_waiting) : message;
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(BaseActivity.this);
					progressDialog.setIndeterminate(true);
					progressDialog.setCancelable(false);
				}
				progressDialog.setMessage(text);
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
				setProgressShowing(true);
			}
		});
	}

	/**
	 * 进度提示出现时调用（主线程），子类可跟着显示自己的加载状态
	 */
	protected void onShowProgress() {
	}

	/**
	 * 进度提示全部消失时调用（主线程）
	 */
	protected void onHideProgress() {
	}

	private void hideProgressViews() {
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				CommonUtil.logError("关闭进度框", e);
			}
		}
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
		setProgressShowing(false);
	}

	private void setProgressShowing(boolean showing) {
		if (progressShowing == showing) {
			return;
		}
		progressShowing = showing;
		if (showing) {
			onShowProgress();
		} else {
			onHideProgress();
		}
	}

	/** 加载圈放在内容区（android.R.id.content）正中 */
	private void ensureLoadingView() {
		if (loadingView != null && loadingView.getParent() != null) {
			return;
		}
		View content = findViewById(android.R.id.content);
		if (!(content instanceof FrameLayout)) {
			return;
		}
		if (loadingView == null) {
			loadingView = new ProgressBar(this);
			loadingView.setIndeterminate(true);
		}
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		((FrameLayout) content).addView(loadingView, lp);
	}

	// ------------------------------------------------------------------ 错误提示

	/**
	 * 显示异常：按异常取错误码后提示
	 */
	public void showError(Throwable th) {
		CommonUtil.logError("界面出错", th);
		showError(ErrorReporter.errorCodeOf(th));
	}

	public void showError(int code) {
		showError(String.valueOf(code));
	}

	/**
	 * 提示错误。code 是错误码时显示对应的说明和 [码]，不是错误码（已是说明文字）时原样显示。
	 */
	public void showError(String code) {
		if (CommonUtil.isEmpty(code) || "0".equals(code)) {
			return;
		}
		ToastHelper.showToast(this, getString(R.string.base_error_prefix) + describeError(code));
	}

	public void showAlert(int code) {
		showAlert(String.valueOf(code));
	}

	public void showAlert(Throwable th) {
		CommonUtil.logError("界面出错", th);
		showAlert(ErrorReporter.errorCodeOf(th));
	}

	/**
	 * 用对话框提示错误（需要用户确认），内容同 showError
	 */
	public void showAlert(final String code) {
		if (CommonUtil.isEmpty(code)) {
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					DialogUtil.showAlertDialog(BaseActivity.this, getString(R.string.base_error_title), describeError(code));
				}
			}
		});
	}

	/** 错误码换成 "说明[码]"；ServerConfig 里没有的按说明文字原样返回 */
	private String describeError(String code) {
		String desc = ServerConfig.getInstance().getProperty(code);
		return CommonUtil.isEmpty(desc) ? code : desc + "[" + code + "]";
	}

	// ------------------------------------------------------------------ 软键盘

	/**
	 * 收起软键盘
	 */
	public void hideKeyboard() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View focus = getCurrentFocus();
				CommonUtil.hideKeyboard(BaseActivity.this, focus != null ? focus : getWindow().getDecorView());
			}
		});
	}

	// ------------------------------------------------------------------ 登录与数据服务

	/**
	 * 是否已登录：内存里有登录数据，且 Socket 的登录表单已设置。
	 * 进程被回收后重建的界面两者都为空，应回到登录页。
	 */
	public boolean isLoggedIn() {
		ChatSession session = getDataCache();
		return session != null && session.getLoginForm() != null && SocketClient.getCustomerForm() != null;
	}

	/**
	 * 后台服务（KSService）是否在运行
	 */
	public boolean isServiceRunning() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return false;
		}
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		if (services == null) {
			return false;
		}
		String serviceName = KSService.class.getName();
		for (ActivityManager.RunningServiceInfo info : services) {
			if (info.service != null && serviceName.equals(info.service.getClassName())
					&& getPackageName().equals(info.service.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 内存中的会话数据：登录信息、权限与功能开关、客服和访客
	 */
	public ChatSession getDataCache() {
		return ServiceManager.getInstance().getSyncService();
	}

	/**
	 * 本地对话库（对话记录、常用语）；登录前为 null
	 */
	public ChatRepository getRecordDao() {
		return ServiceManager.getInstance().getUploadService();
	}

	/**
	 * 登录用户存储（最近登录用户、动态口令绑定、最近常用语）
	 */
	public ColleagueManager getLoginStore() {
		return ServiceManager.getInstance().getDataService();
	}

	/**
	 * 对话控制器（监控消息）
	 */
	public DialogController getMonitorManager() {
		return DialogController.getInstance();
	}

	/**
	 * 当前登录的客服，未登录时为 null
	 */
	public PcCustomerInfo getMyInfo() {
		ChatSession session = getDataCache();
		return session == null ? null : session.getCurrentCustomer();
	}

	/**
	 * 当前登录客服的ID，未登录时为 null
	 */
	public Integer getMyCustomerId() {
		PcCustomerInfo me = getMyInfo();
		return me == null ? null : me.getCustomerId();
	}

	/**
	 * 当前登录客服所在企业的ID，未登录时为 null
	 */
	public Integer getCompId() {
		PcCustomerInfo me = getMyInfo();
		return me == null ? null : me.getCompId();
	}

	/**
	 * 当前登录客服的昵称，没有昵称时用用户名
	 */
	public String getMyNickName() {
		PcCustomerInfo me = getMyInfo();
		if (me == null) {
			return "";
		}
		String nick = CommonUtil.toStr(me.getNickName());
		return CommonUtil.isEmpty(nick) ? CommonUtil.toStr(me.getUserName()) : nick;
	}
}
