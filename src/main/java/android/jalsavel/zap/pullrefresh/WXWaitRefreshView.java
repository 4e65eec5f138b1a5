/*
 * Puts a WXWaitListView inside the library's pull-to-refresh expandable-list frame, which adds the
 * loading views and pull handling around it.
 */
package android.jalsavel.zap.pullrefresh;

import android.content.Context;
import android.jalsavel.zap.listview.WXWaitListView;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

public class WXWaitRefreshView extends PullToRefreshExpandableListView {
	
	public WXWaitRefreshView(Context context) {
		super(context);
	}

	public WXWaitRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WXWaitRefreshView(Context context, Mode mode) {
		super(context, mode);
	}

	public WXWaitRefreshView(Context context, Mode mode, AnimationStyle animStyle) {
		super(context, mode, animStyle);
	}

	/**
	 * Called once by the base constructor; the returned list becomes the child that
	 * getRefreshableView() returns for the life of this view.
	 */
	@Override
	protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
		WXWaitListView listView = new WXWaitListView(context, attrs);
		return listView;
	}

}
