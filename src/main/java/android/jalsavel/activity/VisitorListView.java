/*
 * Shows the agent's visitors as an expandable list of six fixed groups (waiting, chatting,
 * transferring, invited, browsing, left), held as parallel lists groupList and childLists that
 * VisitorTreeAdapter3 renders, with itemsByRecId indexing every shown item by record id. Visitor
 * records from the memory service enter through updateVisitor, which routes them by owner and
 * status to addMyVisitor or addPublicVisitor; loadVisitors, refreshVisitors and replaceVisitor all
 * feed that path. Two shared countdown maps, each driven by a single one-second TimerTask on
 * CommonUtil's timer, send cancel messages over SocketClient when a transfer or invitation runs
 * out. A separate minute task removes visitors who left long enough ago. A FloatingHeaderHelper
 * follows the first visible row to draw a pinned group header and gets first look at touch events.
 */
package android.jalsavel.activity;

import android.annotation.SuppressLint;
import android.comm.util.SharedPrefsSysUtil;
import android.comm.util.SharedPrefsUtil;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.jalsavel.R;
import android.jalsavel.adapter.VisitorTreeAdapter3;
import android.jalsavel.chat.DialogController;
import android.jalsavel.dialog.FrameDialog;
import android.jalsavel.alert.NotificationHelper;
import android.jalsavel.alert.SoundPlayer;
import android.jalsavel.alert.VibratorHelper;
import android.jalsavel.socket.SocketClient;
import android.jalsavel.model.VisitorItem;
import android.jalsavel.model.GroupItem;
import android.jalsavel.activity2013.BaseListView;
import android.jalsavel.activity2013.VisitorListDialogPage;
import android.jalsavel.callback.AdapterCallback;
import android.jalsavel.widget.FloatingHeaderHelper;
import android.jalsavel.zap.activity.VisitorDataActivity;
import android.jalsavel.util.AntiShakeUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.ResponseType;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoMobileForm;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 访客列表面板
 */
