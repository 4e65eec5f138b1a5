package android.jalsavel.activity2013;

import android.comm.util.SharedPrefsSysUtil;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.jalsavel.BaseNotifyActivity;
import android.jalsavel.R;
import android.jalsavel.activity.CommonWordActivity;
import android.jalsavel.zap.activity.VisitorDataActivity;
import android.jalsavel.zap.activity.OLTransferDiaActivity;
import android.jalsavel.zap.activity.VisitorCardActivity;
import android.jalsavel.activity.VisitorRecordActivity;
import android.jalsavel.activity.history.HistoryDialogueActivity;
import android.jalsavel.alert.MainHandler;
import android.jalsavel.chat.DialogController;
import android.jalsavel.dialog.DialogUtil;
import android.jalsavel.dialog.EmotionDialog;
import android.jalsavel.dialog.FrameDialog;
import android.jalsavel.dialog.ToastHelper;
import android.jalsavel.activity2014.VoiceRecorder;
import android.jalsavel.customui.gallery.GalleryActions;
import android.jalsavel.customui.gallery.KSGalleryActivity;
import android.jalsavel.model.DialogItem;
import android.jalsavel.model.MobileDialogItem;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.StorageUtil;
import android.jalsavel.zap.adapter.MessageRecordAdapter;
import android.jalsavel.zap.customui.MessageMenuDialog;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.FeatureFlag;
import android.jalsavel.util.HttpManager;
import android.jalsavel.util.ResponseType;
import android.jalsavel.zap.MainActivity2014;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.managecenter.McMonitorCustomerForm;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoMobileForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoSubForm;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 与单个访客的对话页面.
 */
public class VisitorListDialogPage extends BaseNotifyActivity {
	/** 为true时消息中的链接点击不响应 */
	public static boolean linkClickDisabled = false;
	/** 消息长按菜单是否正在显示（菜单关闭时复位） */
	public static boolean messageMenuShowing = false;
	/** 消息菜单是否正在显示（菜单关闭时复位） */
	public static boolean menuShowing = false;
	private Long recId;
	private TdVisitorInfoMobileForm visitorInfo;
	private ListView msgListView;
	private EditText msgInput;
	private ImageButton sendButton;
	private TextView statusText;
	private ImageView hasMsgIcon;
	private EmotionDialog facePopup;
	private MessageRecordAdapter dialogAdapter;
	/** 启动时传来的对话项（没有时按访客信息建一个），消息列表用它 */
	private MobileDialogItem dialogItem;
	/** 选图片（KSGalleryActivity）的请求码 */
	private static final int REQUEST_IMAGE = 300;
	/** 正在录的语音文件 */
	private String voicePath;
	private View operatorView;
	private PopupWindow operatorPopup;
	private View toolbarView;
	private PopupWindow toolbarPopup;
	private List<Map<String, Object>> operatorItems;
	private boolean diaHelpEnabled;
	private boolean canEndDia;
	private boolean canJoinOtherDia;
	private boolean transferDiaEnabled;
	private boolean canTransferDia;
	private boolean canInviteVisitor;
	private boolean canDirectDialog;
	private boolean msgForeKnowAllowed;
	private boolean monitorAllowed;

