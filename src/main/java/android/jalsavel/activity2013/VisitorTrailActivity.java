package android.jalsavel.activity2013;

import android.comm.exception.ServerException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.jalsavel.BaseNotifyActivity;
import android.jalsavel.R;
import android.jalsavel.zap.activity.OLTransferDiaActivity;
import android.jalsavel.zap.activity.VisitorCardActivity;
import android.jalsavel.activity.VisitorRecordActivity;
import android.jalsavel.adapter.VisitorTrailAdapter;
import android.jalsavel.chat.DialogController;
import android.jalsavel.dialog.DialogUtil;
import android.jalsavel.dialog.ToastHelper;
import android.jalsavel.util.FeatureFlag;
import android.jalsavel.util.HttpManager;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.ResponseType;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoMobileForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 访客轨迹界面
 */
public class VisitorTrailActivity extends BaseNotifyActivity {
    // 控件区域
    private ListView trailList;
    private View noRecordView;
    private View footerView;
    private VisitorTrailAdapter trailAdapter;

    // 数据区域
    private Map<String, Object> trailData;
    // 访客轨迹记录
    private List<TdDialogRecordForm> trailRecords;
    private TdVisitorInfoMobileForm visitorInfo;

    // 弹出列表相关
    private View popupView;
    private PopupWindow operPopup;
    private List<Map<String, Object>> popupItems;

    // 权限配置
    private boolean hasEndDialog;// 可以结束对话
    private boolean canTransferDialog;
    private boolean canInvite;
    private boolean canDirectDialog;
    private boolean canTransfer;
    private boolean skipDialogJump;// 跳过对话跳转 true为跳过

    /** 初始化操作的方法 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.visitor_trail);
        // Order matters: loadTrails reads trailData, and its result handler needs the list, footer
        // and adapter that initViews creates.
        readIntentData();
        initViews();
        loadTrails();
    }

    /**
     * The "data" extra is read as a map. Its "title" sets the screen title, its "data" carries the
     * visitor form and its "tag" the skip flag, all read in loadTrails. A missing extra leaves
     * trailData null and the title unset.
     */
    @SuppressWarnings("unchecked")
    private void readIntentData(){
        trailData = (Map<String, Object>) getIntent().getSerializableExtra("data");
        if(trailData != null){
            setTitleText(CommonUtil.toStr(trailData.get("title")));
        }
    }

    private void initViews() {
        // 没有轨迹
        this.noRecordView = findViewById(R.id.noRecord);
        final TextView noRecordText = (TextView) findViewById(R.id.noRecordText);
        noRecordText.setText(CommonUtil.toStr(getString(R.string.visitor_notrail)));
        ((ImageView) findViewById(R.id.noRecordImg)).setBackgroundResource(R.drawable.icon_notrial);
        this.noRecordView.setVisibility(View.GONE);

        // 底部加载
        this.footerView = LayoutInflater.from(VisitorTrailActivity.this).inflate(R.layout.new2013_refresh, null);
        this.footerView.setVisibility(View.GONE);

        // 轨迹列表
        this.trailList = (ListView) findViewById(R.id.vistorTrail_list);
        // The footer is added before setAdapter, which older platform versions require.
        this.trailList.addFooterView(footerView);
        trailRecords = new ArrayList<>();
        // The adapter holds trailRecords itself, so rows appear by adding to that list and calling
        // notifyDataSetChanged.
        trailAdapter = new VisitorTrailAdapter(this, trailRecords);
        this.trailList.setAdapter(trailAdapter);
    }

