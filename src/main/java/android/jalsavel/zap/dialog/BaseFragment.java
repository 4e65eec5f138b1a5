/*
 * Shared base for the app's tab fragments: it inflates the layout named by layoutId once and
 * reuses that root view each time the fragment's view is recreated, and it wires a hidden
 * connection banner that opens wireless settings. Subclasses set layoutId in their constructor,
 * fill pageViews before calling initIndicator, and use the helpers for progress dialogs, toasts
 * and error dialogs keyed by server error code. Service objects from ServiceManager are fetched on
 * first use and cached in fields. The current customer record is cached in customerInfo after the
 * first lookup. onResume and onPause pair analytics page-start and page-end events under one fixed
 * page name.
 */
package android.jalsavel.zap.dialog;

import android.app.Activity;
import android.content.Context;
import android.jalsavel.R;
import android.jalsavel.chat.DialogController;
import android.jalsavel.chat.ServerConfig;
import android.jalsavel.chat.ServiceManager;
import android.jalsavel.dialog.DialogUtil;
import android.jalsavel.dialog.ProgressDialogWrapper;
import android.jalsavel.dialog.ToastHelper;
import android.jalsavel.localdb.dialog.ChatRepository;
import android.jalsavel.localdb.dialog.ChatSession;
import android.jalsavel.localdb.dialog.ColleagueManager;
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
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import cn.jalsavel.web.form.individual.PcCustomerInfo;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class BaseFragment extends Fragment {
	/**
	 * Host activity stored in onAttach and returned by getHostActivity.
	 */
	protected Activity activity;
	/**
	 * Layout resource inflated by onCreateView; each subclass must assign it in its constructor,
	 * before the view is created.
	 */
	protected int layoutId;
	/**
	 * Inflated once and kept across onCreateView calls, so views and their state survive the
	 * fragment's view being destroyed and recreated.
	 */
	protected View rootView;

	public Activity getHostActivity() {
		return activity;
	}

	protected LayoutInflater inflater;

	protected PcCustomerInfo customerInfo;

	protected View connView;

	protected ImageView indicatorView;

	protected ViewPager viewPager;

	protected ArrayList<View> pageViews;

	protected int animationDuration;

	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;

		// The first call inflates and wires the banner. Later calls detach the cached root from
		// its old parent, because a view can have only one parent and returning it still attached
		// would make the container's addView throw.
		if (rootView == null) {
			rootView = inflater.inflate(layoutId, container, false);
			// The layout must contain a view with id connView, or the calls below fail with a null
			// pointer.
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

	protected int tabWidth;
	protected int pageWidth;
	protected int pageCount;

	/**
	 * Builds a bottom underline whose width is the screen width divided by the page count; for
	 * example, a 1080-pixel screen with 3 pages gives 360-pixel page and tab widths. pageViews
	 * must be non-empty, because a size of zero divides by zero, and the view must contain
	 * topLayout. The previous indicator is removed first so that repeated calls do not stack
	 * lines.
	 */
	protected void initIndicator() {
		animationDuration = 200;

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		pageWidth = dm.widthPixels / pageViews.size();
		tabWidth = pageWidth;

		RelativeLayout topLayout = (RelativeLayout) getView()
				.findViewById(R.id.topLayout);
		topLayout.removeView(indicatorView);

		indicatorView = new ImageView(getActivity());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				tabWidth, CommonUtil.dpToPx(getActivity(), 2.0F));
		// Centres the line within its tab; because tabWidth equals pageWidth, the margin is zero.
		params.leftMargin = (pageWidth - tabWidth) / 2;
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		indicatorView.setBackgroundColor(getResources().getColor(
				R.color.tab_linecolor));
		indicatorView.setLayoutParams(params);

		topLayout.addView(indicatorView);
	}

	/**
	 * Checks the tab and gives it the highlighted text colour; callers reset the previous tab's
	 * colour themselves.
	 */
	protected void selectTab(RadioButton tab) {
		if (tab != null) {
			tab.setChecked(true);
			tab.setTextColor(getResources().getColor(R.color.tab_textcolor_on));
		}
	}

	public void onDestroy() {
		super.onDestroy();
	}

	protected LayoutInflater getInflater() {
		return inflater;
	}

	/**
	 * Reads the title from the chat activity's action bar through DialogController. Any exception
	 * along that chain of calls is logged, and the online tab label is returned instead.
	 */
	protected String getCurrentTitle() {
		String title;
		try {
			title = CommonUtil.toStr(DialogController.getInstance().getChatActivity()
					.getSupportActionBar().getTitle());
		} catch (Exception e) {
			CommonUtil.logError("获取当前显示title值出错！", e);
			title = getString(R.string.tab_online);
		}
		return title;
	}

	public void hideKeyboard() {
		CommonUtil.hideKeyboard(getActivity(), getActivity().getCurrentFocus());
	}

	public void showQueryProgress(boolean visible) {
		setProgressVisible(visible, getString(R.string.comm_progress_query));
	}

	protected void showSaveProgress(boolean visible) {
		setProgressVisible(visible, getString(R.string.comm_progress_save));
	}

	protected void showDeleteProgress(boolean visible) {
		setProgressVisible(visible, getString(R.string.comm_progress_del));
	}

	protected ProgressDialogWrapper progressDialog;

	/**
	 * Creates the progress dialog on first show and afterwards only updates its message, so one
	 * dialog instance is reused. Hiding before any show does nothing.
	 */
	protected void setProgressVisible(boolean visible, CharSequence message) {
		if (visible) {
			if (progressDialog == null) {
				progressDialog = new ProgressDialogWrapper(getActivity(), null,
						message, false);
			} else {
				progressDialog.setMessage(message);
			}
			progressDialog.showProgress();
		} else if (progressDialog != null) {
			progressDialog.dismissProgress();
		}
	}

	/**
	 * 显示保存成功
	 */
	protected void showSaveSuccess() {
		showToast("保存成功!");
	}

	protected void showDeleteSuccess() {
		showToast("删除成功!");
	}

	protected void showToast(CharSequence msg) {
		ToastHelper.showToastCentered(getActivity(), msg);
	}

	public void showErrorCode(int code) {
		showErrorMessage(code + "");
	}

	/**
	 * Code "0" counts as no error and shows nothing. Otherwise the text is looked up in
	 * ServerConfig by code and the code is appended in brackets; for example, code 1001 shows its
	 * text followed by [1001].
	 */
	public void showErrorMessage(String errorCode) {
		if (!"0".equals(errorCode)) {
			DialogUtil.showErrorDialog(getActivity(), "错误提示",
					ServerConfig.getInstance().getProperty(errorCode) + "["
							+ errorCode + "]");
		}
	}

	public void showErrorException(Throwable t) {
		showErrorMessage(ErrorReporter.errorCodeOf(t));
	}

	public void showWarningCode(int code) {
		showWarningMessage(code + "");
	}

	/**
	 * Same lookup and "0" rule as showErrorMessage, but shown through the plain error dialog.
	 */
	public void showWarningMessage(String errorCode) {
		if (!"0".equals(errorCode)) {
			DialogUtil.showPlainErrorDialog(getActivity(), "错误提示",
					ServerConfig.getInstance().getProperty(errorCode) + "["
							+ errorCode + "]");
		}
	}

	public void showWarningException(Throwable t) {
		showWarningMessage(ErrorReporter.errorCodeOf(t));
	}

	/**
	 * Falls back to the fragment's activity when no context is given, so callers can pass another
	 * context instead.
	 */
	public void showErrorDialog(Context context, Throwable t) {
		if (context == null) {
			context = getActivity();
		}
		String code = ErrorReporter.errorCodeOf(t);
		if (!"0".equals(code)) {
			DialogUtil.showPlainErrorDialog(context, "错误提示",
					ServerConfig.getInstance().getProperty(code) + "[" + code
							+ "]");
		}
	}

	/** 系统公共服务 **/
	protected ChatSession customerManager;
	protected ChatRepository sessionManager;

	private ColleagueManager colleagueManager;

	/**
	 * Each of these three getters asks ServiceManager only while its field is null, then returns
	 * the cached object. customerManager caches the result of getSyncService, sessionManager that
	 * of getUploadService, and colleagueManager that of getDataService.
	 */
	protected ChatSession getCustomerManager() {
		if (customerManager == null) {
			customerManager = ServiceManager.getInstance().getSyncService();
		}
		return customerManager;
	}

	protected ChatRepository getSessionManager() {
		if (sessionManager == null)
			sessionManager = ServiceManager.getInstance().getUploadService();
		return sessionManager;
	}

	public ColleagueManager getColleagueManager() {
		if (colleagueManager == null)
			colleagueManager = ServiceManager.getInstance().getDataService();
		return colleagueManager;
	}

	/**
	 * Always re-reads the current customer and overwrites the cache, whereas the getters below
	 * query only while the cache is empty.
	 */
	protected PcCustomerInfo loadCustomerInfo() {
		customerInfo = getCustomerManager().getCurrentCustomer();
		return customerInfo;
	}

	/**
	 * Returns 0 rather than null when there is no current customer. In the same case, getCompanyId
	 * returns null and getCurrentNickName returns an empty string.
	 */
	protected Integer getCurrentCustomerId() {
		if (customerInfo == null) {
			customerInfo = getCustomerManager().getCurrentCustomer();
		}
		return customerInfo != null ? customerInfo.getCustomerId() : Integer.valueOf(0);
	}

	protected Integer getCompanyId() {
		if (customerInfo == null) {
			customerInfo = getCustomerManager().getCurrentCustomer();
		}
		return customerInfo != null ? customerInfo.getCompId() : null;
	}

	protected String getCurrentNickName() {
		if (customerInfo == null) {
			customerInfo = getCustomerManager().getCurrentCustomer();
		}
		return customerInfo != null ? customerInfo.getNickName() : "";
	}

	/**
	 * Looks the customer up on every call with no caching; an unknown id gives an empty nickname.
	 */
	protected String getNickNameById(Integer customerId) {
		PcCustomerInfo info = getCustomerManager().getCustomerById(customerId);
		return info != null ? info.getNickName() : "";
	}

	/**
	 * Tracking starts here and ends in onPause under the same fixed name, so every subclass
	 * reports as the same page.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	/**
	 * Both methods need onCreateView to have run first, since connView is set there.
	 */
	public void showConnView() {
		connView.setVisibility(View.VISIBLE);
	}

	public void hideConnView() {
		connView.setVisibility(View.GONE);
	}
}
