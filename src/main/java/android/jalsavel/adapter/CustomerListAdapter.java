/*
 * Backs an expandable list of customer groups, using groups and children as parallel lists from
 * the base adapter, so children.get(i) must hold the visitors of groups.get(i). Group rows show a
 * pointer icon for the expanded state, the title and an "[active/total]" count built by
 * buildCountText. updateGroupView refreshes an existing group row the same way, but always with
 * the down pointer. Child rows show each visitor's icon, new-message dot, name and signature. One
 * click listener, created in the constructor, is shared by all child icons and opens the customer
 * info screen for the visitor id stored in the clicked icon's tag.
 */
package android.jalsavel.adapter;

import android.content.Context;
import android.content.Intent;
import android.jalsavel.R;
import android.jalsavel.callback.AdapterCallback;
import android.jalsavel.model.GroupItem;
import android.jalsavel.model.VisitorItem;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.zap.activity.PcCustomerInfoActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalsavel.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 按分组展示客户的可展开列表
 */
public class CustomerListAdapter extends BaseExpandableAdapter implements AdapterCallback {

    /**
     * Created once by initClickListener and shared by every child icon; it reads the visitor id
     * from the clicked view's tag, so the tag set in getChildView must be a Long.
     */
    private View.OnClickListener clickListener;

    public CustomerListAdapter(Context context, List<GroupItem> groups, List<List<VisitorItem>> children) {
        super(context, groups, children);
        // The listener has to exist before any child view is built, because getChildView attaches
        // this field to each icon.
        initClickListener();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions rather than customer ids, which matches hasStableIds returning
        // false.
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
        // An empty outer children list gives 0 for any group; otherwise groupPosition indexes
        // children directly, so an outer list shorter than groups throws
        // IndexOutOfBoundsException.
        return children.size() == 0 ? 0 : children.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Inflated without a parent; a recycled view skips this and has every field refilled
            // below.
            convertView = LayoutInflater.from(context).inflate(R.layout.item2013_group, null);
        }

        GroupItem group = (GroupItem) getGroup(groupPosition);

        ImageView iconView = (ImageView) convertView.findViewById(R.id.groupIcon);
        TextView titleView = (TextView) convertView.findViewById(R.id.groupTitle);
        TextView isFilterView = (TextView) convertView.findViewById(R.id.groupIsFilter);
        TextView countView = (TextView) convertView.findViewById(R.id.groupCount);

        if (isExpanded) { //展开
            iconView.setImageResource(R.drawable.icon_down_pointer);
        }
        else { //不展开
            iconView.setImageResource(R.drawable.icon_right_pointer);
        }
        // This color only holds briefly: buildCountText, called at the end, sets the count color
        // again from the children's new-message flags.
        if (CommonUtil.isEmpty(group.getFlag())) {
            countView.setTextColor(context.getResources().getColor(R.color.red));
        }
        else {
            countView.setTextColor(context.getResources().getColor(R.color.darker_gray));
        }
        titleView.setText(group.getTitle());
        // The filter label is cleared on every group row.
        isFilterView.setText("");
        countView.setText(buildCountText(groupPosition, countView));

        return convertView;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item2013_child, null);
        }

        VisitorItem child = (VisitorItem) getChild(groupPosition, childPosition);
        ImageView iconView = (ImageView) convertView.findViewById(R.id.childIcon);
        ImageView isNewMsgView = (ImageView) convertView.findViewById(R.id.childHasMsg);
        TextView titleView = (TextView) convertView.findViewById(R.id.childTitle);
        TextView descView = (TextView) convertView.findViewById(R.id.childDesc);
        ImageView operView = (ImageView) convertView.findViewById(R.id.childOper);

        // The whole row is tagged with {id, status} in that order, while the icon gets the id
        // alone, which is what the shared listener reads.
        Object[] tag = new Object[]{child.getId(), child.getStatus()};

        iconView.setImageResource(child.getIconRes());
        iconView.setTag(child.getId());
        iconView.setOnClickListener(clickListener);

        if (CommonUtil.isTrue(child.getHasNewMsg())) {
            isNewMsgView.setVisibility(View.VISIBLE);
        }
        else {
            isNewMsgView.setVisibility(View.GONE);
        }
        titleView.setText(child.getName());
        descView.setText(child.getSignature());

        // The operation button is hidden for every child.
        operView.setVisibility(View.GONE);

        convertView.setTag(tag);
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

        // Refreshes a group row that is already on screen without going through getGroupView; the
        // icon is set to the down pointer whatever the group's real expanded state.
        GroupItem group = (GroupItem) getGroup(groupPosition);

        ImageView iconView = (ImageView) groupView.findViewById(R.id.groupIcon);
        TextView titleView = (TextView) groupView.findViewById(R.id.groupTitle);
        TextView isFilterView = (TextView) groupView.findViewById(R.id.groupIsFilter);
        TextView countView = (TextView) groupView.findViewById(R.id.groupCount);

        iconView.setImageResource(R.drawable.icon_down_pointer);
        titleView.setText(group.getTitle());
        isFilterView.setText("");
        countView.setText(buildCountText(groupPosition, countView));

    }

    /**
     * Builds "[active/total]" and colors countView. A child is active when its status is not 4;
     * for example, 5 children with 2 at status 4 give "[3/5]". The text is red if any child has a
     * new message and gray otherwise. An empty children list gives "[0/0]".
     */
    private String buildCountText(int groupPosition, TextView countView) {

        int len = 0;
        // With an empty outer list a new empty list is used, so the loop is skipped and len stays
        // 0.
        List<VisitorItem> items = children.size()==0?new ArrayList<VisitorItem>():children.get(groupPosition);
        Boolean isNew = false;
        for (VisitorItem item : items) {
            Integer status = item.getStatus();
            if (CommonUtil.isTrue(item.getHasNewMsg())) {
                isNew = true;
            }
            if (!NumberUtils.isEqualsInt(status, 4)) {
                len++;
            }
        }
        if (isNew) {
            countView.setTextColor(context.getResources().getColor(R.color.red));
        }
        else {
            countView.setTextColor(context.getResources().getColor(R.color.darker_gray));
        }

        return "[" + len + "/" + this.getChildrenCount(groupPosition) + "]";
    }

    public void initClickListener() {
        // The null check keeps a single listener even if this public method is called again.
        if (clickListener == null) {
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The tag is the Long child id set in getChildView; a view without a tag does
                    // nothing.
                    Long visitorId = (Long) v.getTag();
                    if (visitorId != null) {
                        // 显示客户信息
                        Integer customerId = CommonUtil.toInteger(visitorId.toString());
                        Intent intent = new Intent(context, PcCustomerInfoActivity.class);
                        intent.putExtra("customerId", customerId);
                        context.startActivity(intent);
                    }
                }
            };
        }
    }
}
