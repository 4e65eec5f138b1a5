package android.jalsavel.zap.dialog;

import android.comm.exception.ServerException;
import cn.jalsavel.utils.NumberUtils;
import android.comm.util.SharedPrefsUtil;
import android.content.Intent;
import android.jalsavel.R;
import android.jalsavel.activity.HelpAboutusActivity;
import android.jalsavel.activity.edite.WeixinInsertNumActivity;
import android.jalsavel.adapter.VisitorPageAdapter;
import android.jalsavel.alert.NotificationHelper;
import android.jalsavel.chat.DialogController;
import android.jalsavel.dialog.DialogUtil;
import android.jalsavel.dialog.ToastHelper;
import android.jalsavel.model.ChildItem;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.HtmlUtils;
import android.jalsavel.util.HttpManager;
import android.jalsavel.zap.MainActivity2014;
import android.jalsavel.activity.WeixinDialogPage;
import android.jalsavel.zap.listview.WXLastListView;
import android.jalsavel.zap.listview.WXVisitorListView;
import android.jalsavel.zap.listview.WXWaitListView;
import android.jalsavel.zap.pullrefresh.WXLastRefreshView;
import android.jalsavel.zap.pullrefresh.WXVisitorRefreshView;
import android.jalsavel.zap.pullrefresh.WXWaitRefreshView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.comm.QueryResult;
import cn.jalsavel.web.form.weixin.WxDialogRecordForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;
import cn.jalsavel.web.form.weixin.WxVisitorWaitingForm;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 微信访客界面
 */
public class WeixinVisitorFragment extends BaseFragment implements OnPageChangeListener, OnEditorActionListener {

    /**
     * These indices match the order in which initViews adds pages to pageViews, and so the
     * ViewPager positions. pageCount always holds one of them for the current page.
     */
    private static final int TAB_LAST = 0;
    private static final int TAB_VISITOR = 1;//对话中
    private static final int TAB_WAIT = 2;

    private Long wxRecId;

    private String queryName;
    private TextView searchInput;

    private TextView sysMenuView;

    // 选项卡
    private RadioButton tabLastButton;
    private RadioButton tabVisitorButton;
    private RadioButton tabWaitButton;

    private WXLastRefreshView lastRefreshView;
    private WXVisitorRefreshView visitorRefreshView;
    private WXWaitRefreshView waitRefreshView;

    private WXLastListView lastListView;
    private WXVisitorListView visitorList;
    private WXWaitListView waitList;

    private ImageView waitAlertImage;
    private ImageView visitorAlertImage;

    /**
     * These are lastRecIds the user marked as handled. They are filtered out of every wait-list
     * result until onWaitDialogRemoved drops them.
     */
    private Set<Long> hiddenRecIds = new HashSet<Long>();

    public WeixinVisitorFragment() {
        layoutId = R.layout.zap_mainpage_weixin;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initIndicator();

        // pageCount is set to the visitor tab before the pager moves there, so onPageSelected
        // starts its animation and colour reset from that tab. The visitor tab is the start page.
        pageCount = 1;
        selectTab(tabVisitorButton);
        viewPager.setCurrentItem(pageCount);
    }

