/*
 * Lets the agent hand an open visitor conversation to another customer service agent. onCreate
 * closes the screen unless the user is logged in and the "data" extra names a visitor found in the
 * data cache. It then creates the shared row click listener before building the list, because each
 * row attaches itemClickListener when it is created. Tapping a row marks one selection, kept in
 * selectedCustomerId and selectedCheckIcon. The confirm menu item calls transferVisitor, which
 * checks the cache again and posts "sdk_transDialog" on an AsyncTask. On success it finishes with
 * recId as the result.
 */
package android.jalsavel.zap.sdk;

import android.annotation.SuppressLint;
import android.comm.exception.ServerException;
import android.content.Context;
import android.graphics.Color;
import android.jalsavel.BaseNotifyActivity;
import android.jalsavel.R;
import android.jalsavel.dialog.DialogUtil;
import android.jalsavel.dialog.FrameDialog;
import android.jalsavel.dialog.ToastHelper;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.HttpManager;
import android.jalsavel.zap.MainActivity2014;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能描述：客服转接打开转接窗体
 */
public class SdkTransActivity extends BaseNotifyActivity {

    /** 访客信息 */
    private SdkTdVisitorInfoForm visitorInfo;

    /** 选中项的勾选图标 */
    private ImageView selectedCheckIcon;
    /**
     * Id of the highlighted row. It is null until the first tap, and transferVisitor refuses to go
     * on while it is null.
     */
    private Integer selectedCustomerId;
    /**
     * Parallel lists filled by loadCustomerList: index i of customerIds matches index i of
     * customerNames.
     */
    private List<Integer> customerIds;
    private List<String> customerNames;

    /**
     * Remark field from the layout; transferVisitor sends its text as "desc".
     */
    private TextView descView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            CommonUtil.logEvent(context, "weixin_visitor_transfer");
            setContentView(R.layout.zap_sdk_trans);

            // The extra must be a Map with a Long under "recId"; the cast sits inside the try, so
            // a wrong type is shown as an error instead of crashing.
            Map dataMap = (Map) getIntent().getSerializableExtra("data");

            if (!isLoggedIn() || dataMap == null) {
                finish();
                return;
            }

            /*** 初始化参数 ####################################################################### ***/
            Long recId = (Long) dataMap.get("recId");
            // The visitor is looked up in the cache by recId rather than passed in, so a
            // conversation that has already left the cache closes the screen.
            visitorInfo = getDataCache().getSdkVisitor(recId);
            if (visitorInfo == null) {
                finish();
                return;
            }

            // 初始化点击监听器
            ensureItemClickListener();

