package android.jalsavel.zap.listview;

import android.content.Context;
import android.jalsavel.R;
import android.jalsavel.model.ChildItem;
import android.jalsavel.model.GroupItem;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.HtmlUtils;
import android.jalsavel.zap.adapter.ExpandableBaseAdapter;
import android.jalsavel.zap.adapter.WeixinChatAdapter;
import android.util.AttributeSet;

import cn.jalsavel.constant.OcConstant;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.weixin.WxDialogRecordForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 微信“对话中”列表（WeixinChatAdapter）。有新消息的对话按对话ID记在 alertIds 里，
 * 整个列表重新生成（updateData）后仍保留红点。自己接待中的对话显示“转接”按钮。
 */
public class WXVisitorListView extends WXBaseListView {

	private final Set<Long> alertIds = new HashSet<Long>();

	public WXVisitorListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ExpandableBaseAdapter createAdapter(Context context, List<GroupItem> groups, List<List<?>> children) {
		return new WeixinChatAdapter(context, groups, children);
	}

	@Override
	protected String getEmptyText() {
		return "暂无对话中的微信访客";
	}

	@Override
	protected String getOperText(WxVisitorDialogForm form, ChildItem item) {
		boolean dialoging = NumberUtils.isEqualsInt(CommonUtil.toInteger(form.getDialogStatus()), OcConstant.DL_VISITOR_STATUS_DIALOGING);
		return dialoging && isMyCustomer(form.getCurCusId()) ? context.getString(R.string.wx_trans) : null;
	}

	/**
	 * 用服务器返回的对话替换整个列表（null 时不变）
	 */
	public void updateData(List<WxVisitorDialogForm> dialogs) {
		if (dialogs == null) return;
		replaceItems(dialogs);
		for (Object obj : items) {
			ChildItem item = (ChildItem) obj;
			item.setAlert(alertIds.contains(item.getRecId()));
		}
		// 已不在列表中的对话不再计入提示
		alertIds.retainAll(visitorItems.keySet());
		refresh();
	}

	/**
	 * 新到一个对话
	 *
	 * @param append true 加在末尾，false 放在最前面
	 */
	@SuppressWarnings("unchecked")
	public void addItem(WxVisitorDialogForm visitor, boolean append) {
		if (visitor == null || visitor.getLastRecId() == null) return;
		removeChild(visitor.getLastRecId());
		// 同一个访客的旧对话也去掉
		Object old = findItemByKey(visitor.getWxId());
		if (old != null) {
			removeChild(((ChildItem) old).getRecId());
			alertIds.remove(((ChildItem) old).getRecId());
		}

		ChildItem item = createItem(visitor);
		item.setAlert(alertIds.contains(visitor.getLastRecId()));
		if (append) {
			items.add(item);
		} else {
			items.add(0, item);
		}
		visitorItems.put(visitor.getLastRecId(), item);
		refresh();
	}

	/**
	 * 去掉一个对话（已结束等）
	 *
	 * @param notify 是否立即刷新显示
	 */
	public void removeItem(Long recId, boolean notify) {
		removeChild(recId);
		alertIds.remove(recId);
		if (notify) {
			refresh();
		}
	}

	/**
	 * 标记新到的对话：加上红点，并用本地最后一条记录更新内容
	 */
	public void markNew(Long recId, String wxId) {
		if (recId == null) return;
		alertIds.add(recId);
		ChildItem item = findItem(recId);
		if (item != null) {
			item.setAlert(true);
			WxDialogRecordForm record = CommonUtil.isEmpty(wxId) ? null : getDbService().findLastWxRecord(wxId);
			if (record != null) {
				item.setContent(HtmlUtils.getWxRecordText(record));
			}
			refresh();
		}
	}

	/** 记下有新消息的对话 */
	public void addAlert(Long recId) {
		if (recId != null) alertIds.add(recId);
	}

	/** 去掉对话的新消息标记 */
	public void removeAlert(Long recId) {
		alertIds.remove(recId);
	}

	/** 有新消息的对话个数 */
	public int getAlertSize() {
		return alertIds.size();
	}

	@Override
	protected void onItemOpened(ChildItem item) {
		// 打开对话即为已读
		item.setAlert(false);
		alertIds.remove(item.getRecId());
		refresh();
	}
}
