/*
 * Builds the "myself" settings page at runtime. onActivityCreated creates one shared click
 * listener, then buildMenu fills the settings container with separated groups of rows and a logout
 * button. Each clickable row is tagged with its title string resource, and the shared listener
 * switches on that tag to open the matching screen, so row tags and listener cases must stay in
 * step. Several rows are kept in fields so the public refresh methods can later update the status
 * icon, version badge, voiceprint and dynamic-password badges, user text and reset-password
 * visibility without rebuilding the menu. Version checks run on an AsyncTask and report back
 * through showVersionResult.
 */
package android.jalsavel.zap.dialog;

import android.annotation.SuppressLint;
import android.comm.exception.ServerException;
import cn.jalsavel.utils.NumberUtils;
import android.comm.util.SharedPrefsSysUtil;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.jalsavel.R;
import android.jalsavel.activity.HelpAboutusActivity;
import android.jalsavel.activity.setting.AdviceActivity;
import android.jalsavel.activity.setting.AutoResponseActivity;
import android.jalsavel.activity.setting.ChangeStatusActivity;
import android.jalsavel.activity.setting.SystemSettingActivity;
import android.jalsavel.activity.setting.VoiceprintEditeActivity;
import android.jalsavel.chat.ServiceManager;
import android.jalsavel.dialog.ApkDownloader;
import android.jalsavel.dialog.DialogUtil;
import android.jalsavel.dialog.ExitDialog;
import android.jalsavel.dialog.FrameDialog;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.HttpManager;
import android.jalsavel.viewpager.KSNewFeatureActivity;
import android.jalsavel.tools.activity.ResetPasswordActivity;
import android.jalsavel.activity.CommonWordActivity;
import android.jalsavel.zap.activity.DynamicPasswordBindActivity;
import android.jalsavel.zap.activity.DynamicPasswordManagerActivity;
import android.jalsavel.zap.activity.PcCustomerInfoActivity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.comm.LoginUserInfo;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.constant.KsConstant;
import cn.jalsavel.web.form.android.AndroidLoginForm;
import cn.jalsavel.web.form.onlinecs.OcDynamicPasswordBindsForm;
import cn.jalsavel.web.form.onlinecs.OnlineCsVersionForm;

import java.util.HashMap;
import java.util.Map;

public class MyselfFragment extends BaseFragment {
	/**
	 * Host view for every group. It is looked up in onActivityCreated, and
	 * updateResetPasswordVisibility searches it for the group with id shared.
	 */
	private LinearLayout settingsContainer;
	/**
	 * One listener shared by all rows built here. It must exist before buildMenu runs, because
	 * each row copies the reference when it is created; a null here would leave those rows
	 * unclickable.
	 */
	private OnClickListener itemClickListener;
	private TextView nickNameView;
	private TextView compIdView;
	/**
	 * Small overlay on the account avatar whose image refreshStatusIcon swaps. It stays null until
	 * addAccountItem runs.
	 */
	private ImageView statusIcon;
	private LinearLayout aboutItem;
	private LinearLayout personalInfoItem;
	/**
	 * Kept so updateResetPasswordVisibility can show or hide the row later; null means the menu
	 * has not been built yet.
	 */
	private LinearLayout resetPasswordItem;
	/**
	 * Set only when the voiceprint row is built, which happens only when buildMenu shows the
	 * dynamic-password and voiceprint rows.
	 */
	private TextView voiceprintStatusView;
	private TextView voiceprintNoView;
	/**
	 * The "未绑定" badge. It stays null when those extra rows are skipped, which
	 * refreshDynamicPasswordStatus checks for.
	 */
	private TextView dynamicPasswordStatusView;

	public MyselfFragment() {
		layoutId = R.layout.zap_mainpage_myself;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		settingsContainer = (LinearLayout) getView().findViewById(R.id.setting);
		// The listener has to be created before buildMenu, since every row stores the current
		// itemClickListener reference at creation time.
		initItemClickListener();
		buildMenu();
	}

