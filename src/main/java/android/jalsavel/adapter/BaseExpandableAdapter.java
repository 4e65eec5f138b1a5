package android.jalsavel.adapter;

import android.content.Context;
import android.jalsavel.chat.ServiceManager;
import android.jalsavel.localdb.dialog.ChatSession;
import android.widget.BaseExpandableListAdapter;

import java.util.List;

/**
 * 分组列表适配器的基类：保存分组和各组的子项，子类负责分组行和子项行的视图。
 * children 的第 i 个列表是第 i 个分组的子项。
 */
public abstract class BaseExpandableAdapter extends BaseExpandableListAdapter {

	protected Context context;
	protected List<?> groups;
	protected List<? extends List> children;

	protected BaseExpandableAdapter(Context context, List<?> groups, List<? extends List> children) {
		this.context = context;
		this.groups = groups;
		this.children = children;
	}

	/**
	 * 内存中的会话数据（访客、权限与功能开关、当前客服）
	 */
	protected ChatSession getService() {
		return ServiceManager.getInstance().getSyncService();
	}

	@Override
	public int getGroupCount() {
		return groups == null ? 0 : groups.size();
	}

	/**
	 * 还没有子项列表（children 为空）时每组都是 0 个子项。
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		if (children == null || groupPosition >= children.size()) {
			return 0;
		}
		List<?> list = children.get(groupPosition);
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