    private void initViews() {
        pageViews = new ArrayList<View>();

        View lastView = getInflater().inflate(R.layout.zap_wx_lastlist, null);
        View visitorView = getInflater().inflate(R.layout.zap_wx_visitorlist, null);
        View waitView = getInflater().inflate(R.layout.zap_wx_waitlist, null);

        pageViews.add(lastView);
        pageViews.add(visitorView);
        pageViews.add(waitView);

        lastRefreshView = (WXLastRefreshView) lastView.findViewById(R.id.lastVisitor);
        searchInput = (TextView) lastView.findViewById(R.id.searchInput);
        View.OnClickListener searchListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickHandler(v);
            }
        };
        lastView.findViewById(R.id.searchButton).setOnClickListener(searchListener);
        lastView.findViewById(R.id.cancleButton).setOnClickListener(searchListener);
        // BOTH enables pull-down to refresh and pull-up to load the next page. The query callbacks
        // narrow this once the data runs out.
        lastRefreshView.setShowIndicator(false);
        lastRefreshView.setMode(Mode.BOTH);
        lastRefreshView.setOnRefreshListener(new OnRefreshListener2<ExpandableListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                if (!CommonUtil.isNetworkAvailable(getHostActivity())) {
                    ToastHelper.showToast(WeixinVisitorFragment.this.getHostActivity(), getString(R.string.network_disconnect));
                    lastRefreshView.onRefreshComplete();
                } else {

                    // 下拉刷新查询最近联系微信访客
                    new AsyncTask<Long, Void, List<WxVisitorDialogForm>>() {

                        @Override
                        protected List<WxVisitorDialogForm> doInBackground(Long... params) {
                            List<WxVisitorDialogForm> result = null;
                            try {
                                // false builds the parameters for the first page. The pull-up path
                                // passes true for the next page.
                                Map<String, Object> params2 = lastListView.buildQueryParams(false);
                                params2.put("queryName", queryName);
                                result = queryLastLinks(params2);
                            } catch (Throwable e) {
                                ToastHelper.showException(getHostActivity(), e);
                                CommonUtil.logError("下拉刷新最近联系微信访客失败！", e);
                            }
                            return result;
                        }

                        @Override
                        protected void onPostExecute(List<WxVisitorDialogForm> result) {
                            onQueried(result);
                        }

                        protected void onQueried(List<WxVisitorDialogForm> result) {
                            super.onPostExecute(result);
                            lastRefreshView.onRefreshComplete();
                            if (result != null) {
                                CommonUtil.logInfo("oc", "下拉刷新查询最近联系微信访客  result:" + result.size());
                                lastListView.updateData(result);

                                // A page under 50 rows is taken as the end of the data, so only
                                // pull-down stays enabled. A full page keeps pull-up for loading
                                // more.
                                if (result.size() < 50) {
                                    lastRefreshView.setMode(Mode.PULL_FROM_START);
                                } else {
                                    lastRefreshView.setMode(Mode.BOTH);
                                }
                            }
                        }
                    }.execute();

                }//end if isNetworkAvailable
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                if (!CommonUtil.isNetworkAvailable(getHostActivity())) {
                    ToastHelper.showToast(WeixinVisitorFragment.this.getHostActivity(), getString(R.string.network_disconnect));
                    lastRefreshView.onRefreshComplete();
                    return;
                }

                // Skips the request when the page info from the last query says nothing remains.
                if (!lastListView.hasMore()) {
                    ToastHelper.showToast(WeixinVisitorFragment.this.getHostActivity(), "暂无更多记录！");
                    lastRefreshView.onRefreshComplete();
                    return;
                }

                new AsyncTask<Long, Void, List<WxVisitorDialogForm>>() {

                    @Override
                    protected List<WxVisitorDialogForm> doInBackground(Long... params) {
                        List<WxVisitorDialogForm> result = null;
                        try {
                            Map<String, Object> params2 = lastListView.buildQueryParams(true);
                            params2.put("queryName", queryName);
                            result = queryLastLinks(params2);
                        } catch (Throwable e) {
                            ToastHelper.showException(getHostActivity(), e);
                            CommonUtil.logError("加载更多最近联系微信访客失败！", e);
                        }
                        return result;
                    }

                    @Override
                    protected void onPostExecute(List<WxVisitorDialogForm> result) {
                        onQueried(result);
                    }

                    protected void onQueried(List<WxVisitorDialogForm> result) {
                        super.onPostExecute(result);
                        lastRefreshView.onRefreshComplete();
                        if (result != null) {
                            CommonUtil.logInfo("oc", "加载更多最近联系微信访客  result:" + result.size());
                            lastListView.updateData(result);
                            lastListView.onLoadMoreFinished();
                        }
                    }
                }.execute();
            }
        });

        visitorRefreshView = (WXVisitorRefreshView) visitorView.findViewById(R.id.visitorList);
        visitorRefreshView.setShowIndicator(false);
        visitorRefreshView.setOnRefreshListener(new OnRefreshListener<ExpandableListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                if (!CommonUtil.isNetworkAvailable(getHostActivity())) {
                    ToastHelper.showToast(WeixinVisitorFragment.this.getHostActivity(), getString(R.string.network_disconnect));
                    visitorRefreshView.onRefreshComplete();
                    return;
                }

                new AsyncTask<Long, Void, List<WxVisitorDialogForm>>() {

                    @Override
                    protected List<WxVisitorDialogForm> doInBackground(Long... params) {
                        List<WxVisitorDialogForm> result = null;
                        try {
                            CommonUtil.logInfo("oc", "下拉刷新查询对话中微信访客");
                            Thread.sleep(500);
                            result = queryTempDialogs();
                        } catch (Throwable e) {
                            ToastHelper.showException(getHostActivity(), e);
                            CommonUtil.logError("下拉刷新查询对话中微信访客失败！", e);
                        }
                        return result;
                    }

                    @Override
                    protected void onPostExecute(List<WxVisitorDialogForm> result) {
                        onQueried(result);
                    }

                    protected void onQueried(List<WxVisitorDialogForm> result) {
                        super.onPostExecute(result);
                        visitorRefreshView.onRefreshComplete();
                        if (result != null) {
                            visitorList.updateData(result);
                        }
                    }
                }.execute();
            }
        });

        waitRefreshView = (WXWaitRefreshView) waitView.findViewById(R.id.waitVisitor);
        waitRefreshView.setShowIndicator(false);
        waitRefreshView.setMode(Mode.BOTH);
        waitRefreshView.setOnRefreshListener(new OnRefreshListener2<ExpandableListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                if (!CommonUtil.isNetworkAvailable(getHostActivity())) {
                    ToastHelper.showToast(WeixinVisitorFragment.this.getHostActivity(), getString(R.string.network_disconnect));
                    waitRefreshView.onRefreshComplete();
                    return;
                }

                new AsyncTask<Long, Void, List<WxVisitorDialogForm>>() {

                    @Override
                    protected List<WxVisitorDialogForm> doInBackground(Long... params) {
                        List<WxVisitorDialogForm> result = null;
                        try {
                            CommonUtil.logInfo("oc", "下拉刷新查询等待接入微信访客");
                            Thread.sleep(500);
                            Map<String, Object> params2 = waitList.buildQueryParams(false);
                            result = queryWaitVisitors(params2);
                        } catch (Throwable e) {
                            ToastHelper.showException(getHostActivity(), e);
                            CommonUtil.logError("下拉刷新等待接入微信访客失败！", e);
                        }
                        return result;
                    }

                    @Override
                    protected void onPostExecute(List<WxVisitorDialogForm> result) {
                        onQueried(result);
                    }

                    protected void onQueried(List<WxVisitorDialogForm> result) {
                        super.onPostExecute(result);
                        waitRefreshView.onRefreshComplete();

                        // Rows whose lastRecId was marked handled locally are filtered out before
                        // display.
                        List<WxVisitorDialogForm> list = new ArrayList<WxVisitorDialogForm>();
                        if (result != null) {
                            for (WxVisitorDialogForm wvdf : result) {
                                if (!hiddenRecIds.contains(wvdf.getLastRecId())) {
                                    list.add(wvdf);
                                }
                            }
                            CommonUtil.logInfo("oc", "下拉刷新查询等待接入微信访客  result:" + result.size() + "  list:" + list.size());
                            waitList.updateData(list);

                            if (list.size() < 50) {
                                waitRefreshView.setMode(Mode.PULL_FROM_START);
                            } else {
                                waitRefreshView.setMode(Mode.BOTH);
                            }

                            // After a successful pull-down the waiting count is reset to 0 and
                            // both the tab badge and the page badge are cleared. A failed query
                            // (null result) leaves them as they were.
                            SharedPrefsUtil.putValue(getHostActivity(), "wx_waitnum", 0);
                            ((MainActivity2014) getHostActivity()).refreshAlertsForTab();
                            showWaitAlert(false);
                        }

                    }
                }.execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                if (!CommonUtil.isNetworkAvailable(getHostActivity())) {
                    ToastHelper.showToast(WeixinVisitorFragment.this.getHostActivity(), getString(R.string.network_disconnect));
                    waitRefreshView.onRefreshComplete();
                    return;
                }

                if (!waitList.hasMore()) {
                    ToastHelper.showToast(WeixinVisitorFragment.this.getHostActivity(), "暂无更多记录！");
                    waitRefreshView.onRefreshComplete();
                    return;
                }

                new AsyncTask<Long, Void, List<WxVisitorDialogForm>>() {

                    @Override
                    protected List<WxVisitorDialogForm> doInBackground(Long... params) {
                        List<WxVisitorDialogForm> result = null;
                        try {
                            Map<String, Object> params2 = waitList.buildQueryParams(true);
                            result = queryWaitVisitors(params2);
                        } catch (Throwable e) {
                            ToastHelper.showException(getHostActivity(), e);
                            CommonUtil.logError("加载更多等待接入微信访客失败！", e);
                        }
                        return result;
                    }

                    @Override
                    protected void onPostExecute(List<WxVisitorDialogForm> result) {
                        onQueried(result);
                    }

                    protected void onQueried(List<WxVisitorDialogForm> result) {
                        super.onPostExecute(result);
                        waitRefreshView.onRefreshComplete();

                        List<WxVisitorDialogForm> list = new ArrayList<WxVisitorDialogForm>();
                        if (result != null) {
                            for (WxVisitorDialogForm wvdf : result) {
                                if (!hiddenRecIds.contains(wvdf.getLastRecId())) {
                                    list.add(wvdf);
                                }
                            }
                            CommonUtil.logInfo("oc", "加载更多等待接入微信访客  result:" + result.size() + " list:" + list.size());
                            waitList.updateData(list);
                        }
                    }
                }.execute();
            }
        });

        // The refresh listeners above only read these fields when a refresh fires, which happens
        // after these assignments.
        lastListView = (WXLastListView) lastRefreshView.getRefreshableView();

        visitorList = (WXVisitorListView) visitorRefreshView.getRefreshableView();
        waitList = (WXWaitListView) waitRefreshView.getRefreshableView();

        visitorList.setParentView(visitorRefreshView);
        visitorList.setEmptyView(visitorView.findViewById(R.id.emptyView));

        waitList.setParentView(waitRefreshView);
        waitList.setEmptyView(waitView.findViewById(R.id.emptyView));

        // getView() is available here because onActivityCreated runs after the fragment's view is
        // created.
        visitorAlertImage = (ImageView) this.getView().findViewById(R.id.tabVisitorListAlert);
        visitorAlertImage.setVisibility(View.GONE);
        waitAlertImage = (ImageView) this.getView().findViewById(R.id.tabWaitVisitorAlert);
        // This must follow the assignment of waitAlertImage, which showWaitAlert uses.
        updateWaitAlert();

        viewPager = (ViewPager) getView().findViewById(R.id.pager);
        VisitorPageAdapter pageAdapter = new VisitorPageAdapter(pageViews);
        viewPager.setAdapter(pageAdapter);

        viewPager.setOnPageChangeListener(this);

        tabLastButton = (RadioButton) this.getView().findViewById(R.id.tabLastVisitor);
        tabVisitorButton = (RadioButton) this.getView().findViewById(R.id.tabVisitorList);
        tabWaitButton = (RadioButton) this.getView().findViewById(R.id.tabWaitVisitor);

    }

    /**
     * 同步对话信息
     */
    public void syncDialogs() {
        // The dialogs cached by queryTempDialogs are the source here. A null cache is treated as
        // empty, which clears the visitor list.
        List<WxVisitorDialogForm> dialogs = getCustomerManager().getWxDialogs();
        if (dialogs == null) {
            dialogs = new ArrayList<WxVisitorDialogForm>();
        }
        visitorList.updateData(dialogs);

        final List<Long> recIds = new ArrayList<Long>();
        for (WxVisitorDialogForm form : dialogs) {
            recIds.add(form.getLastRecId());
        }
        // If the dialog shown in the chat window is no longer among the current dialogs, the
        // window is told it has ended.
        if (wxRecId != null && !recIds.contains(wxRecId)) {
            Map<String, Object> actionParams = new HashMap<String, Object>();
            actionParams.put("wxRecId", wxRecId);
            AppUtil.sendBroadcastWithData(getHostActivity(), "action.wx.endSuccess", actionParams);
        }

        // Both tasks drain the same recIds list, each taking the head item in turn, so the two
        // tasks share the dialogs instead of each fetching every dialog. On a serial executor the
        // first task drains the list and the second finds it empty.
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                downloadDialogRecords(recIds, "线程一");
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                onDownloadFinished(result);
            }

            protected void onDownloadFinished(Boolean result) {
                super.onPostExecute(result);
            }
        }.execute();

        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                downloadDialogRecords(recIds, "线程二");
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                onDownloadFinished(result);
            }

            protected void onDownloadFinished(Boolean result) {
                super.onPostExecute(result);
            }
        }.execute();

    }

    /**
     * 逐个下载对话的所有消息记录（递归处理列表中的recId）
     */
    public void downloadDialogRecords(List<Long> recIds, String caller) {
        // Each call removes one recId from the head of the list and recurses on the rest, so the
        // recursion depth equals the number of ids. The list passed in is consumed. Any exception
        // or a non-8 server code is caught below, which stops the remaining ids for this caller. A
        // null QueryResult also ends the chain without recursing.
        try {
            final Long recId;
            synchronized (recIds) {
                if (recIds.isEmpty()) {
                    CommonUtil.logInfo("msg", caller + "下载微信对话记录结束");
                    return;
                }

                // 从list中取出id
                recId = recIds.remove(0);
            }
            CommonUtil.logInfo("msg", caller + "下载微信对话记录开始 recId:" + recId);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("recId", recId);
            // Integer.MAX_VALUE as page size asks for every record of the dialog in a single page.
            params.put("pageSize", Integer.MAX_VALUE);
            KsMessage message = (KsMessage) HttpManager.callCoreWithParams("wx_queryTempDialogRecords", params);
            // Code 8 is the only code treated as success. This check is repeated in
            // queryLastLinks, queryTempDialogs and queryWaitVisitors.
            if (message.getCode() != 8) {
                // 查询失败!
                throw new ServerException(message.getCode());
            }
            QueryResult qr = (QueryResult) message.getBean();
            if (qr != null) {
                // 获得对话记录
                List<WxDialogRecordForm> records = qr.getResultlist();

                if (records != null && records.size() > 0) {
                    // 保存对话的消息记录
                    CommonUtil.logInfo("msg", "下载微信访客(临时)对话记录  records:" + records.size());
                    getSessionManager().saveWxRecords(recId, records);
                    // Records are saved on this background thread, but the list item is updated
                    // through post so the view change runs on the UI thread. It reads the last
                    // saved record at that point.
                    visitorList.post(new Runnable() {
                        @Override
                        public void run() {
                            WxDialogRecordForm wdf = getSessionManager().findLastWxRecord(recId);
                            updateDialogItem(wdf);
                        }
                    });
                    CommonUtil.logInfo("msg", caller + "下载微信对话记录完成 recId:" + recId);

                    // The open chat window (wxRecId) is told to reload only when its own dialog
                    // has just been downloaded.
                    if (NumberUtils.isEqualsLong(recId, wxRecId)) {
                        Map<String, Object> params2 = new HashMap<String, Object>();
                        params2.put("wxRecId", recId);
                        AppUtil.sendBroadcastWithData(getHostActivity(), "action.wx.refreshPage", params2);
                    }
                }

                // Recursion continues even when a dialog had no records, so empty dialogs do not
                // stop the chain.
                downloadDialogRecords(recIds, caller);
            }
        } catch (Throwable e) {
            CommonUtil.logError("执行下载微信访客对话记录出错", e);
        }
    }

    /**
     * 微信新到一个对话中访客
     *
     * @param visitor
     */
    public void onNewDialog(WxVisitorDialogForm visitor) {
        try {
            visitorList.addItem(visitor, false);
            // The page badge is raised only when the user is not already on the dialog tab.
            if (pageCount != TAB_VISITOR) {
                showVisitorAlert(true);
            }
            visitorList.notifyAlert("newDia");
            visitorList.markNew(visitor.getLastRecId(), visitor.getWxId());

            // 通知栏显示，闪动
            NotificationHelper.getInstance().showMessageNotification(getHostActivity(), visitor.getLastRecId(),
                    "您有一个新到对话 ", 4);
        } catch (Exception e) {
            CommonUtil.logError("微信新到一个对话中访客出错！", e);
        }
    }

    /**
     * 微信对话已结束
     *
     * @param recId
     */
    public void onVisitorEnded(Long recId) {
        visitorList.removeItem(recId, true);
        updateVisitorAlert();
        // The last-visitors list is reloaded only while it is the current page.
        if (pageCount == TAB_LAST) {
            loadLastVisitors();
        }
    }

    /**
     * 更新微信访客界面某个item
     */
    public void updateDialogItem(WxDialogRecordForm wdf) {
        if (wdf != null) {
            try {
                Long recId = wdf.getRecId();
                ChildItem item = visitorList.findItem(recId);
                if (item != null) {
                    // Local status 10 marks the dialog as successful. Every other status,
                    // including an absent one, clears the flag.
                    if (NumberUtils.isEqualsInt(10, wdf.getLocalStatus())) {
                        item.setLocalMark(true);
                    } else {
                        item.setLocalMark(false);
                    }
                    item.setContent(HtmlUtils.getWxRecordText(wdf));
                    visitorList.refreshView();
                }
            } catch (Exception e) {
                CommonUtil.logError("更新微信对话访客item出错！", e);
            }
        }

    }

    public void updateDialogTitle(Long recId, String title, String preTitle) {
        try {
            // 子标题
            if (!CommonUtil.isEmpty(preTitle)) {
                // A sub-title is prefixed in front of the title. For example, preTitle "A" with
                // title "B" gives "A(B)".
                title = preTitle + "(" + title + ")";
            }

            // The last and wait lists are updated only when their tab is current, while the
            // visitor list is always updated.
            if (pageCount == TAB_LAST) {
                ChildItem item = lastListView.findItem(recId);
                if (item != null) {
                    item.setName(title);
                    lastListView.refreshView();
                }
            } else if (pageCount == TAB_WAIT) {
                ChildItem item = waitList.findItem(recId);
                if (item != null) {
                    item.setName(title);
                    waitList.refreshView();
                }
            }

            ChildItem item = visitorList.findItem(recId);
            if (item != null) {
                item.setName(title);
                visitorList.refreshView();
            }

        } catch (Exception e) {
            CommonUtil.logError("更新微信对话访客item出错！", e);
        }
    }

    /**
     * 微信新到一条消息
     *
     * @param message
     */
    public void onNewMessage(WxDialogRecordForm message) {
        try {
            Long recId = message.getRecId();
            // Messages for a recId that is not in the visitor list are ignored.
            ChildItem item = visitorList.findItem(recId);
            if (item != null) {
                // recType 1 records raise the alert, the busy auto-reply and a notification. Any
                // other type only updates the item's last message text.
                if (1 == message.getRecType().intValue()) {
                    item.setAlert(true);
                    item.setContent(HtmlUtils.getWxRecordText(message));
                    visitorList.refreshView();// reload
                    visitorList.addAlert(recId);
                    if (pageCount != TAB_VISITOR) {
                        showVisitorAlert(true);
                    }
                    visitorList.notifyAlert("newViMsg");

                    // The auto-reply runs on a background thread, which catches and logs any
                    // failure, including an InterruptedException from its delay.
                    final Long replyRecId = recId;
                    final String replyName = item.getName();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                sendBusyAutoReply(replyRecId, replyName);
                            } catch (Exception e) {
                                CommonUtil.logError("微信新到一条消息出错！", e);
                            }
                        }
                    }).start();

                    String content = HtmlUtils.decodeContent(message.getContent());

                    NotificationHelper.getInstance().showMessageNotification(getHostActivity(), recId,
                            HtmlUtils.escapeText(content), 5);
                } else {
                    item.setContent(HtmlUtils.getWxRecordText(message));
                    visitorList.refreshView();// reload
                }
            }

        } catch (Exception e) {
            CommonUtil.logError("微信新到一条消息出错！", e);
        }
    }

    /**
     * 若客服状态为离开或忙碌且开启了忙碌自动回复，则发送自动回复消息
     */
    private void sendBusyAutoReply(Long recId, String content) throws InterruptedException {
        // Status 2 or 3 is the away or busy state per the method doc. The busy-reply preference
        // defaults to on when it has never been set.
        Integer curStatus = loadCustomerInfo().getStatus();// 当前客服状态
        if ((NumberUtils.isEqualsInt(curStatus, 2) || NumberUtils.isEqualsInt(curStatus, 3))
                && SharedPrefsUtil.getValue(getHostActivity(), "ar_busyResponse_on", true)) {
            // This sleep blocks the calling background thread for 800 ms before the reply is
            // sent.
            Thread.sleep(800L);
            String arContent = SharedPrefsUtil.getValue(getHostActivity(), "ar_busyResponse",
                    getString(R.string.ar_busyResponseDefault));
            // The reply is sent only when the configured text is not blank (CommonUtil.isBlank).
            if (!CommonUtil.isBlank(arContent)) {
                // 发送自动回复消息
                WxDialogRecordForm wxRecord = DialogController.getInstance().sendWxMessage(recId, content, arContent);
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("wxRecord", wxRecord);
                AppUtil.sendBroadcastWithData(getHostActivity(), "action.wx.newRecordOnlyPage", params);
            }
        }
    }

    /**
     * 已有客服接入，从等待列表中删除该访客
     */
    public void onWaitDialogRemoved(Long recId) {
        // Once another customer has taken the visitor, the id no longer needs to be filtered, so
        // it leaves the hidden set.
        hiddenRecIds.remove(recId);
        if (pageCount == TAB_WAIT) {
            waitList.removeItem(recId, true);
        } else {
            // Off the wait tab, the badge is cleared only when the stored waiting count is already
            // zero or below.
            int waitNum = SharedPrefsUtil.getValue(getHostActivity(), "wx_waitnum", 0);
            if (waitNum <= 0) {
                showWaitAlert(false);
            }
        }
    }

    /**
     * 微信有新的对话请求
     */
    public void onVisitorWaiting() {
        NotificationHelper.getInstance().showMessageNotification(getHostActivity(), null, "访客等待您的接入", 6);
        waitList.notifyAlert("newDia");

        // On the wait tab the list is reloaded, which also resets the waiting count. Elsewhere
        // only the badge is shown.
        if (pageCount == TAB_WAIT) {
            loadWaitVisitors();
        } else {
            showWaitAlert(true);
        }
    }

    /**
     * The current tab's list is reloaded, and the dialog list is always refreshed, because its
     * data also feeds the cached dialogs.
     */
    public void onPageShown() {
        if (pageCount == TAB_LAST) {
            loadLastVisitors();
        } else if (pageCount == TAB_WAIT) {
            loadWaitVisitors();
        }
        refreshVisitorList();

        // 检查页面警告
        AppUtil.sendBroadcastWithData(getHostActivity(), "action.wx.checkAlert", null);
    }

    public ChildItem findDialogItem(Long recId) {
        return visitorList.findItem(recId);// 参数id即为recId
    }

    public void openDialogWindow(Long recId, Map<String, Object> params) {
        // The id is kept so that syncDialogs and downloadDialogRecords can notify this window
        // about its own dialog.
        wxRecId = recId;

        List<Integer> flags = new ArrayList<Integer>();
        flags.add(262144);
        AppUtil.startActivityWithFlags(getHostActivity(), params, flags, WeixinDialogPage.class);
    }

    public void openChat(Long recId) {
        ChildItem item = this.visitorList.findItem(recId);// 参数id即为recId
        // An unknown recId opens nothing. The toast appears only in debug mode.
        if (item == null) {
            if (CommonUtil.debugMode) {
                ToastHelper.showLongToast(getHostActivity(), "根据recId打开微信聊天窗口失败，item为空");
            }
        } else {
            // The alert is cleared before the window opens, so the badge count no longer includes
            // this dialog.
            item.setAlert(false);
            visitorList.removeAlert(recId);
            visitorList.refreshView();

            // 把actionParams传给微信对话窗口
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("wxItem", item);

            AppUtil.startActivityWithData(getHostActivity(), params, WeixinDialogPage.class);
        }

        if (pageCount == TAB_LAST) {
            loadLastVisitors();
        }

    }

    public void selectVisitorTab() {
        onTabClicked(tabVisitorButton);
    }

    /**
     * Shows the wait badge from the stored waiting count and returns whether it is positive.
     */
    public boolean updateWaitAlert() {
        int waitNum = SharedPrefsUtil.getValue(getHostActivity(), "wx_waitnum", 0);
        showWaitAlert(waitNum > 0);
        return waitNum > 0;
    }

    public void showWaitAlert(boolean visible) {
        if (visible) {
            waitAlertImage.setVisibility(View.VISIBLE);
        } else {
            waitAlertImage.setVisibility(View.GONE);
        }
    }

    public boolean updateVisitorAlert() {
        int alert = visitorList.getAlertSize();
        showVisitorAlert(alert > 0);
        return alert > 0;
    }

    /**
     * 清除指定访客的消息红色提示圆圈
     *
     * @param recId
     */
    public void clearDialogAlert(Long recId) {
        visitorList.removeAlert(recId);

        ChildItem item = visitorList.findItem(recId);
        if (item != null) {
            item.setAlert(false);
            visitorList.refreshView();
        }
    }

    public void showVisitorAlert(boolean visible) {
        // The dialog-tab badge is never shown while that tab is current.
        if (visible && pageCount != TAB_VISITOR) {
            visitorAlertImage.setVisibility(View.VISIBLE);
        } else {
            visitorAlertImage.setVisibility(View.GONE);
        }
    }

    public boolean hasAnyAlert() {

        // Both updates run before the result is combined, so both badges are refreshed even when
        // the first already reports an alert.
        boolean waitAlert = updateWaitAlert();
        boolean visitorAlert = updateVisitorAlert();
        return waitAlert || visitorAlert;
    }

    /**
     * 标记接待：在等待列表隐藏这个访客
     */
    public void markVisitorHandled(Long lastRecId) {
        // Hides the visitor from later wait-list results and lowers the waiting count by one,
        // clamped at zero. For example, a stored 0 becomes -1 and is saved as 0.
        hiddenRecIds.add(lastRecId);
        int waitNum = SharedPrefsUtil.getValue(getHostActivity(), "wx_waitnum", 0) - 1;
        if (waitNum < 0) waitNum = 0;
        SharedPrefsUtil.putValue(getHostActivity(), "wx_waitnum", waitNum);

        if (pageCount == TAB_WAIT) {
            waitList.removeItem(lastRecId, true);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Every editor action is consumed here without starting a search.
        return true;
    }

    // 执行查询
    private void onSearchAction() {
        hideKeyboard();
        String name = CommonUtil.toStr(searchInput.getText()).trim();
        queryName = name.length() == 0 ? null : name;
        // Only the last-visitors tab runs a query. The other tabs only hide the keyboard.
        if (pageCount == TAB_LAST) {
            loadLastVisitors();
        } else if (pageCount == TAB_VISITOR) {

        } else if (pageCount == TAB_WAIT) {

        }
    }

    // ********************ViewPager页面*********************************************************

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // The slide animation needs the old pageCount as its start position, so it is created
        // before pageCount is reassigned below.
        Animation animation = new TranslateAnimation(pageWidth * pageCount, pageWidth * arg0, 0, 0);

        RadioButton targetButton = null;
        // Resets the text colour of the tab being left, which is found from the old pageCount.
        if (pageCount == TAB_LAST) {
            targetButton = tabLastButton;
        } else if (pageCount == TAB_VISITOR) {
            targetButton = tabVisitorButton;
        } else if (pageCount == TAB_WAIT) {
            targetButton = tabWaitButton;
        }

        if (targetButton != null) {
            targetButton.setTextColor(getResources().getColor(R.color.tab_textcolor));
        }

        pageCount = arg0;
        if (arg0 == TAB_LAST) {

            targetButton = tabLastButton;

            lastRefreshView.setRefreshing();
            updateVisitorAlert();

        } else if (arg0 == TAB_VISITOR) {
            targetButton = tabVisitorButton;

            showVisitorAlert(false);
            visitorList.refreshView();

        } else if (arg0 == TAB_WAIT) {
            targetButton = tabWaitButton;

            // setRefreshing only has an effect on a visible view. When the wait page is not shown
            // yet, the list is loaded directly instead.
            if (waitRefreshView.isShown()) {
                waitRefreshView.setRefreshing();
            } else {
                loadWaitVisitors();
            }
            updateVisitorAlert();
        }

        if (targetButton != null) {
            selectTab(targetButton);
        }

        ((MainActivity2014) getHostActivity()).refreshAlertsForTab();
        viewPager.performClick();
        animation.setFillAfter(true);
        animation.setDuration(animationDuration);
        indicatorView.startAnimation(animation);

        hideKeyboard();
    }

    // ********************右上角菜单*****************************************************

    public void fillMainMenu(PopupWindow menuWindow, View menuView) {

        ImageView menuSysImg = (ImageView) menuView.findViewById(R.id.main_menu_btn_sys_img);
        TextView menuSysTxt = (TextView) menuView.findViewById(R.id.main_menu_btn_sys_text);
        ImageView menuPerletImg = (ImageView) menuView.findViewById(R.id.main_menu_btn_personalinfo_img);
        TextView menuPerletTxt = (TextView) menuView.findViewById(R.id.main_menu_btn_personalinfo_text);

        menuSysImg.setBackgroundResource(R.drawable.main_menu_reload);
        menuSysTxt.setText("刷新列表");

        menuPerletImg.setBackgroundResource(R.drawable.main_menu_wxset);
        menuPerletTxt.setText(getString(R.string.weixin_insernum));

        menuWindow.showAtLocation(viewPager, Gravity.BOTTOM, 0, 0);
        menuWindow.update();
    }

    public void clickMainMenuHandler(View view) {
        clickMainMenuHandler(view.getId());
    }

    public void clickMainMenuHandler(int resId) {
        switch (resId) {
            case R.id.main_menu_btn_sys:

                // The refresh menu item reloads only the list of the current tab.
                switch (pageCount) {
                    case TAB_LAST:
                        CommonUtil.logInfo("oc", "点击菜单-刷新列表");

                        setSysMenuView(sysMenuView, View.VISIBLE);
                        loadLastVisitors();

                        break;

                    case TAB_VISITOR:
                        CommonUtil.logInfo("oc", "点击菜单-刷新列表");
                        setSysMenuView(sysMenuView, View.GONE);
                        refreshVisitorList();

                        break;

                    case TAB_WAIT:

                        CommonUtil.logInfo("oc", "点击菜单-刷新列表");

                        setSysMenuView(sysMenuView, View.GONE);
                        loadWaitVisitors();

                        break;
                    default:
                        break;
                }

                break;

            case R.id.main_menu_btn_personalinfo:
                CommonUtil.logInfo("oc", "点击菜单-接入设置");

                Map<String, Object> params = new HashMap<String, Object>();
                params.put("title", getString(R.string.weixin_insernum));
                AppUtil.startActivityForResultWithData(getHostActivity(), params, WeixinInsertNumActivity.class);
                break;

            case R.id.main_menu_btn_help:
                CommonUtil.logInfo("oc", "点击菜单-更多");
                openActivity(HelpAboutusActivity.class);
                break;

            case R.id.main_menu_btn_switchaccount:
                CommonUtil.logInfo("oc", "点击菜单-切换账号");
                DialogUtil.confirmAccountLogout(getHostActivity());
                break;

            case R.id.main_menu_btn_exit:
                CommonUtil.logInfo("oc", "点击菜单-退出系统");
                DialogUtil.confirmAppExit(getHostActivity());
                break;
        }
    }

    private void openActivity(Class<?> c) {
        startActivity(new Intent(getHostActivity(), c).addFlags(262144));
    }

    /**
     * 加载最近联系微信访客 异步执行
     */
    public void loadLastVisitors() {
        // Delegates with -1 as the customer id.
        loadLastVisitorsByCustomer(-1);
    }

    public void loadLastVisitorsByCustomer(Integer customerId) {
        // Without a network nothing happens, with no toast.
        if (CommonUtil.isNetworkAvailable(getHostActivity())) {
            lastListView.setCustomerId(customerId);

            new AsyncTask<Long, Void, List<WxVisitorDialogForm>>() {

                @Override
                protected List<WxVisitorDialogForm> doInBackground(Long... params) {
                    List<WxVisitorDialogForm> result = null;
                    try {
                        CommonUtil.logInfo("oc", "查询最近联系微信访客");
                        Thread.sleep(500);
                        Map<String, Object> params2 = lastListView.buildQueryParams(false);
                        params2.put("queryName", queryName);
                        result = queryLastLinks(params2);
                    } catch (Throwable e) {
                        ToastHelper.showException(getHostActivity(), e);
                        CommonUtil.logError("查询最近联系微信访客失败！", e);
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(List<WxVisitorDialogForm> result) {
                    onQueried(result);
                }

                protected void onQueried(List<WxVisitorDialogForm> result) {
                    super.onPostExecute(result);
                    // A failed query is shown as an empty list rather than leaving the old rows.
                    if (result == null) {
                        result = new ArrayList<WxVisitorDialogForm>();
                    }
                    CommonUtil.logInfo("oc", "查询最近联系微信访客  result:" + result.size());
                    lastListView.updateData(result);
                }
            }.execute();
        }
    }

    private List<WxVisitorDialogForm> queryLastLinks(Map<String, Object> params) throws Exception {
        List<WxVisitorDialogForm> result;
        KsMessage message = (KsMessage) HttpManager.callCoreWithParams("wx_queryLastLinks", params);
        if (message.getCode() != 8) {
            // 查询失败!
            throw new ServerException(message.getCode());
        }

        // The bean is assumed to be a QueryResult. Its page size and total are stored on the list
        // for hasMore.
        QueryResult qr = (QueryResult) message.getBean();
        Integer pageSize = qr.getPageSize();
        Integer totalRecord = qr.getTotalrecord();
        CommonUtil.logInfo("msg", "查询最近联系微信访客 pageSize:" + pageSize + "  totalRecord:" + totalRecord);
        lastListView.setPageInfo(pageSize, totalRecord);
        result = qr.getResultlist();
        return result;
    }

    /**
     * 刷新对话中微信访客列表 异步执行
     */
    private void refreshVisitorList() {
        if (CommonUtil.isNetworkAvailable(getHostActivity())) {
            new AsyncTask<Long, Void, List<WxVisitorDialogForm>>() {

                @Override
                protected List<WxVisitorDialogForm> doInBackground(Long... params) {
                    List<WxVisitorDialogForm> result = null;
                    try {
                        CommonUtil.logInfo("oc", "刷新微信访客信息 ");

                        Thread.sleep(500);
                        result = queryTempDialogs();
                    } catch (Exception e) {
                        ToastHelper.showException(getHostActivity(), e);
                        CommonUtil.logError("刷新微信访客信息出错", e);
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(List<WxVisitorDialogForm> result) {
                    onQueried(result);
                }

                protected void onQueried(List<WxVisitorDialogForm> result) {
                    super.onPostExecute(result);
                    // A failed query clears the visitor list.
                    if (result == null) {
                        result = new ArrayList<WxVisitorDialogForm>();
                    }
                    CommonUtil.logInfo("oc", "刷新微信访客信息  result:" + result.size());
                    visitorList.updateData(result);
                }
            }.execute();
        }
    }

    private List<WxVisitorDialogForm> queryTempDialogs() throws Exception {
        KsMessage message = (KsMessage) HttpManager.callCore("wx_queryTempDialogs");
        if (message.getCode() != 8) {
            // 查询失败!
            throw new ServerException(message.getCode());
        }
        @SuppressWarnings("unchecked")
        List<WxVisitorDialogForm> result = (List<WxVisitorDialogForm>) message.getBean();
        CommonUtil.logInfo("oc", "刷新微信访客信息 infos:" + result.size());
        //缓存全局的客户对话信息
        getCustomerManager().setWxDialogs(result);
        return result;
    }

    /**
     * 加载等待接入微信访客 异步执行
     */
    private void loadWaitVisitors() {
        if (CommonUtil.isNetworkAvailable(getHostActivity())) {
            new AsyncTask<Long, Void, List<WxVisitorDialogForm>>() {

                @Override
                protected List<WxVisitorDialogForm> doInBackground(Long... params) {
                    List<WxVisitorDialogForm> result = null;
                    try {
                        CommonUtil.logInfo("oc", "查询等待接入微信访客");
                        Thread.sleep(500);
                        Map<String, Object> params2 = waitList.buildQueryParams(false);
                        result = queryWaitVisitors(params2);
                    } catch (Throwable e) {
                        ToastHelper.showException(getHostActivity(), e);
                        CommonUtil.logError("查询等待接入微信访客失败！", e);
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(List<WxVisitorDialogForm> result) {
                    onQueried(result);
                }

                protected void onQueried(List<WxVisitorDialogForm> result) {
                    super.onPostExecute(result);
                    boolean queried = result != null;
                    List<WxVisitorDialogForm> list = new ArrayList<WxVisitorDialogForm>();
                    // Rows whose lastRecId was marked handled locally are dropped before display.
                    if (result != null) {
                        for (WxVisitorDialogForm wvdf : result) {
                            if (!hiddenRecIds.contains(wvdf.getLastRecId())) {
                                list.add(wvdf);
                            }
                        }
                    } else {
                        result = new ArrayList<WxVisitorDialogForm>();
                    }
                    CommonUtil.logInfo("oc", "查询等待接入微信访客  result:" + result.size() + "  list:" + list.size());
                    waitList.updateData(list);

                    // Fewer than 50 shown rows is taken as the last page, so pull-up loading is
                    // turned off. Rows hidden by hiddenRecIds count against that size.
                    if (list.size() < 50) {
                        waitRefreshView.setMode(Mode.PULL_FROM_START);
                    } else {
                        waitRefreshView.setMode(Mode.BOTH);
                    }

                    // As in the pull-down path, the counter and badge are reset only when the
                    // query succeeded.
                    if (queried) {
                        SharedPrefsUtil.putValue(getHostActivity(), "wx_waitnum", 0);
                        ((MainActivity2014) getHostActivity()).refreshAlertsForTab();
                        showWaitAlert(false);
                    }
                }
            }.execute();
        }
    }

    /**
     * 查询等待接入微信访客，并转换为对话访客表单
     */
    private List<WxVisitorDialogForm> queryWaitVisitors(Map<String, Object> params2) throws Exception {

        // Converts each waiting form into the dialog form the wait list displays. It also records
        // the page info that waitList.hasMore relies on.
        List<WxVisitorDialogForm> result;
        KsMessage message = (KsMessage) HttpManager.callCoreWithParams("wx_queryWaitVisitor", params2);
        if (message.getCode() != 8) {
            // 查询失败!
            throw new ServerException(message.getCode());

        }
        QueryResult qr = (QueryResult) message.getBean();
        Integer pageSize = qr.getPageSize();
        Integer totalRecord = qr.getTotalrecord();
        CommonUtil.logInfo("msg", "等待接入微信访客 pageSize:" + pageSize + "  totalRecord:" + totalRecord);
        waitList.setPageInfo(pageSize, totalRecord);

        List<WxVisitorWaitingForm> list = qr.getResultlist();
        // A null server list yields null, not an empty list. The pull-down callers then skip the
        // update, while loadWaitVisitors clears the list.
        if (list == null) {
            result = null;
        } else {
            result = new ArrayList<WxVisitorDialogForm>();
            for (WxVisitorWaitingForm wvw : list) {
                WxVisitorDialogForm wvdf = new WxVisitorDialogForm();

                wvdf.setLastRecId(wvw.getLastRecId());
                wvdf.setPreRecid(wvw.getPreRecId());
                wvdf.setWxId(wvw.getWxId());
                wvdf.setWxNick(wvw.getWxNick());
                wvdf.setWxIcon(wvw.getWxIcon());
                wvdf.setRealName(wvw.getRealName());

                Integer curCusId = wvw.getCurCusId();
                Date tranTime = wvw.getTranTime();

                // The transfer is attributed to the current customer only when both the source
                // customer and the transfer time are present. Otherwise tranCsId is null.
                if (curCusId != null && tranTime != null) {
                    wvdf.setTranCsId(getCurrentCustomerId());
                } else {
                    wvdf.setTranCsId(null);
                }
                wvdf.setTranTime(tranTime);
                wvdf.setCurCusId(curCusId);

                // The wxCity field receives the secondary text for the item. With a source
                // customer it gets a transfer notice. Without one it gets the formatted last
                // message, or the real city when there is no last message.
                if (curCusId == null) {
                    String lastNews = wvw.getLastNews();
                    if (CommonUtil.isEmpty(lastNews)) {
                        wvdf.setWxCity(wvw.getWxCity());
                    } else {
                        WxDialogRecordForm wdr = new WxDialogRecordForm();
                        // The last message is wrapped as a recType 1 record stamped with the
                        // transfer time, so formatRecord renders it like a received message.
                        wdr.setRecType(1);
                        wdr.setSendTime(wvw.getTranTime());
                        wdr.setContent(lastNews);
                        wvdf.setWxCity(HtmlUtils.getWxRecordText(wdr));
                    }
                } else {
                    wvdf.setWxCity(getNickNameById(curCusId) + "转接给您一个对话");
                }

                result.add(wvdf);
            }

        }
        return result;
    }


    // *************************************************************

    /**
     * 选项卡被点击
     *
     * @param view
     */
    public void onTabClicked(View view) {
        int resId = view.getId();
        int arg0 = 0;
        // An unknown view id leaves arg0 at 0, which selects the last-visitors tab.
        if (resId == R.id.tabLastVisitor) {
            arg0 = 0;
        } else if (resId == R.id.tabVisitorList) {
            arg0 = 1;
        } else if (resId == R.id.tabWaitVisitor) {
            arg0 = 2;
        }

        // The animation is built from pageCount before setCurrentItem, because the pager's
        // onPageSelected callback also overwrites pageCount.
        Animation animation = new TranslateAnimation(pageWidth * pageCount, pageWidth * arg0, 0, 0);
        viewPager.setCurrentItem(arg0);
        animation.setFillAfter(true);
        animation.setDuration(animationDuration);
        indicatorView.startAnimation(animation);
        pageCount = arg0;

        setSysMenuView(sysMenuView, View.GONE);
    }

    /**
     * 界面元素被点击
     *
     * @param view
     */
    public void clickHandler(View view) {
        try {
            switch (view.getId()) {
                case R.id.cancleButton:
                    searchInput.setText("");
                    onSearchAction();
                    break;
                case R.id.searchButton:
                    onSearchAction();
                    break;
            }
        } catch (Exception e) {
            CommonUtil.logError("主界面事件监听出错！", e);
        }
    }

    public void setSysMenuView(TextView sysMenuView, int visibility) {
        if (sysMenuView != null) {

            // Only the first non-null view is kept in the field. Its visibility follows the
            // current tab and is visible only on the last-visitors tab.
            if (this.sysMenuView == null) {
                this.sysMenuView = sysMenuView;
            }
            if (pageCount == TAB_LAST) {
                sysMenuView.setVisibility(View.VISIBLE);
            } else {
                sysMenuView.setVisibility(View.GONE);
            }

        }

    }

    public void setWxRecId(Long wxRecId) {
        this.wxRecId = wxRecId;
    }

}
