/*
 * Binds an expandable list of contact groups: each group header shows an expand pointer, a title
 * and an "online/total" count, and each child row shows a MobileDialogItem with presence icon,
 * new-message marker, name, content and device icon. getGroupView and updateGroupView both build
 * the count through getOnlineCountText, which also turns the count red when any child in the group
 * has a new message. One click listener, built in the constructor, is shared by every child icon
 * and opens PcCustomerInfoActivity for the record id stored in the icon's tag.
 */
package android.jalsavel.zap.adapter;

import android.content.Context;
import android.content.Intent;
import android.jalsavel.R;
import android.jalsavel.callback.AdapterCallback;
import android.jalsavel.model.GroupItem;
import android.jalsavel.model.MobileDialogItem;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.FeatureFlag;
import android.jalsavel.zap.activity.PcCustomerInfoActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OnlineExpandableAdapter extends ExpandableBaseAdapter implements AdapterCallback{

	/**
	 * Created once and shared by every child row; it reads the record id from the clicked view's
	 * tag instead of holding per-row state.
	 */
	private View.OnClickListener childClickListener;   
	
	public OnlineExpandableAdapter(Context context, List<?> groups,List<List<?>> children) {
		super(context, groups, children);
		// Must run before any child view is bound, or getChildView would attach a null listener to
		// the icons.
		initClickListener();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
		
		// With the AF_WEB2016 feature in the session, the header is an empty FrameLayout, so no
		// pointer, title or count is shown and convertView is not reused.
		if(getSession().hasFeature(FeatureFlag.AF_WEB2016.name())){
			return new FrameLayout(context);
		}
		
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.zap_item_group_online, null);
		}
		GroupItem groupItem = (GroupItem) getGroup(groupPosition);
		ImageView groupIcon = (ImageView) convertView.findViewById(R.id.groupIcon);
		TextView groupTitle = (TextView) convertView.findViewById(R.id.groupTitle);
		TextView groupIsFilter = (TextView) convertView.findViewById(R.id.groupIsFilter);
		TextView groupCount = (TextView) convertView.findViewById(R.id.groupCount);
		if(isExpanded){
			groupIcon.setImageResource(R.drawable.icon_down_pointer);
		}else{
			groupIcon.setImageResource(R.drawable.icon_right_pointer);
		}
		groupTitle.setText(groupItem.getTitle());
		groupIsFilter.setText("");
		groupCount.setText(getOnlineCountText(groupPosition,groupCount));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.zap_item_online, null);
		}
		MobileDialogItem childItem = (MobileDialogItem) getChild(groupPosition,childPosition);
		if(childItem != null){
			ImageView childIcon = (ImageView) convertView.findViewById(R.id.childIcon);
			ImageView statusIcon = (ImageView) convertView.findViewById(R.id.statusIcon);
			
			ImageView childHasMsg = (ImageView) convertView.findViewById(R.id.childHasMsg);
			TextView childTitle = (TextView) convertView.findViewById(R.id.childTitle);
			TextView childDesc = (TextView) convertView.findViewById(R.id.childDesc);
			TextView childTime = (TextView) convertView.findViewById(R.id.childTime);
			ImageView childDevice = (ImageView) convertView.findViewById(R.id.childDevice);
			
			childIcon.setImageResource(childItem.getIconRes());
			
			int status = childItem.getStatus();
			// Statuses 1, 2 and 3 pick the status_online, status_busy and status_leave icons; any
			// other value hides the icon and is counted as offline by getOnlineCountText.
			if(status == 1){
				statusIcon.setVisibility(View.VISIBLE);
				statusIcon.setImageResource(R.drawable.status_online);
			}else if(status == 2){
				statusIcon.setVisibility(View.VISIBLE);
				statusIcon.setImageResource(R.drawable.status_busy);
			}else if(status == 3){
				statusIcon.setVisibility(View.VISIBLE);
				statusIcon.setImageResource(R.drawable.status_leave);
			}else{
				statusIcon.setVisibility(View.GONE);
			}
			
			// This tag is what childClickListener reads on click, so it is set on every bind to
			// follow the recycled row's new item.
			childIcon.setTag(childItem.getRecId());
			childIcon.setOnClickListener(childClickListener);
			
			if(CommonUtil.isTrue(childItem.hasNewMsg())){
				childHasMsg.setVisibility(View.VISIBLE);
			}else{
				childHasMsg.setVisibility(View.GONE);
			}
			if(childItem.getTitleColor() != null){
				childTitle.setTextColor(context.getResources().getColor(childItem.getTitleColor()));
			}else{
				childTitle.setTextColor(context.getResources().getColor(R.color.listitem_title));
			}
			childTitle.setText(childItem.getName());
			childDesc.setText(childItem.getContent());
			childTime.setText(childItem.getTimeText());
			// The time text is filled in but the view stays hidden.
			childTime.setVisibility(View.GONE);
			if (childItem.getDeviceIcon() != 0) {
				childDevice.setImageResource(childItem.getDeviceIcon());
			} else {
				// Clearing the drawable keeps a recycled row from showing the previous item's
				// device icon.
				childDevice.setImageDrawable(null);
			}
			//保存对象
			convertView.setTag(new Object[]{childItem.getRecId(),childItem.getStatus()});
		}
		return convertView;
	}
	
	/**
	 * Fills a header view passed in by the caller; unlike getGroupView it always draws the down
	 * pointer, as for an expanded group.
	 */
	@Override
	public void updateGroupView(View headerView,int groupPosition){
		GroupItem groupItem = (GroupItem) getGroup(groupPosition);
		ImageView groupIcon = (ImageView)headerView.findViewById(R.id.groupIcon);
		TextView groupTitle = (TextView) headerView.findViewById(R.id.groupTitle);
		TextView groupIsFilter = (TextView) headerView.findViewById(R.id.groupIsFilter);
		TextView groupCount = (TextView) headerView.findViewById(R.id.groupCount);

		groupIcon.setImageResource(R.drawable.icon_down_pointer);
		groupTitle.setText(groupItem.getTitle());
		groupIsFilter.setText("");
		groupCount.setText(getOnlineCountText(groupPosition,groupCount));
	}
	
	/**
	 * Returns "online/total" for a group and, as a side effect, sets the given TextView's color.
	 * Example: five children with statuses 1, 2, 0, 3, 4 give two offline (0 and 4), so with
	 * getChildrenCount returning 5 the text is "3/5".
	 */
	public String getOnlineCountText(int groupPosition,TextView groupCount){
		int offlineCount = 0;
		boolean hasMessage = false;
		MobileDialogItem mobileDialogItem = null;
		List<?> childItems = this.childItems.get(groupPosition);
		List<MobileDialogItem> items = new ArrayList<MobileDialogItem>();
		// The children are copied into a new list for the two passes below; the cast assumes every
		// child of the group is a MobileDialogItem.
		items.addAll((List<MobileDialogItem>)childItems);
		for(Iterator<MobileDialogItem> iterator = items.iterator();iterator.hasNext();){
			mobileDialogItem = iterator.next();
			//是否含有新消息
			if(CommonUtil.isTrue(mobileDialogItem.hasNewMsg())){
				hasMessage = true;
			}
		}
		
		for(Iterator<MobileDialogItem> iterator = items.iterator();iterator.hasNext();){
			mobileDialogItem = iterator.next();
			switch (mobileDialogItem.getStatus()) {
			// Only statuses 1 to 3 count as online, matching the icons chosen in getChildView.
			case 1:case 2:case 3:
				break;
			default:
				offlineCount++;
				break;
			}
		}
		//控制显示颜色
		if(hasMessage){
			groupCount.setTextColor(context.getResources().getColor(R.color.red));
		}else{
			groupCount.setTextColor(context.getResources().getColor(R.color.listitem_desc));
		}
		int totalSize = getChildrenCount(groupPosition);
		StringBuilder builder = new StringBuilder();
		builder.append(totalSize-offlineCount).append("/").append(totalSize);
		return builder.toString();
	}
	
	public void initClickListener(){
		// The null check keeps the listener from being rebuilt if this method is called again.
		if(childClickListener == null){
			childClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Long customerId = (Long)v.getTag();
					if(customerId != null){
						// The Long id is turned into an Integer through its string form and passed
						// under the "customerId" extra.
						Integer id = CommonUtil.toInteger(customerId.toString());
						Intent intent = new Intent(context, PcCustomerInfoActivity.class);
						intent.putExtra("customerId", id);
						context.startActivity(intent);
					}
				}
			};
		}
	}
}
