/*
 * Shared base for the statistics pages. It sets up a three-page ViewPager (today, yesterday, last
 * seven days), the tab buttons and a bottom indicator line. It also offers helpers that build
 * table rows, dividers and empty placeholders, and that format rates, changes and durations. A
 * subclass must assign todayView, yesterdayView, last7DayView and a non-null pages list, then call
 * initTabs before initViewPager and initViewPager before initIndicator, since the indicator width
 * is the screen width divided by the page count. The last page hosts a WebView loading the stat
 * page from the core server URL, and its sub-tabs are highlighted by selectTabById.
 */
package android.jalsavel.zap.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.jalsavel.BaseNotifyActivity;
import android.jalsavel.R;
import android.jalsavel.adapter.VisitorPageAdapter;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.HttpManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class StatPageBaseActivity extends BaseNotifyActivity {

	protected static final int TAB_TODAY = 0;
	protected static final int TAB_YESTERDAY = 1;
	protected static final int TAB_LAST_7_DAYS = 2;
	
	protected ImageView indicator;
	protected ViewPager viewPager;
	/**
	 * Must be created by the subclass; initViewPager appends the three page views to it in tab
	 * order.
	 */
	protected ArrayList<View> pages;

	protected int headerHeight;
	protected int indicatorWidth;
	protected int tabWidth;
	protected int selectedPage; 
	protected int colorRed;
	protected int colorSelected;
	
	protected View todayView;
	protected View yesterdayView;
	protected View last7DayView;
	
	protected RadioButton todayTab;
	protected RadioButton yesterdayTab;
	protected RadioButton last7DayTab;
	
	/**
	 * Sub-tab inside last7DayView that is currently highlighted; null until the first
	 * selectTabById call.
	 */
	protected TextView selectedTab;
	protected WebView webView;
	protected ImageView arrowIndicator;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached once here for bindRow, which colors rising values red and falling or unchanged
		// ones with the selected-tab color.
		colorRed = getResources().getColor(R.color.comm_red);
		colorSelected = getResources().getColor(R.color.tab_textcolor_on);
	}
	
	protected void initTabs() {
		todayTab = (RadioButton)findViewById(R.id.tabToday);
		yesterdayTab = (RadioButton)findViewById(R.id.tabYesterday);
		last7DayTab = (RadioButton)findViewById(R.id.tabLast7day);
		
		// Created once and moved between sub-tab containers by selectTabById. Its rules pin it to
		// the left edge, vertically centered, of whichever RelativeLayout holds it.
		arrowIndicator = new ImageView(context);
		RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lps.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lps.addRule(RelativeLayout.CENTER_VERTICAL);
		arrowIndicator.setLayoutParams(lps);
		arrowIndicator.setImageResource(R.drawable.stat_trigon);
	}

	protected void initViewPager() {
		pages.add(todayView);
		pages.add(yesterdayView);
		pages.add(last7DayView);
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(new VisitorPageAdapter(pages));
		// The web view lives inside the last page, so last7DayView must already be inflated. Its
		// page starts loading now, before that tab is shown.
		webView = (WebView)last7DayView.findViewById(R.id.webView);
		setupWebView(webView);
		webView.loadUrl(HttpManager.getCoreUrl() + "/stat/stat.html");
		selectedPage = 0;
		setTabChecked(todayTab);
		viewPager.setCurrentItem(selectedPage);
	}

	@SuppressWarnings("deprecation")
	protected void initIndicator() {
		headerHeight = 200;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// A 1080-pixel-wide screen with three pages gives tabWidth 360. pages must already be
		// filled, or this divides by zero.
		tabWidth = dm.widthPixels / pages.size();
		indicatorWidth = tabWidth;
		RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.topLayout);
		// Removing the previous indicator first keeps repeated calls from stacking lines.
		topLayout.removeView(indicator);
		indicator = new ImageView(context);
		RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(indicatorWidth, CommonUtil.dpToPx(context, 2.0F));
		// indicatorWidth equals tabWidth, so this margin is 0 and the line spans the whole first
		// tab.
		lps.leftMargin = (tabWidth - indicatorWidth) / 2;
		lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		indicator.setBackgroundColor(getResources().getColor(R.color.tab_linecolor));
		indicator.setLayoutParams(lps);
		topLayout.addView(indicator);
	}
	
	/**
	 * 是否可以加载统计数据：没有网络时提示网络已断开，不加载
	 */
	protected boolean shouldLoadData() {
		if (!CommonUtil.isNetworkAvailable(this)) {
			showError(getString(R.string.network_disconnect));
			return false;
		}
		return true;
	}
	
	protected void setTabChecked(RadioButton tab) {
		// Tolerates null so it can run before initTabs has looked up the buttons.
		if(tab == null) return;
		tab.setChecked(true);
		tab.setTextColor(getResources().getColor(R.color.tab_textcolor_on));
	}
	
	

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	protected void setupWebView(WebView v) {
		// Enables scripts, DOM storage and an app cache in the app's private "cache" directory,
		// and accepts cookies. The activity itself is exposed to page scripts under the name
		// SurveyUtil.
		WebSettings ws = v.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setDomStorageEnabled(true);
		ws.setAppCachePath(getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath());
		ws.setAllowFileAccess(true);
		ws.setAppCacheEnabled(true);
		ws.setCacheMode(WebSettings.LOAD_DEFAULT);
		CookieManager.getInstance().setAcceptCookie(true);
		ws.setNeedInitialFocus(false);
		v.addJavascriptInterface(this, "SurveyUtil");
		v.setVerticalScrollBarEnabled(false);
		v.setHorizontalScrollBarEnabled(false);
	}
	
	/**
	 * Lays the values out as equal-width cells (width 0, weight 1), the first left-aligned and the
	 * rest right-aligned, with 10dp side and 7dp vertical padding. It then appends a full-width
	 * divider under the row.
	 */
	protected void addRow(LinearLayout parentLayout, String[] datas) {
		LinearLayout rowLayout = new LinearLayout(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rowLayout.setLayoutParams(params);
		rowLayout.setOrientation(LinearLayout.HORIZONTAL);
		rowLayout.setPadding(AppUtil.dpToPx(context, 10.0F), AppUtil.dpToPx(context, 7.0F), AppUtil.dpToPx(context, 10.0F), AppUtil.dpToPx(context, 7.0F));
		for (int i = 0; i < datas.length; i++) {
			TextView cell = createCell(datas[i]);
			if(i == 0 ) {
				cell.setGravity(Gravity.LEFT);
			}else {
				cell.setGravity(Gravity.RIGHT);
			}
			cell.setTextColor(getResources().getColor(R.color.listitem_title));
			rowLayout.addView(cell);
		}
		parentLayout.addView(rowLayout);
		addDivider(parentLayout, true);
	}

	protected TextView createCell(String text) {
		TextView cell = new TextView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);	
		params.weight = 1.0f;
		cell.setLayoutParams(params);
		cell.setTextSize(14);
		cell.setText(text);
		return cell;
	}

	/**
	 * True gives one full-width 1-pixel line. False gives a 1-pixel white strip whose line starts
	 * 55dp in, leaving a white gap at the left.
	 */
	protected void addDivider(LinearLayout layout, boolean shortStyle) {
		if(shortStyle) {
			View divider = new View(context);
			RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
			divider.setLayoutParams(lps);
			divider.setBackgroundColor(getResources().getColor(R.color.discover_line));
			layout.addView(divider);
		}else {
			LinearLayout layout2 = new LinearLayout(context);
			RelativeLayout.LayoutParams lps2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
			layout2.setLayoutParams(lps2);
			layout2.setBackgroundColor(getResources().getColor(R.color.white));
			View divider = new View(context);
			RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
			lps.setMargins(AppUtil.dpToPx(context, 55.0F), 0, 0, 0);
			divider.setLayoutParams(lps);
			divider.setBackgroundColor(getResources().getColor(R.color.discover_line));
			layout2.addView(divider);
			layout.addView(layout2);
		}
	}
	
	/**
	 * Centered placeholder text with 10dp above and below, for a section that has no rows.
	 */
	protected View createEmptyView(Context context) {
		TextView view = new TextView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, AppUtil.dpToPx(context, 10.0F), 0, AppUtil.dpToPx(context, 10.0F));
		view.setLayoutParams(params);
		view.setGravity(Gravity.CENTER_HORIZONTAL);
		view.setText(getString(R.string.comm_empty));
		view.setTextSize(14);
		view.setTextColor(getResources().getColor(R.color.darker_gray));
		view.setBackgroundColor(getResources().getColor(R.color.transparency));
		return view;
	}

	/**
	 * data needs five entries; index 4 is the signed change that picks color and arrow. "-3.5"
	 * gives the selected color and "↓" after data[2], "2" gives red with "↑", and empty or 0 gives
	 * no arrow. A non-numeric value makes Double.parseDouble throw NumberFormatException.
	 */
	protected void bindRow(View rowView, String[] data) {
		ImageView icon = (ImageView) rowView.findViewById(R.id.icon);
		TextView title = (TextView) rowView.findViewById(R.id.title);
		TextView num1 = (TextView) rowView.findViewById(R.id.num1);
		TextView num2 = (TextView) rowView.findViewById(R.id.num2);
		TextView num3 = (TextView) rowView.findViewById(R.id.num3);

		icon.setVisibility(View.GONE);
		String str = CommonUtil.toStr(data[4]);
		double d = 0.0;
		if (!CommonUtil.isEmpty(str)) {
			d = Double.parseDouble(str);
		}
		if (d < 0) {
			num2.setTextColor(colorSelected);
			num3.setTextColor(colorSelected);
			num2.setText(data[2] + "↓");
		} else if (d > 0) {
			num2.setTextColor(colorRed);
			num3.setTextColor(colorRed);
			num2.setText(data[2] + "↑");
		} else {
			num2.setTextColor(colorSelected);
			num3.setTextColor(colorSelected);
			num2.setText(data[2]);
		}
		title.setText(data[0]);
		num1.setText(data[1]);
		num3.setText(data[3]);
	}
	
	/**
	 * Looks tabId up inside last7DayView, moves the highlight from the previous sub-tab to it and
	 * reattaches the arrow to the new tab's parent. Both parents are cast to RelativeLayout, so
	 * each tab must sit directly in one. Choosing the same tab again keeps its colors but still
	 * detaches and re-adds the arrow.
	 */
	protected void selectTabById(int tabId) {
		ViewParent parent = arrowIndicator.getParent();
		if(parent != null) {
			((RelativeLayout)parent).removeView(arrowIndicator);
		}
		if (selectedTab == null) {
			selectedTab = (TextView) last7DayView.findViewById(tabId);
			selectedTab.setTextColor(getResources().getColor(R.color.white));
			selectedTab.setBackgroundColor(getResources().getColor(R.color.stat_blue));
		} else if (selectedTab.getId() != tabId) {
			selectedTab.setTextColor(getResources().getColor(R.color.listitem_title));
			selectedTab.setBackgroundColor(getResources().getColor(R.color.transparency));
			selectedTab = (TextView) last7DayView.findViewById(tabId);
			selectedTab.setTextColor(getResources().getColor(R.color.white));
			selectedTab.setBackgroundColor(getResources().getColor(R.color.stat_blue));
		}
		parent = selectedTab.getParent();
		if(parent != null) {
			((RelativeLayout)parent).addView(arrowIndicator);
		}
	}

	/**
	 * 获取百分比，正数前加"+"
	 */
	protected String formatPercentChange(double n, double n_1) {
		String rate;
		// A zero base gives "-". Otherwise 5 over 20 gives "+25.00%", a negative n keeps
		// DecimalFormat's minus as in "-25.00%", and n of 0 gives "0.00%" with no sign.
		if (n_1 == 0) {
			rate = "-";
		} else {
			DecimalFormat df = new DecimalFormat("0.00%");
			rate = df.format(n / n_1);
			if (n > 0)
				rate = "+" + rate;
		}
		return rate;
	}

	/**
	 * 获取百分比
	 */
	protected String formatRate(int n, int n_1) {
		String rate;
		if (n_1 == 0) {
			rate = "-";
		} else {
			DecimalFormat df = new DecimalFormat("0.00%");
			// Casting before dividing keeps the fraction: 3 and 8 give 0.375, shown as "37.50%".
			rate = df.format((double) n / n_1);
		}
		return rate;
	}
	
	/**
	 * Splits a seconds count into zero-padded minutes and seconds of its absolute value, with one
	 * minus sign in front when negative. 125 gives "02:05" and -65 gives "-01:05". Minutes are not
	 * capped, so 6000 gives "100:00".
	 */
	protected String formatDuration(long time) {
		String text;
		long min = Math.abs(time / 60);
		long sec = Math.abs(time % 60);
		String minText = min < 10 ? "0" + min : ("" + min);
		String secText = sec < 10 ? "0" + sec : ("" + sec);
		text = time < 0 ? "-" + minText + ":" + secText : minText + ":" + secText;
		return text;
	}
	
	/**
	 * indexOf returns -1 when there is no dash, so the whole text comes back. Otherwise everything
	 * after the first dash is returned, as "a-b-c" gives "b-c".
	 */
	protected String substringAfterDash(String text) {
		int n = text.indexOf("-");
		return text.substring(n + 1);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		//设置右上角菜单
		menu.add(R.string.comm_refresh).setIcon(R.drawable.actionic_sync).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}
	
}
