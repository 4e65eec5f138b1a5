package android.jalsavel.zap.listview;

import android.content.Context;
import android.jalsavel.activity2013.BaseExpandableCustomerView;
import android.jalsavel.broadcast.KSOnlineReadingListBroadcastReceiver;
import android.jalsavel.listener.ReadingListListener;
import android.jalsavel.model.DialogItem;
import android.jalsavel.model.GroupItem;
import android.jalsavel.model.MobileDialogItem;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.zap.adapter.OnlineCardAdapter;
import android.util.AttributeSet;

import cn.jalsavel.constant.OcConstant;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoMobileForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoSubForm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 网页访客名片列表（OnlineCardAdapter）：第一组“浏览中”（在网站上、没有进入对话），
 * 第二组“已离开”。两组条数分别受 "sn_reading"、"sn_leaving" 限制。
 * <p>
 * 数据取自内存中的网页访客；挂到窗口上时加载并注册浏览中访客的广播，按广播逐个更新。
 */
public class OLReadingListView extends BaseExpandableCustomerView {

	private final List<MobileDialogItem> readingItems = new ArrayList<MobileDialogItem>();
	private final List<MobileDialogItem> leavingItems = new ArrayList<MobileDialogItem>();

	private KSOnlineReadingListBroadcastReceiver receiver;

	public OLReadingListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		List<GroupItem> groups = new ArrayList<GroupItem>();
		groups.add(new GroupItem("浏览中"));
		groups.add(new GroupItem("已离开"));
		List<List<?>> children = new ArrayList<List<?>>();
		children.add(readingItems);
		children.add(leavingItems);
		// 父类按 items 判断是否为空
		items = readingItems;

		adapter = new OnlineCardAdapter(context, groups, children);
		setAdapter(adapter);
		expandGroup(0);
		expandGroup(1);
	}

	/**
	 * 从内存中的网页访客重新生成两组
	 */
	public void reloadItems() {
		clearItems();
		List<TdVisitorInfoMobileForm> visitors = getMemoryService().getMobileVisitors();
		if (visitors != null) {
			for (TdVisitorInfoMobileForm form : visitors) {
				addVisitor(form);
			}
		}
		sortItems(readingItems);
		sortItems(leavingItems);
		refresh();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (receiver == null) {
			receiver = new KSOnlineReadingListBroadcastReceiver(context, new ReadingListListener() {
				@Override
				public void onUpdate(Long[] recIds) {
					updateVisitor(recIds);
				}

				@Override
				public void onUpdateName(TdVisitorInfoSubForm subForm) {
					if (subForm == null) return;
					DialogItem item = findItemById(subForm.getRecId());
					if (item != null && CommonUtil.isNotEmpty(subForm.getVisitorName())) {
						item.setName(subForm.getVisitorName());
						refresh();
					}
				}

				@Override
				public void onClearLeaving(List<Long> recIds) {
					if (recIds == null) return;
					for (Long recId : recIds) {
						removeVisitor(recId);
					}
					refresh();
				}
			});
			reloadItems();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (receiver != null) {
			try {
				context.unregisterReceiver(receiver);
			} catch (Exception e) {
				CommonUtil.logError("注销浏览中访客广播出错", e);
			}
			receiver = null;
		}
		super.onDetachedFromWindow();
	}

	// ------------------------------------------------------------------

	/**
	 * 某个访客的状态有变化：按内存中的新状态移到对应的组
	 *
	 * @param recIds [recId, 原recId]
	 */
	private void updateVisitor(Long[] recIds) {
		if (recIds == null || recIds.length == 0 || recIds[0] == null) return;
		if (recIds.length > 1 && recIds[1] != null && recIds[1].longValue() != 0L) {
			removeVisitor(recIds[1]);
		}
		removeVisitor(recIds[0]);
		TdVisitorInfoMobileForm form = getMemoryService().getMobileVisitor(recIds[0]);
		if (form != null && addVisitor(form) != null) {
			sortItems(readingItems);
			sortItems(leavingItems);
		}
		refresh();
	}

	/**
	 * 按状态放入浏览中或已离开，其它状态（对话中等）不放；返回加入的项
	 */
	private MobileDialogItem addVisitor(TdVisitorInfoMobileForm form) {
		if (form == null || form.getRecId() == null) return null;
		if (getMemoryService().isVisitorRemoved(form.getRecId())) return null;
		Integer status = form.getCurStatus();
		List<MobileDialogItem> target;
		Date time;
		if (NumberUtils.isEqualsInt(status, OcConstant.DL_VISITOR_STATUS_LEAVE)) {
			target = leavingItems;
			time = form.getLeaveTime() != null ? form.getLeaveTime() : form.getCurStatusTime();
		} else if (status == null || NumberUtils.isEqualsInt(status, OcConstant.DL_VISITOR_STATUS_NO)
				|| NumberUtils.isEqualsInt(status, OcConstant.DL_VISITOR_STATUS_INVITING)
				|| NumberUtils.isEqualsInt(status, OcConstant.DL_VISITOR_STATUS_READING)) {
			target = readingItems;
			time = form.getCurEnterTime() != null ? form.getCurEnterTime() : form.getCurStatusTime();
		} else {
			return null;
		}

		MobileDialogItem item = new MobileDialogItem();
		item.setRecId(form.getRecId());
		item.setStatus(status);
		item.setVisitorId(form.getVisitorId());
		item.setName(form.getVisitorName());
		item.setContent(CommonUtil.getSourceDescription(context, form));
		item.setIconRes(CommonUtil.getSourceIconByState(form, false));
		item.setDeviceIcon(CommonUtil.getTerminalIcon(form));
		item.setCsId(form.getCurCsId());
		item.setLastTime(time);
		item.setTimeText(CommonUtil.friendlyDateLabel(time));
		item.setForm(form);

		target.add(item);
		dialogItems.put(form.getRecId(), item);
		return item;
	}

	private void removeVisitor(Long recId) {
		if (recId == null) return;
		MobileDialogItem item = dialogItems.remove(recId);
		if (item != null) {
			readingItems.remove(item);
			leavingItems.remove(item);
		}
	}

	private void clearItems() {
		dialogItems.clear();
		readingItems.clear();
		leavingItems.clear();
	}

	/** 按时间倒序，没有时间的排在最后 */
	private static void sortItems(List<MobileDialogItem> list) {
		Collections.sort(list, new Comparator<MobileDialogItem>() {
			@Override
			public int compare(MobileDialogItem a, MobileDialogItem b) {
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
