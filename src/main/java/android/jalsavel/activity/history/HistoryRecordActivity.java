/*
 * Lists history dialogues from "oc_his_list" in pages of 20, filtered by the criteria in the
 * intent's "data" map. onCreate loads page 1 as a refresh. Scrolling onto the visible footer loads
 * the next page, and a query screen returning result code 1300 replaces the criteria and reloads
 * from page 1. loadRecords runs the request on a background task, which sets curPage and
 * totalRecord from the reply. onPostExecute then clears the rows if this is a refresh, appends the
 * page, and toggles the empty view and footer. Tapping or long-pressing a row opens its dialogue
 * with "isHis" set.
 */
package android.jalsavel.activity.history;

import android.comm.exception.ServerException;
import android.content.Intent;
import android.jalsavel.BaseActivity;
import android.jalsavel.BaseNotifyActivity;
import android.jalsavel.R;
import android.jalsavel.adapter.HistoryRecordAdapter;
import android.jalsavel.dialog.DialogUtil;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.ServerApi;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.comm.QueryResult;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类说明:历史
 */
public class HistoryRecordActivity extends BaseNotifyActivity implements AbsListView.OnScrollListener, TextView.OnEditorActionListener, AdapterView.OnItemLongClickListener {

	/**
	 * The total from the server's last reply; the footer stays visible while fewer rows than this
	 * are loaded.
	 */
	private int				totalRecord;
	/**
	 * Position of the last visible row, written by onScroll and compared with the row count in
	 * onScrollStateChanged.
	 */
	private int				lastVisibleIndex;
	private ListView		historyList;
	/**
	 * Pages are numbered from 1, and each successful reply overwrites this with the server's page
	 * number.
	 */
	private int				curPage			= 1;
	/**
	 * True while curPage has been raised for a next-page load that has not finished yet.
	 */
	private boolean			pageRaised;
	private int				pageSize		= 20;

	/**
	 * Its visibility also serves as the "more pages" flag; onScrollStateChanged does nothing while
	 * it is GONE.
	 */
	private View			loadingFooter;
	private boolean			isRefresh;// 是否是刷新(上啦不算刷新)

	private HistoryRecordAdapter	recordAdapter;

	private View			noRecordView;

	private Map<String, Object>		intentData;
	/**
	 * The same list instance is held by recordAdapter, so changes here show after
	 * notifyDataSetChanged.
	 */
	private List<Map<String, Object>> records;

	/**
	 * 加载历史记录列表
	 */
	private void loadRecords(){
		if (!CommonUtil.isNetworkAvailable(this)) {
			DialogUtil.showNetworkSettingsDialog(this);
			// Undoes the raise made in onScrollStateChanged: if scrolling took curPage from 2 to
			// 3, it goes back to 2 so the next scroll asks for page 3 again.
			if (pageRaised) {
				curPage--;
				pageRaised = false;
			}
			return;
		}
		showLoading(true);
		// Hiding the footer during the request also stops onScrollStateChanged from starting
		// another page load.
		loadingFooter.setVisibility(View.GONE);

		new AsyncTask<Void, Void, List<Map<String, Object>>>() {

			@Override
			protected List<Map<String, Object>> doInBackground(Void... paramArrayOfVoid){
				try {
					Map<String, Object> param = new HashMap<String, Object>();
					param.put("beginTime", intentData.get("beginTime"));
					param.put("endTime", intentData.get("endTime"));
					param.put("siteId", intentData.get("siteId"));
					param.put("visitorName", CommonUtil.toStr(intentData.get("visitorName")));
					param.put("sourceType", CommonUtil.toStr(intentData.get("sourceType")));
					param.put("customer", CommonUtil.toStr(intentData.get("customer")));
					param.put("sourceUrl", CommonUtil.toStr(intentData.get("sourceUrl")));
					param.put("keyword", CommonUtil.toStr(intentData.get("keyword")));
					param.put("terminalType", CommonUtil.toStr(intentData.get("terminalType")));
					param.put("dialogType", CommonUtil.toStr(intentData.get("dialogType")));
					param.put("requestType", CommonUtil.toStr(intentData.get("requestType")));
					// curPage and pageSize are sent as "pageNO" and "maxSize".
					param.put("pageNO", curPage);
					param.put("maxSize", pageSize);
					KsMessage message = (KsMessage) ServerApi.request("oc_his_list", param);
					if (message.getCode() != 8)
						throw new ServerException(message.getCode());
					QueryResult queryResult = (QueryResult) message.getBean();
					curPage = queryResult.getCurPage();
					totalRecord = queryResult.getTotalrecord();
					CommonUtil.logDebug(" 查询在线历史 : ", "查询在线历史  curPage: " + curPage + " totalRecord:  " + totalRecord);
					return queryResult.getResultlist();
				}catch (Throwable e) {
					showError(e);
					CommonUtil.logError("查询在线历史 出错", e);
				}
				return null;
			}

			@Override
			protected void onPostExecute(List<Map<String, Object>> froms){
				super.onPostExecute(froms);
				CommonUtil.logDebug(" froms: ", "查询在线历史  froms: " + froms + "  isRefresh: " + isRefresh);
				// The rows are cleared only when the reply arrives, so old rows stay visible
				// during loading; they are cleared even if the request failed.
				if (isRefresh) {// 如果在重新查询，就让之前的所有记录集合都置空;
					records.clear();
				}
				if (froms != null) {
					records.addAll(froms);
				} else if (pageRaised) {
					curPage--;
				}
				pageRaised = false;
				if (records != null && records.size() > 0) {
					noRecordView.setVisibility(View.GONE);
				} else {
					noRecordView.setVisibility(View.VISIBLE);
				}
				// With 20 of 45 records loaded, the footer shows; once 45 are loaded it hides and
				// paging stops.
				if (records != null && records.size() < totalRecord) {
					loadingFooter.setVisibility(View.VISIBLE);
				} else {
					loadingFooter.setVisibility(View.GONE);
				}
				showLoading(false);
				recordAdapter.notifyDataSetChanged();
				if (isRefresh) {
					isRefresh = false;
					// After a refresh the list jumps back to the first row, posted with a 100 ms
					// delay rather than called at once.
					historyList.postDelayed(new Runnable() {

						@Override
						public void run(){
							historyList.setSelection(0);
						}
					}, 100);
				}
			}

		}.execute();

	}

