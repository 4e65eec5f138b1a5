/*
 * A visitor tree (type 2) that remembers which dialog record ids carry an alert mark. setVisitors
 * clears and reloads the items and applies the alert flag to each visitor whose last record id is
 * in alertIds. removeVisitor and clearAlert drop ids, and the view hides itself when it has no
 * items.
 */
package android.jalsavel.activity;

import android.content.Context;
import android.jalsavel.model.DialogItem;
import android.jalsavel.util.CommonUtil;
import android.util.AttributeSet;

import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WeixinVisitorListView extends VisitorTreeView {

	/**
	 * Kept across setVisitors, so alerts are applied again after every reload.
	 */
	private Set<Long> alertIds = new HashSet<Long>();

	public WeixinVisitorListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTreeType(2);
	}

	/**
	 * Counts tracked ids, which may include ids with no item shown.
	 */
	public int getAlertSize() {
		return alertIds.size();
	}

	@Override
	public int removeVisitor(Long recId, Boolean notify) {

		super.removeVisitor(recId, notify);

		alertIds.remove(recId);

		if (items.size() == 0) {
			this.setVisibility(GONE);
		}

		return items.size();
	}

	@Override
	public void setVisitors(List<WxVisitorDialogForm> visitors) {

		// A null list leaves the view untouched, while an empty list clears it and hides it.
		if (visitors == null) {
			return;
		}

		CommonUtil.logDebug("oc", "创建新的微信访客  visitors:" + visitors.size());

		this.visitorItems.clear();
		this.items.clear();

		for (WxVisitorDialogForm visitor : visitors) {
			addVisitor(visitor, true).setAlert(alertIds.contains(visitor.getLastRecId()));
		}
		refresh();

		if (visitors.size() == 0) {
			this.setVisibility(GONE);
		} else {
			this.setVisibility(VISIBLE);
		}
	}

	/**
	 * Only records the id; the item shows the mark at the next setVisitors.
	 */
	public void addAlertId(Long recId) {
		alertIds.add(recId);
	}

	/**
	 * Removes the id even when no item for it exists; refreshes only if an item was found.
	 */
	public void clearAlert(Long recId) {

		if (recId == null) {
			return;
		}

		alertIds.remove(recId);
		DialogItem item = findItem(recId);
		if (item == null) {
			return;
		}

		item.setAlert(false);
		refresh();
	}

	public void removeAlertId(Long recId) {
		alertIds.remove(recId);
	}
}
