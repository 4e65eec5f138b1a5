/*
 * Expandable-list pull-to-refresh wrapper holding an OLMessageListView, so grouped rows keep their
 * expand and collapse behavior while the list can be pulled to reload.
 */
package android.jalsavel.zap.pullrefresh;

import android.content.Context;
import android.jalsavel.zap.listview.OLMessageListView;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

public class OLMessageRefreshView extends PullToRefreshExpandableListView {

	public OLMessageRefreshView(Context context) {
		super(context);
	}

	public OLMessageRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OLMessageRefreshView(Context context, Mode mode) {
		super(context, mode);
	}

	public OLMessageRefreshView(Context context, Mode mode, AnimationStyle animStyle) {
		super(context, mode, animStyle);
	}

	/**
	 * OLMessageListView must extend ExpandableListView for this return to compile; the base class
	 * calls this once while constructing.
	 */
	@Override
	protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
		OLMessageListView listView = new OLMessageListView(context, attrs);
		return listView;
	}

}
