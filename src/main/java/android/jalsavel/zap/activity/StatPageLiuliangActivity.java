/*
 * Shows traffic statistics on three swipeable pages (today, yesterday and the last seven days),
 * each filled from its own server endpoint. onCreate builds the pages, binds placeholder rows and
 * may load the first summary. Other summaries load when a page is first selected, with the
 * isLoadData flags marking pages that are done, or again from the options menu. A today or
 * yesterday summary is compared metric by metric across its first two result rows, while the
 * seven-day summary is stored in last7DayList and drawn by refreshChart as a list plus a
 * JavaScript call into the web view. The search, source and device sections of the first two pages
 * expand on click, fetching their rows once and caching them until the next successful summary
 * load; selectedPage is shared by every handler and decides which page's views and caches an
 * action touches.
 */
package android.jalsavel.zap.activity;

import android.jalsavel.R;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.HttpManager;
import android.jalsavel.util.JsonUtil;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.jalsavel.utils.NumberUtils;

import com.actionbarsherlock.view.MenuItem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 数据分析-流量分析
 */
public class StatPageLiuliangActivity extends StatPageBaseActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Page positions in the ViewPager; the same values are stored in selectedPage and pick the
	 * endpoints and caches.
	 */
	private static final int INDEX_TODAY = 0;
	private static final int INDEX_YESTERDAY = 1;
	private static final int INDEX_LAST7DAY = 2;

	/**
	 * Cached rows for the expandable sections, one list per section and page; null means not yet
	 * fetched. Each row holds the name, the clickNum, visitIp, visitNum, dhCount and outRate
	 * strings and a formatted avgLong.
	 */
	private List<String[]> searchTodayList;
	private List<String[]> searchYesterdayList;
	private List<String[]> sourceTodayList;
	private List<String[]> sourceYesterdayList;
	private List<String[]> deviceTodayList;
	private List<String[]> deviceYesterdayList;
	/**
	 * Seven-day rows in the same field order, except that the last element is the raw avgLong
	 * number as text, so refreshChart can both format it and plot it.
	 */
	private List<String[]> last7DayList;

	/**
	 * Set when the summary of page 0, 1 or 2 has loaded successfully; onPageSelected only fetches
	 * a page whose flag is still false, and nothing resets them.
	 */
	private boolean isLoadData1 = false;
	private boolean isLoadData2 = false;
	private boolean isLoadData3 = false;

	/**
	 * The page views must exist before refreshHeadView and addData look up views inside them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.zap_statpage_liuliang);

		setTitleText(getString(R.string.stat_liuliang));

		// viewPager初始化
		initViewPager();
		initIndicator();

		// 页面初始化
		refreshHeadView();

		// 添加数据行
		addData();
	}

	/**
	 * The three page views are inflated before the base setup is called; today and yesterday share
	 * one layout, and the seven-day page uses another. The listener is registered last so page
	 * changes reach onPageSelected.
	 */
	@Override
	protected void initViewPager() {

		pages = new ArrayList<View>();
		todayView = this.getLayoutInflater().inflate(R.layout.zap_statdata_mode1, null);
		yesterdayView = this.getLayoutInflater().inflate(R.layout.zap_statdata_mode1, null);
		last7DayView = this.getLayoutInflater().inflate(R.layout.zap_statdata_mode2, null);

		super.initViewPager();

		viewPager.setOnPageChangeListener(this);
	}

	/**
	 * Sets the fixed captions on the two comparison pages and selects the first chart metric tab,
	 * which refreshChart later reads through selectedTab.
	 */
	private void refreshHeadView() {
		initTabs();

		TextView desc1 = (TextView) todayView.findViewById(R.id.desc);
		TextView desc2 = (TextView) yesterdayView.findViewById(R.id.desc);

		desc1.setText(R.string.stat_compare_yesterday);
		desc2.setText(R.string.stat_compare_before_yesterday);

		TextView detail1 = (TextView) todayView.findViewById(R.id.detail);
		TextView detail2 = (TextView) yesterdayView.findViewById(R.id.detail);

		detail1.setText(R.string.stat_newest);
		detail2.setText(R.string.stat_yesterday);

		selectTabById(R.id.tab1);
	}

	/**
	 * Each row array is label, current value, difference, percentage and difference again, the
	 * shape fillComparison later fills; here only the labels are set.
	 */
	private void addData() {
		// 刷新内容
		View data1 = todayView.findViewById(R.id.data1);
		bindRow(data1, new String[] { getString(R.string.stat_reads), "", "", "", "" });

		View data2 = todayView.findViewById(R.id.data2);
		bindRow(data2, new String[] { getString(R.string.stat_ips), "", "", "", "" });

		View data3 = todayView.findViewById(R.id.data3);
		bindRow(data3, new String[] { getString(R.string.stat_visitors), "", "", "", "" });

		View data4 = todayView.findViewById(R.id.data4);
		bindRow(data4, new String[] { getString(R.string.stat_visits), "", "", "", "" });

		View data5 = todayView.findViewById(R.id.data5);
		bindRow(data5, new String[] { getString(R.string.stat_bounces), "", "", "", "" });

		View data6 = todayView.findViewById(R.id.data6);
		bindRow(data6, new String[] { getString(R.string.stat_avgtimes), "", "", "", "" });

		// 刷新内容
		View data7 = yesterdayView.findViewById(R.id.data1);
		bindRow(data7, new String[] { getString(R.string.stat_reads), "", "", "", "" });

		View data8 = yesterdayView.findViewById(R.id.data2);
		bindRow(data8, new String[] { getString(R.string.stat_ips), "", "", "", "" });

		View data9 = yesterdayView.findViewById(R.id.data3);
		bindRow(data9, new String[] { getString(R.string.stat_visitors), "", "", "", "" });

		View data10 = yesterdayView.findViewById(R.id.data4);
		bindRow(data10, new String[] { getString(R.string.stat_visits), "", "", "", "" });

		View data11 = yesterdayView.findViewById(R.id.data5);
		bindRow(data11, new String[] { getString(R.string.stat_bounces), "", "", "", "" });

		View data12 = yesterdayView.findViewById(R.id.data6);
		bindRow(data12, new String[] { getString(R.string.stat_avgtimes), "", "", "", "" });
		
		// 加载数据
		if (shouldLoadData()) {
			// Only the page already selected is loaded at start; the others wait for
			// onPageSelected.
			loadSummary(selectedPage);
		}
	}

	/**
	 * Rows of the seven-day list: date, metric title and value, as built in refreshChart.
	 */
	@Override
	protected void addRow(LinearLayout content, String[] data){
		LinearLayout row = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.zap_statdata_data4, null);
		TextView title1 = (TextView) row.findViewById(R.id.title1);
		TextView title2 = (TextView) row.findViewById(R.id.title2);
		TextView title3 = (TextView) row.findViewById(R.id.title3);
		
		title1.setText(data[0]);
		title2.setText(data[1]);
		title3.setText(data[2]);
		content.addView(row);
	}

	/**
	 * Only page selection is handled; the scroll callbacks do nothing.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {

		// Built before selectedPage is updated, so the indicator slides from the old tab's offset
		// to the new one, e.g. from 0 to 2*tabWidth when moving from today to the seven-day page.
		Animation animation = new TranslateAnimation(tabWidth * selectedPage, tabWidth * position, 0, 0);

		// Restores the normal text colour on the tab that was selected before this change.
		RadioButton tabTmp = null;
		if (this.selectedPage == 0) {
			tabTmp = this.todayTab;
		} else if (this.selectedPage == 1) {
			tabTmp = this.yesterdayTab;
		} else if (this.selectedPage == 2) {
			tabTmp = this.last7DayTab;
		}
		if (tabTmp != null) {
			tabTmp.setTextColor(getResources().getColor(R.color.tab_textcolor));
		}

		// Updated before the load checks below, which pass selectedPage as the page to fetch.
		selectedPage = position;

		// A page's summary is fetched the first time it is shown, and again on later visits only
		// while earlier attempts have failed, since the flag is set only on success.
		if (position == 0) {
			tabTmp = this.todayTab;

			if (!isLoadData1) {

				// 加载数据
				loadSummary(selectedPage);
			}
		} else if (position == 1) {
			tabTmp = this.yesterdayTab;

			if (!isLoadData2) {

				// 加载数据
				loadSummary(selectedPage);
			}
		}

		if (position == 2) {
			tabTmp = this.last7DayTab;

			if (!isLoadData3) {

				// 加载数据
				loadSummary(selectedPage);
			}
		}

		if (tabTmp != null) {
			setTabChecked(tabTmp);
		}

		viewPager.performClick();

		animation.setFillAfter(true);
		animation.setDuration(headerHeight);

		indicator.startAnimation(animation);

		hideKeyboard();
	}

	/**
	 * Ids other than the three tabs fall back to today.
	 */
	public void tabClickHandler(View view) {

		int index = INDEX_TODAY;
		switch (view.getId()) {
		case R.id.tabToday:
			index = INDEX_TODAY;
			break;
		case R.id.tabYesterday:
			index = INDEX_YESTERDAY;
			break;
		case R.id.tabLast7day:
			index = INDEX_LAST7DAY;
			break;
		}
		// Captured before setCurrentItem so the slide starts from the page shown before the click.
		Animation animation = new TranslateAnimation(tabWidth * selectedPage, tabWidth * index, 0, 0);

		viewPager.setCurrentItem(index);

		animation.setFillAfter(true);
		animation.setDuration(headerHeight);
		indicator.startAnimation(animation);

		selectedPage = index;
	}

	/**
	 * arrow is the child tagged "10" inside the clicked view; only the three section headers use
	 * it.
	 */
	public void clickHandler(View view) {

		int id = view.getId();
		ImageView arrow = ((ImageView) view.findViewWithTag("10"));
		switch (id) {
		// Chart metric tabs of the seven-day page: the selected metric changes and the chart is
		// redrawn from the cached seven-day rows without a new request.
		case R.id.tab1:
		case R.id.tab2:
		case R.id.tab3:
		case R.id.tab4:
		case R.id.tab5:
		case R.id.tab6:
			selectTabById(id);
			refreshChart();
			break;
		// Opens the detail activity with the current page index under the key "id".
		case R.id.detail:
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("id", selectedPage);
			AppUtil.startActivityWithData(this.context, data, StatDetailLiuliangActivity.class);
			handleDetailAction(selectedPage, id);
			break;
		case R.id.lineSearch:
			toggleLineSection(0, arrow);
			handleDetailAction(selectedPage, id);
			break;
		case R.id.lineSource:
			toggleLineSection(1, arrow);
			handleDetailAction(selectedPage, id);
			break;
		case R.id.lineDevice:
			toggleLineSection(2, arrow);
			handleDetailAction(selectedPage, id);
			break;
		}
	}

	private void handleDetailAction(int selectedPage, int id) {
		if (selectedPage == INDEX_TODAY) {
			switch (id) {

			}
		} else if (selectedPage == INDEX_YESTERDAY) {
			switch (id) {

			}
		}
	}

	// 网络线索
	private void toggleLineSection(int lineId, ImageView arrow) {
		// Only today and yesterday have expandable sections; on the seven-day page a click does
		// nothing.
		switch (selectedPage) {
		case INDEX_TODAY:
			loadLineSection(todayView, lineId, arrow);
			break;
		case INDEX_YESTERDAY:
			loadLineSection(yesterdayView, lineId, arrow);
			break;
		case INDEX_LAST7DAY:

			break;
		}
	}

	/**
	 * Toggles one section, where lineId 0, 1 and 2 mean search, source and device. The container's
	 * tag records whether it is expanded: an expanded section collapses, and a collapsed one shows
	 * cached rows or fetches them.
	 */
	private void loadLineSection(final View targetView, final int lineId, final ImageView arrow) {

		LinearLayout content = null;
		switch (lineId) {

		case 0:
			content = (LinearLayout) targetView.findViewById(R.id.lineSearchContent);

			break;
		case 1:
			content = (LinearLayout) targetView.findViewById(R.id.lineSourceContent);

			break;
		case 2:
			content = (LinearLayout) targetView.findViewById(R.id.lineDeviceContent);

			break;
		}
		if (content != null) {
			// 收缩
			if (CommonUtil.isTrue(content.getTag())) {
				collapseLineSection(content, arrow);
			} else {
				// The cache is picked by section and by selectedPage; a null field means that
				// section has not been fetched for that page.
				List<String[]> items = new ArrayList<String[]>();

				if (lineId == 0) {
					content = (LinearLayout) targetView.findViewById(R.id.lineSearchContent);
					if (selectedPage == INDEX_TODAY) {
						items = searchTodayList;
					} else if (selectedPage == INDEX_YESTERDAY) {
						items = searchYesterdayList;
					}
				} else if (lineId == 1) {
					content = (LinearLayout) targetView.findViewById(R.id.lineSourceContent);
					if (selectedPage == INDEX_TODAY) {
						items = sourceTodayList;
					} else if (selectedPage == INDEX_YESTERDAY) {
						items = sourceYesterdayList;
					}
				} else if (lineId == 2) {
					content = (LinearLayout) targetView.findViewById(R.id.lineDeviceContent);
					if (selectedPage == INDEX_TODAY) {
						items = deviceTodayList;
					} else if (selectedPage == INDEX_YESTERDAY) {
						items = deviceYesterdayList;
					}
				}

				// A cached list, even an empty one, is rendered without a request.
				if (items != null) {
					renderRows(content, items);

					arrow.setImageResource(R.drawable.discover_arrow_down);
				} else {

					showLoading(true);

					// The page index is captured now, so the response is cached under, and
					// rendered into, the page that asked, even if the user swipes away before it
					// returns.
					final LinearLayout finalContent = content;
					final int linePage = selectedPage;
					new AsyncTask<Void, Void, Map<String, Object>>() {
						@Override
						protected Map<String, Object> doInBackground(Void... params) {

							Map<String, Object> map = null;
							try {

								String url = "";
								if (linePage == INDEX_TODAY) {
									switch (lineId) {
									case 0:
										url = "/mobile/flow/today/bysearch.htm";
										
										break;
									case 1:
										url = "/mobile/flow/today/bysource.htm";
										
										break;
									case 2:
										url = "/mobile/flow/today/byterminal.htm";
										
										break;
									}
								} else if (linePage == INDEX_YESTERDAY) {
									switch (lineId) {
									case 0:
										url = "/mobile/flow/yesterday/bysearch.htm";
										
										break;
									case 1:
										url = "/mobile/flow/yesterday/bysource.htm";
										
										break;
									case 2:
										url = "/mobile/flow/yesterday/byterminal.htm";
										
										break;
									}
								}

								// The endpoint is chosen from page and section; for example page 1
								// with section 2 requests the yesterday byterminal path.
								String result = HttpManager.getCfsString(url);

								CommonUtil.logInfo("stat", "数据分析-流量分析数据 result:" + result);

								JSONObject json = new JSONObject(result);
								map = JsonUtil.jsonToMap(json);

								CommonUtil.logInfo("stat", "数据分析-流量分析数据 map:" + map);

								// Any returnCode other than "ok", including a missing one, shows
								// the server message and yields null, so onPostExecute renders
								// nothing.
								String returnCode = CommonUtil.toStr(map.get("returnCode"));
								if (!"ok".equals(returnCode)) {
									showError(CommonUtil.toStr(map.get("msg")));

									map = null;
								}
							} catch (Throwable e) {
								// Network, JSON and cast failures are reported and also yield
								// null.
								showError(e);

								CommonUtil.logError("获取流量分析出错", e);

								map = null;
							}
							return map;
						}

						@Override
						protected void onPostExecute(Map<String, Object> result) {
							super.onPostExecute(result);

							showLoading(false);

							if (result != null) {
								// The first entry of the result list is dropped before mapping;
								// the rest become seven-element rows in the order renderRows
								// reads, with avgLong formatted here.
								@SuppressWarnings("unchecked")
								List<Map<String, Object>> list = (List<Map<String, Object>>) result.get("result");

								// 去掉第一行
								list.remove(0);
								List<String[]> items = new ArrayList<String[]>();

								String searchName;
								String clickNum;
								String visitIp;
								String visitNum;
								String dhCount;
								String outRate;
								long avgLong;

								for (Map<String, Object> map : list) {
									searchName = CommonUtil.toStr(map.get("userName"));
									clickNum = CommonUtil.toStr(map.get("clickNum"));
									visitIp = CommonUtil.toStr(map.get("visitIp"));
									visitNum = CommonUtil.toStr(map.get("visitNum"));
									dhCount = CommonUtil.toStr(map.get("dhCount"));
									outRate = CommonUtil.toStr(map.get("outRate"));
									avgLong = NumberUtils.object2long(map.get("avgLong"));

									items
											.add(new String[] { searchName, clickNum, visitIp, visitNum, dhCount,
													outRate, formatDuration(avgLong) });
								}

								// Stores the rows in the cache picked by the captured page and
								// section, so a later expand of the same section renders without a
								// request.
								if (linePage == INDEX_TODAY) {
									if (lineId == 0) {
										searchTodayList = items;
									} else if (lineId == 1) {
										sourceTodayList = items;
									} else if (lineId == 2) {
										deviceTodayList = items;
									}
								} else if (linePage == INDEX_YESTERDAY) {
									if (lineId == 0) {
										searchYesterdayList = items;
									} else if (lineId == 1) {
										sourceYesterdayList = items;
									} else if (lineId == 2) {
										deviceYesterdayList = items;
									}
								}

								renderRows(finalContent, items);
								arrow.setImageResource(R.drawable.discover_arrow_down);
							}
						}

					}.execute();
				}
			}
		}
	}

	/**
	 * Marks the container collapsed through its tag, which loadLineSection reads on the next
	 * click, and restores the default arrow image.
	 */
	private void collapseLineSection(LinearLayout content, ImageView arrow) {
		content.setTag(false);
		content.removeAllViews();
		arrow.setImageResource(R.drawable.discover_arrow);
	}

	/**
	 * Shows at most the first three rows, each ranked with a number image.
	 */
	private void renderRows(LinearLayout content, List<String[]> items) {
		content.removeAllViews();
		// Tag true marks the section as expanded for loadLineSection.
		content.setTag(true);

		addDivider(content, true);

		// An empty or null list shows a single empty view instead of rows.
		if (items == null || items.size() == 0) {

			content.addView(createEmptyView(context));

		} else {

			int index = 1;
			for (String[] items2 : items) {

				LinearLayout itemView = (LinearLayout) this.getLayoutInflater().inflate(R.layout.zap_statdata_data2,
						null);

				// The separator is hidden on the last row shown, which is the third row or the
				// final item when there are fewer. With 2 items the line disappears under row 2;
				// with 5 items only three rows appear and row 3 has none.
				if (index == 3 || index == items.size()) {
					itemView.findViewById(R.id.line).setVisibility(View.GONE);
				}

				ImageView imageView = (ImageView) itemView.findViewWithTag("10");
				TextView title = (TextView) itemView.findViewWithTag("20");
				TextView data1 = (TextView) itemView.findViewWithTag("30");
				TextView data2 = (TextView) itemView.findViewWithTag("40");
				TextView data3 = (TextView) itemView.findViewWithTag("50");
				TextView data4 = (TextView) itemView.findViewWithTag("60");
				TextView data5 = (TextView) itemView.findViewWithTag("70");
				TextView data6 = (TextView) itemView.findViewWithTag("80");

				if (index == 1) {
					imageView.setImageResource(R.drawable.stat_number1);
				} else if (index == 2) {
					imageView.setImageResource(R.drawable.stat_number2);
				} else if (index == 3) {
					imageView.setImageResource(R.drawable.stat_number3);
				}
				// Element 0 is the name; elements 1 to 6 fill the six metric labels, with the
				// duration wrapped in brackets.
				title.setText(items2[0]);
				data1.setText(getString(R.string.stat_reads) + ":" + items2[1]);
				data2.setText(getString(R.string.stat_ips) + ":" + items2[2]);
				data3.setText(getString(R.string.stat_visitors) + ":" + items2[3]);
				data4.setText(getString(R.string.stat_visits) + ":" + items2[4]);
				data5.setText(getString(R.string.stat_bounces) + ":" + items2[5]);
				data6.setText(getString(R.string.stat_avgtimes) + ":[" + items2[6] + "]");

				content.addView(itemView);
				index++;
				// Stops once the third row has been added.
				if (index == 4) {
					break;
				}
			}
		}
	}

	/**
	 * Menu items not handled by the base class reload the current page's summary when a network is
	 * available; the method always reports the event as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (!super.onOptionsItemSelected(item)) {
			if (CommonUtil.isNetworkAvailable(this)) {

				if (this.selectedPage == 0) {
					loadSummary(selectedPage);
				} else if (this.selectedPage == 1) {
					loadSummary(selectedPage);
				} else if (this.selectedPage == 2) {
					loadSummary(selectedPage);
				}

			}
		}
		return true;
	}

	/**
	 * 清除线索
	 */
	private void clearLineCaches() {

		// Runs after every successful summary load. It collapses the three sections of the
		// selected page and clears their caches, so the next expand fetches fresh rows; the
		// seven-day page has no sections.
		if (this.selectedPage == 0) {
			LinearLayout lineSearchContent = (LinearLayout) todayView.findViewById(R.id.lineSearchContent);
			LinearLayout lineSourceContent = (LinearLayout) todayView.findViewById(R.id.lineSourceContent);
			LinearLayout lineDeviceContent = (LinearLayout) todayView.findViewById(R.id.lineDeviceContent);

			ImageView lineSearchArrow = (ImageView) todayView.findViewById(R.id.lineSearch).findViewWithTag("10");
			ImageView lineSourceArrow = (ImageView) todayView.findViewById(R.id.lineSource).findViewWithTag("10");
			ImageView lineDeviceArrow = (ImageView) todayView.findViewById(R.id.lineDevice).findViewWithTag("10");

			collapseLineSection(lineSearchContent, lineSearchArrow);
			collapseLineSection(lineSourceContent, lineSourceArrow);
			collapseLineSection(lineDeviceContent, lineDeviceArrow);

			searchTodayList = null;
			sourceTodayList = null;
			deviceTodayList = null;
		} else if (this.selectedPage == 1) {
			LinearLayout lineSearchContent = (LinearLayout) yesterdayView.findViewById(R.id.lineSearchContent);
			LinearLayout lineSourceContent = (LinearLayout) yesterdayView.findViewById(R.id.lineSourceContent);
			LinearLayout lineDeviceContent = (LinearLayout) yesterdayView.findViewById(R.id.lineDeviceContent);

			ImageView lineSearchArrow = (ImageView) yesterdayView.findViewById(R.id.lineSearch).findViewWithTag("10");
			ImageView lineSourceArrow = (ImageView) yesterdayView.findViewById(R.id.lineSource).findViewWithTag("10");
			ImageView lineDeviceArrow = (ImageView) yesterdayView.findViewById(R.id.lineDevice).findViewWithTag("10");

			collapseLineSection(lineSearchContent, lineSearchArrow);
			collapseLineSection(lineSourceContent, lineSourceArrow);
			collapseLineSection(lineDeviceContent, lineDeviceArrow);

			searchYesterdayList = null;
			sourceYesterdayList = null;
			deviceYesterdayList = null;
		} else if (this.selectedPage == 2) {

		}
	}

	/**
	 * Fetches one page's summary in the background: curIndex 0 and 1 fill the comparison rows, and
	 * 2 fills last7DayList and redraws the chart. The loading indicator is shown here and hidden
	 * in onPostExecute whatever the outcome.
	 */
	private void loadSummary(final int curIndex) {

		CommonUtil.logInfo("stat", "数据分析-流量分析数据 curIndex:" + selectedPage);

		showLoading(true);

		new AsyncTask<Void, Void, Map<String, Object>>() {
			@Override
			protected Map<String, Object> doInBackground(Void... params) {
				Map<String, Object> map = null;
				try {

					String url = "";
					if (curIndex == 0) {
						url = "/mobile/flow/today/count.htm";
					} else if (curIndex == 1) {
						url = "/mobile/flow/yesterday/count.htm";
					} else if (curIndex == 2) {
						url = "/mobile/flow/7day/bydate.htm";
					}

					String result = HttpManager.getCfsString(url);

					CommonUtil.logInfo("stat", "数据分析-流量分析数据 result:" + result);

					JSONObject json = new JSONObject(result);
					map = JsonUtil.jsonToMap(json);

					CommonUtil.logInfo("stat", "数据分析-流量分析数据 map:" + map);

					// Same rule as the section requests: only "ok" keeps the map.
					String returnCode = CommonUtil.toStr(map.get("returnCode"));
					if (!"ok".equals(returnCode)) {
						showError(CommonUtil.toStr(map.get("msg")));

						map = null;
					}
				} catch (Throwable e) {
					showError(e);

					CommonUtil.logError("获取流量分析出错", e);

					map = null;
				}
				return map;
			}

			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);

				showLoading(false);
				if (result != null) {
					if (curIndex == 0) {

						isLoadData1 = true;

						String date = CommonUtil.toStr(result.get("returnObject"));
						// Keeps the text before the last colon, so a trailing seconds field such
						// as ":45" is dropped from the caption.
						date = date.substring(0, date.lastIndexOf(":"));

						TextView desc1 = (TextView) todayView.findViewById(R.id.desc);
						desc1.setText(date + " " + getString(R.string.stat_compare_yesterday));

						@SuppressWarnings("unchecked")
						List<Map<String, Object>> list = (List<Map<String, Object>>) result.get("result");

						// Result row 0 is the current period and row 1 the period it is compared
						// with.
						Map<String, Object> data1 = list.get(0);
						Map<String, Object> data2 = list.get(1);

						CommonUtil.logInfo("stat", "数据分析-流量分析今日数据 data1:" + data1);
						CommonUtil.logInfo("stat", "数据分析-流量分析今日数据 data2:" + data2);

						fillComparison(todayView, data1, data2);
					} else if (curIndex == 1) {

						isLoadData2 = true;

						String date = CommonUtil.toStr(result.get("returnObject"));
						// Yesterday's caption keeps only the first ten characters of returnObject.
						date = date.substring(0, 10);

						TextView desc2 = (TextView) yesterdayView.findViewById(R.id.desc);
						desc2.setText(date + " " + getString(R.string.stat_compare_before_yesterday));

						@SuppressWarnings("unchecked")
						List<Map<String, Object>> list = (List<Map<String, Object>>) result.get("result");

						Map<String, Object> data1 = list.get(0);
						Map<String, Object> data2 = list.get(1);

						CommonUtil.logInfo("stat", "数据分析-流量分析昨日数据 data1:" + data1);
						CommonUtil.logInfo("stat", "数据分析-流量分析昨日数据 data2:" + data2);

						fillComparison(yesterdayView, data1, data2);
					} else if (curIndex == 2) {

						isLoadData3 = true;

						@SuppressWarnings("unchecked")
						List<Map<String, Object>> list = (List<Map<String, Object>>) result.get("result");

						// Rebuilt on every load; avgLong is kept as plain number text, unlike in
						// the section rows.
						last7DayList = new ArrayList<String[]>();

						String date;
						String clickNum;
						String visitIp;
						String visitNum;
						String dhCount;
						String outRate;
						long avgLong;
						for (Map<String, Object> map : list) {
							date = CommonUtil.toStr(map.get("userName"));
							clickNum = CommonUtil.toStr(map.get("clickNum"));
							visitIp = CommonUtil.toStr(map.get("visitIp"));
							visitNum = CommonUtil.toStr(map.get("visitNum"));
							dhCount = CommonUtil.toStr(map.get("dhCount"));
							outRate = CommonUtil.toStr(map.get("outRate"));
							avgLong = NumberUtils.object2long(map.get("avgLong"));

							last7DayList.add(new String[] { date, clickNum, visitIp, visitNum, dhCount, outRate,
									avgLong + "" });
						}

						refreshChart();
					}

					// Clears the section caches of the page selected now, which is the loaded page
					// unless the user switched pages during the request.
					clearLineCaches();
				}
			}

		}.execute();
	}

	/**
	 * For each metric, computes current minus previous and the change relative to previous, then
	 * binds all six rows at once. Every bindRow call comes after all the parsing, so any failure
	 * leaves all six rows as they were and is only logged.
	 */
	private void fillComparison(View targetView, Map<String, Object> data1, Map<String, Object> data2) {
		try {
			// 浏览人次
			int clickNum1 = CommonUtil.intValueOfObject(data1.get("clickNum"));
			int clickNum2 = CommonUtil.intValueOfObject(data2.get("clickNum"));

			// For example, 120 reads against 100 gives a difference of 20, which is passed to
			// formatPercentChange with a base of 100.
			int clickNum = clickNum1 - clickNum2;
			String clickNumP = formatPercentChange((double) clickNum, (double) clickNum2);

			CommonUtil.logInfo("stat", "数据分析-流量分析数据 clickNum1:" + clickNum1 + " clickNum2:" + clickNum2 + " clickNum:"
					+ clickNum + "  clickNumP:" + clickNumP);

			// 独立IP
			int visitIp1 = CommonUtil.intValueOfObject(data1.get("visitIp"));
			int visitIp2 = CommonUtil.intValueOfObject(data2.get("visitIp"));

			int visitIp = visitIp1 - visitIp2;
			String visitIpP = formatPercentChange((double) visitIp, (double) visitIp2);

			CommonUtil.logInfo("stat", "数据分析-流量分析数据 visitIp1:" + visitIp1 + " visitIp2:" + visitIp2 + " visitIp:"
					+ visitIp + "  visitIpP:" + visitIpP);

			// 独立访客
			int visitNum1 = CommonUtil.intValueOfObject(data1.get("visitNum"));
			int visitNum2 = CommonUtil.intValueOfObject(data2.get("visitNum"));

			int visitNum = visitNum1 - visitNum2;
			String visitNumP = formatPercentChange((double) visitNum, (double) visitNum2);

			CommonUtil.logInfo("stat", "数据分析-流量分析数据 visitNum1:" + visitNum1 + " visitNum2:" + visitNum2 + " visitNum:"
					+ visitNum + "  visitNumP:" + visitNumP);

			// 对话数
			int dhCount1 = CommonUtil.intValueOfObject(data1.get("dhCount"));
			int dhCount2 = CommonUtil.intValueOfObject(data2.get("dhCount"));

			int dhCount = dhCount1 - dhCount2;
			String dhCountP = formatPercentChange((double) dhCount, (double) dhCount2);

			CommonUtil.logInfo("stat", "数据分析-流量分析数据 dhCount1:" + dhCount1 + " dhCount2:" + dhCount2 + " dhCount:"
					+ dhCount + "  dhCountP:" + dhCountP);
			
			// 跳出率
			String outRate1 = (String) data1.get("outRate");
			String outRate2 = (String) data2.get("outRate");

			// outRate arrives as text ending in a percent sign, which is cut before parsing:
			// "40.00%" and "35.50%" give 40.0 and 35.5, a difference of 4.5 that is shown as
			// "4.50%".
			double dOutRate1 = Double.parseDouble(outRate1.substring(0, outRate1.length() - 1));
			double dOutRate2 = Double.parseDouble(outRate2.substring(0, outRate2.length() - 1));

			double dOutRate = dOutRate1 - dOutRate2;
			String outRateP = formatPercentChange(dOutRate, dOutRate2);

			CommonUtil.logInfo("stat", "数据分析-流量分析数据 outRate1:" + dOutRate1 + " outRate2:" + dOutRate2 + " outRate:"
					+ dOutRate + " outRateP:" + outRateP);

			// 平均时长
			long avgLong1 = NumberUtils.object2long(data1.get("avgLong"));
			long avgLong2 = NumberUtils.object2long(data2.get("avgLong"));

			long avgLong = avgLong1 - avgLong2;
			String avgLongP = formatPercentChange(avgLong, avgLong2);

			CommonUtil.logInfo("stat", "数据分析-流量分析数据 avgLong1:" + avgLong1 + " avgLong2:" + avgLong2 + " avgLong:"
					+ avgLong + " avgLongP:" + avgLongP);

			// Columns are label, current value, difference, formatted percentage and the raw
			// difference again.
			bindRow(targetView.findViewById(R.id.data1), new String[] { getString(R.string.stat_reads),
					clickNum1 + "", clickNum + "", clickNumP, clickNum + "" });
			bindRow(targetView.findViewById(R.id.data2), new String[] { getString(R.string.stat_ips),
					visitIp1 + "", visitIp + "", visitIpP, visitIp + "" });
			bindRow(targetView.findViewById(R.id.data3), new String[] { getString(R.string.stat_visitors),
					visitNum1 + "", visitNum + "", visitNumP, visitNum + "" });
			bindRow(targetView.findViewById(R.id.data4), new String[] { getString(R.string.stat_visits),
					dhCount1 + "", dhCount + "", dhCountP, dhCount + "" });
			bindRow(targetView.findViewById(R.id.data5), new String[] { getString(R.string.stat_bounces),
					outRate1, new DecimalFormat("0.00").format(dOutRate) + "%", outRateP, dOutRate + ""});
			// Durations are formatted for display, while the percentage is computed from the raw
			// values.
			bindRow(targetView.findViewById(R.id.data6), new String[] { getString(R.string.stat_avgtimes),
					formatDuration(avgLong1), formatDuration(avgLong), avgLongP, avgLong + "" });
		} catch (Exception e) {
			CommonUtil.logError("数据分析-流量分析设置数据出错", e);
		}
	}

	/**
	 * Uses last7DayList and the selected metric tab to rebuild the list under the chart and to
	 * send axis data to the web view's refreshView function. Returns early until the seven-day
	 * summary has loaded.
	 */
	private void refreshChart() {

		String title = "";
		List<String[]> dataList = new ArrayList<String[]>();

		if (last7DayList == null) {
			return;
		}
		// x holds each row's date text and y the chosen metric, one slot per row.
		String[] x = new String[last7DayList.size()];
		String[] y = new String[last7DayList.size()];

		int index = 0;
		switch (selectedTab.getId()) {
		case R.id.tab1:

			index = 0;
			title = getString(R.string.stat_reads);
			for (String[] data : last7DayList) {

				// Numeric columns go through intValueOfObject, so both the list and the chart show
				// whole numbers.
				String value = CommonUtil.intValueOfObject(data[1]) + "";
				dataList.add(new String[] { data[0], title, value });

				x[index] = data[0];
				y[index] = value;

				index++;
			}
			break;
		case R.id.tab2:

			index = 0;
			title = getString(R.string.stat_ips);
			for (String[] data : last7DayList) {

				String value = CommonUtil.intValueOfObject(data[2]) + "";
				dataList.add(new String[] { data[0], title, value });

				x[index] = data[0];
				y[index] = value;

				index++;
			}

			break;
		case R.id.tab3:

			index = 0;
			title = getString(R.string.stat_visitors);
			for (String[] data : last7DayList) {

				String value = CommonUtil.intValueOfObject(data[3]) + "";
				dataList.add(new String[] { data[0], title, value });

				x[index] = data[0];
				y[index] = value;

				index++;
			}
			break;
		case R.id.tab4:

			index = 0;
			title = getString(R.string.stat_visits);
			for (String[] data : last7DayList) {

				String value = CommonUtil.intValueOfObject(data[4]) + "";
				dataList.add(new String[] { data[0], title, value });

				x[index] = data[0];
				y[index] = value;

				index++;
			}
			break;
		case R.id.tab5:

			index = 0;
			title = getString(R.string.stat_bounces);
			for (String[] data : last7DayList) {

				// Bounce rate is listed with its percent sign but plotted without it, so "35.50%"
				// becomes 35.50 on the chart.
				String value = data[5];
				dataList.add(new String[] { data[0], title, value });

				x[index] = data[0];
				y[index] = value.substring(0, value.length()-1);

				index++;
			}
			break;
		case R.id.tab6:

			index = 0;
			title = getString(R.string.stat_avgtimes);
			for (String[] data : last7DayList) {

				// Duration is listed formatted but plotted as raw seconds, which is why the title
				// gets the (s) suffix below.
				String value = formatDuration(CommonUtil.toLong(data[6]));
				dataList.add(new String[] { data[0], title, value });

				x[index] = data[0];
				y[index] = data[6];

				index++;
			}
			title = getString(R.string.stat_avgtimes) + "(s)";
			break;
		// Any other selected tab leaves the list empty and the title blank.
		default:
			title = "";
			break;
		}

		LinearLayout content = (LinearLayout) last7DayView.findViewById(R.id.content);
		content.removeAllViews();

		for (String[] data : dataList) {
			addRow(content, new String[] { data[0], data[1], data[2] });
		}

		// Both arrays skip their first element, so with eight rows the list shows eight but the
		// chart gets seven points. Each element is followed by a comma, and a trailing comma is
		// valid in a JavaScript array literal.
		StringBuilder builderX = new StringBuilder();
		builderX.append("[");
		index = 0;
		for (String str : x) {
			if (index > 0) {
				builderX.append(toJsString(substringAfterDash(str))).append(",");
			}
			index++;
		}
		builderX.append("]");

		StringBuilder builderY = new StringBuilder();
		builderY.append("[");
		index = 0;
		for (String str : y) {
			if (index > 0) {
				builderY.append(toJsNumber(str)).append(",");
			}
			index++;
		}
		builderY.append("]");

		// Forms the argument list in the shape [x values],[y values],'title'.
		final String chartData = builderX + "," + builderY + ",'" + title + "'";

		CommonUtil.logInfo("stat", "数据分析-流量分析数据 result:" + chartData);

		// Posted so that loadUrl runs on the web view's UI thread after pending work.
		webView.post(new Runnable() {

			@Override
			public void run() {
				webView.loadUrl("javascript:refreshView(" + chartData + ");");
			}
		});
	}

	private static String toJsString(String value) {
		return JSONObject.quote(value).replace("%", "\\u0025");
	}

	/**
	 * Passes text through, trimmed, only if it parses as a double; null or unparseable input
	 * becomes the JavaScript literal null. For example, " 7 " gives "7" and "abc" gives "null".
	 */
	private static String toJsNumber(String value) {
		if (value == null) {
			return "null";
		}
		try {
			Double.parseDouble(value);
			return value.trim();
		} catch (NumberFormatException e) {
			return "null";
		}
	}
}
