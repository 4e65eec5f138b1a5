package android.jalsavel.zap.listview;

import android.content.Context;
import android.jalsavel.R;
import android.jalsavel.activity.WeixinDatumActivity;
import android.jalsavel.activity.WeixinDialogPage;
import android.jalsavel.activity2013.VisitorListDialogPage;
import android.jalsavel.activity2013.BaseExpandableCustomerView;
import android.jalsavel.chat.DialogController;
import android.jalsavel.dialog.ToastHelper;
import android.jalsavel.model.ChildItem;
import android.jalsavel.model.DialogItem;
import android.jalsavel.model.GroupItem;
import android.jalsavel.model.MobileDialogItem;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.zap.activity.VisitorDataActivity;
import android.jalsavel.zap.adapter.BrowsingVisitorAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

import cn.jalsavel.constant.OcConstant;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoMobileForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 在线页第一页“浏览网站的访客”：正在网站上、还没有进入对话的网页访客，以及没有在对话中的微信访客。
 * <p>
 * 只有一个分组（BrowsingVisitorAdapter，条数受 "sn_reading" 限制）；列表项放在 items 里按时间倒序，
 * 并按 recId 放进 dialogItems（网页访客）或 visitorItems（微信访客）。数据取自内存中的访客
 * （ServiceManager 的 ChatSession），访客状态有变化时由 updateVisitor 逐个调整。
 */
public class OLVisitorListView extends BaseExpandableCustomerView implements ExpandableListView.OnChildClickListener {

	/** 对话请求类型：邀请访客 */
	private static final int REQUEST_INVITE = 14;
	/** 对话请求类型：直接与访客对话 */
	private static final int REQUEST_DIALOG = 15;

	private GroupItem group;

	public OLVisitorListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		group = new GroupItem("browsing");
		group.setFiltered(false);
		List<GroupItem> groups = new ArrayList<GroupItem>();
		groups.add(group);

		items = new ArrayList<DialogItem>();
		// 适配器直接持有 items，增删 items 后 notify 即可
		List<List<?>> children = new ArrayList<List<?>>();
		children.add(items);