	private void initList(){
		try {
			loadingFooter = LayoutInflater.from(this).inflate(R.layout.new2013_refresh, null);
			loadingFooter.setVisibility(View.GONE);

			noRecordView = findViewById(R.id.noRecord);
			noRecordView.setVisibility(View.GONE);

			historyList = (ListView) findViewById(R.id.history_list);
			// The footer is added before setAdapter, so its position equals the adapter's row
			// count.
			historyList.addFooterView(loadingFooter);
			historyList.setOnScrollListener(this);
			historyList.setOnItemLongClickListener(this);
			records = new ArrayList<Map<String, Object>>();
			recordAdapter = new HistoryRecordAdapter(this, records);
			historyList.setAdapter(recordAdapter);

			historyList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// A position at or past records.size() is the footer, so it opens nothing.
					if (arg2 >= records.size()) {
						return;
					}
					Map<String, Object> map = records.get(arg2);
					//历史记录标记标识
					map.put("title", getString(R.string.historyrecord));
					//是否历史记录
					map.put("isHis", true);
					BaseActivity.launchActivity(HistoryRecordActivity.this, map, HistoryDialogueActivity.class);
				}
			});

		} catch (Exception e) {
			CommonUtil.logError("漫游消息 ", e);
		}
	}

	private void readIntentData(){
		intentData = (Map<String, Object>) getIntent().getSerializableExtra("data");
		// 标题
		if (intentData != null) {
			String title = (String) intentData.get("title");
			setTitleText(title);
		}
	}

	/** 历史查询 */
	public void clickHandler(View view) {

		// All three views open the query screen with the current criteria.
		switch (view.getId()) {
			case R.id.chatLay:
			case R.id.chatImg:
			case R.id.chatText:
				AppUtil.startActivityForResultWithData(context, intentData, HistoryRecordQueryActivity.class);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		try {
			CommonUtil.logDebug("msg", " 当前页,默认为  resultCode: "+resultCode);
			// Only result code 1300 with a non-null map replaces the criteria; any other result
			// keeps the current list.
			if (resultCode == 1300) {
				Map<String, Object> bunger = (Map<String, Object>) data.getSerializableExtra("data");
				CommonUtil.logDebug("msg" , " 当前页,默认为 " );
				if (bunger != null) {
					// Starting again at page 1 with isRefresh set makes the reply replace the old
					// rows and scroll to the top.
					curPage = 1;
					isRefresh = true;
					intentData.clear();
					intentData = bunger;
					loadRecords();
				}
			}
		}catch (Exception e){
			CommonUtil.logError("exception",e);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_record);
		readIntentData();
		initList();
		// isRefresh is set before the first load, so the first reply clears the list and scrolls
		// to the top.
		isRefresh = true;
		loadRecords();
	}

	@Override
	public boolean onEditorAction(TextView paramTextView, int paramInt, KeyEvent paramKeyEvent){
		// isRefresh is not set here, so the reloaded page is appended to the rows already shown.
		loadRecords();
		return true;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong){
		if (paramInt >= records.size()) {
			return true;
		}
		Map<String, Object> map = (Map<String, Object>) recordAdapter.getItem(paramInt);
		if (map == null) {
			return true;
		}
		map.put("title", getString(R.string.historyrecord));
		map.put("isHis", true);
		BaseActivity.launchActivity(this, map, HistoryDialogueActivity.class);
		return true;
	}

	/**
	 * 顶部更多菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// No items are added; only the home button is handled.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		//左上角
		if (item.getItemId() == android.R.id.home) {
			// Only the home button finishes the screen, but every item is reported as handled.
			prepareFinish();
			finish();
		}
		return true;
	}

	@Override
	public void onScroll(AbsListView paramAbsListView, int paramInt1, int paramInt2, int paramInt3){
		// With the first visible row at 10 and 8 rows visible, the last visible index is 17.
		lastVisibleIndex = paramInt1 + paramInt2 - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView paramAbsListView, int paramInt){
		if (loadingFooter.getVisibility() == View.GONE) {
			return;
		}
		int dataCount = recordAdapter.getCount();
		// The footer sits at the position equal to the row count; with 20 rows it is at 20, so
		// reaching it at rest loads the next page.
		if (paramInt == SCROLL_STATE_IDLE && lastVisibleIndex == dataCount) {
			curPage++;
			// pageRaised lets loadRecords undo this increment if the load cannot start or fails.
			pageRaised = true;
			loadRecords();
		}
	}
}
