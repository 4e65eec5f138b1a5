/*
 * Shows the visitors known to the data cache as a two-level list under six group headers (waiting,
 * chatting, transferring, inviting, browsing, left), whose ids match visitor status codes 4, 1, 2,
 * 3, 5 and 6. initTree builds the headers, the tree adapter and the listeners. refreshVisitors and
 * handleVisitorChanged place each visitor node under the header for its status. The browsing and
 * left groups count and show at most a configured number of rows, and handleOverflowHide and
 * handleOverflowAdd shift the row at that edge when a visitor arrives or goes. Three TimerTasks
 * from CommonUtil.getTimer() run beside the UI thread: one drops visitors who left long enough
 * ago, and two count down seconds per transferred or invited visitor in synchronized maps, sending
 * a socket message when a count runs out.
 */
package android.jalsavel.activity;

import android.comm.util.SharedPrefsUtil;
import android.content.Intent;
import android.jalsavel.R;
import android.jalsavel.alert.MainHandler;
import android.jalsavel.alert.NotificationHelper;
import android.jalsavel.alert.SoundPlayer;
import android.jalsavel.alert.VibratorHelper;
import android.jalsavel.chat.DialogController;
import android.jalsavel.message.VisitorListTreeAdapter;
import android.jalsavel.message.VisitorTreeAdapter;
import android.jalsavel.socket.SocketClient;
import android.jalsavel.zap.activity.VisitorDataActivity;
import android.jalsavel.task.VisitorBlinkTask;
import android.jalsavel.model.TreeNode;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.FeatureFlag;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoMobileForm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 用户会话列表
 * 1.单击 打开会话
 * 2.长按 接受会话
 */
public class VisitorListActivity extends TreeActivity {
	/**
	 * “等待应答的访客”节点
	 */
	private TreeNode waitingNode;
	/**
	 * “对话中的访客”节点
	 */
	private TreeNode chattingNode;
	/**
	 * “转接中的访客”节点
	 */
	private TreeNode transferNode;
	/**
	 * “邀请中的访客”节点
	 */
	private TreeNode invitingNode;
	/**
	 * “浏览中的访客”节点
	 */
	private TreeNode browsingNode;
	/**
	 * “已离开的访客”节点
	 */
	private TreeNode leftNode;
	/**
	 * 浏览中的访客 最大条数限制
	 */
	private int browsingLimit;
	/**
	 * 已离开的访客 最大条数限制
	 */
	private int leftLimit;


	/**
	 * 定时任务：删除列表中所有已离开的访客
	 */
	private TimerTask autoClearTask;

	/**
	 * 定时任务：转接访客的倒计时
	 */
	private TimerTask transferTimerTask;
	/**
	 * 定时任务：邀请访客的倒计时
	 */
	private TimerTask inviteTimerTask;
	/**
	 * 转接访客的倒计时（秒）
	 */
	private final int transferSeconds = 60;
	/**
	 * 邀请访客的倒计时（秒）
	 */
	private final int inviteSeconds = 180;
	/**
	 * Key：转接的访客id
	 * Value：倒计时秒数
	 */
	private Map<Long, Integer> transferCountdowns = Collections.synchronizedMap(new HashMap<Long, Integer>());
	/**
	 * Key：邀请的访客id
	 * Value：倒计时秒数
	 */
	private Map<Long, Integer> inviteCountdowns = Collections.synchronizedMap(new HashMap<Long, Integer>());

	/**
	 * Every other method reads the header nodes and adapter that initTree creates, so they exist
	 * only when isReady() was true here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_zx);
		if (isReady()) {
			initTree();
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling each task stops its ticks once the activity is gone; nulling the field makes
		// a later start build a new task instead of reusing a cancelled one.
		if (autoClearTask != null) {
			autoClearTask.cancel();
			autoClearTask = null;
		}
		if (transferTimerTask != null) {
			transferTimerTask.cancel();
			transferTimerTask = null;
		}
		if (inviteTimerTask != null) {
			inviteTimerTask.cancel();
			inviteTimerTask = null;
		}
		super.onDestroy();
	}

	/**
	 * 清空公共访客节点并重新加载访客树，注意：主线程中调用
	 */
	public void refreshAll() {
		// Only the public groups are emptied; chatting, transfer and inviting children stay, and
		// refreshVisitors skips any visitor whose id is already in the tree, so those are not
		// added twice.
		clearChildren(waitingNode);
		clearChildren(browsingNode);
		clearChildren(leftNode);
		applyFeatureVisibility();
		refreshVisitors();
	}