	private void buildMenu() {
		LinearLayout group;
		group = CommonUtil.createSeparatorLayout(getHostActivity());
		// The account row is tagged with setting_changeStatus, so tapping it opens the status
		// screen.
		addAccountItem(group, R.string.setting_changeStatus);
		settingsContainer.addView(group);
		
		group = CommonUtil.createSeparatorLayout(getHostActivity());
		// 个人信息
		group.setId(R.id.shared);
		// The personal info row keeps a divider tagged with the info icon resource, while the row
		// itself is tagged with its title; the visibility checks find that divider by the icon
		// tag.
		personalInfoItem = addMenuItemOptionalDivider(group, R.drawable.myself_info, R.string.ap_personalinfo, false);
		resetPasswordItem = addMenuItemOptionalDivider(group, R.drawable.myself_modifypsw, R.string.ap_resetpassword, true);
		AndroidLoginForm androidLoginForm = ServiceManager.getInstance().getSyncService().getLoginForm();
		// With no login form, or an empty pc_ci_update URL property, the reset-password row and
		// the divider under personal info are hidden. updateResetPasswordVisibility applies the
		// same rule later.
		if (androidLoginForm == null || CommonUtil.isEmpty(androidLoginForm.getUrlProperties().getProperty("pc_ci_update"))) {
			resetPasswordItem.setVisibility(View.GONE);
			View view = group.findViewWithTag(R.drawable.myself_info);
			if (view != null) {
				view.setVisibility(View.GONE);
			}
		}
		settingsContainer.addView(group);

		group = CommonUtil.createSeparatorLayout(getHostActivity());
		addMenuItem(group, R.drawable.myself_commonword, R.string.setting_commonWord);

		// The dynamic-password and voiceprint rows appear if the isDypsw preference is set, or if
		// this device already has a non-empty dynamic key bound.
		boolean isDypsw = SharedPrefsSysUtil.getValue(getHostActivity(), "isDypsw", false);
		OcDynamicPasswordBindsForm dynamicBindsForm = getColleagueManager().getDynamicPasswordBinds(getHostActivity());
		boolean showLogin = isDypsw || (dynamicBindsForm != null && !CommonUtil.isEmpty(dynamicBindsForm.getDynamicKey()));
		// With the extra rows, auto-response gets a divider, the dynamic-password row adds its
		// own, and the voiceprint row ends the group without one. Without them, auto-response is
		// the last row and gets no divider.
		if (showLogin) {
			addMenuItem(group, R.drawable.myself_autores, R.string.setting_autoResponse);
			addDynamicPasswordItem(group, R.string.setting_dypsw);
			addVoiceprintItem(group, R.string.voiceprint_reul);
		} else {
			addMenuItemOptionalDivider(group, R.drawable.myself_autores, R.string.setting_autoResponse, true);
		}
		settingsContainer.addView(group);

		group = CommonUtil.createSeparatorLayout(getHostActivity());
		addMenuItemOptionalDivider(group, R.drawable.myself_setting, R.string.setting, true);
		settingsContainer.addView(group);

		group = CommonUtil.createSeparatorLayout(getHostActivity());
		addAboutItem(group, R.string.help_aboutUs);
		settingsContainer.addView(group);

		// The logout button sits directly in the container, after the last group.
		settingsContainer.addView(createLogoutButton());
	}

