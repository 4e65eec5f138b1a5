package android.jalsavel.zap.activity;

import android.content.Intent;
import android.jalsavel.BaseNotifyActivity;
import android.jalsavel.R;
import android.jalsavel.activity.SdkDialogPageList;
import android.jalsavel.broadcast.KSSdkDialogPageBroadcastReceiver;
import android.jalsavel.chat.DialogController;
import android.jalsavel.customui.gallery.GalleryActions;
import android.jalsavel.customui.gallery.KSGalleryActivity;
import android.jalsavel.dialog.DialogUtil;
import android.jalsavel.dialog.ToastHelper;
import android.jalsavel.listener.SdkDialogPageListener;
import android.jalsavel.model.DialogItem;
import android.jalsavel.model.SdkDialogItem;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.FeatureFlag;
import android.jalsavel.util.HtmlUtils;
import android.jalsavel.util.ResponseType;
import android.jalsavel.util.ServerApi;
import android.jalsavel.zap.MainActivity2014;
import android.jalsavel.zap.sdk.SdkTransActivity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.constant.KsConstant;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.sdk.SdkTdDialogRecordForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 与一个 APP（SDK 接入）访客的对话：显示对话记录（SdkDialogPageList），发文字消息
 * （DialogController.sendSdkMessage）和图片（sdk_uploadFile），菜单里可转接（SdkTransActivity）、结束对话、看访客资料。
 * 参数 data{item: SdkDialogItem}；也接受 data{recId} 或 plain recId。
 * 记录和访客状态的变化来自 KSSdkDialogPageBroadcastReceiver 的广播。
 */
public class DialogSdkActivity extends BaseNotifyActivity {

	/** 访客状态：对话中 / 转接中 / 等待中 / 已离开 */
	private static final int VS_DIALOG = 1;
	private static final int VS_TRANSFER = 2;
	private static final int VS_WAITING = 4;
	private static final int VS_LEFT = 6;

	/** 转接成功的结果码（SdkTransActivity） */
	private static final int RESULT_TRANSFERRED = 100001;
	/** 选图片（KSGalleryActivity）的请求码 */
	private static final int REQUEST_IMAGE = 300;

	private static final int MENU_TRANSFER = 1;
	private static final int MENU_END = 2;
	private static final int MENU_INFO = 3;

	/** 发出后多久刷新一次列表（没有回执时显示重发按钮） */
	private static final long RESEND_CHECK_DELAY = 16000L;

	private Long recId;
	private SdkDialogItem dialogItem;
	private SdkTdVisitorInfoForm sdkInfo;

