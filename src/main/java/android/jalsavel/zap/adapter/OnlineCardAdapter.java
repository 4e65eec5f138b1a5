/*
 * Backs the expandable list of online visitors on the visitor card screen, where every child must
 * be a MobileDialogItem. Group headers show the title, an arrow for the expanded state, a filter
 * mark and a bracketed child count. getChildrenCount caps that count per group from stored
 * settings. Tapping a child's icon opens VisitorCardActivity for the item that getChildView stored
 * in the icon's tag. updateGroupView refreshes an existing header with the same count and filter
 * rules.
 */
package android.jalsavel.zap.adapter;

import android.comm.util.SharedPrefsUtil;
import android.content.Context;
import android.jalsavel.R;
import android.jalsavel.callback.AdapterCallback;
import android.jalsavel.model.GroupItem;
import android.jalsavel.model.MobileDialogItem;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.zap.activity.VisitorCardActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
*访客名片-在线客户数据适配器
*/
public class OnlineCardAdapter extends ExpandableBaseAdapter implements AdapterCallback {

	/**
	 * initClickListener runs before any row is bound, so getChildView never attaches a null
	 * listener.
	 */
	public OnlineCardAdapter(Context context, List<?> gData, List<List<?>> cData) {
		super(context, gData, cData);
		initClickListener();
	}

	@SuppressWarnings("unchecked")
	@Override
	public int getChildrenCount(int groupPosition) {
		List<?> list=childItems.get(groupPosition);
		int groupTotal=list.size();
		// Group 0 is capped by "sn_reading" and group 1 by "sn_leaving", each with 20 as the
		// default argument, and any other group is left uncapped. Suppose each group has 35
		// children and nothing is stored. Group 0 then shows 20, group 1 shows 20 and group 2
		// shows all 35.
		if (groupPosition==0) {
			groupTotal=Math.min(groupTotal, SharedPrefsUtil.getValue(context, "sn_reading", 20));
		} else if (groupPosition==1) {
			groupTotal=Math.min(groupTotal, SharedPrefsUtil.getValue(context, "sn_leaving", 20));
		}
		return groupTotal;
	}


	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if(convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.zap_item_group_online, null);
		GroupItem groupItem = (GroupItem)getGroup(groupPosition);
		ImageView groupIcon = (ImageView)convertView.findViewById(R.id.groupIcon);
		TextView groupTitle = (TextView)convertView.findViewById(R.id.groupTitle);
		TextView groupIsFilter = (TextView)convertView.findViewById(R.id.groupIsFilter);
		TextView groupCount = (TextView)convertView.findViewById(R.id.groupCount);
		
		// Down pointer when expanded, right pointer when collapsed. Both cases are set because the
		// view may be recycled.
		if(isExpanded)
			groupIcon.setImageResource(R.drawable.icon_down_pointer);
		else
			groupIcon.setImageResource(R.drawable.icon_right_pointer);
		groupTitle.setText(groupItem.getTitle());
		// The filter mark appears only on filtered groups and is cleared otherwise, so a recycled
		// header drops an old mark.
		if(CommonUtil.isTrue(groupItem.getFiltered()))
			groupIsFilter.setText("[已筛选]");
		else
			groupIsFilter.setText("");
		// The count comes from getChildrenCount, so it is the capped figure, for example "[20]".
		groupCount.setText(buildGroupCount(groupPosition, groupCount));
		return convertView;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if(convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.zap_item_online, null);
		// Every child in this adapter must be a MobileDialogItem, because any other type fails
		// this cast.
		MobileDialogItem item = (MobileDialogItem)getChild(groupPosition, childPosition);
		if(item != null){
			ImageView iconView = (ImageView)convertView.findViewById(R.id.childIcon);
			ImageView hasMsgView = (ImageView)convertView.findViewById(R.id.childHasMsg);
			TextView titleView = (TextView)convertView.findViewById(R.id.childTitle);
			TextView descView = (TextView)convertView.findViewById(R.id.childDesc);
			TextView timeView = (TextView)convertView.findViewById(R.id.childTime);
			ImageView deviceView = (ImageView) convertView.findViewById(R.id.childDevice);
			// getIconRes gives a drawable resource id, so the icon is set directly with no image
			// loading.
			iconView.setImageResource(item.getIconRes());
			iconView.setTag(item);
			iconView.setOnClickListener(clickListener);
			hasMsgView.setVisibility(View.GONE);
			// A null title color falls back to listitem_title, and any other value is used as a
			// color resource id.
			if(item.getTitleColor() != null){
				titleView.setTextColor(context.getResources().getColor(item.getTitleColor()));
			}else{
				titleView.setTextColor(context.getResources().getColor(R.color.listitem_title));
			}
			titleView.setText(item.getName());
			descView.setText(item.getContent());
			timeView.setText(item.getTimeText());
			deviceView.setImageResource(item.getDeviceIcon());
			// The row's tag is a two-element array of visitor id then rec id, while the icon keeps
			// the whole item.
			Object[] tag=new Object[]{item.getVisitorId(),item.getRecId()};
			convertView.setTag(tag);
		}
		return convertView;
	}
	
	/**
	 * Always shows the down pointer, matching the expanded state of getGroupView, since no
	 * expansion flag is passed in.
	 */
	@Override
	public void updateGroupView(View convertView, int groupPosition) {
		GroupItem groupItem = (GroupItem)getGroup(groupPosition);
		ImageView groupIcon = (ImageView)convertView.findViewById(R.id.groupIcon);
		TextView groupTitle = (TextView)convertView.findViewById(R.id.groupTitle);
		TextView groupIsFilter = (TextView)convertView.findViewById(R.id.groupIsFilter);
		TextView groupCount = (TextView)convertView.findViewById(R.id.groupCount);
		
		groupIcon.setImageResource(R.drawable.icon_down_pointer);
		groupTitle.setText(groupItem.getTitle());
		if(CommonUtil.isTrue(groupItem.getFiltered()))
			groupIsFilter.setText("[已筛选]");
		else
			groupIsFilter.setText("");
		groupCount.setText(buildGroupCount(groupPosition, groupCount));
	}
	
	// 组标题子项总数
	public String buildGroupCount(int groupPosition, TextView groupCount) {
		String str = Integer.toString(getChildrenCount(groupPosition));
		return "["+str+"]";
	}
	
	private View.OnClickListener clickListener;

	public void initClickListener(){
		if(clickListener == null)
			clickListener = new View.OnClickListener() {
				public void onClick(View v) {
					// Reads the item that getChildView put in the icon's tag and passes it to
					// VisitorCardActivity under the key "item".
					MobileDialogItem item = (MobileDialogItem)v.getTag();
					Map<String, Object> knockKeyMap = new HashMap<String, Object>();
					knockKeyMap.put("item", item);
					AppUtil.startActivityWithData(context, knockKeyMap, VisitorCardActivity.class);
				}
			};
	}
}
