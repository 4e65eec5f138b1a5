/*
 * Drives an expandable list whose group headers show either a live child count or an offline
 * label, chosen by the group's status. Child rows render their content as HTML, resolving inline
 * image sources to drawable resources and sizing them by item type. getChildView stores each item
 * in its icon's tag, and one shared listener reads that tag to open the matching detail screen.
 * buildGroupCount both builds the count text and colors the count view, and getGroupView and
 * updateGroupView share it.
 */
package android.jalsavel.zap.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import android.jalsavel.util.HtmlUtils;
import android.jalsavel.zap.activity.VisitorDataActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalsavel.utils.NumberUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
*在线访客.会话和留言及离线会话列表适配器
*/
public class OnlineListAdapter extends ExpandableBaseAdapter implements AdapterCallback{

	/**
	 * One listener shared by all child icons, created by initClickListener from the constructor.
	 */
	private View.OnClickListener clickListener;
	
	public OnlineListAdapter(Context context, List<?> gData, List<List<?>> cData) {
		super(context, gData, cData);
		initClickListener();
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
		
		// Both arrow states are set, so a recycled header never keeps a stale arrow.
		if(isExpanded)
			groupIcon.setImageResource(R.drawable.icon_down_pointer);
		else
			groupIcon.setImageResource(R.drawable.icon_right_pointer);
		groupTitle.setText(groupItem.getTitle());
		// This list never shows a filter mark, so the field is always cleared.
		groupIsFilter.setText("");
		// buildGroupCount also sets the text color of groupCount, so it must be given this
		// header's own count view.
		String str=buildGroupCount(groupPosition, groupItem.getStatus(), groupCount);
		groupCount.setText(str);
		return convertView;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if(convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.zap_item_online, null);
		DialogItem item = (DialogItem)getChild(groupPosition, childPosition);
		if(item != null){
			ImageView iconView = (ImageView)convertView.findViewById(R.id.childIcon);
			ImageView hasMsgView = (ImageView)convertView.findViewById(R.id.childHasMsg);
			TextView titleView = (TextView)convertView.findViewById(R.id.childTitle);
			TextView descView = (TextView)convertView.findViewById(R.id.childDesc);
			TextView timeView = (TextView)convertView.findViewById(R.id.childTime);
			ImageView deviceView = (ImageView) convertView.findViewById(R.id.childDevice);
			// The icon's tag is the whole item, which onClick reads back to choose the detail
			// screen.
			iconView.setTag(item);
			iconView.setOnClickListener(clickListener);
			hasMsgView.setVisibility(View.GONE);
			if(item.getTitleColor() != null){
				titleView.setTextColor(context.getResources().getColor(item.getTitleColor()));
			}else{
				titleView.setTextColor(context.getResources().getColor(R.color.listitem_title));
			}
			titleView.setText(item.getName());
			// The content passes through CommonUtil.toStr before any markup processing.
			String str = CommonUtil.toStr(item.getContent());
			// Mobile visitors use a resource-id icon, with content converted by
			// HtmlUtils.formatFaceHtml and inline images drawn at 20 dp.
			if(item instanceof MobileDialogItem){//处理手机访客
				iconView.setImageResource(CommonUtil.intValueOfObject(item.getIcon()));
				Spanned sp = Html.fromHtml(HtmlUtils.formatFaceHtml(str,true), new Html.ImageGetter() {
		            // Html.fromHtml calls this for each image source in the markup. The source is
		            // mapped to a drawable id, and any exception while resolving it returns null
		            // rather than breaking the row.
		            public Drawable getDrawable(String source) {
		            	Drawable d = null;
		        	    try{
		                	int resID = CommonUtil.getDrawableId(source);
		                    d = context.getResources().getDrawable(resID);
		                    // setBounds gives the drawable its drawn size, a square of dpToPx(20)
		                    // on each side. Where one dp equals two pixels, len is 40, so each
		                    // image is 40 by 40 pixels.
		                    int len=AppUtil.dpToPx(context, 20);
		                    d.setBounds(0, 0, len,len);
		        	    }catch(Exception e){
		        	    	d = null;
		        	    }
		                return d;
		            }
		        }, null);
				descView.setText(sp);
			}else if(item instanceof ChildItem){//处理微信访客
				ImageLoader.getInstance().displayImage(item.getIcon(), iconView,AppUtil.createImageOptions(((ChildItem)item).isWeapp() ? R.drawable.weapp_placeholder: R.drawable.wx_placeholder));
				Spanned sp = Html.fromHtml(HtmlUtils.replaceImageLinks(str, context.getString(R.string.html_img_link_dis)), new Html.ImageGetter() {
		            public Drawable getDrawable(String source) {
		            	Drawable d = null;
		        	    try{
		                	int resID = CommonUtil.getDrawableId(source);
		                    d = context.getResources().getDrawable(resID);
		                    int len=AppUtil.dpToPx(context, 15);
		                    d.setBounds(0, 0, len,len);
		        	    }catch(Exception e){
		        	    	d = null;
		        	    }
		                return d;
		            }
		        }, null);
				descView.setText(sp);
			}else if(item instanceof SdkDialogItem){
				ImageLoader.getInstance().displayImage(item.getIcon(), iconView,AppUtil.createImageOptions(R.drawable.sdk_placeholder));
				Spanned sp = Html.fromHtml(HtmlUtils.replaceImageLinks(str, context.getString(R.string.html_img_link_dis)), new Html.ImageGetter() {
		            public Drawable getDrawable(String source) {
		            	Drawable d = null;
		        	    try{
		                	int resID = CommonUtil.getDrawableId(source);
		                    d = context.getResources().getDrawable(resID);
		                    int len=AppUtil.dpToPx(context, 15);
		                    d.setBounds(0, 0, len,len);
		        	    }catch(Exception e){
		        	    	d = null;
		        	    }
		                return d;
		            }
		        }, null);
				descView.setText(sp);
			}
			timeView.setText(item.getTimeText());
			deviceView.setImageResource(item.getDeviceIcon());
			// The row's tag is a two-element array of visitor id then rec id, in that order.
			Object[] tag=new Object[]{item.getVisitorId(),item.getRecId()};
			convertView.setTag(tag);
		}
		return convertView;
	}
	
