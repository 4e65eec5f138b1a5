/*
 * Activity that pages through one visitor's chat history, which it reads from a local
 * ChatRepository 50 records at a time. onCreate binds the views, then loadWxItem takes the visitor
 * and title from the intent and loads the last page. The page buttons, the page-number field and
 * the search result from WeixinChatQueryActivity all set pageIndex and then call loadPage, which
 * replaces it with the page the query reports. The menu action runs syncHistory, which downloads
 * any record sets not held locally, then reloads and broadcasts a refresh; the syncing flag keeps
 * these runs from overlapping.
 */
package android.jalsavel.activity;

import android.comm.exception.ServerException;
import cn.jalsavel.utils.NumberUtils;
import android.content.Intent;
import android.jalsavel.BaseNotifyActivity;
import android.jalsavel.R;
import android.jalsavel.chat.DialogController;
import android.jalsavel.chat.ServiceManager;
import android.jalsavel.dialog.DialogUtil;
import android.jalsavel.dialog.FrameDialog;
import android.jalsavel.dialog.ToastHelper;
import android.jalsavel.model.ChildItem;
import android.jalsavel.util.FeatureFlag;
import android.jalsavel.util.MessageUtil;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.ServerApi;
import android.jalsavel.zap.customui.MessageMenuDialog2;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.comm.QueryResult;
import cn.jalsavel.web.form.weixin.WxDialogRecordForm;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import android.jalsavel.localdb.dialog.ChatRepository;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeixinChatRecordActivity extends BaseNotifyActivity implements AdapterView.OnItemLongClickListener {

    private WeixinDialogPageList pageList;     //分页列表
    private EditText pageNumText;   //跳转页数文本框
    private TextView pageTotalText;  //总页数文本框

    private ChildItem wxItem; //历史聊天对象参数数据

    private ChatRepository service;   //数据库服务

    /**
     * One-based page number. It is set before each load and then overwritten with the current page
     * the repository reports.
     */
    private int pageIndex;  //当前页数

    /**
     * Read and written only on the UI thread: set in syncHistory and cleared in onPostExecute or
     * when there is no network.
     */
    private boolean syncing = false;  //正在同步数据


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new2014_weixin_chatrecord);

        //初始化布局
        initViews();

        //加载数据
        loadWxItem();
    }

    /**
     * 下载历史数据
     */
    @SuppressWarnings("unchecked")
    private void downloadRecords(String wxId, Long recId) throws Exception {
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("recId", recId);
        // Integer.MAX_VALUE as page size asks for every record of this recId in a single response.
        args.put("pageSize", Integer.MAX_VALUE);
        try {
            KsMessage message = (KsMessage) ServerApi.request("wx_queryDialogRecords", args);
            int code = message.getCode();
            // Only code 8 counts as success; any other code becomes a ServerException, which the
            // catch below logs and rethrows.
            if (code != 8) {
                throw new ServerException(code);
            }
            Object object = message.getBean();
            QueryResult queryResult = (QueryResult) object;
            List<WxDialogRecordForm> records = queryResult.getResultlist();

            // A null list returns before anything local is touched, so an existing local copy is
            // kept.
            if (queryResult.getResultlist() == null) {
                return;
            }

            CommonUtil.logDebug("msg", "下载微信访客(历史)对话记录  records:" + records.size());
            // Deleting before saving replaces this recId's local records wholesale, so a repeated
            // download does not duplicate rows.
            getRecordDao().deleteWxRecords(recId);
            getRecordDao().saveWxRecords(recId, wxId, records);

            records.clear();
        } catch (Exception e) {
            CommonUtil.logError("下载历史对话记录  doDownLoadData", e);
            // Rethrown so the sync loop in syncHistory stops at the first failed recId and reports
            // failure.
            throw e;
        }
    }

    /**
     * 加载数据
     */
    private void loadWxItem() {
        try {

            Intent intent = getIntent();
            // A missing "data" extra or a missing key throws here; the catch below only logs it,
            // which leaves wxItem unset.
            Map<String, Object> wxItemMap = (Map<String, Object>) intent.getSerializableExtra("data");

            wxItem = (ChildItem) wxItemMap.get("wxItem");

            String title = CommonUtil.toStr(wxItemMap.get("title"));
            this.setTitleText(title);

            // Requests the largest possible page; loadPage then takes the current page the
            // repository returns, so the list opens on whatever page that query reports.
            pageIndex = Integer.MAX_VALUE;

            reloadPage();
        } catch (Exception localException) {
            CommonUtil.logError("exception", localException);
        }
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        try {
            pageList = (WeixinDialogPageList) findViewById(R.id.msgContentView);

            pageList.setOnItemLongClickListener(this);

            pageNumText = (EditText) findViewById(R.id.wxPagenum);
            pageTotalText = (TextView) findViewById(R.id.wxPagetotal);

        } catch (Exception localException) {
            CommonUtil.logError("exception", localException);
            return;
        }

        try {
            pageNumText.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View paramAnonymousView, int keyCode, KeyEvent event) {
                    // Only the ENTER key-up jumps to a page and consumes the event. Other keys
                    // return false so the field still receives normal typing.
                    if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                        CharSequence text = pageNumText.getText();
                        CommonUtil.logDebug("msg", " text:  " + text);
                        if (text != null) {

                            // The parsed value can be zero or negative; loadPage raises anything
                            // below 1 to 1 before querying.
                            pageIndex = CommonUtil.intValueOfObject(text.toString().trim());
                            reloadPage();
                            hideKeyboard();
                        }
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
     * 通知刷新消息列表
     *
     */
    private void notifyRefresh() {
        // Tells the DialogController that this recId's records changed, then sends the
        // "action.refreshRecord" broadcast with no extras so listening screens reload.
        DialogController.getInstance().onRecordsSynced(wxItem.getRecId());
        AppUtil.sendBroadcastWithData(context, "action.refreshRecord", null);
    }

    /**
     * 重新加载页面
     */

    private void reloadPage() {
        // A null recId means no record to position on, so loadPage uses setRecords rather than
        // initRecords.
        loadPage(null);
    }

    /**
     * 加载页面
     */
    private void loadPage(Long recId) {
        CommonUtil.logDebug("msg", " listView:  " + pageList);
        try {
            ChatRepository service = getService();
            // Returns silently when the list view failed to bind or no repository is available, so
            // nothing on screen changes.
            if (pageList == null || service == null) {
                return;
            }
            String wxId = wxItem.getVisitorId();
            if (pageIndex < 1) {
                pageIndex = 1;
            }
            // The page size of 50 must match the one passed to findWxRecordPageIndex in
            // onActivityResult, or search jumps land on the wrong page.
            QueryResult queryResult = service.queryWxRecordPage(wxId, pageIndex, 50);
            if (queryResult != null) {

                List<WxDialogRecordForm> records = queryResult.getResultlist();
                int curPage = CommonUtil.intValueOfObject(queryResult.getCurPage());

                pageIndex = curPage;

                CommonUtil.logDebug("msg", " curPage:  " + curPage);

                pageNumText.setText(CommonUtil.toStr(pageIndex));
                pageTotalText.setText("/" + CommonUtil.toStr(queryResult.getTotalPage()));

                if (recId != null) {
                    // Finds the index of the record to show. For ids [5, 7, 9] and recId 7, the
                    // loop stops with i = 1. If no id matches, i ends up equal to records.size().
                    int i = 0;
                    for (WxDialogRecordForm record : records) {
                        if (NumberUtils.isEqualsLong(recId, record.getId())) {
                            break;
                        }
                        i++;
                    }
                    pageList.initRecords(records, wxItem, i, false);
                } else {
                    pageList.setRecords(records, wxItem, false);
                }
            } else {
                // With no query result the pager shows page 1 of 1 and leaves the list contents as
                // they were.
                pageNumText.setText("1");
                pageTotalText.setText("/1");
            }

        } catch (Throwable localThrowable) {
            ToastHelper.showException(context, localThrowable);
        }
    }

    /**
     * 同步(或下载)微信访客历史消息记录
     */
    private void syncHistory() {
        // A second request during a sync only shows the progress indicator again; no new task
        // starts.
        if (syncing) {
            showProgress(true, getString(R.string.comm_progress_syndata));
            return;
        }
        syncing = true;

        boolean isHavaNetWork = CommonUtil.isNetworkAvailable(this);
        if (isHavaNetWork) {
            showProgress(true, getString(R.string.comm_progress_syndata));

            new AsyncTask<Void, Void, Boolean>() {
                // isOffline holds doInBackground's result: true once every missing record set was
                // fetched, false after an exception. The success toast depends on it, but the
                // reload and refresh notification run in either case.
                protected void onPostExecute(Boolean isOffline) {
                    super.onPostExecute(isOffline);
                    showProgress(false, "");
                    syncing = false;
                    if (isOffline) {
                        ToastHelper.showToast(context, getString(R.string.weixin_loadingsuccess));
                    }
                    CommonUtil.logDebug("msg", " 下载历史数据 recIds: " + isOffline);
                    // Reloading through loadWxItem resets the view to the last page, so newly
                    // downloaded records are shown.
                    loadWxItem();
                    notifyRefresh();
                }

                protected Boolean doInBackground(Void[] isOffline) {
                    try {
                        Map<String, Object> args = new HashMap<String, Object>();

                        String wxId = wxItem.getVisitorId();


                        args.put("wxId", wxId);

                        // The server answers with the list of record-set ids for this visitor; a
                        // bean that is not a List skips the download loop.
                        KsMessage message = (KsMessage) ServerApi.request("wx_getLastRecordList", args);
                        int code = message.getCode();
                        if (code != 8) {
                            throw new ServerException(code);
                        }

                        Object obj = message.getBean();
                        CommonUtil.logDebug("msg", " 下载历史数据 bean: " + obj);
                        if (obj instanceof List) {
                            List<Long> recIds = (List<Long>) obj;
                            for (Long recId : recIds) {
                                List<WxDialogRecordForm> availRecords = getRecordDao().findWxRecords(recId);
                                // Downloads only the record sets that have no local rows. Sets
                                // already stored are not refreshed by this loop.
                                if (availRecords == null || availRecords.size() <= 0) {
                                    downloadRecords(wxId, recId);
                                }
                            }
                        }

                        // Notifies the controller from the background thread; notifyRefresh in
                        // onPostExecute notifies it again.
                        DialogController.getInstance().onRecordsSynced(wxItem.getRecId());
                        return true;
                    } catch (Exception e) {
                        CommonUtil.logError("下载历史数据", e);
                        ToastHelper.showException(context, e);
                    }
                    return false;
                }
            }.execute(new Void[0]);
        } else {
            syncing = false;
            DialogUtil.showNetworkSettingsDialog(this);
        }
    }

    /**
     * 点击事件处理
     */
    public void clickHandler(View paramView) {
        switch (paramView.getId()) {

            case R.id.wxDelete:
                FrameDialog dialog = new FrameDialog(context, getString(R.string.chatrecord), "是否要删除本地所有消息记录") {
                    @Override
                    public void onOkClick() {
                        super.onOkClick();
                        String wxId = wxItem.getVisitorId();
                        getService().deleteWxRecord(wxId);
                        CommonUtil.logDebug("msg", "删除微信消息记录wxId:" + wxId);
                        loadWxItem();
                        notifyRefresh();
                    }
                };
                break;
            case R.id.wxPrepage:
                // Decrements and then clamps at 1. For example, on page 1 the decrement gives 0,
                // so the page stays at 1.
                int prePage = --pageIndex;
                if (prePage < 1) {
                    prePage = 1;
                }
                pageIndex = prePage;

                reloadPage();

                break;
            case R.id.wxNextpage:

                // No upper bound is checked here. A page beyond the total is passed to the query,
                // and loadPage adopts the current page it reports.
                int nextPage = ++pageIndex;

                if (nextPage < 1) {
                    nextPage = 1;
                }
                pageIndex = nextPage;
                reloadPage();
                break;
            case R.id.chatLay:
            case R.id.chatImg:
            case R.id.chatText:
                // Opens the search screen for this visitor. Its result, delivered with result code
                // 600, is handled in onActivityResult.
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("wxId", wxItem.getVisitorId());
                map.put("wxNick", wxItem.getName());
                AppUtil.startActivityForResultWithData(this, map, WeixinChatQueryActivity.class);
                break;
        }
    }

    /**
     * Fetches the repository lazily from ServiceManager's upload service and caches it in the
     * field.
     */
    public ChatRepository getService() {
        if (service == null) {
            service = ServiceManager.getInstance().getUploadService();
        }
        return service;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 600 carries a chosen record, whose map holds "id", "recId" and
        // "addTime".
        if (resultCode == 600) {
            try {
                Map<String, Object> result = (Map<String, Object>) data.getSerializableExtra("data");

                if (result == null) {
                    return;
                }

                Long id = (Long) result.get("id");
                Long recId = (Long) result.get("recId");
                Date addTime = (Date) result.get("addTime");

                // Computes which 50-record page holds the chosen record, then loadPage(id) opens
                // that page positioned at the record with that id.
                int pageNo = getService().findWxRecordPageIndex(wxItem.getVisitorId(), recId, addTime, 50);

                CommonUtil.logDebug("msg", "查找微信对话记录所在的页数 pageIndex:" + pageNo);

                pageIndex = pageNo;

                loadPage(id);

            } catch (Exception localException) {
                CommonUtil.logError("mainActivity onActivityResult出错", localException);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu item appears only when the AF_RO_REC feature is present, but the method returns
        // true either way.
        if (getDataCache().hasFeature(FeatureFlag.AF_RO_REC.name())) {
            MenuItem item = menu.add(R.string.chath_cruise);

            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items the base class handles stop here. Any other selection, which can only be the
        // single item added above, starts a sync.
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        CommonUtil.logEvent(context, "weixin_record_sync");
        syncHistory();
        return true;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> temp, View paramView, int position, long paramLong) {
        // The adapter position is shifted down by one before looking up the record.
        Object item = pageList.getItemAt(position - 1);

        if (item instanceof WxDialogRecordForm) {
            WxDialogRecordForm record = (WxDialogRecordForm) item;
            int recType = record.getRecType();
            String showType = MessageUtil.getWxMsgType(record.getContent(), recType);
            // The message menu opens only for records whose type is not 3 and whose content
            // resolves to "text". Returning false leaves the long-click unconsumed.
            if (3 != recType && "text".equalsIgnoreCase(showType)) {
                MessageMenuDialog2 dialog = new MessageMenuDialog2(context, record, wxItem.getName(), null);
                dialog.show();
            }
        }
        return false;
    }
}
