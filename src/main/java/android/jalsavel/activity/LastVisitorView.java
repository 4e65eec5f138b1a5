/*
 * Expandable list with a single group that shows visitors with status 1 for whom
 * isMyVisitor(curCsId) holds. visitorItems is the adapter's only child list, and itemsById indexes
 * those same item objects by record id. A change becomes visible after the list is changed and
 * notifyDataSetChanged is called. Clicks are routed by chat history and status to the dialog page,
 * an adapter menu, or the visitor data page.
 */
package android.jalsavel.activity;

import android.content.Context;
import android.content.Intent;
import android.jalsavel.adapter.VisitorTreeAdapter;
import android.jalsavel.chat.DialogController;
import android.jalsavel.dialog.FrameDialog;
import android.jalsavel.model.GroupItem;
import android.jalsavel.model.VisitorItem;
import android.jalsavel.activity2013.BaseListView;
import android.jalsavel.activity2013.VisitorListDialogPage;
import android.jalsavel.zap.activity.VisitorDataActivity;
import android.jalsavel.util.CommonUtil;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoMobileForm;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 列表视图类，用来显示<b>指定客服</b>的最近联系访客。
 */
public class LastVisitorView extends BaseListView implements
		ExpandableListView.OnChildClickListener {

	/**
	 * 列表的数据适配器
	 */
	private VisitorTreeAdapter adapter;
	/**
	 * 记录组中条目的列表
	 */
	private List<List<VisitorItem>> groups;
	/**
	 * 显示最近联系访客
	 */
	private List<VisitorItem> visitorItems;

	/**
	 * 记录包含的项按访客记录id存储，方便更新
	 */
	private ConcurrentHashMap<Long, VisitorItem> itemsById = new ConcurrentHashMap<Long, VisitorItem>();

	/**
	 * visitorItems is passed to the adapter by reference, so later changes to it show up after a
	 * notify. expandGroup(0) keeps the single group open.
	 */
	public LastVisitorView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		// 定义组列表
		List<GroupItem> visitorGroup = new ArrayList<GroupItem>();
		visitorGroup.add(new GroupItem("最近联系访客"));
		// 定义子组列表
		groups = new ArrayList<List<VisitorItem>>();
		visitorItems = new ArrayList<VisitorItem>();
		groups.add(visitorItems);

		adapter = new VisitorTreeAdapter(ctx, visitorGroup, groups);
		this.setAdapter(adapter);
		this.setOnChildClickListener(this);
		this.expandGroup(0);
	}

	/**
	 * 删除指定的用户项
	 * 
	 * @param recId
	 */
	private void removeItem(Long recId) {
		// ConcurrentHashMap rejects null keys, so a null id must return before the lookup.
		if (recId == null) {
			return;
		}
		VisitorItem item = itemsById.get(recId);
		if (item == null) {
			return;
		}
		// Only the list entry goes; its itemsById entry remains, and in updateVisitorRecord the
		// addVisitor call that follows puts a new entry under that id.
		visitorItems.remove(item);
	}

	/**
	 * 打开对话框
	 * 
	 * @param recId
	 */
	private void openVisitor(Long recId) {
		if (recId == null) {
			return;
		}
		// Nothing opens when the memory service has no visitor for this id.
		final TdVisitorInfoMobileForm visitor = getMemoryService().getMobileVisitor(recId);
		//访客不存在则不打开对话框
		if(visitor==null){return;}
		
		// The active record id is set on the session before the dialog page is started.
		DialogController.getInstance().getSession().setActiveRecId(recId);
		
		final Intent intent = new Intent(context, VisitorListDialogPage.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.putExtra("recId", recId);
		final Integer curStatus = visitor.getCurStatus();
		// Status 4 asks first, and both buttons open the page, but only OK also calls
		// acceptDialog. Status 2 with curCsId equal to my id opens the page and calls
		// acceptTransfer. Any other status just opens the page.
		if (NumberUtils.isEqualsInt(curStatus, 4)) {
			new FrameDialog(context, "接受对话",
					"该对话还没有任何客服接待,是否立即接待？") {
				@Override
				public void onCancelClick() {
					super.onCancelClick();
					LastVisitorView.this.context.startActivity(intent);
				}

				@Override
				public void onOkClick() {
					super.onOkClick();
					LastVisitorView.this.context.startActivity(intent);
					DialogController.getInstance().acceptDialog(recId);
				}
			};
		} else if (NumberUtils.isEqualsInt(curStatus, 2)
				&& NumberUtils.isEqualsInt(getMyId(), visitor.getCurCsId())) {
			context.startActivity(intent);
			DialogController.getInstance().acceptTransfer(recId);
		} else {
			context.startActivity(intent);
		}
	}

	/**
	 * 通知界面更新
	 */
	public void refresh() {
		// Only tells the adapter the data changed; the lists are left as they are.
		adapter.notifyDataSetChanged();
	}

	/**
	 * 更新访客名称
	 * 
	 * @param recId
	 * @param visitorName
	 */
	public void updateVisitorName(Long recId, String visitorName) {
		final VisitorItem item = findItem(recId);
		if (item != null) {
			item.setName(visitorName);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 清空所有历史数据并隐藏标签。
	 */
	public void clearAndHide() {
		// Clears both the map and the list, notifies the adapter, then hides the whole view.
		this.clearItems();
		adapter.notifyDataSetChanged();
		this.setVisibility(View.GONE);
	}

	/**
	 * 清空所有历史数据。
	 */
	public void clearItems() {
		itemsById.clear();
		visitorItems.clear();
	}

	/**
	 * 点击子项处理函数(解析点击后的事件)
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		// If the database shows a chat with this visitor, or the item status is 1, the dialog is
		// opened. Otherwise status 5 shows the invitation menu, status 6 the visitor menu, and
		// anything else opens VisitorDataActivity with the id under "item".
		VisitorItem item = (VisitorItem) adapter.getChild(groupPosition,
				childPosition);
		final Long recId = item.getId();
		final boolean hasDialoged = getDbService().hasVisitorChatted(recId);

		final Integer curStatus = item.getStatus();

		if (hasDialoged || NumberUtils.isEqualsInt(curStatus, 1)) {
			this.openVisitor(recId);
		} else {
			if (NumberUtils.isEqualsInt(curStatus, 5)) {
				adapter.showInvitationMenu(recId, curStatus);
			} else if (NumberUtils.isEqualsInt(curStatus, 6)) {
				adapter.showVisitorMenu(recId);
			} else {
				Intent intent = new Intent(context, VisitorDataActivity.class);
				intent.putExtra("item", recId);
				context.startActivity(intent);
			}
		}
		// Returning false reports the click as not consumed to the ExpandableListView.
		return false;
	}

	/**
	 * The null check is needed because ConcurrentHashMap.get throws on a null key.
	 */
	public VisitorItem findItem(Long recId) {
		if (null == recId) {
			return null;
		}
		return itemsById.get(recId);
	}

	/**
	 * 重新加载最近访客。
	 */
	public void reloadVisitors() {
		// Rebuilds both collections from the visitors with status 1, appending in the service's
		// order. One notify at the end replaces a notify per item.
		itemsById.clear();
		visitorItems.clear();
		//初始化列表
		final List<TdVisitorInfoMobileForm> list = getMemoryService().getMobileVisitorsByStatus(1);
		for(TdVisitorInfoMobileForm info : list){
			addVisitor(info,true);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 增加一个用户
	 * 
	 * @param visitor
	 * @param end
	 *            true追加到末尾;false插入到第一条。
	 */
	public void addVisitor(TdVisitorInfoMobileForm visitor, Boolean end) {
		// 获取idId
		final Long recId = visitor.getRecId();
		if (recId == null) {
			return;
		}
		final String visitorName = visitor.getVisitorName();
		// 访客状态
		final Integer status = visitor.getCurStatus();
		// 当前客服ID
		final Integer curCsId = visitor.getCurCsId();
		
		// Visitors are added only if their status is 1 and they are mine; anything else is ignored
		// without notice.
		if(NumberUtils.isEqualsInt(status, 1)
				&&isMyVisitor(curCsId)){
			final VisitorItem item = new VisitorItem();
			item.setId(recId);
			item.setStatus(status);
			item.setVisitorId(visitor.getVisitorId());
			item.setExtraInfo(visitor.getSourceIpInfo());
			item.setName(visitorName);
			item.setDescription(CommonUtil.getSourceDescription(context, visitor));
			item.setActive(true);
			item.setCsId(visitor.getCurCsId());
			// Appending leaves notifying to the caller, as reloadVisitors does once at the end.
			// Inserting at the top notifies at once. Adding an id that is already present adds a
			// second list entry, and the map then points to the new one.
			if (end) {
				visitorItems.add(item);
			} else {
				visitorItems.add(0, item);
			}
			itemsById.put(recId, item);
			this.setVisibility(View.VISIBLE);
			if (!end) {
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * 更新访客记录id并记录到itemsById中；更新指定访客记录状态，不进行记录。
	 * 
	 * @param source
	 *            {新访客记录id,老访客记录id}
	 */
	public void updateVisitorRecord(Long[] source) {
		//新访客记录id
		final Long newRecId = source[0];
		//老访客记录id
		final Long oldRecId = source[1];
		// source[0] is the new id and source[1] the old one. The item is renamed in place, then
		// stored under the new key and removed from the old one.
		if(oldRecId!=null){
			//更新访客id
			VisitorItem item = itemsById.get(oldRecId);
			if (item != null) {
				item.setId(newRecId);
				itemsById.put(newRecId, item);
				itemsById.remove(oldRecId);
			}
		}
		
		// 查询指定访客记录id的访客状态
		final TdVisitorInfoMobileForm visitorInfo = getMemoryService().getMobileVisitor(newRecId);
		// If the visitor is unknown to the memory service, the method stops after the re-keying.
		if(visitorInfo==null){return;}
		
		final Integer status = visitorInfo.getCurStatus();
		final Integer curCsId = visitorInfo.getCurCsId();
		
		// There are three cases. An item that still qualifies is moved to the top as a fresh,
		// active item. An item that no longer qualifies stays in place, with its name and status
		// refreshed and marked inactive. A missing item goes through addVisitor, which adds it
		// only if it qualifies.
		final VisitorItem item = findItem(newRecId);
		//判断是否存在指定的条目
		if(item!=null){
			//判断是否需要调整位置
			if(NumberUtils.isEqualsInt(status, 1)
					&&isMyVisitor(curCsId)){
				removeItem(newRecId);
				addVisitor(visitorInfo, false);
			}else{
				//直接调整状态
				item.setName(visitorInfo.getVisitorName());
				item.setStatus(status);
				item.setActive(false);
				adapter.notifyDataSetChanged();
			}
		}else{
			addVisitor(visitorInfo, false);
		}
	}
}
