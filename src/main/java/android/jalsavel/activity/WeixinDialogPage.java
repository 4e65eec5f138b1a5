/*
 * Runs the chat screen for one visitor conversation. It shows the conversation's records in a
 * pull-to-refresh list and lets the agent type, pick an image or hold a button to record voice. It
 * also drives the server actions that start, accept, take over, transfer or close the
 * conversation. onCreate reads the ChildItem from the intent, registers a broadcast listener and
 * calls initViews, then loadDialogData, which fills the list from the local store or falls back to
 * a download. Server requests run in AsyncTasks whose onPostExecute updates the views, and action
 * replies pass through handleMessages, which may switch the page to a new record. The fields
 * dialogId, wxId, wxItem and preRecId are shared by all of these steps and are rewritten when such
 * a switch happens.
 */
package android.jalsavel.activity;

import android.annotation.SuppressLint;
import android.comm.exception.ServerException;
import cn.jalsavel.utils.NumberUtils;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.jalsavel.BaseActivity;
import android.jalsavel.BaseNotifyActivity;
import android.jalsavel.zap.MainActivity2014;
import android.jalsavel.R;
import android.jalsavel.VoicePlayer;
import android.jalsavel.zap.dialog.EmotionDialog;
import android.jalsavel.zap.dialog.FunctionPage;
import android.jalsavel.broadcast.KSWeixinDialogPageBroadcastReceiver;
import android.jalsavel.chat.DialogController;
import android.jalsavel.customui.gallery.GalleryActions;
import android.jalsavel.customui.gallery.KSGalleryActivity;
import android.jalsavel.dialog.FrameDialog;
import android.jalsavel.dialog.ToastHelper;
import android.jalsavel.dialog.DialogUtil;
import android.jalsavel.pulltorefresh.KSWxDialogPageRefreshView;
import android.jalsavel.socket.SocketMessageHandler;
import android.jalsavel.socket.SocketClient;
import android.jalsavel.model.ChildItem;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.StorageUtil;
import android.jalsavel.util.ServerApi;
import android.jalsavel.zap.activity.VisitorDataActivity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.comm.QueryResult;
import cn.jalsavel.constant.KsConstant;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.weixin.WxDialogInfoHisForm;
import cn.jalsavel.web.form.weixin.WxDialogRecordForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import android.jalsavel.listener.WeixinDialogPageListener;
import android.jalsavel.listener.EmotionSelectListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jboss.netty.channel.Channel;

/**
 * Inherits context, getRecordDao, getDataCache, showProgress, showLoading and the customer lookups
 * from BaseNotifyActivity; every method below leans on them, and most UI work runs either directly
 * on the main thread or in AsyncTask.onPostExecute.
 */
@SuppressLint("InlinedApi") public class WeixinDialogPage extends BaseNotifyActivity {

	/**
	 * Delay between amplitude polls while recording; at 300 ms the volume icon changes about three
	 * times a second.
	 */
	private static final int POLL_DELAY_MS = 300;

	/**
	 * voiceMode picks between the text box and the hold-to-talk button. clickHandler flips
	 * faceShown and functionShown before the toggle methods read them, and each toggle hides the
	 * other panel's fragment and clears its flag, so only one panel shows at a time.
	 */
	private boolean voiceMode = false, functionShown = false, faceShown = false;

	/**
	 * dialogId is the record id sent with every request and compared with pushed records. preRecId
	 * is the record of the previous conversation that the next pull-down should load; a value of
	 * -1 makes the code ask the server for that link through loadPreRecId before using it.
	 */
	private Long dialogId, preRecId;
	private String wxId;
	/**
	 * Set from the intent in onCreate and replaced in handleMessages when the server reports a new
	 * record for the visitor; dialogId and wxId are always re-read from it at the same time.
	 */
	private ChildItem wxItem;
	private FunctionPage functionFragment;
	private EmotionDialog faceFragment;
	private File photoFile;
	/**
	 * When true, the page runs handleChatAction as soon as records are shown, as if the bottom
	 * action button had been tapped; both reply handlers clear it, so it fires at most once per
	 * action.
	 */
	private boolean autoStart;
	/**
	 * Created lazily in loadDialogData. The recording code posts its delayed runnables on it, so
	 * loadDialogData must run before any recording starts; onCreate keeps that order.
	 */
	private android.jalsavel.alert.MainHandler handler;

	/**
	 * Queue of image paths to upload. sendImageAt walks it by index and clears it once the last
	 * upload has finished.
	 */
	private List<String> selectedPaths = new ArrayList<String>();

	private android.jalsavel.activity2014.VoiceRecorder recorder;
	private View popupView, recordPopup;
	private PopupWindow popupWindow;
	/**
	 * 1 means idle and 2 means recording. handleVoiceTouch starts a take only on DOWN in state 1
	 * and finishes or cancels only in state 2, so a second DOWN cannot start a second recorder.
	 */
	private int recordState = 1;
	private long recordStartTime, recordEndTime;
	/**
	 * Set while the "too short" hint is on screen, so the 300 ms runnable posted at press time
	 * does not swap it for the recording hint.
	 */
	private boolean tooShort = false;
	private String voicePath;
	private LinearLayout recordingHint, loadingHint, tooShortHint;
	
	private ImageView faceButton, functionButton, modeImage;
	private ImageView hasMsgIcon, volumeImage;
	private EditText inputEdit;
	private LinearLayout modeLayout;
	private TextView voiceText, voiceTipText, sendText;
	private KSWxDialogPageRefreshView refreshView;
	private WeixinDialogPageList listView;
	private Button rightTextButton;
	private ImageButton rightImageButton;
	private KSWeixinDialogPageBroadcastReceiver receiver;

	/**
	 * stopRecord removes this runnable from the handler, so a pending stop cannot fire once
	 * recording has ended.
	 */
	private Runnable stopRecordRunnable = new Runnable() {

		@Override
		public void run() {
			stopRecord();
		}

	};

	/**
	 * Posted when a take starts and finishes it after 60 seconds even if the finger is still down;
	 * stopRecord removes it so a normal release cancels the timeout.
	 */
	public Runnable voiceTimeoutRunnable;

	// 定时刷新音量图标
	private Runnable volumeRunnable = new Runnable() {

		@Override
		public void run() {
			// Reads the recorder amplitude, redraws the icon and reposts itself, so the loop runs
			// until stopRecord removes it from the handler.
			double ratio = recorder.getAmplitude();
			updateVolumeIcon(ratio);
			handler.postDelayed(volumeRunnable, POLL_DELAY_MS);
		}

	};

	/**
	 *  录音和更新音量
	 */
	private void startRecord(String voiceName) {
		// The first volume poll runs one POLL_DELAY_MS after the recorder starts; volumeRunnable
		// then keeps itself going.
		recorder.startRecord(voiceName, this);
		handler.postDelayed(volumeRunnable, POLL_DELAY_MS);
	}

	/**
	 *  停止语音录制
	 */
	private void stopRecord() {
		// Pending callbacks are removed before the recorder stops, so no poll reads the amplitude
		// of a stopped recorder; the icon is then reset to the lowest level.
		handler.removeCallbacks(stopRecordRunnable);
		handler.removeCallbacks(volumeRunnable);
		if (voiceTimeoutRunnable != null) {
			handler.removeCallbacks(voiceTimeoutRunnable);
		}
		recorder.stopRecord();
		volumeImage.setImageResource(R.drawable.voic_volume0);
	}

