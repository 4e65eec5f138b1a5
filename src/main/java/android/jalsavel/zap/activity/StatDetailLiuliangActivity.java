package android.jalsavel.zap.activity;

import android.content.Context;
import android.jalsavel.R;
import android.jalsavel.ui.KSHScrollView;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.HttpManager;
import android.jalsavel.util.JsonUtil;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalsavel.constant.UrlCFSConstant;
import cn.jalsavel.utils.NumberUtils;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 数据分析-流量分析详情：今日、昨日按时段的流量明细（浏览量、独立IP、独立访客、对话数、跳出率、平均时长）。
 * <p>
 * 打开参数 data{id}：流量分析页当前的页面，0 今日、1 昨日，决定先显示哪一天。
 * 每天的明细在第一次显示时从统计服务器（CFS）取，之后用缓存，刷新时重新取。
 */
public class StatDetailLiuliangActivity extends StatDetailBaseActivity {

	private static final int TAB_TODAY = 1;
	private static final int TAB_YESTERDAY = 2;

	/** 今日、昨日的明细行：[时段, 浏览量, 独立IP, 独立访客, 对话数, 跳出率, 平均时长]；null 表示还没取到 */
	private List<String[]> todayRows;
	private List<String[]> yesterdayRows;

	private int currentTab = 0;
	private boolean loading = false;

