/*
 * Pull-to-refresh expandable-list wrapper whose inner list is a WXVisitorListView; callers set
 * refresh listeners on this wrapper and reach the list through getRefreshableView().
 */
package android.jalsavel.zap.pullrefresh;

import android.content.Context;
import android.jalsavel.zap.listview.WXVisitorListView;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

public class WXVisitorRefreshView extends PullToRefreshExpandableListView {
	public WXVisitorRefreshView(Context context) {
		super(context);
	}

	public WXVisitorRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Mode fixes which ends of the list respond to a pull, instead of reading it from XML
	 * attributes.
	 */
	public WXVisitorRefreshView(Context context, Mode mode) {
		super(context, mode);
	}

	public WXVisitorRefreshView(Context context, Mode mode, AnimationStyle animStyle) {
		super(context, mode, animStyle);
	}

	@Override
	protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
		WXVisitorListView listView = new WXVisitorListView(context, attrs);
		return listView;
	}
}
