/*
 * Builds the About screen: a version label, a clickable website link and a menu of rows created in
 * code rather than in the layout. Each row carries its title's string resource id as its view tag.
 * One shared click listener switches on that id to start an update check, open another screen or
 * load a policy page in WebActivity. The update check calls the core update service off the main
 * thread, then shows either an upgrade dialog that downloads the package or a no-update notice.
 * While alive, the activity registers itself with MainHandler and unregisters in onDestroy.
 */
package android.jalsavel.activity;

import android.comm.exception.ServerException;
import cn.jalsavel.utils.NumberUtils;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.jalsavel.BaseNotifyActivity;
import android.jalsavel.R;
import android.jalsavel.activity.setting.AdviceActivity;
import android.jalsavel.alert.MainHandler;
import android.jalsavel.dialog.ApkDownloader;
import android.jalsavel.dialog.DialogUtil;
import android.jalsavel.dialog.FrameDialog;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.HttpManager;
import android.jalsavel.viewpager.KSNewFeatureActivity;
import android.jalsavel.zap.activity.WebActivity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.constant.KsConstant;
import cn.jalsavel.web.form.onlinecs.OnlineCsVersionForm;

import java.util.HashMap;
import java.util.Map;

public class HelpAboutusActivity extends BaseNotifyActivity{
	
