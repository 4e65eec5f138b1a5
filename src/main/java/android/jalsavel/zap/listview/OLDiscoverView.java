package android.jalsavel.zap.listview;

import android.comm.util.SharedPrefsUtil;
import android.content.Context;
import android.content.Intent;
import android.jalsavel.R;
import android.jalsavel.activity2013.BaseExpandableCustomerView;
import android.jalsavel.activity2013.ColleagueListDialogPage;
import android.jalsavel.alert.SoundPlayer;
import android.jalsavel.alert.VibratorHelper;
import android.jalsavel.broadcast.KSOnlineColleagueListBroadcastReceiver;
import android.jalsavel.chat.DialogController;
import android.jalsavel.listener.ColleagueListListener;
import android.jalsavel.model.GroupItem;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.zap.MainActivity2014;
import android.jalsavel.zap.adapter.DiscoverAdapter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.individual.PcCustomerInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * “发现”页的同事列表（DiscoverAdapter）：每个同事一行，图标表示在线与否，有未读消息的同事带红点。
 * <p>
 * 同事来自内存中的客服列表（按部门、在线状态排好），不含自己；未读的同事ID放在会话的
 * getUnreadColleagueIds 里（markRead 移除）。列表挂到窗口上时注册同事广播，跟随同事状态和已读变化。
 */
public class OLDiscoverView extends BaseExpandableCustomerView implements ExpandableListView.OnChildClickListener {

	private static final String KEY_ICON = "icon";
	private static final String KEY_TITLE = "title";
	private static final String KEY_NEW = "new";
	private static final String KEY_CUSTOMER_ID = "customerId";

	/** 同事ID → 列表行 */
	private final Map<Integer, Map<String, Object>> rowsById = new HashMap<Integer, Map<String, Object>>();
	/** 上一次显示的未读同事，用来判断是否有新的未读 */
	private final Set<Integer> shownAlerts = new HashSet<Integer>();

	private View loadingView;
	private KSOnlineColleagueListBroadcastReceiver receiver;

	public OLDiscoverView(Context context, AttributeSet attrs) {
		super(context, attrs);

		List<GroupItem> groups = new ArrayList<GroupItem>();
		groups.add(new GroupItem("colleague"));
		items = new ArrayList<Map<String, Object>>();
		List<List<?>> children = new ArrayList<List<?>>();
		children.add(items);

		// 加载中提示：同事列表下载完成（refresh 有数据）或 stopLoading 时隐藏
		loadingView = createLoadingView(context);
		addFooterView(loadingView, null, false);

		adapter = new DiscoverAdapter(context, groups, children);
		setAdapter(adapter);
		setOnChildClickListener(this);
		setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
		expandGroup(0);
	}

	/**
	 * 从内存重新生成同事列表和未读红点
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void refresh() {
		items.clear();
		rowsById.clear();

		List<PcCustomerInfo> customers = getMemoryService().getVisibleCustomers();
		if (customers != null) {
			for (PcCustomerInfo customer : customers) {
				Integer customerId = customer == null ? null : customer.getCustomerId();
				if (customerId == null || isMyCustomer(customerId) || rowsById.containsKey(customerId)) continue;
				Map<String, Object> row = new HashMap<String, Object>();
				row.put(KEY_CUSTOMER_ID, customerId);
				fillRow(row, customer);
				items.add(row);
				rowsById.put(customerId, row);
			}
		}
		applyAlerts();
		if (!items.isEmpty()) {
			stopLoading();
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 已读状态有变化（会话里的未读同事已更新）
	 */
	public void updateReadState() {
		applyAlerts();
		adapter.notifyDataSetChanged();
	}

	/**
	 * 收到同事消息后更新红点；有新的未读同事时响铃、震动（免打扰时段内不提示）
	 */
	public void updateAlerts() {
		boolean hasNew = applyAlerts();
		adapter.notifyDataSetChanged();
		if (hasNew) {
			notifyNewMessage();
		}
	}

	/**
	 * 去掉某个同事的未读红点
	 */
	public void removeAlert(Integer customerId) {
		if (customerId == null) return;
		getMemoryService().markRead(customerId);
		updateReadState();
	}

	/** 有未读消息的同事个数 */
	public int getAlertSize() {
		Set<Integer> unread = getMemoryService().getUnreadColleagueIds();
		return unread == null ? 0 : unread.size();
	}

