package android.jalsavel.activity2014.emotion;

import android.comm.exception.ServerException;
import cn.jalsavel.utils.NumberUtils;
import android.comm.util.SharedPrefsUtil;
import android.content.Intent;
import android.graphics.Color;
import android.jalsavel.R;
import android.jalsavel.activity.setting.MoreActivity;
import android.jalsavel.activity2014.WeixinDialogPage;
import android.jalsavel.activity2014.WeixinLastVisitorView;
import android.jalsavel.activity2014.WeixinVisitorListView;
import android.jalsavel.activity2014.WeixinWaitVisitorView;
import android.jalsavel.activity2014.edite.WeixinInsertNumActivity;
import android.jalsavel.adapter.VisitorPageAdapter;
import android.jalsavel.dialog.DialogUtil;
import android.jalsavel.dialog.ToastHelper;
import android.jalsavel.alert.NotificationHelper;
import android.jalsavel.chat.DialogController;
import android.jalsavel.model.DialogItem;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.HtmlUtils;
import android.jalsavel.util.HttpManager;
import android.jalsavel.pulltorefresh.KSWxLastVisitorRefreshView;
import android.jalsavel.pulltorefresh.KSWxWaitVisitorRefreshView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.comm.QueryResult;
import cn.jalsavel.web.form.weixin.WxDialogRecordForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;
import cn.jalsavel.web.form.weixin.WxVisitorWaitingForm;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WeixinVisitorFragment extends BaseFragment implements ViewPager.OnPageChangeListener, TextView.OnEditorActionListener {
    
    private static final int TAB_LAST_VISITOR = 0;// 0:最近联系微信访客
    
    private static final int TAB_VISITOR_LIST = 1;// 1:微信访客
    
    private static final int TAB_WAIT_VISITOR = 2;// 2:等待接入微信访客
    
    private Long highlightRecId;// 当前微信对话的记录Id
    
    private String searchKeyword;// 最后联系微信访客查询关键字
    
    private TextView menuSysText;// 刷新菜单栏文字
    
    private View lastTabRefresh;// 微信最后访客刷新View
    
    private View visitorListRefresh;// 微信访客刷新View
    
    private View waitTabRefresh;// 微信等待访客View
    
    private RadioButton lastVisitorTab;// 最后联系微信访客tab
    
    private RadioButton visitorListTab;// 微信访客tab
    
    private RadioButton waitVisitorTab;// 等待接入微信访客tab
    
    private ImageView visitorListAlert;// 微信访客tab提醒图标
    
    private ImageView waitVisitorAlert;// 等待接入微信访客tab提醒图标
    
    private KSWxLastVisitorRefreshView lastVisitorRefreshView;// 微信最后访客刷新ListView
    
    private KSWxWaitVisitorRefreshView waitVisitorRefreshView;// 等待接入微信访客刷新ListView
    
    private WeixinLastVisitorView lastVisitorView;// 微信最后访客
    
    private WeixinVisitorListView visitorListView;// 微信访客
    
    private WeixinWaitVisitorView waitVisitorView;// 等待接入微信访客
    
    private EditText searchText;// 最后联系微信访客查询编辑框
    
    /**
     * Every wait-list load drops forms whose lastRecId is in this set. onWaitingVisitorTaken adds
     * ids, and onDialogRemoved removes them.
     */
    private Set<Long> handledRecIds;///下拉记录中包含的已接入的对话Id
    
    public WeixinVisitorFragment() {
        // The set is created here, so it exists before any view or task uses it.
        layoutId = R.layout.new2014_mainpage_weixin;
        handledRecIds=new HashSet<Long>();
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initIndicator();
        // tabCount is set before setCurrentItem. The onPageSelected that the switch fires then
        // treats the visitor list as both the old and the new tab, so the indicator animation
        // starts and ends at the same offset.
        tabCount = TAB_VISITOR_LIST;
        visitorListTab.setChecked(true);
        viewPager.setCurrentItem(tabCount);
    }
    
    /** 初始化选项卡 */
    private void initViews() {
        // 将要分页显示的View装入数组中
        pageViews = new ArrayList<>();
        View weixinLastPage = getInflater().inflate(R.layout.new2014_weixinlast, null);
        View weixinListPage = getInflater().inflate(R.layout.new2014_weixinlist, null);
        View weixinWaitPage = getInflater().inflate(R.layout.new2014_weixinwait, null);
        pageViews.add(weixinLastPage);
        pageViews.add(weixinListPage);
        pageViews.add(weixinWaitPage);
        
        lastVisitorRefreshView = (KSWxLastVisitorRefreshView) weixinLastPage.findViewById(R.id.lastVisitor);
        lastVisitorRefreshView.setShowIndicator(false);
        lastVisitorRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        lastVisitorRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
            @Override
            // 下拉刷新微信最后访客
            public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> pullToRefreshView) {
                if (!CommonUtil.isNetworkAvailable(getActivity())) {
                    ToastHelper.showToast(getActivity(), getString(R.string.network_disconnect));
                    lastVisitorRefreshView.onRefreshComplete();
                } else {
                    new AsyncTask<Long, Void, List<WxVisitorDialogForm>>() {
                        @Override
                        // 后台运行
                        protected List<WxVisitorDialogForm> doInBackground(Long... params) {
                            List<WxVisitorDialogForm> result = null;
                            try {
                                Map<String, Object> data = lastVisitorView.buildQueryParams(false);
                                // The keyword is added after the paging parameters, so the refresh
                                // keeps the current search filter.
                                data.put("queryName", searchKeyword);
                                result = queryLastVisitors(data);
                            } catch (Throwable e) {
                                ToastHelper.showException(getActivity(), e);
                                CommonUtil.logError("下拉刷新最近联系微信访客失败！", e);
                            }
                            return result;
                        }
                        
                        @Override
                        // Runs on the UI thread after doInBackground(Params...).
                        // The specified result is the value returned by doInBackground(Params...)
                        protected void onPostExecute(List<WxVisitorDialogForm> result) {
                            applyResult(result);
                        }
                        
                        // 执行结果
                        private void applyResult(List<WxVisitorDialogForm> result) {
                            super.onPostExecute(result);
                            lastVisitorRefreshView.onRefreshComplete();
                            // A failed query yields null here. Replacing it with an empty list
                            // means a failed pull-down clears the rows rather than keeping the old
                            // ones.
                            if (result == null) {
                                result = new ArrayList<WxVisitorDialogForm>();
                            }
                            CommonUtil.logInfo("oc", "下拉刷新查询最近联系微信访客  result:" + result.size());
                            lastVisitorView.setData(result);
                        }
                    }.execute();
                }
            }
            
            @Override
            // 上拉加载更多微信最后访客
            public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> pullToRefreshView) {
                if (!CommonUtil.isNetworkAvailable(getActivity())) {
                    ToastHelper.showToast(getActivity(), getString(R.string.network_disconnect));
                    lastVisitorRefreshView.onRefreshComplete();
                } else if (!lastVisitorView.hasMore()) {
                    ToastHelper.showToast(getActivity(), "暂无更多记录！");
                    lastVisitorRefreshView.onRefreshComplete();
                } else {
                    new AsyncTask<Long, Void, List<WxVisitorDialogForm>>() {
                        @Override
                        // 后台运行
                        protected List<WxVisitorDialogForm> doInBackground(Long... params) {
                            List<WxVisitorDialogForm> result = null;
                            try {
                                Map<String, Object> data = lastVisitorView.buildQueryParams(true);
                                data.put("queryName", searchKeyword);
                                result = queryLastVisitors(data);
                            } catch (Throwable e) {
                                ToastHelper.showException(getActivity(), e);
                                CommonUtil.logError("加载更多最近联系微信访客失败！", e);
                            }
                            return result;
                        }
                        
                        @Override
                        // 执行结果
                        protected void onPostExecute(List<WxVisitorDialogForm> result) {
                            applyResult(result);
                        }
                        
                        // 执行结果
                        private void applyResult(List<WxVisitorDialogForm> result) {
                            super.onPostExecute(result);
                            lastVisitorRefreshView.onRefreshComplete();
                            // On failure, nothing is changed and onLoadMoreFinished is not called.
                            if (result != null) {
                                CommonUtil.logInfo("oc", "加载更多最近联系微信访客  result:" + result.size());
                                lastVisitorView.setData(result);
                                lastVisitorView.onLoadMoreFinished();
                            }
                        }
                    }.execute();
                }
            }
        });
        
        waitVisitorRefreshView = (KSWxWaitVisitorRefreshView) weixinWaitPage.findViewById(R.id.waitVisitor);
        waitVisitorRefreshView.setShowIndicator(false);
        waitVisitorRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        waitVisitorRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
            @Override
            // 下拉刷新微信等待访客
            public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> pullToRefreshView) {
                if (!CommonUtil.isNetworkAvailable(getActivity())) {
                    ToastHelper.showToast(getActivity(), getString(R.string.network_disconnect));
                    waitVisitorRefreshView.onRefreshComplete();
                } else {
                    new AsyncTask<Long, Void, List<WxVisitorDialogForm>>() {
                        @Override
                        // 后台运行
                        protected List<WxVisitorDialogForm> doInBackground(Long... params) {
                            List<WxVisitorDialogForm> result = null;
                            try {
                                CommonUtil.logInfo("oc", "下拉刷新查询等待接入微信访客");
                                Thread.sleep(500L);
                                // The pull-down passes no parameters, while the pull-up passes
                                // buildQueryParams(true).
                                result = queryWaitVisitors(null);
                            } catch (Throwable e) {
                                ToastHelper.showException(getActivity(), e);
                                CommonUtil.logError("下拉刷新等待接入微信访客失败！", e);
                            }
                            return result;
                        }
                        
                        @Override
                        // 执行结果
                        protected void onPostExecute(List<WxVisitorDialogForm> result) {
                            applyResult(result);
                        }
                        
                        // 执行结果
                        private void applyResult(List<WxVisitorDialogForm> result) {
                            super.onPostExecute(result);
                            boolean queried = result != null;
                            waitVisitorRefreshView.onRefreshComplete();
                            
                            List<WxVisitorDialogForm> list=new ArrayList<WxVisitorDialogForm>();
                            if (result == null) {
                                result = new ArrayList<WxVisitorDialogForm>();
                            }else{
                                for(WxVisitorDialogForm form:result){
                                    // Dialogs already taken from the wait list are filtered out,
                                    // so the log shows both the raw and the kept count.
                                    if(!handledRecIds.contains(form.getLastRecId())){
                                        list.add(form);
                                    }
                                }
                            }
                            CommonUtil.logInfo("oc", "下拉刷新查询等待接入微信访客  result:" + result.size()+"  list:"+list.size());
                            waitVisitorView.setData(list);
                            // With no rows, the whole pull-to-refresh view is hidden.
                            if (list.size() == 0) {
                                waitVisitorRefreshView.setVisibility(View.GONE);
                            } else {
                                waitVisitorRefreshView.setVisibility(View.VISIBLE);
                            }
                            // 等待人数更新
                            if (queried)
                                SharedPrefsUtil.putValue(getActivity(), "wx_waitnum", 0);
                        }
                    }.execute();
                }
            }
            
            @Override
            // 上拉加载更多微信等待访客
            public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> pullToRefreshView) {
                if (!CommonUtil.isNetworkAvailable(getActivity())) {
                    ToastHelper.showToast(getActivity(), getString(R.string.network_disconnect));
                    waitVisitorRefreshView.onRefreshComplete();
                } else if (!waitVisitorView.hasMore()) {
                    ToastHelper.showToast(getActivity(), "暂无更多记录！");
                    waitVisitorRefreshView.onRefreshComplete();
                } else {
                    new AsyncTask<Long, Void, List<WxVisitorDialogForm>>() {
                        @Override
                        // 后台运行
                        protected List<WxVisitorDialogForm> doInBackground(Long... params) {
                            List<WxVisitorDialogForm> result = null;
                            try {
                                Map<String, Object> data = waitVisitorView.buildQueryParams(true);
                                result = queryWaitVisitors(data);
                            } catch (Throwable e) {
                                ToastHelper.showException(getActivity(), e);
                                CommonUtil.logError("加载更多等待接入微信访客失败！", e);
                            }
                            return result;
                        }
                        
                        @Override
                        // 执行结果
                        protected void onPostExecute(List<WxVisitorDialogForm> result) {
                            applyResult(result);
                        }
                        
                        // 执行结果
                        private void applyResult(List<WxVisitorDialogForm> result) {
                            super.onPostExecute(result);
                            waitVisitorRefreshView.onRefreshComplete();
                            
                            List<WxVisitorDialogForm> list=new ArrayList<WxVisitorDialogForm>();
                            if (result == null) {
                                result = new ArrayList<WxVisitorDialogForm>();
                            }else{
                                for(WxVisitorDialogForm form:result){
                                    // The same handledRecIds filter as the pull-down applies to
                                    // every appended page.
                                    if(!handledRecIds.contains(form.getLastRecId())){
                                        list.add(form);
                                    }
                                }
                            }
                            CommonUtil.logInfo("oc", "加载更多等待接入微信访客  result:" + result.size()+" list:"+list.size());
                            // Load-more appends and leaves the view's visibility and the stored
                            // wait count untouched.
                            waitVisitorView.appendData(list);
                        }
                    }.execute();
                }
            }
        });
        
        ///***********************************获取控件**********************************************///
        lastVisitorView = (WeixinLastVisitorView) lastVisitorRefreshView.getRefreshableView();
        visitorListView = (WeixinVisitorListView) weixinListPage.findViewById(R.id.visitorList);
        waitVisitorView = (WeixinWaitVisitorView) waitVisitorRefreshView.getRefreshableView();
        
        visitorListAlert = (ImageView) getView().findViewById(R.id.tabVisitorListAlert);
        visitorListAlert.setVisibility(View.GONE);
        waitVisitorAlert = (ImageView) getView().findViewById(R.id.tabWaitVisitorAlert);
        updateWaitAlert();
        
        // 设置无数据显示文字
        ((TextView) weixinLastPage.findViewById(R.id.noRecordText)).setText(getString(R.string.nodata_wx_lastvisitor));
        ((TextView) weixinListPage.findViewById(R.id.noRecordText)).setText(getString(R.string.nodata_wx_visitorlist));
        ((TextView) weixinWaitPage.findViewById(R.id.noRecordText)).setText(getString(R.string.nodata_wx_waitvisitor));
        
        searchText = (EditText) weixinLastPage.findViewById(R.id.searchText);
        searchText.setOnEditorActionListener(this);
        lastTabRefresh = weixinLastPage.findViewById(R.id.refresh);
        lastTabRefresh.setVisibility(View.GONE);
        
        visitorListRefresh = weixinListPage.findViewById(R.id.refresh);
        visitorListRefresh.setVisibility(View.GONE);
        waitTabRefresh = weixinWaitPage.findViewById(R.id.refresh);
        waitTabRefresh.setVisibility(View.GONE);
        viewPager = (ViewPager) getView().findViewById(R.id.pager);
        viewPager.setAdapter(new VisitorPageAdapter(pageViews)); // 绑定适配器
        viewPager.setOnPageChangeListener(this);
        
        // 设置tab选项卡
        lastVisitorTab = (RadioButton) getView().findViewById(R.id.tabLastVisitor);
        visitorListTab = (RadioButton) getView().findViewById(R.id.tabVisitorList);
        waitVisitorTab = (RadioButton) getView().findViewById(R.id.tabWaitVisitor);
        
    }
    
    // ------------------------------------------------------------------------微信对话窗口运行---------------------------------------------------------------------
    
    // 同步临时对话信息
    public void syncTempDialogs() {
        // 从本地获取临时对话列表
        List<WxVisitorDialogForm> infos = getDataManager().getTempDialogs();
        if(infos==null){
            infos=new ArrayList<WxVisitorDialogForm>();
        }
        // 显示微信访客列表
        visitorListView.setData(infos);
        
        // Both tasks below drain this one list by removing from the front. AsyncTask.execute uses
        // a serial executor by default, so the second task starts only after the first has ended.
        // It then downloads only the ids the first task left behind, when the first stopped early
        // on a null result or an exception.
        final List<Long> recIds = new ArrayList<Long>();
        for (WxVisitorDialogForm bean : infos) {
            recIds.add(bean.getLastRecId());
        }
        
        // 如果当前对话不在临时对话列表中，则发送对话结束广播
        if (highlightRecId != null && !recIds.contains(highlightRecId)) {
            Map<String, Object> bundle = new HashMap<String, Object>();
            bundle.put("wxRecId", highlightRecId);
            AppUtil.sendBroadcastWithData(getActivity(), "action.wx.endSuccess", bundle);
        }
        
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            // 后台运行
            protected Boolean doInBackground(Void... params) {
                downloadDialogRecords(recIds, "线程一");
                return true;
            }
            
            @Override
            // 执行结果
            protected void onPostExecute(Boolean result) {
                finishRun(result);
            }
            
            // 执行结果
            private void finishRun(Boolean result) {
                super.onPostExecute(result);
            }
            
        }.execute();
        
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            // 后台运行
            protected Boolean doInBackground(Void... params) {
                downloadDialogRecords(recIds, "线程二");
                return true;
            }
            
            @Override
            // 执行结果
            protected void onPostExecute(Boolean result) {
                finishRun(result);
            }
            
            // 执行结果
            private void finishRun(Boolean result) {
                super.onPostExecute(result);
            }
            
        }.execute();
    }
    
    // 后台下载微信访客对话记录
    public void downloadDialogRecords(List<Long> recIds, String taskName) {
        try {
            // 移除第一个recId
            final Long recId;
            synchronized (recIds) {
                recId = recIds.isEmpty() ? null : recIds.remove(0);
            }
            if (recId == null) {
                CommonUtil.logInfo("msg", taskName + "下载微信对话记录结束");
            } else {
                CommonUtil.logInfo("msg", taskName + "下载微信对话记录开始 recId:" + recId);
                Map<String, Object> bundle = new HashMap<String, Object>();
                bundle.put("recId", recId);
                // Integer.MAX_VALUE as the page size asks for every record of the dialog in a
                // single page.
                bundle.put("pageSize", Integer.MAX_VALUE);
                
                KsMessage message = (KsMessage) HttpManager.callCoreWithParams("wx_queryTempDialogRecords", bundle);
                // Code 8 is the only reply treated as success here. Any other code throws, which
                // ends the whole download run through the catch at the bottom.
                if (message.getCode() != 8) {
                    throw new ServerException(message.getCode());
                }
                
                // 获取对话记录成功
                QueryResult result = (QueryResult) message.getBean();
                // A null bean returns without recursing, so no later id in this run is downloaded.
                if (result == null)
                    return;
                
                List<WxDialogRecordForm> records = result.getResultlist();
                // An empty or null record list skips caching and the UI update, but the run still
                // moves on to the next id.
                if (records != null && records.size() > 0) {
                    CommonUtil.logInfo("msg", "下载微信访客(临时)对话记录  records:" + records.size());
                    
                    // 缓存对话记录
                    getCacheManager().saveRecords(recId, records);
                    //更新页面显示
                    visitorListView.post(new Runnable() {
                        @Override
                        public void run() {
                            WxDialogRecordForm form=getCacheManager().getLastRecord(recId);
                            updateDialogItem(form);
                        }
                    });
                    CommonUtil.logInfo("msg", taskName + "下载微信对话记录完成 recId:" + recId);
                    
                    // 如果下载的是当前对话，刷新记录
                    if (NumberUtils.isEqualsLong(recId, highlightRecId)) {
                        Map<String, Object> bundle2 = new HashMap<String, Object>();
                        bundle2.put("wxRecId", recId);
                        AppUtil.sendBroadcastWithData(getActivity(), "action.wx.refreshPage", bundle2);
                    }
                }
                downloadDialogRecords(recIds, taskName);
            }
        } catch (Throwable e) {
            CommonUtil.logError("执行下载微信访客对话记录出错", e);
        }
    }
    
    // ------------------------------------------------------------------------微信访客列表运行---------------------------------------------------------------------
    // 新访客新来一个对话
    public void onNewDialog(WxVisitorDialogForm dialog) {
        // 更新微信访客列表
        try {
            visitorListView.addDialog(dialog, false);
            // The alert icon is raised only off the visitor-list tab; showVisitorAlert applies the
            // same check again.
            if (tabCount != TAB_VISITOR_LIST) {
                // 如果当前不在微信访客tab，显示提醒
                showVisitorAlert(true);
            }
            // 播放声音
            visitorListView.playSound("newDia");
            
            visitorListView.markNewDialog(dialog.getLastRecId(), dialog.getWxId());
            // 通知栏提示出现新对话
            NotificationHelper.getInstance().showMessageNotification(getActivity(), dialog.getLastRecId(), "您有一个新到对话 ", 4);
        } catch (Exception e) {
            CommonUtil.logError("微信新到一个对话中访客出错！", e);
        }
    }
    
    public void onDialogAlerted(Long recId) {
        visitorListView.removeItem(recId, Boolean.valueOf(true));
        updateVisitorAlert();
        if (tabCount == TAB_LAST_VISITOR) {
            // 重新加载最后联系微信访客
            reloadLastVisitors();
        }
    }
    
    // 更新对话记录
    public void updateDialogItem(WxDialogRecordForm wxRecord) {
        if (wxRecord == null)
            return;
        try {
            Long recId = wxRecord.getRecId();
            
            // 更新微信访客列表
            DialogItem item = visitorListView.findItem(recId);
            if (item != null) {
                // 将localStatus=10的记录设置为暗色
                if (NumberUtils.isEqualsInt(10, wxRecord.getLocalStatus())) {
                    item.setDimmed(true);
                }else{
                    item.setDimmed(false);
                }
                
                // 设置对话记录
                item.setRecordHtml(HtmlUtils.buildRecordHtml(wxRecord));
                //更新对话列表
                visitorListView.notifyDataChanged();
            }
        } catch (Exception e) {
            CommonUtil.logError("更新微信对话访客item出错！", e);
        }
    }
    
    //刷新已接入等待列表
    public void onWaitingVisitorTaken(Long recId){
        // The stored wait count is lowered by one and never goes below zero. For example, a stored
        // 0 becomes -1 and is written back as 0.
        int waitNum = SharedPrefsUtil.getValue(getActivity(), "wx_waitnum", 0) - 1;
        if (waitNum < 0) {
            waitNum = 0;
        }
        SharedPrefsUtil.putValue(getActivity(), "wx_waitnum", waitNum); // 等待人数更新
        onDialogRemoved(recId);
        handledRecIds.add(recId);
    }
    
    // 从列表作摘除访客操作
    public void onDialogRemoved(Long recId) {
        // 将dialogId从handledRecIds去除
        handledRecIds.remove(recId);
        // 更新等待接入列表
        if (tabCount == TAB_WAIT_VISITOR) {
            // removeItem returns the rows left, which decides whether the list stays visible.
            int size = waitVisitorView.removeItem(recId, true);
            if (size == 0) {
                waitVisitorRefreshView.setVisibility(View.GONE);
            } else {
                waitVisitorRefreshView.setVisibility(View.VISIBLE);
            }
        }else{
            //当前等待访客数量
            int waitNum=SharedPrefsUtil.getValue(getActivity(), "wx_waitnum", 0);
            if(waitNum<=0){
                showWaitAlert(false);
            }
        }
    }

    //刷新更新记录 
    public void updateDialogStatus(Long recId,String lastNews,String label){
        try {
            // A label wraps the message, for example label "A" and message "hi" give "A(hi)".
            if(!CommonUtil.isEmpty(label)){
                lastNews = label+"("+lastNews+")";
            }
            // 更新最后访客
            if (tabCount == TAB_LAST_VISITOR) {
                DialogItem item = lastVisitorView.findItem(recId);
                if (item != null) {
                    item.setLastNews(lastNews);
                    lastVisitorView.notifyDataChanged();
                }
            }
            // 更新等待接入列表
            else if (tabCount == TAB_WAIT_VISITOR) {
                DialogItem item = waitVisitorView.findItem(recId);
                if (item != null) {
                    item.setLastNews(lastNews);
                    waitVisitorView.notifyDataChanged();
                }
            }
            // 更新微信列表
            DialogItem item = visitorListView.findItem(recId);
            if (item != null) {
                item.setLastNews(lastNews);
                visitorListView.notifyDataChanged();
            }
        } catch (Exception e) {
            CommonUtil.logError("更新微信对话访客item出错！", e);
        }
    }
    
    // 对话新来一条消息
    public void onNewMessage(WxDialogRecordForm wxRecord) {
        try {
            Long recId = wxRecord.getRecId();
            DialogItem item = visitorListView.findItem(recId);
            if (item != null) {
                // Only recType 1 raises the alert, sound, busy reply and notification. Other types
                // just refresh the row preview. A null recType throws and is logged by the catch
                // below.
                if (1 == wxRecord.getRecType().intValue()) {
                    item.setAlert(true);
                    // 设置对话记录
                    item.setRecordHtml(HtmlUtils.buildRecordHtml(wxRecord));
                    visitorListView.notifyDataChanged();
                    visitorListView.addAlert(recId);
                    
                    if (tabCount != TAB_VISITOR_LIST) {
                        // 如果当前不在微信访客tab，显示提醒
                        showVisitorAlert(true);
                    }
                    
                    // 播放声音
                    visitorListView.playSound("newViMsg");
                    // 发送繁忙自动回复
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                sendBusyResponse(recId, item.getWxId());
                            } catch (Exception e) {
                                CommonUtil.logError("微信新到一条消息出错！", e);
                            }
                        }
                    }).start();
                    // 通知栏提示出现新消息
                    String content = HtmlUtils.toPlainText(wxRecord.getContent());
                    NotificationHelper.getInstance().showMessageNotification(this.getActivity(), recId, HtmlUtils.wrapContent(content), 5);
                    
                }else{
                    // 设置对话记录
                    item.setRecordHtml(HtmlUtils.buildRecordHtml(wxRecord));
                    visitorListView.notifyDataChanged();
                }
            }
        } catch (Exception e) {
            CommonUtil.logError("微信新到一条消息出错！", e);
        }
    }
    
    // 打开微信对话页面
    public void openDialogPage(Long recId) {
        DialogItem item = visitorListView.findItem(recId);
        // A missing item only gives feedback in debug mode. The last-visitor reload below still
        // runs.
        if (item == null) {
            if(CommonUtil.debugMode){
                ToastHelper.showLongToast(getActivity(), "根据recId打开微信聊天窗口失败，item为空");
            }
        }else{
            // 设置状态为已处理
            item.setAlert(false);
            // 将对话移除提醒列表
            visitorListView.removeAlert(recId);
            visitorListView.notifyDataChanged();
            
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("wxItem", item);
            AppUtil.startActivityWithData(getActivity(), data, WeixinDialogPage.class);
        }
        if (tabCount == TAB_LAST_VISITOR) {
            // 重新加载最后联系微信访客
            reloadLastVisitors();
        }
    }
    
    private void sendBusyResponse(Long recId, String wxId) throws InterruptedException {
        Integer currCustomerStatus = getCustomerInfo().getStatus();
        // The auto reply is sent only when the customer status is 2 or 3 and the preference is on.
        // The preference is on when it has never been set.
        if ((NumberUtils.isEqualsInt(currCustomerStatus, 2) || NumberUtils.isEqualsInt(currCustomerStatus, 3))
                && SharedPrefsUtil.getValue(getActivity(), "ar_busyResponse_on", true)) {
            Thread.sleep(800L);
            // 系统繁忙时自动回复消息
            String busyResTxt = SharedPrefsUtil.getValue(getActivity(), "ar_busyResponse", getString(R.string.ar_busyResponseDefault));
            if (!CommonUtil.isEmpty(busyResTxt)) {
                // 发送对话
                WxDialogRecordForm wxRecord = DialogController.getInstance().sendWxMessage(recId, wxId, busyResTxt);
                Map<String, Object> bundle = new HashMap<String, Object>();
                bundle.put("wxRecord", wxRecord);
                AppUtil.sendBroadcastWithData(getActivity(), "action.wx.newRecordOnlyPage", bundle);
            }
        }
    }
    
    public void onVisitorWaiting() {
        // 通知栏提示出现新对话
        NotificationHelper.getInstance().showMessageNotification(getActivity(), null, "访客等待您的接入", 6);
        // 播放声音
        waitVisitorView.playSound("newDia");
        // 等待接入微信访客列表
        if (tabCount == TAB_WAIT_VISITOR) {
            loadWaitVisitors();
        } else {
            // 如果当前不在等待接入tab，显示提醒
            showWaitAlert(true);
        }
    }
    
    /** 刷新当前选中标签页的列表数据 */
    public void refreshCurrentTab() {
        if (tabCount == TAB_LAST_VISITOR) {// 当前列表为最后访客
            reloadLastVisitors();
        } else if (tabCount == TAB_WAIT_VISITOR) {// 当前列表为等待接入的访客
            loadWaitVisitors();
        }
        // 微信访客
        loadVisitorList();
        // 发送检查提醒广播
        AppUtil.sendBroadcastWithData(this.getActivity(), "action.wx.checkAlert", null);
    }
    
    /**
     * 获取item
     * @param recId
     * @return
     */
    public DialogItem findDialogItem(Long recId) {
        return visitorListView.findItem(recId);
    }
    
    /** 以指定数据打开微信对话页面 */
    public void openDialogPageWithData(Long recId, Map<String, Object> data) {
        // highlightRecId is set first, so record downloads for this dialog broadcast a page
        // refresh.
        highlightRecId = recId;
        visitorListView.setCurrentDialog(recId);
        updateVisitorAlert();
        AppUtil.startActivityWithData(getActivity(), data, WeixinDialogPage.class);
    }
    
    // ------------------------------------------------------------------------微信主界面运行---------------------------------------------------------------------
    
    /** 微信tab置为微信访客列表 */
    public void selectVisitorListTab() {
        onTabClicked(visitorListTab);
    }
    
    /** 当前微信对话的Id */
    public void setHighlightRecId(Long highlightRecId) {
        this.highlightRecId = highlightRecId;
    }
    
    /** 显示对应的tab页是否刷新中 */
    public boolean isTabRefreshing(int tabCount) {
        // Whether the tab's refresh view is shown is the only in-flight flag for the load methods.
        // It is shown before a task starts and hidden in its applyResult. isShown is false
        // whenever an ancestor is not visible, too. An unknown tab index returns true, so callers
        // refuse to load. The parameter shadows the tabCount field.
        boolean result = true;
        if (tabCount == TAB_LAST_VISITOR)// 0:最近联系微信访客
            result = lastTabRefresh.isShown();
        else if (tabCount == TAB_VISITOR_LIST)// 1:微信访客
            result = visitorListRefresh.isShown();
        else if (tabCount == TAB_WAIT_VISITOR)// 2:等待接入微信访客
            result = waitTabRefresh.isShown();
        return result;
    }
    
    /** 设置显示对应的tab页在刷新中 */
    public void showTabRefresh(int tabCount) {
        if (tabCount == TAB_LAST_VISITOR)// 0:最近联系微信访客
            lastTabRefresh.setVisibility(View.VISIBLE);
        else if (tabCount == TAB_VISITOR_LIST)// 1:微信访客
            visitorListRefresh.setVisibility(View.VISIBLE);
        else if (tabCount == TAB_WAIT_VISITOR)// 2:等待接入微信访客
            waitTabRefresh.setVisibility(View.VISIBLE);
    }
    
    /** 设置显示对应的tab页不是刷新中 */
    public void hideTabRefresh(int tabCount) {
        if (tabCount == TAB_LAST_VISITOR)// 0:最近联系微信访客
            lastTabRefresh.setVisibility(View.GONE);
        else if (tabCount == TAB_VISITOR_LIST)// 1:微信访客
            visitorListRefresh.setVisibility(View.GONE);
        else if (tabCount == TAB_WAIT_VISITOR)// 2:等待接入微信访客
            waitTabRefresh.setVisibility(View.GONE);
    }
    
    /** 更新等待人数 */
    public boolean updateWaitAlert() {
        boolean result = false;
        int waitNum = SharedPrefsUtil.getValue(getActivity(), "wx_waitnum", 0);
        // Only a positive stored count shows the wait alert.
        if (waitNum > 0) {
            result = true;
        }
        showWaitAlert(result);
        return result;
    }
    
    /** 显示等待人数 */
    public void showWaitAlert(boolean show) {
        if (show) {
            waitVisitorAlert.setVisibility(View.VISIBLE);
        } else {
            waitVisitorAlert.setVisibility(View.GONE);
        }
    }
    
    /** 更新微信访客提醒 */
    public boolean updateVisitorAlert() {
        boolean result = false;
        // The alert icon follows the number of rows that still carry an alert.
        int alertSize = visitorListView.getAlertSize();
        if (alertSize > 0) {
            result = true;
        }
        showVisitorAlert(result);
        return result;
    }
    
    /** 将对话标记为已读  */
    public void markDialogRead(Long recId) {
        // The alert is removed from the set even when the row is missing.
        visitorListView.removeAlert(recId);
        DialogItem item = visitorListView.findItem(recId);
        if (item != null) {
            item.setAlert(false);
            visitorListView.notifyDataChanged();
        }
    }
    
    /** 显示微信访客提醒图标 */
    public void showVisitorAlert(boolean show) {
        // The icon is never shown while the visitor-list tab is current.
        if (show && tabCount != TAB_VISITOR_LIST) {
            visitorListAlert.setVisibility(View.VISIBLE);
        } else {
            visitorListAlert.setVisibility(View.GONE);
        }
    }
    
    /** 判断当前微信界面是否有新的微信访客显示 */
    public boolean hasAnyAlert() {
        boolean result = false;// 默认是不显示
        // || short-circuits: when the wait alert is shown, updateVisitorAlert is not called, and
        // the visitor-list icon keeps its previous state.
        result = result || updateWaitAlert();
        result = result || updateVisitorAlert();
        return result;
    }
    
    /** 微信界面编辑框回车键监听 */
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Every editor action triggers the search and is consumed by returning true.
        submitSearch();
        return true;
    }
    
    // 执行最近联系访客页面的查询操作
    private void submitSearch() {
        hideKeyboard();
        if (tabCount == TAB_LAST_VISITOR) {
            String name = CommonUtil.toStr(searchText.getText()).trim();
            // Only a changed, trimmed keyword reloads, so repeating the same search causes no
            // query.
            if (!name.equals(searchKeyword)) {
                searchKeyword = name;
                reloadLastVisitors();
            }
        } else if (tabCount == TAB_VISITOR_LIST) {
            
        } else if (tabCount == TAB_WAIT_VISITOR) {
            
        }
    }
    
    /** ViewPager选项卡改变监听事件 */
    @Override
    public void onPageScrollStateChanged(int arg0) {
    }
    
    /** ViewPager选项卡改变监听事件 */
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }
    
    /** ViewPager选项卡改变监听事件 */
    @Override
    public void onPageSelected(int current) {
        Animation animation = null;
        // 工具栏控制
        RadioButton toggle = null;
        
        // The toggle first points at the tab being left, so its text colour can be reset before
        // tabCount is overwritten below.
        if (tabCount == TAB_LAST_VISITOR) {
            toggle = lastVisitorTab;
        } else if (tabCount == TAB_VISITOR_LIST) {
            toggle = visitorListTab;
        } else if (tabCount == TAB_WAIT_VISITOR) {
            toggle = waitVisitorTab;
        }
        if (toggle != null) {
            toggle.setTextColor(getResources().getColor(R.color.blue_gray));
        }
        
        // The offsets must use the old tabCount, so this line stays before the assignment. For
        // example, with pageWidth 240, moving from tab 1 to tab 2 slides from x=240 to x=480.
        animation = new TranslateAnimation(pageWidth * tabCount, pageWidth * current, 0, 0);
        tabCount = current;
        
        if (current == TAB_LAST_VISITOR) {// 切换到最近联系微信访客
            // Switching to the last-visitor tab always reloads it and recomputes the visitor
            // alert.
            toggle = lastVisitorTab;
            // 重新加载
            reloadLastVisitors();
            // 更新提醒
            updateVisitorAlert();
        } else if (current == TAB_VISITOR_LIST) {// 访客切换微信访客列表
            toggle = visitorListTab;
            
            // 去除微信访客alert
            showVisitorAlert(false);
            // 更新对话列表
            visitorListView.notifyDataChanged();
            
        } else if (current == TAB_WAIT_VISITOR) {// 切换等待接入微信访客
            // Switching to the wait tab reloads it, and that load clears the wait alert.
            toggle = waitVisitorTab;
            //加载等待列表
            loadWaitVisitors();
            //更新提醒
            updateVisitorAlert();
        }
        
        if (toggle != null) {
            toggle.setChecked(true);
            // The newly selected tab is checked and drawn in white, after the old one was reset to
            // blue-gray above.
            toggle.setTextColor(Color.WHITE);
        }
        
        viewPager.performClick();
        
        animation.setFillAfter(true);/* True:图片停在动画结束位置 */
        animation.setDuration(indicatorWidth);// 动画时间
        indicator.startAnimation(animation);
        
        hideKeyboard();
    }
    
    /**
     * 显示微信主界面主菜单
     * @param mPopupWindow
     * @param layout
     */
    public void showMainMenu(PopupWindow mPopupWindow, View layout) {
        // 刷新列表
        ImageView menuSysImg = (ImageView) layout.findViewById(R.id.main_menu_btn_sys_img);
        menuSysText = (TextView) layout.findViewById(R.id.main_menu_btn_sys_text);
        
        // 微信设置
        ImageView menuPersonalinfoImg = (ImageView) layout.findViewById(R.id.main_menu_btn_personalinfo_img);
        TextView menuPersonalinfoText = (TextView) layout.findViewById(R.id.main_menu_btn_personalinfo_text);
        
        menuSysImg.setBackgroundResource(R.drawable.main_menu_reload);
        menuSysText.setText("刷新列表");
        
        menuPersonalinfoImg.setBackgroundResource(R.drawable.main_menu_wxset);
        menuPersonalinfoText.setText(getString(R.string.weixin_insernum));
        // 显示窗口
        mPopupWindow.showAtLocation(viewPager, Gravity.BOTTOM, 0, 0);
        
        // 更新窗口
        mPopupWindow.update();
    }
    
    /**
     * 处理主菜单事件
     * @param view
     */
    public void clickMainMenuHandler(View view) {
        clickMainMenuHandler(view.getId());
    }
    
    /**
     * 处理主菜单事件
     * @param id
     */
    public void clickMainMenuHandler(int id) {
        // 处理单击事件
        switch (id) {
            
            // 刷新列表
            case R.id.main_menu_btn_sys: {
                // 微信tab执行相应刷新
                if (tabCount == TAB_LAST_VISITOR) {// 0:最近联系微信访客
                    CommonUtil.logInfo("oc", "点击菜单-刷新列表");
                    // 更新菜单栏
                    updateMenuVisibility(menuSysText, View.VISIBLE);
                    // 重新加载最近联系微信访客
                    reloadLastVisitors();
                    
                } else if (tabCount == TAB_VISITOR_LIST) {// 1:微信访客
                    CommonUtil.logInfo("oc", "点击菜单-刷新列表");
                    // 更新菜单栏
                    updateMenuVisibility(menuSysText, View.GONE);
                    // 刷新微信列表
                    loadVisitorList();
                    
                } else if (tabCount == TAB_WAIT_VISITOR) {// 2:等待接入微信访客
                    CommonUtil.logInfo("oc", "点击菜单-刷新列表");
                    // 更新菜单栏
                    updateMenuVisibility(menuSysText, View.GONE);
                    // 刷新微信列表
                    loadWaitVisitors();
                }
                break;
            }
            // 微信设置
            case R.id.main_menu_btn_personalinfo: {
                CommonUtil.logInfo("oc", "点击菜单-接入设置");
                // 跳转接入设置
                Map<String, Object> bundle = new HashMap<String, Object>();
                bundle.put("title", getString(R.string.weixin_insernum));
                // The interest-setting page is started for a result, with the menu title passed as
                // data.
                AppUtil.startActivityForResultWithData(getActivity(), bundle, WeixinInsertNumActivity.class);
                break;
            }
            
            // 更多
            case R.id.main_menu_btn_help: {
                CommonUtil.logInfo("oc", "点击菜单-更多");
                // This starts MoreActivity through openActivity, which adds the no-user-action
                // flag.
                openActivity(MoreActivity.class);
                break;
            }
            case R.id.main_menu_btn_switchaccount: {
                CommonUtil.logInfo("oc", "点击菜单-切换账号");
                DialogUtil.confirmAccountLogout(getActivity());
                break;
            }
            case R.id.main_menu_btn_exit: {
                CommonUtil.logInfo("oc", "点击菜单-退出系统");
                DialogUtil.confirmAppExit(getActivity());
                break;
            }
        }
    }
    
    /**
     * 打开一个指定的Activity
     * @param target
     */
    private void openActivity(Class<?> target) {
        Intent intent = new Intent(getActivity(), target);
        // FLAG_ACTIVITY_NO_USER_ACTION keeps the launching activity from getting onUserLeaveHint
        // for this switch.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivity(intent);
    }
    
    // ------------------------------------------------------------------------最近联系微信访客tab---------------------------------------------------------------------
    
    /**
     * 重新加载微信对话列表
     */
    public void reloadLastVisitors() {
        loadLastVisitors(-1);
    }
    
    /**
     * 查询最近微信对话
     * @param visitorId 设置到最近访客列表的客服Id
     */
    public void loadLastVisitors(Integer visitorId) {
        if (!CommonUtil.isNetworkAvailable(getActivity()))
            return;
        // A load already showing its refresh view is not started again; the call returns silently.
        if (isTabRefreshing(TAB_LAST_VISITOR))
            return;
        
        lastVisitorView.setCustomerId(visitorId);
        showTabRefresh(TAB_LAST_VISITOR);
        new AsyncTask<Long, Void, List<WxVisitorDialogForm>>() {
            @Override
            protected List<WxVisitorDialogForm> doInBackground(Long... params) {
                List<WxVisitorDialogForm> result = null;
                try {
                    CommonUtil.logInfo("oc", "查询最近联系微信访客");
                    Thread.sleep(500L);
                    
                    Map<String, Object> data = lastVisitorView.buildQueryParams(false);
                    data.put("queryName", searchKeyword);
                    
                    result = queryLastVisitors(data);
                } catch (Throwable e) {
                    ToastHelper.showException(getActivity(), e);
                    CommonUtil.logError("查询最近联系微信访客失败！", e);
                }
                return result;
            }
            
            @Override
            // 执行结果
            protected void onPostExecute(List<WxVisitorDialogForm> result) {
                applyResult(result);
            }
            
            // 执行结果
            private void applyResult(List<WxVisitorDialogForm> result) {
                // hideTabRefresh clears the in-flight flag that isTabRefreshing checks.
                super.onPostExecute(result);
                hideTabRefresh(TAB_LAST_VISITOR);
                if (result == null) {
                    result = new ArrayList<WxVisitorDialogForm>();
                }
                CommonUtil.logInfo("oc", "查询最近联系微信访客  result:" + result.size());
                lastVisitorView.setData(result);
            }
        }.execute();
    }
    
    // 执行微信最后访客查询
    private List<WxVisitorDialogForm> queryLastVisitors(Map<String, Object> data) throws Exception {
        KsMessage message = (KsMessage) HttpManager.callCoreWithParams("wx_queryLastLinks", data);
        
        if (message.getCode() != 8) {
            throw new ServerException(message.getCode());
        }
        
        // A null bean throws on the next line. The calling task catches it and shows an empty list
        // after a refresh, or leaves the list unchanged after a load-more.
        QueryResult ret = (QueryResult) message.getBean();
        Integer pageSize = ret.getPageSize();
        Integer recordCount = ret.getTotalrecord();
        
        CommonUtil.logInfo("msg", "查询最近联系微信访客 pageSize:" + pageSize + "  totalRecord:" + recordCount);
        lastVisitorView.setPageInfo(pageSize, recordCount);
        return (List<WxVisitorDialogForm>) ret.getResultlist();
        
    }
    
    // ------------------------------------------------------------------------微信访客列表tab---------------------------------------------------------------------
    /**
     * 加载微信访客列表
     */
    private void loadVisitorList() {
        if (!CommonUtil.isNetworkAvailable(getActivity()))
            return;
        if (isTabRefreshing(TAB_VISITOR_LIST))
            return;
        
        // The refresh view is shown before the task starts, which blocks a second concurrent load.
        showTabRefresh(TAB_VISITOR_LIST);
        new AsyncTask<Long, Void, List<WxVisitorDialogForm>>() {
            @Override
            // 后台运行
            protected List<WxVisitorDialogForm> doInBackground(Long... params) {
                List<WxVisitorDialogForm> result = null;
                try {
                    CommonUtil.logInfo("oc", "刷新微信访客信息 ");
                    Thread.sleep(500L);
                    
                    KsMessage message = (KsMessage) HttpManager.callCore("wx_queryTempDialogs");
                    if (message.getCode() != 8) {
                        throw new ServerException(message.getCode());
                    }
                    // The bean is cast straight to a list, so a null bean fails on the size call
                    // below. The catch then maps it to an empty list, and saveTempDialogs is
                    // skipped.
                    result = (List<WxVisitorDialogForm>) message.getBean();
                    
                    CommonUtil.logInfo("oc", "刷新微信访客信息 infos:" + result.size());
                    
                    // 将对话保存到本地
                    getDataManager().saveTempDialogs(result);
                } catch (Exception e) {
                    ToastHelper.showException(getActivity(), e);
                    CommonUtil.logError("刷新微信访客信息出错", e);
                    result = null;
                }
                return result;
            }
            
            @Override
            // 执行结果
            protected void onPostExecute(List<WxVisitorDialogForm> result) {
                applyResult(result);
            }
            
            // 执行结果
            private void applyResult(List<WxVisitorDialogForm> result) {
                super.onPostExecute(result);
                hideTabRefresh(TAB_VISITOR_LIST);
                if (result == null) {
                    result = new ArrayList<WxVisitorDialogForm>();
                }
                CommonUtil.logInfo("oc", "刷新微信访客信息  result:" + result.size());
                // 显示微信访客列表
                visitorListView.setData(result);
            }
        }.execute();
        
    }
    
    // ------------------------------------------------------------------------等待接入访客tab---------------------------------------------------------------------
    /**
     * 加载等待接入访客列表
     */
    private void loadWaitVisitors() {
        if (!CommonUtil.isNetworkAvailable(getActivity()))
            return;
        if (isTabRefreshing(TAB_WAIT_VISITOR))
            return;
            
        // The same in-flight guard as the other two lists applies here.
        showTabRefresh(TAB_WAIT_VISITOR);
        new AsyncTask<Long, Void, List<WxVisitorDialogForm>>() {
            @Override
            // 后台运行
            protected List<WxVisitorDialogForm> doInBackground(Long... params) {
                List<WxVisitorDialogForm> result = null;
                try {
                    CommonUtil.logInfo("oc", "查询等待接入微信访客");
                    Thread.sleep(500L);
                    result = queryWaitVisitors(null);
                } catch (Throwable e) {
                    ToastHelper.showException(getActivity(), e);
                    CommonUtil.logError("查询等待接入微信访客失败！", e);
                }
                return result;
            }
            
            @Override
            // 执行结果
            protected void onPostExecute(List<WxVisitorDialogForm> result) {
                applyResult(result);
            }
            
            // 执行结果
            private void applyResult(List<WxVisitorDialogForm> result) {
                super.onPostExecute(result);
                boolean queried = result != null;
                hideTabRefresh(TAB_WAIT_VISITOR);
                
                List<WxVisitorDialogForm> list=new ArrayList<WxVisitorDialogForm>();
                if (result == null) {
                    result = new ArrayList<WxVisitorDialogForm>();
                }else{
                    for(WxVisitorDialogForm form:result){
                        if(!handledRecIds.contains(form.getLastRecId())){
                            list.add(form);
                        }
                    }
                }
                
                CommonUtil.logInfo("oc", "查询等待接入微信访客  result:" + result.size()+"  list:"+list.size());
                waitVisitorView.setData(list);
                
                // 等待人数更新
                if (list.size() == 0) {
                    waitVisitorRefreshView.setVisibility(View.GONE);
                } else {
                    waitVisitorRefreshView.setVisibility(View.VISIBLE);
                }
                // The stored count and the tab alert are cleared only when the query succeeded.
                if (queried) {
                    SharedPrefsUtil.putValue(getActivity(), "wx_waitnum", 0);
                    showWaitAlert(false);
                }
            }
        }.execute();
    }
    
    /**
     * 查询等待接入的访客列表
     */
    private List<WxVisitorDialogForm> queryWaitVisitors(Map<String, Object> data) throws Exception {
        KsMessage message = (KsMessage) HttpManager.callCoreWithParams("wx_queryWaitVisitor", data);
        if (message.getCode() != 8) {
            throw new ServerException(message.getCode());
        }
        
        QueryResult ret = (QueryResult) message.getBean();
        // Both page values are unboxed into int, so a null from the server throws here, and the
        // caller handles it like a failed query.
        int curPage = ret.getCurPage();
        int totalPage = ret.getTotalPage();
        // The argument order here is (totalPage, curPage). The last-visitor view's setPageInfo is
        // called with (pageSize, totalRecord).
        waitVisitorView.setPageInfo(totalPage, curPage);
        
        List<WxVisitorWaitingForm> waitings = (List<WxVisitorWaitingForm>) ret.getResultlist();
        
        // A null result list from the server yields null, which the callers turn into an empty
        // list.
        List<WxVisitorDialogForm> result = null;
        if (waitings != null) {
            result = new ArrayList<WxVisitorDialogForm>();
            for (WxVisitorWaitingForm waiting : waitings) {
                
                WxVisitorDialogForm wx = new WxVisitorDialogForm();
                wx.setLastRecId(waiting.getLastRecId());
                wx.setPreRecid(waiting.getPreRecId());
                wx.setWxId(waiting.getWxId());
                wx.setWxNick(waiting.getWxNick());
                wx.setWxIcon(waiting.getWxIcon());
                wx.setRealName(waiting.getRealName());
                
                Integer curCusId = waiting.getCurCusId();
                Date tranTime = waiting.getTranTime();
                // A non-null tranTime marks a transferred dialog. Only then is tranCsId filled in,
                // with getCurrentCustomerId().
                if (tranTime != null) {
                    wx.setTranCsId(getCurrentCustomerId());
                } else {
                    wx.setTranCsId(null);
                }
                wx.setTranTime(tranTime);
                wx.setCurCusId(curCusId);
                
                // wxCity carries the row's display text. It holds the city when there is no last
                // message, an HTML preview of the last message when there is one, or a transfer
                // notice when curCusId is set.
                if (curCusId == null) {
                    String lastNews = waiting.getLastNews();
                    if (CommonUtil.isEmpty(lastNews)) {
                        wx.setWxCity(waiting.getWxCity());
                    } else {
                        // 生成对应的对话内容
                        WxDialogRecordForm wxRecord = new WxDialogRecordForm();
                        // recType 1 matches the type that onNewMessage treats as an alerting
                        // message. The send time is tranTime, which can be null on this branch.
                        wxRecord.setRecType(1);
                        wxRecord.setSendTime(waiting.getTranTime());
                        wxRecord.setContent(lastNews);
                        String html = HtmlUtils.buildRecordHtml(wxRecord);
                        wx.setWxCity(html);
                    }
                } else {
                    wx.setWxCity(getNickName(curCusId) + "转接给您一个对话");
                }
                result.add(wx);
            }
        }
        
        return result;
    }
    
    public void onTabClicked(View view) {
        // An unknown view id falls back to the last-visitor tab.
        int position = 0;
        
        Animation animation = null;
        switch (view.getId()) {
            case R.id.tabLastVisitor:
                position = TAB_LAST_VISITOR;
                break;
            case R.id.tabVisitorList:
                position = TAB_VISITOR_LIST;
                break;
            case R.id.tabWaitVisitor:
                position = TAB_WAIT_VISITOR;
                break;
        }
        
        /* 启用滑动效果 */
        animation = new TranslateAnimation(pageWidth * tabCount, pageWidth * position, 0, 0);
        viewPager.setCurrentItem(position);
        animation.setFillAfter(true);/* True:图片停在动画结束位置 */
        animation.setDuration(indicatorWidth);// 动画时间
        indicator.startAnimation(animation);
        // When the page did not change, onPageSelected is not called, so tabCount is also set
        // here.
        tabCount = position;
        // 隐藏刷新List菜单
        updateMenuVisibility(menuSysText, View.GONE);
    }
    
    public void clickHandler(View view) {
        try {
            switch (view.getId()) {
                // 查询或执行取消时间
                case R.id.cancleButton:
                    if (tabCount == TAB_LAST_VISITOR) {
                        searchText.setText("");
                    }
                // No break above: cancel falls through to this case, so clearing the search text
                // on the last-visitor tab also runs submitSearch and reloads with an empty
                // keyword.
                case R.id.searchButton:
                    submitSearch();
                    break;
            }
        } catch (Exception ex) {
            CommonUtil.logError("主界面事件监听出错！", ex);
        }
    }
    
    /**
     * 更新菜单栏状态
     */
    public void updateMenuVisibility(TextView menuSysText, int visible) {
        if (menuSysText != null) {
            // The first non-null view passed in is kept in the field.
            if (this.menuSysText == null) {
                this.menuSysText = menuSysText;
            }
            
            // The visibility follows the current tab and is shown only on the last-visitor tab.
            if (tabCount == TAB_LAST_VISITOR) {
                menuSysText.setVisibility(View.VISIBLE);
            } else {
                menuSysText.setVisibility(View.GONE);
            }
        }
    }
    
}
