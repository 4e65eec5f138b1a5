package android.jalsavel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.net.ConnectivityManager;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalsavel.web.form.weixin.WxVisitorInfoForm;

/**
 * 二级界面的基类：在 BaseActivity 之上，网络断开时在页面顶部显示提示条（notifyView），
 * 点击提示条打开网络设置，网络恢复后自动移除。
 * 提示条放在哪里由 showNotifyView / hideNotifyView 决定，对话页面会把它放到自己的布局里。
 */
public class BaseNotifyActivity extends BaseActivity implements View.OnFocusChangeListener {

	private static final int REQUEST_PERMISSION = 0x7e01;

	/** 网络断开的提示条，第一次需要显示时创建 */
	protected View notifyView;

	/** 提示条当前是否显示 */
	private boolean notifyShowing = false;

	private BroadcastReceiver networkReceiver;

	@Override
	protected void onResume() {
		super.onResume();
		if (networkReceiver == null) {
			networkReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context ctx, Intent intent) {
					onNetworkChange();
				}
			};
			registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
		onNetworkChange();
	}

	@Override
	protected void onPause() {
		if (networkReceiver != null) {
			try {
				unregisterReceiver(networkReceiver);
			} catch (Exception e) {
				CommonUtil.logError("注销网络监听", e);
			}
			networkReceiver = null;
		}
		super.onPause();
	}

	/**
	 * 网络变化：没有网络时显示提示条，有网络时移除
	 */
	@Override
	public void onNetworkChange() {
		boolean online = CommonUtil.isNetworkAvailable(this);
		if (!online && !notifyShowing) {
			ensureNotifyView();
			showNotifyView();
			notifyShowing = true;
		} else if (online && notifyShowing) {
			hideNotifyView();
			notifyShowing = false;
		}
	}

	/**
	 * 把提示条放到页面顶部：内容根布局是纵向 LinearLayout 时插在最前，否则浮在内容区顶部
	 */
	protected void showNotifyView() {
		detachNotifyView();
		ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
		if (content == null) {
			return;
		}
		View root = content.getChildCount() > 0 ? content.getChildAt(0) : null;
		if (root instanceof LinearLayout && ((LinearLayout) root).getOrientation() == LinearLayout.VERTICAL) {
			((LinearLayout) root).addView(notifyView, 0);
		} else if (content instanceof FrameLayout) {
			content.addView(notifyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		}
	}

	/**
	 * 移除提示条
	 */
	protected void hideNotifyView() {
		detachNotifyView();
	}

	private void detachNotifyView() {
		if (notifyView != null && notifyView.getParent() instanceof ViewGroup) {
			((ViewGroup) notifyView.getParent()).removeView(notifyView);
		}
	}

	private void ensureNotifyView() {
		if (notifyView != null) {
			return;
		}
		TextView bar = new TextView(this);
		bar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		int padding = CommonUtil.dpToPx(this, 10f);
		bar.setPadding(padding, padding, padding, padding);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setTextSize(14f);
		bar.setText(R.string.base_network_unavailable);
		bar.setTextColor(getResources().getColor(R.color.base_notify_text));
		bar.setBackgroundColor(getResources().getColor(R.color.base_notify_bg));
		bar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtil.openWirelessSettings(BaseNotifyActivity.this);
			}
		});
		notifyView = bar;
	}

	/**
	 * 是否有某项权限；没有时（Android 6.0 起）向用户申请，并返回 false。
	 * operation 是需要这项权限的操作，只用于日志。
	 */
	public boolean checkPermission(String permission, String operation) {
		if (checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		CommonUtil.logInfo("permission", "缺少权限 " + permission + "，操作：" + operation);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestPermissions(new String[] { permission }, REQUEST_PERMISSION);
		}
		return false;
	}

	/**
	 * 列表行右侧的复选框：竖直居中，不抢焦点（整行可点）
	 */
	public CheckBox createCheckBox(Context ctx) {
		CheckBox checkBox = new CheckBox(ctx);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		checkBox.setLayoutParams(lp);
		checkBox.setFocusable(false);
		return checkBox;
	}

	/**
	 * 输入框获得焦点时把光标移到文字末尾（子类用 setOnFocusChangeListener(this) 挂上）
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus && v instanceof EditText) {
			EditText edit = (EditText) v;
			edit.setSelection(edit.getText().length());
		}
	}

	/**
	 * 微信访客的显示名：有备注姓名时为 "姓名(昵称)"，否则为昵称
	 */
	public String getDisplayNick(WxVisitorInfoForm visitor) {
		if (visitor == null) {
			return "";
		}
		String nick = CommonUtil.toStr(visitor.getWxNick());
		String realName = visitor.getRealName();
		return CommonUtil.isNotEmpty(realName) ? realName + "(" + nick + ")" : nick;
	}
}