    /**
     * Without a network, only the settings dialog is shown. The rights fields stay false and no
     * request is made, so the menu later offers no right-gated entries.
     */
    private void loadTrails(){
        // 判断网络异常
        boolean isNet = CommonUtil.isNetworkAvailable(this);
        if(!isNet){
            DialogUtil.showNetworkSettingsDialog(this);
            return;
        }

        // 判断对各相关操作权限
        hasEndDialog = getDataCache().hasPermission(ResponseType.RE_ENDDIA.name());// 可以结束对话
        canTransferDialog = getDataCache().hasPermission(ResponseType.RE_OCTRANSFERDIA.name());
        canInvite = getDataCache().hasPermission(ResponseType.RE_INVITEVISITOR.name());
        canDirectDialog = getDataCache().hasPermission(ResponseType.RE_DIRDIALOG.name());
        canTransfer = getDataCache().hasFeature(FeatureFlag.AF_OC_TRANSFERDIA.name());

        Object obj = trailData != null ? trailData.get("data") : null;
        String obj2 = CommonUtil.toStr(trailData != null ? trailData.get("tag") : null);
        // true 跳过对话 
        skipDialogJump = CommonUtil.toBoolean(obj2);
        
        CommonUtil.logInfo("初始化数据", "初始化数据  obj: " + obj);
        // Only a visitor form starts the load. Any other value leaves the list empty and
        // visitorInfo null, so clickHandler does nothing.
        if (obj instanceof TdVisitorInfoMobileForm) {
            this.visitorInfo = (TdVisitorInfoMobileForm) obj;
            // 显示进度
            showLoading(true);
            footerView.setVisibility(View.GONE);
            // 加载访客轨迹
            final Long recId = ((TdVisitorInfoMobileForm) obj).getRecId();
            // The view-source right is read on the UI thread and captured as a final for the
            // background request.
            final boolean hasPri = getDataCache().hasPermission(ResponseType.RE_OCVIEWSOURCE.name());
            new AsyncTask<Void, Void,  List<TdDialogRecordForm>>() {
                @Override
                protected List<TdDialogRecordForm> doInBackground(Void... params) {
                    List<TdDialogRecordForm> result = null;
                    try {
                        Map<String, Object> paramsMap = new HashMap<>();
                        paramsMap.put("recId", recId);
                        paramsMap.put("hasPri", hasPri);
                        KsMessage message = (KsMessage) HttpManager.callCoreWithParams("td_visitor_tracks", paramsMap);
                        final int msgCode = message.getCode();
                        // Any reply code other than 8 is thrown into the catch below. The result
                        // then stays null and the empty view is shown.
                        if (msgCode != 8) {
                            throw new ServerException(msgCode);
                        }
                        Object bean = message.getBean();
                        // A null bean, or a bean without "visitorTracks", also yields null.
                        if (bean != null) {
                            Map<String, Object> beanMap = (Map<String, Object>)bean;
                            CommonUtil.logInfo("查询访客轨迹", "查询访客轨迹 bean: " + bean);
                            if(beanMap != null){
                                result = (List<TdDialogRecordForm>) beanMap.get("visitorTracks");
                            }
                        }
                    } catch (Throwable ex) {
                        // Errors are logged and not rethrown, so onPostExecute always runs, with
                        // null after a failure.
                        showError(ex);
                        CommonUtil.logError("查询访客轨迹 出错", ex);
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(List<TdDialogRecordForm> result) {
                    super.onPostExecute(result);
                    // 隐藏底部加载提示
                    footerView.setVisibility(View.GONE);

                    // A null or empty result shows the empty view only when nothing is listed yet.
                    // Rows already shown are kept.
                    if (result == null || result.size() < 1) {
                        showLoading(false);
                        if(trailRecords == null || trailRecords.size() < 1){
                            trailList.setVisibility(View.GONE);
                            noRecordView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Rows are appended to the list the adapter holds, never replaced.
                        trailRecords.addAll(result);
                        trailAdapter.notifyDataSetChanged();
                        showLoading(false);
                    }
                }

            }.execute();
        }
    }

    /**
     * The visitor is re-read from memory on each click, so the menu reflects its current status.
     * The popup is built once; after that, clicks toggle it between shown and dismissed.
     */
    public void clickHandler(View buttonView) {
        if (this.visitorInfo != null) {
            try {
                final Long recId = this.visitorInfo.getRecId();
                TdVisitorInfoMobileForm cachedInfo = getDataCache().getMobileVisitor(recId);
                if (cachedInfo == null) {
                    return;
                }
                this.visitorInfo = cachedInfo;

                // 判断当前状态操作下拉菜单
                final Integer curStatus = this.visitorInfo.getCurStatus();
                final Integer customerId = getMyInfo().getCustomerId();
                if (operPopup == null) {
                    popupView = getLayoutInflater().inflate(R.layout.new2013_popup, null);
                    operPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    operPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    operPopup.setAnimationStyle(R.style.msg_operator);
                    operPopup.setOutsideTouchable(true);
                    // Placed at the top right of the window, 70dp down.
                    operPopup.showAtLocation(buttonView, Gravity.TOP | Gravity.RIGHT, 0, CommonUtil.dpToPx(this, 70.0F));
                    operPopup.update();
                } else {
                    if (operPopup.isShowing() == true) {
                        operPopup.dismiss();
                    } else {
                        operPopup.showAtLocation(buttonView, Gravity.TOP | Gravity.RIGHT, 0, CommonUtil.dpToPx(this, 70.0F));
                        operPopup.update();
                    }
                }

                final ListView popup_listView = (ListView) popupView.findViewById(R.id.listView);
                // Menu items are rebuilt on every click, even when that click dismisses the popup.
                popupItems = buildPopupItems(this.visitorInfo, customerId);

                popup_listView.setAdapter(
                    new SimpleAdapter(
                        this, 
                        popupItems, 
                        R.layout.item2013_popup, 
                        new String[] { "title", "img" }, 
                        new int[] { R.id.title, R.id.img }
                ));

                // 下拉菜单 事件监听
                popup_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (operPopup.isShowing() == true) {
                            operPopup.dismiss();
                        }

                        // Integer codes change the visitor's state and must pass canOperate.
                        // String codes only open screens and skip that check.
                        Object oper = popupItems.get(position).get("oper");
                        if (oper instanceof Integer) {
                            Integer operInt = (Integer) oper;
                            if (canOperate(recId, curStatus)) {
                                switch (operInt) {
                                    case 14:
                                        DialogController.getInstance().inviteVisitor(recId);
                                        // Invite and transfer rejection close this screen without
                                        // opening a chat.
                                        finish();
                                        break;
                                    case 15:
                                        DialogController.getInstance().directDialog(recId);
                                        openDialogVisitor(recId);
                                        break;
                                    case 21:
                                        DialogController.getInstance().acceptDialog(recId);
                                        openDialogVisitor(recId);
                                        break;
                                    case 22:
                                        // The confirm dialogs handle closing this screen
                                        // themselves.
                                        DialogUtil.confirmRejectChatAndFinish(VisitorTrailActivity.this, recId);
                                        break;
                                    case 24:
                                        DialogUtil.confirmEndChatAndFinish(VisitorTrailActivity.this, recId);
                                        break;
                                    case 25:
                                        startRecordActivity(recId, OLTransferDiaActivity.class);
                                        break;
                                    case 40:
                                        DialogController.getInstance().acceptTransfer(recId);
                                        openDialogVisitor(recId);
                                        break;
                                    case 41:
                                        DialogController.getInstance().rejectTransfer(recId);
                                        finish();
                                        break;
                                }
                            }
                        } else if (oper instanceof String) {
                            String operStr = (String) oper;
                            if ("startDialog".equals(operStr)) {
                                openDialogVisitor(recId);
                            } else if ("visitorCard".equals(operStr)) {
                                startRecordActivity(recId, VisitorCardActivity.class);
                            } else if ("dialogRecord".equals(operStr)) {
                                openVisitorRecord(recId);
                            }
                        }

                    }
                });

            } catch (Exception ex) {
                CommonUtil.logError("访客轨迹相关操作", ex);
            }
        }
    }

