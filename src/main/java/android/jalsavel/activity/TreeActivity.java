package android.jalsavel.activity;

import android.jalsavel.BaseNotifyActivity;
import android.jalsavel.message.VisitorTreeAdapter;
import android.jalsavel.model.TreeNode;
import android.widget.ListView;

import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoMobileForm;

import java.util.ArrayList;
import java.util.List;

/**
 * 旧版访客树界面的基类：一个列表（listView）和它的访客树适配器（treeAdapter），
 * 子类建树后调用 setupListeners 设置列表的事件。
 */
public abstract class TreeActivity extends BaseNotifyActivity {

	protected ListView listView;
	protected VisitorTreeAdapter treeAdapter;

	/**
	 * 已登录才能建树
	 */
	protected boolean isReady() {
		return isLoggedIn();
	}

	/**
	 * 设置列表的事件，子类覆盖
	 */
	public void setupListeners() {
	}

	/**
	 * 访客记录变化：ids 为 {旧记录ID, 新记录ID}
	 */
	public abstract void handleVisitorChanged(Long[] ids);

	/**
	 * 闪动访客图标
	 */
	public abstract void blinkVisitorIcon(Long visitorId);

	/**
	 * 清空分组下的全部访客
	 */
	protected void clearChildren(TreeNode group) {
		List<Long> ids = new ArrayList<Long>();
		for (TreeNode child : group.getChildren()) {
			ids.add(child.getId());
		}
		treeAdapter.removeChildrenByIds(group, ids);
		treeAdapter.notifyDataSetChanged();
	}

	public TreeNode findNodeById(Long recId) {
		return treeAdapter.findNodeById(recId);
	}

	/**
	 * 是否为当前登录的客服
	 */
	protected boolean isMyself(Integer csId) {
		return csId != null && NumberUtils.isEqualsInt(csId, getMyCustomerId());
	}

	/**
	 * 访客是否由当前客服接待
	 */
	protected boolean isMyDialog(Long recId) {
		TdVisitorInfoMobileForm visitor = getDataCache().getMobileVisitor(recId);
		return visitor != null && isMyself(visitor.getCurCsId());
	}
}
