package android.jalsavel.activity;

import android.content.Context;
import android.jalsavel.R;
import android.jalsavel.adapter.VisitorGroupAdapter;
import android.jalsavel.model.ChildItem;
import android.jalsavel.model.ColleagueGroup;
import android.jalsavel.model.GroupItem;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.zap.adapter.ExpandableBaseAdapter;
import android.jalsavel.zap.adapter.WeixinChatAdapter;
import android.jalsavel.zap.adapter.WeixinWaitAdapter;
import android.jalsavel.zap.listview.WXBaseListView;
import android.util.AttributeSet;

import cn.jalsavel.constant.OcConstant;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import java.util.ArrayList;
import java.util.List;

/**
 * 旧版微信访客列表（Weixin*View）的基类：一个分组，子项是微信访客 ChildItem，按最后一次对话ID查找，
 * 列表项的生成和点击打开对话与 WXBaseListView 相同。树类型决定适配器：
 * 1 最近联系（VisitorGroupAdapter，分组头是接待客服 ColleagueGroup），2 对话中（WeixinChatAdapter），
 * 3 等待接入（WeixinWaitAdapter）。
 */
public class VisitorTreeView extends WXBaseListView {

	private int treeType;

	protected VisitorTreeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置树类型，换上对应的适配器
	 */
	protected void setTreeType(int treeType) {
		this.treeType = treeType;
		List<Object> groups = new ArrayList<Object>();
		groups.add(treeType == 1 ? new ColleagueGroup() : group);
		List<List<?>> children = new ArrayList<List<?>>();
		children.add(items);
		if (treeType == 1) {
			adapter = new VisitorGroupAdapter(context, groups, children);
		} else if (treeType == 3) {
			adapter = new WeixinWaitAdapter(context, groups, children);
		} else {
			adapter = new WeixinChatAdapter(context, groups, children);
		}
		setAdapter(adapter);
		expandGroup(0);
	}

	@Override
	protected ExpandableBaseAdapter createAdapter(Context context, List<GroupItem> groups, List<List<?>> children) {
		// setTreeType 之前用对话中的适配器
		return new WeixinChatAdapter(context, groups, children);
	}

	@Override
	protected String getEmptyText() {
		return "暂无微信访客";
	}

	/** 等待接入的可接入，自己接待中的可转接 */
	@Override
	protected String getOperText(WxVisitorDialogForm form, ChildItem item) {
		if (treeType == 3) return "接入";
		boolean dialoging = NumberUtils.isEqualsInt(CommonUtil.toInteger(form.getDialogStatus()), OcConstant.DL_VISITOR_STATUS_DIALOGING);
		return dialoging && isMyCustomer(form.getCurCusId()) ? context.getString(R.string.wx_trans) : null;
	}

	/**
	 * 加一个访客（同一对话已在列表中时替换）
	 *
	 * @param end true 加在末尾，false 放在最前面
	 */
	@SuppressWarnings("unchecked")
	public ChildItem addVisitor(WxVisitorDialogForm visitor, boolean end) {
		removeChild(visitor.getLastRecId());
		ChildItem item = createItem(visitor);
		if (end) {
			items.add(item);
		} else {
			items.add(0, item);
		}
		visitorItems.put(visitor.getLastRecId(), item);
		return item;
	}

	/**
	 * 去掉一个对话，返回剩下的个数
	 */
	public int removeVisitor(Long recId, Boolean notify) {
		removeChild(recId);
		if (Boolean.TRUE.equals(notify)) {
			refresh();
		}
		return items.size();
	}

	/**
	 * 用表单替换整个列表
	 */
	public void setVisitors(List<WxVisitorDialogForm> visitors) {
		replaceItems(visitors);
		refresh();
	}
}
