package android.jalsavel.activity;

import android.app.ActionBar;
import cn.jalsavel.utils.NumberUtils;
import android.comm.util.SharedPrefsUtil;
import android.content.Intent;
import android.jalsavel.BaseNotifyActivity;
import android.jalsavel.R;
import android.jalsavel.adapter.RecordListAdapter;
import android.jalsavel.chat.ServiceManager;
import android.jalsavel.dialog.ToastHelper;
import android.jalsavel.ui.KSListView;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.MessageUtil;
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

import android.jalsavel.localdb.dialog.ChatRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询聊天记录
 */
public class WeixinChatQueryActivity extends BaseNotifyActivity implements AbsListView.OnScrollListener, TextView.OnEditorActionListener, AdapterView.OnItemLongClickListener {

    //历史聊天对象参数数据
    private Map<String, Object> wxItem;
    /**
     * Search results: cleared at the start of each search and refilled by the background query.
     */
    private KSListView recordList;
    private List<Map<String, Object>> records;

    private View footerView;

    private ListView histryList;  //历史记录列表

    private RecordListAdapter recordAdapter;

    private EditText wxTitle;

    /**
     * Recent keywords, newest first, at most 10, stored comma-joined under "hquery".
     */
    private List<String> histQueryList;

    private View histroyLayout;  //历史记录布局
    private View noRecordLayout; //无查询记录布局

