package android.jalsavel.activity.setting;

import android.comm.util.SharedPrefsSysUtil;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.jalsavel.R;
import android.jalsavel.alert.MainHandler;
import android.jalsavel.chat.DialogController;
import android.jalsavel.dialog.FrameDialog;
import android.jalsavel.dialog.ToastHelper;
import android.jalsavel.socket.SocketClient;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.KsConstants;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Map;

/**
 * 在线状态：在线 / 忙碌 / 离开 通过 Socket 发给服务器（DialogController.changeStatus），
 * 服务器确认后（action 4，type 1/2/3）DialogController 广播 action.changeStatus，这里收到后更新勾选并关闭；
 * 选“离线”则确认后注销帐号（MainHandler 100，同“我”页的注销）。
 */
public class ChangeStatusActivity extends BaseSettingActivity {

	private static final int STATUS_ONLINE = 1;
	private static final int STATUS_BUSY = 2;
	private static final int STATUS_LEAVE = 3;
	private static final int STATUS_OFFLINE = 4;
	/** 等待服务器确认的时间 */
	private static final long CONFIRM_TIMEOUT = 10000L;

	/** 状态：值、图标、名称 */
	private static final Object[][] STATUSES = {
			{ STATUS_ONLINE, R.drawable.status_online, "在线" },
			{ STATUS_BUSY, R.drawable.status_busy, "忙碌" },
			{ STATUS_LEAVE, R.drawable.status_leave, "离开" },
			{ STATUS_OFFLINE, R.drawable.status_offline, "离线" } };

	private ImageView[] checkIcons = new ImageView[STATUSES.length];
	private final Handler handler = new Handler(Looper.getMainLooper());
	private BroadcastReceiver statusReceiver;
	/** 已发出、等待确认的状态，没有时为 0 */
	private int pendingStatus = 0;

	private final Runnable confirmTimeout = new Runnable() {
		@Override
		public void run() {
			if (pendingStatus != 0) {
				pendingStatus = 0;
				showProgress(false);
				ToastHelper.showToast(context, "修改状态超时，请稍后再试");
			}
		}
	};

	@Override
	protected void populateItems() {
		contentLayout.removeAllViews();
		LinearLayout part = CommonUtil.createSeparatorLayout(this);
		for (int i = 0; i < STATUSES.length; i++) {
			LinearLayout item = createItemLayout(this);
			item.setTag(STATUSES[i][0]);
			item.setOnClickListener(clickListener);
			ImageView icon = new ImageView(this);
			int size = CommonUtil.dpToPx(this, 16);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.leftMargin = CommonUtil.dpToPx(this, 10);
			icon.setLayoutParams(lp);
			icon.setImageResource(((Integer) STATUSES[i][1]).intValue());
			item.addView(icon);
			item.addView(createTitleView(this, (String) STATUSES[i][2]));
			checkIcons[i] = createCheckIcon(this);
			item.addView(checkIcons[i]);
			part.addView(item);
			if (i < STATUSES.length - 1) {
				part.addView(createDivider(this));
			}
		}
		contentLayout.addView(part);
		contentLayout.addView(createHintView(this, "忙碌或离开时不会自动分配新访客；选择离线将注销当前帐号。"));
		showChecked(currentStatus());
	}

	@Override
	protected void initListeners() {
		if (clickListener != null) {
			return;
		}
		clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int status = CommonUtil.intValueOfObject(v.getTag());
				if (status == STATUS_OFFLINE) {
					confirmOffline();
				} else {
					changeStatus(status);
				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (statusReceiver == null) {
			statusReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context ctx, Intent intent) {
					Map<?, ?> data = (Map<?, ?>) intent.getSerializableExtra("data");
					onStatusConfirmed(data == null ? 0 : CommonUtil.intValueOfObject(data.get("status")));
				}
			};
			IntentFilter filter = new IntentFilter(KsConstants.ACTION_CHANGE_STATUS);
			if (Build.VERSION.SDK_INT >= 33) {
				registerReceiver(statusReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(statusReceiver, filter);
			}
		}
		showChecked(currentStatus());
	}

	@Override
	protected void onPause() {
		if (statusReceiver != null) {
			try {
				unregisterReceiver(statusReceiver);
			} catch (Exception e) {
				CommonUtil.logError("注销状态监听", e);
			}
			statusReceiver = null;
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(confirmTimeout);
		super.onDestroy();
	}

	/** 当前状态：DialogController 的状态，取不到时用主界面保存的 onlineStatus */
	private int currentStatus() {
		Integer status = DialogController.getInstance().getStatus();
		if (status != null && status.intValue() >= STATUS_ONLINE && status.intValue() <= STATUS_OFFLINE) {
			return status.intValue();
		}
		return SharedPrefsSysUtil.getValue(this, "onlineStatus", STATUS_ONLINE);
	}

	private void showChecked(int status) {
		for (int i = 0; i < STATUSES.length; i++) {
			if (checkIcons[i] != null) {
				checkIcons[i].setVisibility(((Integer) STATUSES[i][0]).intValue() == status ? View.VISIBLE : View.INVISIBLE);
			}
		}
	}

	private void changeStatus(int status) {
		if (status == currentStatus()) {
			finish();
			return;
		}
		if (SocketClient.getInstance().getConnectState() != 2 || SocketClient.getInstance().getChannel() == null) {
			ToastHelper.showToast(this, "未连接到服务器，无法修改状态");
			return;
		}
		CommonUtil.logInfo("socket", "修改状态:" + status);
		pendingStatus = status;
		showProgress(true, "正在修改状态...");
		DialogController.getInstance().changeStatus(status);
		handler.removeCallbacks(confirmTimeout);
		handler.postDelayed(confirmTimeout, CONFIRM_TIMEOUT);
	}

	/** 服务器已确认新状态 */
	private void onStatusConfirmed(int status) {
		showChecked(status);
		if (pendingStatus == 0) {
			return;
		}
		handler.removeCallbacks(confirmTimeout);
		showProgress(false);
		boolean ok = status == pendingStatus;
		pendingStatus = 0;
		if (ok) {
			finish();
		} else {
			ToastHelper.showToast(this, "修改状态失败");
		}
	}

	private void confirmOffline() {
		new FrameDialog(this, "离线", "离线将注销当前帐号，确定吗？") {
			@Override
			public void onOkClick() {
				super.onOkClick();
				CommonUtil.logEvent(context, "my_logout_change");
				MainHandler.getInstance().sendWhat(100);
				finish();
			}
		};
	}
}
