/*
 * Base fragment for tab pages: a subclass sets layoutId, and onCreateView inflates that layout
 * once, keeps it in rootView and wires its connView, which must exist in the layout, to open the
 * wireless settings. Helpers share one progress dialog, show toasts, and turn error codes into
 * dialogs by looking each code up in the ServerConfig properties. The data service, the upload
 * service and the current customer are fetched lazily from ServiceManager and cached in fields.
 * initIndicator places a tab underline sized from the screen width and pageViews, and onResume and
 * onPause report a page start and end to the analytics agent.
 */
package android.jalsavel.activity2014.emotion;

import android.content.Context;
import android.jalsavel.R;
import android.jalsavel.chat.ServerConfig;
import android.jalsavel.chat.ServiceManager;
import android.jalsavel.localdb.dialog.ChatRepository;
import android.jalsavel.localdb.dialog.ChatSession;
import android.jalsavel.dialog.DialogUtil;
import android.jalsavel.dialog.ProgressDialogWrapper;
import android.jalsavel.dialog.ToastHelper;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.ErrorReporter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jalsavel.web.form.individual.PcCustomerInfo;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class BasePagerFragment extends Fragment {

    protected View rootView;
    /**
     * Must be set by the subclass before onCreateView inflates it.
     */
    protected int layoutId;
    protected LayoutInflater inflater;
    protected ChatSession dataManager;
    protected ChatRepository cacheManager;
    protected PcCustomerInfo customerInfo;
    protected View connView;

    protected ViewPager viewPager;
    protected ImageView indicator;
    protected int indicatorWidth;
    protected int tabWidth;
    /**
     * Must be filled before initIndicator, which divides the screen width by its size.
     */
    protected ArrayList<View> pageViews;
    protected int pageWidth;
    protected int tabCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // The inflated view is kept and reused when the fragment view is recreated. A reused view
        // that still has a parent is first detached from it, because a view with a parent cannot
        // be added again.
        if (rootView == null) {
            // attachToRoot is false; the fragment manager adds the returned view to the container.
            rootView = inflater.inflate(layoutId, container, false);
            connView = rootView.findViewById(R.id.connView);
            connView.setVisibility(View.GONE);
            connView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AppUtil.openWirelessSettings(getActivity());
                }
            });
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    /**
     * 初始化Indicator
     */
    protected void initIndicator() {
        indicatorWidth = 200;
        tabWidth = CommonUtil.dpToPx(getActivity(), 55);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Example: a screen 1080 px wide with 3 pages gives a pageWidth of 360.
        pageWidth = dm.widthPixels / pageViews.size();

        // Needs the fragment's view, so this may only be called after onCreateView; the layout
        // must contain topLayout.
        RelativeLayout topLayout = (RelativeLayout) getView().findViewById(R.id.topLayout);
        // The previous indicator is removed before a new one is made, so repeated calls do not
        // stack underlines.
        topLayout.removeView(indicator);
        indicator = new ImageView(getActivity());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(tabWidth, CommonUtil.dpToPx(getActivity(),
                3));
        // Centres the underline under the first tab: with pageWidth 360 and tabWidth 165 (55 dp at
        // density 3) the margin is (360 - 165) / 2 = 97 by integer division.
        params.leftMargin = (pageWidth - tabWidth) / 2;
        params.bottomMargin = CommonUtil.dpToPx(getActivity(), 2);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        indicator.setBackgroundColor(0xFFFFFFFF);
        indicator.setLayoutParams(params);
        topLayout.addView(indicator);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected LayoutInflater getInflater() {
        return inflater;
    }

    /**
     * 隐藏软键盘
     */
    public void hideKeyboard() {
        CommonUtil.hideKeyboard(getActivity(), getActivity().getCurrentFocus());
    }

    public void showQueryProgress(boolean show) {
        showProgress(show, getString(R.string.comm_progress_query));
    }

    protected void showSaveProgress(boolean show) {
        showProgress(show, getString(R.string.comm_progress_save));
    }

    protected void showDeleteProgress(boolean show) {
        showProgress(show, getString(R.string.comm_progress_del));
    }

    /**
     * One dialog is reused; later calls only change its message.
     */
    protected ProgressDialogWrapper progressDialog;

    protected void showProgress(boolean show, CharSequence msg) {
        if (show) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialogWrapper(getActivity(), null, msg, false);
            } else {
                progressDialog.setMessage(msg);
            }
            progressDialog.showProgress();
        } else {
            // Hiding before any show does nothing.
            if (progressDialog != null) {
                progressDialog.dismissProgress();
            }
        }
    }

    protected void showSaveSuccess() {
        showToast("保存成功!");
    }

    protected void showDeleteSuccess() {
        showToast("删除成功!");
    }

    protected void showToast(CharSequence tip) {
        ToastHelper.showToast(getActivity(), tip);
    }

    public void showErrorCode(int errorCode) {
        // The int becomes its decimal string, so 0 turns into "0" and shows nothing.
        showErrorMessage("" + errorCode);
    }

    public void showErrorMessage(String errorMsg) {
        // The code doubles as the property key; for example, code 1001 shows the text found under
        // "1001" followed by [1001].
        if (!"0".equals(errorMsg)) {
            String errorTip = ServerConfig.getInstance().getProperty(errorMsg);
            DialogUtil.showErrorDialog(getActivity(), "错误提示", errorTip + "[" + errorMsg + "]");
        }
    }

    public void showErrorException(Throwable error) {
        showErrorMessage(ErrorReporter.errorCodeOf(error));
    }

    public void showWarningCode(int errorCode) {
        showWarningMessage("" + errorCode);
    }

    /**
     * Same as showErrorMessage but shown through DialogUtil.showPlainErrorDialog.
     */
    public void showWarningMessage(String errorMsg) {
        if (!"0".equals(errorMsg)) {
            String errorTip = ServerConfig.getInstance().getProperty(errorMsg);
            DialogUtil.showPlainErrorDialog(getActivity(), "错误提示", errorTip + "[" + errorMsg + "]");
        }
    }

    public void showWarningException(Throwable error) {
        showWarningMessage(ErrorReporter.errorCodeOf(error));
    }

    public void showExceptionDialog(Context ctx, Throwable error) {
        // A null context falls back to the hosting activity.
        if (ctx == null) {
            ctx = getActivity();
        }
        String errorMsg = ErrorReporter.errorCodeOf(error);
        if (!"0".equals(errorMsg)) {
            String errorTip = ServerConfig.getInstance().getProperty(errorMsg);
            DialogUtil.showPlainErrorDialog(ctx, "错误提示", errorTip + "[" + errorMsg + "]");
        }
    }

    /**
     * 从Service中获取数据管理对象
     */
    protected ChatSession getDataManager() {
        // Cached after the first non-null result; while the service returns null it is asked again
        // on each call.
        if (dataManager == null) {
            dataManager = ServiceManager.getInstance().getSyncService();
        }
        return dataManager;
    }

    /**
     * 从Service中获取上传缓存管理对象
     */
    protected ChatRepository getCacheManager() {
        if (cacheManager == null) {
            cacheManager = ServiceManager.getInstance().getUploadService();
        }
        return cacheManager;
    }

    protected PcCustomerInfo getCustomerInfo() {
        // Cached for the lifetime of the fragment, so a later change of the current customer is
        // not seen here.
        if (customerInfo == null) {
            customerInfo = getDataManager().getCurrentCustomer();
        }
        return customerInfo;
    }

    protected Integer getCurrentCustomerId() {
        if (customerInfo == null) {
            customerInfo = getDataManager().getCurrentCustomer();
        }
        // Returns 0 when there is no current customer.
        return customerInfo != null ? customerInfo.getCustomerId() : Integer.valueOf(0);
    }

    protected String getNickName(Integer customerId) {
        // Looked up on each call without caching; an unknown id gives an empty string.
        PcCustomerInfo customerInfo = getDataManager().getCustomerById(customerId);
        return customerInfo != null ? customerInfo.getNickName() : "";
    }

    public void showConnView() {
        // connView is set in onCreateView, so these must not run before it.
        connView.setVisibility(View.VISIBLE);
    }

    public void hideConnView() {
        connView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Start and end use the same page name, so each resume is paired with the pause that
        // follows it.
        MobclickAgent.onPageStart("MainScreen");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
    }

}