	/**
	 * 初始化树
	 */
	private void initTree() {
		// Both caps default to 20 and bound how many browsing and left children are counted; the
		// adapter gets the same values just below.
		browsingLimit = SharedPrefsUtil.getValue(this, "sn_reading", 20);
		leftLimit = SharedPrefsUtil.getValue(this, "sn_leaving", 20);

		listView = (ListView) findViewById(R.id.zxListView);
		// 构建树节点
		List<TreeNode> roots = new ArrayList<TreeNode>();
		// The header id is the status code its children carry, so a visitor with curStatus 4
		// belongs under the node with id 4.
		waitingNode = new TreeNode("等待应答的访客", CommonUtil.toLong("4"));
		roots.add(waitingNode);
		chattingNode = new TreeNode("对话中的访客", CommonUtil.toLong("1"));
		roots.add(chattingNode);
		transferNode = new TreeNode("转接中的访客", CommonUtil.toLong("2"));
		roots.add(transferNode);
		invitingNode = new TreeNode("邀请中的访客", CommonUtil.toLong("3"));
		roots.add(invitingNode);
		browsingNode = new TreeNode("浏览中的访客", CommonUtil.toLong("5"));
		roots.add(browsingNode);
		leftNode = new TreeNode("已离开的访客", CommonUtil.toLong("6"));
		roots.add(leftNode);

		// 设置树适配器
		treeAdapter = new VisitorListTreeAdapter(this, roots);
		treeAdapter.setLimits(browsingLimit, leftLimit);
		// Only these three groups are expanded here; inviting, browsing and left are not.
		treeAdapter.expandNode(waitingNode);
		treeAdapter.expandNode(chattingNode);
		treeAdapter.expandNode(transferNode);
		// invitingNode不展开
		listView.setAdapter(treeAdapter);
		// Counts are set before the first draw and again after every change to the children.
		updateCounts();

		applyFeatureVisibility();
		// 添加定时任务：删除列表中所有已离开的访客
		startAutoClearTimer();

		setupListeners();
	}

	/**
	 * 获得最新访客列表加入树
	 */
	public void refreshVisitors() {

		// Runs on the calling thread, so it must be called on the main thread, as refreshAll is.
		List<TdVisitorInfoMobileForm> visitor_list = getDataCache().getMobileVisitors();
		CommonUtil.logInfo("zx", "设置临时访客对话列表 visitors:" + visitor_list.size());
		for (TdVisitorInfoMobileForm visitor : visitor_list) {

			TreeNode treeItem = treeAdapter.findNodeById(visitor.getRecId());
			// A visitor already in the tree keeps its node; only visitors not yet shown are added.
			if (treeItem != null) continue;

			int curStatus = CommonUtil.intValueOfObject(visitor.getCurStatus());
			// A status outside 1 to 6 leaves -1, so addIndex + 1 places the row at position 0.
			int addIndex = -1;
			switch (curStatus) {
				case 1:
					addIndex = treeAdapter.indexOfNode(chattingNode);
					break;
				case 2:
					addIndex = treeAdapter.indexOfNode(transferNode);
					break;
				case 3:
					addIndex = treeAdapter.indexOfNode(invitingNode);
					break;
				case 4:
					addIndex = treeAdapter.indexOfNode(waitingNode);
					break;
				case 5:
					addIndex = treeAdapter.indexOfNode(browsingNode);
					// A browsing or left visitor that will get a row first hides the row at the
					// limit edge, so adding the new one at the top keeps the group at its limit.
					if (CommonUtil.isVisitorFiltered(this, visitor)) handleOverflowHide(curStatus);
					break;
				case 6:
					addIndex = treeAdapter.indexOfNode(leftNode);
					if (CommonUtil.isVisitorFiltered(this, visitor)) handleOverflowHide(curStatus);
					break;
			}

			// Passing false means no vibration or sound for a reloaded visitor; createVisitorNode
			// also links the node into its header's children at position 0, and the adapter row
			// goes right under the header.
			TreeNode node = createVisitorNode(visitor, false);
			// The third argument is true only for a child of the waiting, chatting or transfer
			// group while that group is collapsed.
			treeAdapter.addNode(addIndex + 1, node, isActiveNode(node));

		}
		updateCounts();
		treeAdapter.notifyDataSetChanged();
	}

	/**
	 * The first four groups count every child; browsing and left go through applyLimit so their
	 * counts never exceed the caps.
	 */
	public void updateCounts() {
		waitingNode.setCount(waitingNode.getChildren().size());
		chattingNode.setCount(chattingNode.getChildren().size());
		transferNode.setCount(transferNode.getChildren().size());
		invitingNode.setCount(invitingNode.getChildren().size());

		applyLimit(browsingNode, browsingLimit);
		applyLimit(leftNode, leftLimit);
	}

	/**
	 * 刷新节点的 显示个数限制
	 */
	public void applyLimit(TreeNode node, int limit) {
		// The count is the smaller of the child count and the limit: 25 children with limit 20
		// give 20, and 7 children give 7.
		node.setCount(node.getChildren().size() <= limit ? node.getChildren().size() : limit);
	}

	/**
	 * 任意一个访客筛选项开启时，标记公共访客节点为已筛选
	 */
	public void applyFeatureVisibility() {
		boolean fvInfoOn = SharedPrefsUtil.getValue(this, "fv_info_on", false);
		boolean fvSiteOn = SharedPrefsUtil.getValue(this, "fv_site_on", false);
		boolean fvSourceOn = SharedPrefsUtil.getValue(this, "fv_source_on", false);

		// The flag follows whether any of the three filter preferences is on; the chatting,
		// transfer and inviting groups are never marked.
		if (!fvInfoOn && !fvSiteOn && !fvSourceOn) {
			waitingNode.setFiltered(false);
			browsingNode.setFiltered(false);
			leftNode.setFiltered(false);
		} else {
			waitingNode.setFiltered(true);
			browsingNode.setFiltered(true);
			leftNode.setFiltered(true);
		}
	}