	private SdkDialogPageList recordList;
	private EditText inputEdit;
	private TextView statusText;
	private KSSdkDialogPageBroadcastReceiver pageReceiver;
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!isLoggedIn()) {
			finish();
			return;
		}
		setContentView(R.layout.zap_sdk_dialog);
		readParams(getIntent());
		if (recId == null) {
			finish();
			return;
		}
		sdkInfo = getDataCache().getSdkVisitor(recId);
		if (sdkInfo == null && dialogItem == null) {
			ToastHelper.showToast(this, "访客已不在对话列表中！");
			finish();
			return;
		}
		DialogController.getInstance().getSession().setActiveRecId(recId);

		statusText = (TextView) findViewById(R.id.sdkStatusText);
		recordList = (SdkDialogPageList) findViewById(R.id.sdkRecordList);
		inputEdit = (EditText) findViewById(R.id.sdkInput);
		findViewById(R.id.sdkSend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage();
			}
		});
		findViewById(R.id.sdkImage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (canSend()) {
					Intent gallery = new Intent(DialogSdkActivity.this, KSGalleryActivity.class);
					gallery.setAction(GalleryActions.ACTION_PICK);
					startActivityForResult(gallery, REQUEST_IMAGE);
				}
			}
		});
		inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					sendMessage();
					return true;
				}
				return false;
			}
		});

		refreshTitle(null);
		refreshStatus();
		loadRecords();

		pageReceiver = new KSSdkDialogPageBroadcastReceiver(this, new PageListener());
	}

	/** 读启动参数：data.item（对话项），其次 data.recId，再其次 plain recId */
	private void readParams(Intent intent) {
		Object data = intent.getSerializableExtra("data");
		if (data instanceof Map) {
			Map<?, ?> map = (Map<?, ?>) data;
			Object item = map.get("item");
			if (item instanceof SdkDialogItem) {
				dialogItem = (SdkDialogItem) item;
				recId = dialogItem.getRecId();
			} else if (item instanceof DialogItem) {
				recId = ((DialogItem) item).getRecId();
			}
			if (recId == null) {
				recId = CommonUtil.toLong(map.get("recId"));
			}
		}
		if (recId == null && intent.getExtras() != null) {
			recId = CommonUtil.toLong(intent.getExtras().get("recId"));
		}
	}

	// ------------------------------------------------------------------ 记录

	/**
	 * 显示本地库里本次会话的记录；还没有从服务器下载过的会话先下载再显示
	 */
	private void loadRecords() {
		showRecordsFromDb();
		if (getDataCache().isSdkRecordLoaded(recId)) {
			return;
		}
		showLoading(true);
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... voids) {
				DialogController.getInstance().downloadSdkDialogRecords(recId);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (isFinishing()) {
					return;
				}
				showLoading(false);
				showRecordsFromDb();
			}
		}.execute();
	}

	private void showRecordsFromDb() {
		List<SdkTdDialogRecordForm> records = getRecordDao() != null ? getRecordDao().findSdkRecords(recId)
				: new ArrayList<SdkTdDialogRecordForm>();
		recordList.showRecords(records, dialogItem);
	}

	/** 列表里本地ID为 localId 的记录 */
	private SdkTdDialogRecordForm findShownRecord(String localId) {
		if (CommonUtil.isEmpty(localId)) {
			return null;
		}
		for (int i = 0; i < recordList.getCount(); i++) {
			Object item = recordList.getAdapterItem(i);
			if (item instanceof SdkTdDialogRecordForm && localId.equals(((SdkTdDialogRecordForm) item).getLocalId())) {
				return (SdkTdDialogRecordForm) item;
			}
		}
		return null;
	}

	/**
	 * 点了记录列表（SdkDialogPageList 调用）：收起输入法，输入框失去焦点
	 */
	public void onRecordClick() {
		hideKeyboard();
		inputEdit.clearFocus();
	}

	// ------------------------------------------------------------------ 发送

	/** 能否发消息：网络可用、我不是离线状态，且访客正在与我对话；不能时提示原因 */
	private boolean canSend() {
		if (!CommonUtil.isNetworkAvailable(this)) {
			ToastHelper.showToast(this, getString(R.string.network_disconnect));
			return false;
		}
		PcCustomerInfo me = getMyInfo();
		if (me != null && NumberUtils.isEqualsInt(me.getStatus(), 4)) {
			ToastHelper.showToast(this, "你当前为离线状态，请检查网络连接！");
			return false;
		}
		sdkInfo = getDataCache().getSdkVisitor(recId);
		if (sdkInfo == null || !NumberUtils.isEqualsInt(sdkInfo.getCurStatus(), VS_DIALOG)) {
			ToastHelper.showToast(this, "您还未与此访客建立对话，无法发送消息！");
			return false;
		}
		if (!NumberUtils.isEqualsInt(sdkInfo.getCurCsId(), getMyCustomerId())) {
			ToastHelper.showToast(this, "此访客正与其他同事对话，无法发送消息！");
			return false;
		}
		return true;
	}

	/**
	 * 发送输入框里的文字。只有访客正在与我对话时才能发。
	 */
	public void sendMessage() {
		String content = CommonUtil.toStr(inputEdit.getText()).trim();
		if (!canSend()) {
			return;
		}
		if (CommonUtil.isEmpty(content)) {
			ToastHelper.showToast(this, "内容不能为空！");
			return;
		}
		SdkTdDialogRecordForm record = DialogController.getInstance().sendSdkMessage(recId, sdkInfo.getVisitorId(), content);
		inputEdit.setText("");
		recordList.addRecord(record);
		// 一段时间后重画，还没有回执的消息显示重发按钮
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					recordList.refresh();
				}
			}
		}, RESEND_CHECK_DELAY);
	}

	/** 上传选中的图片（sdk_uploadFile）：服务器记入对话并转给访客，答复这条记录 */
	private void sendImage(final String path) {
		if (CommonUtil.isEmpty(path) || !canSend()) {
			return;
		}
		final String visitorId = sdkInfo.getVisitorId();
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("recId", recId);
		params.put("visitorId", visitorId);
		params.put("type", "image");
		params.put("senderName", getMyNickName());
		params.put("localId", CommonUtil.newLocalId());
		params.put("csType", KsConstant.OnlineCsType.Android2.name());
		showProgress(true, "图片发送中...");
		new AsyncTask<Void, Void, SdkTdDialogRecordForm>() {
			@Override
			protected SdkTdDialogRecordForm doInBackground(Void... args) {
				try {
					return (SdkTdDialogRecordForm) ((KsMessage) ServerApi.uploadFile("sdk_uploadFile", path, params)).getBean();
				} catch (Throwable e) {
					CommonUtil.logError("发送图片出错", e);
					ToastHelper.showException(DialogSdkActivity.this, e);
				}
				return null;
			}

			@Override
			protected void onPostExecute(SdkTdDialogRecordForm record) {
				if (isFinishing()) {
					return;
				}
				showProgress(false);
				if (record != null) {
					getRecordDao().saveSdkRecord(record, visitorId);
					recordList.addRecord(record);
					MainActivity2014 main = DialogController.getInstance().getChatActivity();
					if (main != null) {
						main.onSdkRecordAdded(record);
					}
				}
			}
		}.execute();
	}

	// ------------------------------------------------------------------ 标题与状态

	private void refreshTitle(String name) {
		String title = name;
		if (CommonUtil.isEmpty(title) && dialogItem != null) {
			title = dialogItem.getName();
		}
		if (CommonUtil.isEmpty(title) && sdkInfo != null) {
			title = sdkInfo.getVisitorName();
		}
		setTitleText(CommonUtil.toStr(title));
	}

	/** 状态条：访客正在输入时显示输入的内容，否则显示访客状态 */
	private void refreshStatus() {
		String inputting = DialogController.getInstance().getSession().getInputtingText(recId);
		if (CommonUtil.isNotEmpty(inputting) && getDataCache().hasFeature(FeatureFlag.AF_OC_MSGFOREKNOW.name())) {
			statusText.setText("访客正在输入：" + inputting);
			return;
		}
		if (sdkInfo == null) {
			statusText.setText("已结束：此对话已结束");
			return;
		}
		Integer curCsId = sdkInfo.getCurCsId();
		boolean mine = NumberUtils.isEqualsInt(curCsId, getMyCustomerId());
		String csName = mine ? "" : CommonUtil.toStr(CommonUtil.getDisplayName(curCsId));
		int status = CommonUtil.intValueOfObject(sdkInfo.getCurStatus());
		String text;
		switch (status) {
			case VS_DIALOG:
				text = mine ? "对话中：此访客正与您对话"
						: (CommonUtil.isEmpty(csName) ? "对话中：此访客正与同事对话" : "对话中：此访客正与[" + csName + "]对话");
				break;
			case VS_TRANSFER:
				text = mine ? "转接中：同事正在把对话转接给您"
						: (CommonUtil.isEmpty(csName) ? "转接中：对话正在转接给同事" : "转接中：对话正在转接给[" + csName + "]");
				break;
			case VS_WAITING:
				text = "等待中：此访客正在等待客服接待";
				break;
			case VS_LEFT:
				text = "已离开：此访客已离开";
				break;
			default:
				text = "";
				break;
		}
		statusText.setText(text);
	}

	// ------------------------------------------------------------------ 菜单

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_TRANSFER, 0, "转接对话").setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add(0, MENU_END, 1, getString(R.string.dialog_end)).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		if (dialogItem != null) {
			menu.add(0, MENU_INFO, 2, "访客资料").setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case MENU_TRANSFER:
				transferDialog();
				return true;
			case MENU_END:
				endDialog();
				return true;
			case MENU_INFO:
				Map<String, Object> data = new HashMap<String, Object>();
				data.put("item", dialogItem);
				AppUtil.startActivityWithData(this, data, VisitorDataActivity.class);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/** 转接：访客正在与我对话，且开启了转接功能 */
	private void transferDialog() {
		sdkInfo = getDataCache().getSdkVisitor(recId);
		if (!getDataCache().hasFeature(FeatureFlag.AF_OC_TRANSFERDIA.name())) {
			ToastHelper.showToast(this, "您没有转接对话的权限！");
			return;
		}
		if (sdkInfo == null || !NumberUtils.isEqualsInt(sdkInfo.getCurStatus(), VS_DIALOG)
				|| !NumberUtils.isEqualsInt(sdkInfo.getCurCsId(), getMyCustomerId())) {
			ToastHelper.showToast(this, "访客状态不为对话中，或者该访客由其他同事接待中！");
			return;
		}
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("recId", recId);
		AppUtil.startActivityForResultWithData(this, data, SdkTransActivity.class);
	}

	/** 结束对话：需要结束对话的权限，且访客正在与我对话 */
	private void endDialog() {
		sdkInfo = getDataCache().getSdkVisitor(recId);
		if (!getDataCache().hasPermission(ResponseType.RE_ENDDIA.name())) {
			ToastHelper.showToast(this, "您没有结束对话的权限！");
			return;
		}
		if (sdkInfo == null || !NumberUtils.isEqualsInt(sdkInfo.getCurCsId(), getMyCustomerId())) {
			ToastHelper.showToast(this, "此访客不在与您对话！");
			return;
		}
		DialogUtil.confirmEndChatWithData(this, recId, sdkInfo.getVisitorId());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK && data != null) {
			sendImage(data.getStringExtra("singlepath"));
		} else if (resultCode == RESULT_TRANSFERRED) {
			ToastHelper.showToast(this, "已转接");
			sdkInfo = getDataCache().getSdkVisitor(recId);
			refreshStatus();
		}
	}

	// ------------------------------------------------------------------ 生命周期

	@Override
	protected void onResume() {
		super.onResume();
		if (!isLoggedIn()) {
			finish();
			return;
		}
		DialogController.getInstance().getSession().setActiveRecId(recId);
	}

	@Override
	public void clickSysBackHandler(View view) {
		MainActivity2014 main = DialogController.getInstance().getChatActivity();
		if (main != null && recId != null) {
			// 主界面把该对话标为已读
			main.onRecordClosed(recId);
			main.showOnlineAlert(main.hasOnlineDialogs().booleanValue());
		}
		super.clickSysBackHandler(view);
	}

	@Override
	public void onBackPressed() {
		clickSysBackHandler(null);
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		if (pageReceiver != null) {
			try {
				unregisterReceiver(pageReceiver);
			} catch (Exception e) {
				CommonUtil.logError("注销SDK对话广播", e);
			}
			pageReceiver = null;
		}
		DialogController.DialogSession session = DialogController.getInstance().getSession();
		if (recId != null && recId.equals(session.getActiveRecId())) {
			session.setActiveRecId(null);
		}
		if (recordList != null && recordList.getAdapter() != null) {
			// 离开时停止正在播放的语音
			try {
				recordList.getVoicePlayer().stop();
			} catch (Exception e) {
				CommonUtil.logError("停止语音播放", e);
			}
		}
		super.onDestroy();
	}

	// ------------------------------------------------------------------ 广播

	private class PageListener implements SdkDialogPageListener {

		@Override
		public void onStatusChange(SdkTdVisitorInfoForm info) {
			if (info == null || !NumberUtils.isEqualsLong(recId, info.getRecId())) {
				return;
			}
			sdkInfo = getDataCache().getSdkVisitor(recId);
			if (sdkInfo == null) {
				sdkInfo = info;
			}
			refreshStatus();
		}

		@Override
		public void onNewRecord(SdkTdDialogRecordForm record) {
			if (record == null || !NumberUtils.isEqualsLong(recId, record.getRecId())) {
				return;
			}
			// 新消息到了，访客的输入提示随之结束
			DialogController.getInstance().getSession().setInputtingText(recId, null);
			recordList.addRecord(record);
			refreshStatus();
		}

		@Override
		public void onSendSuccess(String localId) {
			SdkTdDialogRecordForm record = findShownRecord(localId);
			if (record != null) {
				record.setLocalStatus(Integer.valueOf(11));
				recordList.refresh();
			}
		}

		@Override
		public void onPredictWord(Long id) {
			if (NumberUtils.isEqualsLong(recId, id)) {
				refreshStatus();
			}
		}

		@Override
		public void onNameChange(Long id, String nick, String realName) {
			if (NumberUtils.isEqualsLong(recId, id)) {
				refreshTitle(CommonUtil.isNotEmpty(realName) ? realName + "(" + CommonUtil.toStr(nick) + ")" : nick);
			}
		}

		@Override
		public void onCheckAlert() {
			recordList.refresh();
		}

		/** 重发一条没有回执的消息；还在本机、没有上传的图片无法重发 */
		@Override
		public void onReUpload(SdkTdDialogRecordForm record) {
			if (record == null || !NumberUtils.isEqualsLong(recId, record.getRecId())) {
				return;
			}
			String imagePath = HtmlUtils.getImagePath(record.getRecContent());
			if (CommonUtil.isNotEmpty(imagePath) && imagePath.startsWith("/")) {
				ToastHelper.showToast(DialogSdkActivity.this, "图片还未上传，无法重发！");
				return;
			}
			DialogController.getInstance().resendSdkMessage(getDataCache().getSdkVisitor(recId), record.getAddTime(),
					record.getRecContent(), record.getLocalId());
			recordList.refresh();
		}

		@Override
		public void onCheckDialogRecords() {
			showRecordsFromDb();
		}
	}
}