	//项目点击事件委托
	protected View.OnClickListener itemClickListener; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(getString(R.string.actitle_aboutus));
		setContentView(R.layout.help_aboutus);
		// Must come before addMenuItems, which copies itemClickListener onto each row; a null
		// field would leave the rows without a listener.
		initClickListener();
		((TextView)findViewById(R.id.version)).setText("v" + getString(R.string.app_versionName));
		TextView tvWebsite = (TextView)findViewById(R.id.site);
		tvWebsite.setText(Html.fromHtml(getString(R.string.help_aboutus_website)));
		// Needed for the link in the HTML website text to respond to taps.
		tvWebsite.setMovementMethod(LinkMovementMethod.getInstance());
		addMenuItems();
		// 登录后台检测到的版本信息经 MainHandler(11) 送到本界面
		MainHandler.getInstance().setHelpActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		// Clears the reference so MainHandler no longer points at a destroyed activity.
		MainHandler.getInstance().setHelpActivity(null);
		super.onDestroy();
	}
	
	private void addMenuItems(){
		LinearLayout content = (LinearLayout)findViewById(R.id.content);
		addCheckUpdateItem(content, R.string.help_checkUpdate);
		addItem(content, R.string.help_newFeature);
		addItem(content, R.string.help_advice);
		// The service and privacy rows both pass last=true, so neither gets a divider below it;
		// the rows above each get one.
		addArrowItem(content, R.string.help_service, true);
		addArrowItem(content, R.string.help_privacy_policy, true);
	}
	
	/**
	 * 创建检测更新项窗口
	 * @param parentView
	 * @param titleId
	 */
	private void addCheckUpdateItem(LinearLayout parentView,int titleId){
		// The badge choice uses the cached version info only; no request is made here.
		OnlineCsVersionForm version = getDataCache().getCsVersion();
		//第一行
		LinearLayout linearLayout = createItemLayout(this);
		linearLayout.setTag(titleId);
		linearLayout.setOnClickListener(itemClickListener);
		TextView title = createTitleView(this,titleId);
		linearLayout.addView(title);
		// Response type 2 or 3 is what showUpdateResult treats as a newer version, and it is shown
		// here as a white badge; any other type, or no cache at all, shows the plain hint text.
		if(version!=null && (NumberUtils.isEqualsInt(version.getVersionRespType(),3) || NumberUtils.isEqualsInt(version.getVersionRespType(),2))){
			TextView txtVersion = createHintView(this,getResources().getString(R.string.comm_new));
			txtVersion.setTextColor(getResources().getColor(R.color.white));
			txtVersion.setPadding(CommonUtil.dpToPx(context, 5.0F), CommonUtil.dpToPx(context, 2.0F), CommonUtil.dpToPx(context, 5.0F), CommonUtil.dpToPx(context, 2.0F));
			txtVersion.setBackgroundResource(R.drawable.selector_logout_normal);
			linearLayout.addView(txtVersion);
		}else{
			linearLayout.addView(createHintView(this,getResources().getString(R.string.comm_newsversion)));
		}
		parentView.addView(linearLayout);
		parentView.addView(createDivider(this));
	}

	/**
	 * 创建普通项窗口
	 * @param parentView
	 * @param titleId
	 */
	protected void addItem(LinearLayout parentView,int titleId){
		addArrowItem(parentView,titleId,false);
	}
	
	/**
	 * 创建带箭头项窗口
	 * @param parentView
	 * @param titleId
	 * @param last
	 */
	protected void addArrowItem(LinearLayout parentView,int titleId,boolean last){
		//第一行
		LinearLayout linearLayout = createItemLayout(this);
		// Tags hold the title's string resource id; itemClickListener reads it back with
		// intValueOfObject and switches on it, so a new row needs a matching case to do anything.
		linearLayout.setTag(titleId);
		linearLayout.setOnClickListener(itemClickListener);
		TextView title = createTitleView(this,titleId);
		linearLayout.addView(title);
		linearLayout.addView(createArrowView(this));
		parentView.addView(linearLayout);
		// A divider follows the row unless it is the last one.
		if(!last){
			parentView.addView(createDivider(this));
		}
	}
	
	protected LinearLayout createItemLayout(Context context){
		LinearLayout itemLayout = new LinearLayout(context);
		LinearLayout.LayoutParams linearParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		itemLayout.setLayoutParams(linearParam);
		itemLayout.setGravity(Gravity.CENTER_VERTICAL);
		itemLayout.setOrientation(LinearLayout.HORIZONTAL);
		// 5dp converted to pixels is used as padding on all four sides; rows are at least 50dp
		// high.
		int parent = CommonUtil.dpToPx(context, 5.0F);
		itemLayout.setPadding(parent, parent, parent, parent);
		itemLayout.setBackgroundResource(R.drawable.setting_line_bg);
		itemLayout.setMinimumHeight(CommonUtil.dpToPx(context, 50.0F));
		return itemLayout;
	}
	
	protected TextView createTitleView(Context context,int titleId){
		return createTitleViewWithWidth(context,titleId,0);
	}
	
	protected TextView createTitleViewWithWidth(Context context,int titleId,int width){
		TextView title = new TextView(context);
		// Width 0 with weight 1, which is what createTitleView passes, lets the title take all
		// space left after the hint or arrow and keeps those at the right edge.
		LinearLayout.LayoutParams tPAram = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
		tPAram.leftMargin = CommonUtil.dpToPx(context,10.0F);
		tPAram.weight = 1;
		title.setLayoutParams(tPAram);
		title.setTextColor(context.getResources().getColor(R.color.listitem_title));
		title.setTextSize(16);
		title.setText(getString(titleId));
		return title;
	}
	
	protected TextView createHintView(Context context,String text){
		TextView hint = new TextView(this);
		LinearLayout.LayoutParams hPAram = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		hPAram.rightMargin = CommonUtil.dpToPx(context,20.0F);
		hint.setLayoutParams(hPAram);
		hint.setTextColor(Color.GRAY);
		hint.setTextSize(12);
		hint.setText(text);
		return hint;
	}
	
	protected View createDivider(Context context){
		View divider = new View(context);
		// Height 1 here is in pixels, not dp.
		LinearLayout.LayoutParams dPAram = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		divider.setLayoutParams(dPAram);
		divider.setBackgroundResource(R.drawable.shape_line);
		return divider;
	}
	
	protected ImageView createArrowView(Context context){
		ImageView arrow = new ImageView(this);
		// A square icon of 12dp, placed 10dp from the right edge.
		int arrowW = CommonUtil.dpToPx(context,12.0F);
		LinearLayout.LayoutParams aPAram = new LinearLayout.LayoutParams(arrowW, arrowW);
		aPAram.rightMargin = CommonUtil.dpToPx(context,10.0F);
		arrow.setLayoutParams(aPAram);
		arrow.setImageResource(R.drawable.discover_arrow);
		return arrow;
	}
	
	/**
	 * 初始化单击事件
	 */
	protected void initClickListener(){
		// The listener is built only once, so repeated calls keep the same instance on every row.
		if(itemClickListener==null){
			itemClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int resId = CommonUtil.intValueOfObject(v.getTag());
					String tag = getString(resId);
					CommonUtil.logInfo("set", "系统设置-点击："+tag);
					Intent intent = null;
					switch (resId) {
					case R.string.help_checkUpdate:
						// The update check starts only when the cached version already reports
						// type 2 or 3; otherwise the tap does nothing beyond logging.
						OnlineCsVersionForm version = getDataCache().getCsVersion();
						if(version!=null && (NumberUtils.isEqualsInt(version.getVersionRespType(),3)
								 || NumberUtils.isEqualsInt(version.getVersionRespType(),2))){
							checkUpdate();
						}
						break;
					case R.string.help_newFeature:
						intent = new Intent(context, KSNewFeatureActivity.class);
						break;
					case R.string.help_advice:
						intent = new Intent(context, AdviceActivity.class);
						break;
					case R.string.help_privacy_policy:
						Map<String, Object> privacyPolicy = new HashMap<String, Object>();
						privacyPolicy.put("title", tag);
						// Policy pages open in WebActivity with the row title and a page under the
						// core server's base URL rather than through an Intent, so intent stays
						// null for these cases.
						privacyPolicy.put("url", HttpManager.getCoreUrl() + "/privacy_policy.html");
						AppUtil.startActivityWithData(context, privacyPolicy, WebActivity.class);
						break;
					case R.string.help_service:
						Map<String, Object> serverPolicy = new HashMap<String, Object>();
						serverPolicy.put("title", tag);
						serverPolicy.put("url", HttpManager.getCoreUrl() + "/member_terms.html");
						AppUtil.startActivityWithData(context, serverPolicy, WebActivity.class);
						break;
					default:
						break;
					}
					// Only the new-feature and advice cases set an intent.
					if(intent!=null){
						startActivity(intent);
					}
				}
			};
		}
	}
	
	
	public void checkUpdate() {

		// The progress indicator is hidden in the finally block of doInBackground, unless the
		// activity is finishing.
		showProgress(true, "版本检测中...");
		AsyncTask<Long, Object, OnlineCsVersionForm> at = new AsyncTask<Long, Object, OnlineCsVersionForm>() {
			private boolean failed = false;

			@Override
			protected OnlineCsVersionForm doInBackground(Long... paramArrayOfParams) {
				try {
					CommonUtil.logInfo("other", "从服务器下载更新信息");
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("version", CommonUtil.versionName);
					params.put("versionType", KsConstant.OnlineVersionType.ONLINEANDROID.toString());
					KsMessage message = (KsMessage) HttpManager.callCoreWithParams("core_updateversion", params);
					// Any code other than 8 becomes a ServerException, which the catch below
					// handles like any other failure.
					if (message.getCode() != 8) {
						throw new ServerException(message.getCode());
					}
					// A finishing activity yields null without marking a failure.
					if (isFinishing())
						return null;
					return (OnlineCsVersionForm) message.getBean();
				} catch (Throwable e) {
					// failed stops onPostExecute from showing a result after an error, since the
					// error was already reported through showError.
					failed = true;
					showError(e);// 通常提示
					CommonUtil.logError("检查更新出错", e);
				}finally{
					if (!isFinishing())
						showProgress(false);
				}
				return null;
			}

			@Override
			protected void onPostExecute(OnlineCsVersionForm p) {
				super.onPostExecute(p);
				// A null result that did not fail, for example when the activity was finishing,
				// still reaches showUpdateResult and takes its no-update branch.
				if (!failed)
					showUpdateResult(p);
			}

		};
		at.execute();
	}
	
	public void showUpdateResult(final OnlineCsVersionForm p) {
		try{
			// The same type 2-or-3 rule as the menu badge decides between the upgrade dialog and
			// the up-to-date notice.
			if (p!=null && (NumberUtils.isEqualsInt(p.getVersionRespType(),3) || NumberUtils.isEqualsInt(p.getVersionRespType(),2))) {
				new FrameDialog(this, "检查更新", "发现新版本[" + p.getVersionName() + "]，是否升级最新版?") {
					@Override
					public void onOkClick() {
						super.onOkClick();
						ApkDownloader downloader = new ApkDownloader(HelpAboutusActivity.this.context);
						// Downloads from the link in the server's answer, not from the cached
						// version info.
						downloader.download(p.getUpdateLink());
					}
					
					@Override
					public void setContentLayout(LinearLayout diaContentLayout) {
						// Relabels the dialog's standard OK and cancel buttons, found by their ids
						// in the dialog layout, to update-now and later.
						Button okBtn = (Button) diaContentLayout.findViewById(R.id.diaAlertOkBtn);
						Button cenBtn = (Button) diaContentLayout.findViewById(R.id.diaAlertCancelBtn);
						okBtn.setText("立即更新");
						cenBtn.setText("下次再说");
					}
				};
			} else {
				DialogUtil.showInfoDialog(this, "检查更新", "您已安装最新版本，不需要更新。");
			}
		}catch (Throwable e) {
			// Failures while building either dialog are only logged.
			CommonUtil.logError("检测更新回调", e);
		}
	}
	
}