	/**
	 * 清空列表（退出登录等），重新显示加载中
	 */
	public void clear() {
		items.clear();
		rowsById.clear();
		shownAlerts.clear();
		loadingView.setVisibility(View.VISIBLE);
		adapter.notifyDataSetChanged();
	}

	/** 隐藏加载中提示 */
	public void stopLoading() {
		loadingView.setVisibility(View.GONE);
	}

	@Override
	@SuppressWarnings("unchecked")
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		Map<String, Object> row = (Map<String, Object>) adapter.getChild(groupPosition, childPosition);
		if (row == null) return false;
		Integer customerId = (Integer) row.get(KEY_CUSTOMER_ID);
		if (customerId == null) return false;

		// 打开对话即为已读：主界面去掉该同事的提示并通知各同事列表
		MainActivity2014 mainActivity = DialogController.getInstance().getChatActivity();
		if (mainActivity != null) {
			mainActivity.onDiscoverCountChanged(customerId);
		} else {
			removeAlert(customerId);
		}

		Intent intent = new Intent(context, ColleagueListDialogPage.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.putExtra("customerId", customerId);
		context.startActivity(intent);
		return true;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (receiver == null) {
			receiver = new KSOnlineColleagueListBroadcastReceiver(context, new ColleagueListListener() {
				@Override
				public void onColleagueUpdate(Integer customerId) {
					updateColleague(customerId);
				}

				@Override
				public void onColleagueMessage(Integer customerId) {
					updateReadState();
				}

				@Override
				public void onRemoveAlert(Integer customerId) {
					updateReadState();
				}
			});
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (receiver != null) {
			try {
				context.unregisterReceiver(receiver);
			} catch (Exception e) {
				CommonUtil.logError("注销同事列表广播出错", e);
			}
			receiver = null;
		}
		super.onDetachedFromWindow();
	}

	// ------------------------------------------------------------------

	/**
	 * 某个同事的状态有变化：重新生成列表（部门内按在线、忙碌、离开、离线排序，同事随状态移动位置）
	 */
	private void updateColleague(Integer customerId) {
		if (customerId == null || isMyCustomer(customerId)) return;
		refresh();
	}

	private void fillRow(Map<String, Object> row, PcCustomerInfo customer) {
		row.put(KEY_ICON, isOnline(customer.getStatus()) ? R.drawable.colleague_online : R.drawable.colleague_offline);
		row.put(KEY_TITLE, customer.getNickName());
	}

	/** 客服状态 1 在线、2 忙碌、3 离开都算在线 */
	private static boolean isOnline(Integer status) {
		return NumberUtils.isEqualsInt(status, 1) || NumberUtils.isEqualsInt(status, 2) || NumberUtils.isEqualsInt(status, 3);
	}

	/**
	 * 按会话里的未读同事设置各行的红点，返回是否有上次没有的未读同事
	 */
	private boolean applyAlerts() {
		Set<Integer> unread = getMemoryService().getUnreadColleagueIds();
		Set<Integer> current = unread == null ? new HashSet<Integer>() : new HashSet<Integer>(unread);
		for (Map.Entry<Integer, Map<String, Object>> entry : rowsById.entrySet()) {
			entry.getValue().put(KEY_NEW, current.contains(entry.getKey()));
		}
		boolean hasNew = !shownAlerts.containsAll(current);
		shownAlerts.clear();
		shownAlerts.addAll(current);
		return hasNew;
	}

	private void notifyNewMessage() {
		boolean quiet = SharedPrefsUtil.getValue(context, "ad_isOpen", false);
		String beginTime = SharedPrefsUtil.getValue(context, "ad_beginTime", "23:00");
		String endTime = SharedPrefsUtil.getValue(context, "ad_endTime", "08:00");
		if (quiet && CommonUtil.isInTimeRange(beginTime, endTime)) return;
		if (SharedPrefsUtil.getValue(context, "sas_shakeAlert", true)) {
			VibratorHelper.vibrate(context, 1000L);
		}
		if (SharedPrefsUtil.getValue(context, "sas_soundAlert", true)) {
			SoundPlayer.getInstance().play("newCollMsg");
		}
	}

	private static View createLoadingView(Context context) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER);
		int padding = CommonUtil.dpToPx(context, 12);
		layout.setPadding(padding, padding, padding, padding);
		ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		layout.addView(progress);
		TextView text = new TextView(context);
		text.setText("正在加载同事列表...");
		text.setPadding(padding / 2, 0, 0, 0);
		layout.addView(text);
		return layout;
	}
}