public class VisitorListView extends BaseListView implements AbsListView.OnScrollListener, ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * 转接倒计时任务
	 */
	private TimerTask transferTimeoutTask;
	/**
	 * 邀请倒计时任务
	 */
	private TimerTask inviteTimeoutTask;
	/**
	 * 转接超时时长（单位：秒）
	 */
	private final int transferTimeoutSeconds = 60;
	/**
	 * 邀请超时时长（单位：秒）
	 */
	private final int inviteTimeoutSeconds = 180;
	/**
	 * 转接倒计时
	 */
	private Map<Long, Integer> transferCountdown = new ConcurrentHashMap<Long, Integer>();
	/**
	 * 邀请倒计时
	 */
	private Map<Long, Integer> inviteCountdown = new ConcurrentHashMap<Long, Integer>();
	/**
	 * 具体的访客项
	 */
	private ConcurrentHashMap<Long, VisitorItem> itemsByRecId = new ConcurrentHashMap<Long, VisitorItem>();
	/**
	 * 顶层分组列表
	 */
	private List<GroupItem> groupList = new ArrayList<GroupItem>();
	/**
	 * 等待中访客
	 */
	private GroupItem waitingGroup = new GroupItem("等待应答的访客");
	/**
	 * 对话中访客
	 */
	private GroupItem chattingGroup = new GroupItem("对话中的访客");
	/**
	 * 转接中访客
	 */
	private GroupItem transferringGroup = new GroupItem("转接中的访客");
	/**
	 * 邀请中访客
	 */
	private GroupItem invitedGroup = new GroupItem("邀请中的访客");
	/**
	 * 浏览中访客
	 */
	private GroupItem browsingGroup = new GroupItem("浏览中的访客");
	/**
	 * 已离开访客
	 */
	private GroupItem leftGroup = new GroupItem("已离开的访客");
	/**
	 * 下级子项列表
	 */
	private List<List<VisitorItem>> childLists = new ArrayList<List<VisitorItem>>();
	/**
	 * 等待中访客
	 */
	private List<VisitorItem> waitingVisitors = new ArrayList<VisitorItem>();
	/**
	 * 对话中访客
	 */
	private List<VisitorItem> chattingVisitors = new ArrayList<VisitorItem>();
	/**
	 * 转接中访客
	 */
	private List<VisitorItem> transferringVisitors = new ArrayList<VisitorItem>();
	/**
	 * 邀请中访客
	 */
	private List<VisitorItem> invitedVisitors = new ArrayList<VisitorItem>();
	/**
	 * 浏览中访客
	 */
	private List<VisitorItem> browsingVisitors = new ArrayList<VisitorItem>();
	/**
	 * 已离开访客
	 */
	private List<VisitorItem> leftVisitors = new ArrayList<VisitorItem>();
	/**
	 * 分组头部
	 */
	private FloatingHeaderHelper groupHeader;
	/**
	 * 对应的适配器
	 */
	private VisitorTreeAdapter3 listAdapter;
	/**
	 * 间隔一段时间清理离开的访客列表任务
	 */
	private TimerTask autoClearTask;
	/**
	 * 历史 缓存的 搜索关键字
	 */
	private String searchKeyword;

	public VisitorListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Group i in groupList pairs with childLists i, so both lists must be filled in the same
		// order; expandAllGroups relies on indices 0 to 2 being waiting, chatting and
		// transferring.
		groupList.add(waitingGroup);
		groupList.add(chattingGroup);
		groupList.add(transferringGroup);
		groupList.add(invitedGroup);
		groupList.add(browsingGroup);
		groupList.add(leftGroup);

		childLists.add(waitingVisitors);
		childLists.add(chattingVisitors);
		childLists.add(transferringVisitors);
		childLists.add(invitedVisitors);
		childLists.add(browsingVisitors);
		childLists.add(leftVisitors);

		// 判断部分分组是否显示
		updateGroupVisibility();

		// 分组头部
		groupHeader = new FloatingHeaderHelper(VisitorListView.this, R.layout.item2013_group);
		// 对应的适配器
		listAdapter = new VisitorTreeAdapter3(context, groupList, childLists);
		// 设置适配器
		setAdapter(listAdapter);
		// 设置监听器
		setOnScrollListener(this);
		setOnGroupClickListener(this);
		setOnChildClickListener(this);
		setOnItemLongClickListener(this);
		// 启动自动删除离开的访客任务
		startAutoClearTimer();

		// setOverScrollMode exists from API level 9, so older platforms skip it.
		if (CommonUtil.sdkVersion >= 9) {
			setOverScrollMode(OVER_SCROLL_NEVER);
		}
	}

	/**
	 * 读取新对话的自动应答设置
	 * 
	 * @param recId
	 * @throws InterruptedException
	 */
	private void checkAutoResponse(Long recId) throws InterruptedException {
		TdVisitorInfoMobileForm visitor = getMemoryService().getMobileVisitor(recId);
		if (visitor == null) {
			return;
		}
		Integer myId = getMyId();
		if (NumberUtils.isEqualsInt(myId, visitor.getCurCsId())) {
			if (NumberUtils.isEqualsInt(visitor.getCurStatus(), 1)) {
				SharedPrefsUtil.getValue(context, "ar_autoResponse_on", true);
			}
		}
	}

	/**
	 * 新增我的访客
	 * 
	 * @param visitor
	 *            新增访客数据
	 */
	private void addMyVisitor(TdVisitorInfoMobileForm visitor, boolean isInit) {
		// Any exception is logged by the catch below rather than passed back to updateVisitor.
		try {
			Integer curStatus = visitor.getCurStatus();
			if (curStatus == null) {
				return;
			}
			String visitorName = visitor.getVisitorName();
			String visitorId = visitor.getVisitorId();
			Long recId = visitor.getRecId();
			VisitorItem item = (VisitorItem) itemsByRecId.get(recId);
			// An existing item for this record ends the call, so repeated pushes create no
			// duplicates and no repeat alerts; removeVisitor must run first for a record to be
			// re-placed, as replaceVisitor does.
			if (item != null) {
				return;
			}
			item = new VisitorItem();
			item.setRecId(recId);
			item.setStatus(curStatus);
			item.setVisitorId(visitorId);
			item.setExtraInfo(visitor.getSourceIpInfo());
			item.setName(visitorName);
			item.setDescription(CommonUtil.getSourceDescription(context, visitor));
			item.setColor(getMemoryService().getDialogColor(visitorId));
			
			// Only statuses 1 to 3 place the item; any other status still reaches itemsByRecId
			// below but no group list. During init items are appended in source order, while live
			// additions go to index 0 so the newest shows first.
			switch (curStatus) { // 根据对应状态添加到相应组中
			case 1: // 如果是对话中的访客
				if (!isInit) {
					chattingVisitors.add(0, item);
					alert("newDia");
					checkAutoResponse(recId);
					NotificationHelper.getInstance().showMessageNotification(context, recId, "您有一个新到对话 ", 1);
				} else {
					chattingVisitors.add(item);
				}
				break;
			case 2: // 如果是转接中的访客
				if (!isInit) {
					transferringVisitors.add(0, item);
					alert("newDia");
					NotificationHelper.getInstance().showMessageNotification(context, recId, "您有一个转接对话,等待您接受", 2);
				} else {
					transferringVisitors.add(item);
				}
				// Runs for both init and live adds, so a transfer already pending when the list
				// loads starts a full 60-second countdown.
				startTransferCountdown(recId); // 启动转接访客超时任务。
				break;
			case 3: // 如果是邀请中的访客
				if (isInit) {
					invitedVisitors.add(item);
				} else {
					invitedVisitors.add(0, item);
				}
				startInviteCountdown(recId); // 启动邀请访客超时任务。
				break;
			default:
				break;
			}
			// During init the caller refreshes the adapter once after the whole batch instead.
			itemsByRecId.put(recId, item);
			if (!isInit) {
				listAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			CommonUtil.logError("新添加我的访客", e);
		}
	}

	/**
	 * 新增公共访客
	 * 
	 * @param visitor
	 *            新增访客数据
	 */
	private void addPublicVisitor(TdVisitorInfoMobileForm visitor, boolean isInit) {
		try {
			// Proceeds only when CommonUtil.isVisitorFiltered returns true for this visitor.
			if (!CommonUtil.isVisitorFiltered(context, visitor)) {
				return;
			}

			Integer curStatus = visitor.getCurStatus();
			if (curStatus == null) {
				return;
			}
			// 访客名
			String visitorName = visitor.getVisitorName();
			// 访客id
			String visitorId = visitor.getVisitorId();
			// 记录id
			Long recId = visitor.getRecId();
			// 当前记录对象
			VisitorItem item = (VisitorItem) itemsByRecId.get(recId);
			if (item != null) {
				return;
			}
			item = new VisitorItem();
			item.setRecId(recId);
			item.setStatus(curStatus);
			item.setVisitorId(visitorId);
			item.setExtraInfo(visitor.getSourceIpInfo());
			item.setName(visitorName);
			item.setDescription(CommonUtil.getSourceDescription(context, visitor));
			item.setColor(getMemoryService().getDialogColor(visitorId));

			// 根据对应状态添加到相应组中
			switch (curStatus) {
			// Only a waiting visitor (4) alerts and posts a notification; browsing (5) and left
			// (6) are just placed, newest first when live.
			case 4: // 等待应答的访客
				if (!isInit) {
					waitingVisitors.add(0, item);
					alert("newDia");
					NotificationHelper.getInstance().showMessageNotification(context, recId, "访客请求对话,正在等待应答", 1);
				} else {
					waitingVisitors.add(item);
				}
				break;
			case 5: // 浏览中的访客
				if (isInit) {
					browsingVisitors.add(item);
				} else {
					browsingVisitors.add(0, item);
				}
				break;
			case 6: // 已离开的访客
				if (isInit) {
					leftVisitors.add(item);
				} else {
					leftVisitors.add(0, item);
				}
				break;
			// Other statuses reach itemsByRecId but no group list, as in addMyVisitor.
			default:
				break;
			}
			itemsByRecId.put(recId, item);
			if (!isInit) {
				listAdapter.notifyDataSetChanged();
			}
		} catch (Throwable e) {
			CommonUtil.logError("新添加公共的访客", e);
		}
	}

	/**
	 * 移除某一指定记录的访客项
	 * 
	 * @param recId
	 *            访客对话记录id
	 */
	private void removeVisitor(Long recId) {
		// ConcurrentHashMap rejects null keys, so this guard keeps the get below from throwing.
		if (recId == null) {
			return;
		}
		VisitorItem item = (VisitorItem) itemsByRecId.get(recId);
		if (item == null) {
			return;
		}
		// The item is dropped from every group because its status may have changed since it was
		// placed; the adapter is not notified here, so callers do it.
		itemsByRecId.remove(recId);
		waitingVisitors.remove(item);
		chattingVisitors.remove(item);
		transferringVisitors.remove(item);
		invitedVisitors.remove(item);
		browsingVisitors.remove(item);
		leftVisitors.remove(item);
	}

	/**
	 * 加载访客信息
	 */
	public void loadVisitors() {
		// 清空原有的访客数据
		clearVisitors();

		expandAllGroups();

		// 创建对话数据接收器
		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 通知会话列表数据已经发生改变
				listAdapter.notifyDataSetChanged();
				updateStatuses();
			}
		};

		// 启动独立线程加载访客
		new Thread(new Runnable() {
			@Override
			public void run() {
				// updateVisitor runs with isInit true here, so there are no alerts, notifications
				// or per-item refreshes; the single message afterwards triggers one adapter
				// refresh and a color pass.
				for (TdVisitorInfoMobileForm visitor : getMemoryService().getMobileVisitors()) {
					updateVisitor(visitor, true);
				}
				handler.sendEmptyMessage(1);
			}
		}).start();
	}

	/**
	 * 客服端接收客户端推送过来的对话
	 * 
	 * @param isInit
	 *            是否为初始化 true:初始化 false:手动新增
	 */
	@SuppressLint("ResourceAsColor")
	public void updateVisitor(TdVisitorInfoMobileForm visitor, boolean isInit) {
		if (visitor == null) {
			return;
		}

		Integer curCsId = visitor.getCurCsId();
		Integer curStatus = visitor.getCurStatus();

		// Search filter: a visitor is ignored unless its lower-cased name contains the lower-cased
		// saved keyword, e.g. keyword "Li" keeps "Alice" because "alice" contains "li".
		String temp1 = CommonUtil.toStr(visitor.getVisitorName()).toLowerCase();
		String temp2 = CommonUtil.toStr(searchKeyword).toLowerCase();
		if (temp1.indexOf(temp2) == -1) {
			return;
		}
		// Any countdown for this record is dropped before it is re-classified; addMyVisitor starts
		// a new one only when it creates a new item in status 2 or 3.
		cancelCountdowns(visitor.getRecId());

		// Three routes: records matched by isMyVisitor go to addMyVisitor; others with a non-null
		// status outside 1 to 3 go to addPublicVisitor; the rest (status 1, 2, 3 or null) get only
		// color and counter bookkeeping and no list item.
		if (isMyVisitor(curCsId)) {
			if (NumberUtils.isEqualsInt(curStatus, 1)) {
				getMemoryService().setDialogColor(visitor.getVisitorId(), R.color.mydialog);
				// The counter grows on every call with status 1, including the init passes from
				// loadVisitors and refreshVisitors.
				int myDialogs = SharedPrefsSysUtil.getValue(context, "myDialogs", 0);
				SharedPrefsSysUtil.putValue(context, "myDialogs", (myDialogs + 1));
			}
			addMyVisitor(visitor, isInit);
		} else if (curStatus != null && curStatus.intValue() != 1 && curStatus.intValue() != 2
				&& curStatus.intValue() != 3) {
			addPublicVisitor(visitor, isInit);
		} else {
			if (NumberUtils.isEqualsInt(curStatus, 1)) {
				// An existing color is kept, so only a first sighting gets colldialog, whereas the
				// own-visitor branch above always writes mydialog.
				if (getMemoryService().getDialogColor(visitor.getVisitorId()) == null) {
					getMemoryService().setDialogColor(visitor.getVisitorId(), R.color.colldialog);
				}
				int collDialogs = SharedPrefsSysUtil.getValue(context, "collDialogs", 0);
				SharedPrefsSysUtil.putValue(context, "collDialogs", (collDialogs + 1));
			}
			if (!isInit) {
				listAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * 打开指定记录对应的对话页面
	 * 
	 * @param recId
	 *            记录id
	 */
	public void openDialog(final Long recId) {
		if (recId == null)
			return;

		TdVisitorInfoMobileForm visitor = getMemoryService().getMobileVisitor(recId);
		if (visitor == null)
			return;
		// Marks the record active in the dialog session before any page for it is opened.
		DialogController.getInstance().getSession().setActiveRecId(recId);

		Intent intent = new Intent(context, VisitorListDialogPage.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

		intent.putExtra("recId", recId);

		Integer curStatus = visitor.getCurStatus();
		// Waiting (4): a FrameDialog asks first, both buttons open the page, but only OK accepts
		// the chat. Transferring (2): opens the page and accepts the transfer at once. Any other
		// status just opens the page.
		if (NumberUtils.isEqualsInt(curStatus, 4)) { // 等待应答的访客
			new FrameDialog(context, "接受对话", "该对话还没有任何客服接待,是否立即接待？") {
				@Override
				public void onCancelClick() {
					super.onCancelClick();
					VisitorListView.this.context.startActivity(intent);
				}

				@Override
				public void onOkClick() {
					super.onOkClick();
					VisitorListView.this.context.startActivity(intent);
					DialogController.getInstance().acceptDialog(recId);
				}
			};

		} else if (NumberUtils.isEqualsInt(curStatus, 2)) { // 转接中的访客
			context.startActivity(intent);
			DialogController.getInstance().acceptTransfer(recId);
		} else {
			context.startActivity(intent);
		}
	}

	/**
	 * 当有访客发起对话时候的提示声音
	 */
	public void alert(String msg) {
		// When the AntiShakeUtil check for this key with a 2000 ms window returns true, neither
		// vibration nor sound is produced.
		if (AntiShakeUtil.check(msg, 2000)) {
			return;
		}
		boolean forbid = SharedPrefsUtil.getValue(context, "ad_isOpen", false);
		String forbidStartTime = SharedPrefsUtil.getValue(context, "ad_beginTime", "23:00");
		String forbidEndTime = SharedPrefsUtil.getValue(context, "ad_endTime", "08:00");
		// Quiet hours: with ad_isOpen on, alerts are dropped inside the stored range, which
		// defaults to 23:00 to 08:00.
		if (forbid && CommonUtil.isInTimeRange(forbidStartTime, forbidEndTime)) {
			return;
		}
		// 响应震动提示
		boolean isShakeAlert = SharedPrefsUtil.getValue(context, "sas_shakeAlert", true);
		// Vibration (1000 ms) and sound are switched separately and both default to on.
		if (isShakeAlert) {
			VibratorHelper.vibrate(context, 1000L);
		}
		// 响应声音提示
		boolean isSoundAlert = SharedPrefsUtil.getValue(context, "sas_soundAlert", true);
		if (isSoundAlert) {
			SoundPlayer.getInstance().play(msg);
		}
	}

	/**
	 * 刷新访客列表
	 */
	public void refreshVisitors() {
		// 清空原有的访客数据
		clearVisitors();

		// Unlike loadVisitors, this rebuild runs on the calling thread and re-reads the group
		// filter preferences first.
		updateGroupVisibility();

		// 加载访客
		for (TdVisitorInfoMobileForm visitor : getMemoryService().getMobileVisitors()) {
			updateVisitor(visitor, true);
		}
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * 更新访客的颜色标记
	 */
	public synchronized void updateStatuses() {
		// Keys of the color map are looked up as record ids; keys with no shown item are skipped.
		Map<Long, Integer> statuses = getMemoryService().getDialogColorMap();
		for (Long recId : statuses.keySet()) {
			VisitorItem item = findVisitorItem(recId);
			if (item == null)
				continue;
			item.setColor(statuses.get(recId));
		}

		listAdapter.notifyDataSetChanged();
	}

	/**
	 * 取消邀请或者转接倒计时
	 * 
	 * @param recId
	 */
	public void cancelCountdowns(Long recId) {
		if (recId == null) {
			return;
		}
		// Both maps are cleared for the record whichever countdown it had.
		inviteCountdown.remove(recId);
		transferCountdown.remove(recId);

		// A task is cancelled and nulled only when its map is empty, so the next start call
		// creates a fresh one; while any record remains, the shared task keeps ticking.
		if (inviteCountdown.size() == 0 && inviteTimeoutTask != null) {
			inviteTimeoutTask.cancel();
			inviteTimeoutTask = null;
		}
		if (transferCountdown.size() == 0 && transferTimeoutTask != null) {
			transferTimeoutTask.cancel();
			transferTimeoutTask = null;
		}
	}

	/**
	 * 展开前三个访客分组
	 */
	public void expandAllGroups() {
		// Indices follow the constructor's order: 0 waiting, 1 chatting, 2 transferring; the
		// header helper is told about each so its state matches the expanded groups.
		expandGroup(0);
		expandGroup(1);
		expandGroup(2);
		groupHeader.onGroupClicked(0);
		groupHeader.onGroupClicked(1);
		groupHeader.onGroupClicked(2);
	}

	/**
	 * 更新上次缓存的搜索关键字
	 */
	public Boolean updateSearchKeyword(String curKeyword) {
		// The comparison ignores case: with "Tom" saved, "tom" returns false and keeps "Tom",
		// while "Tim" returns true and is stored exactly as given.
		String temp1 = CommonUtil.toStr(searchKeyword).toLowerCase();
		String temp2 = CommonUtil.toStr(curKeyword).toLowerCase();
		if (temp1.equals(temp2)) {
			return false;
		} else {
			searchKeyword = curKeyword;
			return true;
		}
	}

	/**
	 * 启动自动删除离开的访客对话列表的任务。
	 */
	public void startAutoClearTimer() {
		@SuppressLint("HandlerLeak")
		Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				List<Long> recIds = (List<Long>) msg.obj;
				if (recIds.size() == 0) {
					return true;
				}
				for (Long recId : recIds) {
					removeVisitor(recId);
				}
				listAdapter.notifyDataSetChanged();
				return true;
			}
		});
		Timer t = CommonUtil.getTimer();
		// purge drops cancelled tasks from the shared timer's queue before a new one is added.
		t.purge();

		// Cancelling any earlier task keeps a single clear task scheduled when this is called
		// again.
		if (autoClearTask != null) {
			autoClearTask.cancel();
			autoClearTask = null;
		}

		autoClearTask = new TimerTask() {
			@Override
			public void run() {
				try {
					boolean isAutoClear = SharedPrefsUtil.getValue(context, "ac_autoclear_on", true);
					if (isAutoClear) {
						// The preference is in minutes: the default 30 becomes 1800 seconds.
						int autoClearTime = SharedPrefsUtil.getValue(context, "ac_autoclear_time", 30);
						autoClearTime *= 60;// 转换成秒
						List<TdVisitorInfoMobileForm> visitors = getMemoryService().getMobileVisitorsByStatus(6);
						List<Long> recIds = new ArrayList<Long>();
						Date curTime = new Date();
						for (TdVisitorInfoMobileForm visitor : visitors) {
							if (visitor == null)
								continue;
							Long recId = visitor.getRecId();
							String visitorName = visitor.getVisitorName();
							if (recId == null)
								continue;
							Date leaveTime = visitor.getLeaveTime();
							if (leaveTime == null) {
								continue;
							}
							// Whole seconds since leaving, truncated; e.g. a visitor who left
							// 1800.9 s ago gives 1800, which meets the default limit.
							long diff = (curTime.getTime() - leaveTime.getTime()) / 1000; // 计算离开的秒数。
							if (diff >= autoClearTime) {
								// Clearing leaveTime makes later passes skip this visitor if it is
								// still returned with status 6.
								visitor.setLeaveTime(null);
								recIds.add(recId);
							}
							CommonUtil.logInfo("timer", "删除离开的访客 recId:" + recId + " 已离开秒数：" + diff + " 设置数：" + autoClearTime + " visitorName:" + visitorName);
						}
						CommonUtil.logInfo("timer", "删除离开的访客 recIds:" + recIds);
						// The list is always sent, even when empty; the handler returns early in
						// that case.
						Message msg = new Message();
						msg.obj = recIds;
						handler.sendMessage(msg);
						// The memory service drops the records on the timer thread after the
						// message is queued; the handler removes view items through itemsByRecId,
						// so it does not depend on that order.
						getMemoryService().removeVisitors(recIds);
					}
				} catch (Throwable e) {
					CommonUtil.logError("删除对话列表中所有已离开的访客", e);
				}
			}
		};
		// First pass after 30 s, then one every 60 s.
		t.schedule(autoClearTask, 30000, 60000);

	}

	/**
	 * 替换访客项
	 */
	public void replaceVisitor(Long[] recIds) {
		// recIds[0] is the new record and recIds[1] the old one, which may be null; the array
		// needs at least two elements.
		Long newRecId = recIds[0];
		Long oldRecId = recIds[1];
		if (oldRecId != null) {
			removeVisitor(oldRecId);
		}
		// The new record is removed too so the add methods build a fresh item instead of returning
		// early; with isInit false the re-add can alert and notify for status 1, 2 or 4.
		removeVisitor(newRecId);
		TdVisitorInfoMobileForm newVisitor = getMemoryService().getMobileVisitor(newRecId);
		updateVisitor(newVisitor, false);
	}

	/**
	 * 重写绘制，列表第一项即是对应分组
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Drawn after the children so the pinned header covers the top rows.
		if (groupHeader.isHeaderVisible()) {
			drawChild(canvas, groupHeader.getHeaderView(), getDrawingTime());
		}
	}

	/**
	 * 点击子项进行对话/查看页面操作显示
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// 当前点击到的访客项
		VisitorItem item = (VisitorItem) listAdapter.getChild(groupPosition, childPosition);
		if (item == null)
			return false;

		// 本地是否存在记录
		Long recId = item.getRecId(); // 记录id
		// Whether a local chat exists for this record decides between opening the dialog and the
		// per-status actions below.
		boolean isHasDialog = getDbService().hasVisitorChatted(recId);
		Integer status = item.getStatus(); // 接待状态
		// Without a local chat and not chatting: browsing (5) shows the dialogue menu, left (6)
		// the visitor menu, and any other status opens VisitorDataActivity with the record id
		// under the "item" extra.
		if (!isHasDialog && !NumberUtils.isEqualsInt(status, 1)) {
			if (NumberUtils.isEqualsInt(status, 5)) { // 如果是浏览中访客
				listAdapter.showDialogueMenu(recId, status);
			} else if (NumberUtils.isEqualsInt(status, 6)) { // 如果是离开访客
				listAdapter.showVisitorMenu(recId);
			} else {
				// 跳转到访客信息界面
				Intent intent = new Intent(context, VisitorDataActivity.class);
				intent.putExtra("item", recId);
				context.startActivity(intent);
			}
		} else { // 本地存在对话或正在对话中
			openDialog(recId);
		}
		// Returning false leaves the click unconsumed.
		return false;
	}

	/**
	 * 展开关闭分组
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// Keeps the pinned header's state in step with the group being expanded or collapsed;
		// returning false lets the list toggle the group.
		groupHeader.onGroupClicked(groupPosition);
		return false;
	}

	/**
	 * 长按条目事件
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The row tag is read as an Object array of record id then status; rows without it, and
		// any status not handled below, just consume the long press.
		Object[] o = (Object[]) view.getTag();
		if (o == null) {
			return true;
		}

		Long recId = (Long) o[0];
		Integer curStatus = (Integer) o[1];
		if (recId == null || curStatus == null) {
			return true;
		}
		// Waiting (4) opens the dialog and also accepts at once, while openDialog still shows its
		// confirm prompt; transferring (2) relies on openDialog to accept the transfer; browsing
		// (5) sends an invitation only when the RE_INVITEVISITOR permission is held.
		if (curStatus.equals(4)) {
			openDialog(recId);
			DialogController.getInstance().acceptDialog(recId);
		} else if (curStatus.equals(2)) {
			openDialog(recId);
		} else if (curStatus.equals(5)) {
			// 判断是否已收到邀请访客事件
			boolean isEnabled = getMemoryService().hasPermission(ResponseType.RE_INVITEVISITOR.name());
			if (isEnabled) {
				DialogController.getInstance().inviteVisitor(recId);
			}
		}
		return true;
	}

	/**
	 * 布局时调用
	 */
	@Override
	@SuppressLint("WrongCall")
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// The packed position of the first visible row yields its group and child index, which set
		// the group the pinned header shows.
		long pos = getExpandableListPosition(getFirstVisiblePosition());
		int groupPos = ExpandableListView.getPackedPositionGroup(pos);
		int childPos = ExpandableListView.getPackedPositionChild(pos);

		// 设置当前分组头部对应的分组
		groupHeader.updateHeader(groupPos, childPos);
	}

	/**
	 * 当测量View时调用
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The header is measured with the list's own specs after the list measures itself; the
		// null check covers measurement before the constructor assigns groupHeader.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// 测量分组头部
		if (groupHeader != null) {
			measureChild(groupHeader.getHeaderView(), widthMeasureSpec, heightMeasureSpec);
			groupHeader.updateHeaderBounds();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	@SuppressLint("WrongCall")
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Same header update as onLayout; any exception from a stale position during scrolling is
		// ignored.
		try {
			long pos = getExpandableListPosition(firstVisibleItem);
			int groupPos = ExpandableListView.getPackedPositionGroup(pos);
			int childPos = ExpandableListView.getPackedPositionChild(pos);
			// 设置当前分组头部对应的分组
			groupHeader.updateHeader(groupPos, childPos);
		} catch (Exception e) {
			// 忽略
		}
	}

	/**
	 * 对点击事件进行拦截
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			CommonUtil.hideKeyboard(context, this); // 关闭软键盘
		}

		// A non-null result from the header helper decides the event; null passes it on to the
		// list.
		Boolean b1 = groupHeader.handleTouchEvent(ev);
		if (b1 != null) {
			return b1;
		}
		try {
			// An ArrayIndexOutOfBoundsException from the list's own handling is reported as
			// handled instead of escaping.
			return super.onTouchEvent(ev);
		} catch (ArrayIndexOutOfBoundsException e) {
			return true;
		}
	}

	public void refreshList() {
		listAdapter.notifyDataSetChanged();
	}

	public void updateGroupVisibility() {
		// Any one of the three fv_ preferences turns on filtering for the public groups (waiting,
		// browsing, left); the agent's own groups (chatting, transferring, invited) are never
		// filtered.
		boolean f_isShowInfo = SharedPrefsUtil.getValue(context, "fv_info_on", false);
		boolean f_isShowUrl = SharedPrefsUtil.getValue(context, "fv_site_on", false);
		boolean f_isShowReference = SharedPrefsUtil.getValue(context, "fv_source_on", false);

		boolean isShow = (f_isShowInfo || f_isShowUrl || f_isShowReference);
		if (isShow) {
			waitingGroup.setFiltered(true);
			browsingGroup.setFiltered(true);
			leftGroup.setFiltered(true);
		} else {
			waitingGroup.setFiltered(false);
			browsingGroup.setFiltered(false);
			leftGroup.setFiltered(false);
		}
		chattingGroup.setFiltered(false);
		transferringGroup.setFiltered(false);
		invitedGroup.setFiltered(false);
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		// The adapter must implement AdapterCallback or the cast throws; groupHeader must exist
		// first, which is why the constructor creates it before calling setAdapter.
		groupHeader.setAdapterCallback((AdapterCallback) adapter);
		super.setAdapter(adapter);
	}

	/**
	 * 开始邀请倒计时
	 */
	public void startInviteCountdown(Long recId) {
		// Purge runs before the null check, so it happens on every call.
		Timer t = CommonUtil.getTimer();
		t.purge();

		if (recId == null) {
			return;
		}
		// 记录当前邀请对应的倒计时
		inviteCountdown.put(recId, inviteTimeoutSeconds);

		// 倒计时任务已启动
		if (inviteTimeoutTask != null) {
			// One shared task ticks every invitation, so later records only add a map entry; a
			// repeat start for the same record resets it to 180.
			return;
		}

		// 邀请倒计时task
		inviteTimeoutTask = new TimerTask() {

			private void tickInvite() {
				// Iterates over a copy, so removals and replacements during the loop act on the
				// live map without disturbing this pass.
				Map<Long, Integer> temp = new HashMap<Long, Integer>();
				temp.putAll(inviteCountdown);
				// 循环计算每个邀请访客的倒计时
				for (Map.Entry<Long, Integer> entry : temp.entrySet()) {
					Long visitorId = entry.getKey(); // 记录id
					// Each one-second tick lowers the count by one: from 180, the 181st tick,
					// about 180 s after the start, gives -1 and triggers the cancel.
					int seconds = entry.getValue() - 1; // 剩余倒计时

					((ConcurrentHashMap<Long, Integer>) inviteCountdown).replace(visitorId, seconds);

					TdVisitorInfoMobileForm visitor = getMemoryService().getMobileVisitor(visitorId);

					// Records gone from memory or lacking a status or agent lose their countdown.
					if (visitor == null || visitor.getCurStatus() == null || visitor.getCurCsId() == null) {
						inviteCountdown.remove(visitorId);
						continue;
					}
					// Only an invitation still in status 3 and owned by this agent can be
					// cancelled; any other entry stays and keeps decreasing.
					if (visitor.getCurStatus().intValue() == 3 && NumberUtils.isEqualsInt(getMyId(), visitor.getCurCsId())) {
						try {
							// The cancel waits for connect state 2; until then the count keeps
							// falling below -1, and the message goes out on the first tick that
							// finds that state.
							CommonUtil.logInfo("timer", "邀请中的访客 seconds:" + seconds + "  visitor:" + visitorId + " - " + visitor.getVisitorName());
							// 倒计时结束且已连接时取消邀请
							if (seconds <= -1 && SocketClient.getInstance().getConnectState() == 2) {
								// 取消邀请
								MessageBean mb2 = new MessageBean();
								mb2.setActionType(1);
								mb2.setReceiverIds(visitorId + "");
								mb2.setSenderId(getMyId());
								mb2.setSenderName(getMyNickName());
								mb2.setSiteId(visitor.getSiteId());
								// Message type 57 goes to the invited record's id with its site
								// id; the entry is removed only after sendMessage returns without
								// throwing.
								mb2.setMsgType(57);
								SocketClient.getInstance().sendMessage(mb2);

								inviteCountdown.remove(visitorId);
							}
						} catch (Exception e) {
							CommonUtil.logError("自动将【邀请中】的访客更改为【浏览中】", e);
						}
					}
				}
			}

			@Override
			public void run() {
				tickInvite();
			}
		};
		// Starts now and repeats every 1000 ms on CommonUtil's shared timer.
		t.schedule(inviteTimeoutTask, new Date(), 1000);
	}

	/**
	 * 开始转接倒计时
	 */
	public void startTransferCountdown(Long recId) {
		Timer t = CommonUtil.getTimer();
		t.purge();
		if (recId == null) {
			return;
		}
		// Reset to 60 seconds on each call; as with invitations, one shared task serves every
		// record.
		transferCountdown.put(recId, transferTimeoutSeconds);

		if (transferTimeoutTask != null) {
			return;
		}
		transferTimeoutTask = new TimerTask() {
			private void tickTransfer() {
				// Iterates the ConcurrentHashMap directly; its iterator tolerates the replace and
				// remove calls made inside the loop.
				for (Map.Entry<Long, Integer> entry : transferCountdown.entrySet()) {
					Long visitorId = entry.getKey();
					// From 60, the 61st tick, about 60 s after the start, gives -1 and triggers
					// the cancel for a transfer still owned by this agent.
					int seconds = entry.getValue() - 1;

					((ConcurrentHashMap<Long, Integer>) transferCountdown).replace(visitorId, seconds);
					// 访客信息
					TdVisitorInfoMobileForm visitor = getMemoryService().getMobileVisitor(visitorId);
					if (visitor == null || visitor.getCurStatus() == null || visitor.getCurCsId() == null) {
						transferCountdown.remove(visitorId);
						continue;
					}
					if (visitor.getCurStatus().intValue() == 2 && NumberUtils.isEqualsInt(visitor.getCurCsId(), getMyId())) {
						CommonUtil.logInfo("timer", "转接中的访客 seconds:" + seconds + "  visitor:" + visitorId + " - " + visitor.getVisitorName());
						try {
							// 倒计时结束时取消转接
							if (seconds <= -1) {
								// Unlike the invite path there is no connection check: type 52
								// goes out with the visitor's language, and the entry is removed
								// once sendMessage returns.
								MessageBean mb2 = new MessageBean();
								mb2.setActionType(1);
								mb2.setReceiverIds(visitorId + "");
								mb2.setSenderId(getMyId());
								mb2.setSenderName(getMyNickName());
								mb2.setMsgType(52);
								mb2.setLanguageType(visitor.getLanguage());
								SocketClient.getInstance().sendMessage(mb2);

								transferCountdown.remove(visitorId);
							}
						} catch (Exception e) {
							CommonUtil.logError("自动将【转接中】的访客更改为【等待中】", e);
						}
					}
				}
			}

			@Override
			public void run() {
				tickTransfer();
			}
		};
		t.schedule(transferTimeoutTask, new Date(), 1000);
	}

	/**
	 * 更新具体的某一个访客信息
	 */
	public void updateVisitorName(Long recId, String newVisitorName) {
		// An unknown record leaves the adapter untouched.
		VisitorItem item = findVisitorItem(recId);
		if (item != null) {
			item.setName(newVisitorName);
		} else {
			return;
		}
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * 清空所有访客列表
	 */
	public void clearVisitors() {
		// Only the view-side data are cleared and the adapter is not notified, so callers refresh
		// it.
		itemsByRecId.clear();
		waitingVisitors.clear();
		chattingVisitors.clear();
		transferringVisitors.clear();
		invitedVisitors.clear();
		browsingVisitors.clear();
		leftVisitors.clear();
	}

	/**
	 * 清空离开的访客列表
	 */
	public void clearLeftVisitors() {
		List<Long> recIds = new ArrayList<Long>();
		// Record ids come from the memory service's status-6 visitors rather than from the shown
		// leftVisitors.
		List<TdVisitorInfoMobileForm> visitors = getMemoryService().getMobileVisitorsByStatus(6);
		for (TdVisitorInfoMobileForm visitor : visitors) {
			if (visitor == null) {
				continue;
			}
			Long recId = visitor.getRecId();
			if (recId == null) {
				continue;
			}
			recIds.add(recId);
		}
		getMemoryService().removeVisitors(recIds);
		// Only the left list and its entries in itemsByRecId are emptied here, and the memory service drops the same recIds.
		for (VisitorItem item : leftVisitors) {
			itemsByRecId.remove(item.getRecId());
		}
		leftVisitors.clear();
		listAdapter.notifyDataSetChanged();
	}

	public VisitorItem findVisitorItem(Long recId) {
		// Needed because ConcurrentHashMap.get throws on a null key.
		if (recId == null) {
			return null;
		}
		return itemsByRecId.get(recId);
	}
}