    /**
     * The menu depends on curStatus and on whether curCsId equals this user's id. A null or
     * unlisted status yields an empty menu. Integer "oper" values must match the switch in
     * clickHandler.
     */
    private List<Map<String, Object>> buildPopupItems(final TdVisitorInfoMobileForm visitorInfo, final Integer customerId) {
        List<Map<String, Object>> popupItems = new ArrayList<>();
        if (visitorInfo != null) {
            final Integer curStatus = visitorInfo.getCurStatus();
            final Integer curCsId = visitorInfo.getCurCsId();
            if (curStatus != null) {
                Map<String, Object> map = null;
                switch (curStatus) {
                    case 5:
                        if (true == canDirectDialog) {// 直接对话
                            map = new HashMap<>();
                            map.put("title", "直接对话");
                            map.put("img", R.drawable.popup_direct);
                            map.put("oper", 15);
                            popupItems.add(map);
                        }
                        if (true == canInvite) {// 快速邀请
                            map = new HashMap<>();
                            map.put("title", "快速邀请");
                            map.put("img", R.drawable.popup_invite);
                            map.put("oper", 14);
                            popupItems.add(map);
                        }
                        popupItems.add(visitorCardItem());
                        popupItems.add(dialogRecordItem());
                        break;
                    case 1:
                        // Only the visitor's current owner gets the start entry and the end entry.
                        if (NumberUtils.isEqualsInt(curCsId, customerId)) {
                            popupItems.add(startDialogItem());
                            if (true == hasEndDialog) {// 结束对话
                                map = new HashMap<>();
                                map.put("title", "结束对话"); 
                                map.put("img", R.drawable.popup_end);
                                map.put("oper", 24);
                                popupItems.add(map);
                            }
                            // The owner needs only the transfer feature to transfer. Everyone else
                            // also needs canTransferDialog.
                            if (true == canTransfer) {
                                Map<String, Object> item25 = new HashMap<>();
                                item25.put("title", "转接对话");
                                item25.put("img", R.drawable.popup_transfer);
                                item25.put("oper", 25);
                                popupItems.add(item25);
                            }
                            popupItems.add(visitorCardItem());
                        } else {
                            if (true == canTransferDialog && true == canTransfer) {
                                Map<String, Object> item25 = new HashMap<>();
                                item25.put("title", "转接对话");
                                item25.put("img", R.drawable.popup_transfer);
                                item25.put("oper", 25);
                                popupItems.add(item25);
                            }
                            popupItems.add(visitorCardItem());
                            popupItems.add(dialogRecordItem());
                        }
                        break;
                    // Accept and reject are offered here without any rights check.
                    case 4:
                        map = new HashMap<>();
                        map.put("title", "接受对话");
                        map.put("img", R.drawable.popup_accept);
                        map.put("oper", 21);
                        popupItems.add(map);

                        Map<String, Object> item22 = new HashMap<>();
                        item22.put("title", "拒绝对话");
                        item22.put("img", R.drawable.popup_refuse);
                        item22.put("oper", 22);
                        popupItems.add(item22);

                        popupItems.add(visitorCardItem());
                        popupItems.add(dialogRecordItem());
                        break;
                    case 2: 
                        // The transfer can be accepted or rejected only by the user curCsId names.
                        // Others see just the card and record entries.
                        if (NumberUtils.isEqualsInt(curCsId, customerId)) {
                            map = new HashMap<>();
                            map.put("title", "接收转接");
                            map.put("img", R.drawable.popup_accept_transfer);
                            map.put("oper", 40);
                            popupItems.add(map);

                            Map<String, Object> item41 = new HashMap<>();
                            item41.put("title", "拒绝转接");
                            item41.put("img", R.drawable.popup_refuse_transfer);
                            item41.put("oper", 41);
                            popupItems.add(item41);

                            popupItems.add(visitorCardItem());
                            popupItems.add(dialogRecordItem());
                        } else {
                            popupItems.add(visitorCardItem());
                            popupItems.add(dialogRecordItem());
                        }
                        break;
                    case 3:
                    case 6:  
                        popupItems.add(visitorCardItem());
                        popupItems.add(dialogRecordItem());
                        break;
                }
            }
        }
        return popupItems;
    }

