/*
 * Builds an expandable list of visitor groups and their visitors from the groups and children
 * lists held by the base adapter. A group row shows an expand arrow, a title, a colored status
 * label and a bracketed child count, which turns red when any child has a new message. In each
 * child row, the icon is tagged with the visitor's recId, and the operation button and the row
 * itself are tagged with an array of recId and status. One shared click listener chooses its
 * action from the tag type: a Long opens visitor data, and an array with status 1 shows a choice
 * dialog that opens chat, transfer, card, trail or info screens. updateGroupView repaints an
 * existing group view in place without inflating a new one.
 */
package android.jalsavel.adapter;

import android.content.Context;
import android.content.Intent;
import android.jalsavel.BaseActivity;
import android.jalsavel.R;
import android.jalsavel.zap.activity.VisitorDataActivity;
import android.jalsavel.zap.activity.OLTransferDiaActivity;
import android.jalsavel.zap.activity.VisitorCardActivity;
import android.jalsavel.activity2013.VisitorListDialogPage;
import android.jalsavel.activity2013.VisitorTrailActivity;
import android.jalsavel.callback.AdapterCallback;
import android.jalsavel.chat.DialogController;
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

public class VisitorTreeAdapter2 extends BaseExpandableAdapter implements AdapterCallback{
	
	/**
	 * Created once by initClickListener from the constructor and shared by every child icon and
	 * operation button, because the action is decided from the clicked view's tag.
	 */
	private View.OnClickListener clickListener;
	/**
	 * Built lazily on the first status-1 click and then reused; its tag is reset to the clicked
	 * recId before every show.
	 */
	private StringListDialog choiceDialog;
	
	public VisitorTreeAdapter2(Context context, List<GroupItem> groups, List<List<VisitorItem>> children) {
		super(context, groups, children);
		initClickListener();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions and hasStableIds returns false, so ids are not kept across data
		// changes.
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
		// Returns 0 when the whole children list is empty, before indexing it by group position.
		return children.size()==0?0:children.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView==null) {
			// Inflates only when no recycled view is given; the subviews are looked up again on
			// every call.
			convertView= LayoutInflater.from(context).inflate(R.layout.item2013_group, null);
		}
		
		GroupItem item = (GroupItem)this.getGroup(groupPosition);
		ImageView groupIcon = (ImageView)convertView.findViewById(R.id.groupIcon);
		TextView groupTitle = (TextView)convertView.findViewById(R.id.groupTitle);
		TextView groupIsFilter = (TextView)convertView.findViewById(R.id.groupIsFilter);
		TextView groupCount = (TextView)convertView.findViewById(R.id.groupCount);
		if (isExpanded) {
			groupIcon.setImageResource(R.drawable.icon_down_pointer);
		}else {
			groupIcon.setImageResource(R.drawable.icon_right_pointer);
		}
		groupTitle.setText(item.getTitle());
		// Sets the bracketed status text and color of the group's status label.
		applyStatusStyle(groupCount, item.getStatus());  //状态标签的文字和颜色
		
		//实时更新  如果 子列表中有要提醒的
		String filterTitle = updateFilterLabel(groupPosition, groupIsFilter);
		groupIsFilter.setText(filterTitle);   //过滤器的小提示
		
