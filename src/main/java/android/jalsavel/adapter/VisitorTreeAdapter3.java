/*
 * Backs an expandable list of visitor groups, where each child row shows one visitor with an
 * avatar and an operation button. The group and child lists come from the base class. Row views
 * carry tags that one shared click listener reads back: a bare record id opens the visitor's data
 * page, and an id-and-status pair opens a menu chosen by that status. Menus are built on first
 * use, cached in fields, and re-tagged with the clicked record id before each showing, so their
 * handlers read the id from the tag. State-changing menu actions first recheck the visitor's live
 * status, and the open helpers start the matching activity with the record id as an extra.
 */
package android.jalsavel.adapter;

import android.comm.util.SharedPrefsUtil;
import android.content.Context;
import android.content.Intent;
import android.jalsavel.BaseActivity;
import android.jalsavel.R;
import android.jalsavel.zap.activity.VisitorDataActivity;
import android.jalsavel.zap.activity.OLTransferDiaActivity;
import android.jalsavel.zap.activity.VisitorCardActivity;
import android.jalsavel.activity.VisitorRecordActivity;
import android.jalsavel.activity2013.VisitorListDialogPage;
import android.jalsavel.activity2013.VisitorTrailActivity;
import android.jalsavel.callback.AdapterCallback;
import android.jalsavel.chat.DialogController;
import android.jalsavel.dialog.DialogUtil;
import android.jalsavel.dialog.IndexedListDialog;
import android.jalsavel.dialog.StringListDialog;
import android.jalsavel.dialog.ToastHelper;
import android.jalsavel.model.GroupItem;
import android.jalsavel.model.VisitorItem;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.FeatureFlag;
import android.jalsavel.util.ResponseType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoMobileForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 访客列表适配器
 */
