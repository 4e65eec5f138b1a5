/*
 * Shows monitored agents as groups in an expandable list, with each agent's mobile, Weixin and SDK
 * visitors as children. loadCustomers rebuilds the groups in status order, reads visitors on a
 * worker thread and builds their items back on the UI thread. The add and create methods filter
 * visitors by status and skip record ids already held, then attach each new item to its agent's
 * child list. groupList and childLists are index-aligned lists shared with the adapter, and the
 * two agent-id maps point to the same objects, so edits made through either show up once refresh
 * notifies the adapter. Weixin and SDK items also download their records asynchronously and then
 * update themselves.
 */
package android.jalsavel.zap.listview;

import android.annotation.SuppressLint;
import android.comm.util.SharedPrefsUtil;
import android.content.Context;
import android.jalsavel.R;
import android.jalsavel.activity2013.StickyHeaderListView;
import android.jalsavel.chat.DialogController;
import android.jalsavel.callback.AdapterCallback;
import android.jalsavel.widget.FloatingHeaderHelper;
import android.jalsavel.model.ChildItem;
import android.jalsavel.model.DialogItem;
import android.jalsavel.model.GroupItem;
import android.jalsavel.model.MobileDialogItem;
import android.jalsavel.model.SdkDialogItem;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.HtmlUtils;
import android.jalsavel.util.HttpManager;
import android.jalsavel.zap.activity.DialogSdkActivity;
import android.jalsavel.activity2013.VisitorListDialogPage;
import android.jalsavel.activity.WeixinDialogPage;
import android.jalsavel.zap.activity.VisitorDataActivity;
import android.jalsavel.zap.adapter.OnlineListAdapter;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoMobileForm;
import cn.jalsavel.web.form.sdk.SdkTdDialogRecordForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxDialogRecordForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Also acts as its own child-click listener, opening a different page depending on the type of the
 * clicked item.
 */
public class OLMonitorListView extends StickyHeaderListView implements ExpandableListView.OnChildClickListener {

	/**
	 * Group headers, one per monitored agent. Position i matches childLists position i, so every
	 * insert or remove must touch both lists at the same index.
	 */
	private List<GroupItem> groupList = new ArrayList<GroupItem>();
	/**
	 * Holds the same List instances stored in childListsByAgentId, so adding an item through the
	 * map changes what the adapter shows.
	 */
	private List<List<?>> childLists = new ArrayList<List<?>>();
	/**
	 * Agent id to that agent's child list, used to route a new visitor item to its group without
	 * searching groupList.
	 */
	private Map<Integer, List<DialogItem>> childListsByAgentId = new ConcurrentHashMap<Integer, List<DialogItem>>();
	/**
	 * Agent id to group header, used by onCustomerStatusChanged to find the group to move.
	 */
	private ConcurrentHashMap<Integer, GroupItem> groupsByCustomerId = new ConcurrentHashMap<Integer, GroupItem>();

