/*
 * Shows three swipeable pages, each inflated from the same layout that holds a pull-to-refresh
 * list. createPage wires each page's pull-down and pull-up handlers, registers a broadcast
 * receiver whose delete callback forwards the id to onNewLeaveWord, checks the page's "all" radio
 * tab and returns the inner list view. The three pages are handed to VisitorPageAdapter in the
 * order they were built, and this view listens to its own page changes.
 */
package android.jalsavel.zap.customui;

import android.content.Context;
import android.jalsavel.R;
import android.jalsavel.adapter.VisitorPageAdapter;
import android.jalsavel.broadcast.KSOnlineLeaveWordBroadcastReceiver;
import android.jalsavel.dialog.ToastHelper;
import android.jalsavel.listener.LeaveWordListener;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.zap.listview.OLLeavewordListView;
import android.jalsavel.zap.pullrefresh.OLLeavewordRefreshView;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import cn.jalsavel.web.form.onlinecs.OcLeavewordForm;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

public class KSLeavewordView extends ViewPager implements ViewPager.OnPageChangeListener{

    /**
     * Page order here is the pager order: index 0 is firstListView's page, then second, then
     * third.
     */
    protected ArrayList<View> views;
   
    private OLLeavewordListView firstListView;

    private OLLeavewordListView secondListView;

    private OLLeavewordListView thirdListView;

    private Context context;

    public KSLeavewordView(Context context) {
	super(context);
	init(context);
    }

    public KSLeavewordView(Context context, AttributeSet attrs) {
	super(context, attrs);
	init(context);
    }

    /**
     * Both constructors call this, so XML inflation and direct construction end in the same
     * three-page setup.
     */
    private void init(final Context context) {
	this.context = context;
	views = new ArrayList<View>();
	LayoutInflater mInflater = LayoutInflater.from(context);
	// Inflated without a parent; the pages only join the hierarchy once the pager adapter attaches
	// them.
	View rs1 = mInflater.inflate(R.layout.zap_leaveword_list, null);
	View rs2 = mInflater.inflate(R.layout.zap_leaveword_list, null);
	View rs3 = mInflater.inflate(R.layout.zap_leaveword_list, null);
	views.add(rs1);
	views.add(rs2);
	views.add(rs3);
	firstListView = createPage(rs1);
	secondListView = createPage(rs2);
	thirdListView = createPage(rs3);
	VisitorPageAdapter mPagerAdapter = new VisitorPageAdapter(views);
	setAdapter(mPagerAdapter);

	setOnPageChangeListener(this);
    }

    private void refreshLeaveWords(OLLeavewordRefreshView leavewordRefreshView) {
    }

    /**
     * Returns the list inside the page's refresh view, or null after logging if any step throws,
     * so the list fields can be null.
     */
    private OLLeavewordListView createPage(View rsv) {
	try {
	    final OLLeavewordRefreshView refreshView = (OLLeavewordRefreshView) rsv.findViewById(R.id.leavewordRefreshView);
	     rsv.findViewById(R.id.leaveStatusLay);
	    OLLeavewordListView listView = (OLLeavewordListView) refreshView.getRefreshableView();
	    refreshView.setShowIndicator(false);
	    // BOTH enables pulling from either end, which drives the two callbacks of
	    // OnRefreshListener2 below.
	    refreshView.setMode(PullToRefreshBase.Mode.BOTH);
	    refreshView.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.pull_refreshing));
	    refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> base) {
		    KSLeavewordView.this.refreshLeaveWords(refreshView);
		    // Refresh completion is signalled right after the call returns, so the refreshing
		    // indicator closes at once.
		    refreshView.onRefreshComplete();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> base) {
		    // Pulling up never loads more; it only shows a toast and ends the refresh state.
		    ToastHelper.showToast(context, "暂无更多访客！");
		    refreshView.onRefreshComplete();
		}
	    });

	    // A separate receiver is created for each page, so one broadcast reaches three listeners
	    // and onNewLeaveWord can run three times for the same id.
	    new KSOnlineLeaveWordBroadcastReceiver(context, new LeaveWordListener() {
		@Override
		public void onReload() {
		}

		@Override
		public void onDelete(Long cofId) {
		    KSLeavewordView.this.onNewLeaveWord(cofId);
		}

		@Override
		public void onHandle(OcLeavewordForm leavewordForm) {
		}

	    });

	    // Each page starts with its own "all" tab checked.
	    setTabOnSelected((RadioButton)rsv.findViewById(R.id.leaveAll));
	    return listView;
	} catch (Exception e) {
	    CommonUtil.logError("exception", e);
	    return null;
	}
    }

    private void onNewLeaveWord(Long cofId) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    /**
     * A null tab, e.g. when a page layout lacks it, is ignored; otherwise the tab is checked and
     * given the selected text colour.
     */
    protected void setTabOnSelected(RadioButton tab) {
	if (tab != null) {
	    tab.setChecked(true);
	    tab.setTextColor(getResources().getColor(R.color.tab_textcolor_on));
	}
    }
}