public class VisitorTreeAdapter3 extends BaseExpandableAdapter implements AdapterCallback {
	public VisitorTreeAdapter3(Context context, List<GroupItem> groups, List<List<VisitorItem>> children) {
		super(context, groups, children);
		// The shared listener must exist before any row is bound, because getChildView attaches it
		// to every avatar and operation button.
		initClickListener();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions; because hasStableIds returns false, an id does not follow its
		// item when the lists change.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int countTemp = children.get(groupPosition).size();
		// Groups 4 and 5 are capped by stored settings, with 20 as the default. For example, 35
		// visitors in group 4 and no saved sn_reading value gives 20 rows. Every other group shows
		// all its children.
		if(groupPosition == 4){//在看数量上限取自设置，默认20个
			countTemp = Math.min(countTemp, SharedPrefsUtil.getValue(context, "sn_reading", 20));
			return countTemp;
		}else if(groupPosition == 5){//离开数量上限取自设置，默认20个
			countTemp = Math.min(countTemp, SharedPrefsUtil.getValue(context, "sn_leaving", 20));
			return countTemp;
		}
		return countTemp;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item2013_group, null);
		}

		GroupItem group = (GroupItem) getGroup(groupPosition);

		ImageView iconView = (ImageView) convertView.findViewById(R.id.groupIcon);
		TextView titleView = (TextView) convertView.findViewById(R.id.groupTitle);
		TextView filterView = (TextView) convertView.findViewById(R.id.groupIsFilter);
		TextView countView = (TextView) convertView.findViewById(R.id.groupCount);

		// The arrow follows the expanded state passed in by the list.
		if (isExpanded) {
			iconView.setImageResource(R.drawable.icon_down_pointer);
		} else {
			iconView.setImageResource(R.drawable.icon_right_pointer);
		}

		titleView.setText(group.getTitle());
		if (CommonUtil.isTrue(group.getFiltered())) {
			filterView.setText("[已筛选]");
		} else {
			filterView.setText("");
		}
		// formatGroupCount also recolours countView, so it must receive the view that will display
		// its result.
		countView.setText(formatGroupCount(groupPosition, countView));
		return convertView;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		List<VisitorItem> groupChild = children.get(groupPosition);
		// An index past the end is clamped to the last child, so position 5 in a group of 3
		// returns the item at 2. An empty group gives -1, and the method returns null instead of
		// throwing.
		if(childPosition + 1 > groupChild.size()) childPosition = groupChild.size() -1;
		return childPosition < 0 ? null : children.get(groupPosition).get(childPosition);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item2013_child, null);
		}

		VisitorItem visitor = (VisitorItem) getChild(groupPosition, childPosition);

		// If no visitor is found, the recycled view is returned unchanged, keeping whatever text
		// and tags it already held.
		if (visitor != null) {
			ImageView iconView = (ImageView) convertView.findViewById(R.id.childIcon);
			ImageView hasMsgView = (ImageView) convertView.findViewById(R.id.childHasMsg);
			TextView titleView = (TextView) convertView.findViewById(R.id.childTitle);
			TextView descView = (TextView) convertView.findViewById(R.id.childDesc);
			ImageView operView = (ImageView)convertView.findViewById(R.id.childOper);

			iconView.setImageResource(visitor.getIconRes());
			// A Long tag marks the avatar, and the click listener treats any Long tag as a request
			// for the visitor data page.
			iconView.setTag(visitor.getRecId());
			iconView.setOnClickListener(itemClickListener);
			
			//设置是否新消息：
			if (CommonUtil.isTrue(visitor.getHasNewMsg())) {
				hasMsgView.setVisibility(View.VISIBLE);
			} else {
				hasMsgView.setVisibility(View.GONE);
			}
			
			//设置标题
			if(visitor.getColor() != null){
				titleView.setTextColor(context.getResources().getColor(visitor.getColor()));
			}else{
				titleView.setTextColor(context.getResources().getColor(R.color.black));
			}
			titleView.setText(visitor.getName());
			
			descView.setText(visitor.getDescription());
			
			// The status stored here is the one the row was drawn with. Menu actions compare it
			// with the live status, so a row drawn before a status change cannot start an action
			// that no longer fits.
			Object[] recIdAndStatus = new Object[]{visitor.getRecId(), visitor.getStatus()};

			// 设置操作按钮
			operView.setTag(recIdAndStatus);
			operView.setOnClickListener(itemClickListener);
			
			// The row itself carries the same id-and-status pair as the operation button.
			convertView.setTag(recIdAndStatus);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}
	
	/**
	 * 刷新/更新组信息
	 */
	@Override
	public void updateGroupView(View convertView, int groupPosition) {
		GroupItem group = (GroupItem) getGroup(groupPosition);
		ImageView iconView = (ImageView) convertView.findViewById(R.id.groupIcon);
		TextView titleView = (TextView) convertView.findViewById(R.id.groupTitle);
		TextView filterView = (TextView) convertView.findViewById(R.id.groupIsFilter);
		TextView countView = (TextView) convertView.findViewById(R.id.groupCount);
		// Unlike getGroupView, this always shows the expanded pointer, whatever the group's actual
		// state.
		iconView.setImageResource(R.drawable.icon_down_pointer);
		titleView.setText(group.getTitle());
		if (CommonUtil.isTrue(group.getFiltered())) {
			filterView.setText("[已筛选]");
		} else {
			filterView.setText("");
		}
		countView.setText(formatGroupCount(groupPosition, countView));
	}
	
	/**
	 * 格式化组内数量
	 */
	public String formatGroupCount(int groupPosition,TextView countView){
		//显示组内个数
		List<VisitorItem> children2 = children.get(groupPosition);
		// Set to true as soon as any child in the group has a new message; it picks red over gray
		// for the count.
		Boolean hasFiltered = false;
		List<VisitorItem> children3 = new ArrayList<VisitorItem>();
		children3.addAll(children2);
		// The scan covers every child, including those past the display cap. Group 5 with 25
		// visitors, a cap of 20 and a new message only on the 25th still shows "[20]" in red.
		for(VisitorItem visitorItem : children3){
			if(CommonUtil.isTrue(visitorItem.getHasNewMsg())){//有新消息时颜色设置为红色，否则为灰色
				hasFiltered = true;
				break;
			}
		}
		if(hasFiltered){
			countView.setTextColor(context.getResources().getColor(R.color.red));
		}else{
			countView.setTextColor(context.getResources().getColor(R.color.darker_gray));
		}
		// The count shown is the capped value from getChildrenCount, not the full list size.
		return "[" + getChildrenCount(groupPosition) + "]";
	}
	
	/**
	 *	点击item 中的 图片头像，操作 按钮
	 */
	private View.OnClickListener itemClickListener;
	/**
	 * The constructor calls this. The null check stops a later call from replacing the listener
	 * already attached to bound rows.
	 */
	public void initClickListener(){
		if(itemClickListener == null){
			itemClickListener = new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					Object obTag = view.getTag();
					if(obTag == null) return;
					// The tag type alone decides the action: a Long comes from an avatar, and
					// anything else is taken to be the operation button's array.
					if(obTag instanceof Long){//查看访客信息
						openVisitorActivity((Long)obTag,VisitorDataActivity.class);
					}else{
						Object[] recIdAndStatus = (Object[])obTag;
						Long recId = (Long)recIdAndStatus[0];
						Integer status = (Integer)recIdAndStatus[1];
						// Both elements must be present, or the click is ignored.
						if(recId == null || status == null) return;
						
						CommonUtil.logInfo("tree", "单击操作按钮 recId:" + recId + "  status:" + status);
						// Status values select menus: 1 queue, 2 transfer, 3 and 6 the basic
						// visitor menu, 4 inquiry, 5 viewing. Any other value does nothing.
						switch (status){
							case 1://排队->开始对话/结束对话/转接/访客名片/访客信息/访客轨迹
								// Each menu is built only inside its own case, so the status it
								// captures always equals that case's value. The record id changes
								// with every click, which is why handlers read it from the tag set
								// just before showing.
								if(activeChatDialog == null){
									activeChatDialog = new StringListDialog(context, "请选择一个操作") {
										@Override
										public String[] loadItems() {
											// The end and transfer entries appear only when the
											// service grants them, so the list length varies from
											// 4 to 6.
											boolean cancelEnable = getService().hasPermission(ResponseType.RE_ENDDIA.name());
											boolean transferEnable = getService().hasFeature(FeatureFlag.AF_OC_TRANSFERDIA.name());
											List<String> items = new ArrayList<String>();
											items.add(context.getString(R.string.dialog_start));
											if (cancelEnable) {
												items.add(context.getString(R.string.dialog_end));
											}
											if (transferEnable) {
												items.add(context.getString(R.string.dialog_transfer));
											}
											items.add(context.getString(R.string.dialog_card));
											items.add(context.getString(R.string.dialog_vinfo));
											items.add(context.getString(R.string.visitor_trail));
											return items.toArray(new String[items.size()]);
										}

										@Override
										public void clickHandler(String item) {
											super.clickHandler(item);
											Long recId = (Long) getTag();
											// Handlers match on label text rather than position,
											// because the optional entries shift the positions.
											if (context.getString(R.string.dialog_start).equals(item)) {
												openVisitorListDialog(recId);
											} else if (context.getString(R.string.dialog_end).equals(item)) {
												// Ending and transferring are gated on the live
												// status, while the card, info and trail entries
												// open without a check.
												if (checkVisitorStatus(recId, status)) {
													DialogUtil.confirmEndChat(context, recId);
												}
											} else if (context.getString(R.string.dialog_transfer).equals(item)) {
												if (checkVisitorStatus(recId, status)) {
													openVisitorActivity(recId, OLTransferDiaActivity.class);
												}
											} else if (context.getString(R.string.dialog_card).equals(item)) {
												openVisitorActivity(recId, VisitorCardActivity.class);
											} else if(context.getString(R.string.visitor_trail).equals(item)){
												// The trail opens from the freshly fetched form. If
												// that form is null, openVisitorTrail returns and
												// nothing happens.
												openVisitorTrail(getService().getMobileVisitor(recId));
											} else if (context.getString(R.string.dialog_vinfo).equals(item)) {
												openVisitorActivity(recId, VisitorDataActivity.class);
											}
										}
									};
								}
								activeChatDialog.setTag(recId);
								activeChatDialog.showDialog();
								break;
							case 2://转接->接受转接/拒绝转接/设置名片/访客信息/访客轨迹/本地消息
								if(transferDialog == null){
									transferDialog = new IndexedListDialog(context, "请选择一个操作") {
										@Override
										public String[] loadItems() {
											// The handler below dispatches by index, so the order
											// of this array must stay in step with the position
											// checks.
											return new String[]{ "接受转接", "拒绝转接", "设置名片","访客信息",context.getString(R.string.visitor_trail),"本地消息"};
										}
										@Override
										public void clickHandler(int position) {
											super.clickHandler(position);
											Long recId = (Long)getTag();
											if(position == 0){
												if(checkVisitorStatus(recId, status)){
													// The conversation page opens only after the accept
													// request has been issued, and only when the status
													// check passes.
													DialogController.getInstance().acceptTransfer(recId);
													openVisitorListDialog(recId);
												}
											}else if(position == 1){
												if(checkVisitorStatus(recId, status)){
													DialogController.getInstance().rejectTransfer(recId);
												}
											}else if(position == 2){
												openVisitorActivity(recId,VisitorCardActivity.class);
											}else if(position == 3){
												openVisitorActivity(recId,VisitorDataActivity.class);
											}else if(position == 4){
												openVisitorTrail(getService().getMobileVisitor(recId));
											}else if(position == 5){
												openVisitorRecord(recId);
											}
										}
									};
								}
								transferDialog.setTag(recId);
								transferDialog.showDialog();
								break;
							// Status 3 has no break and falls through to the leaving case, sharing
							// its menu.
							case 3://邀请-> 

							case 6://离开-> 
								showVisitorMenu(recId);
								break;
							case 4://询问->接受对话/拒绝对话/设置名片/访客信息/访客轨迹/本地消息
								if(chatDialog == null){
									chatDialog = new IndexedListDialog(context, "请选择一个操作") {
										@Override
										public String[] loadItems() {
											return new String[]{"接受对话" , "拒绝对话" , "设置名片", "访客信息" ,context.getString(R.string.visitor_trail), "本地消息"};
										}
										@Override
										public void clickHandler(int position) {
											super.clickHandler(position);
											Long recId = (Long)getTag();
											if(position == 0){
												if(checkVisitorStatus(recId, status)){
													DialogController.getInstance().acceptDialog(recId);
													openVisitorListDialog(recId);
												}
											}else if(position == 1){
												if(checkVisitorStatus(recId, status)){
													DialogUtil.confirmRejectChat(context, recId);
												}
											}else if(position == 2){
												openVisitorActivity(recId,VisitorCardActivity.class);
											}else if(position == 3){
												openVisitorActivity(recId,VisitorDataActivity.class);
											}else if(position == 4){
												openVisitorTrail(getService().getMobileVisitor(recId));
											}else if(position == 5){
												openVisitorRecord(recId);
											}
										}
									};
								}
								chatDialog.setTag(recId);
								chatDialog.showDialog();
								break;
							case 5://在看->邀请/对话/访客名片/访客信息/访客轨迹/对话记录
								showDialogueMenu(recId,status);
								break;
						}
					}
				}
			};
		}
	}
	
	//=============================  以下是弹出 菜单 =======================  
	private IndexedListDialog transferDialog; //转接 菜单
	private IndexedListDialog chatDialog;//询问 菜单
	private IndexedListDialog visitorDialog;//访客 菜单
	private StringListDialog inviteDialog; //在看 菜单
	private StringListDialog activeChatDialog; //排队 菜单
	
	public void showVisitorMenu(final Long recId){
		if(visitorDialog == null){
			visitorDialog = new IndexedListDialog(context, "请选择一个操作") {
				@Override
				public String[] loadItems() {
					return new String[]{"设置名片", "访客信息" , context.getString(R.string.visitor_trail), "本地消息"};
				}
				@Override
				public void clickHandler(int position) {
					super.clickHandler(position);
					// The tag gives the current visitor, because the cached dialog outlives the
					// call whose parameter it captured.
					Long recId = (Long)getTag();
					if(position == 0){
						openVisitorActivity(recId,VisitorCardActivity.class);
					}else if(position == 1){
						openVisitorActivity(recId,VisitorDataActivity.class);
					}else if(position == 2){
						openVisitorTrail(getService().getMobileVisitor(recId));
					}else if(position == 3){
						openVisitorRecord(recId);
					}
				}
			};
		}
		visitorDialog.setTag(recId);
		visitorDialog.showDialog();
	}
	
	//========================= 以下为 在看 =========================
	public void showDialogueMenu(final Long recId,final Integer status){
		if(inviteDialog == null){
			inviteDialog = new StringListDialog(context, "请选择一个操作") {
				// Field initializers run once when the dialog is built, so these permission
				// results stay fixed for the cached dialog's whole life. The queue menu, by
				// contrast, reads them inside loadItems.
				boolean invitationEnable = getService().hasPermission(ResponseType.RE_INVITEVISITOR.name());
				boolean dialogueEnable = getService().hasPermission(ResponseType.RE_DIRDIALOG.name());
				@Override
				public String[] loadItems() {
					List<String> items = new ArrayList<String>();
					if (invitationEnable) {
						items.add(context.getString(R.string.dialog_invitation));
					}
					if (dialogueEnable) {
						items.add(context.getString(R.string.dialog_dialogue));
					}
					items.add(context.getString(R.string.dialog_card));
					items.add(context.getString(R.string.dialog_vinfo));
					items.add(context.getString(R.string.visitor_trail));
					items.add(context.getString(R.string.dialog_drecord));
					return items.toArray(new String[items.size()]);
				}

				@Override
				public void clickHandler(String item) {
					super.clickHandler(item);
					Long recId = (Long) getTag();
					// Matching is by label because the invite and dialogue entries may be missing.
					if (context.getString(R.string.dialog_invitation).equals(item)) {
						if (checkVisitorStatus(recId, status)) {
							DialogController.getInstance().inviteVisitor(recId);
						}
					} else if (context.getString(R.string.dialog_dialogue).equals(item)) {
						if (checkVisitorStatus(recId, status)) {
							// The active record is set and the conversation page started before
							// the direct-dialog request is sent.
							openVisitorListDialog(recId);
							DialogController.getInstance().directDialog(recId);
						}
					} else if (context.getString(R.string.dialog_card).equals(item)) {
						openVisitorActivity(recId, VisitorCardActivity.class);
					} else if (context.getString(R.string.dialog_vinfo).equals(item)) {
						openVisitorActivity(recId, VisitorDataActivity.class);
					} else if(context.getString(R.string.visitor_trail).equals(item)){
						openVisitorTrail(getService().getMobileVisitor(recId));
					} else if (context.getString(R.string.dialog_drecord).equals(item)) {
						openVisitorRecord(recId);
					}
				}
			};
		}
		inviteDialog.setTag(recId);
		inviteDialog.showDialog();
	}
	
	/**
	 * 检查访客的状态是否发生了变化
	 */
	private boolean checkVisitorStatus(Long recId,Integer status){
		// Returns true only when isEqualsInt reports that the live status matches the row's
		// status. A mismatch shows a toast, and any exception is logged instead, including a null
		// form failing on getCurStatus; both paths return false.
		try {
			TdVisitorInfoMobileForm mobileForm = getService().getMobileVisitor(recId);
			if(NumberUtils.isEqualsInt(mobileForm.getCurStatus(), status)){
				return true;
			}
			ToastHelper.showLongToastCentered(context, "访客当前状态不能执行该操作！！");
		} catch (Exception e) {
			CommonUtil.logError("检查访客状态出错", e);
		}
		return false;
	}

	/**
	 * 打开接待的访客对话框
	 */
	private void openVisitorListDialog(Long recId){
		// Marks this record as the active conversation in the shared session before the page
		// starts.
		DialogController.getInstance().getSession().setActiveRecId(recId);//标识当前对话start
		
		Intent intent = new Intent(context, VisitorListDialogPage.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		// This page receives the id under "recId", while the other open helpers use "item"; the
		// receiving code must read the matching key.
		intent.putExtra("recId", recId);
		context.startActivity(intent);
	}

	/**
	 *	打开访客本地消息
	 */
	private void openVisitorRecord(Long recId){
		// Reading local messages also marks the record as active, the same as opening a
		// conversation.
		DialogController.getInstance().getSession().setActiveRecId(recId);//标识当前对话start
		Intent intent = new Intent(context, VisitorRecordActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.putExtra("item", recId);
		context.startActivity(intent);
	}
	
	/**
	 * 打开相关的访客操作页面
	 */
	private void openVisitorActivity(Long recId,Class<?> targetAct){
		// Failures to start the activity are logged and swallowed, so a bad target leaves the menu
		// click with no visible effect.
		try {
			Intent intent = new Intent(context, targetAct);
			intent.putExtra("item", recId);
			context.startActivity(intent);
		} catch (Exception e) {
			CommonUtil.logError("访客操作按钮打开activity出错", e);
		}
	}
	
	public void openVisitorTrail(TdVisitorInfoMobileForm  visitor ){
		// A null visitor returns silently, which covers getMobileVisitor returning null for the
		// trail entries.
		if(visitor == null ) return;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("title", context.getString(R.string.visitor_trail));
		map.put("data", visitor);
		// The trail page receives its title and the visitor form through the "title" and "data"
		// keys of this map.
		BaseActivity.openActivity(context, map, VisitorTrailActivity.class);
	}
}
