/*
 * Lets a ColleagueListView be dragged to refresh: the library's expandable-list wrapper draws the
 * loading indicator and reports refreshes, while this subclass only decides the child list type.
 */
package android.jalsavel.zap.pullrefresh;

import android.content.Context;
import android.jalsavel.activity2013.ColleagueListView;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

/**
 * Pull-to-refresh wrapper around an activity2013 ColleagueListView, which must be an ExpandableListView
 * subclass to satisfy this return type.
 */
public class OLColleagueRefreshView extends PullToRefreshExpandableListView {

	public OLColleagueRefreshView(Context context) {
		super(context);
	}

	public OLColleagueRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Mode limits which ends of the list respond to a pull; the one-argument and attrs
	 * constructors take the mode from the library default or from XML attributes instead.
	 */
	public OLColleagueRefreshView(Context context, Mode mode) {
		super(context, mode);
	}

	public OLColleagueRefreshView(Context context, Mode mode, AnimationStyle animStyle) {
		super(context, mode, animStyle);
	}

	@Override
	protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
		ColleagueListView listView = new ColleagueListView(context, attrs);
		return listView;
	}

}
