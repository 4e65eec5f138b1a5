/*
 * Pull-to-refresh wrapper for OLVisitorListView, built on the library's expandable-list variant so
 * group and child rows stay reachable through getRefreshableView().
 */
package android.jalsavel.zap.pullrefresh;

import android.content.Context;
import android.jalsavel.zap.listview.OLVisitorListView;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

public class OLVisitorRefreshView extends PullToRefreshExpandableListView {
	
	public OLVisitorRefreshView(Context context) {
		super(context);
	}

	public OLVisitorRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OLVisitorRefreshView(Context context, Mode mode) {
		super(context, mode);
	}

	public OLVisitorRefreshView(Context context, Mode mode, AnimationStyle animStyle) {
		super(context, mode, animStyle);
	}

	/**
	 * Invoked from the base constructor before this class's own constructor body, so it may use
	 * only its arguments, never fields of this object.
	 */
	@Override
	protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
		OLVisitorListView listView = new OLVisitorListView(context, attrs);
		return listView;
	}

}
