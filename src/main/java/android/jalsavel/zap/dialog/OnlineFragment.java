/*
 * Runs the online-service page: a three-page ViewPager of pull-to-refresh expandable lists
 * (discover visitors, messages, waiting dialogs), each with a tab button and a red alert dot.
 * Incoming mobile, Wx and SDK dialog records are routed into the message list, which raises
 * alerts, plays a sound, posts a notification and starts a background auto-reply when the visitor
 * belongs to the current customer. A pull refresh downloads a server snapshot and reconciles it
 * channel by channel against the customer manager's in-memory visitor maps. Per-visitor countdowns
 * for the invite and transfer states share two TimerTasks on a common timer. The inherited
 * pageCount decides which list the context menu, main menu and alert dots act on, and
 * onActivityCreated must have run initViews before any other method touches the views.
 */
package android.jalsavel.zap.dialog;

import android.comm.exception.ServerException;
import cn.jalsavel.utils.NumberUtils;
import android.comm.util.SharedPrefsUtil;
import android.comm.util.StringUtil;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.jalsavel.R;
import android.jalsavel.activity.HelpAboutusActivity;
import android.jalsavel.activity.WeixinTransActivity;
import android.jalsavel.activity2013.ColleagueListDialogPage;
import android.jalsavel.adapter.VisitorPageAdapter;
import android.jalsavel.alert.MainHandler;
import android.jalsavel.alert.NotificationHelper;
import android.jalsavel.chat.DialogController;
import android.jalsavel.dialog.DialogUtil;
import android.jalsavel.dialog.ToastHelper;
import android.jalsavel.model.ChildItem;
import android.jalsavel.model.DialogItem;
import android.jalsavel.model.MobileDialogItem;
import android.jalsavel.model.SdkDialogItem;
import android.jalsavel.localdb.dialog.SqliteDialogStore;
import android.jalsavel.socket.SocketClient;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.FeatureFlag;
import android.jalsavel.util.HtmlUtils;
import android.jalsavel.util.HttpManager;
import android.jalsavel.util.ResponseType;
import android.jalsavel.y2k17.helper.InvitationLimiter;
import android.jalsavel.zap.MainActivity2014;
import android.jalsavel.zap.activity.OLTransferDiaActivity;
import android.jalsavel.zap.activity.PcCustomerInfoActivity;
import android.jalsavel.zap.listview.OLMessageListView;
import android.jalsavel.zap.listview.OLVisitorListView;
import android.jalsavel.zap.listview.OLWaitListView;
import android.jalsavel.zap.pullrefresh.OLMessageRefreshView;
import android.jalsavel.zap.pullrefresh.OLVisitorRefreshView;
import android.jalsavel.zap.pullrefresh.OLWaitRefreshView;
import android.jalsavel.zap.sdk.SdkTransActivity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoMobileForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoSubForm;
import cn.jalsavel.web.form.sdk.SdkTdDialogRecordForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxDialogRecordForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The fields pageViews, pageCount, pageWidth, indicatorView, animationDuration, layoutId, activity
 * and customerManager, and helpers such as getHostActivity and selectTab, are not declared here,
 * so they are inherited from BaseFragment. As the page-change listener, this fragment keeps
 * pageCount in step with the pager.
 */