	public OLMonitorListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerHandler = new FloatingHeaderHelper(this, R.layout.zap_item_group_online);
		// The adapter keeps references to groupList and childLists. Those lists are only cleared
		// and refilled, never reassigned, so the adapter always sees current data.
		adapter = new OnlineListAdapter(context, groupList, childLists);
		this.setAdapter(adapter);
		// The floating header reads group data through the same adapter that backs the list.
		headerHandler.setAdapterCallback((AdapterCallback) adapter);
		setOnChildClickListener(this);
	}

	@Override
	public void setEmptyView(View view) {
		// Only fills the title TextView inside the given view with the no-data string.
		TextView textView = (TextView) view.findViewById(R.id.title);
		textView.setText(R.string.nodata_ol_monitorlist);
	}

	/**
	 * 加载我的客服分组对象
	 */
	public void loadCustomers() {
		// Clears the item maps and both lists first, so calling this again rebuilds everything
		// rather than appending duplicate groups.
		this.resetItemMaps();
		final List<PcCustomerInfo> customerList = getMemoryService().getMonitorCustomers();
		if (customerList == null || customerList.size() == 0) {
			// With no monitored agents the whole panel is hidden and no visitor loading starts.
			this.parentView.setVisibility(View.GONE);
		} else {
			// Ascending by numeric status, so agents in status 1 come first, then 2, then 3. This
			// is the same order onCustomerStatusChanged keeps when it moves a group.
			Collections.sort(customerList, new Comparator<PcCustomerInfo>() {
				@Override
				public int compare(PcCustomerInfo lhs, PcCustomerInfo rhs) {
					return compareByStatus(lhs, rhs);
				}

				public int compareByStatus(PcCustomerInfo lhs, PcCustomerInfo rhs) {
					return CommonUtil.intValueOfObject(lhs.getStatus()) - CommonUtil.intValueOfObject(rhs.getStatus());
				}

			});

			// 0显示“账号”，1显示“昵称”，其他显示“账号[昵称]”
			int onlineSetting = SharedPrefsUtil.getValue(context, "setting_display_name", 0);

			// A single builder is reused for every label and reset with setLength(0) on each pass.
			StringBuilder builder = new StringBuilder();
			for (PcCustomerInfo c : customerList) {
				builder.setLength(0);
				if (onlineSetting == 0) {
					builder.append(c.getUserName());
				} else if (onlineSetting == 1) {
					builder.append(c.getNickName());
				} else {
					builder.append(c.getUserName());
					// The bracketed nickname is added only when it is non-empty. For example, user
					// "u1" with nickname "n1" gives "u1[n1]", and with an empty nickname just
					// "u1".
					if (!c.getNickName().isEmpty()) {
						builder.append("[").append(c.getNickName()).append("]");
					}
				}
				GroupItem group = new GroupItem(builder.toString());
				group.setStatus(c.getStatus());
				List<DialogItem> childList = new ArrayList<DialogItem>();
				Integer agentId = c.getCustomerId();
				// The same childList object goes into the map and into childLists, which keeps the
				// map and the adapter's data in step.
				this.childListsByAgentId.put(agentId, childList);
				this.groupsByCustomerId.put(agentId, group);
				this.childLists.add(childList);
				this.groupList.add(group);
			}
			// The Handler is bound to the thread that called loadCustomers, and its callback runs
			// refresh for any message it receives.
			final Handler handler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					refresh();
					return false;
				}
			});
			// Visitors are read off the calling thread and turned into items back on it. isBottom
			// is true so each one is appended and the loaded order is kept. The adapter is
			// notified once, at the end.
			new Thread(new Runnable() {
				@Override
				public void run() {
					final List<TdVisitorInfoMobileForm> mobileVisitorList = getMemoryService().getMobileVisitors();
					final List<WxVisitorDialogForm> wxVisitorList = getMemoryService().getWxDialogs();
					final List<SdkTdVisitorInfoForm> sdkVisitorList = getMemoryService().getSdkVisitors();
					// The posted runnable and the later empty message go to the same queue in
					// order, so the items are built before refresh runs.
					handler.post(new Runnable() {
						@Override
						public void run() {
					//手机
					if (mobileVisitorList != null && mobileVisitorList.size() > 0) {
						for (TdVisitorInfoMobileForm visitor : mobileVisitorList) {
							addMobileVisitor(visitor, true);
						}
					}
					//微信
					if (wxVisitorList != null && wxVisitorList.size() > 0) {
						for (WxVisitorDialogForm visitor : wxVisitorList) {
							addWeixinVisitor(visitor, true);
						}
					}
					//SDK
					if (sdkVisitorList != null && sdkVisitorList.size() > 0) {
						for (SdkTdVisitorInfoForm visitor : sdkVisitorList) {
							addSdkVisitor(visitor, true);
						}
					}
						}
					});
					handler.sendEmptyMessage(1);
				}
			}).start();
		}
	}

	/**
	 * 更新访客列表
	 */
	public void refreshVisitorItems(Long[] recIds) {
		if (recIds != null) {
			// recIds[0] is the record to rebuild. recIds[1], if not null, is a second record that
			// is only removed.
			Long fromRecId = recIds[0];
			Long toRecId = recIds[1];
			if (toRecId != null) {
				this.removeVisitorItem(toRecId);
			}
			// Removing first and then re-adding lets the item be rebuilt from current memory state
			// and placed under its current agent.
			this.removeVisitorItem(fromRecId);
			// The same id is looked up in all three visitor stores. Each store that has it is
			// passed to its add method, which still filters by status and agent.
			TdVisitorInfoMobileForm mobileVisitor = getMemoryService().getMobileVisitor(fromRecId);
			WxVisitorDialogForm weixinVisitor = getMemoryService().getWxDialog(fromRecId);
			SdkTdVisitorInfoForm sdkVisitor = getMemoryService().getSdkVisitor(fromRecId);
			if (mobileVisitor != null) {
				//添加手机访客
				this.addMobileVisitor(mobileVisitor, false);
			}
			if (weixinVisitor != null) {
				//添加微信访客
				this.addWeixinVisitor(weixinVisitor, false);
			}
			if (sdkVisitor != null) {
				//添加SDK访客
				this.addSdkVisitor(sdkVisitor, false);
			}
			this.refresh();
		}
	}

	/**
	 * 更新客服状态分组
	 */
	public void onCustomerStatusChanged(Integer agentId) {
		// A group is moved only when the agent exists in memory and already has a group here;
		// otherwise nothing changes.
		List<DialogItem> returnVisitorItems = null;
		PcCustomerInfo customer = getMemoryService().getCustomerById(agentId);
		if (customer != null) {
			GroupItem oldGroup = null;
			if (this.groupsByCustomerId != null) {
				oldGroup = this.groupsByCustomerId.get(agentId);
				returnVisitorItems = this.childListsByAgentId.get(agentId);
			}
			if (oldGroup != null) {
				int index = this.groupList.indexOf(oldGroup);
				// The group and its child list are removed at the same index to keep the two lists
				// aligned before reinsertion.
				this.childLists.remove(index);
				this.groupList.remove(index);
				int status = customer.getStatus().intValue();
				oldGroup.setStatus(status);
				// New position by status: 1 goes to the top, 2 after all status-1 groups, 3 after
				// all status-1 and status-2 groups, and any other status to the end. For example,
				// with statuses [1,1,2,3], moving the status-3 agent to 2 first leaves [1,1,2];
				// countByStatus then returns 2, giving [1,1,new,2].
				switch (status) {
				case 1:
					index = 0;
					break;
				case 2:
					index = this.countByStatus(this.groupList, status);
					break;
				case 3:
					index = this.countByStatus(this.groupList, status);
					break;
				default:
					index = -1;
					break;
				}
				// If no child list is mapped for the agent, an empty one is inserted so childLists
				// stays the same length as groupList.
				if (returnVisitorItems == null) {
					returnVisitorItems = new ArrayList<DialogItem>();
				}
				if (index == -1) {
					this.childLists.add(returnVisitorItems);
					this.groupList.add(oldGroup);
				} else {
					this.childLists.add(index, returnVisitorItems);
					this.groupList.add(index, oldGroup);
				}
				this.refresh();
			}
		}
	}

	/**
	 * 更新手机对话访客列表item
	 */
	public void updateMobileDialogItem(TdDialogRecordForm record) {
		// Records with empty content never change the item.
		if (!CommonUtil.isEmpty(record.getRecContent())) {
			Long recId = record.getRecId();
			if (recId != null) {
				TdVisitorInfoMobileForm mobileVisitor = getMemoryService().getMobileVisitor(recId);
				// Skips visitors whose current agent id equals getMyId(). Only items already in
				// the list are updated; a missing item is not created here.
				if (mobileVisitor != null && !NumberUtils.isEqualsInt(mobileVisitor.getCurCsId(), getMyId())) {
					DialogItem item = findItemById(recId);
					if (item != null) {
						int recType = record.getRecType();
						// Only record types 1, 2 and 5 change the preview. Any other type leaves
						// the item untouched and does not refresh.
						if (recType == 2 || recType == 1 || recType == 5) {//检测内容变化
							// The local mark is true only when the record's local status is 10 and
							// is cleared otherwise, so every matching record resets it.
							if (NumberUtils.isEqualsInt(record.getLocalStatus(), 10)) {
								item.setLocalMark(true);
							} else {
								item.setLocalMark(false);
							}
							if (recType == 5) {//转换html内容
								item.setContent(HtmlUtils.toPlainText(record.getRecContent()));
							} else {
								item.setContent(record.getRecContent());

							}
							// The stored time and its friendly label are both taken from the
							// record's add time.
							item.setLastTime(record.getAddTime());
							item.setTimeText(CommonUtil.friendlyDateLabel(record.getAddTime()));
							this.refresh();
						}
					}
				}
			}
		}
	}

	/**
	 * 更新微信对话访客列表item
	 */
	public void updateWeixinDialogItem(WxDialogRecordForm record) {
		if (record != null) {
			try {
				Long recId = record.getRecId();
				// Any exception in this lookup or update, including a failed cast, is caught and
				// logged, so one bad record does not stop the caller.
				ChildItem wxItem = (ChildItem) findItemById(recId);
				if (wxItem != null) {
					int recType = record.getRecType();
					if (recType == 2 || recType == 1) {//检测内容变化
						if (NumberUtils.isEqualsInt(10, record.getLocalStatus())) {
							wxItem.setLocalMark(true);
						} else {
							wxItem.setLocalMark(false);
						}
						// The preview text depends on the item's verified and service-account
						// flags that createWeixinItem set earlier.
						String content = HtmlUtils.getWxRecordText(record, wxItem.isVerifiedAccount(), wxItem.isServiceAccount());
						wxItem.setContent(content);
						this.refresh();
					}
				}
			} catch (Exception e) {
				CommonUtil.logError("更新微信对话访客item出错！", e);
			}
		}
	}

	/**
	 * 更新sdk对话访客列表item
	 */
	public void updateSdkDialogItem(SdkTdDialogRecordForm record) {
		if (record != null) {
			try {
				Long recId = record.getRecId();
				DialogItem item = findItemById(recId);
				if (item != null) {
					int recType = record.getRecType();
					if (recType == 2 || recType == 1) {// 检测内容变化
						if (NumberUtils.isEqualsInt(10, record.getLocalStatus())) {
							item.setLocalMark(true);
						} else {
							item.setLocalMark(false);
						}
						// Unlike the Weixin update, this also moves the time label forward to the
						// record's add time.
						item.setLastTime(record.getAddTime());
						item.setTimeText(CommonUtil.friendlyDateLabel(record.getAddTime()));
						item.setContent(HtmlUtils.getSdkRecordText(record));
						this.refresh();
					}
				}
			} catch (Exception e) {
				CommonUtil.logError("更新SDK对话访客item出错！", e);
			}
		}
	}

	/**
	 * 用新名称更新Item
	 */
	public void updateItemName(Long recId, String newName) {
		// An empty newName keeps the old name, but a mobile item still gets its source icon
		// recomputed and the list still refreshes.
		DialogItem item = findItemById(recId);
		if (item != null) {
			if (CommonUtil.isNotEmpty(newName)) {
				item.setName(newName);
			}
			if (item instanceof MobileDialogItem) {
				TdVisitorInfoMobileForm visitor = getMemoryService().getMobileVisitor(recId);
				if (visitor != null) {
					((MobileDialogItem) item).setSourceIcon(CommonUtil.getSourceIconByState(visitor, true));
				}
			}
			this.refresh();
		}
	}

	/**
	 * 添加手机端访客
	 */
	@SuppressLint("ResourceAsColor")
	private void addMobileVisitor(TdVisitorInfoMobileForm mobileVisitor, boolean isBottom) {
		if (mobileVisitor != null) {
			Integer curStatus = mobileVisitor.getCurStatus();
			Integer curCsId = mobileVisitor.getCurCsId();
			// A mobile visitor is shown only when its current status is 1 and isMyCustomer is
			// false for its current agent id.
			if (NumberUtils.isEqualsInt(curStatus, 1) && !this.isMyCustomer(curCsId)) {
				createMobileItem(mobileVisitor, isBottom);
			}
		}
	}

	/**
	 * 添加微信端访客
	 */
	@SuppressLint("ResourceAsColor")
	private void addWeixinVisitor(WxVisitorDialogForm weixinVisitor, boolean isBottom) {
		if (weixinVisitor != null) {
			// For Weixin, the dialog status is used as the status, and curCusId rather than
			// curCsId identifies the agent.
			Integer status = CommonUtil.intValueOfObject(weixinVisitor.getDialogStatus());
			Integer curCusId = weixinVisitor.getCurCusId();
			if (NumberUtils.isEqualsInt(status, 1) && !this.isMyCustomer(curCusId)) {
				createWeixinItem(weixinVisitor, isBottom);
			}
		}
	}

	/**
	 * 添加Sdk访客
	 */
	private void addSdkVisitor(SdkTdVisitorInfoForm sdkVisitor, boolean isBottom) {
		if (sdkVisitor != null) {
			Integer curStatus = sdkVisitor.getCurStatus();
			Integer curCsId = sdkVisitor.getCurCsId();
			if (NumberUtils.isEqualsInt(curStatus, 1) && !this.isMyCustomer(curCsId)) {
				createSdkItem(sdkVisitor, isBottom);
			}
		}
	}

	/**
	 * 构建手机端访客Item，并添加到Map中
	 */
	private void createMobileItem(final TdVisitorInfoMobileForm mobileVisitor, boolean isBottom) {
		if (mobileVisitor != null) {
			Integer curStatus = mobileVisitor.getCurStatus();
			// A visitor with a null status gets no item.
			if (curStatus != null) {
				String visitorName = mobileVisitor.getVisitorName();
				String visitorId = mobileVisitor.getVisitorId();
				Long recId = mobileVisitor.getRecId();
				// Mobile items are keyed by recId in dialogItems. An existing entry means the
				// visitor is already shown, so nothing is rebuilt.
				MobileDialogItem visitorItem = (MobileDialogItem) this.dialogItems.get(recId);
				if (visitorItem == null) {// 只有之前没有的情况下才放进去
					Integer curCsId = mobileVisitor.getCurCsId();
					Date showTime = null;
					// The preview is the last stored message for this visitor id. If there is
					// none, it falls back to a source description and the time the status last
					// changed.
					TdDialogRecordForm lastRecord = getDbService().findLastMessage(visitorId);
					String content = null;
					if (lastRecord != null) {
						showTime = lastRecord.getAddTime();
						Integer recType = lastRecord.getRecType();
						if (NumberUtils.isEqualsInt(recType, 5)) {// 转换html内容
							content = HtmlUtils.toPlainText(lastRecord.getRecContent());
						} else {
							content = lastRecord.getRecContent();
						}
					} else {
						showTime = mobileVisitor.getCurStatusTime();
						content = CommonUtil.getSourceDescription(context, mobileVisitor);
					}
					visitorItem = new MobileDialogItem();
					visitorItem.setRecId(recId);
					visitorItem.setStatus(curStatus);
					visitorItem.setVisitorId(visitorId);
					visitorItem.setSourceIcon(CommonUtil.getSourceIconByState(mobileVisitor, true));
					visitorItem.setName(visitorName);
					visitorItem.setContent(content);
					visitorItem.setDeviceIcon(CommonUtil.getTerminalIcon(mobileVisitor));
					visitorItem.setTimeText(CommonUtil.friendlyDateLabel(showTime));
					visitorItem.setLastTime(showTime);
					// This later setName replaces visitorName with the display name from memory.
					visitorItem.setName(getMemoryService().getVisitorDisplayName(visitorId));

					this.dialogItems.put(recId, visitorItem);
					// If the agent has no group here, the item is kept in dialogItems but not
					// attached to any child list, so it is not shown.
					List<DialogItem> returnVisitorItems = this.childListsByAgentId.get(curCsId);
					if (returnVisitorItems != null) {
						if (isBottom) {
							returnVisitorItems.add(visitorItem);
						} else {
							returnVisitorItems.add(0, visitorItem);
						}
					}
				}
			}
		}
	}

	/**
	 * 构建微信端访客Item，并添加到Map中
	 */
	private void createWeixinItem(final WxVisitorDialogForm weixinVisitor, boolean isBottom) {
		if (weixinVisitor != null) {
			Integer dialogStatus = CommonUtil.intValueOfObject(weixinVisitor.getDialogStatus());
			if (dialogStatus != null) {
				Date showTime = null;
				String content = null;
				WxDialogRecordForm lastWxRecord = this.getDbService().findLastWxRecord(weixinVisitor.getWxId());
				if (lastWxRecord == null) {//没有对话记录时显示访客城市
					content = weixinVisitor.getWxCity();
					showTime = weixinVisitor.getCurStatusTime();
				} else {//有对话记录时显示最近一条对话记录
					// Account type 4 marks a verified account and 5 a service account. A null type
					// gives false for both.
					boolean isVerifiedAccount = weixinVisitor.getAccountType() != null ? weixinVisitor.getAccountType() == 4 : false;
					boolean isServiceAccount = weixinVisitor.getAccountType() != null ? weixinVisitor.getAccountType() == 5 : false;
					content = HtmlUtils.getWxRecordText(lastWxRecord, isVerifiedAccount, isServiceAccount);
					showTime = lastWxRecord.getSendTime();
				}
				String wxNick = weixinVisitor.getWxNick();
				String realName = weixinVisitor.getRealName();
				// With a real name "R" and nickname "N" the title is "R(N)"; without a real name
				// it is just "N".
				String titleName = CommonUtil.isNotEmpty(realName) ? (realName + "(" + wxNick + ")") : wxNick;
				String wxId = weixinVisitor.getWxId();
				Long lastRecId = weixinVisitor.getLastRecId();
				// Weixin items are keyed by the visitor's lastRecId in visitorItems, which is the
				// id later used by loadWeixinDialog and findItemById.
				ChildItem visitorItem = (ChildItem) visitorItems.get(lastRecId);
				if (visitorItem == null) {// 只有之前没有的情况下才放进去
					Integer curCusId = weixinVisitor.getCurCusId();// 微信端对应是所属key
					visitorItem = new ChildItem();
					visitorItem.setRecId(lastRecId);
					visitorItem.setStatus(dialogStatus);
					visitorItem.setVisitorId(wxId);
					visitorItem.setIcon(CommonUtil.toStr(weixinVisitor.getWxIcon()));
					visitorItem.setName(titleName);
					visitorItem.setContent(content);
					visitorItem.setDeviceIcon(R.drawable.device_mobile);
					visitorItem.setTimeText(CommonUtil.friendlyDateLabel(showTime));
					visitorItem.setLastTime(showTime);
					visitorItem.setName(getMemoryService().getVisitorDisplayName(wxId));
					// Type 3 sets the weapp flag. The three flags come from a single account type,
					// so at most one of them is true.
					visitorItem.setWeapp(weixinVisitor.getAccountType() != null ? weixinVisitor.getAccountType() == 3 : false);
					visitorItem.setVerifiedAccount(weixinVisitor.getAccountType() != null ? weixinVisitor.getAccountType() == 4 : false);
					visitorItem.setServiceAccount(weixinVisitor.getAccountType() != null ? weixinVisitor.getAccountType() == 5 : false);
					visitorItems.put(lastRecId, visitorItem);
					List<DialogItem> returnVisitorItems = this.childListsByAgentId.get(curCusId);// 微信端对应是所属key
					if (returnVisitorItems != null) {
						if (isBottom) {
							returnVisitorItems.add(visitorItem);
						} else {
							returnVisitorItems.add(0, visitorItem);
						}
					}
					// Starts the record download only for a newly created item; an existing item
					// is left as it is.
					loadWeixinDialog(lastRecId);
				}
			}
		}
	}

	/**
	 * 构建SDK端访客Item，并添加到Map中
	 */
	private void createSdkItem(final SdkTdVisitorInfoForm sdkVisitor, boolean isBottom) {
		if (sdkVisitor != null) {
			Integer curStatus = sdkVisitor.getCurStatus();
			if (curStatus != null) {
				String visitorName = sdkVisitor.getVisitorName();
				String visitorId = sdkVisitor.getVisitorId();
				Long recId = sdkVisitor.getRecId();
				// SDK items are keyed by recId in recordItems, so each record id gets at most one
				// item.
				SdkDialogItem visitorItem = (SdkDialogItem) this.recordItems.get(recId);
				if (visitorItem == null) {// 只有之前没有的情况下才放进去
					Integer curCsId = sdkVisitor.getCurCsId();
					Date showTime = null;
					SdkTdDialogRecordForm lastRecord = getDbService().findLastSdkRecord(sdkVisitor.getVisitorId());
					String content = null;
					if (lastRecord == null) {
						// Without any record, the preview shows the app name and version. For
						// example, app "Demo" at version "2.1" gives "Demo,v2.1".
						content = sdkVisitor.getAppName() + ",v" + sdkVisitor.getAppVersion();
						showTime = sdkVisitor.getCurStatusTime();
					} else {
						content = HtmlUtils.getSdkRecordText(lastRecord);
						showTime = lastRecord.getAddTime();
					}
					visitorItem = new SdkDialogItem();
					visitorItem.setRecId(recId);
					visitorItem.setStatus(curStatus);
					visitorItem.setVisitorId(visitorId);
					// The icon is the app's icon path from memory, turned into a full URL by
					// HttpManager.
					visitorItem.setIcon(HttpManager.toFullUrl((Object) getMemoryService().getAppIcon(sdkVisitor.getAppId())));
					visitorItem.setName(visitorName);
					visitorItem.setContent(content);
					visitorItem.setDeviceIcon(CommonUtil.getSdkDeviceIcon(sdkVisitor));
					visitorItem.setTimeText(CommonUtil.friendlyDateLabel(showTime));
					visitorItem.setLastTime(showTime);
					visitorItem.setName(getMemoryService().getVisitorDisplayName(visitorId));

					this.recordItems.put(recId, visitorItem);
					List<DialogItem> returnVisitorItems = this.childListsByAgentId.get(curCsId);
					if (returnVisitorItems != null) {
						if (isBottom) {
							returnVisitorItems.add(visitorItem);
						} else {
							returnVisitorItems.add(0, visitorItem);
						}
					}
					loadSdkDialog(recId);
				}
			}
		}
	}

	/**
	 * 开始加载所有微信访客的对话记录
	 */
	public void loadAllWeixinDialogs() {
		// Goes through every Weixin item key, but loadWeixinDialog skips any record already marked
		// as loaded in memory.
		for (Long recId : visitorItems.keySet()) {
			loadWeixinDialog(recId);
		}
	}

	/**
	 * 开始加载所有sdk访客的对话记录
	 */
	public void loadAllSdkDialogs() {
		for (Long recId : recordItems.keySet()) {
			loadSdkDialog(recId);
		}
	}

	/**
	 * 在线分组微信端访客item，加载对话
	 */
	private void loadWeixinDialog(final Long recId) {
		if (!getMemoryService().isWxRecordLoaded(recId)) {
			// The download runs in doInBackground off the UI thread; onPostExecute runs on the UI
			// thread, so updating the item there is allowed.
			new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... params) {
					return runInBackground(params);
				}

				protected Boolean runInBackground(Void... params) {
					DialogController.getInstance().downloadWxDialogRecords(recId);
					// The result is always true and is not checked afterwards.
					return true;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					handleResult(result);
				}

				protected void handleResult(Boolean result) {
					super.onPostExecute(result);
					// After the download, the newest stored record for this id goes through
					// updateWeixinDialogItem, which does nothing for a null record.
					WxDialogRecordForm wxDialogRecord = getDbService().findLastWxRecord(recId);
					updateWeixinDialogItem(wxDialogRecord);
				}
			}.execute();
		}
	}

	/**
	 * 在线分组SDK端访客item，加载对话
	 */
	private void loadSdkDialog(final Long recId) {
		if (!getMemoryService().isSdkRecordLoaded(recId)) {
			new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... params) {
					return runInBackground(params);
				}

				protected Boolean runInBackground(Void... params) {
					// Same pattern as the Weixin loader: download in the background, then update
					// the item from the newest stored SDK record.
					DialogController.getInstance().downloadSdkDialogRecords(recId);
					return true;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					handleResult(result);
				}

				protected void handleResult(Boolean result) {
					super.onPostExecute(result);
					SdkTdDialogRecordForm sdkDialogRecord = getDbService().findLastSdkRecord(recId);
					updateSdkDialogItem(sdkDialogRecord);
				}
			}.execute();
		}
	}

	public void refreshMobileItems() {
		// Only the preview content is rebuilt here; the time label and status are left unchanged.
		Set<Long> mobileRecIds = this.dialogItems.keySet();
		for (Long recId : mobileRecIds) {
			MobileDialogItem item = this.dialogItems.get(recId);
			TdVisitorInfoMobileForm mobileVisitor = getMemoryService().getMobileVisitor(recId);
			String visitorId = item.getVisitorId();
			TdDialogRecordForm lastRecord = getDbService().findLastMessage(visitorId);
			String content = null;
			if (lastRecord != null) {
				Integer recType = lastRecord.getRecType();
				if (NumberUtils.isEqualsInt(recType, 5)) {// 转换html内容
					content = HtmlUtils.toPlainText(lastRecord.getRecContent());
				} else {
					content = lastRecord.getRecContent();
				}
			} else {
				content = CommonUtil.getSourceDescription(context, mobileVisitor);
			}
			item.setContent(content);
			// refresh runs once per item, so the adapter is notified after every entry rather than
			// once at the end.
			this.refresh();
		}
	}

	public void refreshWeixinItems() {
		Set<Long> recIds = this.visitorItems.keySet();
		for (Long recId : recIds) {
			ChildItem item = this.visitorItems.get(recId);
			WxVisitorDialogForm visitor = getMemoryService().getWxDialog(recId);
			String visitorId = item.getVisitorId();
			WxDialogRecordForm lastRecord = getDbService().findLastWxRecord(visitorId);
			String content = null;
			if (lastRecord == null) {
				// With no Weixin record, the preview falls back to the visitor's city from memory.
				content = visitor.getWxCity();
			} else {
				content = HtmlUtils.getWxRecordText(lastRecord, item.isVerifiedAccount(), item.isServiceAccount());
			}
			item.setContent(content);
			this.refresh();
		}
	}

	public void refreshSdkItems() {
		Set<Long> recIds = this.recordItems.keySet();
		for (Long recId : recIds) {
			SdkDialogItem item = this.recordItems.get(recId);
			SdkTdVisitorInfoForm sdkVisitor = getMemoryService().getSdkVisitor(recId);
			String visitorId = item.getVisitorId();
			SdkTdDialogRecordForm lastRecord = getDbService().findLastSdkRecord(visitorId);
			String content = null;
			if (lastRecord == null) {
				// Uses the same app-name-and-version fallback as createSdkItem.
				content = sdkVisitor.getAppName() + ",v" + sdkVisitor.getAppVersion();
			} else {
				content = HtmlUtils.getSdkRecordText(lastRecord);
			}
			item.setContent(content);
			this.refresh();
		}
	}

	private void removeVisitorItem(Long recId) {
		if (recId != null) {
			// The item is found before removeItemById runs, so the reference is still available
			// for removal from the child lists.
			DialogItem itemOfMobile = this.findItemById(recId);
			this.removeItemById(recId);
			Set<Integer> keys = childListsByAgentId.keySet();
			// The owning agent is not known here, so the item is removed from every agent's child
			// list; lists that do not hold it are unchanged.
			for (Integer key : keys) {
				List<DialogItem> returnVisitorItems = this.childListsByAgentId.get(key);
				if (returnVisitorItems != null && itemOfMobile != null) {
					returnVisitorItems.remove(itemOfMobile);
				}
			}
		}
	}

	/**
	 * 打开手机对话原生态会话框
	 */
	public void openVisitorDialog(Long recId) {
		// Only records still present as mobile visitors in memory are opened.
		if (recId != null && getMemoryService().getMobileVisitor(recId) != null) {
			// The chat activity is told which record was selected before the dialog page starts.
			DialogController.getInstance().getChatActivity().onRecordSelected(recId);
			HashMap<String, Object> tmpMap = new HashMap<String, Object>();
			DialogItem choosedItem = findItemById(recId);
			tmpMap.put("item", choosedItem);
			List<Integer> flags = new ArrayList<Integer>();
			flags.add(Integer.valueOf(262144));
			AppUtil.startActivityWithFlags(context, tmpMap, flags, VisitorListDialogPage.class);
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// The clicked child is taken from the adapter by position, so it always reflects the
		// current groupList and childLists.
		DialogItem child = (DialogItem) adapter.getChild(groupPosition, childPosition);
		Long recId = child.getRecId();
		Integer curStatus = child.getStatus();
		if (child instanceof MobileDialogItem) {
			boolean hasRecord = getDbService().hasVisitorChatted(child.getVisitorId());
			// A mobile visitor opens the chat page if it has chatted before or its status is 1;
			// otherwise the visitor's data page opens.
			if (hasRecord || NumberUtils.isEqualsInt(curStatus, 1)) {
				this.openVisitorDialog(recId);
			} else {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("item", findItemById(recId));
				AppUtil.startActivityWithData(context, map, VisitorDataActivity.class);
			}
		} else if (child instanceof ChildItem) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("wxItem", child);
			AppUtil.startActivityWithData(context, map, WeixinDialogPage.class);
		} else if (child instanceof SdkDialogItem) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("item", child);
			AppUtil.startActivityWithData(context, map, DialogSdkActivity.class);
		}
		// Returning false reports the click as not consumed.
		return false;
	}

	@SuppressLint("UseSparseArrays")
	public void resetItemMaps() {
		// The three item maps are replaced with new instances rather than cleared.
		this.dialogItems = new ConcurrentHashMap<>();
		this.visitorItems = new ConcurrentHashMap<>();
		this.recordItems = new ConcurrentHashMap<>();
		// The two shared lists are cleared in place because the adapter holds references to them.
		if (this.childLists != null) {
			this.childLists.clear();
		}
		if (this.groupList != null) {
			this.groupList.clear();
		}
		if (this.childListsByAgentId == null) {
			this.childListsByAgentId = new HashMap<Integer, List<DialogItem>>();
		} else {
			this.childListsByAgentId.clear();
		}
		if (this.groupsByCustomerId != null) {
			this.groupsByCustomerId.clear();
		}
	}

	/**
	 * 在线分组清空item列表
	 */
	public void clearItemLists() {
		// Unlike resetItemMaps, the groups stay; each agent's child list is emptied in place, so
		// the groups remain and show no children.
		this.dialogItems = new ConcurrentHashMap<>();
		this.visitorItems = new ConcurrentHashMap<>();
		this.recordItems = new ConcurrentHashMap<>();
		if (this.childListsByAgentId != null) {
			Set<Integer> keys = this.childListsByAgentId.keySet();
			for (Integer key : keys) {
				List<DialogItem> returnVisitorItems = this.childListsByAgentId.get(key);
				if (returnVisitorItems != null) {
					returnVisitorItems.clear();
				}
			}
		}
	}

	/**
	 * Gives the insert position for a group by counting the groups that rank ahead of it. Status 2
	 * counts status-1 groups; status 3 counts status-1 and status-2 groups; any other status
	 * returns 0. For example, statuses [1,2,2,3] with status 3 give 3.
	 */
	private int countByStatus(List<GroupItem> groups, Integer status) {
		int index = 0;
		if (NumberUtils.isEqualsInt(2, status)) {
			for (GroupItem item : groups) {
				Integer tmpStatus = item.getStatus();
				if (NumberUtils.isEqualsInt(1, tmpStatus)) {
					index++;
				}
			}
		} else if (NumberUtils.isEqualsInt(3, status)) {
			for (GroupItem item : groups) {
				Integer tmpStatus = item.getStatus();
				if (NumberUtils.isEqualsInt(1, tmpStatus)) {
					index++;
					continue;
				} else if (NumberUtils.isEqualsInt(2, tmpStatus)) {
					index++;
					continue;
				}
			}
		}
		return index;
	}

	@Override
	public void refresh() {
		this.adapter.notifyDataSetChanged();
		if (parentView != null) {
			if (groupList.size() == 0) {
				parentView.setVisibility(View.GONE);
			} else {
				parentView.setVisibility(View.VISIBLE);
			}
		}
	}

}
