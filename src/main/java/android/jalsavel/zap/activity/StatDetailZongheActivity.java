/*
 * Shows a two-tab statistics table built from the "data" map in the launching intent. Its "list"
 * entry holds two lists of raw String rows, and its "type" entry picks which columns become the
 * count, the base and the rate. fillRows turns each raw row into four display cells once, into
 * firstRows and secondRows. selectTab then only flips currentTab and asks StatDetailAdapter to
 * redraw from the matching list. Columns scroll sideways together: touches on the header and the
 * list are fed to headScrollView, and every row view the adapter inflates listens to that header
 * and copies its offset.
 */
package android.jalsavel.zap.activity;

import android.content.Context;
import android.jalsavel.R;
import android.jalsavel.alert.MainHandler;
import android.jalsavel.ui.KSHScrollView;
import android.jalsavel.ui.ViewHolder;
import android.jalsavel.util.CommonUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StatDetailZongheActivity extends StatDetailBaseActivity {

	private StatDetailAdapter adapter;
	private List<String[]> firstRows;
	private List<String[]> secondRows;
	private final static int TAB_FIRST = 1;
	private final static int TAB_SECOND = 2;
	
	/**
	 * Starts at 0, matching neither tab, so the selectTab(1) call at the end of initViews passes
	 * its change check and draws the first tab.
	 */
	private int currentTab = 0;
	private int dayType;
	private ListView listView;
	private KSHScrollView headScrollView;
	private LinearLayout headLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zap_stat_detail2);
		initViews();
	}

	private void initViews() {
		Map<String, Object> data = (Map<String, Object>) getIntent().getSerializableExtra("data");
		firstRows = new ArrayList<String[]>();
		secondRows = new ArrayList<String[]>();
		setTitleText(getString(R.string.acbutton_report_detail));
		TextView tab1 = (TextView) findViewById(R.id.tab1);
		TextView tab2 = (TextView) findViewById(R.id.tab2);
		// Defaults to 10, which matches no case below, so without a data map the header titles
		// keep the layout's text and both row lists stay empty.
		int type = 10;
		if (data != null) {
			dayType = CommonUtil.intValueOfObject(data.get("id"));
			// An "id" of 1 labels the tabs yesterday and the day before; any other value labels
			// them today and yesterday.
			if (dayType == 1) {
				tab1.setText(R.string.stat_yesterday);
				tab2.setText(R.string.stat_before_yesterday);
			} else {
				tab1.setText(R.string.stat_today);
				tab2.setText(R.string.stat_yesterday);
			}
			// Must hold at least two lists, first-tab rows then second-tab rows, since fillRows
			// reads indexes 0 and 1 without checking the size.
			List<List> content = (List<List>) data.get("list");
			type = CommonUtil.intValueOfObject(data.get("type"));
			fillRows(content, type);
		} else {
			dayType = 0;
		}

		headLayout = (LinearLayout) findViewById(R.id.head);
		headLayout.setFocusable(true);
		headLayout.setClickable(true);
		headLayout.setBackgroundColor(getResources().getColor(R.color.title_line));
		// The listener forwards each header touch to headScrollView, so dragging the header
		// scrolls the columns.
		headLayout.setOnTouchListener(new HeaderTouchListener());
		headScrollView = (KSHScrollView) headLayout.findViewById(R.id.hScrollView);
		headScrollView.setScrollIcon(findViewById(R.id.scrollIcon));

		int colorGray = getResources().getColor(R.color.comm_gray);
		TextView title2 = (TextView) headLayout.findViewById(R.id.title2);
		TextView title3 = (TextView) headLayout.findViewById(R.id.title3);
		TextView title4 = (TextView) headLayout.findViewById(R.id.title4);
		title2.setTextColor(colorGray);
		title3.setTextColor(colorGray);
		title4.setTextColor(colorGray);
		title2.setTextSize(13.0f);
		title3.setTextSize(13.0f);
		title4.setTextSize(13.0f);

		switch (type) {
		case 100:
			title2.setText(R.string.stat_dialog_eff);
			title3.setText(R.string.stat_reads);
			title4.setText(R.string.stat_dialog_click_rate);
			break;
		case 101:
			title2.setText(R.string.stat_dialog_eff);
			title3.setText(R.string.stat_visits);
			title4.setText(R.string.stat_dialog_transfer_rate);
			break;
		case 102:
			title2.setText(R.string.stat_dialog_eff);
			title3.setText(R.string.stat_dialog_total);
			title4.setText(R.string.stat_dialog_switch_rate);
			break;
		case 103:
			title2.setText(R.string.stat_req_client);
			title3.setText(R.string.stat_dialog_total);
			title4.setText(R.string.stat_dialog_invitation_rate);
			break;
		case 104:
			title2.setText(R.string.stat_req_visitor);
			title3.setText(R.string.stat_dialog_total);
			title4.setText(R.string.stat_dialog_request_rate);
			break;
		}
		listView = (ListView) findViewById(R.id.listView);
		// The same forwarding on the list lets a sideways drag over any row scroll the header,
		// which then moves every row through ScrollSyncListener.
		listView.setOnTouchListener(new HeaderTouchListener());
		adapter = new StatDetailAdapter(this);
		listView.setAdapter(adapter);
		selectTab(1);
	}

	/**
	 * Each case keeps row[0] as the label, then a count, a base and count/base as a rate. For type
	 * 101, a row with row[4] "30" and row[1] "120" becomes {row[0], "30", "120", "25.00%"}. Type
	 * 104 reads row[6], and any other type adds nothing.
	 */
	private void fillRows(List<List> data, int type) {
		List<String[]> list1 = data.get(0);
		List<String[]> list2 = data.get(1);
		switch (type) {
		case 100:
			for (String[] row : list1) {
				firstRows.add(new String[] { row[0], row[4], row[2], formatRate(row[4], row[2]) });
			}
			for (String[] row : list2) {
				secondRows.add(new String[] { row[0], row[4], row[2], formatRate(row[4], row[2]) });
			}
			break;
		case 101:
			for (String[] row : list1) {
				firstRows.add(new String[] { row[0], row[4], row[1], formatRate(row[4], row[1]) });
			}
			for (String[] row : list2) {
				secondRows.add(new String[] { row[0], row[4], row[1], formatRate(row[4], row[1]) });
			}
			break;
		case 102:
			for (String[] row : list1) {
				firstRows.add(new String[] { row[0], row[4], row[3], formatRate(row[4], row[3]) });
			}
			for (String[] row : list2) {
				secondRows.add(new String[] { row[0], row[4], row[3], formatRate(row[4], row[3]) });
			}
			break;
		case 103:
			for (String[] row : list1) {
				firstRows.add(new String[] { row[0], row[5], row[3], formatRate(row[5], row[3]) });
			}
			for (String[] row : list2) {
				secondRows.add(new String[] { row[0], row[5], row[3], formatRate(row[5], row[3]) });
			}
			break;
		case 104:
			for (String[] row : list1) {
				firstRows.add(new String[] { row[0], row[6], row[3], formatRate(row[6], row[3]) });
			}
			for (String[] row : list2) {
				secondRows.add(new String[] { row[0], row[6], row[3], formatRate(row[6], row[3]) });
			}
			break;
		}
	}

	/**
	 * Math.random() is in [0,1), so d lies in [1,402) and rounding gives a whole number from 1 to
	 * 402, returned as text.
	 */
	public String randomValue() {
		double d = 1 + Math.random() * 401;
		long l = Math.round(d);
		return "" + l;
	}

	/**
	 * Divides the parsed values as doubles, so "25" over "200" gives 0.125, shown as "12.50%". A
	 * base of 0 yields "-" instead.
	 */
	protected String formatRate(String str1, String str2) {
		int s1 = CommonUtil.intValueOfObject(str1);
		int s2 = CommonUtil.intValueOfObject(str2);
		if (s2 == 0)
			return "-";
		DecimalFormat df = new DecimalFormat("0.00%");
		double rate = (double) s1 / (double) s2;
		return df.format(rate);
	}

	/**
	 * Reads currentTab on every call, so notifyDataSetChanged after a tab switch is enough to show
	 * the other row list.
	 */
	public class StatDetailAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public StatDetailAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return currentTab == 1 ? firstRows.size() : secondRows.size();
		}

		@Override
		public Object getItem(int location) {
			return null;
		}

		@Override
		public long getItemId(int location) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only a freshly inflated row registers a ScrollSyncListener on the header. Recycled
			// views keep the one added when they were created.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.zap_item_stat_detail2, null);
				final KSHScrollView scrollView = (KSHScrollView) convertView.findViewById(R.id.hScrollView);
				headScrollView.addOnScrollChangedListener(new ScrollSyncListener(scrollView));
				// A new row starts unscrolled, so it is moved to the header's current offset. The
				// move is posted to the main handler so it runs after this call returns, once the
				// list holds the row.
				final int x = headScrollView.getScrollX();
				final int y = headScrollView.getScrollY();
				MainHandler.getInstance().post(new Runnable() {
					@Override
					public void run() {
						scrollView.smoothScrollTo(x, y);
					}
				});
			}
			TextView title1 = (TextView) ViewHolder.get(convertView, R.id.title1);
			TextView title2 = (TextView) ViewHolder.get(convertView, R.id.title2);
			TextView title3 = (TextView) ViewHolder.get(convertView, R.id.title3);
			TextView title4 = (TextView) ViewHolder.get(convertView, R.id.title4);

			String[] rowData = null;
			if (currentTab == TAB_FIRST)
				rowData = firstRows.get(position);
			else
				rowData = secondRows.get(position);
			title1.setTextColor(context.getResources().getColor(R.color.comm_gray));
			title1.setTextSize(13.0f);
			title1.setText(rowData[0]);
			title2.setText(rowData[1]);
			title3.setText(rowData[2]);
			title4.setText(rowData[3]);
			return convertView;
		}

		/**
		 * Copies each offset the header reports onto one row's scroll view, keeping that row's
		 * columns aligned with the header.
		 */
		class ScrollSyncListener implements KSHScrollView.OnScrollChangedListener {

			KSHScrollView scrollView;

			public ScrollSyncListener(KSHScrollView scrollView) {
				super();
				this.scrollView = scrollView;
			}

			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				scrollView.smoothScrollTo(l, t);
			}
		}
	}

	public void clickHandler(View v) {
		switch (v.getId()) {
		case R.id.tab1:
			selectTab(1);
			break;
		case R.id.tab2:
			selectTab(2);
			break;
		}
	}

	/**
	 * Does nothing when the tab is already shown. Otherwise it swaps the left and right tab
	 * backgrounds and text colors, records the tab and redraws the list.
	 */
	private void selectTab(int tab) {
		if (currentTab != tab) {
			TextView tab1 = (TextView) findViewById(R.id.tab1);
			TextView tab2 = (TextView) findViewById(R.id.tab2);
			switch (tab) {
			case 1:
				tab1.setBackgroundResource(R.drawable.tab_left_on);
				tab2.setBackgroundResource(R.drawable.tab_right_off);
				tab1.setTextColor(getResources().getColor(R.color.white));
				tab2.setTextColor(getResources().getColor(R.color.tab_textcolor_on));
				break;
			case 2:
				tab1.setBackgroundResource(R.drawable.tab_left_off);
				tab2.setBackgroundResource(R.drawable.tab_right_on);
				tab1.setTextColor(getResources().getColor(R.color.tab_textcolor_on));
				tab2.setTextColor(getResources().getColor(R.color.white));
				break;
			}
			currentTab = tab;
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Returns false after forwarding, so the touched view still handles the event itself.
	 */
	class HeaderTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent motionevent) {
			headScrollView.onTouchEvent(motionevent);
			return false;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
}
