/*
 * Pull-to-refresh wrapper whose inner scrolling list is a KSRecommendListView; the library
 * supplies the drag gesture and the loading header and footer, and this class only picks which
 * list gets wrapped.
 */
package android.jalsavel.zap.pullrefresh;

import android.content.Context;
import android.jalsavel.zap.listview.KSRecommendListView;
import android.util.AttributeSet;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class KSRecommendRefreshView extends PullToRefreshListView {
	
	public KSRecommendRefreshView(Context context) {
		super(context);
	}

	public KSRecommendRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KSRecommendRefreshView(Context context, Mode mode) {
		super(context, mode);
	}

	public KSRecommendRefreshView(Context context, Mode mode, AnimationStyle animStyle) {
		super(context, mode, animStyle);
	}

	/**
	 * The base constructor calls this during setup, so the list exists before any constructor here
	 * returns.
	 */
	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new KSRecommendListView(context, attrs);
		return listView;
	}
	
}
