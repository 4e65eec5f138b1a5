/*
 * Hosts an OLReadingListView inside a pull-to-refresh expandable-list frame; refresh listeners and
 * refresh-complete calls go to this wrapper, not to the inner list.
 */
package android.jalsavel.zap.pullrefresh;

import android.content.Context;
import android.jalsavel.zap.listview.OLReadingListView;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

public class OLReadingRefreshView extends PullToRefreshExpandableListView{
	public OLReadingRefreshView(Context context) {
		super(context);
	}

	/**
	 * Inflation path: the XML attributes configure both the pull behavior and, through
	 * createRefreshableView, the inner list.
	 */
	public OLReadingRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OLReadingRefreshView(Context context, Mode mode) {
		super(context, mode);
	}

	public OLReadingRefreshView(Context context, Mode mode, AnimationStyle animStyle) {
		super(context, mode, animStyle);
	}

	@Override
	protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
		OLReadingListView listView = new OLReadingListView(context, attrs);
		return listView;
	}
}
