package android.jalsavel.adapter;

import android.content.Context;
import android.jalsavel.R;
import android.jalsavel.dialog.FrameDialog;
import android.jalsavel.model.GroupItem;
import android.jalsavel.model.VisitorItem;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.ResponseType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists leave words per group. Each row shows the topic, the time and a delete button.
 */
public class LeaveWordAdapter extends BaseExpandableAdapter {
	private View.OnClickListener clickListener;

	public LeaveWordAdapter(Context context, List<GroupItem> groups, List<List<VisitorItem>> chidren) {
		super(context, groups, chidren);
		initClickListener();
	}

	@Override
	public long getGroupId(int groupPosition) {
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
		// An empty outer list yields zero for any group instead of an index error.
		return children.size() == 0 ? 0 : children.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return new FrameLayout(context);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		List<VisitorItem> items = children.get(groupPosition);
		// Positions past the end are clamped to the last item: with 3 items, position 5 returns
		// item 2. An empty group clamps to -1 and returns null.
		if (childPosition + 1 > items.size()) {
			childPosition = items.size() - 1;
		}
		return childPosition < 0 ? null : children.get(groupPosition).get(childPosition);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item2013_leaveword, null);
		}
		VisitorItem gi = (VisitorItem) getChild(groupPosition, childPosition);
		TextView topicView = (TextView) convertView.findViewById(R.id.leaveTopic);
		TextView timeView = (TextView) convertView.findViewById(R.id.leaveTime);
		Button delBtn = (Button) convertView.findViewById(R.id.delBtn);
		topicView.setText(gi.getName());
		timeView.setText(gi.getDescription());
		delBtn.setTag(gi.getId());
		delBtn.setOnClickListener(clickListener);
		// The delete button is hidden when the agent lacks the leave-word delete right.
		if (!getService().hasPermission(ResponseType.RE_OCLEAVEWORD_DELETE.name())) {
			delBtn.setVisibility(View.GONE);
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
	 * One listener is shared by all delete buttons. A second call keeps the existing one.
	 */
	public void initClickListener() {
		if (clickListener == null) {
			clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag is the leave word id set in getChildView.
					final Long leaveId = (Long) v.getTag();
					new FrameDialog(context, "删除留言", "是否删除留言，删除后不可恢复?") {
						@Override
						public void onOkClick() {
							Map<String, Object> param = new HashMap<String, Object>();
							param.put("id", leaveId);
							// Deletion is only requested by broadcast, with the id under "id".
							// This adapter's lists are not changed here.
							AppUtil.sendBroadcastWithData(context, "action.ol.leaveWord.delete", param);
							super.onOkClick();
						}
					};
				}
			};
		}
	}

}