	/**
	 * Builds the account row: a 50dp avatar with a 16dp status dot pinned to its bottom-right
	 * corner, then company id over nickname, then the arrow. Its text comes from the last login
	 * user stored for this host activity.
	 */
	private void addAccountItem(LinearLayout group, int titleRes) {
		LoginUserInfo loginUserInfo = getColleagueManager().getLastLoginUser(getHostActivity());
		LinearLayout item = createRowLayout(getHostActivity());
		int padding = CommonUtil.dpToPx(getHostActivity(), 5);
		int verticalPadding = CommonUtil.dpToPx(getHostActivity(), 7);
		item.setPadding(padding, verticalPadding, padding, verticalPadding);
		item.setTag(titleRes);
		item.setOnClickListener(itemClickListener);

		int iconSize = CommonUtil.dpToPx(getHostActivity(), 50);

		RelativeLayout iconView = new RelativeLayout(getHostActivity());
		iconView.setLayoutParams(new LayoutParams(iconSize, iconSize));

		ImageView icon = new ImageView(getHostActivity());
		icon.setLayoutParams(new LayoutParams(iconSize, iconSize));
		icon.setImageResource(R.drawable.icon2);
		iconView.addView(icon);

		int statusIconSize = CommonUtil.dpToPx(getHostActivity(), 16);
		statusIcon = new ImageView(getHostActivity());
		LayoutParams statusIconLp = new LayoutParams(statusIconSize, statusIconSize);
		statusIconLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		statusIconLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		statusIcon.setLayoutParams(statusIconLp);
		iconView.addView(statusIcon);
		item.addView(iconView);

		LinearLayout accountLayout = new LinearLayout(getHostActivity());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, -2);
		lp.weight = 1;
		accountLayout.setLayoutParams(lp);
		accountLayout.setGravity(Gravity.CENTER_VERTICAL);
		accountLayout.setOrientation(LinearLayout.VERTICAL);
		// Passing -2 keeps the title's width as wrap content. Inside this vertical layout, the
		// helper's weight of 1 applies to height rather than width.
		compIdView = createWeightedTitleView(getHostActivity(), titleRes, -2);
		// The title string set by the helper is overwritten right away with the company id.
		compIdView.setText(CommonUtil.toStr(loginUserInfo.getCompId()));
		accountLayout.addView(compIdView);
		nickNameView = createSubtitleView(getHostActivity(),
				CommonUtil.toStr(loginUserInfo.getNickName()));
		nickNameView.setTextSize(13);
		accountLayout.addView(nickNameView);
		item.addView(accountLayout);

		item.addView(createArrowIcon(getHostActivity()));

		group.addView(item);