	@Override
	public void updateGroupView(View convertView, int groupPosition) {
		GroupItem groupItem = (GroupItem)getGroup(groupPosition);
		ImageView groupIcon = (ImageView)convertView.findViewById(R.id.groupIcon);
		TextView groupTitle = (TextView)convertView.findViewById(R.id.groupTitle);
		TextView groupIsFilter = (TextView)convertView.findViewById(R.id.groupIsFilter);
		TextView groupCount = (TextView)convertView.findViewById(R.id.groupCount);
		
		// Always shows the down pointer, matching the expanded state of getGroupView, since no
		// expansion flag is passed in.
		groupIcon.setImageResource(R.drawable.icon_down_pointer);
		groupTitle.setText(groupItem.getTitle());
		groupIsFilter.setText("");
		String str=buildGroupCount(groupPosition, groupItem.getStatus(), groupCount);
		groupCount.setText(str);
	}
	// 组标题子项总数
	public String buildGroupCount(int groupPosition,Integer status, TextView groupCount) {
		String str;
		// A status of 4 replaces the count with the oc_status_offline text in listitem_desc color,
		// in brackets. Any other status shows the child count in green; a group with 3 children
		// gives "[3]". That count comes from getChildrenCount, which this class does not override.
		if(NumberUtils.isEqualsInt(4,status)){
			str = context.getString(R.string.oc_status_offline);
			groupCount.setTextColor(context.getResources().getColor(R.color.listitem_desc));
			str="["+str+"]";
		}else {
			str=Integer.toString(getChildrenCount(groupPosition));
			groupCount.setTextColor(context.getResources().getColor(R.color.green));
			str="["+str+"]";
		}
		return str;
	}
	public void initClickListener(){
		if(clickListener == null)
			clickListener = new View.OnClickListener() {
				public void onClick(View v) {
					// The first matching type wins. Mobile and SDK items open VisitorDataActivity
					// under "item". A ChildItem goes there only if isWeapp, isWebVisitor or
					// isAppVisitor is true, and otherwise goes to WeixinDatumActivity under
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
