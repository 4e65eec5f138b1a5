/*
 * Binds the child rows of an expandable list of online visitors of mixed kinds. Group headers and
 * child counts are left to ExpandableBaseAdapter. getChildView draws each visitor with an icon
 * chosen by item type and stores the item in the icon's tag. The shared click listener then reads
 * that tag to open the matching detail screen. The constructor builds the listener once, and every
 * row reuses it.
 */
package android.jalsavel.zap.adapter;

import android.content.Context;
import android.jalsavel.BaseActivity;
import android.jalsavel.R;
import android.jalsavel.activity.WeixinDatumActivity;
import android.jalsavel.model.ChildItem;
import android.jalsavel.model.DialogItem;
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

public class OnlineChildAdapter extends ExpandableBaseAdapter {

	public OnlineChildAdapter(Context context, List<?> gData, List<List<?>> cData) {
		super(context, gData, cData);
		// The listener must exist before rows are bound, because getChildView attaches it to every
		// icon.
		initClickListener();
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if(convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.zap_item_online, null);
		// The item must be non-null, because its fields are read below without a check.
		DialogItem item = (DialogItem)getChild(groupPosition, childPosition);
		ImageView iconView = (ImageView)convertView.findViewById(R.id.childIcon);
		ImageView hasMsgView = (ImageView)convertView.findViewById(R.id.childHasMsg);
		TextView titleView = (TextView)convertView.findViewById(R.id.childTitle);
		TextView descView = (TextView)convertView.findViewById(R.id.childDesc);
		TextView timeView = (TextView)convertView.findViewById(R.id.childTime);
		ImageView deviceView = (ImageView) convertView.findViewById(R.id.childDevice);
		// MobileDialogItem icons are drawable resource ids. ChildItem icons load through Universal
		// Image Loader, using weapp_placeholder when isWeapp is true and wx_placeholder otherwise.
		// SdkDialogItem icons load with sdk_placeholder.
		if(item instanceof MobileDialogItem)//处理手机访客
			iconView.setImageResource(CommonUtil.intValueOfObject(item.getIcon()));
		else if(item instanceof ChildItem)//处理微信访客
			ImageLoader.getInstance().displayImage(item.getIcon(), iconView,AppUtil.createImageOptions(((ChildItem)item).isWeapp() ? R.drawable.weapp_placeholder: R.drawable.wx_placeholder));
		else if(item instanceof SdkDialogItem){
			ImageLoader.getInstance().displayImage(item.getIcon(), iconView,AppUtil.createImageOptions(R.drawable.sdk_placeholder));
		}

		// The icon's tag is the whole item, which onClick casts back to DialogItem.
		iconView.setTag(item);
		iconView.setOnClickListener(clickListener);
		hasMsgView.setVisibility(View.GONE);
		// A null title color falls back to listitem_title, and any other value is used as a color
		// resource id.
		if(item.getTitleColor() != null){
			titleView.setTextColor(context.getResources().getColor(item.getTitleColor()));
		}else{
			titleView.setTextColor(context.getResources().getColor(R.color.listitem_title));
		}
		titleView.setText(item.getName());
		descView.setText(item.getContent());
		timeView.setText(item.getTimeText());
		deviceView.setImageResource(item.getDeviceIcon());
		// The row's tag is a two-element array of visitor id then rec id, in that order.
		Object[] tag=new Object[]{item.getVisitorId(),item.getRecId()};
		convertView.setTag(tag);
		return convertView;
	}
	
	private View.OnClickListener clickListener;

	public void initClickListener(){
		if(clickListener == null)
			clickListener = new View.OnClickListener() {
				public void onClick(View v) {
					// The first matching type wins. Mobile and SDK items open VisitorDataActivity
					// under "item". A ChildItem opens VisitorDataActivity if isWeapp, isWebVisitor
					// or isAppVisitor is true, and otherwise opens WeixinDatumActivity under
					// "wxItem". Any other type does nothing.
					DialogItem item = (DialogItem)v.getTag();
					if(item instanceof MobileDialogItem){
						Map<String, Object> knockKeyMap = new HashMap<String, Object>();
						knockKeyMap.put("item", item);
						AppUtil.startActivityWithData(context, knockKeyMap, VisitorDataActivity.class);
					}else if(item instanceof ChildItem){
						Map<String, Object> knockKeyMap = new HashMap<String, Object>();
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
