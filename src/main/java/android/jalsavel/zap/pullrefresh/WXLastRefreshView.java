/*
 * Wraps a WXLastListView in the pull-to-refresh expandable-list frame, so the library handles pull
 * detection and the loading indicator while this class only supplies the child list.
 */
package android.jalsavel.zap.pullrefresh;

import android.content.Context;
import android.jalsavel.zap.listview.WXLastListView;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

public class WXLastRefreshView extends PullToRefreshExpandableListView{

	public WXLastRefreshView(Context context) {
		super(context);
	}

	public WXLastRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WXLastRefreshView(Context context, Mode mode) {
		super(context, mode);
	}
	
	public WXLastRefreshView(Context context, Mode mode, AnimationStyle animStyle) {
		super(context, mode, animStyle);
	}

	/**
	 * WXLastListView must be an ExpandableListView subclass to be returned here.
	 */
	@Override
	protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
		WXLastListView listView = new WXLastListView(context, attrs);
		return listView;
	}
	
}