    private ChatRepository dbService;   //数据库服务

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new2014_weixin_chatquery);

        ActionBar bar = getActionBar();
        if (bar != null) {
            bar.hide();
        }

        // Views must exist before loadHistory, which reads histryList visibility and the search
        // box.
        initViews();

        loadHistory();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        try {
            TextView cancleBtn = (TextView) findViewById(R.id.searchButton);
            cancleBtn.setText(getString(R.string.comm_cancel));

            //标题查询文本框
            wxTitle = (EditText) findViewById(R.id.searchText);
            wxTitle.setHint(getString(R.string.hint_chatrecord));

            histryList = (ListView) findViewById(R.id.histryList);

            histroyLayout = findViewById(R.id.recordScroll);
            histroyLayout.setVisibility(View.GONE);

            // The footer is added to the list but kept hidden.
            footerView = LayoutInflater.from(this).inflate(R.layout.new2013_refresh, null);
            footerView.setVisibility(View.GONE);


            noRecordLayout = findViewById(R.id.noRecord);
            noRecordLayout.setVisibility(View.GONE);
            
            TextView recordText=(TextView)findViewById(R.id.noRecordText);
            recordText.setText(getString(R.string.chath_noresult));


            recordList = (KSListView) findViewById(R.id.recordList);
            recordList.addFooterView(footerView);
            recordList.setOnScrollListener(this);
            recordList.setOnItemLongClickListener(this);
            records = new ArrayList<Map<String, Object>>();

            recordAdapter = new RecordListAdapter(this, records);
            recordList.setAdapter(recordAdapter);


            recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
                    // Positions map straight onto records because the footer is the only extra row
                    // and comes after them.
                    Map<String, Object> record = records.get(index);
                    // Result code 600 and the record's id, recId and addTime are what
                    // WeixinChatRecordActivity.onActivityResult reads to jump to the record's
                    // page.
                    AppUtil.finishActivityWithResult(WeixinChatQueryActivity.this, record, 600);
                }
            });

        } catch (Exception localException) {
            CommonUtil.logError("msg", localException);
            return;
        }

        try {
            wxTitle.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View paramAnonymousView, int keyCode, KeyEvent event) {
                    // 66 is KEYCODE_ENTER and 1 is ACTION_UP, so one search runs per Enter release
                    // rather than on both down and up.
                    if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                        String queryText=wxTitle.getText().toString().trim();
                        doSearch(queryText);
                        hideKeyboard();
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        } catch (Exception localException) {
        }
    }

    /**
     * 点击事件处理
     */
    public void clickHandler(View paramView) {
        switch (paramView.getId()) {
            case R.id.searchButton:
                this.finish();
                break;
            case R.id.cancleButton:
                this.wxTitle.setText("");
                break;
        }
    }

    /**
     * 加载历史配置
     */
    private void loadHistory() {
        try {
            Intent intent = getIntent();
            // Expected to carry wxId and wxNick; the background search reads both.
            wxItem = (Map<String, Object>) intent.getSerializableExtra("data");

            // With the history list showing, saved keywords are offered; otherwise the text
            // already in the box is searched again.
            if (histryList.getVisibility() == View.VISIBLE) {
                String sco = SharedPrefsUtil.getValue(this, "hquery", "");
                if (CommonUtil.isNotEmpty(sco)) {
                    String[] sta = sco.split(",");
                    // Shadows the field records; it is final so the click listener can read it.
                    final List<Map<String, String>> records = new ArrayList<Map<String, String>>();
                    for (String s : sta) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("title", s);
                        records.add(map);
                    }
                    histQueryList = CommonUtil.splitToList(sco);
                    SimpleAdapter adapter = new SimpleAdapter(this, records, R.layout.new2014_weixin_chathistitem, new String[]{"title"}, new int[]{R.id.wxTitle});
                    histryList.setAdapter(adapter);
                    histryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> paramAnonymousAdapterView, View paramAnonymousView, int paramAnonymousInt, long paramAnonymousLong) {
                            // A tap reruns that keyword, which also moves it to the front of the
                            // saved history.
                            Map<String, String> m = records.get(paramAnonymousInt);
                            if (m != null) {
                                String title = m.get("title");
                                if (title != null) {
                                    CommonUtil.logDebug("msg", " title: " + title);
                                    doSearch(title);
                                    hideKeyboard();
                                }
                            }
                        }
                    });
                }
            } else {
                String keyword = this.wxTitle.getText().toString().trim();
                doSearch(keyword);
            }

        } catch (Exception localException) {
            CommonUtil.logError("msg", localException);
        }
    }

    public ChatRepository getService() {
        if (dbService == null) {
            dbService = ServiceManager.getInstance().getUploadService();
        }
        return dbService;
    }

    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }

    @Override
    public boolean onEditorAction(TextView paramTextView, int paramInt, KeyEvent paramKeyEvent) {
        return false;
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * 执行查询
     */
    private void doSearch(final String keyword) {

        // Empty input does nothing: no history write, no query, and the visible layouts stay as
        // they are.
        if (CommonUtil.isEmpty(keyword)) {  //没有查询的关键字
            return;
        }

        noRecordLayout.setVisibility(View.GONE);
        histryList.setVisibility(View.GONE);
        histroyLayout.setVisibility(View.VISIBLE);
        // Shows the searched keyword in the box with the cursor at the end, so a history tap reads
        // like a typed search.
        wxTitle.setText(keyword);
        wxTitle.setSelection(keyword.length());
        if (histQueryList == null) {
            histQueryList = new ArrayList<String>();
        } else {
            // Removing first keeps the list free of duplicates; a repeated keyword just moves to
            // the front.
            histQueryList.remove(keyword);
        }
        histQueryList.add(0, keyword);
        int size = histQueryList.size();
        // Adding only ever grows the list by one, so dropping one entry keeps it at 10. With 10
        // saved and a new keyword, 11 exist and the oldest is removed.
        if (size > 10) {
            histQueryList.remove(size - 1);
        }
        String pstr = CommonUtil.joinList(histQueryList);
        // History is saved before the query runs, so it is kept even if the search fails.
        SharedPrefsUtil.putValue(this, "hquery", pstr);

        if (records != null) {
            // Old results are cleared before the async query so they never mix with the new ones.
            records.clear();
            recordAdapter.notifyDataSetChanged();
        }

        //显示结果布局
        recordList.setVisibility(View.VISIBLE);
        showLoading(true);
        new AsyncTask<Void, Void, List<Map<String, Object>>>() {
            protected void onPostExecute(List<Map<String, Object>> result) {
                super.onPostExecute(result);
                showLoading(false);
                try {
                    if (result != null) {
                        ToastHelper.showToast(WeixinChatQueryActivity.this, getString(R.string.weixin_loadingsuccess));
                        records.addAll(result);
                    } else {
                        // Null means the background query threw; an empty list means nothing
                        // matched.
                        records.clear();
                    }
                    if (records != null && records.size() >= 1) {
                        recordList.setVisibility(View.VISIBLE);
                    } else {
                        recordList.setVisibility(View.GONE);
                        noRecordLayout.setVisibility(View.VISIBLE);
                    }
                    recordAdapter.notifyDataSetChanged();
                } catch (Throwable localThrowable) {
                    CommonUtil.logError("exception", localThrowable);
                }
            }

            protected List<Map<String, Object>> doInBackground(Void[] isOffline) {
                try {
                    String title = CommonUtil.toStr(wxItem.get("wxId"));
                    List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
                    // Both the query and the loop below cap results at 30.
                    List<WxDialogRecordForm> records = getService().searchWxRecords(title, keyword, 30);
                    CommonUtil.logDebug("msg", "  wxId: " + title + " keyWord: " + keyword);
                    if (records != null && records.size() > 0) {
                        for (WxDialogRecordForm record : records) {
                            if (results.size() >= 30) {
                                break;
                            }
                            Map<String, Object> map = new HashMap<String, Object>();
                            boolean hasKeyword = false;

                            Object str = record.getSender();
                            Integer recType = record.getRecType();
                            // recType 1 is shown with the wxNick from the intent, 3 with the
                            // system title string, and any other type with the record's sender.
                            if (NumberUtils.isEqualsInt(recType, 1)) {
                                str = CommonUtil.toStr(wxItem.get("wxNick"));
                            } else if (NumberUtils.isEqualsInt(recType, 3)) {
                                str = getString(R.string.main_virecord_item_systitle);
                            }

                            // The sender value is stored under "wxNick" whether or not it matched;
                            // a match only adds highlighting.
                            if (highlightMatch(str, keyword, map, "wxNick")) {
                                hasKeyword = true;
                            }

                            Date sendTime = record.getSendTime();

                            String datetimeStr = CommonUtil.formatDateTime(sendTime);
                            map.put("wxtime", datetimeStr);

                            str = MessageUtil.toDisplayText(MessageUtil.formatContent(record.getContent(), recType, sendTime));
                            if (highlightMatch(str, keyword, map, "content")) {
                                hasKeyword = true;
                            }

                            map.put("id", record.getId());
                            map.put("recId", record.getRecId());
                            map.put("addTime", sendTime);

                            // A record is kept only if the keyword appears in the sender or the
                            // content and the content is non-empty.
                            if (hasKeyword && CommonUtil.isNotEmpty((String) str)) {
                                results.add(map);
                            } else {
                                map.clear();
                            }
                        }
                    }
                    return results;
                } catch (Exception localException11) {
                    CommonUtil.logError("exception", localException11);
                }
                return null;
            }
        }.execute(new Void[0]);
    }

    /**
     * 高亮显示关键字并放入map,返回是否匹配到关键字
     */
    private boolean highlightMatch(Object getCenterVal, String keyword, Map<String, Object> hashMap, String text) {
        boolean flag = false;
        String strVal = CommonUtil.toStr(getCenterVal);
        // A null text is stored as the raw value and counts as no match.
        if (strVal != null) {
            try {
                int strSize = strVal.length();
                int keywordSize = keyword.length();
                //start:获取关键字相同的首位字符在当前字符串中的索引位置

                int idx = strVal.indexOf(keyword);
                if (idx != -1) {
                    //end

                    //解决(最多显示50位)
                    if (keywordSize >= 50) {
                        String sub = keyword.substring(0, 50);
                        keywordSize = 50;
                        idx = 3;
                        strVal = "..." + sub + "...";
                    } else if (strSize > 50) {
                        int cm = 50 - keywordSize;
                        int preLen = cm / 2;
                        int leaveLen = strSize - idx - keywordSize;

                        if (idx > preLen && leaveLen > preLen) {  //关键字左右两侧文本均足够长
                            int p1 = idx - preLen;
                            strVal = "..." + strVal.substring(p1, p1 + 50) + "...";
                        } else if (idx > leaveLen) {   //关键字左侧文本大与右侧文本
                            // The window ends at the text's end. Example: length 120, keyword 10
                            // at idx 105 gives leaveLen 5 and p1 = 105 + 5 - 40 = 70.
                            int p1 = idx + leaveLen - cm;
                            strVal = "..." + strVal.substring(p1, p1 + 50);
                        } else {  //关键字右侧文本大与左侧文本
                            int p1 = idx - idx;
                            strVal = strVal.substring(p1, p1 + 50) + "...";
                        }

                        // The window and any leading "..." shift the keyword, so its index is
                        // found again. In the first example it becomes 20 + 3 = 23.
                        idx = strVal.indexOf(keyword);
                    }
                    CommonUtil.logDebug("msg", " 333 str: " + strVal);
                    SpannableString sp = null;
                    // A String is rebuilt from the trimmed text. A SpannableString gets the span
                    // set on the passed object itself. Any other type leaves the key unset and
                    // returns false.
                    if (getCenterVal instanceof String) {
                        sp = new SpannableString(strVal);
                    } else if (getCenterVal instanceof SpannableString) {
                        sp = (SpannableString) getCenterVal;
                    }
                    if (sp != null) {
                        sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cathqueryfg)), idx, keywordSize + idx, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        flag = true;
                        hashMap.put(text, sp);
                    }
                } else {
                    hashMap.put(text, getCenterVal);
                }
            } catch (Exception localException) {
                CommonUtil.logError("exception", localException);
            }
        } else {
            hashMap.put(text, getCenterVal);
        }
        return flag;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View arg1, int arg2, long arg3) {
        return false;
    }
}
