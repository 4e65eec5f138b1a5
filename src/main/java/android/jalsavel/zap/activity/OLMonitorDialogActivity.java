package android.jalsavel.zap.activity;

import android.comm.exception.ServerException;
import android.jalsavel.BaseNotifyActivity;
import android.jalsavel.R;
import android.jalsavel.alert.TreeHandler;
import android.jalsavel.broadcast.KSOnlineMonitorListBroadcastReceiver;
import android.jalsavel.dialog.ToastHelper;
import android.jalsavel.listener.MonitorListListener;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.HttpManager;
import android.jalsavel.zap.listview.OLMonitorListView;
import android.jalsavel.zap.pullrefresh.OLMonitorRefreshView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.widget.ExpandableListView;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.web.form.managecenter.McMonitorCustomerForm;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.sdk.SdkTdDialogRecordForm;
import cn.jalsavel.web.form.weixin.WxDialogRecordForm;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 监控同事的对话：按同事分组显示他们正在接待的访客（OLMonitorListView），下拉刷新监控名单和访客。
 * 列表的变化来自在线页发出的监控广播（KSOnlineMonitorListBroadcastReceiver）。
 */
public class OLMonitorDialogActivity extends BaseNotifyActivity {

	private OLMonitorRefreshView refreshView;
	private OLMonitorListView monitorList;
	private KSOnlineMonitorListBroadcastReceiver monitorReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!isLoggedIn()) {
			finish();
			return;
		}
		setContentView(R.layout.zap_ol_monitor);
		setTitleText(getString(R.string.acbutton_monitor));

		refreshView = (OLMonitorRefreshView) findViewById(R.id.monitorRefreshView);
		refreshView.setShowIndicator(false);
		refreshView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.pull_refreshing));
		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ExpandableListView> view) {
				refreshMonitors();
			}
		});

		monitorList = (OLMonitorListView) refreshView.getRefreshableView();
		monitorList.setParentView(refreshView);
		monitorList.setEmptyView(findViewById(R.id.emptyView));
		// 各项建立时先显示本地最后一句话，本地还没有记录的微信、SDK 对话随后下载
		monitorList.loadCustomers();

		monitorReceiver = new KSOnlineMonitorListBroadcastReceiver(this, new MonitorListListener() {
			@Override
			public void onUpdateVisitor(Long[] recIds) {
				monitorList.refreshVisitorItems(recIds);
			}

			@Override
			public void onUpdateColleague(Integer customerId) {
				monitorList.onCustomerStatusChanged(customerId);
			}

			@Override
			public void onUpdateVisitorName(Long recId, String visitorName) {
				monitorList.updateItemName(recId, visitorName);
				monitorList.refresh();
			}

			@Override
			public void onUpdateVisitorWord(TdDialogRecordForm record) {
				monitorList.updateMobileDialogItem(record);
			}

			@Override
			public void onUpdateVisitorWord(WxDialogRecordForm record) {
				monitorList.updateWeixinDialogItem(record);
			}

			@Override
			public void onUpdateVisitorWord(SdkTdDialogRecordForm record) {
				monitorList.updateSdkDialogItem(record);
			}

			@Override
			public void onRefreshWeixinLastWord() {
				monitorList.loadAllWeixinDialogs();
			}

			@Override
			public void onRefreshSdkLastWord() {
				monitorList.loadAllSdkDialogs();
			}

			@Override
			public void onResetItemLastWord() {
				monitorList.refreshMobileItems();
				monitorList.refreshWeixinItems();
				monitorList.refreshSdkItems();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!isLoggedIn()) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		if (monitorReceiver != null) {
			try {
				unregisterReceiver(monitorReceiver);
			} catch (Exception e) {
				CommonUtil.logError("注销监控列表广播", e);
			}
			monitorReceiver = null;
		}
		super.onDestroy();
	}

	/**
	 * 下拉刷新：重新下载访客信息和监控名单（down_visitorinfo_refresh），名单存入内存后重建分组；
	 * 访客信息交给主界面比对（TreeHandler 71），访客的变化再经监控广播回到这里。
	 */
	private void refreshMonitors() {
		if (!CommonUtil.isNetworkAvailable(this)) {
			ToastHelper.showToast(this, getString(R.string.network_disconnect));
			refreshView.onRefreshComplete();
			return;
		}
		new AsyncTask<Void, Void, Boolean>() {
			@SuppressWarnings("unchecked")
			@Override
			protected Boolean doInBackground(Void... voids) {
				try {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("curVersion", AppUtil.getAppVersionName(OLMonitorDialogActivity.this));
					KsMessage message = (KsMessage) HttpManager.callCoreWithParams("down_visitorinfo_refresh", params);
					if (message.getCode() != 8) {
						throw new ServerException(message.getCode());
					}
					Object bean = message.getBean();
					if (!(bean instanceof Map)) {
						return true;
					}
					Map<String, Object> data = (Map<String, Object>) bean;
					Object monitors = data.get("McMonitorCustomerForm");
					if (monitors instanceof List && getDataCache() != null) {
						getDataCache().setMonitorCustomers((List<McMonitorCustomerForm>) monitors);
					}
					Message msg = Message.obtain();
					msg.what = 71;
					msg.obj = data;
					TreeHandler.getInstance().send(msg);
					return true;
				} catch (Throwable e) {
					CommonUtil.logError("刷新监控对话出错", e);
					ToastHelper.showException(OLMonitorDialogActivity.this, e);
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean ok) {
				if (isFinishing()) {
					return;
				}
				refreshView.onRefreshComplete();
				if (Boolean.TRUE.equals(ok)) {
					monitorList.loadCustomers();
				}
			}
		}.execute();
	}
}
