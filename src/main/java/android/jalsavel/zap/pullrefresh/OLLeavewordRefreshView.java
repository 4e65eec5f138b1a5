/*
 * Puts an OLLeavewordListView inside the library's pull-to-refresh frame so it can be refreshed by
 * pulling.
 */
package android.jalsavel.zap.pullrefresh;

import android.content.Context;
import android.jalsavel.zap.listview.OLLeavewordListView;
import android.util.AttributeSet;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class OLLeavewordRefreshView extends PullToRefreshListView{
	
	public OLLeavewordRefreshView(Context context) {
		super(context);
	}

	public OLLeavewordRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OLLeavewordRefreshView(Context context, Mode mode) {
		super(context, mode);
	}

	public OLLeavewordRefreshView(Context context, Mode mode, AnimationStyle animStyle) {
		super(context, mode, animStyle);
	}

	/**
	 * Widened to public, so outside code may call it, but each call builds a new list that is not
	 * the wrapped one; getRefreshableView() returns the wrapped list.
	 */
	@Override
	public ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new OLLeavewordListView(context, attrs);
		return listView;
	}

}
