/*
 * Gives OLMonitorListView pull-to-refresh support by letting the library's expandable-list wrapper
 * host it as the refreshable child.
 */
package android.jalsavel.zap.pullrefresh;

import android.content.Context;
import android.jalsavel.zap.listview.OLMonitorListView;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

public class OLMonitorRefreshView extends PullToRefreshExpandableListView{

	public OLMonitorRefreshView(Context context) {
		super(context);
	}

	public OLMonitorRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OLMonitorRefreshView(Context context, Mode mode) {
		super(context, mode);
	}

	/**
	 * AnimationStyle chooses how the loading indicator animates during a pull, and mode chooses
	 * which list ends accept a pull.
	 */
	public OLMonitorRefreshView(Context context, Mode mode, AnimationStyle animStyle) {
		super(context, mode, animStyle);
	}

	@Override
	protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
		OLMonitorListView listView = new OLMonitorListView(context, attrs);
		return listView;
	}

}
