/*
 * Lets the OLWaitListView be refreshed by pulling it past its edge; the base class wraps the list
 * returned below with loading header and footer views.
 */
package android.jalsavel.zap.pullrefresh;

import android.content.Context;
import android.jalsavel.zap.listview.OLWaitListView;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

public class OLWaitRefreshView extends PullToRefreshExpandableListView {
	
	/**
	 * Code-only constructor; the inner list is then created with null attrs.
	 */
	public OLWaitRefreshView(Context context) {
		super(context);
	}

	public OLWaitRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OLWaitRefreshView(Context context, Mode mode) {
		super(context, mode);
	}

	public OLWaitRefreshView(Context context, Mode mode, AnimationStyle animStyle) {
		super(context, mode, animStyle);
	}

	@Override
	protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
		OLWaitListView listView = new OLWaitListView(context, attrs);
		return listView;
	}

}
