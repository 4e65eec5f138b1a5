/*
 * Leave-word screen with three ViewPager pages for all, undone and done entries. Each page is a
 * pull-to-refresh list that reloads on pull-down and loads more on pull-up. Tab clicks and page
 * swipes both lead to onPageSelected, which sets the list's status filter (null, 0 or 1). It also
 * loads a page's list the first time it is shown or while it is empty, highlights the tab, and
 * rebuilds and moves the underline indicator. When the host does not report isPcMxcsEnabled, each
 * page gets a broadcast receiver that reloads, refreshes or adds items, and onDestroyView
 * unregisters all of them. The host activity must be a MainActivity2014.
 */
package android.jalsavel.zap.dialog;

import android.jalsavel.R;
import android.jalsavel.adapter.VisitorPageAdapter;
import android.jalsavel.broadcast.KSOnlineLeaveWordBroadcastReceiver;
import android.jalsavel.listener.LeaveWordListener;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.zap.MainActivity2014;
import android.jalsavel.zap.listview.OLLeavewordListView;
import android.jalsavel.zap.pullrefresh.OLLeavewordRefreshView;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalsavel.web.form.onlinecs.OcLeavewordForm;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

/**
 * 留言 页面
 * 
 */
public class LeaveWordFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
	/**
	 * Page indexes that match the order pages are added to pageViews; the switch statements below
	 * use the literal values 0 to 2.
	 */
	private static final int TAB_ALL = 0;
	private static final int TAB_UNDO = 1;
	private static final int TAB_DONE = 2;

	/**
	 * Index of the selected page; onTabClicked and onPageSelected keep it in step with the pager.
	 */
	private int currentIndex = 0;
	private RadioButton allTab;
	private RadioButton undoTab;
	private RadioButton doneTab;

	private OLLeavewordRefreshView allRefreshView;
	private OLLeavewordRefreshView undoRefreshView;
	private OLLeavewordRefreshView doneRefreshView;

	private OLLeavewordListView allListView;
	private OLLeavewordListView undoListView;
	private OLLeavewordListView doneListView;
	/**
	 * Holds only the most recently created receiver; broadcastReceivers keeps every one created so
	 * onDestroyView can unregister them all.
	 */
	private KSOnlineLeaveWordBroadcastReceiver broadcastReceiver;
	private final ArrayList<KSOnlineLeaveWordBroadcastReceiver> broadcastReceivers = new ArrayList<KSOnlineLeaveWordBroadcastReceiver>();

	private RelativeLayout statusLayout;
	/**
	 * Indicator state for this screen's own status bar, kept apart from BaseFragment's indicator
	 * fields.
	 */
	protected int animationDuration2;
	protected int indicatorWidth;
	protected int tabStep;
	protected ImageView indicatorView2;
	private MainActivity2014 mainActivity;

	public LeaveWordFragment() {
		layoutId = R.layout.zap_mainpage_leaveword;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}

	private void initViews() {
		// The cast fails if the host is a different activity. mainActivity is also read by
		// createRefreshView below, so this line must run first.
		mainActivity = (MainActivity2014) getHostActivity();

		statusLayout = (RelativeLayout) getView().findViewById(R.id.leaveStatusLay);
		pageViews = new ArrayList<View>();

		LayoutInflater inflater = LayoutInflater.from(getHostActivity());

		// The same list layout is inflated three times with no parent, giving standalone pages for
		// the adapter.
		View allLayout = inflater.inflate(R.layout.zap_leaveword_list, null);
		View undoLayout = inflater.inflate(R.layout.zap_leaveword_list, null);
		View doneLayout = inflater.inflate(R.layout.zap_leaveword_list, null);

		ImageView allNoRecordImg = (ImageView) allLayout.findViewById(R.id.noRecordImg);
		allNoRecordImg.setBackgroundResource(R.drawable.icon_noword);
		TextView allNoRecordText = (TextView) allLayout.findViewById(R.id.noRecordText);
		allNoRecordText.setText(getString(R.string.tag_noleave));

		ImageView undoNoRecordImg = (ImageView) undoLayout.findViewById(R.id.noRecordImg);
		undoNoRecordImg.setBackgroundResource(R.drawable.icon_noword);
		TextView undoNoRecordText = (TextView) undoLayout.findViewById(R.id.noRecordText);
		undoNoRecordText.setText(getString(R.string.tag_noleave));

		ImageView doneNoRecordImg = (ImageView) doneLayout.findViewById(R.id.noRecordImg);
		doneNoRecordImg.setBackgroundResource(R.drawable.icon_noword);
		TextView doneNoRecordText = (TextView) doneLayout.findViewById(R.id.noRecordText);
		doneNoRecordText.setText(getString(R.string.tag_noleave));

		// The order here fixes the page indexes: 0 is all, 1 is undone, 2 is done.
		pageViews.add(allLayout);
		pageViews.add(undoLayout);
		pageViews.add(doneLayout);

		allRefreshView = createRefreshView(allLayout);
		allListView = (OLLeavewordListView) allRefreshView.getRefreshableView();

		undoRefreshView = createRefreshView(undoLayout);
		undoListView = (OLLeavewordListView) undoRefreshView.getRefreshableView();

		doneRefreshView = createRefreshView(doneLayout);
		doneListView = (OLLeavewordListView) doneRefreshView.getRefreshableView();

		viewPager = (ViewPager) getView().findViewById(R.id.pager);
		viewPager.setAdapter(new VisitorPageAdapter(pageViews));
		viewPager.setOnPageChangeListener(this);
	}

	/**
	 * Enables pulling in both directions: pulling down reloads from the start, and pulling up
	 * loads the next batch into the same list. Any exception during setup is logged and null is
	 * returned.
	 */
	private OLLeavewordRefreshView createRefreshView(final View layout) {
		OLLeavewordRefreshView refreshView = null;
		try {
			refreshView = (OLLeavewordRefreshView) layout.findViewById(R.id.leavewordRefreshView);
			final OLLeavewordListView listView = (OLLeavewordListView) refreshView
					.getRefreshableView();

			refreshView.setShowIndicator(false);
			refreshView.setMode(PullToRefreshBase.Mode.BOTH);// 设置可下拉和上拉
			refreshView.getLoadingLayoutProxy().setRefreshingLabel(
					getResources().getString(R.string.pull_refreshing));
			final OLLeavewordRefreshView refresh = refreshView;

			refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					// 下拉刷新
					listView.reload(refresh, mainActivity, true);
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					// 上拉加载更多
					listView.loadMore(refresh, mainActivity);
				}
			});

			// Receivers are created only when isPcMxcsEnabled is false; otherwise this page gets
			// no receiver.
			if (mainActivity != null && !mainActivity.isPcMxcsEnabled()) {

				// 设置广播接收器
				broadcastReceiver = new KSOnlineLeaveWordBroadcastReceiver(getHostActivity(),
						new LeaveWordListener() {

							@Override
							public void onReload() {
								// A reload broadcast is answered with loadMore and a null
								// activity, not with a full reload.
								listView.loadMore(refresh, null);
							}

							@Override
							public void onDelete(Long leaveId) {
								refreshLeaveWord(leaveId);
							}

							@Override
							public void onHandle(OcLeavewordForm ocForm) {
								listView.addItem(refresh, null, ocForm);
							}
						});
				broadcastReceivers.add(broadcastReceiver);
			}
		} catch (Exception e) {
			CommonUtil.logError("exception", e);
			refreshView = null;
		}
		return refreshView;
	}

	/**
	 * Shows the refreshing state and refreshes every built list, then reselects the first page,
	 * which also resets tab colours and the indicator.
	 */
	public void refreshAll() {
		if (allListView != null) {
			allRefreshView.setRefreshing();
			allListView.refresh(allRefreshView, mainActivity);
		}

		if (doneListView != null) {
			doneRefreshView.setRefreshing();
			doneListView.refresh(doneRefreshView, mainActivity);
		}
		if (undoListView != null) {
			undoRefreshView.setRefreshing();
			undoListView.refresh(undoRefreshView, mainActivity);
		}

		onPageSelected(0);
	}

	/**
	 * Only the list on the current page refreshes the item; the other pages keep their copy until
	 * they reload.
	 */
	public void refreshLeaveWord(Long leaveId) {
		if (leaveId != null) {
			switch (currentIndex) {
			case 0:
				allListView.refreshItem(allRefreshView, leaveId);
				break;
			case 1:
				undoListView.refreshItem(undoRefreshView, leaveId);
				break;
			case 2:
				doneListView.refreshItem(doneRefreshView, leaveId);
				break;
			}
		}
	}

	/**
	 * Fully reloads every built list with the true flag, without changing the page or the
	 * indicator.
	 */
	public void reloadLists() {
		if (allListView != null) {
			allListView.reload(allRefreshView, mainActivity, true);
		}
		if (undoListView != null) {
			undoListView.reload(undoRefreshView, mainActivity, true);
		}
		if (doneListView != null) {
			doneListView.reload(doneRefreshView, mainActivity, true);
		}
	}

	@Override
	public void onDestroyView() {
		// Unregistering throws for a receiver that is not registered. Such errors are ignored so
		// that the remaining receivers are still unregistered.
		for (KSOnlineLeaveWordBroadcastReceiver receiver : broadcastReceivers) {
			try {
				getHostActivity().unregisterReceiver(receiver);
			} catch (Exception e) {
			}
		}
		broadcastReceivers.clear();
		super.onDestroyView();
	}

	public void onPageScrollStateChanged(int state) {

	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Resets the old tab's colour, maps the clicked radio button's id to its page index, and
	 * passes that to onPageSelected. Any other view, or a view that is not a RadioButton, leaves
	 * the index unchanged and reselects the current page.
	 */
	public void onTabClicked(View view) {
		int id = view.getId();
		resetTabColors(currentIndex);
		switch (id) {
		case R.id.leaveAll:
			if (view instanceof RadioButton) {
				currentIndex = 0;
			}
			break;
		case R.id.leaveUndo:
			if (view instanceof RadioButton) {
				currentIndex = 1;
			}
			break;
		case R.id.leaveDone:
			if (view instanceof RadioButton) {
				currentIndex = 2;
			}
			break;
		}
		onPageSelected(currentIndex);
	}

	private void resetTabColors(int position) {
		RadioButton tab = null;
		switch (position) {
		case 0:
			tab = allTab;
			break;
		case 1:
			tab = undoTab;
			break;
		case 2:
			tab = doneTab;
			break;
		}
		if (tab != null) {
			tab.setTextColor(getResources().getColor(R.color.tab_textcolor));
		}
	}

	/**
	 * Any non-negative position first resets the previous tab's colour; negative positions are
	 * clamped to page 0. The first time a page is shown, it looks up its tab and always loads.
	 * Later it reloads only while its list is empty; for example, returning to the done page with
	 * 0 items sets status 1 and reloads. Positions above 2 select no tab but still move the pager
	 * and indicator.
	 */
	public void onPageSelected(int position) {
		if (position > -1) {
			resetTabColors(currentIndex);
		}

		if (position < 0) {
			position = 0;
		}

		currentIndex = position;
		RadioButton tab = null;
		if (position == 0) {
			if (allTab == null) {
				allTab = (RadioButton) getView().findViewById(R.id.leaveAll);
				allListView.reload(allRefreshView, mainActivity, true);
			} else {
				if (allListView.getSize() < 1) {
					allListView.setStatus(null);
					allListView.reload(allRefreshView, mainActivity, true);
				}
			}
			tab = allTab;
			// The status is set on every selection so the filter is correct even when no reload
			// happened: null here, 0 for the undo page, 1 for the done page.
			allListView.setStatus(null);

		} else if (position == 1) {
			if (undoTab == null) {
				undoTab = (RadioButton) getView().findViewById(R.id.leaveUndo);
				undoListView.setStatus(0);
				undoListView.reload(undoRefreshView, mainActivity, true);
			} else {
				if (undoListView.getSize() < 1) {
					undoListView.setStatus(0);
					undoListView.reload(undoRefreshView, mainActivity, true);
				}
			}
			tab = undoTab;
			undoListView.setStatus(0);
		} else if (position == 2) {
			if (doneTab == null) {
				doneTab = (RadioButton) getView().findViewById(R.id.leaveDone);
				doneListView.setStatus(1);
				doneListView.reload(doneRefreshView, mainActivity, true);
			} else {
				if (doneListView.getSize() < 1) {
					doneListView.setStatus(1);
					doneListView.reload(doneRefreshView, mainActivity, true);
				}
			}
			tab = doneTab;
			doneListView.setStatus(1);
		}

		if (tab != null) {
			selectTab(tab);
		}

		((MainActivity2014) getHostActivity()).refreshAlertsForTab();

		CommonUtil.logInfo("  留言  currIndex: ", " currIndex : " + currentIndex);

		// The indicator is rebuilt at the left edge, then moved by a zero-length translation to
		// tabStep times the index, and fill-after keeps it there. For example, a 1080-pixel screen
		// with three pages gives a tabStep of 360, so page 2 places the line at x 720.
		updateIndicator(currentIndex);
		Animation transAnimation = new TranslateAnimation(tabStep * currentIndex, tabStep
				* currentIndex, 0, 0);
		viewPager.setCurrentItem(currentIndex);
		viewPager.performClick();
		transAnimation.setFillAfter(true);
		transAnimation.setDuration(animationDuration2);

		indicatorView2.startAnimation(transAnimation);

		hideKeyboard();

	}

	/**
	 * Recreates the underline on each call: it removes the previous line from statusLayout and
	 * adds a new one that is one tab wide and 2 dp high, at the bottom. The width is the screen
	 * width divided by the page count, so pageViews must be non-empty.
	 */
	protected void updateIndicator(int index) {
		animationDuration2 = 200;

		DisplayMetrics dm = new DisplayMetrics();
		getHostActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		tabStep = dm.widthPixels / pageViews.size();
		indicatorWidth = tabStep;// 接tab页个数决定线条长度：1/2,1/3...

		statusLayout.removeView(indicatorView2);

		indicatorView2 = new ImageView(getHostActivity());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(indicatorWidth,
				CommonUtil.dpToPx(getHostActivity(), 2.0F));
		// Centres the line in its tab; the margin is zero while the line is exactly one tab wide.
		params.leftMargin = (tabStep - indicatorWidth) / 2;

		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		indicatorView2.setBackgroundColor(getResources().getColor(R.color.tab_linecolor));
		indicatorView2.setLayoutParams(params);
		statusLayout.addView(indicatorView2);
	}

}