	/**
	 * 条目更新
	 * ids：oldVisitorId  newVisitorId
	 */
	@Override
	public void handleVisitorChanged(Long[] ids) {
		// ids[0] is the id to look up in the cache and ids[1] a second id whose row is also
		// removed. If the cache has no visitor, the NullPointerException at the next lines is
		// caught below and the tree is left as it was.
		try {
			Long oldVisitorId = ids[0];
			Long newVisitorId = ids[1];
			TdVisitorInfoMobileForm visitor = getDataCache().getMobileVisitor(oldVisitorId);
			int curStatus = CommonUtil.intValueOfObject(visitor.getCurStatus());

			// removeById returns an array read here as [0] the status the removed row had
			// (possibly null) and [1] whether it was visible; handleOverflowAdd uses both.
			Object[] itemJs = (Object[]) treeAdapter.removeById(oldVisitorId);
			Integer oldStatus = (Integer) itemJs[0];
			// 补偿：从限制显示节点的最后面添加
			handleOverflowAdd(itemJs);
			// 移除1
			itemJs = (Object[]) treeAdapter.removeById(newVisitorId);
			// 补偿：从限制显示节点的最后面添加
			handleOverflowAdd(itemJs);

			// 添加1
			int addIndex = -1;
			// Same placement by status as refreshVisitors, including hiding the edge row of a
			// capped group before adding to it.
			switch (curStatus) {
				case 1:
					addIndex = treeAdapter.indexOfNode(chattingNode);
					break;
				case 2:
					addIndex = treeAdapter.indexOfNode(transferNode);
					break;
				case 3:
					addIndex = treeAdapter.indexOfNode(invitingNode);
					break;
				case 4:
					addIndex = treeAdapter.indexOfNode(waitingNode);
					break;
				case 5:
					addIndex = treeAdapter.indexOfNode(browsingNode);
					if (CommonUtil.isVisitorFiltered(this, visitor)) handleOverflowHide(curStatus);
					break;
				case 6:
					addIndex = treeAdapter.indexOfNode(leftNode);
					if (CommonUtil.isVisitorFiltered(this, visitor)) handleOverflowHide(curStatus);
					break;
			}

			// 添加2
			if (addIndex != -1) {
				// bcts is true for every status except 5; for 5 it is true only when the removed
				// row had no status. Example: a visitor going from left (6) to browsing (5) gives
				// false.
				boolean bcts = (curStatus == 5 && oldStatus == null) || (curStatus != 5);
				// Going from waiting (4) to chatting (1) forces false, so accepting a waiting
				// visitor raises no new-dialog alert; any other change uses bcts.
				TreeNode node = createVisitorNode(visitor, curStatus == 1 && NumberUtils.isEqualsInt(oldStatus, 4) ? false : bcts);
				addIndex = addIndex + 1;
				treeAdapter.addNode(addIndex, node, isActiveNode(node));

				updateCounts();
				treeAdapter.notifyDataSetChanged();
				// Blinking is attempted for the cache id after the row is back in the tree, since
				// blinkVisitorIcon looks the node up by id.
				blinkVisitorIcon(oldVisitorId);
			}

		} catch (Throwable e) {
			CommonUtil.logError("咨询列表更新访客树项", e);
		}
	}

	/**
	 * 补偿：从限制显示节点的最后面添加
	 */
	public void handleOverflowAdd(Object[] itemJs) {
		try {
			// Index 1 holds the removed row's visibility and index 0 its old status; a null array
			// throws and is logged in the catch below.
			boolean isVisible = CommonUtil.isTrue(itemJs[1]);

			Integer status = (Integer) itemJs[0];
			if (status != null) {
				TreeNode curNode2 = null;
				int nums2 = 0;
				String msg2 = "";

				// Only the capped groups have a limit; for any other status curNode2 stays null
				// and nothing is refilled.
				switch (status) {
					case 5:
						curNode2 = browsingNode;
						nums2 = browsingLimit;
						msg2 = "浏览中的访客";
						break;
					case 6:
						curNode2 = leftNode;
						nums2 = leftLimit;
						msg2 = "已离开的访客";
						break;
				}

				// A removed row that was already hidden freed no visible slot, so nothing is added
				// back.
				if (!isVisible) {
					CommonUtil.logInfo("zx", msg2 + "有人走了 之前是隐藏的  最大nums：" + nums2);
				} else if (curNode2 != null) {
					List<TreeNode> childrens = curNode2.getChildren();
					int nums = childrens.size();

					CommonUtil.logInfo("zx", msg2 + "有人走了 当前nums：" + nums + "  最大nums：" + nums2);
					if (nums != 0) {
						int addIndex = treeAdapter.indexOfNode(curNode2);
						// Refills the visible slot freed by a removal only while the group still
						// holds at least limit children and is expanded. The first hidden child
						// is inserted at the header row plus limit. Example: header at row 10 and
						// limit 20 give row 30.
						if ((nums >= nums2) && curNode2.isExpanded()) {
							// Index limit - 1 is the last slot of the visible range; with limit 20
							// this reads childrens.get(19). A limit of 0 gives index -1, whose
							// exception is caught and logged.
							TreeNode item = childrens.get(nums2 - 1);
							if (item != null) {
								CommonUtil.logInfo("zx", msg2 + "有人走了 要添加的item：" + item.getTitle() + "  " + item.getId());
								treeAdapter.insertVisibleNode(addIndex + nums2, item);
							}
						}
					}
				}
			}
		} catch (Throwable e) {
			CommonUtil.logError("判断是否还没超出访客最大限制数", e);
		}
	}

