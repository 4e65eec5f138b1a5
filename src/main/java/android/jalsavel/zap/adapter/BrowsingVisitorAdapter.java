/*
 * Renders an expandable list of visitors who are browsing the website. Each group header shows a
 * fixed title, a bracketed child count and a filtered or unfiltered mark, and each child row shows
 * one visitor. getChildrenCount caps how many children appear, and buildGroupCount reuses that
 * capped number, so the header count matches the rows drawn. The constructor builds one click
 * listener that every child icon shares. getChildView stores the visitor item in the icon's tag,
 * and onClick reads it back to open a detail screen chosen by the item's type.
 */
package android.jalsavel.zap.adapter;

import android.comm.util.SharedPrefsUtil;
import android.content.Context;
import android.jalsavel.BaseActivity;
import android.jalsavel.R;
import android.jalsavel.activity.WeixinDatumActivity;
import android.jalsavel.callback.AdapterCallback;
import android.jalsavel.model.ChildItem;
import android.jalsavel.model.DialogItem;
import android.jalsavel.model.GroupItem;
import android.jalsavel.model.MobileDialogItem;
import android.jalsavel.model.SdkDialogItem;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.zap.activity.VisitorDataActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrowsingVisitorAdapter extends ExpandableBaseAdapter  implements AdapterCallback{

	/**
	 * initClickListener must run here, before any row is bound, because getChildView attaches
	 * clickListener to each icon and would otherwise attach null.
	 */
	public BrowsingVisitorAdapter(Context context, List<?> gData, List<List<?>> cData) {
		super(context, gData, cData);
		initClickListener();
	}

	@SuppressWarnings("unchecked")
	@Override
	public int getChildrenCount(int groupPosition) {
		List<?> list=childItems.get(groupPosition);
		int groupTotal=list.size();
		// Caps the row count at the int stored under "sn_reading", with 50 passed as the default
		// argument. For a group of 80 children and no stored value, min(80, 50) gives 50, so only
		// the first 50 children are ever requested by the list.
		groupTotal=Math.min(groupTotal, SharedPrefsUtil.getValue(context, "sn_reading", 50));
		return groupTotal;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if(convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.zap_item_group_visitor, null);
		GroupItem groupItem = (GroupItem)getGroup(groupPosition);
		TextView groupTitle = (TextView)convertView.findViewById(R.id.groupTitle);
		TextView groupIsFilter = (TextView)convertView.findViewById(R.id.groupIsFilter);
		
		// The title reads "visitors browsing the website" followed by the bracketed capped count,
		// for example "[50]".
		groupTitle.setText("浏览网站的访客"+ buildGroupCount(groupPosition));
		// A filtered group shows "[已筛选]" (filtered) in blue, and any other group shows "[未筛选]"
		// (not filtered) in dark gray. Both branches set the text and the color, so a recycled
		// header never keeps the look of the other state.
		if(CommonUtil.isTrue(groupItem.getFiltered())){
			groupIsFilter.setText("[已筛选]");
			groupIsFilter.setTextColor(context.getResources().getColor(R.color.blue));
		}else{
			groupIsFilter.setText("[未筛选]");
			groupIsFilter.setTextColor(context.getResources().getColor(R.color.darker_gray));
		}
		return convertView;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if(convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.zap_item_online, null);
		DialogItem item = (DialogItem)getChild(groupPosition, childPosition);
		// A null child returns the inflated or recycled view without binding anything.
		if(item != null){
			ImageView iconView = (ImageView)convertView.findViewById(R.id.childIcon);
			ImageView hasMsgView = (ImageView)convertView.findViewById(R.id.childHasMsg);
			TextView titleView = (TextView)convertView.findViewById(R.id.childTitle);
			TextView descView = (TextView)convertView.findViewById(R.id.childDesc);
			TextView timeView = (TextView)convertView.findViewById(R.id.childTime);
			ImageView deviceView = (ImageView) convertView.findViewById(R.id.childDevice);
			// Mobile items hold a drawable resource id as their icon. ChildItem icons are loaded
			// as images by Universal Image Loader, with placeholder_food shown until the load
			// finishes. Other item types do not set the icon here.
			if(item instanceof MobileDialogItem)//处理手机访客
				iconView.setImageResource(CommonUtil.intValueOfObject(item.getIcon()));
			else if(item instanceof ChildItem)//处理微信访客
				ImageLoader.getInstance().displayImage(item.getIcon(), iconView,AppUtil.createImageOptions(R.drawable.placeholder_food));

			// The icon's tag is the whole item, which onClick reads back to decide which screen to
			// open.
			iconView.setTag(item);
			iconView.setOnClickListener(clickListener);
			hasMsgView.setVisibility(View.GONE);
			// getTitleColor gives a color resource id, and null falls back to the default list
			// title color.
			if(item.getTitleColor() != null){
				titleView.setTextColor(context.getResources().getColor(item.getTitleColor()));
			}else{
				titleView.setTextColor(context.getResources().getColor(R.color.listitem_title));
			}
			titleView.setText(item.getName());
			descView.setText(item.getContent());
			timeView.setText(item.getTimeText());
			deviceView.setImageResource(item.getDeviceIcon());
			// The row view's tag is a two-element array holding the visitor id and then the rec
			// id, unlike the icon's tag. Any reader of the row tag must expect that order.
			Object[] tag=new Object[]{item.getVisitorId(),item.getRecId()};
			convertView.setTag(tag);
		}
		return convertView;
	}
	
	/**
	 * Refreshes an already inflated header in place. It must stay in step with getGroupView's
	 * title and filter rules, or a header would change its look after an update.
	 */
	@Override
	public void updateGroupView(View convertView, int groupPosition) {
		GroupItem groupItem = (GroupItem)getGroup(groupPosition);
		TextView groupTitle = (TextView)convertView.findViewById(R.id.groupTitle);
		TextView groupIsFilter = (TextView)convertView.findViewById(R.id.groupIsFilter);
		
		groupTitle.setText("浏览网站的访客"+ buildGroupCount(groupPosition));
		if(CommonUtil.isTrue(groupItem.getFiltered())){
			groupIsFilter.setText("[已筛选]");
			groupIsFilter.setTextColor(context.getResources().getColor(R.color.blue));
		}else{
			groupIsFilter.setText("[未筛选]");
			groupIsFilter.setTextColor(context.getResources().getColor(R.color.darker_gray));
		}
	}
	
	// 组标题子项总数
	public String buildGroupCount(int groupPosition) {
		// Goes through getChildrenCount, so the header shows the capped count, not the full list
		// size.
		String str = Integer.toString(getChildrenCount(groupPosition));
		return "["+str+"]";
	}
	
	private View.OnClickListener clickListener;
	/**
	 * The null check makes later calls keep the first listener, so all icons share one instance.
	 */
	public void initClickListener(){
		if(clickListener == null)
			clickListener = new View.OnClickListener() {
				public void onClick(View v) {
					// The type checks run in this order and the first match picks the screen. An
					// item that matches none of the three types does nothing. Mobile and SDK items
					// are passed under the key "item".
					DialogItem item = (DialogItem)v.getTag();
					if(item instanceof MobileDialogItem){
						Map<String, Object> knockKeyMap = new HashMap<String, Object>();
						knockKeyMap.put("item", item);
						AppUtil.startActivityWithData(context, knockKeyMap, VisitorDataActivity.class);
					}else if(item instanceof ChildItem){
						Map<String, Object> knockKeyMap = new HashMap<String, Object>();
						// A ChildItem for which isWeapp, isWebVisitor or isAppVisitor is true
						// opens VisitorDataActivity under "item". Any other ChildItem opens
						// WeixinDatumActivity under the key "wxItem" instead.
						if(((ChildItem)item).isWeapp() || ((ChildItem)item).isWebVisitor()|| ((ChildItem)item).isAppVisitor()){
							knockKeyMap.put("item", item);
							BaseActivity.launchActivity(context, knockKeyMap, VisitorDataActivity.class);
						}else{
							knockKeyMap.put("wxItem", item);
							BaseActivity.launchActivity(context, knockKeyMap, WeixinDatumActivity.class);
						}
					}else if(item instanceof SdkDialogItem){
						Map<String, Object> knockKeyMap = new HashMap<String, Object>();
						knockKeyMap.put("item", item);
						AppUtil.startActivityWithData(context, knockKeyMap, VisitorDataActivity.class);
					}
				}
			};
	}
}