		// 刷新服务状态显示
		refreshStatusIcon();
	}

	/**
	 * The about row starts as a tagged empty shell; refreshAboutItem supplies all of its children.
	 */
	private void addAboutItem(LinearLayout group, int titleRes) {
		aboutItem = createRowLayout(getHostActivity());
		aboutItem.setTag(titleRes);
		aboutItem.setOnClickListener(itemClickListener);
		refreshAboutItem();
		group.addView(aboutItem);
	}

	/**
	 * Clears and rebuilds the about row's children from the cached version form, so it can be
	 * called again without stacking duplicate views. A response type of 2 or 3 puts the badge
	 * between the title and the arrow. For example, type 1 or a null form gives only icon, title
	 * and arrow. Exceptions are logged and not rethrown.
	 */
	public void refreshAboutItem() {
		try {
			OnlineCsVersionForm updateForm = getCustomerManager().getCsVersion();
			aboutItem.removeAllViews();
			aboutItem.addView(createIconView(getHostActivity(), R.drawable.myself_about));
			aboutItem.addView(createTitleView(getHostActivity(), R.string.help_aboutUs));
			// 有新版本时显示“新”标记
			if (updateForm != null && (NumberUtils.isEqualsInt(updateForm.getVersionRespType(), 3) || NumberUtils.isEqualsInt(updateForm.getVersionRespType(), 2))) {
				// The badge reuses the logout background with white text and 5dp by 2dp padding,
				// the same styling as the voiceprint and dynamic-password badges.
				TextView trailingText = createTrailingText(getHostActivity(),getResources().getString(R.string.comm_new));
				trailingText.setTextColor(getResources().getColor(R.color.white));
				trailingText.setPadding(CommonUtil.dpToPx(getHostActivity(), 5), CommonUtil.dpToPx(getHostActivity(), 2), CommonUtil.dpToPx(getHostActivity(), 5), CommonUtil.dpToPx(getHostActivity(), 2));
				trailingText.setBackgroundResource(R.drawable.selector_logout_normal);
				aboutItem.addView(trailingText);
			}
			aboutItem.addView(createArrowIcon(getHostActivity()));
		} catch (Exception e) {
			CommonUtil.logError("设置版本更新信息出错!", e);
		}
	}

	/**
	 * The title view and the "no" badge are kept in fields because refreshVoiceprintStatus toggles
	 * them. The row is tagged voiceprint_reul, one of the three tags the listener routes to the
	 * voiceprint screen.
	 */
	private void addVoiceprintItem(LinearLayout group, int titleRes) {
		LinearLayout menuItem = createRowLayout(getHostActivity());
		menuItem.setTag(titleRes);
		menuItem.setOnClickListener(itemClickListener);
		menuItem.addView(createIconView(getHostActivity(), R.drawable.myself_sound));
		voiceprintStatusView = createTitleView(getHostActivity(), titleRes);
		menuItem.addView(voiceprintStatusView);
		
		voiceprintNoView = createTrailingText(getHostActivity(), getResources().getString(R.string.voiceprint_no));
		voiceprintNoView.setTextColor(getResources().getColor(R.color.white));
		voiceprintNoView.setPadding(CommonUtil.dpToPx(getHostActivity(), 5), CommonUtil.dpToPx(getHostActivity(), 2), CommonUtil.dpToPx(getHostActivity(), 5), CommonUtil.dpToPx(getHostActivity(), 2));
		voiceprintNoView.setBackgroundResource(R.drawable.selector_logout_normal);
		menuItem.addView(voiceprintNoView);
		menuItem.addView(createArrowIcon(getHostActivity()));
		
		group.addView(menuItem);
		// 刷新声纹显示状态
		refreshVoiceprintStatus();
	}

	/**
	 * Same row pattern with an "未绑定" badge and a trailing divider. The refresh at the end hides
	 * the badge straight away when a non-empty dynamic key is already bound.
	 */
	protected void addDynamicPasswordItem(LinearLayout group, int titleRes) {
		LinearLayout menuItem = createRowLayout(getHostActivity());
		menuItem.setTag(titleRes);
		menuItem.setOnClickListener(itemClickListener);
		menuItem.addView(createIconView(getHostActivity(), R.drawable.myself_dypsw));
		menuItem.addView(createTitleView(getHostActivity(), titleRes));
		dynamicPasswordStatusView = createTrailingText(getHostActivity(), "未绑定");
		dynamicPasswordStatusView.setTextColor(getResources().getColor(R.color.white));
		dynamicPasswordStatusView.setPadding(CommonUtil.dpToPx(getHostActivity(), 5), CommonUtil.dpToPx(getHostActivity(), 2), CommonUtil.dpToPx(getHostActivity(), 5), CommonUtil.dpToPx(getHostActivity(), 2));
		dynamicPasswordStatusView.setBackgroundResource(R.drawable.selector_logout_normal);
		menuItem.addView(dynamicPasswordStatusView);
		menuItem.addView(createArrowIcon(getHostActivity()));
		group.addView(menuItem);
		group.addView(createDividerView(getHostActivity()));
		refreshDynamicPasswordStatus();
	}

	/**
	 * A non-null voice info switches the title to the remake text and hides the "no" badge;
	 * otherwise the register text and the badge show. The fields are read without a null check, so
	 * addVoiceprintItem must have run first.
	 */
	public void refreshVoiceprintStatus() {
		if (getCustomerManager().getVoiceInfo() != null) {
			voiceprintStatusView.setText(getResources().getString(R.string.voiceprint_remake));
			voiceprintNoView.setVisibility(View.GONE);
		} else {
			voiceprintStatusView.setText(getResources().getString(R.string.voiceprint_reul));
			voiceprintNoView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The badge shows only while no non-empty dynamic key is bound. The null check covers menus
	 * built without this row.
	 */
	public void refreshDynamicPasswordStatus() {
		if (dynamicPasswordStatusView != null) {
			OcDynamicPasswordBindsForm dynamicBindsForm = getColleagueManager().getDynamicPasswordBinds(getHostActivity());
			if (dynamicBindsForm != null && !CommonUtil.isEmpty(dynamicBindsForm.getDynamicKey())) {
				dynamicPasswordStatusView.setVisibility(View.GONE);
			} else {
				dynamicPasswordStatusView.setVisibility(View.VISIBLE);
			}
		}
	}

	@SuppressLint("InlinedApi")
	private Button createLogoutButton() {
		Button logoutButton = new Button(getHostActivity());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
		lp.rightMargin = CommonUtil.dpToPx(getHostActivity(), 10);
		lp.leftMargin = CommonUtil.dpToPx(getHostActivity(), 10);
		lp.topMargin = CommonUtil.dpToPx(getHostActivity(), 7);
		logoutButton.setLayoutParams(lp);
		logoutButton.setGravity(Gravity.CENTER);
		logoutButton.setBackgroundResource(R.drawable.selector_logout);
		logoutButton.setTextColor(Color.WHITE);
		logoutButton.setTextSize(17);
		logoutButton.setText(getString(R.string.comm_logout));
		logoutButton.getPaint().setFakeBoldText(true);
		logoutButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtil.logEvent(getHostActivity(), "my_logout");
				new ExitDialog(getHostActivity()).show();
			}
		});
		return logoutButton;
	}

	/**
	 * Starts from the stored onlineStatus preference, which defaults to 1 when unset, but a loaded
	 * customer record's status takes precedence. Example: preference 2 with no record gives the
	 * busy icon; a record with status 3 gives leave. Any value outside 1 to 3, such as 0, shows
	 * offline. statusIcon must already exist.
	 */
	public void refreshStatusIcon() {
		int currentStatus = SharedPrefsSysUtil.getValue(getHostActivity(), "onlineStatus", 1);
		PcCustomerInfo loginUserInfo = loadCustomerInfo();
		if (loginUserInfo != null) {
			currentStatus = CommonUtil.intValueOfObject(loginUserInfo.getStatus());
		}
		switch (currentStatus) {
			case 1 :
				statusIcon.setImageResource(R.drawable.status_online);
				break;
			case 2 :
				statusIcon.setImageResource(R.drawable.status_busy);
				break;
			case 3 :
				statusIcon.setImageResource(R.drawable.status_leave);
				break;
			default :
				statusIcon.setImageResource(R.drawable.status_offline);
				break;
		}
	}

	/**
	 * Creates the shared listener only once. Each tag holds a title string resource id, which
	 * serves both as the switch key and as the source of the "title" extra. A tag that is not a
	 * string resource would fail in getString before reaching the switch. Ids with no matching
	 * case do nothing.
	 */
	private void initItemClickListener() {
		if (itemClickListener == null) {
			itemClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					int itemTitleRes = CommonUtil.intValueOfObject(v.getTag());
					String itemTitle = getString(itemTitleRes);
					CommonUtil.logInfo("set", "更多-点击：" + itemTitle);
					Intent intent = null;
					switch (itemTitleRes) {
						case R.string.ap_personalinfo :
							CommonUtil.logEvent(getHostActivity(), "my_personinfo");
							intent = new Intent(getHostActivity(), PcCustomerInfoActivity.class);
							intent.putExtra("title", itemTitle);
							getHostActivity().startActivity(intent);
							break;
						case R.string.ap_resetpassword:
							intent = new Intent(getHostActivity(), ResetPasswordActivity.class);
							intent.putExtra("title", itemTitle);
							getHostActivity().startActivity(intent);
							break;
						case R.string.setting :
							CommonUtil.logEvent(getHostActivity(), "my_setting");
							intent = new Intent(getHostActivity(), SystemSettingActivity.class);
							intent.putExtra("title", getString(R.string.setting));
							getHostActivity().startActivity(intent);
							break;
						case R.string.help_advice :
							intent = new Intent(getHostActivity(), AdviceActivity.class);
							getHostActivity().startActivity(intent);
							break;
						case R.string.help_aboutUs :
							CommonUtil.logEvent(getHostActivity(), "my_about");
							intent = new Intent(getHostActivity(), HelpAboutusActivity.class);
							getHostActivity().startActivity(intent);
							break;
						case R.string.help_newFeature :
							intent = new Intent(getHostActivity(), KSNewFeatureActivity.class);
							getHostActivity().startActivity(intent);
							break;
						// Fetches again only when the cached form already has response type 2 or
						// 3; otherwise the tap has no effect.
						case R.string.help_checkUpdate :
							OnlineCsVersionForm updateForm = getCustomerManager().getCsVersion();
							if (updateForm != null && (NumberUtils.isEqualsInt(updateForm.getVersionRespType(), 3) || NumberUtils.isEqualsInt(updateForm.getVersionRespType(), 2))) {
								checkForUpdate();
							}
							break;
						case R.string.setting_changeStatus :
							CommonUtil.logEvent(getHostActivity(), "my_onlinestatus");
							intent = new Intent(getHostActivity(),
									ChangeStatusActivity.class);
							intent.putExtra("title", itemTitle);
							getHostActivity().startActivity(intent);
							break;
						case R.string.setting_autoResponse :
							CommonUtil.logEvent(getHostActivity(), "my_autoresponse");
							intent = new Intent(getHostActivity(),
									AutoResponseActivity.class);
							intent.putExtra("title", itemTitle);
							getHostActivity().startActivity(intent);
							break;
						// A bound key for the current company opens the manager. A bound key for
						// another company builds a dialog naming that id; for example, current 100
						// and bound 200 gives "【200】". No key opens binding. Both activities
						// receive isLogin=true.
						case R.string.setting_dypsw :
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("isLogin", true);
							OcDynamicPasswordBindsForm dynamicBindsForm = getColleagueManager().getDynamicPasswordBinds(getHostActivity());
							if (dynamicBindsForm != null && !CommonUtil.isEmpty(dynamicBindsForm.getDynamicKey())) {
								if (NumberUtils.isEqualsInt(getCompanyId(), dynamicBindsForm.getCompId())) {
									AppUtil.startActivityWithData(getHostActivity(), map, DynamicPasswordManagerActivity.class);
								} else {
									new FrameDialog(getHostActivity(), "查看口令", "该设备已绑定其他公司ID【" + dynamicBindsForm.getCompId() + "】，请先解绑后再试!", false) {
										@Override
										public void onOkClick() {
											super.onOkClick();
										}
									};
								}
							} else {
								AppUtil.startActivityWithData(getHostActivity(), map, DynamicPasswordBindActivity.class);
							}
							break;
						case R.string.setting_commonWord :
							CommonUtil.logEvent(getHostActivity(), "my_commword");
							intent = new Intent(getHostActivity(),
									CommonWordActivity.class);
							getHostActivity().startActivity(intent);
							break;
						// All three voiceprint titles open the same editor with request code 100.
						// onActivityResult matches that code and refreshes the row whatever the
						// result code is.
						case R.string.voiceprint_already :
						case R.string.voiceprint_reul :
						case R.string.voiceprint_no : 
							CommonUtil.logEvent(getHostActivity(), "my_voicereg");
							intent = new Intent(getHostActivity(),
									VoiceprintEditeActivity.class);
							intent.putExtra("title", itemTitle);
							startActivityForResult(intent, 100);
							break;
					}
				}
			};
		}
	}

	// 声纹界面关闭后刷新声纹行
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100) {
			refreshVoiceprintStatus();
		}
	}

	/**
	 * 检测版本
	 */
	public void checkForUpdate() {
		// The progress indicator shows before the task starts. fetchVersion's finally block hides
		// it through showQueryProgress, whether the call succeeds or fails.
		setProgressVisible(true, "版本检测中...");
		@SuppressWarnings("rawtypes")
		AsyncTask service = new AsyncTask() {
			// Written in doInBackground and read in onPostExecute, which AsyncTask runs afterwards
			// on the UI thread. A failed fetch therefore shows only the warning and no result
			// dialog.
			private boolean failed = false;

			@Override
			protected Object doInBackground(Object[] arg0) {
				// The cast holds because execute passes its Long[] argument straight through as
				// the varargs array.
				return fetchVersion((Long[]) arg0);
			}

			@Override
			protected void onPostExecute(Object arg0) {
				showResult((OnlineCsVersionForm) arg0);
			}

			protected OnlineCsVersionForm fetchVersion(Long... arg0) {
				try {
					CommonUtil.logInfo("other", "从服务器下载更新信息");
					Map<String, Object> pra = new HashMap<String, Object>();
					pra.put("version", CommonUtil.versionName);
					pra.put("versionType", KsConstant.OnlineVersionType.ONLINEANDROID.toString());
					// Sends the current version name and the online-android version type to
					// core_updateversion. Only reply code 8 yields the version form; any other
					// code is raised as a ServerException and handled by the catch, the same way
					// as a network error.
					KsMessage message = (KsMessage) HttpManager.callCoreWithParams("core_updateversion", pra);
					if (message.getCode() == 8) {
						return (OnlineCsVersionForm) message.getBean();
					} else {
						throw new ServerException(message.getCode());
					}
				} catch (Throwable t) {
					failed = true;
					showWarningException(t);
					CommonUtil.logError("检查更新出错", t);
				} finally {
					showQueryProgress(false);
				}
				return null;
			}

			protected void showResult(OnlineCsVersionForm result) {
				super.onPostExecute(result);
				if (!failed)
					showVersionResult(result);
			};
		};
		service.execute(new Long[0]);
	}

	/**
	 * 版本信息结果显示
	 */
	public void showVersionResult(final OnlineCsVersionForm updateForm) {
		try {
			// Response type 2 or 3 offers an upgrade that names the version. OK downloads
			// updateLink through ApkDownloader, and setContentLayout relabels both buttons. Any
			// other type, or a null form, reports that the installed version is current.
			if (updateForm != null && (NumberUtils.isEqualsInt(updateForm.getVersionRespType(), 3) || NumberUtils.isEqualsInt(updateForm.getVersionRespType(), 2))) {
				new FrameDialog(getHostActivity(), "检查更新", "发现新版本[" + updateForm.getVersionName() + "]，是否升级最新版?") {
					@Override
					public void onOkClick() {
						super.onOkClick();
						new ApkDownloader(getHostActivity()).download(updateForm.getUpdateLink());
					}

					@Override
					public void setContentLayout(LinearLayout contentLayout) {
						((Button) contentLayout.findViewById(R.id.diaAlertOkBtn)).setText("立即更新");
						((Button) contentLayout.findViewById(R.id.diaAlertCancelBtn)).setText("下次再说");
					};
				};
			} else {
				DialogUtil.showInfoDialog(getHostActivity(), "检查更新", "您已安装最新版本，不需要更新。");
			}
		} catch (Throwable t) {
			CommonUtil.logError("检测更新回调", t);
		}
	}

	/**
	 * Adds a row followed by a divider, because false is passed as noDivider.
	 */
	protected void addMenuItem(LinearLayout group, int iconRes, int titleRes) {
		addMenuItemOptionalDivider(group, iconRes, titleRes, false);
	}

	/**
	 * noDivider is inverted: false adds a divider. The divider carries iconRes as its tag,
	 * separate from the row's title tag, which is how the personal info divider is found and
	 * hidden later. The row is returned so callers can keep it.
	 */
	protected LinearLayout addMenuItemOptionalDivider(LinearLayout group, int iconRes, int titleRes, boolean noDivider) {
		LinearLayout menuItem = createRowLayout(getHostActivity());
		menuItem.setTag(titleRes);
		menuItem.setOnClickListener(itemClickListener);
		menuItem.addView(createIconView(getHostActivity(), iconRes));
		menuItem.addView(createTitleView(getHostActivity(), titleRes));
		menuItem.addView(createArrowIcon(getHostActivity()));
		group.addView(menuItem);
		if (!noDivider) {
			View dividerView = createDividerView(getHostActivity());
			dividerView.setTag(iconRes);
			group.addView(dividerView);
		}
		return menuItem;
	}

	/**
	 * -1 and -2 mean MATCH_PARENT and WRAP_CONTENT. Rows are full width and vertically centred,
	 * with 5dp padding and a 50dp minimum height.
	 */
	protected LinearLayout createRowLayout(Context context) {
		LinearLayout rowLayout = new LinearLayout(context);
		rowLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		rowLayout.setGravity(Gravity.CENTER_VERTICAL);
		rowLayout.setOrientation(LinearLayout.HORIZONTAL);
		int padding = CommonUtil.dpToPx(context, 5);
		rowLayout.setPadding(padding, padding, padding, padding);
		rowLayout.setBackgroundResource(R.drawable.setting_line_bg);
		rowLayout.setMinimumHeight(CommonUtil.dpToPx(context, 50));
		return rowLayout;
	}

	protected ImageView createIconView(Context context, int iconRes) {
		ImageView iconView = new ImageView(getHostActivity());
		int iconSize = CommonUtil.dpToPx(context, 30);
		// 30dp wide, with a height that matches the row, and a 10dp left margin.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iconSize, -1);
		lp.leftMargin = CommonUtil.dpToPx(context, 10);
		iconView.setLayoutParams(lp);
		iconView.setImageResource(iconRes);
		return iconView;
	}

	protected TextView createTitleView(Context context, int titleRes) {
		return createWeightedTitleView(context, titleRes, 0);
	}

	protected TextView createWeightedTitleView(Context context, int titleRes,
			int width) {
		TextView titleView = new TextView(context);
		// With width 0 and weight 1, the title takes all the space left after the icon, badge and
		// arrow, pushing those to the ends of the row.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, -2);
		lp.leftMargin = CommonUtil.dpToPx(context, 10);
		lp.weight = 1;
		titleView.setLayoutParams(lp);
		titleView.setTextColor(getHostActivity().getResources().getColor(
				R.color.listitem_title));
		titleView.setTextSize(16);
		titleView.setText(getString(titleRes));
		return titleView;
	}

	protected TextView createSubtitleView(Context context, String subtitle) {
		TextView subtitleView = new TextView(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
		lp.leftMargin = CommonUtil.dpToPx(context, 10);
		lp.weight = 1;
		subtitleView.setLayoutParams(lp);
		subtitleView.setTextColor(Color.GRAY);
		subtitleView.setTextSize(12);
		subtitleView.setText(subtitle);
		// Single line ellipsized at the end, so a long nickname is cut instead of wrapping.
		subtitleView.setEllipsize(TruncateAt.valueOf("END"));
		subtitleView.setSingleLine();
		return subtitleView;
	}

	protected TextView createTrailingText(Context context, String text) {
		TextView trailingText = new TextView(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
		lp.rightMargin = CommonUtil.dpToPx(context, 20);
		trailingText.setLayoutParams(lp);
		trailingText.setTextColor(Color.GRAY);
		trailingText.setTextSize(12);
		trailingText.setText(text);
		return trailingText;
	}

	protected ImageView createArrowIcon(Context context) {
		ImageView arrowIcon = new ImageView(getHostActivity());
		int arrowSize = CommonUtil.dpToPx(context, 12);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(arrowSize, arrowSize);
		lp.rightMargin = CommonUtil.dpToPx(context, 10);
		arrowIcon.setLayoutParams(lp);
		arrowIcon.setImageResource(R.drawable.discover_arrow);
		return arrowIcon;
	}

	/**
	 * A 1px container with a white background holds a line inset 55dp from the left. The line
	 * starts past the icon column, and the inset area shows white.
	 */
	protected View createDividerView(Context context) {
		LinearLayout container = new LinearLayout(context);
		container.setLayoutParams(new LinearLayout.LayoutParams(-1, 1));
		container.setBackgroundColor(getResources().getColor(R.color.white));
		View dividerView = new View(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, 1);
		lp.setMargins(AppUtil.dpToPx(context, 55), 0, 0, 0);
		dividerView.setLayoutParams(lp);
		dividerView.setBackgroundColor(getResources().getColor(R.color.discover_line));
		container.addView(dividerView);
		return container;
	}

	/**
	 * Both views are created in addAccountItem, so that must have run. Unlike the initial build,
	 * this reads the current company id and nickname rather than the last login user.
	 */
	public void refreshUserInfo() {
		compIdView.setText(CommonUtil.toStr(getCompanyId()));
		nickNameView.setText(CommonUtil.toStr(getCurrentNickName()));
	}
	
	/**
	 * Computes visibility on the calling thread and applies it on the UI thread; the null check
	 * skips calls made before the menu exists. It uses the same pc_ci_update rule as buildMenu and
	 * also treats null URL properties as hidden.
	 */
	public void updateResetPasswordVisibility(){
		if (resetPasswordItem != null) {
			AndroidLoginForm androidLoginForm = ServiceManager.getInstance().getSyncService().getLoginForm();
			final boolean visible = androidLoginForm != null && androidLoginForm.getUrlProperties() != null && CommonUtil.isNotEmpty(androidLoginForm.getUrlProperties().getProperty("pc_ci_update"));
			getHostActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Finds, inside the shared group, the divider tagged with the info icon, which
					// is shown or hidden together with the reset-password row.
					View view = settingsContainer.findViewById(R.id.shared).findViewWithTag(R.drawable.myself_info);
					if (visible) {
						resetPasswordItem.setVisibility(View.VISIBLE);
						if (view != null) {
							view.setVisibility(View.VISIBLE);
						}
					} else {
						resetPasswordItem.setVisibility(View.GONE);
						if (view != null) {
							view.setVisibility(View.GONE);
						}
					}
				}
			});
		}
	}
}