            // 显示信息
            loadCustomerList();
        } catch (Throwable e) {
            // Any setup failure is shown and logged, and the activity stays open.
            showError(e);
            CommonUtil.logError("打开转接对话界面时出错", e);
        }
    }

    @SuppressLint("InlinedApi")
    private void loadCustomerList() {
        setTitleText(getString(R.string.actitle_transDialog));

        descView = (TextView) findViewById(R.id.desc);

        customerIds = new ArrayList<Integer>();
        customerNames = new ArrayList<String>();

        List<PcCustomerInfo> customers = getDataCache().getVisibleCustomers();
        // When another agent holds the visitor, the user's own entry goes in at index 0 so the
        // conversation can be taken back. When the user holds it, that entry is left out.
        if (!NumberUtils.isEqualsInt(visitorInfo.getCurCsId(), getMyCustomerId())) {
            customers.add(0, getMyInfo());
        }
        // Trace: an entry with userType 1 is skipped whatever its status. An entry with status 2
        // is kept unless it is the current holder. An entry with status 3 is dropped.
        for (PcCustomerInfo c : customers) {
            // 跳过用户类型为1的客服
            if (NumberUtils.isEqualsInt(c.getUserType(), 1)) {
                continue;
            }
            // 仅状态为1或2的客服可转接
            if (NumberUtils.isEqualsInt(c.getStatus(), 1)
                    || NumberUtils.isEqualsInt(c.getStatus(), 2)) {
                // The agent who holds the conversation now is never offered as a target.
                if (visitorInfo.getCurCsId().equals(c.getCustomerId())) {
                    continue;
                }
                customerIds.add(c.getCustomerId());
                customerNames.add(CommonUtil.getDisplayName(c.getCustomerId().intValue()));
            }
        }

        ScrollView contentView = (ScrollView) findViewById(R.id.content);
        // If no entry passes the filters, a centred notice replaces the list.
        if (customerIds.size() == 0) {
            // This local TextView is only the placeholder notice; the descView field still points
            // at the layout's remark field.
            TextView descView = new TextView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
            descView.setLayoutParams(params);
            descView.setGravity(Gravity.CENTER_HORIZONTAL);
            descView.setText("暂无可转接的客服！");
            contentView.addView(descView);
        } else {
            LinearLayout itemsView = new LinearLayout(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
            itemsView.setLayoutParams(params);
            itemsView.setBackgroundResource(R.drawable.shape_bg);
            itemsView.setGravity(Gravity.CENTER_VERTICAL);
            itemsView.setOrientation(LinearLayout.VERTICAL);
            // Rows follow list order, so the user's own entry shows first when it was inserted.
            for (int i = 0; i < customerIds.size(); i++) {
                Integer id = customerIds.get(i);
                addCustomerItem(itemsView, customerNames.get(i), id);
            }
            contentView.addView(itemsView);
        }
    }

    @SuppressLint("InlinedApi")
    private void addCustomerItem(LinearLayout parent, String name, Integer id) {
        LinearLayout itemView = new LinearLayout(this);
        itemView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        itemView.setGravity(Gravity.CENTER_VERTICAL);
        itemView.setOrientation(LinearLayout.HORIZONTAL);
        int py = CommonUtil.dpToPx(this, 10.0F);
        itemView.setPadding(py, py, py, py);
        itemView.setMinimumHeight(CommonUtil.dpToPx(this, 50.0F));
        itemView.setBackgroundResource(R.drawable.setting_line_bg);
        // The tag carries the customer id that the click listener reads back.
        itemView.setTag(id);
        // This is null if ensureItemClickListener has not run yet, so onCreate calls it first.
        itemView.setOnClickListener(itemClickListener);

        TextView view = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -2);
        params.leftMargin = CommonUtil.dpToPx(this, 10.0F);
        params.rightMargin = CommonUtil.dpToPx(this, 10.0F);
        params.weight = 1;
        view.setLayoutParams(params);
        view.setTextColor(Color.BLACK);
        view.setTextSize(16);
        view.setText(name);
        view.setSingleLine();
        view.setEllipsize(TextUtils.TruncateAt.END);
        itemView.addView(view);

        ImageView icon = createCheckIcon(this);
        // The shared id R.id.common lets the listener find this row's icon with findViewById on
        // the clicked row.
        icon.setId(R.id.common);
        // INVISIBLE rather than GONE keeps the icon's space, so the name does not shift when the
        // row is checked.
        icon.setVisibility(View.INVISIBLE);
        itemView.addView(icon);
        parent.addView(itemView);

        // 添加线
        View lineView = new View(this);
        // Separator one pixel high, not 1dp.
        lineView.setLayoutParams(new LinearLayout.LayoutParams(-1, 1));
        lineView.setBackgroundResource(R.drawable.shape_line);
        parent.addView(lineView);
    }

    /**
     * Builds a 20dp square check mark with a 10dp right margin; the size comes from the context
     * argument.
     */
    protected ImageView createCheckIcon(Context context) {
        ImageView check = new ImageView(this);
        int size = CommonUtil.dpToPx(context, 20.0F);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.rightMargin = CommonUtil.dpToPx(context, 10.0F);
        check.setLayoutParams(params);
        check.setImageResource(R.drawable.icon_select);
        return check;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 确保已经连接
        if (!isLoggedIn()) {
            // Rechecked on every return to the screen, because the session may have ended while it
            // was in the background.
            finish();
        }
    }

    /**
     * Builds the listener only once; later calls keep the existing instance.
     */
    protected void ensureItemClickListener() {
        if (itemClickListener == null) {
            itemClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    Integer customerId = (Integer) v.getTag();
                    // 选中当前的customerId
                    if (NumberUtils.isEqualsInt(selectedCustomerId, customerId)) {
                        return;
                    }
                    // Hides the previous check before showing the new one, so at most one row is
                    // checked.
                    if (selectedCheckIcon != null) {
                        selectedCheckIcon.setVisibility(View.INVISIBLE);
                    }
                    ImageView iv = (ImageView) v.findViewById(R.id.common);
                    iv.setVisibility(View.VISIBLE);

                    selectedCustomerId = customerId;
                    selectedCheckIcon = iv;
                    CommonUtil.logInfo("set", "微客服转接当前选中的id:" + String.valueOf(selectedCustomerId));
                }
            };
        }
    }

    // 转接列表点击事件
    private View.OnClickListener itemClickListener;

    /**
     * Called from the confirm menu item. It validates the choice, checks the cache again, then
     * sends the transfer request off the main thread.
     */
    public void transferVisitor() {
        try {
            hideKeyboard();
            if (!CommonUtil.isNetworkAvailable(this)) {
                DialogUtil.showNetworkSettingsDialog(this);
                return;
            }
            // 参数校验
            StringBuffer ckValue = new StringBuffer();
            // Messages are collected in a buffer and any text aborts with a toast. At present only
            // the missing selection is checked.
            if (selectedCustomerId == null) {
                ckValue.append("请先选择您要转接的客服！");
            }
            if (CommonUtil.isNotEmpty(ckValue.toString())) {
                ToastHelper.showToast(this, ckValue);
                return;
            }

            final Long recId = visitorInfo.getRecId();
            // Reads the cache again because another agent may have taken the conversation since
            // the screen opened. If it is null, a dialog is shown and its OK button goes back to
            // the main screen.
            SdkTdVisitorInfoForm info = getDataCache().getSdkVisitor(recId);
            if (info == null) {
                // 对话结束
                new FrameDialog(this.context, "对话结束", "此对话已被其他客服抢接", false, R.drawable.icon_dia_alert, false) {
                    @Override
                    public void onOkClick() {
                        super.onOkClick();
                        // 跳转到首页
                        AppUtil.startActivityClearTop(SdkTransActivity.this.context, null, MainActivity2014.class);
                    }
                };
                return;
            }
            // The progress bar shows before the parameters are built; if anything after this
            // throws, the outer catch hides it again.
            showProgress(true, "转接中...");
            final String visitorId = info.getVisitorId();

            String aimName;
            // Selecting yourself uses your own nickname; any other id takes its nickname from the
            // cached customer record.
            if (selectedCustomerId == getMyCustomerId()) {
                aimName = getMyNickName();
            } else {
                aimName = getDataCache().getCustomerById(selectedCustomerId).getNickName();
            }

            String desc = CommonUtil.toStr(descView.getText());

            final Map params = new HashMap();
            params.put("recId", recId);
            params.put("visitorId", visitorId);
            params.put("sourceName", getMyNickName());
            params.put("aimCustomerId", selectedCustomerId);
            params.put("aimName", aimName);
            params.put("desc", desc);
            // The request is always sent with isForce false.
            params.put("isForce", false);

            new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... voids) {
                    try {
                        // Any reply code other than 8 is raised as a ServerException. Every error
                        // is logged and toasted here and the task returns false.
                        KsMessage message = (KsMessage) HttpManager.callCoreWithParams("sdk_transDialog", params);
                        if (message.getCode() != 8) {
                            throw new ServerException(message.getCode());
                        }
                        return true;
                    } catch (Throwable e) {
                        CommonUtil.logError("执行转接访客对话时出错", e);
                        ToastHelper.showException(SdkTransActivity.this.context, e);
                    }
                    return false;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    // Skips the progress call when the activity is already finishing.
                    if (!isFinishing()) {
                        showProgress(false);
                    }
                    if (CommonUtil.isTrue(result)) {
                        // Only on success: the new holder is recorded on visitorInfo. The screen
                        // closes with recId and result code 100001 so the caller knows which
                        // conversation moved.
                        visitorInfo.setCurCsId(selectedCustomerId);
                        // 关闭窗口并设置返回值
                        Map<String, Object> data = new HashMap<String, Object>();
                        data.put("recId", recId);
                        AppUtil.finishActivityWithResult(SdkTransActivity.this, data, 100001);
                    }
                }
            }.execute();
        } catch (Throwable e) {
            showError(e);
            CommonUtil.logError("准备执行访客转接时出错", e);
            if (!isFinishing()) {
                showProgress(false);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.comm_confirm).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item the base class does not handle, which here is the confirm item, starts the
        // transfer; the event is always reported as handled.
        if (!super.onOptionsItemSelected(item)) {
            transferVisitor();
        }
        return true;
    }
}
