/*
 * Shows a popup menu of actions for one chat message, built from its record and its text content.
 * The constructor inflates the layout and finds the title and row container. setupMenu then
 * chooses the rows: resend for a record with a nonzero local id and local status 10, and call,
 * copy and contact rows when a digit run is found in text-type content. It adds copy alone for
 * text without such a run, and undo when five revoke checks all pass. Each row's listener acts on
 * the row's string resource id and then dismisses the dialog, and show only displays it when at
 * least one row was added.
 */
package android.jalsavel.zap.customui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.jalsavel.R;
import android.jalsavel.activity.VisitorRecordActivity;
import android.jalsavel.activity.history.HistoryDialogueActivity;
import android.jalsavel.chat.DialogController;
import android.jalsavel.chat.ServiceManager;
import android.jalsavel.dialog.MessageDialog;
import android.jalsavel.dialog.ToastHelper;
import android.jalsavel.localdb.dialog.ChatSession;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.FeatureFlag;
import android.jalsavel.util.HtmlUtils;
import android.jalsavel.util.ResponseType;
import android.jalsavel.y2k17.helper.MessageRevoker;
import android.jalsavel.activity2013.ColleagueListDialogPage;
import android.jalsavel.activity2013.VisitorListDialogPage;
import android.net.Uri;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoMobileForm;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageMenuDialog extends Dialog {

	private TextView titleView;
	private String text;
	private LinearLayout menuLayout;
	/**
	 * Set only when the regex finds a match in setupMenu; the call and new-contact handlers skip
	 * their action while it is null.
	 */
	private String phoneNumber;
	/**
	 * May be null, in which case only content drives the menu and neither the resend nor the undo
	 * row can be added.
	 */
	private TdDialogRecordForm record;
	private TdVisitorInfoMobileForm visitorInfo;
	/**
	 * Overwritten with the record's content in setupMenu when it arrives empty and a record
	 * exists; the copy handler reads it only when record is null.
	 */
	private String content;
	/**
	 * Incremented once per addMenuItem call; show() compares it with zero.
	 */
	private int itemCount;

	/**
	 * setContentView must run before initViews so findViewById can find the views, and initViews
	 * before setupMenu, which writes into titleView and menuLayout.
	 */
	public MessageMenuDialog(Context context, TdDialogRecordForm record, String text, String content) {
		super(context, R.style.exitDialog);
		this.setContentView(R.layout.zap_ol_messagemenu);
		this.record = record;
		this.text = text;
		this.content = content;
		initViews();
		setupMenu();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.titleView);
		menuLayout = (LinearLayout) findViewById(R.id.countView);
	}

	@SuppressWarnings("unchecked")
	private void setupMenu() {
		// Checked first so the resend row sits at the top; it needs a nonzero local id and a local
		// status of exactly 10.
		if (record != null) {
			Long localId = record.getLocalId();
			Integer localStatus = record.getLocalStatus();
			if (localId != null && localId != 0L && localStatus != null && localStatus == 10)
				addMenuItem(menuLayout, R.string.msg_menu_repeat);
		}
		boolean isFind = false;
		
		// digits, possibly joined by dashes, at least seven characters long: a likely phone number
		String regex = "\\d[-\\d]{5,}\\d";
		// An empty content with a record searches the HTML values parsed from the record's
		// content; otherwise the given content is searched directly.
		if (CommonUtil.isEmpty(content) && record != null) {
			content = CommonUtil.toStr(record.getRecContent());
			CommonUtil.logInfo("msg", "recContent: "+content);
			List<String> values = HtmlUtils.parseValues(content);
			CommonUtil.logInfo("msg", "values: "+values);
			// Each parsed value is scanned on its own and the first value with a match wins, e.g.
			// values ["hi", "tel 555-1234"] give "555-1234" and the loop stops.
			if (values != null&&values.size()>0) {
				for(String str: values){
					CommonUtil.logInfo("msg", "values:  "+values+" str: "+str);
					Pattern pattern = Pattern.compile(regex);
					Matcher matcher = pattern.matcher(str);
					CommonUtil.logInfo("msg", "values:  "+values+" str: "+str);
					if (matcher.find()) {
						phoneNumber = null;
						phoneNumber = matcher.group();
						isFind = true;
						break;
					}
				}
			}
			
		}else{
			Pattern pattern = Pattern.compile(regex);
			// A null content becomes "" so the matcher never gets null; "call 138-0000-1111 now"
			// yields "138-0000-1111", while "12345" is too short to match.
			Matcher matcher = pattern.matcher(content == null ? "" : content);
			if (matcher.find()) {
				phoneNumber = null;
				phoneNumber = matcher.group();
				isFind = true;
			}
		}

		// The signed-in customer's id, compared below with the record's customer id to tell
		// whether the message is one's own.
		Integer customerId = ServiceManager.getInstance().getSyncService().getCurrentCustomer().getCustomerId();
		boolean isMessageMine = false;
		boolean isInTime = false;
		boolean isVisitorMessage = false;
		boolean isRevokeableMsgType = false;
		boolean isFeatureEnable = false;
		boolean isRevokeable = false;
		
		// 没有记录（只有内容）时不能撤回
		if (record != null) {
		if(customerId!=null && customerId.equals(record.getCustomerId()))
			isMessageMine  = true;
		Date currentDate = new Date();
		// Example: a message added 90 s ago gives 90000 ms, which is at most 120000 ms, so it is
		// in time; exactly two minutes still passes, 121 s does not.
		if((currentDate.getTime() - record.getAddTime().getTime()) <= TimeUnit.MINUTES.toMillis(2))
			isInTime = true;
			
		if(record.getRecType()!=null && record.getRecType()==2)
			isVisitorMessage = true;
		if(record.getMsgType()!=null && (record.getMsgType() == 10 || 
				record.getMsgType() == 72 || 
				record.getMsgType() == 811))
			isRevokeableMsgType = true;
		}
		ChatSession iChatService = ServiceManager.getInstance().getSyncService();
		// Feature and permission are both required; without a record this can still be true, but
		// the record-based flags stay false so undo is not offered.
		if(iChatService.hasFeature(FeatureFlag.AF_MESSAGE_REVOKE.name())&& iChatService.hasPermission(ResponseType.RE_MESSAGE_REVOKE.name()))
			isFeatureEnable = true;
			
		if(isMessageMine && isInTime && isVisitorMessage && isRevokeableMsgType && isFeatureEnable)
			isRevokeable = true;
		
		// The message type comes from the record's content when a record exists, else from
		// content; only "text" enables the phone and copy rows.
		String msgCtype = HtmlUtils.getMsgType(record != null ? record.getRecContent() : content);
		boolean isText = "text".equals(msgCtype);
		
		// Default title, replaced below when a number is found in a text message.
		titleView.setText(CommonUtil.toStr(text));
		if (isText) {
			if (isFind) {
				titleView.setText(phoneNumber + "可能是个电话号码，您可以");
				addMenuItem(menuLayout, R.string.msg_menu_shout);
				addMenuItem(menuLayout, R.string.msg_menu_copy);
				addMenuItem(menuLayout, R.string.msg_menu_cattn);
				// The last row passes false so no divider is drawn under it; non-text messages get
				// neither phone nor copy rows.
				addMenuItem(menuLayout, R.string.msg_menu_sattn, false);
			} else {
				addMenuItem(menuLayout, R.string.msg_menu_copy, false);
			}
		}
		// Undo is appended last and keeps a divider after it.
		if (isRevokeable)
			addMenuItem(menuLayout, R.string.msg_menu_undo);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches not consumed by a menu row reach here; on release the dialog closes and false is
		// returned, and a failure in dismiss is logged and falls through to the default handling.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			try {
				this.dismiss();
				return false;
			} catch (Exception e) {
				CommonUtil.logError("退出系统", e);
			}
		}
		return super.onTouchEvent(event);
	}

	@SuppressWarnings("deprecation")
	private void addMenuItem(LinearLayout menuLayout, final int stringRes) {
		addMenuItem(menuLayout, stringRes, true);
	}

	/**
	 * Builds one clickable row with padded text and, when isLine is true, a 1-pixel divider under
	 * it; each row gets its own listener that captures stringRes.
	 */
	private void addMenuItem(LinearLayout menuLayout, final int stringRes, boolean isLine) {
		itemCount++;
		LinearLayout menuItemView = new LinearLayout(getContext());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		menuItemView.setGravity(Gravity.CENTER_VERTICAL);
		menuItemView.setLayoutParams(lp);
		menuItemView.setPadding(CommonUtil.dpToPx(getContext(), 20), CommonUtil.dpToPx(getContext(), 10), CommonUtil.dpToPx(getContext(), 20), CommonUtil.dpToPx(getContext(), 10));
		menuItemView.setClickable(true);
		menuItemView.setOrientation(LinearLayout.HORIZONTAL);
		menuItemView.setBackgroundResource(R.drawable.zap_ol_msgselector);

		TextView chatTextView = new TextView(getContext());
		chatTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		chatTextView.setTextColor(getContext().getResources().getColor(R.color.carid_mfont1));
		chatTextView.setTextSize(15.0F);
		chatTextView.setText(getContext().getString(stringRes));
		menuItemView.addView(chatTextView);
		menuLayout.addView(menuItemView);
		if (isLine) {
			View line = new View(getContext());
			line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
			line.setBackgroundResource(R.color.carid_mline2);
			menuLayout.addView(line);
		}

		menuItemView.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// The resource id passed to addMenuItem decides the action; an id with no case
				// here only closes the dialog.
				switch (stringRes) {
				case R.string.msg_menu_repeat:
					if (record != null) {
						// Resending waits for the OK button of the confirmation dialog, and record
						// is checked again inside that handler.
						new MessageDialog(getContext(), "重新发送", "确认重发此消息") {

							@Override
							public void onOkClick() {
								super.onOkClick();
								if (record != null) {
									Long localId = record.getLocalId();
									if (localId != null) {
										// The content and the local id, the latter under two keys,
										// go to the resend call together with the visitor looked
										// up by the record's rec id and the original add time.
										Map<String, Object> addParams = new HashMap<>();
										addParams.put("content", record.getRecContent());
										addParams.put("addLocalId", localId);
										addParams.put("checkLocalId", record.getLocalId());
										DialogController.getInstance().resendVisitorMessage(ServiceManager.getInstance().getSyncService().getMobileVisitor(record.getRecId()), record.getAddTime(), addParams, localId);
									}
								}
							}
						};
					}
					break;
				case R.string.msg_menu_shout:
					CommonUtil.logInfo("msg", "呼叫");
					if (phoneNumber != null) {
						AppUtil.dialPhone(getContext(), phoneNumber);
					}
					break;
				case R.string.msg_menu_copy:
					try {
						CommonUtil.logInfo("msg", "复制");
						// With a record the copied text is its content converted by toStr; without
						// one it is the content field.
						String copyContent = record==null ? content : CommonUtil.toStr(record.getRecContent());
						ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
						clipboard.setText(copyContent);
						CommonUtil.logInfo("msg", "复制 值 ： " + clipboard.getText());
						ToastHelper.showToast(getContext(), (CharSequence) "复制成功!");
					} catch (Throwable e) {
						CommonUtil.logError("msg", e);
					}
					break;
				case R.string.msg_menu_undo:
					// The revoke call gets the record and whatever setVisitorInfo stored before
					// the click, which is null if it was never called.
					MessageRevoker.revokeMessage(record, visitorInfo);
					break;
				case R.string.msg_menu_sattn:
					CommonUtil.logInfo("msg", "添加到现有联系人");
					// No null check here; this row is only added when a number was found, so
					// phoneNumber is set by then.
					openContacts(getContext(), phoneNumber);
					break;
				case R.string.msg_menu_cattn:
					CommonUtil.logInfo("msg", "创建新联系人");
					if (phoneNumber != null)
						addContact(getContext(), "张三", phoneNumber);
					break;
				}
				// Every case ends here so the menu closes after any action; isShowing guards
				// against dismissing a dialog that is already gone.
				if (isShowing()) {
					MessageMenuDialog.this.dismiss();
				}

			}
		});
	}

	/** 保存联系人到手机 */
	private void addContact(Context context, String name, String number) {
		// Opens the contact insert screen on the contacts provider's contacts path, with only the
		// number passed, in the "phone" extra.
		Intent intent = new Intent(Intent.ACTION_INSERT, Uri.withAppendedPath(Uri.parse("content://com.android.contacts"), "contacts"));
		intent.setType("vnd.android.cursor.dir/person");

		// 向下扔数据
		intent.putExtra("phone", number);
		context.startActivity(intent);
	}

	private void openContacts(Context context, String phone) {
		Intent intent = new Intent();
		// Insert-or-edit lets the user pick an existing contact or create one, with the number
		// under ContactsContract's Insert.PHONE key.
		intent.setAction(Intent.ACTION_INSERT_OR_EDIT);
		intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
		context.startActivity(intent);
	}

	@Override
	public void dismiss() {
		// Clears the static flags of four screens before the real dismiss so those screens can
		// open a menu again; this also runs when show() finds no rows.
		VisitorListDialogPage.messageMenuShowing = false;
		ColleagueListDialogPage.messageMenuShowing = false;
		HistoryDialogueActivity.messageMenuShowing = false;
		VisitorRecordActivity.messageMenuShowing = false;
		super.dismiss();
	}

	public void setVisitorInfo(TdVisitorInfoMobileForm visitorInfo) {
		this.visitorInfo = visitorInfo;
	}

	@Override
	public void show() {
		// With no rows, e.g. a non-text message that qualifies for neither resend nor undo, the
		// dialog is never displayed and dismiss still resets the flags.
		if(itemCount>0)
			super.show();
		else
			dismiss();
	}

}
