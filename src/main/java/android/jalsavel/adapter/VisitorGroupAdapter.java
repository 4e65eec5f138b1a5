package android.jalsavel.adapter;

import android.content.Context;
import android.jalsavel.R;
import android.jalsavel.model.ColleagueGroup;
import android.jalsavel.model.GroupItem;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.zap.adapter.WeixinContactAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * 微信最近访客列表的适配器：分组头是 ColleagueGroup（“接待客服[张三]”），子项是微信访客（ChildItem），
 * 子项的显示和点击（资料、转接、接入）与最近联系列表（WeixinContactAdapter）相同。
 * 分组头的名字可以随时改，改后 notifyDataSetChanged 即可，浮动组头用 updateGroupView 刷新。
 */
public class VisitorGroupAdapter extends WeixinContactAdapter {

	public VisitorGroupAdapter(Context context, List<?> groups, List<List<?>> children) {
		super(context, groups, children);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.zap_item_group_weixin, null);
		}
		updateGroupView(convertView, groupPosition);
		return convertView;
	}

	@Override
	public void updateGroupView(View convertView, int groupPosition) {
		TextView titleView = (TextView) convertView.findViewById(R.id.groupTitle);
		if (titleView != null) {
			titleView.setText(getGroupName(groupPosition));
		}
	}

	/**
	 * 分组名：ColleagueGroup 取 name，GroupItem 取 title。
	 */
	private String getGroupName(int groupPosition) {
		Object group = getGroup(groupPosition);
		if (group instanceof ColleagueGroup) {
			return CommonUtil.toStr(((ColleagueGroup) group).getName());
		} else if (group instanceof GroupItem) {
			return CommonUtil.toStr(((GroupItem) group).getTitle());
		}
		return CommonUtil.toStr(group);
	}
}