	/**
	 * 从限制显示节点的最后面隐藏
	 */
	public void handleOverflowHide(Integer status) {
		try {

			TreeNode curNode = null;
			int nums = 0;
			String msg = "";

			// A null status fails when unboxed for the switch, and the exception is caught below.
			switch (status) {
				case 5:
					curNode = browsingNode;
					nums = browsingLimit;
					msg = "浏览中的访客";
					break;
				case 6:
					curNode = leftNode;
					nums = leftLimit;
					msg = "已离开的访客";
					break;
			}

			if (curNode != null) {
				List childrens = curNode.getChildren();
				int nums2 = childrens.size();

				CommonUtil.logInfo("zx", msg + "有人来了 当前nums：" + nums2 + "  最大nums：" + nums);
				// Once the group already holds limit or more children, the child at index limit -
				// 1 is the last visible one. Example: limit 20 with 20 children hides
				// childrens.get(19) from the adapter rows, making room for the row added at the
				// top.
				if (nums2 >= nums) {
					TreeNode item = (TreeNode) childrens.get(nums - 1);
					if (item != null) {
						CommonUtil.logInfo("zx", msg + "有人来了 要隐藏的item：" + item.getTitle() + "  " + item.getId());
						treeAdapter.removeNode(item);
					}
				}
			}
		} catch (Throwable e) {
			CommonUtil.logError("判断是否超出访客最大限制数", e);
		}
	}

	/**
	 * 节点位于等待、对话或转接节点下，且父节点未展开时为真
	 */
	public boolean isActiveNode(TreeNode node) {
		boolean isActiveNode = false;
		if (node != null) {
			TreeNode node2 = node.getParent();
			Long parentId = node2 == null ? null : node2.getId();
			if (parentId != null) {
				// Headers are matched by id, so only the waiting, chatting and transfer groups can
				// make a node active.
				if (parentId.equals(waitingNode.getId()) || parentId.equals(chattingNode.getId()) || parentId.equals(transferNode.getId())) {
					if (!node2.isExpanded()) {
						isActiveNode = true;
					}
				}
			}
		}
		return isActiveNode;
	}


	/**
	 * @param form
	 * @return 新的树节点
	 */
	public TreeNode createVisitorNode(TdVisitorInfoMobileForm form, boolean isBlinkNewTabItem) {
		TreeNode node = null;
		Integer curCsId = form.getCurCsId();
		Integer curStatus = form.getCurStatus();
		// Any running countdown for this visitor is dropped first; the own-visitor path starts a
		// new one from full for status 2 or 3.
		cancelCountdowns(form.getRecId());
		// A visitor assigned to this agent takes the own-visitor path for any status; other
		// visitors get a node only when their status is set and is not 1, 2 or 3, and otherwise
		// null is returned.
		if (isMyself(curCsId)) {//有客服，并且是自己
			node = createMyVisitorNode(form, isBlinkNewTabItem);
		} else if (curStatus != null && curStatus != 1 && curStatus != 2 && curStatus != 3) {//无客服
			node = createPublicVisitorNode(form, isBlinkNewTabItem);
		}
		return node;
	}

	private TreeNode createMyVisitorNode(TdVisitorInfoMobileForm form, boolean isBlinkNewTabItem) {
		TreeNode node = null;
		try {
			Integer curStatus = form.getCurStatus();
			// Without a status there is no group, so null is returned.
			if (curStatus == null) {
				return node;
			}

			String visitorName = form.getVisitorName();
			Long visitorId = form.getRecId();
			CommonUtil.logInfo("zx", "添加我的访客 recId:" + visitorId + "  visitorName:" + visitorName + "  curStatus:" + curStatus);

			node = new TreeNode(visitorName, visitorId);
			node.setStatus(curStatus);
			node.setDescription(CommonUtil.getSourceDescription(this, form));
			node.setIcon(CommonUtil.getSourceIconByState(form, true));

			// Statuses other than 1, 2 and 3 fall to default, returning a node that has no parent
			// and is in no group.
			switch (curStatus) {
				case 1:// 正在接待：1
					node.setParent(chattingNode);
					// Position 0 keeps the newest visitor at the top of its group.
					chattingNode.addChild(0, node);
					if (isBlinkNewTabItem) {//新客消息：
						alertNewVisitor("newDia");
					}

					// maybeAutoReply is declared to throw InterruptedException; any exception is
					// caught and logged below, leaving the node already built and linked.
					maybeAutoReply(visitorId);	// 客服自动回复
					// 新接 接待的通知
					NotificationHelper.getInstance().showMessageNotification(this, visitorId, "您有一个新到对话 ", 1);
					break;
				case 2: // 转接：2
					node.setParent(transferNode);
					transferNode.addChild(0, node);
					if (isBlinkNewTabItem) {//转接消息：
						alertNewVisitor("newDia");
					}
					// 转接 接待的通知
					NotificationHelper.getInstance().showMessageNotification(this, visitorId, "您有一个转接对话,等待您接受", 2);
					// Starts or resets this visitor's 60-second transfer countdown.
					startTransferCountdown(visitorId);
					break;
				case 3: // 邀请：3
					node.setParent(invitingNode);
					invitingNode.addChild(0, node);
					// Starts or resets this visitor's 180-second invitation countdown.
					startInviteCountdown(visitorId);
					break;
				default:
					break;
			}
		} catch (Throwable ex) {
			CommonUtil.logError("新添加我的访客", ex);
		}
		return node;
	}

