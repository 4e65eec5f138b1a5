package android.jalsavel.activity2014;

import cn.jalsavel.utils.NumberUtils;
import android.comm.util.SharedPrefsUtil;
import android.content.Context;
import android.content.Intent;
import android.jalsavel.BaseNotifyActivity;
import android.jalsavel.R;
import android.jalsavel.adapter.ChatQueryAdapter;
import android.jalsavel.chat.ServiceManager;
import android.jalsavel.dialog.ToastHelper;
import android.jalsavel.localdb.dialog.ChatRepository;
import android.jalsavel.ui.KSListView;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.HtmlUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.jalsavel.web.form.weixin.WxDialogRecordForm;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Searches the records of the wxId passed in the "data" extra. It shows up to 10 recent queries,
 * and a tapped result is returned to the caller.
 */
public class WeixinChatQueryActivity extends BaseNotifyActivity implements AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener, TextView.OnEditorActionListener {

	private KSListView recordList;
	private Map<String, Object> extras;

	private View recordScroll;
	private View noRecordView;
	private View footerView;
	private ChatQueryAdapter adapter;
	private List<Map<String, Object>> records;
	private List<String> recentQueries;
	private EditText searchText;
	private ListView historyList;
	private ChatRepository queryService;
	private AsyncTask<Void, Void, List<Map<String, Object>>> searchTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.new2014_weixin_chatquery);
		getSupportActionBar().hide();
        
        initViews();
        initData();
	}
	
	private void initViews() {
		try {
			((TextView)findViewById(R.id.searchButton)).setText(getString(R.string.comm_cancel));
			searchText = (EditText) findViewById(R.id.searchText);
			searchText.setHint(getString(R.string.hint_chatrecord));

			historyList = (ListView)findViewById(R.id.histryList);
			recordScroll = findViewById(R.id.recordScroll);
			recordScroll.setVisibility(View.GONE);


			footerView = LayoutInflater.from(this).inflate(R.layout.new2013_refresh, null);
            footerView.setVisibility(View.GONE);

			noRecordView = findViewById(R.id.noRecord);
			noRecordView.setVisibility(View.GONE);
			((TextView)findViewById(R.id.noRecordText)).setText(getString(R.string.chath_noresult));
			
            recordList = (KSListView) findViewById(R.id.recordList);
            recordList.addFooterView(footerView);
            recordList.setOnScrollListener(this);
            recordList.setOnItemLongClickListener(this);

			records = new ArrayList<Map<String, Object>>();
			adapter = new ChatQueryAdapter( this, records);
			recordList.setAdapter(adapter);
			
			recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
					Map<String, Object> record = records.get(position);
					// The tapped record map is handed back with code 600, which the caller has to
					// match.
					AppUtil.finishActivityWithResult(WeixinChatQueryActivity.this, record,  600);
				}
			});
		} catch (Exception e) {
			CommonUtil.logError("msg", e);
			// If view setup failed, the key listener is not attached, so search is never triggered
			// from the keyboard.
			return;
		}
		
		try {
			searchText.setOnKeyListener(new View.OnKeyListener() {
				// 按下键盘搜索事件监听
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Reacting only on ACTION_UP makes one Enter press run one search instead of
					// two.
					if (keyCode==KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP){
						String keyword = searchText.getText().toString().trim();
						search(keyword);
						hideSoftInput();
						return true;
					} else {
						return false;
					}
				}
			});
		} catch (Exception e) {
		}
	}
	
	private void initData() {
		try {
			Intent intent = getIntent();
			extras = (Map<String, Object>) intent.getSerializableExtra("data");
			// History is offered only while its list is visible. Otherwise the current text is
			// searched straight away.
			if (historyList.getVisibility() == View.VISIBLE) {
				String s = SharedPrefsUtil.getValue(this, "hquery", "");
				if (CommonUtil.isNotEmpty(s)) {
					String str[] = s.split(",");
					List<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
					for (String i : str) {
						HashMap<String, String> item = new HashMap<String, String>();
						item.put("title", i);
						items.add(item);
					}
					 // Recent queries come from the same comma-joined "hquery" value as the
					 // visible items, so positions line up.
					 recentQueries = CommonUtil.splitComma(s);
					SimpleAdapter adapter=new SimpleAdapter(this, 
							items,
							R.layout.new2014_weixin_chathistitem,
							new String[]{"title"},
							new int[]{R.id.wxTitle});
					historyList.setAdapter(adapter);
					historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
							HashMap<String, String> item = items.get(position);
							if (item != null) {
								String keyword = item.get("title");
								if (keyword != null) {
									CommonUtil.logInfo("msg", " title: " + keyword);
									search(keyword);
									hideSoftInput();
								}
							}
						}
					});
				}
			} else {
				String keyword = searchText.getText().toString().trim();
				search(keyword);
			}
		} catch (Exception e) {
			CommonUtil.logError("msg", e);
		}
	}

	private void search(final String keyword) {
		if (CommonUtil.isEmpty(keyword)) {
			return;
		}
		noRecordView.setVisibility(View.GONE);
		historyList.setVisibility(View.GONE);
		recordScroll.setVisibility(View.VISIBLE);
		searchText.setText(keyword);
		searchText.setSelection(keyword.length());
		// Most-recent-first list without duplicates, capped at 10. Re-searching a stored term
		// moves it to the front. An 11th new term drops the oldest.
		if (recentQueries == null) {
			recentQueries = new ArrayList<String>();
		} else {
			recentQueries.remove(keyword);
		}
		recentQueries.add(0, keyword);
		int size = recentQueries.size();
		if (size > 10) {
			recentQueries.remove(size - 1);
		}
		SharedPrefsUtil.putValue(this, "hquery", CommonUtil.joinList(recentQueries));
		
		// Old results are cleared before loading so the new ones are not appended to them.
		if(records!=null){
			records.clear();
			adapter.notifyDataSetChanged();
		}
		
		recordList.setVisibility(View.VISIBLE);
		setLoading(true);

		AsyncTask<Void, Void, List<Map<String, Object>>> task = new AsyncTask<Void, Void, List<Map<String, Object>>>() {
			protected List<Map<String, Object>> doInBackground(Void... params) {
				try {
					String wxId = CommonUtil.toStr(extras.get("wxId"));
					List<Map<String, Object>> records = new ArrayList<Map<String,Object>>();
					// At most 30 records are requested, and the loop below also stops at 30 kept
					// matches.
					List<WxDialogRecordForm> wxList = getQueryService().searchWxRecords(wxId, keyword, 30);
					CommonUtil.logInfo("msg", "  wxId: " + wxId + " keyWord: " + keyword);
					if(wxList!=null&&wxList.size()>0){
					   for (WxDialogRecordForm wd : wxList) {
						   if (records.size() >= 30) {
							   break;
						   }
						   Map<String,Object> m = new HashMap<String, Object>();
						   String wxNick = wd.getSender();
						   Integer recType = wd.getRecType();
						   // For recType 1 the name comes from the launching extras. For recType 3
						   // a fixed system title is used instead of the sender.
						   if (NumberUtils.isEqualsInt(recType, 1)) {
							   wxNick = CommonUtil.toStr(extras.get("wxNick"));
						   }else if(NumberUtils.isEqualsInt(recType, 3)){
								// 系统消息
							    wxNick = getString(R.string.main_virecord_item_systitle);
						   }
						   boolean isFind1 = highlightMatch(wxNick, keyword,m, "wxNick");
						   
						   Date addTime = wd.getSendTime();
						   m.put("wxtime", CommonUtil.formatSmartDateTime(addTime));
						   String content = wd.getContent();
						   content = HtmlUtils.formatContent(content, recType,addTime);
						   content = HtmlUtils.toPlainText(content);
						   boolean isFind2 = highlightMatch(content, keyword, m, "content");
						   m.put("id", wd.getId());
						   m.put("recId", wd.getRecId());
						   m.put("addTime", addTime);
						   // 未匹配到关键字或内容为空，则忽略该记录
						   if ((isFind1 || isFind2) && CommonUtil.isNotEmpty(content)) {
							   records.add(m);
						   } else {
							   m.clear();
						   }
				      }
				   }
				   
					return records;
				} catch (Exception exception) {
					// On any failure the error is logged and null is returned, which showResults
					// treats as an empty result.
					while (true) {
						CommonUtil.logError("exception", exception);
						try {
							return null;
						} catch ( Exception ex) {
							exception = ex;
						}
					}
				} 
			}
			
			 protected void onPostExecute(List<Map<String, Object>> records) {
				 showResults(records);
			 }
			 
			 protected  void showResults(List<Map<String, Object>> records) {
					super.onPostExecute(records);
					setLoading(false);

					try {
						if (records != null) {
							ToastHelper.showToast((Context) WeixinChatQueryActivity.this, (CharSequence) getString(R.string.weixin_loadingsuccess));
							// Results are added to the list the adapter holds, so
							// notifyDataSetChanged below shows them.
							WeixinChatQueryActivity.this.records.addAll(records);
						} else {
							WeixinChatQueryActivity.this.records.clear();
						}
						
						if (WeixinChatQueryActivity.this.records == null || WeixinChatQueryActivity.this.records.size() < 1) {
							recordList.setVisibility(View.GONE);
							noRecordView.setVisibility(View.VISIBLE);
						} else {
							recordList.setVisibility(View.VISIBLE);
						}
						adapter.notifyDataSetChanged();
					} catch(Throwable exception) {
						CommonUtil.logError("exception", exception);
					}
				}
		};
		if (searchTask != null) {
			searchTask.cancel(false);
		}
		searchTask = task;
		task.execute();
	}
	
	/**
	 * Stores a highlighted copy of content under name in m. It returns true only when the key is
	 * found and a span is set. Content that is neither String nor SpannableString is left out of m
	 * even when it matches.
	 */
	private boolean highlightMatch(Object content, String key, Map<String, Object> m, String name) {
		boolean isFind = false;
		String str = CommonUtil.toStr(content);
		if (str != null) {
			try {
				int stringLength = str.length();
				int keyLength = key.length();
				int index = str.indexOf(key);
				if (index != -1) {
					// 过长时只截取关键字附近的50个字符
					if(keyLength >= 50){
						str = "..." + key.substring(0,50) + "...";
						index = 3;
						keyLength = 50;
					}else{
						if(stringLength > 50){
							// A 50-character window is cut around the match. For a key of 10 at
							// index 40 in 100 characters, bl=20, so the window is 20..70 with
							// "..." on both sides. For the same key at index 85 the window is
							// 50..100. For the key at index 5 the window is 0..50.
							int bl = (50 - keyLength) / 2;
							int m1 = index;
							int m2 = stringLength - index - keyLength;
							if(m1 > bl && m2 > bl){
								int start = index - bl;
								str = "..." + str.substring(start, start+50) + "...";
							}else if(m1 > m2){
								int start = index + (m2 - (50 - keyLength));
								str = "..." + str.substring(start, start+50);
							}else{
								int start = index - m1 ;
								str = str.substring(start, start+50) + "...";
							}
							// Recomputes the match position inside the trimmed text, since the
							// highlight offsets refer to str.
							index = str.indexOf(key);
						}
					}
					SpannableString  builder = null;
					CommonUtil.logInfo("msg", " 333 str: " + str);
					if (content instanceof String ) {
						builder = new SpannableString (str); 
					} else if (content instanceof SpannableString) {
						builder = (SpannableString) content; 
					}
					if (builder != null) {
						builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cathqueryfg)), index, index + keyLength,
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						m.put(name, builder);
						isFind = true;
					}
				} else {
					// 找不到匹配的项目， 则直接显示；
					m.put(name, content);
				}
			} catch (Exception exception) {
				CommonUtil.logError("exception", exception);
			} 
		} else {
			m.put(name, content);
		}
		return isFind;
	}
	
	public void clickHandler(View view) {
		switch (view.getId()) {
		case R.id.searchButton:
			finish();
			break;
		case R.id.cancleButton:
			// Cancel only clears the text. Results and history stay as they are.
			searchText.setText(""); 
			break;
		}
	}
	
	public ChatRepository getQueryService() {
		if (queryService == null) {
			// Created lazily on first use from the shared ServiceManager.
			queryService = ServiceManager.getInstance().getUploadService();
		}
		return queryService;
	}

	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		return false;
	}

	public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}
	
}
