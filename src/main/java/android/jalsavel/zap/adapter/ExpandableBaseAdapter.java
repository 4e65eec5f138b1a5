/*
 * Base for expandable lists whose children are kept as a list of lists: childItems.get(g) holds
 * the children of group g, so both outer lists must stay aligned by index. Group and child ids are
 * simply their positions. The chat session and repository are fetched from the ServiceManager
 * singleton on first use and then kept. The default group view is an empty FrameLayout, and the
 * default child view is whatever recycled view was passed in.
 */
package android.jalsavel.zap.adapter;

import android.content.Context;
import android.jalsavel.localdb.dialog.ChatRepository;
import android.jalsavel.localdb.dialog.ChatSession;
import android.jalsavel.chat.ServiceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;

import java.util.List;

public class ExpandableBaseAdapter extends BaseExpandableListAdapter {

	protected Context context;
	protected List<?> groups;
	protected List<List<?>> childItems;
	private ChatSession session;
	private ChatRepository repository;
	
	protected ExpandableBaseAdapter(Context context,List<?> groups,List<List<?>> childItems) {
        this.context = context;
        this.groups = groups;  
        this.childItems = childItems;
    }
	
	/**
	 * Cached after the first non-null lookup; a null result is looked up again on the next call.
	 */
	protected ChatSession getSession() {
		if(session == null){
			session = ServiceManager.getInstance().getSyncService();
		}
		return session;
	}

	protected ChatRepository getRepository() {
		if(repository == null){
			repository = ServiceManager.getInstance().getUploadService();
		}
		return repository;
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
		// With no child lists at all, every group has zero children; otherwise the group index
		// must exist in childItems.
		return childItems.size() == 0 ? 0 : childItems.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		FrameLayout baseLayout = new FrameLayout(context);
        return baseLayout;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// A position past the end is clamped to the last child, so with 3 children position 5
		// gives child 2. An empty group clamps to -1 and returns null.
		List<?> list = childItems.get(groupPosition);
		
		if(childPosition + 1 > list.size()){
			childPosition = list.size() - 1;
		}
		if(childPosition < 0){
			return null;
		}
		return childItems.get(groupPosition).get(childPosition);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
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

}