	private TreeNode createPublicVisitorNode(TdVisitorInfoMobileForm form, boolean isBlinkNewTabItem) {
		TreeNode node = null;
		try {
			// A visitor for which isVisitorFiltered returns false gets no node.
			if (!CommonUtil.isVisitorFiltered(this, form)) {
				return node;
			}
			Integer curStatus = form.getCurStatus();
			if (curStatus == null) {
				return node;
			}

			String visitorName = form.getVisitorName();
			Long visitorId = form.getRecId();
			node = new TreeNode(visitorName, visitorId);
			node.setStatus(curStatus);
			node.setDescription(CommonUtil.getSourceDescription(this, form));
			// false picks the public-visitor icon, where createMyVisitorNode passes true.
			node.setIcon(CommonUtil.getSourceIconByState(form, false));

			switch (curStatus) {
				case 4: // 等待：4
					node.setParent(waitingNode);
					waitingNode.addChild(0, node);
					if (isBlinkNewTabItem) {//新客消息：
						alertNewVisitor("newDia");
					}
					// 待接接待的通知
					NotificationHelper.getInstance().showMessageNotification(this, visitorId, "访客请求对话,正在等待应答", 1);
					break;
				case 5: // 浏览：5
					node.setParent(browsingNode);
					browsingNode.addChild(0, node);
					break;
				case 6: // 离开：6
					node.setParent(leftNode);
					leftNode.addChild(0, node);
					break;
				default:
					break;
			}

		} catch (Throwable ex) {
			CommonUtil.logError("新添加公共的访客", ex);
		}
		return node;
	}

	/**
	 * 咨询列表 闪动访客图标任务
	 */
	@Override
	public void blinkVisitorIcon(Long visitorId) {
		try {
			boolean bcts = false;
				// The record store may be absent; the group state is read only when it exists and
				// has chat records for this visitor.
				if (getRecordDao() != null && getRecordDao().hasVisitorChatted(visitorId)) {
					TreeNode treeNode = treeAdapter.findNodeById(visitorId);
					if (treeNode != null) {
						TreeNode pTreeNode = treeNode.getParent();
						bcts = (pTreeNode != null) ? pTreeNode.isExpanded() : false;
					}
				}
			// Blinking happens only for a visitor with dialog records in the local store whose
			// group is expanded.
			if (!bcts) return;

			Timer timer = CommonUtil.getTimer();
			// Timer.purge removes cancelled tasks from the timer's queue before a new one is
			// scheduled.
			timer.purge();

			// 创建定时任务
			TreeNode node = treeAdapter.findNodeById(visitorId);
			if (node != null) {
				boolean isBlinking = CommonUtil.isTrue(node.getBlink());
				// The blink flag keeps a second task from being scheduled for a node that is
				// already blinking.
				if (!isBlinking) {
					node.setBlink(true);
					// Starts after 1 ms and repeats every 800 ms; when it stops is up to
					// VisitorBlinkTask.
					timer.schedule(new VisitorBlinkTask(treeAdapter, listView, node), 1L, 800L); // 一开始就执行
				}
			}
		} catch (Throwable ex) {
			CommonUtil.logError("咨询列表 闪动访客图标任务", ex);
		}
	}

	public void setLimits(int browsingLimit2, int leftLimit2) {
		treeAdapter.setLimits(browsingLimit2, leftLimit2);
		// The adapter already has both new limits; toggling a changed group's header twice returns
		// it to its former open or closed state, and the header index is looked up again after the
		// first toggle.
		if (browsingLimit2 != this.browsingLimit) {
			this.browsingLimit = browsingLimit2;
			int index = treeAdapter.indexOfNode(browsingNode);
			treeAdapter.toggleNode(index);
			index = treeAdapter.indexOfNode(browsingNode);
			treeAdapter.toggleNode(index);
			applyLimit(browsingNode, this.browsingLimit);
		}

		if (leftLimit2 != this.leftLimit) {
			this.leftLimit = leftLimit2;
			int index = treeAdapter.indexOfNode(leftNode);
			treeAdapter.toggleNode(index);
			index = treeAdapter.indexOfNode(leftNode);
			treeAdapter.toggleNode(index);
			applyLimit(leftNode, this.leftLimit);
		}
	}

	public void clearLeftVisitors() {
		clearChildren(leftNode);
		// The count is set to 0 directly rather than through applyLimit.
		leftNode.setCount(0);
	}