	/**
	 *  停止录音
	 */
	private void finishRecord(final MotionEvent event, Rect sendRect) {
		// The finger position decides the outcome: inside sendRect, the on-screen recording hint
		// box, the take is dropped; anywhere else it is stopped and sent if it lasted at least one
		// whole second.
		setVoicePressed(false); // 录音按钮
		final File voiceFile = new File(voicePath);
		if (sendRect.contains((int) event.getX(),(int) event.getY())) {
			// 取消录音
			recordPopup.setVisibility(View.GONE);
			stopRecord();
			recordState = 1;
		} else {
			// 录制完成
			recordingHint.setVisibility(View.GONE);
			stopRecord();
			recordEndTime = System.currentTimeMillis();
			// Duration is truncated to whole seconds: 950 ms gives 0 and counts as too short,
			// while 1999 ms gives 1 and is sent.
			int time = (int) ((recordEndTime - recordStartTime) / 1000);

			CommonUtil.logInfo("msg",
					" 66666666666666   按下语音录制按钮时 voiceName: " + voicePath + " time: " + time);
			if (time < 1) {
				// 录音时间太短
				tooShort = true;
				loadingHint.setVisibility(View.GONE);
				recordingHint.setVisibility(View.GONE);
				tooShortHint.setVisibility(View.VISIBLE);
				// The too-short hint stays 500 ms, then the popup closes and tooShort is cleared
				// so the next press can show the recording hint again.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						tooShortHint.setVisibility(View.GONE);
						recordPopup.setVisibility(View.GONE);
						tooShort = false;
					}
				}, 500);
				// A take that is too short is removed from storage right away, so no file is left
				// for sendVoice to find.
				if (voiceFile.exists()) {
					voiceFile.delete();
				}
				recordState = 1;
				return;
			}

			// 发送语音
			sendVoice(voicePath);

			recordPopup.setVisibility(View.GONE);
			recordState = 1;
		}
	}

	/**
	 *  更新录音动画数字
	 */
	private void updateVolumeIcon(double ratio) {
		// The amplitude is truncated to an int and picks one of the volume icons: 3.7 becomes 3
		// and shows voic_volume3, while anything above 11 or below 0 falls to the default and
		// shows the largest icon.
		int ratioInt = (int) ratio;
		switch (ratioInt) {
		case 0:
			volumeImage.setImageResource(R.drawable.voic_volume0);
			break;
		case 1:
			volumeImage.setImageResource(R.drawable.voic_volume1);
			break;
		case 2:
			volumeImage.setImageResource(R.drawable.voic_volume2);
			break;
		case 3:
			volumeImage.setImageResource(R.drawable.voic_volume3);
			break;
		case 4:
			volumeImage.setImageResource(R.drawable.voic_volume4);
			break;
		case 5:
			volumeImage.setImageResource(R.drawable.voic_volume5);
			break;
		case 6:
			volumeImage.setImageResource(R.drawable.voic_volume6);
			break;
		case 7:
			volumeImage.setImageResource(R.drawable.voic_volume7);
			break;
		case 8:
			volumeImage.setImageResource(R.drawable.voic_volume8);
			break;
		case 9:
			volumeImage.setImageResource(R.drawable.voic_volume9);
			break;
		case 10:
			volumeImage.setImageResource(R.drawable.voic_volume9);
			break;
		case 11:
			volumeImage.setImageResource(R.drawable.voic_volume10);
			break;
		default:
			volumeImage.setImageResource(R.drawable.voic_volume10);
			break;
		}
	}

	/**
	 * Checks the path, the file and its size on the main thread, then uploads in the background. A
	 * reply code other than 8 becomes a ServerException that is caught and turned into null, which
	 * onPostExecute reports as a failed send.
	 */
	private void sendVoice(final String mp3File) {
		try {
			CommonUtil.logInfo("msg", " 1111111 发送音频 mp3File:" + mp3File);
			if (CommonUtil.isEmpty(mp3File)){
				return;
			}
			CommonUtil.logInfo("msg", " 222222222222 发送音频 mp3File:" + mp3File);
			final File voiceFile = new File(mp3File);
			if (voiceFile.exists()) {
				long lenght = voiceFile.length();
				CommonUtil.logInfo("msg", " 33333333333 发送音频 lenght:" + lenght);
				// Files of 800 bytes or fewer are treated as a take that is too short: the user
				// sees wxdatum_recordtime and the file is deleted without uploading.
				if (lenght > 800){
					CommonUtil.logInfo("msg", " 44444444 发送音频 mp3File:" + mp3File);
					showProgress(true, "发送音频中...");
					final Map<String, Object> params = new HashMap<String, Object>();
					params.put("wxId", wxId);
					params.put("type", "voice");
					params.put("senderName", getMyNickName());
					// A fresh local id is made for each upload, so two voice messages never share
					// one.
					params.put("localId", CommonUtil.newLocalId());
					params.put("csType", KsConstant.OnlineCsType.Android2.name());
					CommonUtil.logInfo("msg", " 55555555555555 发送音频 mp3File:" + mp3File);
					new AsyncTask<Void, Void, WxDialogRecordForm>() {
						@Override
						protected WxDialogRecordForm doInBackground(Void... args) {
							try {
								CommonUtil.logInfo("msg", "6666666666666 发送音频 mp3File:" + mp3File);
								final KsMessage message = (KsMessage) ServerApi.uploadFile("wx_uploadFile", mp3File, params);
								if (message.getCode() != 8)
									throw new ServerException(message.getCode());
								// 实时同步当前接待信息
								DialogController.getInstance().syncReception(dialogId, wxId, wxItem.getStatus());
								return (WxDialogRecordForm) message.getBean();
							} catch (Throwable e) {
								CommonUtil.logError("执行上音频 出错", e);
							}
							return null;
						}
	
						@Override
						protected void onPostExecute(final WxDialogRecordForm wxRecord) {
							super.onPostExecute(wxRecord);
							try {
								showProgress(false);
								if (wxRecord == null) {
									ToastHelper.showLongToastCentered(context, "语音发送失败！");
									return;
								}
								// The local file is deleted only after the server returned a
								// record; after a failed upload it stays on disk.
								if (voiceFile != null && voiceFile.exists()) {
									voiceFile.delete();
								}
								// The record is stored first, then the main activity and this list
								// are told, so both views show the same position for it.
								getRecordDao().saveWxRecord(wxRecord, wxId);
								
								// 更新列表，位置显示一致
								DialogController.getInstance().getChatActivity().onWxRecordAdded(wxRecord);
								
								listView.addRecord(wxRecord);
							} catch (Throwable e) {
								CommonUtil.logError("执行上音频 出错 onPostExecute", e);
							}
						}
						
					}.execute();
				}
				else{
					CommonUtil.logInfo("msg", " 777777777777 发送音频 mp3File:" + mp3File);
					ToastHelper.showToast(this, getString(R.string.wxdatum_recordtime));
					if (voiceFile.exists()) {
						voiceFile.delete();
					}
				}
			} else{
				//录制声音失败
				ToastHelper.showToast(this, getString(R.string.wxdatum_recordfial));
			}
		}catch(Throwable e){
			CommonUtil.logError("发送音频  uploadVoice", e);
		}
	}

	////////////////////////////////////////////////////////////////////////////////
	// 对话列表状态 ////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////

	/**
	 *  创建显示右上角的Popup
	 */
	private void showPopupMenu(View parent) {
		// The popup is built on the first call and reused after that; later calls toggle it,
		// closing it when shown and reopening it at the same spot otherwise.
		if (popupWindow == null) {
			popupView = this.getLayoutInflater().inflate(R.layout.new2013_popup, null);
			popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, true);
			popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			popupWindow.setAnimationStyle(R.style.msg_operator);
			popupWindow.setOutsideTouchable(true);
			// Anchored at the top-right of the window, 70 dp down, converted to pixels for this
			// screen.
			popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.RIGHT, 0,CommonUtil.dpToPx(this, 70));
			popupWindow.update();
		} else {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {
				popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.RIGHT, 0, CommonUtil.dpToPx(this, 70));
		        popupWindow.update();
			}
		}
		
		// The adapter and click listener are rebuilt on every call, so the menu always reflects
		// buildPopupItems.
		final ListView listView = (ListView) popupView.findViewById(R.id.listView);
		final List<Map<String, Object>> items = buildPopupItems();
        //设置条目点击监听
		final SimpleAdapter adapter = new SimpleAdapter(this, items, R.layout.item2013_popup, 
				new String[] { "title", "img" }, 
				new int[] { R.id.title, R.id.img });
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 关闭popupWindow
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				// The oper value comes from buildPopupItems: 25 opens the transfer screen and 24
				// asks before closing; an item without an oper does nothing.
				Map<String, Object> map = items.get(position);
				Object option = map.get("oper");
				if (option == null) return;
				
				if (option instanceof Integer) {
					switch (((Integer) option).intValue()) {
					case 25: // 转接对话
						final Map<String, Object> params = new HashMap<String, Object>();
						params.put("wxRecId", dialogId);
						// WeixinTransActivity is started for a result; in onActivityResult any
						// result code 100 refreshes the main list and leaves this page.
						AppUtil.startActivityForResultWithData(WeixinDialogPage.this, params, WeixinTransActivity.class);
						break;
					case 24: // 关闭对话
						new FrameDialog(context, "关闭对话", "是否要结束当前对话？") {
							@Override
							public void onOkClick() {
								super.onOkClick();
								CommonUtil.logEvent(WeixinDialogPage.this.context, "weixin_visitor_end");
								// The close request goes out as message type 408 to
								// "dialogId,wxId", for example "123,abc". The current
								// bottom-button text is passed so sendMessageBean can restore it
								// if the request fails.
								final MessageBean result = new MessageBean();
								result.setActionType(1);
								result.setSenderId(WeixinDialogPage.this.getMyCustomerId());
								result.setSenderName(WeixinDialogPage.this.getMyNickName());
								result.setCompId(WeixinDialogPage.this.getCompId());
								result.setMsgType(408);
								result.setReceiverIds(dialogId + "," + wxId);
								WeixinDialogPage.this.showProgress(true, "对话关闭中...");
								sendMessageBean(result, CommonUtil.toStr(voiceText.getText()));
							}
						};
						break;
					default:
						break;
					}
				} else if (option instanceof String) {
					
				}
			}
		});
	}

	/**
	 *  获取Popup按钮
	 *  @return ListData<Map<String, Object>>
	 */
	private List<Map<String, Object>> buildPopupItems() {
		// Each map carries title and img, which the SimpleAdapter binds to the row views, and
		// oper, which only the click handler reads.
		final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		
		Map<String, Object> map = new HashMap<String, Object>();
		
		//转移对话
		map = new HashMap<String, Object>();
		map.put("title", "转接对话");
		map.put("img", R.drawable.popup_transfer);
		map.put("oper", 25);
		items.add(map);
		//结束对话
		map = new HashMap<String, Object>();
		map.put("title", "关闭对话");
		map.put("img", R.drawable.popup_end);
		map.put("oper", 24);
		items.add(map);

		return items;
	}

	/**
	 * The buttons stay disabled until sendMessageBean or transferByForce re-enables them in
	 * onPostExecute, which blocks a double tap. The action is chosen by matching the button text
	 * against string resources, so the text set by updateChatButtons works as the page state.
	 */
	private void handleChatAction() {
		voiceText.setEnabled(false);
		rightTextButton.setEnabled(false);
		rightImageButton.setEnabled(false);
		String act = CommonUtil.toStr(voiceText.getText());
		if (context.getString(R.string.wx_chat_trans_force).equals(act)) {
			voiceText.setText(getString(R.string.wx_chat_trans_forceing));
			// 抢接
			transferByForce(act);
		} else {
			final MessageBean result = new MessageBean();
			result.setActionType(1);
			result.setSenderId(getMyCustomerId());
			result.setSenderName(getMyNickName());
			result.setCompId(getCompId());
			// Start sends type 411 to the visitor alone, while accept (404) and accept-transfer
			// (407) address "dialogId,wxId"; the label switches to the matching in-progress text
			// while the request runs.
			if (context.getString(R.string.wx_chat_start).equals(act)){
				result.setMsgType(411);
				result.setReceiverIds(wxId);
				voiceText.setText(getString(R.string.wx_chat_starting));
				sendMessageBean(result, act);
			}else if (context.getString(R.string.wx_chat_accept).equals(act)){
				result.setMsgType(404);
				result.setReceiverIds(dialogId + "," + wxId);
				voiceText.setText(getString(R.string.wx_chat_accepting));
				sendMessageBean(result, act);
			}else if (context.getString(R.string.wx_chat_accept_trans).equals(act)){
				result.setMsgType(407);
				result.setReceiverIds(dialogId + "," + wxId);
				voiceText.setText(getString(R.string.wx_chat_accept_transing));
				sendMessageBean(result, act);
			}
		}
	}

	/**
	 * Scrolls only when the last or second-to-last item is already visible, so someone reading
	 * older records is not pulled down. With 20 items lastItem is 19: a last visible position of
	 * 18 scrolls, and 15 does not.
	 */
	private void scrollToBottom() {
		final int lastItem = listView.getCount() - 1;
		int last2 = listView.getLastVisiblePosition();
		if (last2 >= lastItem - 1)
			listView.postDelayed(new Runnable() {
				@Override
				public void run() {
					listView.setSelection(lastItem);
				}
			}, 300);
	}

	/**
	 *  初始化对话页面
	 */
	private void initViews() {
		((TextView) findViewById(R.id.title)).setText(wxItem.getName());
		hasMsgIcon = (ImageView) findViewById(R.id.hasMsg);
		// 顶部按钮
		rightTextButton = (Button) findViewById(R.id.item_right_text);
		rightImageButton = (ImageButton) findViewById(R.id.item_right_image);
		
		// 底部按钮
		faceButton = (ImageView) findViewById(R.id.msgBottomFace);
		functionButton = (ImageView) findViewById(R.id.msgBottomFunction);
		modeLayout = (LinearLayout) findViewById(R.id.msgBottomMode);
		
		modeImage = (ImageView) findViewById(R.id.msgBottomModeImg);
		inputEdit = (EditText) findViewById(R.id.msgBottomInput);
		voiceText = (TextView) findViewById(R.id.msgBottomVoice);
		sendText = (TextView) findViewById(R.id.msgBottomSend);
		
		/**
		 *  对话列表 PullToRefreshLayout
		 */
		refreshView = (KSWxDialogPageRefreshView) findViewById(R.id.msgContentLayout);
		refreshView.setShowIndicator(false);
		// The list is the refreshable child of refreshView; pull-down on refreshView loads older
		// conversations into it.
		listView = (WeixinDialogPageList) refreshView.getRefreshableView();
		
		/**
		 *  音量显示与控制
		 */
		volumeImage = (ImageView) findViewById(R.id.volume);
		// One shared recorder instance is used for the whole page.
		recorder = android.jalsavel.activity2014.VoiceRecorder.getInstance();
		recordPopup = findViewById(R.id.rcChat_popup);
		recordingHint = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
		loadingHint = (LinearLayout) findViewById(R.id.voice_rcd_hint_loading);
		tooShortHint = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);
		voiceTipText = (TextView) findViewById(R.id.voiceTip);
		inputEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The send button is shown only while the box holds text, and it is hidden again
				// when the text is cleared.
				String message = CommonUtil.toStr(s);
				if (CommonUtil.isEmpty(message)) {
					sendText.setVisibility(View.INVISIBLE);
				}
				else {
					sendText.setVisibility(View.VISIBLE);
				}
			}
			
		});
		//文本输入框事件
		inputEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping or focusing the box closes the face and function panels, then keeps the
				// newest record in view.
				hideFunctionPanels();
				scrollToBottom();
			}
		});
		inputEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					hideFunctionPanels();
					scrollToBottom();
				}
			}
		});

		// Set a listener to be invoked when the list should be refreshed.
		// 下拉加载历史聊天记录
		refreshView.getLoadingLayoutProxy().setRefreshingLabel("正在加载...");// 刷新时
		refreshView.getLoadingLayoutProxy().setPullLabel("下拉查看上次对话");// 可以刷新
		refreshView.getLoadingLayoutProxy().setReleaseLabel("松开立即加载");// 下来达到一定距离时，显示的提示
		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// preRecId names the previous conversation and the cache maps it to the one
				// before. If either is unknown there is nothing earlier, and the pull ends with a
				// toast.
				final Long rId = preRecId;
				final Long pId = getDataCache().getLinkedRecId(rId);
				if (rId == null || pId == null) {
					ToastHelper.showToast(WeixinDialogPage.this, "无更早的聊天记录！");
					WeixinDialogPage.this.refreshView.onRefreshComplete();
					return;
				}
				// 历史加载
				final List<WxDialogRecordForm> dialogRecords = getRecordDao().findWxHistoryRecords(rId);
				CommonUtil.logInfo("msg", "下拉显示上次对话记录 rId:" + rId + " pId:" + pId);
				// When local history exists for rId, a pId of -1 means the next link is unknown,
				// so loadPreviousRecords fetches it before adding the rows. Otherwise the rows are
				// added and preRecId steps back to pId for the next pull.
				if (dialogRecords.size() > 0) {
					if (NumberUtils.isEqualsLong(pId, -1l)) {
						loadPreviousRecords(rId, dialogRecords, true);
					} else {
						listView.addRecords(dialogRecords);
						WeixinDialogPage.this.refreshView.onRefreshComplete();
						preRecId = pId;
					}
				} else {
					// 检查网络是否可用
					if (!Boolean.valueOf(CommonUtil.isNetworkAvailable(context))) {
						ToastHelper.showToast(context, "哎呀,您的网络不给力,请稍后重试！");
						WeixinDialogPage.this.refreshView.onRefreshComplete();
					} else {
						new AsyncTask<Void, Void ,List<WxDialogRecordForm>>() {
							@Override
							protected List<WxDialogRecordForm> doInBackground(Void... params) {
								return loadDialogRecords(rId, pId, true);
							}
							@Override
							protected void onPostExecute(List<WxDialogRecordForm> result) {
								super.onPostExecute(result);
								// 关闭下拉刷新
								WeixinDialogPage.this.refreshView.onRefreshComplete();
								
								if (result == null) return;
								listView.addRecords(result);
							}
						}.execute();
					}
				}
			}
		});

		/**
		 *  聊天窗口底部按钮事件
		 */
		voiceText.setOnTouchListener(new View.OnTouchListener() {
			// The hold-to-talk gestures are driven from onTouchEvent through handleVoiceTouch;
			// this listener does nothing and returns false.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
			
		});
	}

	/**
	 * Positions are taken in window coordinates. sendRect is the box of the recording hint, and
	 * releasing inside it cancels the take in finishRecord; it also colours the tip text below.
	 */
	private void handleVoiceTouch(final MotionEvent event) {
		int[] recordButton = new int[2];
		voiceText.getLocationInWindow(recordButton);
		final int recordButtonY = recordButton[1];
		final int recordButtonX = recordButton[0];
		//录音悬浮区域
		final int[] recordWindowXY = new int[2];
		recordingHint.getLocationInWindow(recordWindowXY);
		final int recordWindowX1 = recordWindowXY[0];
		final int recordWindowY1 = recordWindowXY[1];
		final int recordWindowX2 = recordWindowX1 + recordingHint.getWidth();
		final int recordWindowY2 = recordWindowY1 + recordingHint.getHeight();
		final Rect sendRect = new Rect(recordWindowX1, recordWindowY1, recordWindowX2, recordWindowY2);
		
		if (event.getAction() == MotionEvent.ACTION_DOWN && recordState == 1) {
			// 按下语音录制按钮时

			CommonUtil.logInfo("msg", " 3333333333  按下语音录制按钮时 isVoice: ");
			// The press counts only when it lies below and to the right of the button's top-left
			// corner; onTouchEvent has already required the DOWN to fall inside the button's
			// rectangle.
			if (!(event.getY() > recordButtonY && event.getX() > recordButtonX)) {
				// 不在录音范围内
			} else {
				CommonUtil.logInfo("msg", " 44444444444  按下语音录制按钮时 isVoice: ");
				// Without RECORD_AUDIO permission a toast is shown and recording never starts, so
				// recordState stays 1.
				if (!checkPermission("android.permission.RECORD_AUDIO", "updateOrientationFromAppTokens()")){
					ToastHelper.showLongToastCentered(this, getString(R.string.voiceprint_hold));
					return;
				}
				
				setVoicePressed(true);
				recordPopup.setVisibility(View.VISIBLE);
				loadingHint.setVisibility(View.VISIBLE);
				recordingHint.setVisibility(View.GONE);
				tooShortHint.setVisibility(View.GONE);
				// The loading hint shows first and becomes the recording hint after 300 ms, unless
				// the too-short hint took over in between.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!tooShort) {
							loadingHint.setVisibility(View.GONE);
							recordingHint.setVisibility(View.VISIBLE);
						}
					}
				}, 300);
				recordStartTime = System.currentTimeMillis();
				// 开始记录语音
				voicePath = StorageUtil.createVideoFile(this, recordStartTime + ".amr");
				startRecord(voicePath);
				recordState = 2;

				// The event is copied because the framework reuses the original after dispatch;
				// the timeout runnable finishes with the copy and then recycles it.
				final MotionEvent downEvent = MotionEvent.obtain(event);
				voiceTimeoutRunnable = new Runnable() {
					@Override
					public void run() {
						finishRecord(downEvent, sendRect);
						downEvent.recycle();
					}
				};
				// 60,000 ms, one minute, is the longest take before it is finished automatically.
				handler.postDelayed(voiceTimeoutRunnable, 1000 * 60);
			}
		}
		else if (event.getAction() == MotionEvent.ACTION_UP && recordState == 2) {
			// 抬起语音录制按钮时
			CommonUtil.logInfo("msg", " 555555555   按下语音录制按钮时 isVoice: ");
			finishRecord(event, sendRect);
		}
		else if (event.getAction() == MotionEvent.ACTION_CANCEL && recordState == 2) {
			setVoicePressed(false);
			recordPopup.setVisibility(View.GONE);
			stopRecord();
			new File(voicePath).delete();
			recordState = 1;
		}

		// While the finger is above the button and inside the hint box, the tip turns red with the
		// cancel text; anywhere else it shows the normal release tip.
		if (event.getY() < recordButtonY) {
			if (sendRect.contains((int) event.getX(), (int) event.getY())) {
				voiceTipText.setText(getString(R.string.voiceprint_unfixtip));
				voiceTipText.setBackgroundResource(R.color.red);
			} else {
				voiceTipText.setText(getString(R.string.voiceprint_uptip));
				voiceTipText.setBackgroundResource(R.color.transparency);
			}
		} else {
			voiceTipText.setText(getString(R.string.voiceprint_uptip));
			voiceTipText.setBackgroundResource(R.color.transparency);
		}
	}
	
	/**
	 *  更新语音聊天模式显示
	 */
	private void updateVoiceToggle() {
		// The mode icon shows the mode the user can switch to: a keyboard while in voice mode and
		// a microphone while typing.
		if (voiceMode) {
			modeImage.setImageResource(R.drawable.chat_keyboard);
			inputEdit.setVisibility(View.INVISIBLE);
			voiceText.setVisibility(View.VISIBLE);
		} else {
			modeImage.setImageResource(R.drawable.chat_voice);
			inputEdit.setVisibility(View.VISIBLE);
			voiceText.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 *  切换表情模块
	 */
	private void toggleFaceFragment() {
		// 初始化表情
		if (faceFragment == null) { faceFragment = new EmotionDialog(new EmotionSelectListener() {

			@Override
			public void onEmotionSelected(String expres) {
				int index = inputEdit.getSelectionStart();
				Editable editable = inputEdit.getText();
				editable.insert(index, expres);
			}
		});
			getSupportFragmentManager().beginTransaction().add(R.id.msgBottomFunctionView, faceFragment).commit();
		}

		// faceShown was already flipped by clickHandler. Showing it hides the function fragment
		// and clears its flag, and hiding it just collapses the container.
		if (faceShown) {
			functionButton.setBackgroundResource(R.drawable.selector_chat_function);
			if (functionFragment != null) {
				functionShown = false;
				getSupportFragmentManager().beginTransaction().hide(functionFragment).commit();
			}
			getSupportFragmentManager().beginTransaction().show(faceFragment).commit();
			setFunctionLayoutVisible(true);
		} else {
			setFunctionLayoutVisible(false);
		}
	}

	/**
	 *  切换功能选项模块
	 */
	private void toggleFunctionFragment() {
		// Mirrors toggleFaceFragment: the fragment is added once, and while it is open the button
		// shows the down-arrow selector.
		if (functionFragment == null) {
			functionFragment = new FunctionPage();
			getSupportFragmentManager().beginTransaction().add(R.id.msgBottomFunctionView, functionFragment).commit();
		}

		if (functionShown) {
			functionButton.setBackgroundResource(R.drawable.selector_chat_down);
			if (faceFragment != null) {
				faceShown = false;
				getSupportFragmentManager().beginTransaction().hide(faceFragment).commit();
			}
			getSupportFragmentManager().beginTransaction().show(functionFragment).commit();
			setFunctionLayoutVisible(true);
		} else {
			functionButton.setBackgroundResource(R.drawable.selector_chat_function);
			setFunctionLayoutVisible(false);
		}
	}

	/**
	 * The container is looked up on each call; GONE also frees the space it took in the layout.
	 */
	private void setFunctionLayoutVisible(boolean show) {
		FrameLayout layout = (FrameLayout) findViewById(R.id.msgBottomFunctionView);
		if (show) {
			layout.setVisibility(View.VISIBLE);
		} else {
			layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets the top-right buttons. A history item hides both, an unserved item shows the text
	 * button only, and an item served by this agent shows the menu image only when no transfer
	 * target is set; every other case hides both.
	 */
	private void updateChatButtonVisibility() {
		if (wxItem.isHistory()) {//历史
			rightImageButton.setVisibility(View.INVISIBLE);
			rightTextButton.setVisibility(View.INVISIBLE);
		} else {
			Integer curCusId = wxItem.getCsId();
			Integer trsCusId = wxItem.getTrsCusId();
			if (curCusId == null) {
				rightImageButton.setVisibility(View.INVISIBLE);
				rightTextButton.setVisibility(View.VISIBLE);
			} else if (NumberUtils.isEqualsInt(curCusId, getMyCustomerId())) {
				if (trsCusId != null) {
					rightImageButton.setVisibility(View.INVISIBLE);
					rightTextButton.setVisibility(View.INVISIBLE);
				} else {
					rightImageButton.setVisibility(View.VISIBLE);
					rightTextButton.setVisibility(View.INVISIBLE);
				}
			} else {
				if (NumberUtils.isEqualsInt(trsCusId, getMyCustomerId())) {
					rightImageButton.setVisibility(View.INVISIBLE);
					rightTextButton.setVisibility(View.INVISIBLE);
				} else {
					rightImageButton.setVisibility(View.INVISIBLE);
					rightTextButton.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * Sets the bottom bar from the item. A history item offers start, an unserved one offers
	 * accept, one served by this agent gets the input controls, and one served by someone else
	 * offers accept-transfer if this agent is the transfer target or a forced take-over if not.
	 */
	private void updateChatButtons() {
		if (wxItem.isHistory()) {
			showTextButton(getString(R.string.wx_chat_start));
		} else {
			Integer curCusId = wxItem.getCsId();
			Integer trsCusId = wxItem.getTrsCusId();
			// 1. 没有座席接待，点击接入，等待转移
			if (curCusId == null) {
				showTextButton(getString(R.string.wx_chat_accept));
			}
			// 2. 是自己的
			else if (NumberUtils.isEqualsInt(curCusId, getMyCustomerId())) {
				updateVoiceToggle();
				showInputControls();
			}
			// 3. 不是自己的，
			else {
				// 需要等待转移 OR 需要抢接
				if (NumberUtils.isEqualsInt(trsCusId, getMyCustomerId())) {
					showTextButton(getString(R.string.wx_chat_accept_trans));
				} else
					showTextButton(getString(R.string.wx_chat_trans_force));
			}
		}
	}

	/**
	 *  showTextButton 底部显示操作状态的按钮
	 *  @param action 提示状态
	 */
	private void showTextButton(String action) {
		faceButton.setVisibility(View.INVISIBLE);
		functionButton.setVisibility(View.INVISIBLE);
		inputEdit.setVisibility(View.INVISIBLE);
		modeLayout.setVisibility(View.INVISIBLE);
		voiceText.setVisibility(View.VISIBLE);
		voiceText.setText(action);
	}

	/**
	 *  showInputControls 聊天状态，底部 底部聊天窗口按钮
	 */
	private void showInputControls() {
		faceButton.setVisibility(View.VISIBLE);
		functionButton.setVisibility(View.VISIBLE);
		inputEdit.setVisibility(View.VISIBLE);
		modeLayout.setVisibility(View.VISIBLE);
		voiceText.setVisibility(View.INVISIBLE);
		// Resetting the text to comm_speak_on is what makes onTouchEvent treat the view as the
		// voice button again.
		voiceText.setText(getString(R.string.comm_speak_on));
	}

	/**
	 * An empty queue returns before any progress indicator is shown; otherwise the chain starts at
	 * index 0.
	 */
	private void sendImages() {
		CommonUtil.logInfo("msg", "发送图片 selectPaths:" + selectedPaths);
		if (selectedPaths.size() == 0) return;
		showProgress(true, "图片发送中...");
		sendImageAt(0);
	}

	/**
	 * Uploads run one at a time, because the next starts only in onPostExecute of the previous. A
	 * failed image gives null and is skipped while the chain goes on, so three paths run through
	 * indexes 0, 1 and 2, and index 3 ends the chain.
	 */
	private void sendImageAt(final int index) {
		// 逐张上传（wx_uploadFile），一张完成后再传下一张；都传完时关掉进度，清空已选的图片
		if (index >= selectedPaths.size()) {
			showProgress(false);
			selectedPaths.clear();
			return;
		}
		final String path = selectedPaths.get(index);
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("wxId", wxId);
		params.put("type", "image");
		params.put("senderName", getMyNickName());
		params.put("localId", CommonUtil.newLocalId());
		params.put("csType", KsConstant.OnlineCsType.Android2.name());
		new AsyncTask<Void, Void, WxDialogRecordForm>() {
			@Override
			protected WxDialogRecordForm doInBackground(Void... args) {
				try {
					final KsMessage message = (KsMessage) ServerApi.uploadFile("wx_uploadFile", path, params);
					// 实时同步当前接待信息
					DialogController.getInstance().syncReception(dialogId, wxId, wxItem.getStatus());
					return (WxDialogRecordForm) message.getBean();
				} catch (Throwable e) {
					CommonUtil.logError("执行上传图片 出错", e);
					ToastHelper.showException(context, e);
				}
				return null;
			}

			@Override
			protected void onPostExecute(WxDialogRecordForm wxRecord) {
				super.onPostExecute(wxRecord);
				if (wxRecord != null) {
					getRecordDao().saveWxRecord(wxRecord, wxId);
					DialogController.getInstance().getChatActivity().onWxRecordAdded(wxRecord);
					listView.addRecord(wxRecord);
				}
				sendImageAt(index + 1);
			}
		}.execute();
	}

	/**
	 * The update is posted through the view's queue so it runs on the UI thread even when called
	 * from a handler runnable, and it always re-enables the button.
	 */
	private void setVoicePressed(final boolean pressed) {
		voiceText.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (voiceText != null) voiceText.setEnabled(true);
					if (pressed) {
						voiceText.setText(getString(R.string.comm_speak_off));
						voiceText.setBackgroundResource(R.drawable.chat_speak_pressed);
					} else {
						voiceText.setText(getString(R.string.comm_speak_on));
						voiceText.setBackgroundResource(R.drawable.chat_speak_normal);
					}
				} catch (Exception e) {
					CommonUtil.logError("msg", e);
				}
			}
		});
	}

	/**
	 *  更新新消息提示图标
	 */
	private void updateHasMsgIcon() {
		// The icon follows the main activity's hasOnlineDialogs; when no main activity is
		// registered it is left unchanged.
		MainActivity2014 mainActivity = DialogController.getInstance().getChatActivity();
		if (mainActivity != null) {
			if (mainActivity.hasOnlineDialogs()) {
				hasMsgIcon.setVisibility(View.VISIBLE);
			} else {
				hasMsgIcon.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The bean is sent as form parameters, and a reply code other than 8 is turned into null after
	 * a toast. A null reply restores the button text and leaves the page; an empty list does the
	 * same after a busy toast; any other list is handled as a normal action.
	 */
	public void sendMessageBean(final MessageBean msgBean, final String origName) {
		new AsyncTask<Void, Void, List<MessageBean>>() {
			@Override
			protected List<MessageBean> doInBackground(Void... params) {
				try {
					final KsMessage message = (KsMessage) ServerApi.post("wx_requestMessageBean", CommonUtil.toParams(msgBean));
					if (message.getCode() != 8)
						throw new ServerException(message.getCode());
					return (List<MessageBean>) message.getBean();
				} catch (Throwable e) {
					CommonUtil.logError("微信访客事件-执行http出错", e);
					ToastHelper.showException(context, e);
				}
				return null;
			}

			@Override
			protected void onPostExecute(final List<MessageBean> result) {
				super.onPostExecute(result);
				// The progress indicator is skipped while the activity is finishing, but the
				// button state and the main list are still refreshed.
				if (!isFinishing()) showProgress(false);
				
				autoStart = false;
				voiceText.setEnabled(true);
				rightTextButton.setEnabled(true);
				rightImageButton.setEnabled(true);
				// 刷新对话列表页面
				DialogController.getInstance().getChatActivity().refreshOnlineDialogs();
				
				if (result == null || result.size() == 0) {
					if (result != null) {
						ToastHelper.showLongToastCentered(context, "此客户正在与其他客服对话，操作失败!");
					}
					voiceText.setText(origName);
					clickSysBackHandler(null);
					return;
				}
				handleMessages(result, false);
			}
		}.execute();
	}

	/**
	 *  强制抢接
	 *  @param origName 失败时恢复的按钮文字
	 */
	public void transferByForce(final String origName) {
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("recId", dialogId);
		params.put("wxId", wxId);
		params.put("sourceName", getMyNickName());
		new AsyncTask<Void, Void, List<MessageBean>>() {
			@Override
			protected List<MessageBean> doInBackground(Void... arg0) {
				try {
					final KsMessage message = (KsMessage) ServerApi.post("wx_transDialogByForce", params);
					if (message.getCode() != 8)
						throw new ServerException(message.getCode());
					return (List<MessageBean>) message.getBean();
				} catch (Throwable e) {
					CommonUtil.logError("微信访客抢接-执行http出错", e);
					ToastHelper.showException(context, e);
				}
				return null;
			}

			@Override
			protected void onPostExecute(List<MessageBean> result) {
				super.onPostExecute(result);
				autoStart = false;
				voiceText.setEnabled(true);
				rightTextButton.setEnabled(true);
				rightImageButton.setEnabled(true);
				
				// 刷新对话列表页面
				DialogController.getInstance().getChatActivity().refreshOnlineDialogs();
				
				if (result == null || result.size() == 0) {
					if (result != null) {
						ToastHelper.showLongToastCentered(context, "此客户正在与其他客服对话，操作失败!");
					}
					voiceText.setText(origName);
					clickSysBackHandler(null);
					return;
				}
				handleMessages(result, true);
			}
		}.execute();
	}

	/**
	 *  处理聊天消息 PcActionTypeHandle
	 *  @param list 消息列表
	 */
	private void handleMessages(final List<MessageBean> list, boolean isForce) {
		final Channel channel = SocketClient.getInstance().getChannel();
		final SocketMessageHandler sender = SocketClient.getInstance().getHandler();

		for (final MessageBean result : list) {
			final int type = result.getMsgType();
			final MainActivity2014 mainActivity = DialogController.getInstance().getChatActivity();
			if (type == 400) {
				// 更新对话item
				final WxVisitorDialogForm oldForm = getDataCache().getWxDialogByWxId(((WxVisitorDialogForm) result.getMsgContent()).getWxId());
				final WxVisitorDialogForm visitor = (WxVisitorDialogForm) result.getMsgContent();
				// fix visitor.wxSubscribeStatus
				if (oldForm != null && visitor.getWxSubscribeStatus() == null) {
					visitor.setWxSubscribeStatus(oldForm.getWxSubscribeStatus());
				}
				getDataCache().saveWxVisitor(visitor);
				mainActivity.onWxVisitorUpdated(visitor);
				// 切换item
				wxItem = mainActivity.findVisitorInfo(visitor.getLastRecId());
				dialogId = wxItem.getRecId();
				wxId = wxItem.getVisitorId();
				// 更新界面Icon及提示
				updateHasMsgIcon();
				updateChatButtonVisibility();
				updateChatButtons();

				new AsyncTask<Void, Void, List<WxDialogRecordForm>>() {
					@Override
					protected List<WxDialogRecordForm> doInBackground(Void... arg0) {
						// The download is made only so it lands in the local store; its return
						// value is ignored and loadDialogData reads the store afterwards.
						return loadDialogRecords(dialogId, preRecId, wxItem.isHistory());
					}
					
					@Override
					protected void onPostExecute(List<WxDialogRecordForm> dialogRecords) {
						super.onPostExecute(dialogRecords);
						// The download is kept in the local store, as are the messages pushed or sent
						// while it ran, so the page shows the store rather than the download alone.
						loadDialogData();
					}
				}.execute();
			} else if (type == 409 && !isForce) {
				// The sender id is parsed through its string form, so a sender id of 456 removes
				// record 456 from the main list.
				mainActivity.onRecordRemoved(Long.parseLong(result.getSenderId().toString()));
				clickSysBackHandler(null);
			} else {
				sender.handleMessage(result, channel);
			}
		}
	}

	/**
	 *  下载指定会话发送的微信消息记录
	 *  @param recId 微信消息记录索引
	 */
	private List<WxDialogRecordForm> loadDialogRecords(Long recId, Long preId, boolean isHistory) {
		List<WxDialogRecordForm> out = null;
		try {
			final String method = "wx_queryDialogRecords";
			final Map<String, Object> params = new HashMap<String, Object>();
			params.put("recId", recId);
			params.put("pageSize", Integer.MAX_VALUE);
			// 下载历史聊天记录
			if (isHistory) {
				// For history, a preId of -1 asks the server for the link to the previous
				// conversation before the download; any other value is copied into preRecId, and
				// this write happens on the worker thread.
				if (NumberUtils.isEqualsLong(preId, -1l)) {
					loadPreRecId(recId); // 刷新数据库的preRecId
				} else {
					preRecId = preId;
				}
				final KsMessage message = (KsMessage) ServerApi.query(method, params);
				if (message.getCode() != 8) throw new ServerException(message.getCode());
				
				final QueryResult result = (QueryResult) message.getBean();
				out = (List<WxDialogRecordForm>) result.getResultlist();
				// out is assigned before the null check, so a null list returns null without
				// logging a size.
				if (result.getResultlist() == null) return null;
				CommonUtil.logInfo("msg", "下载微信访客(历史)对话记录  records:" + out.size());

				// 缓存历史消息
				getRecordDao().saveWxHistoryRecords(wxId, out);
	        } else {
				final KsMessage message = (KsMessage) ServerApi.query("wx_queryTempDialogRecords", params);
				if (message.getCode() != 8) throw new ServerException(message.getCode());
				final QueryResult result = (QueryResult) message.getBean();
				out = (List<WxDialogRecordForm>) result.getResultlist();
				if (result.getResultlist() == null) return null;
				CommonUtil.logInfo("msg", "下载微信访客(临时)对话记录  records:" + out.size());
				
				// Temporary records are stored only when recId is still this page's dialogId and
				// this agent serves it, so a download for another record or for someone else's
				// conversation is not saved.
				if (NumberUtils.isEqualsLong(recId, dialogId) && NumberUtils.isEqualsInt(wxItem.getCsId(), getMyCustomerId())) {
					// 保存客户微信对话的消息
					getRecordDao().saveWxRecords(dialogId, out);
				}
				
			}
		} catch (Throwable e) {
			CommonUtil.logError("执行下载微信访客对话记录出错", e);
			ToastHelper.showException(context, e);
			return null;
		}
		
		return out;
	}

    /**
     *  获取当前微信访客上次对话的recId
     *  @param curRecId 当前recId
     */
    private void loadPreRecId(final Long curRecId) {
        try {
            final String method = "wx_loadDialogInfo";
            final Map<String, Object> params = new HashMap<String, Object>();
            params.put("recId", curRecId);
            final KsMessage message = (KsMessage) ServerApi.query(method, params);
            if (message.getCode() != 8) {
            	CommonUtil.logInfo("msg", "获取微信上次对话记录 recId:" + curRecId + " preRecId:" + preRecId + "  code:" + message.getCode());
            } else {
            	final WxDialogInfoHisForm out = (WxDialogInfoHisForm) message.getBean();
    			preRecId = out.getPreRecid();
    			getDataCache().setLinkedRecId(curRecId, preRecId);
    			CommonUtil.logInfo("msg", "获取微信上次对话记录 recId:" + curRecId + " preRecId:" + preRecId);
            }
        } catch (Exception e) {
            CommonUtil.logError("获取微信对话preRecId出错,recId:" + curRecId, e);
        }
    }

	/**
	 *  获取微信消息记录(历史)
	 */
	private void fetchDialogRecords() {
		// With no network a settings dialog is shown and the list is left as it is.
		if (!Boolean.valueOf(CommonUtil.isNetworkAvailable(this))) {
			DialogUtil.showNetworkSettingsDialog(this);
			return;
		}
		if (!isFinishing()) showLoading(true);
		
		new AsyncTask<Void, Void, List<WxDialogRecordForm>>() {
			@Override
			protected List<WxDialogRecordForm> doInBackground(Void... params) {
				return loadDialogRecords(dialogId, preRecId, wxItem.isHistory());
			}

			@Override
			protected void onPostExecute(List<WxDialogRecordForm> result) {
				super.onPostExecute(result);
				showProgress(false);
				// A failed download shows an empty list instead of leaving older rows on screen;
				// after that autoStart may run the pending action.
				if (result == null) result = new ArrayList<WxDialogRecordForm>();
				listView.setRecords(result, wxItem);
				if (!autoStart) return;
				handleChatAction();
			}
		}.execute();
	}

	/**
	 *  加载指定接待会话的列表
	 */
	private void loadDialogData() {
		if (handler == null) {
			handler = android.jalsavel.alert.MainHandler.getInstance();
		}
		
		// 更新新消息提示图标
		updateHasMsgIcon();
		// 更新聊天消息
		updateChatButtonVisibility();
		updateChatButtons();
		if (wxItem.isHistory()) {
			final List<WxDialogRecordForm> dialogRecords = getRecordDao().findWxHistoryRecords(dialogId);
			// For history items the link to the previous conversation comes from the cache; for
			// live items it comes from the item itself.
			preRecId = getDataCache().getLinkedRecId(dialogId);// 微信历史记录
			if (dialogRecords.size() > 0) {
				if (NumberUtils.isEqualsLong(preRecId, -1l)) {
					loadPreviousRecords(dialogId, dialogRecords, false);
				} else {
					listView.setRecords(dialogRecords, wxItem);
					if (!autoStart) return;
					handleChatAction();
				}
			} else {
				fetchDialogRecords();
			}
		} else {
			final List<WxDialogRecordForm> dialogRecords = getRecordDao().findWxRecords(dialogId);
			preRecId = wxItem.getPreRecId();
			if (dialogRecords.size() > 0) {
				listView.setRecords(dialogRecords, wxItem);
				if (!autoStart) return;
				handleChatAction();
			} else {
				fetchDialogRecords();
			}
		}
	}

	/**
	 *  加载对话列表
	 */
	private void loadPreviousRecords(final Long recId, final List<WxDialogRecordForm> dialogRecords, final boolean refresh) {
		if (!refresh && !isFinishing()) showLoading(true);
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				// 获取上次对话的recId
				loadPreRecId(recId);
				return Boolean.TRUE;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (refresh) {
					refreshView.onRefreshComplete();
					listView.addRecords(dialogRecords);
				} else {
					showProgress(false);
					listView.setRecords(dialogRecords, wxItem);
					if (!autoStart) return;
					handleChatAction();
				}
			}
		}.execute();
	}

	////////////////////////////////////////////////////////////////////////////////////////
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(final Bundle savedState) {
		super.onCreate(savedState);
		// The layout is set before the login check, and a logged-out user gets an immediate finish
		// with nothing else run.
		setContentView(R.layout.new2014_weixin_dialogpage);
		
		if (!isLoggedIn()) {
			finish();
			return;
		}
		// bundle 对话资料项目
		Map<String, Object> params = (Map<String, Object>) getIntent().getSerializableExtra("data");
		wxItem = (ChildItem) params.get("wxItem");
		dialogId = wxItem.getRecId();
		wxId = wxItem.getVisitorId();
		// 是否自动执行底部按钮操作
		autoStart = CommonUtil.toBoolean(params.get("wxAuto"));
		
		// 注册广播
		receiver = new KSWeixinDialogPageBroadcastReceiver(context, new WeixinDialogPageListener() {
			@Override
			public void onRefreshPage(final Long recId) {
				// A refresh broadcast for any other record is ignored.
				if (!NumberUtils.isEqualsLong(dialogId, recId))
					return;
				loadDialogData();
			}

			@Override
			public void onNewRecord(final WxDialogRecordForm wxDialogRecord) {
				// 聊天消息推送（当前对话）
				if (NumberUtils.isEqualsLong(dialogId, wxDialogRecord.getRecId())) {
					listView.addRecord(wxDialogRecord);
				} else {
					updateHasMsgIcon();
				}
			}

			@Override
			public void onEndSuccess(final Long recId) {
				// The notice is shown only when this agent was serving this exact record; pressing
				// OK leaves the page.
				if (NumberUtils.isEqualsInt(wxItem.getCsId(), getMyCustomerId()) && 
						NumberUtils.isEqualsLong(recId, dialogId)) {
					new FrameDialog(context, "对话结束", "此对话已被其他客服抢接", false, R.drawable.icon_dia_alert, false) {
						@Override
						public void onOkClick() {
							super.onOkClick();
							clickSysBackHandler(null);
						}
					};
				}
			}

			@Override
			public void onNameChange(final Long recId, final String nickName, final String remark) {
				if (recId == null || !recId.equals(dialogId))
					return;
				// 更新当前item的修改
				String newName = nickName;
				// With a remark the title becomes remark(nickName), so remark R and nickname N
				// give "R(N)"; without one it is just the nickname.
				if (!CommonUtil.isEmpty(remark)) newName = remark + "(" + nickName + ")";
				wxItem.setName(newName);
				// 更新聊天名
				((TextView) findViewById(R.id.title)).setText(newName);
			}

			@Override
			public void onCheckDialogRecords() {
			}

			@Override
			public void onStatusChange(WxVisitorDialogForm form) {
			}

			@Override
			public void onSubscribeChange() {
			}

			@Override
			public void onReUpload(WxDialogRecordForm recordForm) {
			}
			
			@Override
			public void onCheckAlert() {
				updateHasMsgIcon();
			}
			
			//消息已读
			@Override
			public void onSendSuccess(final Long recId) {
				// 本地ID为 recId 的消息已送达：本地状态置为已发送（11），去掉进度和重发按钮
				listView.updateRecordStatus(CommonUtil.toStr(recId), 11);
			}
		});
		
		// The views must exist before loadDialogData, which sets their visibility and fills the
		// list.
		initViews();
		loadDialogData();
	}

	// 拦截返回键
	@SuppressLint("RestrictedApi")
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every Back event is consumed, so the default finish never runs. Only the first DOWN,
		// with a repeat count of 0, leaves through clickSysBackHandler, so holding the key does
		// not run it again.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			int action = event.getAction();
			if (action == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				// 对回退键的屏蔽
				clickSysBackHandler(null);
			}

			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onDestroy() {
		// A take still running is stopped so the recorder and its polling runnables end with the
		// page.
		if (recordState == 2) {
			stopRecord();
			recordState = 1;
		}
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) { }
		super.onDestroy();
	}

	public void clickHandler(final View view) {
		Map<String, Object> params;
		switch (view.getId()) {
		// Views are matched by id. Switching voice mode closes the keyboard and panels first.
		case R.id.msgBottomMode:// 语音模式
			dismissPanels();
			voiceMode = !voiceMode;
			updateVoiceToggle();
			break;
		case R.id.msgBottomFace: // 表情
			// The flag is flipped before the toggle reads it, and opening either panel leaves
			// voice mode so the text box shows above it.
			faceShown = !faceShown;
			CommonUtil.hideKeyboard(this, view);
			toggleFaceFragment();
			voiceMode = false;
			updateVoiceToggle();
			break;
		case R.id.msgBottomFunction:
			functionShown = !functionShown;
			CommonUtil.hideKeyboard(this, view);
			toggleFunctionFragment();
			voiceMode = false;
			updateVoiceToggle();
			break;
		case R.id.msgBottomSend:
			sendTextMessage();
			break;
		case R.id.function_info:
			hideFunctionPanels();
			
			params = new HashMap<String, Object>();
			CommonUtil.logInfo("msg", "功能按钮点击 - 资料 recId: " + wxItem.getRecId());
			if (wxItem.isWebVisitor()) {
				params.put("item", wxItem);
				BaseActivity.openActivity(this, params, VisitorDataActivity.class);
			} else {
				params.put("wxRecId", wxItem.getRecId());
				params.put("wxId", wxItem.getVisitorId());
				params.put("wxNick", wxItem.getName());
				params.put("wxIcon", wxItem.getIcon());
				// Web visitors open VisitorDataActivity with the item; other visitors open
				// WeixinDatumActivity with their id, nickname, icon and item.
				params.put("wxItem", wxItem); // WeixinDatumActivity 必须有 wxItem
				BaseActivity.openActivity(this, params, WeixinDatumActivity.class);
			}
			break;
		case R.id.function_image:
			hideFunctionPanels();
			// 选一张图片，结果（singlepath）在 onActivityResult 的 300 中发送
			Intent gallery = new Intent(this, KSGalleryActivity.class);
			gallery.setAction(GalleryActions.ACTION_PICK);
			// Request code 300 routes the picked path to the gallery branch of onActivityResult.
			startActivityForResult(gallery, 300);
			break;
		case R.id.function_record:
			hideFunctionPanels();
			CommonUtil.logInfo("msg", "功能按钮点击 - 记录");
			params = new HashMap<String, Object>();
			params.put("title", getString(R.string.func_record));
			params.put("wxItem", wxItem);
			BaseActivity.openActivity(this, params, WeixinChatRecordActivity.class);
			break;
		case R.id.item_right_image:
			dismissPanels();
			showPopupMenu(view);
			break;
		case R.id.hRecord:
		case R.id.hrecordLay:
			CommonUtil.logInfo("msg", "点击上次对话记录 preRecId:" + preRecId);
			break;
		case R.id.item_right_text:
			dismissPanels();
			// Web visitors are accepted through the controller, while others are dropped by
			// broadcasting action.wx.ignoreVisitor with the record id; the page finishes in both
			// cases.
			if (wxItem.isWebVisitor()) {
				// 接入
				DialogController.getInstance().acceptDialog(dialogId, wxItem.getVisitorId());
			} else {
				// 忽略对话
				params = new HashMap<String, Object>();
				params.put("wxRecId", dialogId);
				AppUtil.sendBroadcastWithData(this, "action.wx.ignoreVisitor", params);
			}
			finish();
			break;
		}
	}

	// 返回并退出聊天窗口
	@Override
	public void clickSysBackHandler(View view) {
		// The main activity is told that this record closed and its selection is cleared, then any
		// voice playback in the list is stopped before the base class leaves.
		final MainActivity2014 mainActivity = DialogController.getInstance().getChatActivity();
		if (mainActivity != null) {
			// 退出指定的会话
			mainActivity.onRecordClosed(dialogId);
			mainActivity.showOnlineAlert(mainActivity.hasOnlineDialogs().booleanValue());
			mainActivity.onRecordSelected(null);
		}
		// 关闭Media播放器
		final VoicePlayer voicePlayer = listView.getVoicePlayer();
		if (voicePlayer != null) {
			voicePlayer.stop();
		}
		super.clickSysBackHandler(view);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// 按下时收起面板
		if (action == MotionEvent.ACTION_DOWN) {
			dismissPanels();
		}
		try {
			boolean isVoice = voiceText != null && voiceText.getVisibility() == View.VISIBLE;
			int[] xy = new int[2];
			Point point = new Point((int) event.getX(), (int) event.getY());
			if (isVoice) {
				voiceText.getLocationInWindow(xy);
				int x = xy[0], y = xy[1];
				int x2 = x + voiceText.getWidth();
				int y2 = y + voiceText.getHeight();
				Rect rect = new Rect(xy[0], xy[1], x2, y2);
				String text = CommonUtil.toStr(voiceText.getText());
				// As the voice button, only a DOWN inside it starts handleVoiceTouch, but every
				// later move, up or cancel is passed on even outside it, so dragging onto the
				// cancel box still ends the take.
				if (context.getString(R.string.comm_speak_off).equals(text) || 
						context.getString(R.string.comm_speak_on).equals(text)) {
					if (action == MotionEvent.ACTION_DOWN && rect.contains(point.x, point.y)) {
						handleVoiceTouch(event);
					} else if (action != MotionEvent.ACTION_DOWN) {
						handleVoiceTouch(event);
					}
				} else {
					// As the action button, a release inside it runs the action. A forced
					// take-over asks first, naming the serving agent when the cache knows them; a
					// press inside shows the pressed background and any other event resets it.
					if (action == MotionEvent.ACTION_UP && rect.contains(point.x, point.y)) {
						voiceText.setBackgroundResource(R.drawable.chat_speak_normal);
						if (context.getString(R.string.wx_chat_trans_force).equals(text)) {
							String nickname = "";
							final Integer curCusId = wxItem.getCsId();// 当前座席
							if (curCusId != null) {
								PcCustomerInfo pcCustomerInfo = getDataCache().getCustomerById(curCusId);
								if (pcCustomerInfo != null) nickname = pcCustomerInfo.getNickName();
							}
							// This general prompt is used when the serving agent is unknown or has
							// no nickname.
							String promot = "访客正在对话中，是否接入？";
							if (!CommonUtil.isEmpty(nickname)) {
								promot = "正在与" + nickname + "对话，是否接入？";
							}
							// 强制接入
							new FrameDialog(context, "抢接对话", promot) {
								@Override
								public void onOkClick() {
									super.onOkClick();
									handleChatAction();
								}
							};
						} else
							handleChatAction();
					} else if (action == MotionEvent.ACTION_DOWN && rect.contains(point.x, point.y)) {
						voiceText.setBackgroundResource(R.drawable.chat_speak_pressed);
					} else {
						if (voiceText != null) {
							voiceText.setBackgroundResource(R.drawable.chat_speak_normal);
						}
					}
				}
			}
		} catch (Exception e) {
			CommonUtil.logError("微信聊天窗口底部按钮onTouchEvent事件错误！", e);
		}
		return super.onTouchEvent(event);
	}

	/**
	 *  隐藏聊天模式的按钮菜单
	 */
	public void dismissPanels() {
		// Hides the keyboard as well as the panels, unlike hideFunctionPanels, which leaves the
		// keyboard alone.
		hideKeyboard();
		hideFunctionPanels();
	}

	public void hideFunctionPanels() {
		// Both flags are cleared so the next tap on either button opens its panel rather than
		// closing it.
		faceShown = false;
		functionShown = false;
		setFunctionLayoutVisible(false);
		functionButton.setBackgroundResource(R.drawable.selector_chat_function);
	}

	/**
	 *  点击事件——发送文本消息
	 */
	public void sendTextMessage() {
		// The checks run in order: network, own status 4 (offline), the conversation still cached,
		// this agent serving it, and non-empty text. Only when all pass is the box cleared and the
		// record returned by the controller added to the list at once.
		final String content = CommonUtil.toStr(inputEdit.getText());

		if (!Boolean.valueOf(CommonUtil.isNetworkAvailable(this))) {
			ToastHelper.showLongToastCentered(this, getString(R.string.network_disconnect));
			return;
		}

		// 离线状态
		if (NumberUtils.isEqualsInt(getMyInfo().getStatus(), 4)) {
			ToastHelper.showLongToastCentered(this, "你当前为离线状态，请检查网络连接！");
			return;
		}

		// 判断该会话是否已被结束
		final WxVisitorDialogForm dialog = getDataCache().getWxDialog(dialogId);
		if (dialog == null) {
			ToastHelper.showLongToastCentered(this, "访客不存在或对话已结束！");
			return;
		}
		// 检查当前是否与此微信访客建立会话
		if (NumberUtils.isEqualsInt(dialog.getCurCusId(), getMyCustomerId())) {
			if (CommonUtil.isEmpty(content)) {
				ToastHelper.showLongToastCentered(this, "内容不能为空！");
			} else {
				inputEdit.setText("");
				// 发送微信消息
				final WxDialogRecordForm newRecord = DialogController.getInstance().sendWxMessage(dialogId, wxId, content);
				// 输入文本
				listView.addRecord(newRecord);
			}
		} else {
			ToastHelper.showLongToastCentered(this, "您还未与此访客建立对话，无法发送消息！");
		}
	}

	// 获取图片回调方法
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Code 400 handles a camera photo: the file is announced to the media scanner and then
			// queued and sent like a picked image.
			if (requestCode == 400) {
				if (photoFile != null && photoFile.exists()) {
					// 通过Intent扫描sd卡的图片
					String realPath = photoFile.getPath();
					Uri path = Uri.parse("file://" + realPath);
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, path));
					selectedPaths.add(realPath);
					sendImages();
				}
			}
			else if (resultCode == 100) {
				MainActivity2014 mainActivity = DialogController.getInstance().getChatActivity();
				if (mainActivity != null)
					mainActivity.refreshOnlineDialogs();
				clickSysBackHandler(null);
			} else if (requestCode == 300) {
				// The gallery reply carries the chosen path under "singlepath"; a missing bundle
				// ends without sending anything.
				Bundle bundle = data.getExtras();
				if (bundle == null) return;
				String singlepath = bundle.getString("singlepath");
				selectedPaths.add(singlepath);
				sendImages();
			}
		} catch (Exception e) {
			CommonUtil.logError("mainActivity onActivityResult出错", e);
		}
	}

}