public class OnlineFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    // 页面序号
    private static final int TAB_DISCOVER = 0;
    /**
     * These constants serve both as pager indices and as the ids that onTabClick passes to
     * switchPage, so their values must stay 0, 1 and 2 in page order.
     */
    private static final int TAB_MESSAGE = 1;
    private static final int TAB_VISITOR = 2;

    /**
     * When a page is left, only the tab's text colour is reset; selectTab is applied to the tab
     * being entered.
     */
    private RadioButton visitorTab, messageTab, discoverTab;

    /**
     * Each refresh view wraps one list and owns its spinner. refreshDialogList always completes
     * the view it was handed.
     */
    private OLMessageRefreshView messageRefresh;
    private OLWaitRefreshView waitRefresh;
    private OLVisitorRefreshView visitorRefresh;
    
    /**
     * The lists come from getRefreshableView casts, so each page layout must declare the matching
     * custom refresh view, or the cast in initViews fails.
     */
    private OLMessageListView messageList;
    private OLWaitListView waitList;
    private OLVisitorListView visitorList;
    
    private ViewPager pager;
    
    /**
     * These dots start hidden in initViews. They are shown only through the setXxxAlertVisible
     * methods, which the alert updaters and onPageSelected drive.
     */
    private ImageView messageAlert, visitorAlert, discoverAlert;    // 更新提醒
    
    /**
     * All four flags default to false and are set only in reloadDialogs. Until that runs, the
     * message and discover context menus leave out transfer, end, invite and dialogue.
     */
    private boolean inviteAllowed, dialogAllowed, endAllowed, transferAllowed;

    /**
     * Only the layout id is set here. The views are looked up later in onActivityCreated, once
     * getView() returns the inflated root.
     */
    public OnlineFragment() {
        layoutId = R.layout.zap_mainpage_online;
    }

    /**
     * Every list, tab and dot field is null until initViews runs here, so the public methods below
     * assume the activity has been created.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        initViews();
        initIndicator();
        
        // 载入初始页面选中新发现
        pageCount = TAB_DISCOVER;
        // pageCount is assigned before this call so that later checks see the discover page. The
        // tab is highlighted directly instead of waiting for onPageSelected.
        selectTab(discoverTab);
        pager.setCurrentItem(pageCount);
    }

    
    /**
     * The three pages are inflated with no parent and handed to VisitorPageAdapter as a list.
     * Their order is the index mapping that every pageCount comparison depends on.
     */
    private void initViews() {
        pageViews = new ArrayList<View>();
    
        View messageView = getInflater().inflate(R.layout.zap_ol_messagelist, null);
        View waitView = getInflater().inflate(R.layout.zap_ol_waitlist, null);
        View visitorView = getInflater().inflate(R.layout.zap_ol_visitor, null);
        
        // Page order must match the tab constants: index 0 is the visitor view (TAB_DISCOVER,
        // visitorList), 1 is messages (TAB_MESSAGE), and 2 is the wait view (TAB_VISITOR,
        // waitList). Reordering this breaks every pageCount check below.
        pageViews.add(visitorView);
        pageViews.add(messageView);
        pageViews.add(waitView);
    
        // The pager is found on the fragment's root view, not on a page, and this fragment becomes
        // its page-change listener so that onPageSelected runs on every swipe.
        pager = (ViewPager) getView().findViewById(R.id.pager);
        pager.setAdapter(new VisitorPageAdapter(pageViews));
        pager.setOnPageChangeListener(this);
    
        // Each refresh view is looked up inside its own inflated page, so the same emptyView id
        // can repeat across layouts without clashing.
        messageRefresh      = (OLMessageRefreshView)messageView.findViewById(R.id.messageRefreshView);
        waitRefresh         = (OLWaitRefreshView) waitView.findViewById(R.id.waitRefreshView);
        visitorRefresh      = (OLVisitorRefreshView)visitorView.findViewById(R.id.visitorRefreshView);
    
        // Indicators are hidden on all three views, and all three get the same refreshing label
        // string from resources.
        messageRefresh.setShowIndicator(false);
        waitRefresh.setShowIndicator(false);
        visitorRefresh.setShowIndicator(false);
    
        messageRefresh.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.pull_refreshing));
        waitRefresh.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.pull_refreshing));
        visitorRefresh.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.pull_refreshing));
    
        // Each listener passes its own refresh view to the shared refreshDialogList. All three
        // therefore trigger the same server download, and only the spinner that is completed
        // differs.
        messageRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                refreshDialogList(messageRefresh);
            }
        });
        waitRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                refreshDialogList(waitRefresh);
            }
        });
        visitorRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                refreshDialogList(visitorRefresh);
            }
        });
    
        // These casts assume the refresh views were built around the custom list classes. After
        // this point the rest of the class talks to the lists only.
        messageList = (OLMessageListView) messageRefresh.getRefreshableView();
        waitList = (OLWaitListView) waitRefresh.getRefreshableView();
        visitorList = (OLVisitorListView) visitorRefresh.getRefreshableView();
    
        // 每个Item上的"长按"菜单创建
        registerForContextMenu(messageList);
        // Long-press menus are registered for all three lists. onCreateContextMenu picks the list
        // from pageCount, not from the view it receives.
        registerForContextMenu(waitList);
        registerForContextMenu(visitorList);
    
        // 设置父View和EmptyView
        messageList.setParentView(messageRefresh);
        // Only the message and wait lists get a parent view and an empty view. The visitor list is
        // left with neither.
        messageList.setEmptyView(messageView.findViewById(R.id.emptyView));
        waitList.setParentView(waitRefresh);
        waitList.setEmptyView(waitView.findViewById(R.id.emptyView));
    
        // 三个按钮
        messageTab      = (RadioButton) getView().findViewById(R.id.tabMessageList);
        // The tab buttons and alert dots are looked up on the fragment root, outside the pager
        // pages.
        visitorTab      = (RadioButton) getView().findViewById(R.id.tabVisitorList);
        discoverTab     = (RadioButton) getView().findViewById(R.id.tabDiscoverList);
    
        // 三个提醒图标
        messageAlert    = (ImageView) getView().findViewById(R.id.tabMessageAlert);
        // Each dot sits next to its tab. visitorAlert belongs to the wait page (TAB_VISITOR), not
        // to the visitor list.
        visitorAlert    = (ImageView) getView().findViewById(R.id.tabVisitorAlert);
        discoverAlert   = (ImageView) getView().findViewById(R.id.tabDiscoverAlert);
    
        // Every dot starts hidden. The first reloadDialogs or page change recomputes the message
        // and wait dots.
        messageAlert.setVisibility(View.GONE);
        visitorAlert.setVisibility(View.GONE);
        discoverAlert.setVisibility(View.GONE);
    }


    /**
     * 下拉，手工刷新
     */
    private void refreshDialogList(final PullToRefreshExpandableListView refreshableView) {
        // The network check runs on the calling UI thread before any task is created, so an
        // offline pull never starts the AsyncTask.
        if (!CommonUtil.isNetworkAvailable(getHostActivity())) {
            ToastHelper.showToast(getHostActivity(), getString(R.string.network_disconnect));
            // With no network, the refresh is completed at once so the spinner does not stay
            // visible.
            refreshableView.onRefreshComplete();
        } else {
            // execute() is called with no arguments, so params is an empty Long array, and
            // fetchVisitorInfo never reads it.
            new AsyncTask<Long, Void, Map<String, Object>>() {
                @Override
                protected Map<String, Object> doInBackground(Long... params) {
                    // Runs on the AsyncTask worker thread. Both downloads below therefore block
                    // only that thread, and the returned map reaches onPostExecute on the UI
                    // thread.
                    return fetchVisitorInfo(params);
                }
    
                @Override
                protected void onPostExecute(Map<String, Object> data) {
                    // Runs on the UI thread and receives either the server bean or null when the
                    // download failed.
                    applyRefreshResult(data);
                }
    
                protected Map<String, Object> fetchVisitorInfo(Long... params) {
                    // data stays null unless code 8 comes back and the bean cast succeeds. A null
                    // result makes the post step only stop the spinner.
                    Map<String, Object> data = null;
                    // Any failure, including a response code other than 8, is shown and logged and
                    // leaves data null. The post step then only stops the pull-to-refresh spinner.
                    try {
                        // 1、下拉刷新 最近联系过的访客 实时状态
                        DialogController.getInstance().downloadLastContacts(false);
                        // 2、刷新 访客信息 + 监控客服信息
                        Map<String, Object> rtnParams = new HashMap<String, Object>();
                        // The request carries only the app version name under curVersion. The
                        // endpoint is picked by the string key passed to callCoreWithParams.
                        rtnParams.put("curVersion", AppUtil.getAppVersionName(getHostActivity()));
                        // The result is cast straight to KsMessage. A null or wrongly typed result
                        // throws here, and that also lands in the Throwable catch below.
                        KsMessage message = (KsMessage) HttpManager.callCoreWithParams("down_visitorinfo_refresh", rtnParams);
                        // Only code 8 is treated as success. Any other code is raised as a
                        // ServerException with that code.
                        if (message.getCode() == 8) {
                            // The bean is cast to HashMap. A bean of another type throws
                            // ClassCastException, which is caught below like a server error.
                            data = (HashMap<String, Object>) message.getBean();
                        } else {
                            throw new ServerException(message.getCode());
                        }
                    } catch (Throwable e) {
                        // Failures are both shown to the user and logged. The toast call happens
                        // on the worker thread that runs fetchVisitorInfo.
                        ToastHelper.showException(getHostActivity(), e);
                        CommonUtil.logError("\u4e0b\u62c9\u5237\u65b0\u6700\u8fd1\u8054\u7cfb\u8bbf\u5ba2\u5931\u8d25\uff01", e);
                    }
                    return data;
                }
    
                // Runs from onPostExecute, so every list and manager update below happens on the
                // UI thread.
                protected void applyRefreshResult(Map<String, Object> data) {
                    super.onPostExecute(data);
                    // The spinner is completed before the result is checked, so it stops on
                    // failure too.
                    refreshableView.onRefreshComplete();
    
                    // A null map means the download failed. The spinner has already stopped, and
                    // the local data stays as it was.
                    if (data != null) {
                        // A key missing from the response skips that channel. The order afterwards
                        // is monitors, then mobile, then weixin, then SDK.
                        Map<Long, Map<String, Object>> visitors = (Map<Long, Map<String, Object>>) data.get("TdVisitorInfoForm");
                        // The log line prints the size or the word null, so a missing key can be
                        // told apart from an empty map.
                        CommonUtil.logInfo("oc", "\u5237\u65b0 \u4e0b\u8f7d\u8bbf\u5ba2\u4fe1\u606f visitors:" + (visitors == null ? null : visitors.size()));
    
                        Map<Long, Map<String, Object>> weixins = (Map<Long, Map<String, Object>>) data.get("WxVisitorDialogForm");
                        CommonUtil.logInfo("oc", "\u5237\u65b0 \u4e0b\u8f7d\u5fae\u4fe1\u4fe1\u606f weixins:" + (weixins == null ? null : weixins.size()));
    
                        Map<Long, Map<String, Object>> sdks = (Map<Long, Map<String, Object>>) data.get("SdkVisitorInfoForm");
                        CommonUtil.logInfo("oc", "\u5237\u65b0 \u4e0b\u8f7dSDK\u4fe1\u606f sdk:" + (sdks == null ? null : sdks.size()));
    
                        // Monitors arrive as a raw List and are stored whole. A missing key keeps
                        // whatever monitors the manager already had.
                        List monitors = (List) data.get("McMonitorCustomerForm");
                        if (monitors != null) {
                            CommonUtil.logInfo("oc", "\u5237\u65b0 \u4e0b\u8f7d\u76d1\u63a7\u5ba2\u670d\u4fe1\u606f Monitors :" + monitors.size());
                            // The monitor list is replaced before the three channel
                            // reconciliations, so code they trigger sees the new monitors.
                            OnlineFragment.this.getCustomerManager().setMonitorCustomers(monitors);
                        }
    
                        // 刷新 手机端对话列表
                        OnlineFragment.this.refreshOnlineVisitors(visitors);
    
                        // 刷新 微信端对话列表
                        OnlineFragment.this.refreshWeixinVisitors(weixins);
    
                        // 刷新 SDK对话列表
                        OnlineFragment.this.refreshSdkVisitors(sdks);
                    }
                }
            }.execute();
        }
    }
    

    // 初始化权限、对话列表和倒计时
    public void reloadDialogs() {
        // All steps share one try. A failure in the list reloads skips the countdown restart and
        // the alert update.
        try {
            // 1、初始化权限
            inviteAllowed = getCustomerManager().hasPermission(ResponseType.RE_INVITEVISITOR.name());
            // Three flags come from hasPermission and the transfer flag from hasFeature. Each is
            // passed the enum constant's name as a string.
            dialogAllowed = getCustomerManager().hasPermission(ResponseType.RE_DIRDIALOG.name());
            endAllowed    = getCustomerManager().hasPermission(ResponseType.RE_ENDDIA.name());
            transferAllowed = getCustomerManager().hasFeature(FeatureFlag.AF_OC_TRANSFERDIA.name());
    
            // The reading threshold of 50 is written to preferences under "sn_reading" on every
            // reload.
            SharedPrefsUtil.putValue(getHostActivity(), "sn_reading", readingLimit);
    
            // 2、初始化内容列表
            messageList.reloadFromFile();
            // The wait and visitor lists rebuild their items, while the message list reloads from
            // its file, in the same way clearMessageList does.
            waitList.reloadItems();
            visitorList.reloadItems();
        
            // 3、初始化各种请求的倒计时
            List<TdVisitorInfoMobileForm> visitors = getCustomerManager().getMobileVisitorsByStatus(Integer.valueOf(3));
            // 邀请客服倒计时
            for (TdVisitorInfoMobileForm visitor : visitors) {
                // Only visitors whose current owner is this customer restart a countdown. Each one
                // restarts at the full 180 seconds, however long it had already waited before the
                // reload.
                if (NumberUtils.isEqualsInt(getCurrentCustomerId(), visitor.getCurCsId())) {
                    startInviteCountdown(visitor.getRecId());
                }
            }
        
            // Visitors at status 2 get the 60-second transfer countdown under the same owner check
            // used for status 3 above.
            List<TdVisitorInfoMobileForm> forms = getCustomerManager().getMobileVisitorsByStatus(Integer.valueOf(2));
            // 转接客服倒计时
            for (TdVisitorInfoMobileForm form : forms) {
                // startTransferCountdown creates the transfer task the first time it is needed, so
                // a reload with no status-2 visitors schedules no transfer task.
                if (NumberUtils.isEqualsInt(getCurrentCustomerId(), form.getCurCsId())) startTransferCountdown(form.getRecId());
            }
        
            // 4、更新菜单图标
            hasAnyAlert();
        } catch (Throwable e) {
            // Errors from any step are only logged, so a failed reload leaves the permission flags
            // at whatever values were already set.
            CommonUtil.logError(" \u521d\u59cb\u5316\u5bf9\u8bdd\u5217\u8868 ", e);
        }
        
    }
    
    /**
     * Repeats only the message-list step of reloadDialogs, without the permissions, the countdowns
     * or the alert update.
     */
    public void clearMessageList() {
        messageList.reloadFromFile();
    }
    
    // 加载结束：收起三个列表的下拉刷新
    public void onStopHook() {
        // Each refresh view is checked for null, so this hook can run before initViews without
        // throwing.
        if (messageRefresh != null) messageRefresh.onRefreshComplete();
        if (waitRefresh != null) waitRefresh.onRefreshComplete();
        if (visitorRefresh != null) visitorRefresh.onRefreshComplete();
    }

    // 更新访客item
    public void updateVisitor(Long[] params) {
        // params[0] is the record id. The whole array is passed on to the lists and the monitor
        // broadcast, and callers in this class always pass {recId, 0L}.
        Long recId = params[0];
        // A null record id returns before any countdown is cancelled or any list is touched.
        if (recId == null) return;
        
        // 1、取消该访客的倒计时
        cancelCountdowns(recId);
        // Countdowns are cancelled before the lookups, so even an id unknown to all three maps
        // loses its timers and may let an idle task be cancelled.
        TdVisitorInfoMobileForm mobile = getCustomerManager().getMobileVisitor(recId);
        WxVisitorDialogForm wx = getCustomerManager().getWxDialog(recId);
        SdkTdVisitorInfoForm sdk = getCustomerManager().getSdkVisitor(recId);
        
        // An id missing from the mobile, Wx and SDK maps stops here, so no list update, broadcast
        // or alert refresh happens for it.
        if (mobile == null && wx == null && sdk == null) return;

        // 2、更新各列表中的该访客
        messageList.replaceDialogId(params);    // 消息列表
        // The three lists receive the same params array. Callers in this class pass {recId, 0L},
        // and the message list's method name suggests it may also use the second element.
        waitList.updateVisitor(params);             // 等待列表
        visitorList.updateVisitor(params);           // 访客列表
        
        // 3、通知监控模块更新数据
        Map<String, Object> rtnParams = new HashMap<String, Object>();
        // The whole params array is broadcast, not just the record id.
        rtnParams.put("recIds", params);
        // The broadcast lets other receivers refresh the same visitor. The map is sent with the
        // action string as its only routing key.
        AppUtil.sendBroadcastWithData(getHostActivity(), "action.ol.monitor.updateVisitor", rtnParams);

        // 4、开始倒计时
        Integer status = null;
        // status and curCsId stay null for Wx and SDK visitors, because only the mobile form is
        // read below.
        Integer curCsId = null;
        // Only mobile visitors restart countdowns or trigger the message alert. Wx and SDK updates
        // reach just the wait-alert refresh at the end.
        if (mobile != null) {
            status = mobile.getCurStatus();
            curCsId = mobile.getCurCsId();
            
            // Because cancelCountdowns ran above, a visitor still at status 3 restarts at the full
            // 180 seconds on every updateVisitor.
            if (NumberUtils.isEqualsInt(status, 3) && NumberUtils.isEqualsInt(curCsId, getCurrentCustomerId())) {
                // 邀请客服倒计时
                startInviteCountdown(recId);
            }
            
            // Status 2 owned by this customer restarts the transfer countdown at 60. Status 3 and
            // status 2 cannot both match a single status value.
            if (NumberUtils.isEqualsInt(status, 2) && NumberUtils.isEqualsInt(curCsId, getCurrentCustomerId())) {
                // 转接客服倒计时
                startTransferCountdown(recId);
            }
            
            // Status 1 owned by this customer recomputes the message dot, which may show it while
            // another page is open.
            if (NumberUtils.isEqualsInt(status, 1) && NumberUtils.isEqualsInt(curCsId, getCurrentCustomerId())) {
                // 更新消息提醒
                updateMessageAlert();
            }
        }
        
        // 5、更新等待列表提醒
        updateWaitAlert();
    }

    
    //----------------------
    // 1、邀请客服倒计时
    //----------------------
    private final int readingLimit = 50;            // 阅读阀值
    /**
     * The tick period is 1000 ms, so the counts below are in seconds. 60 means a transfer waits
     * about one minute before it is rejected automatically.
     */
    private final int transferSeconds = 60;         // 转接客服倒计时
    /**
     * 3 * 60 = 180 ticks of one second, so an invited visitor is moved on about three minutes
     * after the countdown starts.
     */
    private final int inviteSeconds = 3 * 60;       // 邀请客服倒计时
    /**
     * Both maps are written from the UI thread (start and cancel) and from the timer thread
     * (ticks), so they are ConcurrentHashMaps keyed by record id.
     */
    private Map<Long, Integer> inviteCountdowns = new ConcurrentHashMap<Long, Integer>();
    private Map<Long, Integer> transferCountdowns = new ConcurrentHashMap<Long, Integer>();
    /**
     * A non-null task means one is scheduled on the shared timer. Start methods test for null, and
     * cancel paths reset it to null.
     */
    private TimerTask inviteTimer, transferTimer;

    /**
     * The id is always written to the map first, so a second visitor joins a task that is already
     * running instead of creating another one.
     */
    private void startInviteCountdown(Long recId) {
        inviteCountdowns.put(recId, inviteSeconds);
        if (inviteTimer == null) {
            // The anonymous task calls back into the fragment for the manager, the customer id and
            // the socket, so it must be cancelled when the fragment is destroyed, which onDestroy
            // does.
            inviteTimer = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the shared timer's thread, not the UI thread, so tickInvite touches
                    // no views.
                    tickInvite();
                }
                
                // Each tick works on a snapshot of the map, so ids added or removed while it runs
                // are picked up on the next tick. Every entry loses one second per tick. The first
                // tick runs at once because the task is scheduled from new Date(), so 180 becomes
                // 179 at once and reaches -1 about 180 seconds after the countdown starts.
                private void tickInvite() {
                    // The copy lets the loop iterate while the live map is changed, both by its
                    // own puts and removes and by UI-thread calls.
                    Map<Long, Integer> countdowns = new HashMap<Long, Integer>();
                    countdowns.putAll(inviteCountdowns);
                    for (Map.Entry<Long, Integer> entry : countdowns.entrySet()) {
                        Long visitor = entry.getKey();
                        // The value comes from the snapshot. A visitor counted at 180 becomes 179
                        // on the first tick, and the send condition first holds on the 181st tick,
                        // at -1.
                        Integer seconds = entry.getValue() - 1;
                        // The decremented value is written back before the visitor is checked, so
                        // even entries that are about to be removed are updated first.
                        inviteCountdowns.put(visitor, seconds);
                        
                        // 自动将【邀请中】的访客更改为【浏览中】
                        TdVisitorInfoMobileForm form = getCustomerManager().getMobileVisitor(visitor);
                        // A visitor that is no longer known, or has no status or owner, is dropped
                        // from the countdown. One that is known but no longer inviting, or is
                        // owned by someone else, stays in the map and keeps counting down without
                        // any action.
                        if (form != null && form.getCurStatus() != null && form.getCurCsId() != null) {
                            // The same status 3 and ownership test that reloadDialogs used to
                            // start the countdown decides whether this tick may act.
                            if (form.getCurStatus().intValue() == 3 && NumberUtils.isEqualsInt(getCurrentCustomerId(), form.getCurCsId())) {
                                try {
                                    // Logged on every tick for each active invite, with the
                                    // remaining seconds and the visitor name.
                                    CommonUtil.logInfo("timer", "\u9080\u8bf7\u4e2d\u7684\u8bbf\u5ba2 seconds:" + seconds + "  visitor:" + visitor + " - " + form.getVisitorName());
                                    // The status message goes out only while the socket reports
                                    // connect state 2. Otherwise the counter keeps falling below
                                    // -1 and the send is tried again on every tick until it
                                    // succeeds or the visitor leaves the inviting state.
                                    if (seconds <= -1 && SocketClient.getInstance().getConnectState() == 2) {
                                        // 修改访客的当前状态为：浏览中
                                        MessageBean msg = new MessageBean();
                                        // actionType 1 and msgType 57 are passed as they are. The
                                        // receiver is the record id as text, so 1024 becomes
                                        // "1024".
                                        msg.setActionType(1);
                                        // The sender name comes from loadCustomerInfo on every
                                        // send, and the site id comes from the visitor form.
                                        msg.setReceiverIds("" + visitor);
                                        msg.setSenderId(getCurrentCustomerId());
                                        msg.setSenderName(loadCustomerInfo().getNickName());
                                        msg.setSiteId(form.getSiteId());
                                        msg.setMsgType(57);
                                        // The visitor is removed from the map only after
                                        // sendMessage returns normally. If it throws, the catch
                                        // logs the error and the next tick tries again.
                                        SocketClient.getInstance().sendMessage(msg);

                                        // 将当前访客从本地计时器中删除
                                        inviteCountdowns.remove(visitor);
                                    }
                                } catch (Exception e) {
                                    // A failure while sending is logged without removing the
                                    // visitor, so it is retried on the following ticks.
                                    CommonUtil.logError("\u81ea\u52a8\u5c06\u3010\u9080\u8bf7\u4e2d\u3011\u7684\u8bbf\u5ba2\u66f4\u6539\u4e3a\u3010\u6d4f\u89c8\u4e2d\u3011", e);
                                }
                            }
                        } else {
                            // Removing during the loop is allowed because the loop walks the
                            // snapshot, not the live map.
                            inviteCountdowns.remove(visitor);
                        }
                    }   
                }
            };
            // The timer is created only when inviteTimer is null. Later visitors join the running
            // task through the map. Calling start again for an id that is already counting resets
            // it to the full 180 seconds.
            CommonUtil.getTimer().schedule(inviteTimer, new Date(), 1000L);
        }
    }
    
    //--------------------------
    // 2、转接客服倒计时
    //--------------------------
    private void startTransferCountdown(Long recId) {
        // Calling this again for a visitor already counting resets it to 60, and the task, if
        // already scheduled, keeps running.
        transferCountdowns.put(recId, transferSeconds);
        if (transferTimer == null) {
            transferTimer = new TimerTask() {
                @Override
                public void run() {
                    tickTransfer();
                }
                
                // This works the same way as the invite tick but starts from 60, so the rejection
                // goes out about 60 seconds after the countdown starts. Unlike the invite path, it
                // is sent without checking the socket connect state.
                private void tickTransfer() {
                    Map<Long, Integer> countdowns = new HashMap<Long, Integer>();
                    countdowns.putAll(transferCountdowns);
                    for (Map.Entry<Long, Integer> entry : countdowns.entrySet()) {
                        Long visitor = entry.getKey();
                        Integer seconds = entry.getValue() - 1;
                        transferCountdowns.put(visitor, seconds);
                        
                        // 自动将【转接中】的访客更改为【等待中】
                        TdVisitorInfoMobileForm form = getCustomerManager().getMobileVisitor(visitor);
                        if (form != null && form.getCurStatus() != null && form.getCurCsId() != null) {
                            // The ownership check has its arguments in the other order from the
                            // invite tick. The condition is the same, status 2 owned by this
                            // customer.
                            if (form.getCurStatus().intValue() == 2 && NumberUtils.isEqualsInt(form.getCurCsId(), getCurrentCustomerId())) {
                                CommonUtil.logInfo("timer", "\u8f6c\u63a5\u4e2d\u7684\u8bbf\u5ba2 seconds:" + seconds + "  visitor:" + visitor + " - " + form.getVisitorName());
                                try {
                                    // From 60, the first tick gives 59, so -1 is first reached
                                    // about 61 ticks after the countdown starts.
                                    if (seconds <= -1) {
                                        // 驳回转接
                                        MessageBean msg = new MessageBean();
                                        msg.setActionType(1);
                                        msg.setReceiverIds("" + visitor);
                                        msg.setSenderId(getCurrentCustomerId());
                                        msg.setSenderName(loadCustomerInfo().getNickName());
                                        // msgType 52 is passed as it is. This message also carries
                                        // the visitor's language and no site id.
                                        msg.setMsgType(52);
                                        // The language is read from the current form on each send,
                                        // so a change on the form is picked up by the next
                                        // attempt.
                                        msg.setLanguageType(form.getLanguage());
                                        SocketClient.getInstance().sendMessage(msg);

                                        // 将当前访客从本地计时器中删除
                                        transferCountdowns.remove(visitor);
                                    }
                                } catch(Exception e) {
                                    CommonUtil.logError("\u81ea\u52a8\u5c06\u3010\u8f6c\u63a5\u4e2d\u3011\u7684\u8bbf\u5ba2\u66f4\u6539\u4e3a\u3010\u7b49\u5f85\u4e2d\u3011", e);
                                }
                            }
                        } else {
                            transferCountdowns.remove(visitor);
                        }
                    }
                }
            };
            // Scheduled from new Date() with a 1000 ms period on the same shared timer as the
            // invite task.
            CommonUtil.getTimer().schedule(transferTimer, new Date(), 1000L);
        }
    }
    
    /**
     * Both maps are cleared for this id, whichever state the visitor was in, because the caller
     * does not say which countdown applies.
     */
    public void cancelCountdowns(Long recId) {
        if (recId == null) return;

        // Removing an id that is absent has no effect, so updateVisitor can call this for every
        // visitor.
        inviteCountdowns.remove(recId);
        transferCountdowns.remove(recId);
        
        // A cancelled TimerTask cannot be scheduled again, so the field is set to null and the
        // next start creates a fresh task. The ticks remove finished entries but never cancel the
        // task, so an emptied map keeps a task running until this method or onDestroy runs.
        if (inviteCountdowns.size() == 0 && inviteTimer != null) {
            // The tasks are checked only here and in onDestroy. A map emptied by the ticks
            // themselves leaves its task running until the next call to this method.
            inviteTimer.cancel();
            inviteTimer = null;
        }
        if (transferCountdowns.size() == 0 && transferTimer != null) {
            transferTimer.cancel();
            transferTimer = null;
        }
    }
    
    
    //--------------------------
    // 3、通知 - 同事状态已变化
    //--------------------------
    public void notifyColleagueUpdate(Integer customerId) {
        // The same params map goes to the internal colleague receiver and to the monitor.
        Map<String, Object> params = new HashMap<String, Object>();
        // The id is passed as an Integer and may be null. Both receivers get the same map
        // instance.
        params.put("customerId", customerId);
        
        // 通知内部更新
        AppUtil.sendBroadcastWithData(getHostActivity(), "action.ol.colleague.update", params);
        
        // 通知监控更新
        AppUtil.sendBroadcastWithData(getHostActivity(), "action.ol.monitor.updateColleague", params);
    }

    
    // 更新 客服所属的手机访客
    public void refreshOnlineVisitors(Map<Long, Map<String, Object>> visitors) {
        // This is a three-way diff between local memory and the server snapshot. For example,
        // local {1,2,3} and server {2,3,4} give keep {2,3} and add {4}, and visitor 1 is marked
        // ended (status 6) with its owner cleared.
        if (visitors == null) return;
        
        // The manager's live map is read without copying, so the status changes below act on the
        // same forms that the lists display.
        Map<Long, TdVisitorInfoMobileForm> oldVisitors = getCustomerManager().getMobileVisitorMap();
        Date now = new Date();

        // keySet() is a view of the manager map. It is iterated while updateVisitor runs, which
        // only updates list items and countdowns and does not add keys here.
        Set<Long> visitorIds0 = oldVisitors.keySet();
        Set<Long> visitorIds = visitors.keySet();

        Set<Long> visitorIdsAdd = new HashSet<Long>();            // 需要重新下载的访客id
        Set<Long> visitorIdsKeep = new HashSet<Long>();           // 继续在线的访客

        // Every server id lands in exactly one of keep or add, depending on whether the local map
        // already holds it.
        for (Long visitorId : visitorIds) {
            if (visitorIds0.contains(visitorId)) {
                visitorIdsKeep.add(visitorId);
            } else {
                visitorIdsAdd.add(visitorId);
            }
        }

        // These four logs record the sets before any change, which allows the diff to be traced
        // afterwards.
        CommonUtil.logInfo("oc", "[online]\u5237\u65b0\u5bf9\u8bdd\u5217\u8868\u6b65\u9aa4\u4e00 \u672c\u5730\u5185\u5b58key\uff1a" + visitorIds0);
        CommonUtil.logInfo("oc", "[online]\u5237\u65b0\u5bf9\u8bdd\u5217\u8868\u6b65\u9aa4\u4e00 \u670d\u52a1\u5668\u8fd4\u56dekey\uff1a" + visitorIds);
        CommonUtil.logInfo("oc", "[online]\u5237\u65b0\u5bf9\u8bdd\u5217\u8868\u6b65\u9aa4\u4e00 \u9700\u8981\u91cd\u65b0\u4e0b\u8f7d\u7684\u8bbf\u5ba2\uff1a" + visitorIdsAdd);
        CommonUtil.logInfo("oc", "[online]\u5237\u65b0\u5bf9\u8bdd\u5217\u8868\u6b65\u9aa4\u4e00 \u4e0d\u9700\u8981\u91cd\u65b0\u4e0b\u8f7d\u7684\u8bbf\u5ba2\uff1a" + visitorIdsKeep);

        // 清理垃圾数据
        for (Long visitorId : visitorIds0) {
            if (!visitorIdsKeep.contains(visitorId)) {
                // Local ids missing from the server snapshot are handled here. Ids in keep are
                // skipped because the server still reports them.
                TdVisitorInfoMobileForm form = oldVisitors.get(visitorId);
                // Visitors already at status 6 are skipped, so repeated refreshes do not raise
                // repeated updates. The status is still changed for a visitor the manager reports
                // as removed, but no item update is sent for it.
                if (form == null || NumberUtils.isEqualsInt(form.getCurStatus(), 6)) continue;

                // The owner is cleared and status 6 set before updateVisitor, so the lists and the
                // countdown logic see the ended state.
                form.setCurCsId(null);
                form.setCurStatus(6);

                // Visitors the manager reports as removed still get status 6 but no list update,
                // so no item is refreshed for them.
                if (!getCustomerManager().isVisitorRemoved(visitorId)) {
                    updateVisitor(new Long[] { visitorId, 0L });
                }
            }
        }

        // 处理必须更新的访客数据
        if (visitorIdsKeep != null && visitorIdsKeep.size() != 0) {
            // Only ids present on both sides reach this loop. The null check on oldVisitor covers
            // entries removed from the map since the diff.
            for (Long visitorId : visitorIdsKeep) {
                TdVisitorInfoMobileForm oldVisitor = oldVisitors.get(visitorId);
                if (oldVisitor != null) {
                    Map<String, Object> newVisitor = visitors.get(visitorId);
                    Integer oldStatus = oldVisitor.getCurStatus();
                    // Server values are cast straight to Integer. A value of another type throws
                    // ClassCastException, which escapes this method into the caller.
                    Integer newStatus = (Integer) newVisitor.get("curStatus");
                    Integer oldOwner = oldVisitor.getCurCsId();
                    Integer newOwner = (Integer) newVisitor.get("curCsId");

                    CommonUtil.logInfo("oc", "[online]\u5237\u65b0\u5bf9\u8bdd\u5217\u8868\u6b65\u9aa4\u4e00 \u8bbf\u5ba2" + visitorId + " \u672c\u5730\u72b6\u6001\uff1a" + oldStatus + " \u670d\u52a1\u5668\u72b6\u6001\uff1a" + newStatus + "  \u672c\u5730\u63a5\u5f85\u5ba2\u670d\uff1a" + oldOwner + "  \u670d\u52a1\u5668\u63a5\u5f85\u5ba2\u670d\uff1a" + newOwner);
                    // Only the status and the owner are compared. A kept visitor whose other
                    // fields changed is left alone. A changed one gets its leave time set to this
                    // refresh's time.
                    if (NumberUtils.isEqualsInt(oldStatus, newStatus) && NumberUtils.isEqualsInt(oldOwner, newOwner)) {
                        // Unchanged visitors cost no list update, no broadcast and no countdown
                        // reset.
                        continue;
                    }

                    CommonUtil.logInfo("oc", "[online]\u5237\u65b0\u5bf9\u8bdd\u5217\u8868\u6b65\u9aa4\u4e00 \u8bbf\u5ba2" + visitorId + " \u4fee\u6b63\u5bf9\u8bdd\u5217\u8868\u72b6\u6001");
                    // The server's status and owner overwrite the local form, so the lists reload
                    // from the corrected form when updateVisitor runs.
                    oldVisitor.setCurStatus(newStatus);
                    oldVisitor.setCurCsId(newOwner);
                    oldVisitor.setLeaveTime(now);
                    // updateVisitor restarts invite or transfer countdowns when the new status is
                    // 3 or 2 and owned by this customer.
                    updateVisitor(new Long[] { visitorId, 0L });
                }
            }
        }

        // 下载新增的数据
        if (visitorIdsAdd != null && visitorIdsAdd.size() != 0) {
            // The new ids are joined with commas and no trailing comma. For example, {4,7} gives
            // "4,7" (set order is not fixed). Only these ids are downloaded again; kept ones are
            // patched in place.
            StringBuffer sb = new StringBuffer();
            // The counter places a comma after every id except the last. With one id, {9} gives
            // "9".
            int i = 0;
            for (Long visitorId : visitorIdsAdd) {
                sb.append(visitorId);
                i++;
                if (i < visitorIdsAdd.size()) sb.append(',');
            }

            // Only ids the manager did not hold are downloaded. The false argument is passed
            // unchanged to DialogController.
            DialogController.getInstance().refreshOnlineDialogList(false, sb.toString());
        }
    }

    
    //------------------
    // 刷新 在线访客 【微信】
    //------------------
    public void refreshWeixinVisitors(Map<Long, Map<String, Object>> visitors) {
        // A missing Wx key in the server map returns at once and leaves the local Wx dialogs
        // untouched.
        if (visitors == null) return;

        // Same diff as the mobile path, but over the manager's Wx dialog map and the dialogStatus
        // and curCusId fields.
        Map<Long, WxVisitorDialogForm> oldVisitors = getCustomerManager().getWxDialogMap();
        Date now = new Date();

        Set<Long> visitorIds0 = oldVisitors.keySet();
        Set<Long> visitorIds = visitors.keySet();

        Set<Long> visitorIdsAdd = new HashSet<Long>();            // 需要重新下载的访客id
        Set<Long> visitorIdsKeep = new HashSet<Long>();           // 继续在线的访客

        for (Long visitorId : visitorIds) {
            if (visitorIds0.contains(visitorId)) {
                // The split matches the mobile path: known ids go to keep and unknown ids go to
                // add.
                visitorIdsKeep.add(visitorId);
            } else {
                visitorIdsAdd.add(visitorId);
            }
        }

        CommonUtil.logInfo("oc", "[weixin]\u5237\u65b0\u5bf9\u8bdd\u5217\u8868\u6b65\u9aa4\u4e00 \u672c\u5730\u5185\u5b58key\uff1a" + visitorIds0);
        CommonUtil.logInfo("oc", "[weixin]\u5237\u65b0\u5bf9\u8bdd\u5217\u8868\u6b65\u9aa4\u4e00 \u670d\u52a1\u5668\u8fd4\u56dekey\uff1a" + visitorIds);
        CommonUtil.logInfo("oc", "[weixin]\u5237\u65b0\u5bf9\u8bdd\u5217\u8868\u6b65\u9aa4\u4e00 \u9700\u8981\u91cd\u65b0\u4e0b\u8f7d\u7684\u8bbf\u5ba2\uff1a" + visitorIdsAdd);
        CommonUtil.logInfo("oc", "[weixin]\u5237\u65b0\u5bf9\u8bdd\u5217\u8868\u6b65\u9aa4\u4e00 \u4e0d\u9700\u8981\u91cd\u65b0\u4e0b\u8f7d\u7684\u8bbf\u5ba2\uff1a" + visitorIdsKeep);

        // 清理垃圾数据
        for (Long visitorId : visitorIds0) {
            if (!visitorIdsKeep.contains(visitorId)) {
                WxVisitorDialogForm visitor = oldVisitors.get(visitorId);
                CommonUtil.logInfo("oc", "[weixin]\u5237\u65b0\u5bf9\u8bdd\u5217\u8868\u6b65\u9aa4\u4e00 visitor\uff1a" + visitor);
                // Dialogs already at status 6 are skipped, so a repeated refresh does not raise a
                // second update.
                if (visitor == null || NumberUtils.isEqualsInt(visitor.getDialogStatus(), 6)) continue;

                // Unlike the mobile path, there is no isVisitorRemoved check, so every ended Wx
                // dialog gets an item update.
                visitor.setCurCusId(null);
                visitor.setDialogStatus(6);
                // 更新item状态
                updateVisitor(new Long[] { visitorId, 0L });
            }
        }

        // 处理必须更新的访客数据
        if (visitorIdsKeep != null && visitorIdsKeep.size() != 0) {
            for (Long visitorId : visitorIdsKeep) {
                // A null entry can appear if the map changed after the diff. Such ids are skipped.
                WxVisitorDialogForm oldVisitor = oldVisitors.get(visitorId);
                if (oldVisitor != null) {
                    Map<String, Object> newVisitor = visitors.get(visitorId);
                    // The local weixin status goes through CommonUtil.toInteger before it is
                    // compared with the server's Integer. The weixin path does not touch any leave
                    // time.
                    Integer oldStatus = CommonUtil.toInteger(oldVisitor.getDialogStatus());
                    // The server status is cast to Integer while the local one is converted with
                    // toInteger. Both then meet in isEqualsInt.
                    Integer newStatus = (Integer) newVisitor.get("dialogStatus");
                    Integer oldOwner = oldVisitor.getCurCusId();
                    Integer newOwner = (Integer) newVisitor.get("curCusId");

                    CommonUtil.logInfo("oc", "[weixin]\u5237\u65b0\u5bf9\u8bdd\u5217\u8868\u6b65\u9aa4\u4e00 \u8bbf\u5ba2" + visitorId + " \u672c\u5730\u72b6\u6001\uff1a" + oldStatus + " \u670d\u52a1\u5668\u72b6\u6001\uff1a" + newStatus + "  \u672c\u5730\u63a5\u5f85\u5ba2\u670d\uff1a" + oldOwner + "  \u670d\u52a1\u5668\u63a5\u5f85\u5ba2\u670d\uff1a" + newOwner);
                    if (NumberUtils.isEqualsInt(oldStatus, newStatus) && NumberUtils.isEqualsInt(oldOwner, newOwner)) continue;

                    CommonUtil.logInfo("oc", "[weixin]\u5237\u65b0\u5bf9\u8bdd\u5217\u8868\u6b65\u9aa4\u4e00 \u8bbf\u5ba2" + visitorId + " \u4fee\u6b63\u5bf9\u8bdd\u5217\u8868\u72b6\u6001");
                    // The server's status and owner are written onto the local form before the
                    // update call, as on the mobile path.
                    oldVisitor.setDialogStatus(newStatus);
                    oldVisitor.setCurCusId(newOwner);
                    // updateVisitor finds no mobile form for a Wx id, so it refreshes the lists
                    // and the wait dot but starts no countdown.
                    updateVisitor(new Long[] { visitorId, 0L });
                }
            }
        }

        // 下载新增的数据
        if (visitorIdsAdd != null && visitorIdsAdd.size() != 0) {
            StringBuffer sb = new StringBuffer();
            int i = 0;
            for (Long visitorId : visitorIdsAdd) {
                sb.append(visitorId);
                i++;
                if (i < visitorIdsAdd.size()) sb.append(',');
            }

            // The comma-joined ids of newly seen Wx dialogs are downloaded through the Wx variant
            // of the list refresh.
            DialogController.getInstance().refreshWeixinDialogList(false, sb.toString());
        }
    }
    

    //------------------
    // 刷新 在线访客 【SDK】
    //------------------
    public void refreshSdkVisitors(Map<Long, Map<String, Object>> visitors) {
        if (visitors == null) return;

        // Same diff over the manager's SDK visitor map, using the curStatus and curCsId keys like
        // the mobile path.
        Map<Long, SdkTdVisitorInfoForm> oldVisitors = getCustomerManager().getSdkVisitorMap();
        Date now = new Date();

        Set<Long> visitorIds0 = oldVisitors.keySet();
        Set<Long> visitorIds = visitors.keySet();

        Set<Long> visitorIdsAdd = new HashSet<Long>();            // 需要重新下载的访客id
        Set<Long> visitorIdsKeep = new HashSet<Long>();           // 继续在线的访客

        for (Long visitorId : visitorIds) {
            if (visitorIds0.contains(visitorId)) {
                visitorIdsKeep.add(visitorId);
            } else {
                visitorIdsAdd.add(visitorId);
            }
        }

        CommonUtil.logInfo("oc", "[sdk]\u5237\u65b0\u5bf9\u8bdd\u5217\u8868\u6b65\u9aa4\u4e00 \u672c\u5730\u5185\u5b58key\uff1a" + visitorIds0);
        CommonUtil.logInfo("oc", "[sdk]\u5237\u65b0\u5bf9\u8bdd\u5217\u8868\u6b65\u9aa4\u4e00 \u670d\u52a1\u5668\u8fd4\u56dekey\uff1a" + visitorIds);
        CommonUtil.logInfo("oc", "[sdk]\u5237\u65b0\u5bf9\u8bdd\u5217\u8868\u6b65\u9aa4\u4e00 \u9700\u8981\u91cd\u65b0\u4e0b\u8f7d\u7684\u8bbf\u5ba2\uff1a" + visitorIdsAdd);
        CommonUtil.logInfo("oc", "[sdk]\u5237\u65b0\u5bf9\u8bdd\u5217\u8868\u6b65\u9aa4\u4e00 \u4e0d\u9700\u8981\u91cd\u65b0\u4e0b\u8f7d\u7684\u8bbf\u5ba2\uff1a" + visitorIdsKeep);

        // 清理垃圾数据
        for (Long visitorId : visitorIds0) {
            if (!visitorIdsKeep.contains(visitorId)) {
                // The log line reuses the Wx tag, so SDK entries appear under that tag in the log.
                SdkTdVisitorInfoForm visitor = oldVisitors.get(visitorId);
                CommonUtil.logInfo("oc", "[weixin]\u5237\u65b0\u5bf9\u8bdd\u5217\u8868\u6b65\u9aa4\u4e00 visitor\uff1a" + visitor);
                // Unlike the mobile and weixin paths, there is no status-6 skip here. An SDK
                // visitor missing from the server is marked ended and updated again on every
                // refresh.
                if (visitor != null) {
                    visitor.setCurCsId(null);
                    visitor.setCurStatus(6);
                    updateVisitor(new Long[] { visitorId, 0L });
                }
            }
        }

        // 处理必须更新的访客数据
        if (visitorIdsKeep != null && visitorIdsKeep.size() != 0) {
            for (Long visitorId : visitorIdsKeep) {
                // Kept SDK visitors are compared on status and owner only, as in the other two
                // channels.
                SdkTdVisitorInfoForm oldVisitor = oldVisitors.get(visitorId);
                if (oldVisitor != null) {
                    Map<String, Object> newVisitor = visitors.get(visitorId);
                    Integer oldStatus = oldVisitor.getCurStatus();
                    Integer newStatus = (Integer) newVisitor.get("curStatus");
                    Integer oldOwner = oldVisitor.getCurCsId();
                    Integer newOwner = (Integer) newVisitor.get("curCsId");

                    CommonUtil.logInfo("oc", "[sdk]\u5237\u65b0\u5bf9\u8bdd\u5217\u8868\u6b65\u9aa4\u4e00 \u8bbf\u5ba2" + visitorId + " \u672c\u5730\u72b6\u6001\uff1a" + oldStatus + " \u670d\u52a1\u5668\u72b6\u6001\uff1a" + newStatus + "  \u672c\u5730\u63a5\u5f85\u5ba2\u670d\uff1a" + oldOwner + "  \u670d\u52a1\u5668\u63a5\u5f85\u5ba2\u670d\uff1a" + newOwner);
                    if (NumberUtils.isEqualsInt(oldStatus, newStatus) && NumberUtils.isEqualsInt(oldOwner, newOwner)) continue;

                    CommonUtil.logInfo("oc", "[sdk]\u5237\u65b0\u5bf9\u8bdd\u5217\u8868\u6b65\u9aa4\u4e00 \u8bbf\u5ba2" + visitorId + " \u4fee\u6b63\u5bf9\u8bdd\u5217\u8868\u72b6\u6001");
                    oldVisitor.setCurStatus(newStatus);
                    oldVisitor.setCurCsId(newOwner);
                    // As with Wx, updateVisitor finds no mobile form here, so no countdown starts
                    // for SDK visitors.
                    updateVisitor(new Long[] { visitorId, 0L });
                }
            }
        }

        // 下载新增的数据
        if (visitorIdsAdd != null && visitorIdsAdd.size() != 0) {
            StringBuffer sb = new StringBuffer();
            int i = 0;
            for (Long visitorId : visitorIdsAdd) {
                sb.append(visitorId);
                i++;
                if (i < visitorIdsAdd.size()) sb.append(',');
            }

            // New SDK ids go through refreshSdkDialogList with the same comma format and false
            // flag.
            DialogController.getInstance().refreshSdkDialogList(false, sb.toString());
        }
    }
    
    
    

    /**
     * An empty hook that lets callers invoke it, with no work done on load.
     */
    public void onLoadHook() {}

    //--------------------------------
    // 【手机对话】处理重连后新下载的访客消息
    //--------------------------------
    public void handleReconnectRecords(List<TdDialogRecordForm> records) {
        // The whole loop shares one try, so a null list or one failing record stops the rest and
        // is only logged.
        try {
            boolean canPlay = false;
            TdDialogRecordForm lastRecord = null;
            // Only records of msgType 12 are handled. canPlay and lastRecord are overwritten on
            // each match, so they describe the last such record only, and both are only logged.
            for (TdDialogRecordForm record : records) {
                // Null entries are skipped without ending the loop.
                if (record != null) {
                    if (NumberUtils.isEqualsInt(record.getMsgType(), 12)) {
                        // handleReceivedRecord catches its own errors, so one bad record returns
                        // false without stopping the loop.
                        canPlay = handleReceivedRecord(record);
                        lastRecord = record;
                    }
                }
            }

            CommonUtil.logInfo("oc", "\u5904\u7406\u91cd\u8fde\u540e\u65b0\u4e0b\u8f7d\u8bbf\u5ba2\u672c\u5730\u6d88\u606f canPlay:" + canPlay + "  lastRecord:" + lastRecord);
        } catch (Exception e) {
            CommonUtil.logError("\u5904\u7406\u5ba2\u670d\u65ad\u7ebf\u91cd\u8fde\u540e\uff0c\u65b0\u4e0b\u8f7d\u5230\u7684\u672c\u5730\u6d88\u606f\u51fa\u9519\uff01", e);
        }
    }

    /**
     * The result is true only when the alert message (54) was dispatched, that is, when the
     * visitor is waiting or owned by this customer.
     */
    private boolean handleReceivedRecord(TdDialogRecordForm response) {
        boolean rtnValue = false;
        try {
            // 1、处理对话列表
            Long recId = response.getRecId();

            // A null record id returns false without dispatching anything.
            if (recId != null) {
                // One Message object is created first and replaced before the second dispatch, so
                // the alert and the record use separate objects.
                Message msg = new Message();

                // A record for a visitor missing from the mobile map is dropped entirely; neither
                // message is dispatched.
                TdVisitorInfoMobileForm visitor = getCustomerManager().getMobileVisitor(recId);
                if (visitor != null) {
                    Integer curCsId = visitor.getCurCsId();// 当前受理客服Id

                    CommonUtil.logInfo("msg", "\u5904\u7406\u8bbf\u5ba2\u53d1\u7ed9\u6211\u7684\u6d88\u606f recId:" + recId + "  curCsId:" + curCsId + "  myId:" + getCurrentCustomerId());

                    // 2、等待中或者自己是当前接待人时，更新访客对话列表
                    boolean playAlert = NumberUtils.isEqualsInt(visitor.getCurStatus(), 4);
                    // Status 4 alone is enough here, so a waiting visitor raises the alert whoever
                    // the owner is.
                    if (playAlert || NumberUtils.isEqualsInt(curCsId, getCurrentCustomerId())) {
                        // The alert key is stored before the handler runs, so code triggered by
                        // message 54 sees it.
                        messageList.markMobileAlert(recId);
                        msg.what = 54;
                        msg.obj = recId;
                        // Handler.dispatchMessage calls handleMessage on the current thread right
                        // away, so the alert (54) is handled before the record (52).
                        MainHandler.getInstance().dispatchMessage(msg);
                        rtnValue = true;
                    }

                    // 3、添加对话内容
                    msg = new Message();
                    // The record message (52) is dispatched for every known visitor, whether or
                    // not the alert was raised.
                    msg.what = 52;
                    msg.obj = response;
                    MainHandler.getInstance().dispatchMessage(msg);
                }
            }
        } catch (Throwable e) {
            // Errors are logged and the method returns whatever rtnValue held at the time of
            // failure.
            CommonUtil.logError("\u5904\u7406\u8bbf\u5ba2\u53d1\u7ed9\u6211\u7684\u6d88\u606f", e);
        }
        return rtnValue;
    }
    
    
    /**
     * 更新最后一条对话内容
     */
    public void refreshLastWords() {
        // Updates the message list's data first and then runs its idle step, before the two
        // broadcasts.
        messageList.onDataUpdate();
        messageList.onIdle();
        
        // Both broadcasts carry no data; receivers use only the action string to refresh the Wx
        // and SDK last words.
        AppUtil.sendBroadcastWithData(getHostActivity(), "action.ol.monitor.refreshWeixinLastWord", null);
        AppUtil.sendBroadcastWithData(getHostActivity(), "action.ol.monitor.refreshSdkLastWord", null);
    }
    
    /**
     * 还原最后对话内容
     */
    public void resetLastWords() {
        // Restores the mobile, Wx and SDK texts in the message list, then broadcasts one reset
        // action for other receivers.
        messageList.refreshMobileTexts();
        messageList.refreshWxCities();
        messageList.refreshSdkTexts();
        AppUtil.sendBroadcastWithData(getHostActivity(), "action.ol.monitor.resetItemLastWord", null);
    }
    
    
    /**
     * **********************************************
     * *************处理访客发给客服的消息*****************
     * **********************************************
     */
    // 【手机聊天】
    public void onOnlineMessage(TdDialogRecordForm record) {
        // The whole handler is in one try, so a failure anywhere is logged and the record message
        // may not be dispatched.
        try {
            Long recId = record.getRecId();
            if (recId != null) {
                CommonUtil.logInfo("msg", "\u5904\u7406\u8bbf\u5ba2\u53d1\u7ed9\u6211\u7684\u6d88\u606f recId:" + recId);
                
                // The record's customer id is compared with the logged-in customer, not with the
                // visitor's current owner as the Wx and SDK handlers do.
                Integer customerId = record.getCustomerId();
                Message msg = new Message();
                
                TdVisitorInfoMobileForm visitor = getCustomerManager().getMobileVisitor(recId);
                if (visitor != null) {
                    // 1、发送给自己
                    if (NumberUtils.isEqualsInt(customerId, loadCustomerInfo().getCustomerId())
                            && NumberUtils.isEqualsInt(visitor.getCurStatus(), 1)) {
                        // The alert is raised only when the record is addressed to this customer
                        // and the visitor is at status 1.
                        messageList.markMobileAlert(recId);
                        msg.what = 54;
                        msg.obj = recId;
                        MainHandler.getInstance().dispatchMessage(msg);

                        // 播放提示音
                        if (messageList != null) {
                            // The sound is played on the calling thread. Only the auto-reply below
                            // moves to a new thread.
                            messageList.playAlert("newViMsg");

                            // 自动回复
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // A new thread is started for every qualifying message.
                                        // busyAutoReplyMobile decides whether to reply, and any
                                        // exception is logged on that thread.
                                        messageList.busyAutoReplyMobile(recId);
                                    } catch (Exception e) {
                                        CommonUtil.logError("\u5904\u7406\u8bbf\u5ba2\u53d1\u7ed9\u6211\u7684\u6d88\u606f", e);
                                    }
                                }
                            }).start();
                        }
                        // The content is turned into plain text before the notification, and 0 is
                        // passed as the notification's last argument.
                        String content = HtmlUtils.toPlainText(record.getRecContent(), false);
                        NotificationHelper.getInstance().showMessageNotification(getHostActivity(), recId, content, 0);
                    }
                    
                    // 2、添加对话内容
                    msg = new Message();
                    // The record is dispatched for every known mobile visitor, so the conversation
                    // updates even when no alert was raised.
                    msg.what = 52;
                    msg.obj = record;
                    MainHandler.getInstance().dispatchMessage(msg);
                }
            }
        } catch (Throwable e) {
            CommonUtil.logError("\u5904\u7406\u8bbf\u5ba2\u53d1\u7ed9\u6211\u7684\u6d88\u606f", e);
        } 
    }
    
    // 【微信聊天】
    public void onWeixinMessage(WxDialogRecordForm record) {
        // Any exception, including one from a null record, is caught at the end and logged.
        try {
            Long recId = record.getRecId();
            // Records whose recId has no Wx dialog are ignored, with no list update and no
            // broadcast.
            WxVisitorDialogForm visitor = getCustomerManager().getWxDialog(recId);

            if (visitor != null) {
                // 1、访客当前状态和当前接待客服
                Integer curCusId = visitor.getCurCusId();
                // dialogStatus is converted with toInteger so it can be compared in isEqualsInt,
                // as in refreshWeixinVisitors.
                Integer dialogStatus = CommonUtil.toInteger(visitor.getDialogStatus());
                // Record type 1 comes from the visitor and raises the alert path. Type 2 comes
                // from the agent and only updates the last word. The monitor broadcast goes out
                // for every record of a known visitor.
                boolean playAlert = NumberUtils.isEqualsInt(record.getRecType(), 1);

                // 2、如果是访客发送的，那么更新“相关Item”对话状态
                if (playAlert) {
                    // Wx items are found by the Wx id, not the record id. A missing item skips
                    // only the per-item updates below.
                    DialogItem item = messageList.findItemByKey(visitor.getWxId());
                    // A null account type counts as none of the three kinds.
                    boolean isApp = visitor.getAccountType() != null ? visitor.getAccountType() == 3 : false;
                    boolean isSubscription = visitor.getAccountType() != null ? visitor.getAccountType() == 4 : false;
                    boolean isService = visitor.getAccountType() != null ? visitor.getAccountType() == 5 : false;

                    // 3、给自己发送的消息，发出提示音
                    if (NumberUtils.isEqualsInt(curCusId, loadCustomerInfo().getCustomerId()) && NumberUtils.isEqualsInt(dialogStatus, 1)) {
                        // The item is flagged before the handler message, so a redraw triggered by
                        // message 54 already shows the alert.
                        if (item != null) item.setAlert(true);

                        Message msg = new Message();
                        msg.what = 54;
                        msg.obj = recId;
                        MainHandler.getInstance().dispatchMessage(msg);

                        // The record id is also stored as a Wx alert key, which clearAlerts later
                        // reads back and parses.
                        messageList.markWxAlert(recId);

                        // 4、播放提示音
                        messageList.playAlert("newViMsg");

                        // 自动回复
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The lambda captures recId, visitor and the three
                                    // account-type flags, all effectively final.
                                    messageList.busyAutoReplyWx(recId,visitor.getWxId(),isApp,isSubscription,isService);
                                } catch (Exception e) {
                                    CommonUtil.logError("\u5fae\u4fe1\u65b0\u5230\u4e00\u6761\u6d88\u606f\u51fa\u9519\uff01", e);
                                }
                            }
                        }).start();

                        // The content is decoded before notifying and escaped as it is passed on,
                        // with 5 as the last argument.
                        String content = HtmlUtils.decodeContent(record.getContent());

                        // The notification is raised only inside the alert branch, so it needs
                        // both ownership and status 1.
                        NotificationHelper.getInstance().showMessageNotification(getHostActivity(), recId, HtmlUtils.escapeText(content), 5);
                    }

                    // 更新item - 最后一句话
                    if (item != null) {
                        // The last-word text for a visitor record is built with the subscription
                        // and service flags, so the text can differ by account type.
                        item.setContent(HtmlUtils.getWxRecordText(record,Boolean.valueOf(isSubscription),Boolean.valueOf(isService)));
                    }
                    // The list is refreshed even when no item matched, so alert marks set above
                    // are drawn.
                    messageList.refresh();
                } else if (NumberUtils.isEqualsInt(record.getRecType(), 2)) {
                    // 4、客服发送的，更新item
                    DialogItem item = messageList.findItemByKey(visitor.getWxId());
                    // Agent records build the text without the account-type flags and change only
                    // the item's content.
                    if (item != null) item.setContent(HtmlUtils.getWxRecordText(record));
                    messageList.refresh();
                }
                
                // 5、广发给监控模块，更新对话内容
                Map<String, Object> rtnParams = new HashMap<String, Object>();
                // The raw record is broadcast whether it came from the visitor, the agent, or a
                // record type that matched neither branch.
                rtnParams.put("form", record);
                AppUtil.sendBroadcastWithData(getHostActivity(), "action.ol.reading.updateVisitorWord", rtnParams);
            }
        } catch (Exception e) {
            CommonUtil.logError("\u5fae\u4fe1\u65b0\u5230\u4e00\u6761\u6d88\u606f\u51fa\u9519\uff01", e);
        }
    }
    
    // 【SDK聊天】
    public void onSdkMessage(SdkTdDialogRecordForm record) {
        try {
            // Lookups and keys mirror the Wx handler, but SDK items are keyed by getVisitorId.
            Long recId = record.getRecId();
            SdkTdVisitorInfoForm visitor = getCustomerManager().getSdkVisitor(recId);
            if (visitor != null) {
                // 1、访客当前状态和当前接待客服
                Integer curCsId = visitor.getCurCsId();
                Integer curStatus = visitor.getCurStatus();
                boolean playAlert = NumberUtils.isEqualsInt(record.getRecType(), 1);

                // 2、如果是访客发送的，那么更新“相关Item”对话状态
                if (playAlert) {
                    // The item may be null. In that case only the alert keys, the notification and
                    // the broadcast take effect.
                    DialogItem item = messageList.findItemByKey(visitor.getVisitorId());

                    // 3、给自己发送的消息，发出提示音
                    if (NumberUtils.isEqualsInt(curCsId, loadCustomerInfo().getCustomerId()) && NumberUtils.isEqualsInt(curStatus, 1)) {
                        if (item != null) item.setAlert(true);

                        Message msg = new Message();
                        msg.what = 54;
                        msg.obj = recId;
                        MainHandler.getInstance().dispatchMessage(msg);

                        // The SDK alert key goes into the message list like the mobile and Wx
                        // ones, so clearAlerts handles all three the same way.
                        messageList.markSdkAlert(recId);

                        // 4、播放提示音
                        messageList.playAlert("newViMsg");

                        // 自动回复
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The auto-reply thread gets the record id and the visitor id.
                                    // Exceptions are logged on that thread.
                                    messageList.busyAutoReplySdk(recId,visitor.getVisitorId());
                                } catch (Exception e) {
                                    CommonUtil.logError("SDK\u65b0\u5230\u4e00\u6761\u6d88\u606f\u51fa\u9519\uff01", e);
                                }
                            }
                        }).start();

                        // The content is decoded with the record decoder and escaped as it is
                        // passed on, with 8 as the last argument.
                        String content = HtmlUtils.decodeRecordContent(record.getRecContent());

                        NotificationHelper.getInstance().showMessageNotification(getHostActivity(), recId, HtmlUtils.escapeText(content), 8);
                    }

                    // 更新item - 最后一句话
                    if (item != null) {
                        // SDK items also carry the record time and its display label, which the
                        // weixin path does not set.
                        item.setContent(HtmlUtils.getSdkRecordText(record));
                        // The raw add time is stored and the friendly label is recomputed from it,
                        // so both always come from the same record.
                        item.setLastTime(record.getAddTime());
                        item.setTimeText(CommonUtil.friendlyDateLabel(record.getAddTime()));
                    }
                    // As on the Wx path, the list is refreshed after any visitor record, whether
                    // or not an item matched.
                    messageList.refresh();
                } else if (NumberUtils.isEqualsInt(record.getRecType(), 2)) {
                    // 4、客服发送的，更新item
                    DialogItem item = messageList.findItemByKey(visitor.getVisitorId());
                    // Agent records update content, time and label like visitor records but raise
                    // no alert.
                    if (item != null) {
                        item.setContent(HtmlUtils.getSdkRecordText(record));
                        item.setLastTime(record.getAddTime());
                        item.setTimeText(CommonUtil.friendlyDateLabel(record.getAddTime()));
                    }
                    messageList.refresh();
                }

                // 5、广发给监控模块，更新对话内容
                Map<String, Object> rtnParams = new HashMap<String, Object>();
                // The same reading broadcast as the Wx path, carrying the SDK record under the
                // form key.
                rtnParams.put("form", record);
                AppUtil.sendBroadcastWithData(getHostActivity(), "action.ol.reading.updateVisitorWord", rtnParams);
            }
        } catch (Exception e) {
            CommonUtil.logError("SDK\u65b0\u5230\u4e00\u6761\u6d88\u606f\u51fa\u9519\uff01", e);
        }
    }

    /**
     * 更新对话中的某个对话记录
     */
    public void updateOnlineRecord(TdDialogRecordForm record) {
        // 如果是撤回消息，则显示最近一次的会话内容
        if (record != null && record.getRecContent() != null && record.getRecContent().startsWith("\u2523msg_content_undo\u00a7")) {
            // The record DAO is cast to SqliteDialogStore, so this path requires DialogController
            // to use that store.
            SqliteDialogStore dao = (SqliteDialogStore) DialogController.getInstance().getRecordDao();
            // The last stored message for this record and customer replaces the incoming one. If
            // none is found, the incoming record is shown as it is.
            TdDialogRecordForm form = dao.findLastMessage(record.getRecId(), record.getCustomerId());
            if (form != null) record = form;
        }
        
        // applyMobileRecord and the broadcast both get the replacement record when one was found.
        messageList.applyMobileRecord(record);
        
        // 广发给监控模块，更新对话内容
        Map<String, Object> rtnParams = new HashMap<String, Object>();
        rtnParams.put("form", record);
        AppUtil.sendBroadcastWithData(getHostActivity(), "action.ol.reading.updateVisitorWord", rtnParams);
    }

    /**
     * 更新微信对话中的某个对话记录
     */
    public void updateWeixinRecord(WxDialogRecordForm record) {
        // The Wx record is applied to the message list and broadcast as it is, with no undo
        // handling.
        messageList.applyWxRecord(record);
        
        // 广发给监控模块，更新对话内容
        Map<String, Object> rtnParams = new HashMap<String, Object>();
        rtnParams.put("form", record);
        AppUtil.sendBroadcastWithData(getHostActivity(), "action.ol.reading.updateVisitorWord", rtnParams);
    }
    
    /**
     * 更新SDK对话中的某个对话记录
     */
    public void updateSdkRecord(SdkTdDialogRecordForm record) {
        // The SDK record is applied the same way as the Wx one, again without the undo check.
        messageList.applySdkRecord(record);
        
        // 广发给监控模块，更新对话内容
        Map<String, Object> rtnParams = new HashMap<String, Object>();
        rtnParams.put("form", record);
        AppUtil.sendBroadcastWithData(getHostActivity(), "action.ol.reading.updateVisitorWord", rtnParams);
    }
    
    /**
     * ********************
     * 对话记录标记已读未读
     * ********************
     */
    public void markUnread(Long recId) {
        // The dot is recomputed before the item is flagged. This method adds no alert key, so the
        // dot reflects only the keys already present.
        updateMessageAlert();
    
        // The item is found by record id. When it is missing, only the dot update above happens.
        DialogItem item = messageList.findItemById(recId);
        if (item != null) {
            item.setAlert(true);
            messageList.refresh();
        }
    }

    /**
     * The id is cleared from the mobile, weixin and SDK sets of both lists, since only the id is
     * known and not the channel.
     */
    public void markRead(Long recId) {
        // The unmark calls run whether or not the id is present in each set.
        messageList.unmarkMobileAlert(recId);
        messageList.unmarkMobileStatus(recId);
        messageList.unmarkWxAlert(recId);
        messageList.unmarkWxStatus(recId);
        messageList.unmarkSdkAlert(recId);
        messageList.unmarkSdkStatus(recId);
        
        // The wait list has alert sets only, so no status unmark is needed here.
        waitList.unmarkMobileAlert(recId);
        waitList.unmarkWxAlert(recId);
        waitList.unmarkSdkAlert(recId);
        
        // The item flag is cleared after the sets, so the refresh shows the read state. The dots
        // are not recomputed here.
        DialogItem item = messageList.findItemById(recId);
        if (item != null) {
            item.setAlert(false);
            messageList.refresh();
        }
    }
    
    // 标记所有消息已读
    public void clearAlerts() {
        // 1、标记所有提示的已读
        Set<String> keys = messageList.getAlertSet();
        // Alert keys are one leading tag character followed by the record id. For example, a tag
        // plus "1024" gives 1024. A remainder that is not numeric throws NumberFormatException and
        // stops the loop before the keys are cleared.
        for (String key : keys) {
            // Empty keys are skipped. Any other key must have at least one character before the
            // id.
            if (!CommonUtil.isEmpty(key)) {
                // markRead is called per key while the set is being iterated, and it unmarks
                // through messageList.
                Long recId = Long.parseLong(key.substring(1));
                markRead(recId);
            }
        }
        // The key set is cleared only after every key has been parsed and marked. The dots are not
        // recomputed here.
        messageList.clearAlertKeys();
        // 2、刷新列表
        messageList.refresh();
    }
    
    
    /* **********************************************
     * *************访客姓名有更新************************
     * **********************************************/
    public void onVisitorInfoUpdated(TdVisitorInfoSubForm visitorInfo) {
        // The name update takes both values from the sub-form, which may be null. They go to the
        // lists and the broadcast as they are.
        Long recId = visitorInfo.getRecId();
        String visitorName = visitorInfo.getVisitorName();
        
        // 1、对话item - 访客名称有变化
        messageList.updateItemName(recId, null, visitorName);
        
        // 2、等待列表
        waitList.updateItemName(recId, visitorName);
        // The wait list and the visitor list take only recId and the name, with no visitor key.
        visitorList.updateItemName(recId, visitorName);
        
        // 3、其他页面有变化
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("recId", recId);
        params.put("visitorName", visitorName);
        // The broadcast carries the id and the plain name, without any real-name wrapping.
        AppUtil.sendBroadcastWithData(getHostActivity(), "action.ol.reading.updateVisitorName", params);
    } 
    
    /**
     * 有修改访客名称
     */
    public void applyVisitorName(Long recId, String visitorKey, String visitorName, String realName) {
        // A non-empty real name wraps the display name, so "Real" and "Nick" become "Real(Nick)".
        if (!CommonUtil.isEmpty(realName)) visitorName = realName + "(" + visitorName + ")";
        // item stays null when recId is null and visitorKey is empty, and the real-name step is
        // then skipped.
        DialogItem item = null;
        
        // recId takes precedence and visitorKey is used only when recId is null. A found item is
        // cast to WxVisitorDialogForm, so it must carry weixin data.
        if (recId != null) item = messageList.findItemById(recId);
        else if(StringUtil.isNotEmpty(visitorKey)) item = messageList.findItemByKey(visitorKey);
        if (item != null) {
            // The cast assumes the found item's form is a WxVisitorDialogForm. A mobile or SDK
            // item found by recId would throw ClassCastException here.
            WxVisitorDialogForm wx = (WxVisitorDialogForm)item.getForm();
            // The raw realName is stored on the form, while the lists below get the wrapped
            // display name.
            wx.setRealName(realName);
        }
        
        // These lists are looked up by recId only. When recId is null, only the message list can
        // match, through visitorKey.
        visitorList.updateItemName(recId, visitorName);
        // The message list gets both the id and the key, so it can match Wx items that have no
        // recId.
        messageList.updateItemName(recId, visitorKey, visitorName);
        waitList.updateItemName(recId, visitorName);
        
        // 通知外部，访客名称改变了
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("recId", recId);
        params.put("visitorName", visitorName);
        // Other receivers get the wrapped name, for example "Real(Nick)", under the visitorName
        // key.
        AppUtil.sendBroadcastWithData(getHostActivity(), "action.ol.reading.updateVisitorName", params);
    }
 
    
    /**
     * ***************************
     * 清理页面
     * ***************************
     */
    /**
     * 清空访客列表
     */
    public void clearVisitorList() {
        // Clears only the discover page's items. The manager's visitor maps are left untouched.
        visitorList.clearItems();
    }
    
    /**
     * 移除等待访客item
     */
    public void clearWaitItem(Long recId) {
        // Removes one item from the wait page. Its countdowns and alert keys are left as they are.
        waitList.removeItem(recId);
    }
    
    /**
     * 删除所有已结束访客
     */
    public void clearMessages() {
        // Does the same as the message-page menu entry for clearing the list.
        messageList.removeFinishedItems();
    }

    /**
     * Works from the manager's data, not from the lists, so it can remove visitors that no page
     * shows.
     */
    public void closeFinishedVisitors() {
        List<Long> recIds = new ArrayList<Long>();    // 已结束的访客编号

        // Only visitors with status 6 are collected. Null entries and null ids are skipped before
        // the batch removal.
        for (TdVisitorInfoMobileForm visitor : getCustomerManager().getMobileVisitorsByStatus(Integer.valueOf(6))) {
            if (visitor == null) continue;
            Long recId = visitor.getRecId();
            if (recId != null) recIds.add(recId);
        }

        // The manager receives the list even when it is empty.
        getCustomerManager().removeVisitors(recIds);
    } 
    
    public void refreshMessageItems() {
        // Clears every item in the message list, not just the finished ones.
        messageList.clearAll();
    }
    
    
    /**
     * ***************************
     * 显示某个对话item详细内容
     * ***************************
     */
    // 1、在消息列表中显示对话
    public void refreshMessageItem(long recId) {
        // Opens the detail view through the list that owns the item, so the id must belong to that
        // list's items.
        messageList.openDialogDetail(recId);
    }
    
    // 2、在等待列表中显示对话
    public void refreshWaitItem(long recId) {
        // Same as refreshMessageItem, but through the wait list.
        waitList.openDialogDetail(recId);
    }
    
    
    
    /**
     * ***************************
     * 提醒图标
     * ***************************
     */
    public void onTabReselected(int id) {}
    /**
     * Both updaters run before the results are combined, so both dots are refreshed even when the
     * first returns true.
     */
    public boolean hasAnyAlert() {
        boolean flag1 = updateMessageAlert();
        boolean flag2 = updateWaitAlert();
        
        return flag1 || flag2;
    }
    
    /**
     * Returns whether the message dot is showing, after clearing status keys when the message page
     * is visible on the online tab.
     */
    private boolean updateMessageAlert() {
        // This returns false while detached, because getString needs an attached fragment.
        if (!isAdded()) return false;
    
        // 当前正在显示消息列表，那么自动清空未读消息的小红点
        if (pageCount == TAB_MESSAGE && getCurrentTitle().equals(getString(R.string.tab_online))) {
            // Only status keys are cleared. Pending alert keys still count, so the dot can stay on
            // while the page is open.
            messageList.clearStatusKeys();
        }
    
        // Alert keys come from markXxxAlert and status keys from elsewhere in the list. Either one
        // alone turns the dot on.
        int alertSize = messageList.getAlertSize();
        int size = messageList.getStatusSize();
        // The dot shows for either pending alerts or unread status keys.
        boolean hasAmessage = alertSize > 0 || size > 0;
    
        // setMessageAlertVisible has no page check, so the message dot can show on the message
        // page too.
        setMessageAlertVisible(hasAmessage);
    
        return hasAmessage;
    }
    
    /**
     * Same shape as updateMessageAlert, but for the wait page and its alert keys only.
     */
    private boolean updateWaitAlert() {
        if (!isAdded()) return false;
        boolean hasAnyAlert = false;
    
        // 当前正在显示等待列表，那么自动清空等待列表的小红点
        if (pageCount == TAB_VISITOR && getCurrentTitle().equals(getString(R.string.tab_online))) {
            // When the wait page is showing on the online tab, its alert keys are cleared first,
            // so the size below is 0 and the dot hides.
            waitList.clearAlertKeys();
        }
    
        int alertSize = waitList.getAlertSize();
        // setVisitorAlertVisible also hides the dot while the wait page is showing, regardless of
        // the count.
        setVisitorAlertVisible(alertSize > 0);
    
        hasAnyAlert = alertSize > 0;
        return hasAnyAlert;
    }
    
    /**
     * Unlike the other two setters, this one does not check pageCount.
     */
    public void setMessageAlertVisible(boolean visible) {
        if (visible) {
            messageAlert.setVisibility(View.VISIBLE);
        } else {
            messageAlert.setVisibility(View.GONE);
        }
    }
    
    /**
     * Controls the wait page's dot. Despite the name, it is tied to TAB_VISITOR, which is the wait
     * page.
     */
    public void setVisitorAlertVisible(boolean visible) {
        // The dot stays hidden while its own page is showing, even when alerts exist.
        if (visible && pageCount != TAB_VISITOR) {
            visitorAlert.setVisibility(View.VISIBLE);
        } else {
            visitorAlert.setVisibility(View.GONE);
        }
    }
    
    /**
     * Only onPageSelected calls this here, and always with false, so the discover dot is shown
     * only by outside callers.
     */
    public void setDiscoverAlertVisible(boolean visible) {
        if (visible && pageCount != TAB_DISCOVER) {
            discoverAlert.setVisibility(View.VISIBLE);
        } else {
            discoverAlert.setVisibility(View.GONE);
        }
    }
    
    /**
     * 页面滑动事件回调函数
     */
    @Override
    public void onPageScrollStateChanged(int arg0) {}
    
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {}
    
    /**
     * Runs on every page change from a swipe, or from setCurrentItem in switchPage, and keeps
     * pageCount, the tabs, the dots and the indicator in step.
     */
    @Override
    public void onPageSelected(int selected) {
        // The indicator animation is built from the old pageCount, so it must be created before
        // pageCount is updated below. For example, with a page width of 360, going from page 0 to
        // 2 slides from 0 to 720.
        Animation animation = new TranslateAnimation(pageWidth * pageCount, pageWidth * selected, 0, 0);
    
        // 离开的页面
        RadioButton tab = null;
        // Leaving a page clears its unread keys, so its dot does not come back after a switch
        // away.
        if (pageCount == TAB_MESSAGE) {
            // Leaving the message page clears its status keys, so only alert keys can bring back
            // its dot later.
            tab = messageTab;
            messageList.clearStatusKeys();
        } else if (pageCount == TAB_VISITOR) {
            waitList.clearAlertKeys();
            tab = visitorTab;
        } else if (pageCount == TAB_DISCOVER) {
            tab = discoverTab;
        }
    
        // The colour is reset on the tab that was left, or on nothing if pageCount held some other
        // value.
        if (tab != null) tab.setTextColor(getResources().getColor(R.color.tab_textcolor));
    
        // The leave branch above has already used the old value. Everything below sees the new
        // page.
        pageCount = selected;
    
        // 进入的页面
        if (selected == TAB_MESSAGE) {
            // The message dot is recomputed after the status keys are cleared, so it depends only
            // on alert keys.
            tab = messageTab;
            messageList.clearStatusKeys();
            updateMessageAlert();
            messageList.refresh();
        } else if (selected == TAB_VISITOR) {
            // The wait page clears its keys and hides its dot, then recomputes the message dot
            // because other pages may have left alerts.
            tab = visitorTab;
            waitList.clearAlertKeys();
            // 等待列表的小红点需要立即消除
            setVisitorAlertVisible(false);
            updateMessageAlert();
            waitList.refresh();
        }
    
        // This is a separate if, not an else-if, but selected can match only one of the three
        // branches.
        if (selected == TAB_DISCOVER) {
            tab = discoverTab;
            // 新发现的小红点需要立即消除
            setDiscoverAlertVisible(false);
            updateMessageAlert();
            visitorList.refresh();
        }
    
        // Only the tab's text colour is reset when leaving, and selectTab is applied to the tab
        // being entered.
        if (tab != null) selectTab(tab);
        ((MainActivity2014) getHostActivity()).refreshAlertsForTab();
        // Calls performClick on the pager, which runs any click listener set on it.
        pager.performClick();
    
        // setFillAfter keeps the indicator at the end position, which the next animation's start
        // value assumes.
        animation.setFillAfter(true);
        animation.setDuration(animationDuration);
        indicatorView.startAnimation(animation);
    
        // Hides the keyboard on every page change.
        hideKeyboard();
    }
    
    
    
    /**
     * ***************************
     * 主页面菜单（初始化、点击）
     * ***************************
     */
    /**
     * 初始化菜单
     */
    public void showMainMenu(PopupWindow pw, View contentView) {
        // The popup's first button is relabelled for the current page. The personal-info button
        // gets the same image and text on every page.
        ImageView img1 = (ImageView) contentView.findViewById(R.id.main_menu_btn_sys_img);
        TextView text1 = (TextView) contentView.findViewById(R.id.main_menu_btn_sys_text);
    
        ImageView img2 = (ImageView) contentView.findViewById(R.id.main_menu_btn_personalinfo_img);
        TextView text2 = (TextView) contentView.findViewById(R.id.main_menu_btn_personalinfo_text);
           
        img2.setBackgroundResource(R.drawable.main_menu_personalinfo);
        // The label is a fixed literal, not a string resource, unlike the tab labels.
        text2.setText("\u4e2a\u4eba\u4fe1\u606f");
        
        // The first button changes with the page. The click handler has no discover-page case, so
        // that button does nothing there.
        switch (pageCount) {
        case TAB_DISCOVER:
            img1.setBackgroundResource(R.drawable.main_menu_reload);
            text1.setText("\u5237\u65b0\u7559\u8a00");
            break;
        case TAB_MESSAGE:
            img1.setBackgroundResource(R.drawable.main_menu_delete);
            text1.setText("\u6e05\u9664\u5217\u8868");
            break;
        case TAB_VISITOR:
            img1.setBackgroundResource(R.drawable.main_menu_reload);
            text1.setText("\u5237\u65b0\u5217\u8868");
            break;
        }
        // The popup is anchored at the bottom of the pager, then updated so the changed labels
        // take effect.
        pw.showAtLocation(pager, Gravity.BOTTOM, 0, 0);
        pw.update();
    }
    
    /**
     * Delegates with the view's id, so buttons and callers that hold only an id share one switch.
     */
    public void clickMainMenuHandler(View v) {
        int id = v.getId();
        clickMainMenuHandler(id);
    }
    
    /**
     * Ids not listed are ignored. The first button acts only on the message and wait pages.
     */
    public void clickMainMenuHandler(int id) {
        switch (id) {
        // The first button's action depends on pageCount at click time, not at the time the menu
        // was shown.
        case R.id.main_menu_btn_sys:
            switch (pageCount) {
            case TAB_MESSAGE:    // 清除列表
                CommonUtil.logInfo("oc", "\u70b9\u51fb\u83dc\u5355-\u6e05\u9664\u5217\u8868");
                messageList.removeFinishedItems();
                break;
            case TAB_VISITOR:    // 刷新访客列表
                CommonUtil.logInfo("oc", "\u70b9\u51fb\u83dc\u5355-\u5237\u65b0\u5217\u8868");
                // Offline, the refresh is skipped without any message, unlike the pull refresh,
                // which shows a toast.
                if (CommonUtil.isNetworkAvailable(getHostActivity())) {
                    DialogController.getInstance().refreshVisitorInfo();
                }
                break;
            }
            break;
        case R.id.main_menu_btn_personalinfo:
            CommonUtil.logInfo("oc", "\u70b9\u51fb\u83dc\u5355-\u4e2a\u4eba\u4fe1\u606f");
            // Personal info and help open through startPage with the same intent flag.
            startPage(PcCustomerInfoActivity.class);
            break;
        case R.id.main_menu_btn_help:
            CommonUtil.logInfo("oc", "\u70b9\u51fb\u83dc\u5355-\u66f4\u591a");
            startPage(HelpAboutusActivity.class);
            break;
        case R.id.main_menu_btn_switchaccount:
            CommonUtil.logInfo("oc", "\u70b9\u51fb\u83dc\u5355-\u5207\u6362\u8d26\u53f7");
            // Switching account and exiting both go through confirmation dialogs, so nothing
            // happens until the user confirms.
            DialogUtil.confirmAccountLogout(getHostActivity());
            break;
        case R.id.main_menu_btn_exit:
            CommonUtil.logInfo("oc", "\u70b9\u51fb\u83dc\u5355-\u9000\u51fa\u7cfb\u7edf");
            DialogUtil.confirmAppExit(getHostActivity());
            break;
        }
    }
    
    /**
     * The intent is built against the host activity, but the fragment's own startActivity launches
     * it.
     */
    private void startPage(Class<?> cls) {
        Intent intent = new Intent(getHostActivity(), cls);
        // FLAG_ACTIVITY_NO_USER_ACTION stops the current activity from getting onUserLeaveHint for
        // this launch.
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION));
    }
    
    /**
     * The id is computed here and passed on. switchPage animates the indicator and moves the
     * pager.
     */
    public void onTabClick(View v) {
        int id = 0;
        int vId = v.getId();
        // Tab ids map onto the page constants: messages give 1, visitors give 2, and any other
        // view, including the discover tab, gives 0.
        if (vId == R.id.tabMessageList) id = 1;
        else if (vId == R.id.tabVisitorList) id = 2;
        
        switchPage(id);     // 选中页
    }
    
    /**
     * Animates the indicator from the old page to id, then moves the pager, which may fire
     * onPageSelected with its own animation.
     */
    public void switchPage(int id) {
        // The animation reads pageCount before setCurrentItem, which may fire onPageSelected and
        // move pageCount first. pageCount is assigned again afterwards either way.
        Animation animation = new TranslateAnimation(pageWidth * pageCount, pageWidth * id, 0, 0);
        // setCurrentItem fires onPageSelected when the page actually changes, so the tab and dot
        // updates happen there, not here.
        pager.setCurrentItem(id);
    
        animation.setFillAfter(true);
        animation.setDuration(animationDuration);
        indicatorView.startAnimation(animation);
    
        // pageCount is set again after the pager moves, so it holds id even if onPageSelected did
        // not run.
        pageCount = id;
    }

    /**
     * Used after the indicator must be rebuilt, for example after a layout change, to slide it
     * back onto the current page.
     */
    public void resetCursor() {
        initIndicator();
        // The slide starts at 0 because initIndicator has just rebuilt the indicator at its
        // origin.
        Animation animation = new TranslateAnimation(0, pageWidth * pageCount, 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(animationDuration);
        indicatorView.startAnimation(animation);
    }


    // 主界面恢复时重新记下宿主，后台任务通过 getHostActivity() 取到的是当前的主界面
    public void onAttachHook(Context activity) {
        // Only Activity contexts are stored. Any other context leaves the previously stored
        // activity in place.
        if (activity instanceof Activity) {
            this.activity = (Activity) activity;
        }
    }

    /**
     * 打开与某同事的对话（点同事消息的通知进来时）
     */
    public void selectColleague(int customerId) {
        // Zero is treated as no colleague. A null host stops the launch, since the intent needs
        // it.
        if (customerId == 0 || getHostActivity() == null) return;
        Intent intent = new Intent(getHostActivity(), ColleagueListDialogPage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        // The id is sent as an Integer extra under customerId, along with the same intent flag
        // used by startPage.
        intent.putExtra("customerId", Integer.valueOf(customerId));
        getHostActivity().startActivity(intent);
    }

    /**
     * Context menus are unregistered and both timer tasks cancelled before the base onDestroy
     * runs.
     */
    @Override
    public void onDestroy() {
        // 每个Item上的"长按"菜单删除
        unregisterForContextMenu(messageList);
        // Each list registered in initViews is unregistered here, one for one.
        unregisterForContextMenu(waitList);
        unregisterForContextMenu(visitorList);

        // Both shared-timer tasks are cancelled so they stop touching this fragment's lists and
        // manager after it is destroyed.
        if(inviteTimer != null) {
            // Cancelling and clearing the field means a later start on a new instance cannot reuse
            // a cancelled task.
            inviteTimer.cancel();
            inviteTimer = null;
        }
        if(transferTimer != null) {
            transferTimer.cancel();
            transferTimer = null;
        }

        // The base class is called last, after this fragment's own clean-up.
        super.onDestroy();
    }
    
    /**
     * Builds the long-press menu for whichever page pageCount names, using item ids 0 and 1 that
     * onContextItemSelected maps back to actions.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The menu info is cast to the expandable-list type, which holds because only expandable
        // lists are registered.
        ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
        // info.id is used as the child index within the single group 0 of each list.
        long packedPosition = info.id;
        
        // The menu is chosen by pageCount, not by the pressed view v, so the two are assumed to
        // match.
        if (pageCount == TAB_MESSAGE) {
            // 只有一个group，直接取child
            DialogItem item = messageList.getChildItem(0, (int) packedPosition);
            // A position with no item leaves the menu empty and skips the base call.
            if(item == null) {
                return;
            }
            
            menu.setHeaderTitle(item.getName());
            
            // 转接正在处理中的对话、转接被拒绝的对话
            if (CommonUtil.isEmpty(item.getTransferTarget())) {
                // Item ids 0 and 1 here must match the branches in onContextItemSelected.
                if (transferAllowed) menu.add(Menu.NONE, 0, 0, R.string.dialog_transfer);
                // Both entries depend on reloadDialogs having set their flags, so either one,
                // both, or neither may appear.
                if (endAllowed) menu.add(Menu.NONE, 1, 0, R.string.dialog_end);
            } else {
                // An item with a transfer target gets a single delete entry. Its id is Menu.NONE,
                // but onContextItemSelected removes such items whatever id is chosen.
                menu.add(R.string.comm_delete);
            }
        } else if (pageCount == TAB_VISITOR) {
            // The wait list is read when pageCount is TAB_VISITOR, matching the page order set up
            // in initViews.
            DialogItem item = waitList.getChildItem(0, (int) packedPosition);
    
            if(item == null) return;
            menu.setHeaderTitle(item .getName());
    
            // The status comes from the list item itself, not from the manager, so it reflects the
            // list's last reload.
            Integer status = item.getStatus();
            // Status 4 offers accept and then refuse or ignore. Status 2 offers accept-transfer
            // and reject-transfer. Any other status gives an empty menu.
            if (NumberUtils.isEqualsInt(status, 4)) {
                menu.add(Menu.NONE, 0, 0, R.string.dialog_accept);
    
                // Mobile items always get refuse as item 1, while ChildItem gets refuse or ignore
                // depending on isRefusable.
                if (item instanceof MobileDialogItem) {
                    menu.add(Menu.NONE, 1, 0, R.string.dialog_refuse);
                } else if (item instanceof ChildItem) {
                    // Both labels share item id 1, and onContextItemSelected checks isRefusable
                    // again to choose the action.
                    menu.add(Menu.NONE, 1, 0, ((ChildItem) item).isRefusable() ? R.string.dialog_refuse : R.string.dialog_ignore);
                }
            } else if (NumberUtils.isEqualsInt(status, 2)) {
                // Transfer requests use the same ids, 0 to accept and 1 to reject.
                menu.add(Menu.NONE, 0, 0, R.string.dialog_acptrans);
                menu.add(Menu.NONE, 1, 0, R.string.dialog_reftrans);
            }
        } else if (pageCount == TAB_DISCOVER) {
            // The discover page reads visitorList, which sits at index 0 in the pager.
            DialogItem item = visitorList.getChildItem(0, (int) packedPosition);
            if(item == null) return;

            menu.setHeaderTitle(item.getName());

            if (item instanceof MobileDialogItem) {
                // An entry appears only if reloadDialogs found the matching permission.
                if (inviteAllowed) menu.add(Menu.NONE, 0, 0, R.string.dialog_invitation);   // 邀请手机访客
                if (dialogAllowed) menu.add(Menu.NONE, 1, 0, R.string.dialog_dialogue);     // 手机访客会话
            } else if (item instanceof ChildItem) {
                Long recId = item.getRecId();
                // This lookup uses the customerManager field directly, while the next line goes
                // through getCustomerManager().
                WxVisitorDialogForm visitor = customerManager.getWxDialog(recId);
                // Starting a weixin dialog is offered only when this customer holds the visitor's
                // weixin account.
                if (getCustomerManager().hasWeixinAccount(visitor.getAccountId())) {
                    menu.add(Menu.NONE, 0, 0, R.string.dialog_begin);
                }
            }
        }
        // The base call runs after the entries are added, but not on the early returns for missing
        // items.
        super.onCreateContextMenu(menu, v, menuInfo);
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The same cast and position lookup as in onCreateContextMenu, so the item is found again
        // by the same index.
        ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
        long packedPosition = info.id;
        
        // As when the menu was built, the page is taken from pageCount at selection time.
        if (pageCount == TAB_MESSAGE) {
            // 只有一个group，直接取child
            DialogItem opItem = messageList.getChildItem(0, (int) packedPosition);
            // Returning true marks the selection as handled even when no item or id was found.
            if(opItem == null) return true;
    
            Long recId = opItem.getRecId();
            if(recId == null) return true;
    
            // 1.1 转接正在处理中的对话
            if (CommonUtil.isEmpty(opItem.getTransferTarget())) {
                // 转接
                if (item.getItemId() == 0) {
                    // Transfer opens a different screen per item type. Mobile uses an Intent
                    // extra, while weixin and SDK use a result-returning start with a params map.
                    if (opItem instanceof MobileDialogItem) {
                        // 跳转到指定客服中
                        Intent intent = new Intent(getHostActivity(), OLTransferDiaActivity.class);
                        // Mobile transfer passes the record id under the item extra and starts
                        // through the fragment, not the host activity.
                        intent.putExtra("item", recId);
                        startActivity(intent);
                    } else if(opItem instanceof ChildItem) {
                        // 微信转接
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("wxRecId", recId);
                        // Wx and SDK transfer start for a result through the host activity, so
                        // that activity receives the result.
                        AppUtil.startActivityForResultWithData(getHostActivity(), params, WeixinTransActivity.class);
                    } else if(opItem instanceof SdkDialogItem) {
                        // SDK 转接
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("recId", recId);
                        AppUtil.startActivityForResultWithData(getHostActivity(), params, SdkTransActivity.class);
                    }
                    // 关闭对话
                } else if (item.getItemId() == 1) {
                    if (opItem instanceof MobileDialogItem) {
                        // Each item type has its own end-chat confirmation. Wx and SDK also pass
                        // the visitor id.
                        DialogUtil.confirmEndChat(getHostActivity(), recId);
                    } else if (opItem instanceof ChildItem) {
                        DialogUtil.confirmEndChatWithNote(getHostActivity(), recId,opItem.getVisitorId());
                    } else if (opItem instanceof SdkDialogItem) {
                        // An item that matches none of the three types does nothing for id 1.
                        DialogUtil.confirmEndChatWithData(getHostActivity(), recId,opItem.getVisitorId());
                    }
                }
            }
            // 1.2 转接被拒绝的对话
            else {
                // 移除
                messageList.removeDialog(recId);
            }
        } else if (pageCount == TAB_VISITOR) {
            DialogItem opItem = waitList.getChildItem(0, (int) packedPosition);
            if (opItem == null) return true;

            Long recId = opItem.getRecId();
            if (recId == null) return true;

            Integer status = opItem.getStatus();
            // 1、等待服务
            if (NumberUtils.isEqualsInt(status, 4)) {
                // 接受
                if (item.getItemId() == 0) {
                    // Accepting a waiting dialog and accepting a transfer make the same
                    // acceptDialog call, with true.
                    waitList.acceptDialog(recId, true);
                    // 拒绝或忽略
                } else if (item.getItemId() == 1) {
                    if (opItem instanceof MobileDialogItem) {
                        DialogUtil.confirmRejectChat(getHostActivity(), recId);
                    } else if (opItem instanceof ChildItem) {
                        ChildItem wxItem = (ChildItem) opItem;
                        // 可以拒绝
                        if (wxItem.isRefusable()) {
                            // A refusable Wx item is rejected through DialogController with no
                            // confirmation dialog, unlike the mobile refusal.
                            DialogController.getInstance().sendRejectTransfer(recId, wxItem.getVisitorId());
                            // 忽略会话
                        } else {
                            Map<String, Object> params = new HashMap<String, Object>();
                            params.put("wxRecId", recId);
                            // Ignoring goes out as a broadcast carrying the record id, so another
                            // receiver handles it.
                            AppUtil.sendBroadcastWithData(getHostActivity(), "action.wx.ignoreVisitor", params);
                        }
                    }
                }

                // 2、转接服务
            } else if (NumberUtils.isEqualsInt(status, 2)) {
                // 接受转接
                if (item.getItemId() == 0) {
                    waitList.acceptDialog(recId, true);
                    // 拒绝转接
                } else if (item.getItemId() == 1) {
                    if (opItem instanceof MobileDialogItem) {
                        // Each item type has its own transfer-rejection confirmation, which the
                        // user must accept before anything is sent.
                        DialogUtil.confirmRejectTransferOnly(getHostActivity(), recId);
                    } else if (opItem instanceof ChildItem) {
                        DialogUtil.confirmRejectTransferWithAgent(getHostActivity(), recId,opItem.getVisitorId());
                    } else if (opItem instanceof SdkDialogItem) {
                        DialogUtil.confirmRejectTransferWithTarget(getHostActivity(), recId,opItem.getVisitorId());
                    }
                }
            }
        } else if (pageCount == TAB_DISCOVER) {
            // The discover page acts only on mobile and ChildItem entries. Any other type falls
            // through to the base call.
            DialogItem opItem = visitorList.getChildItem(0, (int) packedPosition);
            if(opItem == null) return true;

            Long recId = opItem.getRecId();
            if(recId == null) return true;

            if (opItem instanceof MobileDialogItem) {   // 手机访客
                // A non-null restriction message blocks both invite and dialogue and is shown as a
                // centred toast instead.
                String error = InvitationLimiter.getRestrictionMessage(opItem.getRecId());
                // The restriction is checked with the item's own record id before either request
                // is allowed.
                if (error == null) {
                    // 邀请访客聊天
                    if (item.getItemId() == 0) {
                        // Item 0 and item 1 pass different request types (14 and 15) into the same
                        // requestDialog call.
                        visitorList.requestDialog(recId, true, Integer.valueOf(14));
                        // 访客会话
                    } else if (item.getItemId() == 1) {
                        visitorList.requestDialog(recId, true, Integer.valueOf(15));
                    }
                } else {
                    // Both menu entries show the same centred toast when restricted, and no
                    // request is sent.
                    ToastHelper.showToastCentered(getHostActivity(), error);
                }
            } else if (opItem instanceof ChildItem) {   // 微信访客
                // ChildItem entries start a dialog whatever item id was chosen, since only one
                // entry is offered for them.
                visitorList.startDialog(recId, true);
            }
        }
        // The base result is returned after the action, including on the discover and wait paths.
        return super.onContextItemSelected(item);
    }

}