	/**
	 * 设置列表监听器
	 * 1.单击 打开会话
	 * 2.长按 接受会话
	 */
	@Override
	public void setupListeners() {
		super.setupListeners();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				VisitorTreeAdapter treeAdapter = (VisitorTreeAdapter) parent.getAdapter();
				TreeNode item = (TreeNode) treeAdapter.getItem(position);
				Long recId = item.getId();
				Integer status = item.getStatus();
				CommonUtil.logInfo("tree", "触发单击事件  recId:" + recId + "  status:" + status);
				// Only visitor nodes get a status; header rows have none and take the toggle
				// branch below.
				if (status != null) {

					// For an own dialog, message 51 with the visitor id runs straight through
					// MainHandler's dispatchMessage on this thread, then the row is selected and
					// the session's active id cleared. Any other visitor opens VisitorDataActivity
					// with the id under the "item" extra.
					if (isMyDialog(recId)) {
						Message message = new Message();
						message.what = 51;
						message.obj = recId;
						MainHandler.getInstance().dispatchMessage(message);

						treeAdapter.setSelectedId(recId);
						DialogController.getInstance().getSession().setActiveRecId(null);
					} else {
						Intent intent = new Intent(VisitorListActivity.this, VisitorDataActivity.class);
						intent.putExtra("item", recId);
						startActivity(intent);
					}

				} else {
					treeAdapter.toggleNode(position);
					scrollToPosition(position);
				}
			}
		});

		// 条目长按事件
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				VisitorTreeAdapter treeAdapter = (VisitorTreeAdapter) parent.getAdapter();
				TreeNode item = (TreeNode) treeAdapter.getItem(position);
				Long recId = item.getId();
				Integer status = item.getStatus();
				CommonUtil.logInfo("tree", "触发长按事件 recId:" + recId + "  status:" + status);
				// Returning false for a header row leaves the long press unhandled, so the list
				// can run its default handling.
				if (status == null) {
					return false;
				}
				boolean isHandled = false;
				// Waiting (4) and transfer (2) visitors are accepted and then reported through
				// message 51; browsing (5) visitors are invited; other statuses return false.
				if (status.equals(4)) { // 待接
					DialogController.getInstance().acceptDialog(recId);
					sendVisitorRemoved(recId);
					isHandled = true;
				} else if (status.equals(2)) { // 待接转接访客
					DialogController.getInstance().acceptTransfer(recId);
					sendVisitorRemoved(recId);
					isHandled = true;
				} else if (status.equals(5)) { // 向访客发起邀请
					DialogController.getInstance().inviteVisitor(recId);
					isHandled = true;
				}
				return isHandled;
			}
		});
	}

	private void sendVisitorRemoved(Long recId) {
		// The active id is cleared before message 51 is dispatched, the reverse of the
		// single-click order.
		DialogController.getInstance().getSession().setActiveRecId(null); //清空当前对话
		Message message = new Message();
		message.what = 51;
		message.obj = recId;
		MainHandler.getInstance().dispatchMessage(message);
	}

	/**
	 * 通过listView的方式滚动到指定的position
	 */
	public void scrollToPosition(int position) {
		// Position -1 means no row; a row already between the first and last visible positions is
		// not scrolled to.
		if (position != -1) {
			int first = listView.getFirstVisiblePosition();
			int last = listView.getLastVisiblePosition();
			if (position < first || position > last) {
				// Posting the scroll runs it on the UI thread after the current event, once the
				// toggled rows are in place.
				listView.post(new Runnable() {
					@Override
					public void run() {
						listView.setSelection(position);
						listView.clearFocus();
					}
				});
			}
		}
	}

	/**
	 * 新客消息：振动及声音提醒
	 */
	public void alertNewVisitor(String newinfo) {
		//根据设置项:在设定时段内，关闭声音及震动提示
		boolean ad_isOpen = SharedPrefsUtil.getValue(context, "ad_isOpen", false);
		// The quiet period defaults to 23:00 to 08:00 but only applies when ad_isOpen is set.
		String ad_beginTime = SharedPrefsUtil.getValue(context, "ad_beginTime", "23:00");
		String ad_endTime = SharedPrefsUtil.getValue(context, "ad_endTime", "08:00");
		if (ad_isOpen && CommonUtil.isInTimeRange(ad_beginTime, ad_endTime)) {
			return;
		}

		boolean open = SharedPrefsUtil.getValue(context, "sas_shakeAlert", true);
		if (open) {
			// Vibrates for 1000 ms; vibration and sound each default to on and are checked on
			// their own.
			VibratorHelper.vibrate(context, 1000);
		}

		open = SharedPrefsUtil.getValue(context, "sas_soundAlert", true);
		if (open) {
			SoundPlayer sp2 = SoundPlayer.getInstance();
			// The sound played is picked by the key passed in, such as "newDia".
			sp2.play(newinfo);
        }
    }

    public void startAutoClearTimer() {
        // A Handler built without a Looper binds to the calling thread's Looper, so when this is
        // called from onCreate the removals below run on the main thread while the scan runs on
        // the timer thread.
        final Handler handler5 = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                List<Long> recIds = (List<Long>) msg.obj;
                // The timer sends a message on every tick; an empty id list changes nothing.
                if (recIds.size() != 0) {
					treeAdapter.removeChildrenByIds(leftNode, recIds);
					applyLimit(leftNode, leftLimit);
					treeAdapter.notifyDataSetChanged();
				}
                return true;
            }
        });

        // Any earlier auto-clear task is cancelled so that only one runs at a time.
        Timer timer = CommonUtil.getTimer();
        timer.purge();
        if (autoClearTask != null) {
            autoClearTask.cancel();
            autoClearTask = null;
        }
        autoClearTask = new TimerTask() {
            @Override
			public void run() {
                try {
                    // Auto-clear defaults to on with a 30-minute threshold, read again on each
                    // tick so changed preferences take effect.
                    boolean isAutoClear = SharedPrefsUtil.getValue(VisitorListActivity.this, "ac_autoclear_on", true);
                    if (isAutoClear) {
                        int setTime = SharedPrefsUtil.getValue(VisitorListActivity.this, "ac_autoclear_time", 30);
                        // Minutes are turned into seconds: the default 30 gives 1800.
                        int sodt = setTime * 60;
                        List<TdVisitorInfoMobileForm> leftVisitors = getDataCache().getMobileVisitorsByStatus(Integer.valueOf(6));
                        List<Long> recIds = new ArrayList<Long>();

                        Date nowTime_date = new Date();
                        for (TdVisitorInfoMobileForm visitor : leftVisitors) {
                            if (visitor == null) continue;
                            Long visitorId = visitor.getRecId();
                            String visitorName = visitor.getVisitorName();
                            if (visitorId == null) continue;
                            Date leaveDate = visitor.getLeaveTime();

                            if (leaveDate == null) {
                                continue;
                            }

                            // Seconds since the visitor left; for example, leaving 1900 s ago with
                            // a 1800 s threshold gives a visitor that is removed.
                            long ls = (nowTime_date.getTime() - leaveDate.getTime()) / 1000;
                            if (ls >= sodt && visitorId != null) {
								recIds.add(visitorId);
								// Clearing the leave time makes any later tick skip this visitor
								// at the null check above.
								visitor.setLeaveTime(null);
                            }
                            CommonUtil.logInfo("timer", "删除离开的访客 recId:" + visitorId + " 已离开秒数：" + ls + " 设置数：" + sodt + " visitorName:" + visitorName);
                        }

                        CommonUtil.logInfo("timer", "删除离开的访客 recIds:" + recIds);
                        Message message = new Message();
                        message.obj = recIds;
                        handler5.sendMessage(message);

                        // The cache is updated on the timer thread, while the rows are removed
                        // when the handler runs.
                        getDataCache().removeVisitors(recIds);
                    }
                } catch (Throwable ex) {
                    CommonUtil.logError("删除对话列表中所有已离开的访客", ex);
                }
            }
        };
		// First run after 30 s, then every 60 s.
		timer.schedule(autoClearTask, 3000 * 10L, 1000 * 60L);//延迟30秒，每1分钟执行
    }

    public void startTransferCountdown(Long recId) {
        Timer timer = CommonUtil.getTimer();
        timer.purge();
        if (recId == null) {
            return;
        }
        // Each call sets or resets this visitor to 60; one shared task counts down every entry,
        // and it is created only when none is running.
        transferCountdowns.put(recId, transferSeconds);
        if (transferTimerTask == null) {
            transferTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // 遍历副本，循环中可安全移除
                    for (Map.Entry<Long, Integer> set : copyOf(transferCountdowns).entrySet()) {
                        Long visitorId = set.getKey();
                        // Each tick lowers a copy of the value by one, and putIfStillCounting
                        // writes it back only if the entry was not removed meanwhile, for example
                        // by cancelCountdowns.
                        Integer seconds = set.getValue() - 1;
                        putIfStillCounting(transferCountdowns, visitorId, seconds);
                        TdVisitorInfoMobileForm visitor = getDataCache().getMobileVisitor(visitorId);
                        CommonUtil.logInfo("timer", "转接中的访客 " + "seconds:" + seconds + "  visitor:" + (visitor == null ? null : visitor.getRecId() + " - " + visitor.getVisitorName()));

                        // A visitor missing from the cache or lacking a status or agent stops
                        // being counted.
                        if (visitor == null || visitor.getCurStatus() == null || visitor.getCurCsId() == null) {
							transferCountdowns.remove(visitorId);
							continue;
						}

						// The countdown acts only while the visitor is still in transfer with this
						// agent; otherwise the entry keeps counting without sending.
						if (visitor.getCurStatus().intValue() == 2 && NumberUtils.isEqualsInt(visitor.getCurCsId(), getMyCustomerId())) {
							try {
                                // The first tick runs at once and gives 59, so the 61st tick gives
                                // -1 and the message goes out about 60 s after the start. The
                                // entry is removed only after a send that did not throw.
                                if (seconds <= -1) {
									MessageBean messageBean = new MessageBean();
									messageBean.setActionType(1);
									messageBean.setReceiverIds("" + visitorId);
									messageBean.setSenderId(getMyCustomerId());
									messageBean.setSenderName(getMyNickName());
									messageBean.setMsgType(52);
									messageBean.setLanguageType(visitor.getLanguage());

                                    SocketClient.getInstance().sendMessage(messageBean);
                                    transferCountdowns.remove(visitorId);
                                }
                            } catch (Exception ex) {
                                CommonUtil.logError("自动将【转接中】的访客更改为【等待中】", ex);
                            }
                        }
                    }
                }
            };
            // Starts now and ticks every 1000 ms.
            timer.schedule(transferTimerTask, new Date(), 1000L); // 一开始就执行
        }
    }

    public void startInviteCountdown(Long recId) {
        Timer timer = CommonUtil.getTimer();
        timer.purge();
        if (recId == null) {
            return;
        }
        // Each call sets or resets this visitor to 180 seconds; as with transfers, one shared task
        // counts all entries.
        inviteCountdowns.put(recId, inviteSeconds);
        if (inviteTimerTask == null) {
            inviteTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // 遍历副本，循环中可安全移除
                    for (Map.Entry<Long, Integer> set : copyOf(inviteCountdowns).entrySet()) {
                        Long visitorId = set.getKey();
                        Integer seconds = set.getValue() - 1;
                        putIfStillCounting(inviteCountdowns, visitorId, seconds);
						TdVisitorInfoMobileForm visitor = getDataCache().getMobileVisitor(visitorId);
                        CommonUtil.logInfo("timer", "邀请中的访客 " + "seconds:" + seconds + "  visitor:" + (visitor == null ? null : visitor.getRecId() + " - " + visitor.getVisitorName()));

                        if (visitor == null || visitor.getCurStatus() == null || visitor.getCurCsId() == null) {
                            inviteCountdowns.remove(visitorId);
                            continue;
                        }

                        // Acts only while the visitor is still invited by this agent.
                        if (visitor.getCurStatus().intValue() == 3 && NumberUtils.isEqualsInt(getMyCustomerId(), visitor.getCurCsId())) {
                            try {
                                if (seconds <= -1) {
									// When the connect state is not 2, nothing is sent and the
									// entry stays, so the message is tried again on each later
									// tick with an ever lower count.
									if (SocketClient.getInstance().getConnectState() == 2) {
										MessageBean messageBean = new MessageBean();
										messageBean.setActionType(1);
										messageBean.setReceiverIds("" + visitorId);
										messageBean.setSenderId(getMyCustomerId());
										messageBean.setSenderName(getMyNickName());
										messageBean.setSiteId(visitor.getSiteId());
										messageBean.setMsgType(57);

                                        SocketClient.getInstance().sendMessage(messageBean);
                                        inviteCountdowns.remove(visitorId);
                                    }
                                }
                            } catch (Exception ex) {
                                CommonUtil.logError("自动将【邀请中】的访客更改为【浏览中】", ex);
                            }
                        }
                    }
                }
            };
            timer.schedule(inviteTimerTask, new Date(), 1000L);
        }
    }

    public void cancelCountdowns(Long recId) {
        if (recId == null) return;
        // Removing the last entry of a map cancels its task and nulls the field, so the next start
        // schedules a new one.
        inviteCountdowns.remove(recId);
        transferCountdowns.remove(recId);
        if (inviteCountdowns.size() == 0) {
            if (inviteTimerTask != null) {
                inviteTimerTask.cancel();
                inviteTimerTask = null;
            }
        }
        if (transferCountdowns.size() == 0) {
            if (transferTimerTask != null) {
                transferTimerTask.cancel();
                transferTimerTask = null;
            }
        }
	}

	private static Map<Long, Integer> copyOf(Map<Long, Integer> map) {
		// A synchronized map must be locked by hand while it is iterated; the HashMap copy
		// constructor iterates it, and the copy lets the timer loop remove entries from the map
		// itself.
		synchronized (map) {
			return new HashMap<Long, Integer>(map);
		}
	}

	/** 倒计时未被取消时才写回新的秒数 */
	private static void putIfStillCounting(Map<Long, Integer> map, Long visitorId, Integer seconds) {
		// The check and the put run under the map's own lock, so a removal from another thread
		// cannot happen between them and an entry is never put back.
		synchronized (map) {
			if (map.containsKey(visitorId)) map.put(visitorId, seconds);
		}
	}

	/**
	 * 客服自动回复的检查
	 */
	private void maybeAutoReply(Long visitorId) throws InterruptedException {
		// The rest is skipped when the cache has the AF_WEB2016 feature.
		boolean hasAutoReply = getDataCache().hasFeature(FeatureFlag.AF_WEB2016.name());
		if (hasAutoReply) return;

		TdVisitorInfoMobileForm visitor = getDataCache().getMobileVisitor(visitorId);
		// Only a visitor found in the cache and assigned to this agent goes on.
		if (visitor == null || !NumberUtils.isEqualsInt(getMyCustomerId(), visitor.getCurCsId())) {
			return;
		}

		Integer status = visitor.getCurStatus();
		if (NumberUtils.isEqualsInt(status, 1)) {
			SharedPrefsUtil.getValue(this, "ar_autoResponse_on", true);
		}
	}

	public void refreshAdapter() {
		// treeAdapter is set only in initTree, so it stays null when onCreate skipped building the
		// tree.
		if (treeAdapter != null)
			treeAdapter.notifyDataSetChanged();
	}


}