		return convertView;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		List<VisitorItem> l = children.get(groupPosition);
		// Clamps an out-of-range position to the last child: with 3 children and childPosition 5,
		// i is 6 > 3, so position 2 is returned; an empty list gives -1 and then null.
		int i = childPosition+1;
		if (i>l.size()) {
			childPosition = l.size()-1;
		}
		if (childPosition<0) return null;
		else {
			return children.get(groupPosition).get(childPosition);
		}
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView==null) {
			convertView= LayoutInflater.from(context).inflate(R.layout.item2013_child, null);
		}
		
		VisitorItem item = (VisitorItem)this.getChild(groupPosition, childPosition);
		// When no child is found, the recycled view keeps whatever content it last showed.
		if (item!=null) {
			ImageView childIcon = (ImageView)convertView.findViewById(R.id.childIcon);
			ImageView childHasMsg = (ImageView)convertView.findViewById(R.id.childHasMsg);
			TextView childTitle = (TextView)convertView.findViewById(R.id.childTitle);
			TextView childDesc = (TextView)convertView.findViewById(R.id.childDesc);
			ImageView childOper = (ImageView)convertView.findViewById(R.id.childOper);
			
			childIcon.setImageResource(item.getIconRes());
			// A Long tag makes the shared listener open the visitor data screen directly.
			childIcon.setTag(item.getRecId());
			childIcon.setOnClickListener(clickListener);
			
			if (CommonUtil.isTrue(item.getHasNewMsg())) {
				childHasMsg.setVisibility(ImageView.VISIBLE);
			}else {
				childHasMsg.setVisibility(ImageView.GONE);
			}
			// The item's color is a resource id; black is used when it has none.
			if (item.getColor()!=null) {
				childTitle.setTextColor(context.getResources().getColor(item.getColor()));
			}else {
				childTitle.setTextColor(context.getResources().getColor(R.color.black));
			}
			childTitle.setText(item.getName());
			childDesc.setText(item.getDescription());
			
			// The array tag routes clicks to the operation branch of the listener; the same array
			// is also set on the whole row view.
			Object[] tag = new Object[]{item.getRecId(),item.getStatus()};
			childOper.setTag(tag);
			childOper.setOnClickListener(clickListener);
			convertView.setTag(tag);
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

	@Override
	public void updateGroupView(View groupView, int groupPosition) {
		GroupItem item = (GroupItem)this.getGroup(groupPosition);
		ImageView groupIcon = (ImageView)groupView.findViewById(R.id.groupIcon);
		TextView groupTitle = (TextView)groupView.findViewById(R.id.groupTitle);
		TextView groupIsFilter = (TextView)groupView.findViewById(R.id.groupIsFilter);
		TextView groupCount = (TextView)groupView.findViewById(R.id.groupCount);
		
		// Always shows the down pointer here, unlike getGroupView, which picks the arrow from
		// isExpanded.
		groupIcon.setImageResource(R.drawable.icon_down_pointer);
		groupTitle.setText(item.getTitle());
		applyStatusStyle(groupCount,item.getStatus());
		String filterTitle = updateFilterLabel(groupPosition, groupIsFilter);
		groupIsFilter.setText(filterTitle);
	}
	
	public String updateFilterLabel(int groupPosition,TextView groupIsFilter){
		// Uses an empty list when there are no children at all; the scan runs over a copy and
		// stops at the first child with a new message.
		List<VisitorItem> l = children.size()==0?new ArrayList<VisitorItem>():children.get(groupPosition);
		Boolean needTips = false;  //最后 修改 字体 红色(有新消息) 灰色
		List<VisitorItem> clone = new ArrayList<VisitorItem>();
		clone.addAll(l);
		for (VisitorItem vItem : clone) {
			if (CommonUtil.isTrue(vItem.getHasNewMsg())) {
				needTips = true;
				break;
			}
		}
		if (needTips) {
			groupIsFilter.setTextColor(context.getResources().getColor(R.color.red));
		}else {
			groupIsFilter.setTextColor(context.getResources().getColor(R.color.darker_gray));
		}
		// This is 0 when the whole children list is empty.
		int c = this.getChildrenCount(groupPosition);
		// Hidden when the group has no children; for example, 4 children give a visible label
		// "[4]".
		if (c<1) {groupIsFilter.setVisibility(View.GONE);}
		else {groupIsFilter.setVisibility(View.VISIBLE);}
		String filterTitle = "["+c+"]";
		return filterTitle;
	}
	
	/**
	 * 设置图标点击事件监听器
	 */
	public void initClickListener(){
		// The null check keeps a single listener even if this method is called more than once.
		if (clickListener==null) {
			clickListener = new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					Object tag = v.getTag();
					// Views without a tag are ignored.
					if (tag==null) {return;}
					Object[] tagArray = null;
					if (tag instanceof Long) {   //如果直接传进来是一个recId的话(访客头像)  打开访客基本信息
						Long recId = (Long)tag;
						startActivityForRecord(recId, VisitorDataActivity.class);
						
						return;
					}else {  //如果是数组的话 （访客操作按钮）
						tagArray= ((Object[])tag);
					}
					
					// Index 0 holds recId and index 1 holds status, in the order getChildView
					// builds the array.
					Long recId = (Long)tagArray[0];
					Integer status = (Integer)tagArray[1];
					if (recId==null || status==null) {return;}
					CommonUtil.logInfo("tree", "单击操作按钮 recId:"+recId+"  status:"+status);
					// Only status 1, which applyStatusStyle labels online, has an action; any
					// other status does nothing.
					switch (status) {
					case 1: //在线
						// The dialog subclass and its status capture are created only here, so a
						// reused dialog keeps the status from its creation, which is always 1 in
						// this branch.
						if (choiceDialog!=null) {}
						else{
							//R.string.dialog_card等等字符串是在string.xml中定义的item值
							choiceDialog = new StringListDialog(context,"请选择一个操作") {
							
							@Override
							public String[] loadItems() {
								//两项转接开关都开启时才提供转接
								boolean h1 = getService().hasPermission(ResponseType.RE_OCTRANSFERDIA.name());
								// The transfer item is offered only when both the permission and
								// the feature flag are present; otherwise the list has four items.
								boolean h2 = getService().hasFeature(FeatureFlag.AF_OC_TRANSFERDIA.name());
								boolean h3 = h1 && h2;
								if (h3) {
									return  new String[]{ //其中 getString(R.string.xxx)  之类 全都是字符串  内容被取出来到 数组中了
											context.getString(R.string.dialog_start),
											context.getString(R.string.dialog_transfer),
											context.getString(R.string.dialog_card),
											context.getString(R.string.dialog_vinfo),
											context.getString(R.string.visitor_trail)
										};
								}else {
									return  new String[]{
											context.getString(R.string.dialog_start),
											context.getString(R.string.dialog_card),
											context.getString(R.string.dialog_vinfo),
											context.getString(R.string.visitor_trail)
											};
								}
							}
							
							@Override
							public void clickHandler(String which) { //点击后触发的方法
								super.clickHandler(which);
								System.out.println("tree 对话中 Id : "+which+" dialog_start: 2131165438");
								// An empty choice does nothing.
								if (CommonUtil.isEmpty(which)) {return;}
								// The visitor comes from the dialog tag set just before showing,
								// so the reused dialog acts on the visitor that was clicked most
								// recently.
								Long recId = (Long)this.getTag();
								if (context.getString(R.string.dialog_start).equals(which)) { //对话
									openVisitorDialog(recId);
								} else if (context.getString(R.string.dialog_end).equals(which)) { //结束服务
									
								} else if (context.getString(R.string.dialog_transfer).equals(which)) { //转接对话
									// The transfer opens only if the visitor's current status on
									// the service still equals the captured status.
									if (isStatusAllowed(recId, status)) {
										startActivityForRecord(recId, OLTransferDiaActivity.class);
									}
								} else if (context.getString(R.string.dialog_card).equals(which)) { //访客名片
									startActivityForRecord(recId, VisitorCardActivity.class);
								} else if (context.getString(R.string.visitor_trail).equals(which)) { //访客轨迹
									// When no form comes back, openVisitorTrail does nothing.
									TdVisitorInfoMobileForm form = getService().getMobileVisitor(recId);
									openVisitorTrail(form);
								} else if (context.getString(R.string.dialog_vinfo).equals(which)) { //访客信息
									startActivityForRecord(recId, VisitorDataActivity.class);
								}
							}
							};
						}
						// The tag must be set before showDialog so that clickHandler reads the
						// right recId.
						choiceDialog.setTag(recId);
						choiceDialog.showDialog();
						break;
					default:
					} 
				}
			};
		}
	}
	
	private void openVisitorDialog(Long recId){ //进入对话
		// Marks this visitor as the active one in the chat session before the chat page starts.
		DialogController.getInstance().getSession().setActiveRecId(recId);
		 Intent it = new Intent(context, VisitorListDialogPage.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		 it.putExtra("recId", recId);
		 context.startActivity(it); 
	}
	
	private boolean isStatusAllowed(Long recId,Integer predefineStatus){
		try {
			// Any exception, such as a missing visitor, returns false without a toast.
			TdVisitorInfoMobileForm visitor = getService().getMobileVisitor(recId);
			if (NumberUtils.isEqualsInt(visitor.getCurStatus(), predefineStatus)) {
				return true;
			}else {
				// A status mismatch tells the user and blocks the action.
				ToastHelper.showToast(context, "访客当前状态不能执行该操作！！");
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}
	
	
	/**
	 * 根据访客状态改写label文字的颜色
	 * @param v
	 * @param status
	 * @return R.string.oc_status_busy...... 之类的 字符串
	 */
	private int applyStatusStyle(TextView v,Integer status){
		// Defaults to offline for any status other than 1, 2 or 3.
		int labelId = R.string.oc_status_offline;
		int colorId = R.color.type_offline;
		switch (status) {
		case 1: labelId = R.string.oc_status_online;colorId = R.color.type_online;break;
		case 2: labelId = R.string.oc_status_busy;colorId = R.color.type_busy;break;
		case 3: labelId = R.string.oc_status_leave;colorId = R.color.type_leave;break;
		default:
			break;
		}
		// With a null view, only the label id is returned.
		if (v!=null) {
			v.setText("["+context.getString(labelId)+"]");
			v.setTextColor(context.getResources().getColor(colorId));
		}
		return labelId;
	}
	
	/**
	 * 打开访客轨迹信息界面
	 * @param form
	 */
	public void openVisitorTrail(TdVisitorInfoMobileForm form){
		// A null form opens nothing.
		if (form!=null) {
			Map<String,Object> param = new HashMap<String, Object>();
			param.put("title", context.getString(R.string.visitor_trail));
			param.put("data", form);
			// The trail screen receives its title and the visitor form through the parameter map.
			BaseActivity.openActivity(context, param, VisitorTrailActivity.class);
		}
	}
	private void startActivityForRecord(Long recId , Class<?> cls){
		try {
			Intent intent = new Intent(context, cls);
			// The recId is passed under "item"; a failed start is logged and not rethrown.
			intent.putExtra("item", recId);
			context.startActivity(intent);
		} catch (Exception e) {
			CommonUtil.logError("访客操作按钮打开activity出错", e);
		}
	}
}