		adapter = new BrowsingVisitorAdapter(context, groups, children);
		setAdapter(adapter);
		setOnChildClickListener(this);
		// 分组一直展开，长按菜单按 (0, child) 取项
		setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
		expandGroup(0);
	}

	/**
	 * 从内存中的访客重新生成整个列表
	 */
	public void reloadItems() {
		removeAllItems();

		List<TdVisitorInfoMobileForm> mobiles = getMemoryService().getMobileVisitors();
		if (mobiles != null) {
			for (TdVisitorInfoMobileForm form : mobiles) {
				if (isBrowsing(form)) {
					addItem(createMobileItem(form));
				}
			}
		}
		List<WxVisitorDialogForm> wxForms = getMemoryService().getWxDialogs();
		if (wxForms != null) {
			for (WxVisitorDialogForm form : wxForms) {
				if (isIdle(form)) {
					addItem(createWxItem(form));
				}
			}
		}
		sortItems();
		refresh();
	}

	/**
	 * 某个访客的状态有变化：按内存中的新状态移入、移出或更新列表项
	 *
	 * @param params [recId, 原recId]；原recId 为 null 或 0 表示没有换过对话ID
	 */
	public void updateVisitor(Long[] params) {
		if (params == null || params.length == 0 || params[0] == null) return;
		Long recId = params[0];
		Long oldRecId = params.length > 1 ? params[1] : null;

		if (oldRecId != null && oldRecId.longValue() != 0L) {
			removeItem(oldRecId);
		}
		removeItem(recId);

		TdVisitorInfoMobileForm mobile = getMemoryService().getMobileVisitor(recId);
		if (mobile != null) {
			if (isBrowsing(mobile)) {
				// 同一个访客换了对话ID时，旧的项也去掉
				removeItemByVisitorId(mobile.getVisitorId());
				addItem(createMobileItem(mobile));
			}
		} else {
			WxVisitorDialogForm wx = getMemoryService().getWxDialog(recId);
			if (wx != null && isIdle(wx)) {
				removeItemByVisitorId(wx.getWxId());
				addItem(createWxItem(wx));
			}
		}
		sortItems();
		refresh();
	}

	/**
	 * 访客名称有修改
	 */
	public void updateItemName(Long recId, String visitorName) {
		DialogItem item = findItemById(recId);
		if (item != null && CommonUtil.isNotEmpty(visitorName)) {
			item.setName(visitorName);
			refresh();
		}
	}

	/**
	 * 清空列表
	 */
	public void clearItems() {
		removeAllItems();
		refresh();
	}

	/**
	 * 向网页访客发起对话请求
	 *
	 * @param recId       对话ID
	 * @param checkStatus 是否先检查访客当前状态（已在对话中、已离开的访客不再请求）
	 * @param requestType 14 邀请访客，15 直接对话（发出后打开对话窗口）
	 */
	public void requestDialog(Long recId, boolean checkStatus, Integer requestType) {
		if (recId == null || requestType == null) return;

		TdVisitorInfoMobileForm form = getMemoryService().getMobileVisitor(recId);
		if (checkStatus && (form == null || !isBrowsing(form))) {
			ToastHelper.showToast(context, "该访客已不在浏览中，无法发起对话！");
			// 列表里的项按内存中的状态修正
			updateVisitor(new Long[] { recId, 0L });
			return;
		}

		DialogItem item = findItemById(recId);
		if (item instanceof MobileDialogItem) {
			((MobileDialogItem) item).setDialogType(requestType);
		}

		if (requestType.intValue() == REQUEST_INVITE) {
			// inviteVisitor 同时记入邀请限制
			DialogController.getInstance().inviteVisitor(recId);
			ToastHelper.showToast(context, "已向访客发出邀请");
		} else if (requestType.intValue() == REQUEST_DIALOG) {
			DialogController.getInstance().directDialog(recId);
			openVisitorDialog(recId, item);
		}
	}

	/**
	 * 与微信访客开始对话：打开微信对话窗口
	 *
	 * @param recId  对话ID（最后一次对话的ID）
	 * @param wxAuto 进入窗口后是否自动接入
	 */
	public void startDialog(Long recId, boolean wxAuto) {
		if (recId == null) return;
		DialogItem item = findItemById(recId);
		if (!(item instanceof ChildItem)) {
			WxVisitorDialogForm form = getMemoryService().getWxDialog(recId);
			if (form == null) {
				ToastHelper.showToast(context, "该微信访客已不在列表中！");
				return;
			}
			item = createWxItem(form);
		}
		// 微信对话窗口按 wxAuto 决定进入后是否自动发起对话
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("wxItem", item);
		data.put("wxAuto", wxAuto);
		AppUtil.startActivityWithData(context, data, WeixinDialogPage.class);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		DialogItem item = getChildItem(groupPosition, childPosition);
		if (item == null) return false;
		// 单击打开访客资料（与点头像相同），发起对话走长按菜单
		Map<String, Object> data = new HashMap<String, Object>();
		if (item instanceof ChildItem && !((ChildItem) item).isWebVisitor()) {
			data.put("wxItem", item);
			AppUtil.startActivityWithData(context, data, WeixinDatumActivity.class);
		} else {
			data.put("item", item);
			AppUtil.startActivityWithData(context, data, VisitorDataActivity.class);
		}
		return true;
	}

	// ------------------------------------------------------------------

	/**
	 * 网页访客在网站上且没有进入对话：未打开聊天窗口、邀请中、已阅读留言
	 */
	private boolean isBrowsing(TdVisitorInfoMobileForm form) {
		if (form == null || form.getRecId() == null) return false;
		if (getMemoryService().isVisitorRemoved(form.getRecId())) return false;
		Integer status = form.getCurStatus();
		return status == null
				|| NumberUtils.isEqualsInt(status, OcConstant.DL_VISITOR_STATUS_NO)
				|| NumberUtils.isEqualsInt(status, OcConstant.DL_VISITOR_STATUS_INVITING)
				|| NumberUtils.isEqualsInt(status, OcConstant.DL_VISITOR_STATUS_READING);
	}

	/**
	 * 微信访客没有在对话、转接、等待中，也没有结束离开
	 */
	private boolean isIdle(WxVisitorDialogForm form) {
		if (form == null || form.getLastRecId() == null) return false;
		Integer status = CommonUtil.toInteger(form.getDialogStatus());
		return status == null
				|| NumberUtils.isEqualsInt(status, OcConstant.DL_VISITOR_STATUS_NO)
				|| NumberUtils.isEqualsInt(status, OcConstant.DL_VISITOR_STATUS_READING);
	}

	private MobileDialogItem createMobileItem(TdVisitorInfoMobileForm form) {
		Date time = form.getCurEnterTime() != null ? form.getCurEnterTime() : form.getCurStatusTime();

		MobileDialogItem item = new MobileDialogItem();
		item.setRecId(form.getRecId());
		item.setStatus(form.getCurStatus());
		item.setVisitorId(form.getVisitorId());
		item.setName(form.getVisitorName());
		item.setContent(NumberUtils.isEqualsInt(form.getCurStatus(), OcConstant.DL_VISITOR_STATUS_INVITING)
				? "邀请中..." : CommonUtil.getSourceDescription(context, form));
		item.setSourceIcon(CommonUtil.getSourceIconByState(form, false));
		item.setDeviceIcon(CommonUtil.getTerminalIcon(form));
		item.setCsId(form.getCurCsId());
		item.setLastTime(time);
		item.setTimeText(CommonUtil.friendlyDateLabel(time));
		item.setMyDialog(false);
		item.setForm(form);
		return item;
	}

	private ChildItem createWxItem(WxVisitorDialogForm form) {
		String name = form.getWxNick();
		if (CommonUtil.isNotEmpty(form.getRealName())) {
			name = form.getRealName() + "(" + name + ")";
		}
		Date time = form.getCurStatusTime();

		ChildItem item = new ChildItem();
		item.setRecId(form.getLastRecId());
		item.setStatus(CommonUtil.toInteger(form.getDialogStatus()));
		item.setVisitorId(form.getWxId());
		item.setIcon(form.getWxIcon());
		item.setName(name);
		item.setContent(form.getWxCity());
		item.setCsId(form.getCurCusId());
		item.setDeviceIcon(R.drawable.device_mobile);
		item.setLastTime(time);
		item.setTimeText(CommonUtil.friendlyDateLabel(time));
		item.setMyDialog(false);
		item.setForm(form);
		return item;
	}

	private void openVisitorDialog(Long recId, DialogItem item) {
		if (!(item instanceof MobileDialogItem)) return;
		DialogController.getInstance().getSession().setActiveRecId(recId);
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("item", item);
		List<Integer> flags = new ArrayList<Integer>();
		flags.add(262144);
		AppUtil.startActivityWithFlags(context, data, flags, VisitorListDialogPage.class);
	}

	/** 加入列表，并按类型放进 dialogItems 或 visitorItems */
	@SuppressWarnings("unchecked")
	private void addItem(DialogItem item) {
		if (item instanceof MobileDialogItem) {
			dialogItems.put(item.getRecId(), (MobileDialogItem) item);
		} else if (item instanceof ChildItem) {
			visitorItems.put(item.getRecId(), (ChildItem) item);
		}
		items.add(item);
	}

	private void removeItem(Long recId) {
		if (recId == null) return;
		DialogItem item = findItemById(recId);
		removeItemById(recId);
		if (item != null) {
			items.remove(item);
		}
	}

	private void removeItemByVisitorId(String visitorId) {
		DialogItem item = findItemByKey(visitorId);
		if (item != null) {
			removeItem(item.getRecId());
		}
	}

	private void removeAllItems() {
		dialogItems.clear();
		visitorItems.clear();
		recordItems.clear();
		items.clear();
	}

	/**
	 * 按时间倒序，没有时间的排在最后
	 */
	@SuppressWarnings("unchecked")
	private void sortItems() {
		java.util.Collections.sort((List<DialogItem>) items, new java.util.Comparator<DialogItem>() {
			@Override
			public int compare(DialogItem a, DialogItem b) {
				Date ta = a.getLastTime();
				Date tb = b.getLastTime();
				if (ta == null && tb == null) return 0;
				if (ta == null) return 1;
				if (tb == null) return -1;
				return Long.compare(tb.getTime(), ta.getTime());
			}
		});
	}
}
