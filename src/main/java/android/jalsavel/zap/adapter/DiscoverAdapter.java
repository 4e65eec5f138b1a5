/*
 * Renders each child row of an expandable list from a Map entry, showing an icon resource, a title
 * and a new-item marker; group views and data come from ExpandableBaseAdapter.
 */
package android.jalsavel.zap.adapter;

import android.content.Context;
import android.jalsavel.R;
import android.jalsavel.util.CommonUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class DiscoverAdapter extends ExpandableBaseAdapter {
	
	public DiscoverAdapter(Context context, List<?> groups,List<List<?>> children) {
		super(context, groups, children);
	}
	@SuppressWarnings("unchecked")
	@Override
	public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they come, so every field below is set again on each call,
		// including the marker's visibility.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.zap_item_discover, null);
		}
		Map<String,Object> map = (Map<String, Object>) getChild(groupPosition,childPosition);
		
		ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
		TextView title = (TextView) convertView.findViewById(R.id.title);
		ImageView newMsg = (ImageView) convertView.findViewById(R.id.newMsg);
		
		icon.setImageResource(CommonUtil.intValueOfObject(map.get("icon")));
		title.setText(CommonUtil.toStr(map.get("title")));
		
		// The marker is set to GONE rather than left unchanged, since a recycled row may still
		// show it from an earlier item.
		if(CommonUtil.isTrue(map.get("new"))){
			newMsg.setVisibility(View.VISIBLE);
		}else{
			newMsg.setVisibility(View.GONE);
		}
		return convertView;
	}

}
