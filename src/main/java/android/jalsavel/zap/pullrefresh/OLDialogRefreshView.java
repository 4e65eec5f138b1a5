/*
 * Pull-to-refresh ListView wrapper that swaps the library's default list for an OLDialogListView;
 * scroll detection and the loading layouts are inherited.
 */
package android.jalsavel.zap.pullrefresh;

import android.content.Context;
import android.jalsavel.zap.listview.OLDialogListView;
import android.util.AttributeSet;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class OLDialogRefreshView extends PullToRefreshListView {
	
	public OLDialogRefreshView(Context context) {
		super(context);
	}

	public OLDialogRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OLDialogRefreshView(Context context, Mode mode) {
		super(context, mode);
	}

	public OLDialogRefreshView(Context context, Mode mode, AnimationStyle animStyle) {
		super(context, mode, animStyle);
	}

	/**
	 * Runs once from the base constructor; calling it again later builds a new list but does not
	 * replace the one already wrapped.
	 */
	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new OLDialogListView(context, attrs);
		return listView;
	}
	
}