	private TextView tab1;
	private TextView tab2;
	private TextView emptyText;
	private KSHScrollView headScrollView;
	private DetailAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zap_stat_detail_liuliang);
		setTitleText("流量分析详情");

		tab1 = (TextView) findViewById(R.id.tab1);
		tab2 = (TextView) findViewById(R.id.tab2);
		emptyText = (TextView) findViewById(R.id.emptyText);
		View.OnClickListener tabListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchTab(v.getId() == R.id.tab2 ? TAB_YESTERDAY : TAB_TODAY);
			}
		};
		tab1.setOnClickListener(tabListener);
		tab2.setOnClickListener(tabListener);

		LinearLayout headLayout = (LinearLayout) findViewById(R.id.head);
		headLayout.setClickable(true);
		headScrollView = (KSHScrollView) headLayout.findViewById(R.id.hScrollView);
		headScrollView.setScrollIcon(findViewById(R.id.scrollIcon));
		HeaderTouchListener touchListener = new HeaderTouchListener();
		headLayout.setOnTouchListener(touchListener);

		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setOnTouchListener(touchListener);
		adapter = new DetailAdapter(this);
		listView.setAdapter(adapter);

		Map<String, Object> data = getIntentData();
		int page = data == null ? 0 : CommonUtil.intValueOfObject(data.get("id"));
		switchTab(page == 1 ? TAB_YESTERDAY : TAB_TODAY);
	}

	/**
	 * 切换日期：更新选项样式和列表，这一天还没有数据时去取
	 */
	private void switchTab(int tab) {
		if (currentTab == tab) {
			return;
		}
		currentTab = tab;
		showTabSelected(tab1, tab2, tab == TAB_TODAY);
		refreshList();
		if (getCurrentRows() == null) {
			loadRows(tab);
		}
	}

	private List<String[]> getCurrentRows() {
		return currentTab == TAB_YESTERDAY ? yesterdayRows : todayRows;
	}

	private void refreshList() {
		List<String[]> rows = getCurrentRows();
		if (rows != null && rows.isEmpty()) {
			emptyText.setText("暂无数据");
			emptyText.setVisibility(View.VISIBLE);
		} else {
			emptyText.setVisibility(View.GONE);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 从统计服务器取一天的分时段明细（第一行是合计，去掉）
	 */
	private void loadRows(final int tab) {
		if (loading) {
			return;
		}
		if (!CommonUtil.isNetworkAvailable(this)) {
			showError(getString(R.string.network_disconnect));
			return;
		}
		loading = true;
		showLoading(true);
		new AsyncTask<Void, Void, List<String[]>>() {
			@Override
			protected List<String[]> doInBackground(Void... params) {
				try {
					String url = tab == TAB_YESTERDAY ? UrlCFSConstant.BYTIME_YESTERDAY : UrlCFSConstant.BYTIME_TODAY;
					String result = HttpManager.getCfsString(url);
					CommonUtil.logInfo("stat", "数据分析-流量分析详情 result:" + result);
					Map<String, Object> map = JsonUtil.jsonToMap(new JSONObject(result));
					if (!"ok".equals(CommonUtil.toStr(map.get("returnCode")))) {
						showError(CommonUtil.toStr(map.get("msg")));
						return null;
					}
					List<String[]> rows = new ArrayList<String[]>();
					Object list = map.get("result");
					if (list instanceof List) {
						List<?> items = (List<?>) list;
						for (int i = 1; i < items.size(); i++) {
							if (!(items.get(i) instanceof Map)) {
								continue;
							}
							Map<?, ?> item = (Map<?, ?>) items.get(i);
							rows.add(new String[] { CommonUtil.toStr(item.get("userName")),
									CommonUtil.toStr(item.get("clickNum")), CommonUtil.toStr(item.get("visitIp")),
									CommonUtil.toStr(item.get("visitNum")), CommonUtil.toStr(item.get("dhCount")),
									CommonUtil.toStr(item.get("outRate")),
									formatSeconds(NumberUtils.object2long(item.get("avgLong"))) });
						}
					}
					return rows;
				} catch (Throwable e) {
					showError(e);
					CommonUtil.logError("获取流量分析详情出错", e);
				}
				return null;
			}

			@Override
			protected void onPostExecute(List<String[]> rows) {
				loading = false;
				showLoading(false);
				if (rows == null || isFinishing()) {
					if (!isFinishing() && currentTab != tab && getCurrentRows() == null) {
						loadRows(currentTab);
					}
					return;
				}
				if (tab == TAB_YESTERDAY) {
					yesterdayRows = rows;
				} else {
					todayRows = rows;
				}
				refreshList();
				if (currentTab != tab && getCurrentRows() == null) {
					loadRows(currentTab);
				}
			}
		}.execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, "刷新").setIcon(R.drawable.actionic_sync).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (super.onOptionsItemSelected(item)) {
			return true;
		}
		if (item.getItemId() == 1) {
			loadRows(currentTab);
			return true;
		}
		return false;
	}

	/** 明细列表：每行的横向滚动跟着表头走 */
	private class DetailAdapter extends BaseAdapter {

		private final LayoutInflater inflater;
		private final int[] cellIds = { R.id.title1, R.id.title2, R.id.title3, R.id.title4, R.id.title5, R.id.title6,
				R.id.title7 };

		DetailAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			List<String[]> rows = getCurrentRows();
			return rows == null ? 0 : rows.size();
		}

		@Override
		public Object getItem(int position) {
			return getCurrentRows().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView[] cells;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.zap_item_stat_detail_liuliang, parent, false);
				final KSHScrollView rowScroll = (KSHScrollView) convertView.findViewById(R.id.hScrollView);
				headScrollView.addOnScrollChangedListener(new KSHScrollView.OnScrollChangedListener() {
					@Override
					public void onScrollChanged(int l, int t, int oldl, int oldt) {
						rowScroll.smoothScrollTo(l, t);
					}
				});
				final int x = headScrollView.getScrollX();
				rowScroll.post(new Runnable() {
					@Override
					public void run() {
						rowScroll.scrollTo(x, 0);
					}
				});
				cells = new TextView[cellIds.length];
				for (int i = 0; i < cellIds.length; i++) {
					cells[i] = (TextView) convertView.findViewById(cellIds[i]);
				}
				convertView.setTag(cells);
			} else {
				cells = (TextView[]) convertView.getTag();
			}
			String[] row = getCurrentRows().get(position);
			for (int i = 0; i < cells.length; i++) {
				cells[i].setText(i < row.length ? row[i] : "");
			}
			return convertView;
		}
	}

	/** 在表头或列表上横向拖动时，由表头的滚动条处理，各行跟着滚动 */
	private class HeaderTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			headScrollView.onTouchEvent(event);
			return false;
		}
	}
}
