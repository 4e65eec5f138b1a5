/*
 * Wraps an OLColleagueDialogListView in the library's pull-to-refresh frame, so pulling the list
 * past its edge triggers the refresh listener set on this wrapper.
 */
package android.jalsavel.zap.pullrefresh;

import android.content.Context;
import android.jalsavel.zap.listview.OLColleagueDialogListView;
import android.util.AttributeSet;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class OLColleagueDialogRefreshView extends PullToRefreshListView {
	
	public OLColleagueDialogRefreshView(Context context) {
		super(context);
	}

	/**
	 * Layout-inflation constructor; the same attrs are passed on to the inner list when it is
	 * created.
	 */
	public OLColleagueDialogRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OLColleagueDialogRefreshView(Context context, Mode mode) {
		super(context, mode);
	}

	public OLColleagueDialogRefreshView(Context context, Mode mode, AnimationStyle animStyle) {
		super(context, mode, animStyle);
	}

	/**
	 * Callers reach the list created here through getRefreshableView().
	 */
	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new OLColleagueDialogListView(context, attrs);
		return listView;
	}

}
