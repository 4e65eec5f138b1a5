package android.jalsavel.zap.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.jalsavel.BaseActivity;
import android.jalsavel.R;
import android.jalsavel.activity.WeixinDatumActivity;
import android.jalsavel.model.ChildItem;
import android.jalsavel.model.DialogItem;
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

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Children are DialogItem. The subclass (MobileDialogItem, ChildItem or SdkDialogItem) decides how
 * the icon and description are drawn and which screen a click opens.
 */
public class VisitorListAdapter extends ExpandableBaseAdapter {

	private View.OnClickListener clickListener;  
	
	public VisitorListAdapter(Context context, List<?> groups,List<List<?>> children) {
		super(context, groups, children);
		initClickListener();
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.zap_item_online, null);
		}
		DialogItem childItem = (DialogItem) getChild(groupPosition,childPosition);
		
		ImageView childIcon = (ImageView) convertView.findViewById(R.id.childIcon);
		ImageView childHasMsg = (ImageView) convertView.findViewById(R.id.childHasMsg);
		TextView childTitle = (TextView) convertView.findViewById(R.id.childTitle);
		ImageView childTimeout = (ImageView) convertView.findViewById(R.id.childTimeout);
		TextView childTime = (TextView) convertView.findViewById(R.id.childTime);
		TextView childDesc = (TextView) convertView.findViewById(R.id.childDesc);
		ImageView childDevice = (ImageView) convertView.findViewById(R.id.childDevice);
		
		// An empty visitId marks an ended visit, and the title colour follows it.
		boolean isVisitEnd = CommonUtil.isEmpty(childItem.getVisitId());
		// The whole item is the tag; the click listener reads it back as a DialogItem.
		childIcon.setTag(childItem);
		childIcon.setOnClickListener(clickListener);
		
		if(CommonUtil.isTrue(childItem.hasNewMsg())){
			childHasMsg.setVisibility(View.VISIBLE);
		}else{
			childHasMsg.setVisibility(View.GONE);
		}
		childTitle.setText(childItem.getName());
		if(isVisitEnd){
			childTitle.setTextColor(context.getResources().getColor(R.color.listitem_desc));
		}else{
			childTitle.setTextColor(context.getResources().getColor(R.color.listitem_title));
		}
		if(CommonUtil.isTrue(childItem.isTimeout())){
			childTimeout.setVisibility(View.VISIBLE);
		}else{
			childTimeout.setVisibility(View.GONE);
		}
		String desc = CommonUtil.toStr(childItem.getContent());
		// For mobile items the icon string is parsed as a resource id. The other kinds load it
		// through ImageLoader with a placeholder, and weapp items use their own placeholder.
		if(childItem instanceof MobileDialogItem){
			childIcon.setImageResource(CommonUtil.intValueOfObject(childItem.getIcon()));
			Spanned spanned = Html.fromHtml(HtmlUtils.formatFaceHtml(desc, true), new Html.ImageGetter() {
				@Override
				public Drawable getDrawable(String source) {
					// A failed lookup is swallowed and null goes back to Html.fromHtml. Face icons
					// are 20dp square; the image markers in the other branches are 15dp.
					Drawable drawable = null;
					try {
						drawable = context.getResources().getDrawable(CommonUtil.getDrawableId(source));
						int size = AppUtil.dpToPx(context, 20);
						drawable.setBounds(0, 0, size, size);
					} catch (Exception e) {
					}
					return drawable;
				}
			}, null);
			childDesc.setText(spanned);
		}else if(childItem instanceof ChildItem){
			ImageLoader.getInstance().displayImage(childItem.getIcon(), childIcon, AppUtil.createImageOptions(((ChildItem)childItem).isWeapp()?R.drawable.weapp_placeholder:R.drawable.wx_placeholder));
			Spanned spanned = Html.fromHtml(HtmlUtils.replaceImageLinks(desc, context.getString(R.string.html_img_link_dis)), new Html.ImageGetter() {
				@Override
				public Drawable getDrawable(String source) {
					Drawable drawable = null;
					try {
						drawable = context.getResources().getDrawable(CommonUtil.getDrawableId(source));
						int size = AppUtil.dpToPx(context, 15);
						drawable.setBounds(0, 0, size, size);
					} catch (Exception e) {
					}
					return drawable;
				}
			}, null);
			
			childDesc.setText(spanned);
		}else if(childItem instanceof SdkDialogItem){
			ImageLoader.getInstance().displayImage(childItem.getIcon(), childIcon, AppUtil.createImageOptions(R.drawable.sdk_placeholder));
			Spanned spanned = Html.fromHtml(HtmlUtils.replaceImageLinks(desc, context.getString(R.string.html_img_link_dis)), new Html.ImageGetter() {
				@Override
				public Drawable getDrawable(String source) {
					Drawable drawable = null;
					try {
						drawable = context.getResources().getDrawable(CommonUtil.getDrawableId(source));
						int size = AppUtil.dpToPx(context, 15);
						drawable.setBounds(0, 0, size, size);
					} catch (Exception e) {
					}
					return drawable;
				}
			}, null);
			
			childDesc.setText(spanned);
		}
		childTime.setText(childItem.getTimeText());
		childDevice.setImageResource(childItem.getDeviceIcon());
		
		//保存对象
		convertView.setTag(new Object[]{childItem.getRecId(),childItem.getVisitId()});
		return convertView;
	}
	
	public void initClickListener(){
		// Only the first call creates the listener.
		if(clickListener == null){
			clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogItem childItem = (DialogItem) v.getTag();
					// A tag of any other type, or null, matches no branch and opens nothing.
					if(childItem instanceof MobileDialogItem){
						Map<String, Object> map = new HashMap<String,Object>();
						map.put("item", childItem);
						AppUtil.startActivityWithData(context, map, VisitorDataActivity.class);
					}else if(childItem instanceof ChildItem){
						Map<String, Object> map = new HashMap<String,Object>();
						// Weapp, other-app and third-party ChildItems open VisitorDataActivity
						// under "item"; the rest open WeixinDatumActivity under "wxItem".
						if(((ChildItem)childItem).isWeapp() || ((ChildItem)childItem).isWebVisitor() || ((ChildItem)childItem).isAppVisitor()){
							map.put("item", childItem);
							BaseActivity.openActivity(context, map, VisitorDataActivity.class);
						}else{
							map.put("wxItem", childItem);
							BaseActivity.openActivity(context, map, WeixinDatumActivity.class);
						}
					}else if(childItem instanceof SdkDialogItem){
						Map<String, Object> map = new HashMap<String,Object>();
						map.put("item", childItem);
						AppUtil.startActivityWithData(context, map, VisitorDataActivity.class);
					}
				}
			};
		}
	}
}