    /**
     * String "oper" values are matched by exact text in clickHandler.
     */
    private Map<String, Object> startDialogItem() {
        Map<String, Object> map = new HashMap<>();
        map.put("title", "开始对话");
        map.put("img", R.drawable.popup_history);
        map.put("oper", "startDialog");
        return map;
    }

    private Map<String, Object> visitorCardItem() {
        Map<String, Object> map = new HashMap<>();
        map.put("title", "设置名片");
        map.put("img", R.drawable.popup_visitorcard);
        map.put("oper", "visitorCard");
        return map;
    }

    private Map<String, Object> dialogRecordItem() {
        Map<String, Object> map = new HashMap<>();
        map.put("title", "本地消息");
        map.put("img", R.drawable.popup_history);
        map.put("oper", "dialogRecord");
        return map;
    }

    /**
     * Returns true only when memory still holds the visitor and its status equals the one captured
     * when the menu was built. A mismatch shows a toast. A missing visitor returns false with no
     * message.
     */
    private boolean canOperate(final Long recId, final Integer curStatus){
        TdVisitorInfoMobileForm curInfo = getDataCache().getMobileVisitor(recId);
        boolean canOper = false;
        if (curInfo != null) {
            if(NumberUtils.isEqualsInt(curInfo.getCurStatus(), curStatus)){
                canOper = true;
            }
            if (canOper == false) {
                ToastHelper.showLongToastCentered(this, "访客当前状态不能执行该操作！！");
            }
        }
        return canOper;
    }

    /**
     * Both target screens receive recId under the "item" extra. Launch failures go to
     * handleException.
     */
    private void startRecordActivity(final Long recId, final Class<?> clazz) {
        try {
            Intent intent = new Intent(this, clazz);
            intent.putExtra("item", recId);
            startActivity(intent);
        } catch (Exception e) {
            showError(e);
        }
    }

    /** 打开与当前访客对话界面 */
    private void openDialogVisitor(Long recId) {
        // 关闭子activity
        this.finish();
        
        // finish() does not end this method. Unless skipDialogJump is true, the visitor is still
        // selected and the chat screen started after this one is marked finishing.
        if(CommonUtil.isTrue(skipDialogJump) == false){
            DialogController.getInstance().getChatActivity().onRecordSelected(recId);
            // 启动对应的聊天对话
            Intent intent = new Intent(this, VisitorListDialogPage.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            intent.putExtra("recId", recId);
            startActivity(intent);
        }
    }

    /** 访客本地消息 */
    private void openVisitorRecord(Long recId) {
        // Unlike openDialogVisitor, this keeps the trail screen open and ignores skipDialogJump.
        DialogController.getInstance().getChatActivity().onRecordSelected(recId);
        // FLAG_ACTIVITY_NO_USER_ACTION stops onUserLeaveHint from firing on this screen when the
        // record screen starts.
        Intent intent = new Intent(this, VisitorRecordActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("item", recId);
        startActivity(intent);
    }

}