	/** 初始化对话界面 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new2013_diaolgpage_visitor);
		if (!isLoggedIn()) {
			finish();
			return;
		}
		initViews();
		initData();
		setInputKeyListener();
		MainHandler.getInstance().setVisitorDialogActivity(this);
		// Reset after setup because onResume runs right after onCreate; a leftover true value
		// would otherwise wipe the records just loaded.
		SharedPrefsSysUtil.putValue(this, "isClearDialog", false);
	}

	/** 初始化画面 */
	private void initViews() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			recId = readRecId(bundle);
			Object item = readData(bundle, "item");
			dialogItem = item instanceof MobileDialogItem ? (MobileDialogItem) item : new MobileDialogItem();
			visitorInfo = getDataCache().getMobileVisitor(recId);
			if (visitorInfo != null) {
				TextView titleText = (TextView) findViewById(R.id.title);
				titleText.setText(CommonUtil.substringAfterPipe(visitorInfo.getVisitorName()));
			}
		}
		statusText = (TextView) findViewById(R.id.msgContentInfoText);
		msgListView = (ListView) findViewById(R.id.msgContentView);
		msgInput = (EditText) findViewById(R.id.msgBottomInput);
		hasMsgIcon = (ImageView) findViewById(R.id.hasMsg);
		sendButton = (ImageButton) findViewById(R.id.msgBottomSend);
		msgListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return showMessageMenu(position);
			}
		});
		findViewById(R.id.msgBottomVoice).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onVoiceTouch(event);
			}
		});
	}

	/** 初始化画面数据 */
	private void initData() {
		canJoinOtherDia = getDataCache().hasPermission(ResponseType.RE_JOINOTHERDIA.name());
		diaHelpEnabled = getDataCache().hasFeature(FeatureFlag.AF_OC_DIAHELP.name());
		canTransferDia = getDataCache().hasPermission(ResponseType.RE_OCTRANSFERDIA.name());
		canEndDia = getDataCache().hasPermission(ResponseType.RE_ENDDIA.name());
		canInviteVisitor = getDataCache().hasPermission(ResponseType.RE_INVITEVISITOR.name());
		canDirectDialog = getDataCache().hasPermission(ResponseType.RE_DIRDIALOG.name());
		msgForeKnowAllowed = getDataCache().hasFeature(FeatureFlag.AF_OC_MSGFOREKNOW.name());
		transferDiaEnabled = getDataCache().hasFeature(FeatureFlag.AF_OC_TRANSFERDIA.name());
		monitorAllowed = getDataCache().hasFeature(FeatureFlag.AF_OC_MONITORDIA.name());
		MainActivity2014 mainActivity = DialogController.getInstance().getChatActivity();
		refreshStatusText();
		if (mainActivity != null && mainActivity.hasOnlineDialogs()) {
			hasMsgIcon.setVisibility(View.VISIBLE);
		} else {
			hasMsgIcon.setVisibility(View.GONE);
		}
		// Starts empty so the adapter always gets a list, even when no records are queried.
		List<TdDialogRecordForm> recordList = new ArrayList<TdDialogRecordForm>();
		if (visitorInfo == null) {
			visitorInfo = getDataCache().getMobileVisitor(recId);
		}
		if (visitorInfo != null && getRecordDao() != null) {
			recordList = getRecordDao().findRecords(visitorInfo.getVisitorId(), "");
		}
		if (dialogItem.getRecId() == null) {
			dialogItem.setRecId(recId);
			dialogItem.setForm(visitorInfo);
		}
		dialogAdapter = new MessageRecordAdapter(this, recordList, dialogItem);
		msgListView.setAdapter(dialogAdapter);
	}

	/** 接收到新内容后的处理事件 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				String content = bundle.getString("content");
				if (CommonUtil.isEmpty(content)) {
					content = CommonUtil.toStr(readData(bundle, "content"));
				}
				if (CommonUtil.isNotEmpty(content)) {
					// Login status 4 is treated as offline, matching the toast text; nothing is
					// sent in that state.
					if (NumberUtils.isEqualsInt(getMyInfo().getStatus(), 4)) {
						ToastHelper.showToast(this, "你当前为离线状态，请检查网络连接！");
						return;
					}
					visitorInfo = getDataCache().getMobileVisitor(recId);
					if (visitorInfo != null) {
						Integer curCsId = visitorInfo.getCurCsId();
						Integer curStatus = visitorInfo.getCurStatus();

						// Checks whether the visitor's current customer service id is one this
						// user monitors; the check only runs when monitoring is enabled. Combined
						// with the help feature and the join right below, this lets a monitor send
						// into a colleague's dialogue.
						boolean flag = false;
						if (monitorAllowed) {
							for (McMonitorCustomerForm monitorCustomerForm : getDataCache().getMonitorCustomerForms()) {
								Integer goalCustomerId = monitorCustomerForm.getGoalCustomerId();
								if (curCsId != null && NumberUtils.isEqualsInt(curCsId, goalCustomerId)) {
									flag = true;
								}
							}
						}
						boolean isOtherCustomer = (diaHelpEnabled && canJoinOtherDia && flag);
						// Sending needs visitor status 1, the in-dialogue state per the status
						// text. The visitor must also be served by this user or by a monitored
						// colleague the user may assist. sendMessage and the send button's look in
						// refreshStatusText follow the same rule.
						if (NumberUtils.isEqualsInt(curStatus, 1) && (NumberUtils.isEqualsInt(curCsId, getMyCustomerId()) || isOtherCustomer)) {
							content = convertEmotes(content);
							TdDialogRecordForm recordForm = DialogController.getInstance().sendVisitorMessage(recId, content);
							dialogAdapter.addRecord(recordForm);
						} else {
							// A null or 0 customer service id means nobody has taken this visitor
							// yet.
							if (curCsId == null || curCsId == 0) {
								ToastHelper.showToast(this, "您还未与此访客建立对话，无法发送消息！");
							} else {
								// From here isOtherCustomer is reused to mean the user lacks the
								// help feature or the join right. It picks between the
								// no-permission message and the busy-with-colleague message.
								isOtherCustomer = (!canJoinOtherDia || !diaHelpEnabled) ? true : false;
								if (NumberUtils.isEqualsInt(curCsId, getMyCustomerId())) {
									ToastHelper.showToast(this, "您还未与此访客建立对话，无法发送消息！");
								} else {
									if (isOtherCustomer) {
										ToastHelper.showToast(this, "您没有协助客服对话权限，无法发送消息！");
									} else {
										ToastHelper.showToast(this, "此访客正与其他同事对话，无法发送消息！");
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/** 启动参数放在 data 里（item 为对话项），也兼容直接放的 recId */
	private Long readRecId(Bundle bundle) {
		Object item = readData(bundle, "item");
		if (item instanceof DialogItem) {
			return ((DialogItem) item).getRecId();
		}
		Object plain = bundle.get("recId");
		return plain instanceof Long ? (Long) plain : null;
	}

	/** 取 extra "data" 这个 Map 中的值 */
	private Object readData(Bundle bundle, String key) {
		Object data = bundle.getSerializable("data");
		return data instanceof Map ? ((Map<?, ?>) data).get(key) : null;
	}

	/** 刷新对话界面显示访客状态 */
	private void refreshStatusText() {
		if (visitorInfo != null) {
			Integer curStatus = visitorInfo.getCurStatus();
			if (curStatus != null) {
				Integer curCsId = visitorInfo.getCurCsId();
				String statusString = "";
				String inputString = DialogController.getInstance().getSession().getInputtingText(recId);
				if (CommonUtil.isEmpty(inputString)) {
					// Visitor status codes: 4 waiting, 0 or 5 browsing, 2 transferring, 3 inviting, 1
					// in dialogue, 6 left. An unknown code leaves the line empty.
					switch (curStatus) {
					case 4:
						statusString = "等待中：此访客正在等待客服接待";
						break;
					case 0:
					case 5:
						statusString = "浏览中：此访客正在浏览网站";
						break;
					case 2:
						if (NumberUtils.isEqualsInt(getMyCustomerId(), curCsId)) {
							statusString = "转接中：客服正在把对话转接给您";
						} else {
							String csNickName = getCsNickName(curCsId);
							statusString = CommonUtil.isEmpty(csNickName) ? "转接中：客服正在把对话转接给同事" : "转接中：客服正在把对话转接给[" + csNickName + "]";
						}
						break;
					case 3:
						if (NumberUtils.isEqualsInt(getMyCustomerId(), curCsId)) {
							statusString = "主动邀请：您正主动邀请此访客";
						} else {
							String csNickName = getCsNickName(curCsId);
							statusString = CommonUtil.isEmpty(csNickName) ? "主动邀请：同事正主动邀请此访客" : "主动邀请：[" + csNickName + "]正主动邀请此访客";
						}
						break;
					case 1:
						if (NumberUtils.isEqualsInt(getMyCustomerId(), curCsId)) {
							statusString = "对话中：此访客正与您对话";
						} else {
							String csNickName = getCsNickName(curCsId);
							statusString = CommonUtil.isEmpty(csNickName) ? "对话中：此访客正与同事对话" : "对话中：此访客正与[" + csNickName + "]对话";
						}
						break;
					case 6:
						statusString = "已离开：此访客已离开网站";
						break;
					default:
						break;
					}
					statusText.setText(statusString);
				} else {
					// While the visitor is typing, the preview replaces the status only for codes
					// 4, 2 and 1, and only with the foreknow feature on. Otherwise the text view
					// keeps whatever it showed before.
					switch (curStatus) {
					case 4:
					case 2:
					case 1:
						if (msgForeKnowAllowed) {
							statusString = "访客正在输入：" + inputString;
							statusText.setText(statusString);
						}
						break;
					default:
						break;
					}
				}
				/**
				 * 监控中的数据
				 */
				boolean flag = false;
				if (monitorAllowed) {
					for (McMonitorCustomerForm monitorCustomerForm : getDataCache().getMonitorCustomerForms()) {
						Integer goalCustomerId = monitorCustomerForm.getGoalCustomerId();
						if (curCsId != null && NumberUtils.isEqualsInt(curCsId, goalCustomerId)) {
							flag = true;
						}
					}
				}
				if (NumberUtils.isEqualsInt(curStatus, 1) && NumberUtils.isEqualsInt(curCsId, getMyCustomerId())) {
					sendButton.setBackgroundResource(R.drawable.msg_send_btn_selector);
				} else if (NumberUtils.isEqualsInt(curStatus, 1) && canJoinOtherDia && diaHelpEnabled && flag) {
					sendButton.setBackgroundResource(R.drawable.msg_send_btn_selector);
				} else {
					sendButton.setBackgroundResource(R.drawable.msg_bottom_send_disabled);
				}
			}
		}
	}

	/** 刷新访客状态 */
	public void refreshRecord(Long recId) {
		// Updates from other visitors are ignored; this page tracks only its own recId.
		if (NumberUtils.isEqualsLong(this.recId, recId)) {
			visitorInfo = getDataCache().getMobileVisitor(this.recId);
			refreshStatusText();
		}
	}

	/** 获取指定客服编号的昵称 */
	private String getCsNickName(Integer csId) {
		// Returns "" for a null id or an unknown customer, so callers fall back to the generic
		// colleague wording.
		String csNickName = "";
		if (csId != null) {
			PcCustomerInfo pci = getDataCache().getCustomerById(csId);
			csNickName = (pci == null ? "" : pci.getNickName());
		}
		return csNickName;
	}

	/** 收到新的对话记录 */
	public void onNewRecord(TdDialogRecordForm recordForm805) {
		Long recId = recordForm805.getRecId();
		if (NumberUtils.isEqualsLong(this.recId, recId)) {
			// A new record ends the typing preview, so the status line falls back to the visitor
			// state.
			DialogController.getInstance().getSession().setInputtingText(this.recId, (String) null);
			refreshStatusText();
			dialogAdapter.addRecord(recordForm805);
		} else {
			// For other visitors the new-message icon is raised when the record belongs to this
			// user, or when that visitor is still waiting (status 4).
			if (NumberUtils.isEqualsInt(recordForm805.getCustomerId(), getMyCustomerId())) {
				hasMsgIcon.setVisibility(View.VISIBLE);
			} else {
				boolean isWaite = false;
				TdVisitorInfoMobileForm iif = getDataCache().getMobileVisitor(recId);
				if (iif != null && NumberUtils.isEqualsInt(iif.getCurStatus(), 4)) {
					isWaite = true;
				}
				if (isWaite) {
					hasMsgIcon.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * 设置对话窗口的回车发送按键事件
	 */
	public void setInputKeyListener() {
		msgInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key release sends, so one press sends once. Returning false leaves the
				// key for the EditText's own handling.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
					if (visitorInfo != null) {
						sendMessage();
					}
				}
				return false;
			}
		});
	}

	/** 更新指定的对话记录 */
	public void updateRecord(Long recordId) {
		dialogAdapter.updateRecord(recordId);
	}

	/** 长按一条消息：消息菜单（复制、重发、撤回等） */
	private boolean showMessageMenu(int position) {
		TdDialogRecordForm record = (TdDialogRecordForm) dialogAdapter.getItem(position);
		if (messageMenuShowing || record == null || CommonUtil.isEmpty(record.getRecContent())) {
			return true;
		}
		messageMenuShowing = true;
		MessageMenuDialog menu = new MessageMenuDialog(this, record, CommonUtil.toStr(dialogItem.getName()), null);
		menu.setVisitorInfo(getDataCache().getMobileVisitor(recId));
		menu.show();
		return true;
	}

	/** 按住录音，松开发送 */
	private boolean onVoiceTouch(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && canSendFile()) {
			voicePath = StorageUtil.createVideoFile(this, System.currentTimeMillis() + ".amr");
			VoiceRecorder.getInstance().startRecord(voicePath, this);
		} else if (event.getAction() == MotionEvent.ACTION_UP && voicePath != null) {
			VoiceRecorder.getInstance().stopRecord();
			File voiceFile = new File(voicePath);
			if (voiceFile.length() > 0) {
				dialogAdapter.addRecord(DialogController.getInstance().sendVisitorFile(recId, voicePath, true));
			} else {
				ToastHelper.showToast(this, getString(R.string.wxdatum_recordfial));
				voiceFile.delete();
			}
			voicePath = null;
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			cancelVoiceRecord();
		}
		return true;
	}

	/** 停止正在进行的录音并丢弃录音文件 */
	private void cancelVoiceRecord() {
		if (voicePath != null) {
			VoiceRecorder.getInstance().stopRecord();
			new File(voicePath).delete();
			voicePath = null;
		}
	}

	/** 发图片、语音：访客须在与我的对话中 */
	private boolean canSendFile() {
		visitorInfo = getDataCache().getMobileVisitor(recId);
		if (visitorInfo != null && NumberUtils.isEqualsInt(visitorInfo.getCurStatus(), 1) && NumberUtils.isEqualsInt(visitorInfo.getCurCsId(), getMyCustomerId())) {
			return true;
		}
		ToastHelper.showToast(this, "您还未与此访客建立对话，无法发送消息！");
		return false;
	}

	/** 选好的图片发给访客 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK && data != null && canSendFile()) {
			dialogAdapter.addRecord(DialogController.getInstance().sendVisitorFile(recId, data.getStringExtra("singlepath"), false));
		}
	}

	/** 访客信息保存后，当前访客的标题和状态跟着刷新 */
	public void onVisitorInfoSaved(TdVisitorInfoSubForm form) {
		if (form != null && NumberUtils.isEqualsLong(this.recId, form.getRecId())) {
			visitorInfo = getDataCache().getMobileVisitor(this.recId);
			if (CommonUtil.isNotEmpty(form.getVisitorName())) {
				((TextView) findViewById(R.id.title)).setText(CommonUtil.substringAfterPipe(form.getVisitorName()));
			}
			refreshStatusText();
		}
	}

	/** 本地消息(localId)已处理完，去掉它的重发状态 */
	public void removeDialog(Long localId) {
		dialogAdapter.removePending(localId);
	}

	public MessageRecordAdapter getDialogAdapter() {
		return dialogAdapter;
	}

	@Override
	protected void onDestroy() {
		cancelVoiceRecord();
		MainHandler.getInstance().setVisitorDialogActivity(null);
		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every back event is consumed. Only the first ACTION_DOWN, not repeats, runs the close
		// handler, so a held key closes the page once.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				clickSysBackHandler(null);
			}
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	/** 系统的后退事件 */
	@Override
	public void clickSysBackHandler(View v) {
		MainActivity2014 mainActivity = DialogController.getInstance().getChatActivity();
		if (mainActivity != null) {
			// The main activity is told which visitor's page closes before the page goes away.
			mainActivity.onRecordClosed(recId);
			mainActivity.showOnlineAlert(mainActivity.hasOnlineDialogs().booleanValue());
		}
		if (facePopup != null) {
			facePopup.dismiss();
		}
		super.clickSysBackHandler(v);
	}

	/** 系统界面切换时事件 */
	@Override
	protected void onResume() {
		super.onResume();
		if (!isLoggedIn()) {
			finish();
			return;
		}
		// Another screen sets this flag to ask every open page to drop its shown records. It is
		// cleared once handled so the wipe happens a single time.
		if (SharedPrefsSysUtil.getValue(this, "isClearDialog", false)) {
			// 清空以前的对话记录
			dialogAdapter.replaceRecords(new ArrayList<TdDialogRecordForm>());
			SharedPrefsSysUtil.putValue(this, "isClearDialog", false);
		}
	}

	/**
	 * 表情转换
	 */
	private String convertEmotes(String content) {
		// Matches exactly three digits in brackets, in either case. For example "[f012]" or
		// "[F012]" gives group "012", and Integer.valueOf turns that into 12, so the tag becomes
		// "<img src=\"<bs url>/images/emote/12.gif\"/>". Text with no match comes back unchanged
		// through appendTail.
		String pattern = "\\[f(\\d{3})\\]";
		try {
			Pattern r = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
			Matcher m = r.matcher(content);
			StringBuffer s = new StringBuffer();
			while (m.find()) {
				try {
					String g1 = m.group(1);
					if (g1 != null) {
						String newg = "<img src=\"" + HttpManager.getBsUrl() + "/images/emote/" + Integer.valueOf(g1) + ".gif\"/>";
						m.appendReplacement(s, newg);
					}
				} catch (Exception e) {
				}
			}
			m.appendTail(s);
			return s.toString();
		} catch (Exception e) {
		}
		// Reached only when compiling or matching throws; the unconverted content is then sent as
		// typed.
		return content;
	}

	/** 发送消息 */
	public void sendMessage() {
		String inputText = CommonUtil.toStr(msgInput.getText());
		if (!CommonUtil.isNetworkAvailable(this)) {
			ToastHelper.showToast(this, getString(R.string.network_disconnect));
		} else {
			if (NumberUtils.isEqualsInt(getMyInfo().getStatus(), 4)) {
				ToastHelper.showToast(this, "你当前为离线状态，请检查网络连接！");
				return;
			}
			visitorInfo = getDataCache().getMobileVisitor(recId);
			if (visitorInfo != null) {
				Integer curCsId = visitorInfo.getCurCsId();
				Integer curStatus = visitorInfo.getCurStatus();

				boolean flag = false;
				if (monitorAllowed) {
					for (McMonitorCustomerForm monitorCustomerForm : getDataCache().getMonitorCustomerForms()) {
						Integer goalCustomerId = monitorCustomerForm.getGoalCustomerId();
						if (curCsId != null && NumberUtils.isEqualsInt(curCsId, goalCustomerId)) {
							flag = true;
						}
					}
				}
				boolean isOtherCustomer = (diaHelpEnabled && canJoinOtherDia && flag);
				if (NumberUtils.isEqualsInt(curStatus, 1) && (NumberUtils.isEqualsInt(curCsId, getMyCustomerId()) || isOtherCustomer)) {
					// Empty input is rejected only once sending is allowed; the permission
					// messages take priority.
					if (CommonUtil.isEmpty(inputText)) {
						ToastHelper.showToast(this, "内容不能为空！");
					} else {
						String convertedText = convertEmotes(inputText);
						TdDialogRecordForm form = DialogController.getInstance().sendVisitorMessage(recId, convertedText);
						// The input is cleared only after a record is handed to the controller.
						// Failed checks keep the typed text.
						msgInput.setText("");
						dialogAdapter.addRecord(form);
					}
				} else {
					if (curCsId == null || curCsId == 0) {
						ToastHelper.showToast(this, "您还未与此访客建立对话，无法发送消息！");
					} else {
						isOtherCustomer = (!canJoinOtherDia || !diaHelpEnabled) ? true : false;
						if (NumberUtils.isEqualsInt(curCsId, getMyCustomerId())) {
							ToastHelper.showToast(this, "您还未与此访客建立对话，无法发送消息！");
						} else {
							if (isOtherCustomer) {
								ToastHelper.showToast(this, "您没有协助客服对话权限，无法发送消息！");
							} else {
								ToastHelper.showToast(this, "此访客正与其他同事对话，无法发送消息！");
							}
						}
					}
				}
			}
		}
	}

	/** 打开访客相关的其它界面 */
	private void startTargetActivity(Class<?> activity) {
		if (recId == null) {
			ToastHelper.showToast(this, "访客已不存在！");
		} else {
			Intent intent = new Intent(this, activity);
			intent.putExtra("item", recId);
			intent.putExtra("flag", true);
			// Marks this launch as not user-initiated, so this page's onUserLeaveHint is not
			// called for it.
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivity(intent);
		}
	}

	/** 浏览轨迹：打开访客轨迹界面（从对话页打开，在轨迹界面里开始对话时回到本页，不再打开新的对话页） */
	private void showVisitorTrail(TdVisitorInfoMobileForm visitor) {
		if (visitor == null) {
			ToastHelper.showToast(this, "访客已不存在！");
			return;
		}
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("title", getString(R.string.visitor_trail));
		data.put("data", visitor);
		data.put("tag", true);
		AppUtil.startActivityWithData(this, data, VisitorTrailActivity.class);
	}

	/** 基于访客状态来创建不同的访客操作功能菜单 */
	private List<Map<String, Object>> buildOperatorItems() {
		// Each item holds "title", "img" and "oper". The list is empty when the visitor or its
		// status is missing. Otherwise "删除记录" is always appended last, after the status-specific
		// actions.
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		visitorInfo = getDataCache().getMobileVisitor(recId);
		if (visitorInfo != null) {
			Integer visitorStatus = visitorInfo.getCurStatus();
			Integer curCsId = visitorInfo.getCurCsId();
			if (visitorStatus != null) {
				Map<String, Object> map0 = new HashMap<String, Object>();
				switch (visitorStatus) {
				case 0:
				case 5: // 浏览中：此访客正在浏览网站
					if (canDirectDialog) {
						map0.put("title", "直接对话");
						map0.put("img", R.drawable.popup_direct);
						map0.put("oper", 15);
						items.add(map0);
					}
					if (canInviteVisitor) {
						map0 = new HashMap<String, Object>();
						map0.put("title", "快速邀请");
						map0.put("img", R.drawable.popup_invite);
						map0.put("oper", 14);
						items.add(map0);
					}
					break;
				case 4: // 等待中：此访客正在等待客服接待
					map0.put("title", "接受对话");
					map0.put("img", R.drawable.popup_accept);
					map0.put("oper", 21);
					items.add(map0);
					map0 = new HashMap<String, Object>();
					map0.put("title", "拒绝对话");
					map0.put("img", R.drawable.popup_refuse);
					map0.put("oper", 22);
					items.add(map0);
					break;
				case 2: // 转接中：客服正在把对话转接给您
					if (NumberUtils.isEqualsInt(curCsId, getMyCustomerId())) {
						map0.put("title", "接收转接");
						map0.put("img", R.drawable.popup_accept_transfer);
						map0.put("oper", 40);
						items.add(map0);
						map0 = new HashMap<String, Object>();
						map0.put("title", "拒绝转接");
						map0.put("img", R.drawable.popup_refuse_transfer);
						map0.put("oper", 41);
						items.add(map0);
					}
					break;
				case 1: // 对话中：此访客正与您对话
					if (NumberUtils.isEqualsInt(curCsId, getMyCustomerId())) {
						if (canEndDia) {
							map0.put("title", "结束对话");
							map0.put("img", R.drawable.popup_end);
							map0.put("oper", 24);
							items.add(map0);
						}
						if (transferDiaEnabled) {
							map0 = new HashMap<String, Object>();
							map0.put("title", "转接对话");
							map0.put("img", R.drawable.popup_transfer);
							map0.put("oper", 25);
							items.add(map0);
						}
					} else {
						// For a dialogue held by a colleague, transfer needs both the transfer
						// right and the transfer feature; for the user's own dialogue the feature
						// alone is enough.
						if (canTransferDia && transferDiaEnabled) {
							map0 = new HashMap<String, Object>();
							map0.put("title", "转接对话");
							map0.put("img", R.drawable.popup_transfer);
							map0.put("oper", 25);
							items.add(map0);
						}
					}
					break;
				default:
					break;
				}
				map0 = new HashMap<String, Object>();
				map0.put("title", "删除记录");
				map0.put("img", R.drawable.popup_clear);
				map0.put("oper", "clearRecord");
				items.add(map0);
			}
		}
		return items;
	}

	/** 打开访客操作执行菜单 */
	private void showOperatorPopup(View parent) {
		// The first call creates and shows the popup. Later calls toggle it, and the list below is
		// still rebuilt on every call, even one that dismisses.
		if (operatorPopup == null) {
			operatorView = getLayoutInflater().inflate(R.layout.new2013_popup, null);
			operatorPopup = new PopupWindow(operatorView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
			operatorPopup.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT)); // 空白或透明，对于返回键和外部区域点击的处理都是一样的了
			operatorPopup.setAnimationStyle(R.style.msg_operator);
			operatorPopup.setOutsideTouchable(true);
			// Anchored to the top-right corner, 70dp down from the top.
			operatorPopup.showAtLocation(parent, Gravity.RIGHT | Gravity.TOP, 0, CommonUtil.dpToPx(this, 70.0F));
			operatorPopup.update();
		} else {
			if (operatorPopup.isShowing()) {
				operatorPopup.dismiss();
			} else {
				operatorPopup.showAtLocation(parent, Gravity.RIGHT | Gravity.TOP, 0, CommonUtil.dpToPx(this, 70.0F));
				operatorPopup.update();
			}
		}

		ListView listView = (ListView) operatorView.findViewById(R.id.listView);
		operatorItems = buildOperatorItems();
		SimpleAdapter adapter = new SimpleAdapter(this, operatorItems, R.layout.item2013_popup, new String[] { "title", "img" }, new int[] { R.id.title, R.id.img });
		listView.setAdapter(adapter);

		/** 访客状态 */
		final Integer visitorStatus = visitorInfo.getCurStatus();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (operatorPopup.isShowing()) {
					operatorPopup.dismiss(); // 点击后弹出窗消失
				}
				// operatorItems is rebuilt each time the popup is opened, so the clicked position
				// always indexes the list the adapter was given.
				Map<String, Object> map = operatorItems.get(position);
				Object oper = map.get("oper");
				if (oper != null) {
					// Integer codes are visitor actions that need the status check. The only
					// String code, "clearRecord", is a local delete and skips that check.
					if (oper instanceof Integer) {
						/** 需要优先检测访客状态 */
						if (checkVisitorStatus(recId, visitorStatus)) {
							switch ((Integer) oper) {
							case 24: // 结束对话
								DialogUtil.confirmEndChat(VisitorListDialogPage.this, recId);
								break;
							case 25: // 转接对话
								if (recId == null) {
									ToastHelper.showToast(VisitorListDialogPage.this, "访客已不在对话列表中！");
								} else {
									if (visitorInfo != null) {
										Integer curCsId = visitorInfo.getCurCsId();
										Integer curStatus = visitorInfo.getCurStatus();
										// The status is read again here because the menu may have
										// been open while the dialogue changed hands.
										if (NumberUtils.isEqualsInt(curStatus, 1) && NumberUtils.isEqualsInt(curCsId, getMyCustomerId())) {
											startTargetActivity(OLTransferDiaActivity.class);
										} else if (NumberUtils.isEqualsInt(curStatus, 1) && canTransferDia) {
											startTargetActivity(OLTransferDiaActivity.class);
										} else {
											ToastHelper.showToast(VisitorListDialogPage.this, "访客状态不为对话中，或者该访客由其他同事接待中！！");
										}
									}
								}
								break;
							case 40: // 接收转接
								DialogController.getInstance().acceptTransfer(recId);
								break;
							case 41: // 拒绝转接
								DialogController.getInstance().rejectTransfer(recId);
								break;
							case 21: // 接受对话
								DialogController.getInstance().acceptDialog(recId);
								break;
							case 22: // 拒绝对话
								DialogUtil.confirmRejectChat(VisitorListDialogPage.this, recId);
								break;
							case 14: // 快速邀请
								DialogController.getInstance().inviteVisitor(recId);
								break;
							case 15: // 直接对话
								DialogController.getInstance().directDialog(recId);
								break;
							}
						}
					} else if (oper instanceof String) {
						String operStr = (String) oper;
						if ("clearRecord".equals(operStr)) { // 清空记录
							confirmClearLocalMessages();
						}
					}
				}
			}
		});
	}

	private void confirmClearLocalMessages() {
		// Local messages are removed only after confirmation. Both the stored records and the
		// shown list are cleared, so the page matches the store.
		new FrameDialog(this, "删除本地消息", "是否确定删除该访客的本地消息?") {
			@Override
			public void onOkClick() {
				super.onOkClick();
				/** 清除该用户所有的聊天记录 */
				VisitorListDialogPage.this.getRecordDao().deleteRecords(visitorInfo.getVisitorId(), (Long) null);
				dialogAdapter.clearRecords();
				dialogAdapter.notifyDataSetChanged();
			}
		};
	}

	/** 初始化聊天窗口工具栏事件 */
	private void initToolbarButtons(View view) {
		try {
			// 常用语
			LinearLayout commLang = (LinearLayout) view.findViewById(R.id.msg_toolbar_btn_commlang);
			commLang.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toolbarPopup.dismiss();
					startTargetActivity(CommonWordActivity.class);
				}
			});
			// 访客记录
			LinearLayout record = (LinearLayout) view.findViewById(R.id.msg_toolbar_btn_record);
			record.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toolbarPopup.dismiss();
					startTargetActivity(VisitorRecordActivity.class);
				}
			});
			// 访客名片
			LinearLayout card = (LinearLayout) view.findViewById(R.id.msg_toolbar_btn_card);
			card.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toolbarPopup.dismiss();
					startTargetActivity(VisitorCardActivity.class);
				}
			});
			// 访客资料
			LinearLayout viinfo = (LinearLayout) view.findViewById(R.id.msg_toolbar_btn_viinfo);
			viinfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toolbarPopup.dismiss();
					startTargetActivity(VisitorDataActivity.class);
				}
			});
			// 浏览轨迹
			LinearLayout trail = (LinearLayout) view.findViewById(R.id.msg_toolbar_btn_trail);
			trail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toolbarPopup.dismiss();
					showVisitorTrail(visitorInfo);
				}
			});
		} catch (Throwable e) {
			CommonUtil.logError("初始化聊天窗口工具栏事件", e);
		}
	}

	/** 显示访客聊天工具栏 */
	private void toggleToolbarPopup(View parent) {
		// The keyboard is hidden first so it does not cover the toolbar.
		hideKeyboard();
		if (toolbarPopup == null) {
			toolbarView = getLayoutInflater().inflate(R.layout.main_msg_toolbar, null);
			toolbarPopup = new PopupWindow(toolbarView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
			initToolbarButtons(toolbarView);
			toolbarPopup.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT)); // 空白或透明，对于返回键和外部区域点击的处理都是一样的了
			toolbarPopup.setAnimationStyle(R.style.msg_toolbar_PopupAnimation);
			toolbarPopup.setOutsideTouchable(true);
			// Offset by the bottom bar's height so the toolbar sits just above the input area.
			toolbarPopup.showAtLocation(parent, Gravity.BOTTOM, 0, findViewById(R.id.msgBottomLayout).getHeight());
			toolbarPopup.update();
		} else {
			if (toolbarPopup.isShowing()) {
				toolbarPopup.dismiss();
			} else {
				toolbarPopup.showAtLocation(parent, Gravity.BOTTOM, 0, findViewById(R.id.msgBottomLayout).getHeight());
				toolbarPopup.update();
			}
		}
	}

	/** 收到常用语，设置到聊天输入框 */
	public void onSetInputText(Bundle bundle) {
		if (bundle != null) {
			Object item = bundle.get("item");
			String result = CommonUtil.toStr(item);
			CommonUtil.logInfo("lang", "收到的要显示到聊天输入框的常用语:" + result);
			// An empty result leaves whatever the user already typed.
			if (!"".equals(result)) {
				msgInput.setText(result);
			}
		}
	}

	/** 聊天窗口事件处理 */
	public void clickHandler(View view) {
		try {
			// Every click is ignored while no visitor info is loaded.
			if (visitorInfo != null) {
				switch (view.getId()) {
				case R.id.hrecordLay: // 访客历史
				case R.id.hRecord:
				case R.id.hRecord_time:
					Map<String, Object> extras = new HashMap<String, Object>();
					extras.put("visitorName", "上次对话记录");
					extras.put("recId", visitorInfo.getPreRecId());
					openActivity(this, extras, HistoryDialogueActivity.class);
					break;
				case R.id.operator: // 访客状态操作
					showOperatorPopup(view);
					break;
				case R.id.msgBottomSend: // 发送按钮
					sendMessage();
					break;
				case R.id.msgBottomFace: // 表情
					if (facePopup == null) {
						facePopup = new EmotionDialog(this) {
							@Override
							public void onEmotionClick(View v) {
								// The emote tag is inserted at the cursor, not appended.
								int index = msgInput.getSelectionStart();
								msgInput.getText().insert(index, (CharSequence)v.getTag());
								super.onEmotionClick(v);
							}
						};
						facePopup.populateGrid();
					}
					facePopup.show();
					break;
				case R.id.msgBottomPop: // 工具栏按钮处理
					toggleToolbarPopup(view);
					break;
				case R.id.msgBottomImage: // 发图片
					if (canSendFile()) {
						Intent intent = new Intent(this, KSGalleryActivity.class);
						intent.setAction(GalleryActions.ACTION_PICK);
						startActivityForResult(intent, REQUEST_IMAGE);
					}
					break;
				}
			}
		} catch (Exception e) {
			CommonUtil.logError("主界面事件监听出错！", e);
		}
	}

	/** 检验访客状态 */
	private boolean checkVisitorStatus(Long recId, Integer visitorStatus) {
		boolean flag = false;
		TdVisitorInfoMobileForm iif = getDataCache().getMobileVisitor(recId);
		if (iif != null) {
			Integer status = iif.getCurStatus();
			if (NumberUtils.isEqualsInt(status, visitorStatus)) {
				flag = true;
			}
			if (!flag) {
				ToastHelper.showToast(this, "访客当前状态不能执行该操作！！");
			}
		}
		return flag;
	}

	@Override
	protected void showNotifyView() {
		LinearLayout dialogpage = (LinearLayout) this.findViewById(R.id.dialogpage);
		// Removing first keeps the view from being added twice, since addView throws for a view
		// that already has a parent. Index 1 places it as the second child.
		dialogpage.removeView(notifyView);
		dialogpage.addView(notifyView, 1);
	}

	@Override
	protected void hideNotifyView() {
		LinearLayout dialogpage = (LinearLayout) this.findViewById(R.id.dialogpage);
		dialogpage.removeView(notifyView);
	}
}
