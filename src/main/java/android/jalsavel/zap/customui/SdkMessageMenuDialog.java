/*
 * Shows a popup menu of actions for one SDK chat message, using the same layout and row style as
 * MessageMenuDialog. The constructor inflates the layout, finds the views and runs setupMenu.
 * setupMenu adds a resend row for a record with a non-empty local id and local status 10, then
 * looks for a phone-number-like digit run. If one is found it adds call, copy, new-contact and
 * add-to-contact rows; otherwise it adds only copy. Clicks act on the row's string resource id and
 * then close the dialog, and dismiss clears the four screens' static messageMenuShowing flags.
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
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.HtmlUtils;
import android.jalsavel.util.AppUtil;
import android.jalsavel.activity2013.ColleagueListDialogPage;
import android.jalsavel.activity2013.VisitorListDialogPage;
import android.net.Uri;
import android.provider.Contacts;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalsavel.web.form.sdk.SdkTdDialogRecordForm;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SdkMessageMenuDialog extends Dialog {

	private TextView titleView;
	private String text;
	private LinearLayout menuLayout;
	/**
	 * Set only by a regex match in setupMenu; the call and new-contact handlers do nothing while
	 * it is null.
	 */
	private String phoneNumber;
	private SdkTdDialogRecordForm record;
	/**
	 * Overwritten with the record's content when it arrives empty and a record exists.
	 */
	private String content;

	/**
	 * The layout must be set before initViews looks up the views, and setupMenu needs both views
	 * in place.
	 */
	public SdkMessageMenuDialog(Context context, SdkTdDialogRecordForm record, String text, String content) {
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
		if (record != null) {
			String localId = record.getLocalId();
			Integer localStatus = record.getLocalStatus();
			// The local id is a string here, so an emptiness check stands in for the zero check;
			// the status must be exactly 10.
			if (CommonUtil.isNotEmpty(localId) && localStatus != null && localStatus == 10)
				addMenuItem(menuLayout, R.string.msg_menu_repeat);
		}
		boolean isFind = false;
		
		// digits, possibly joined by dashes, at least seven characters long: a likely phone number
		String regex = "\\d[-\\d]{5,}\\d";
		// An empty content with a record searches the HTML values of the record's content;
		// otherwise the content itself is searched.
		if (CommonUtil.isEmpty(content) && record != null) {
			content = CommonUtil.toStr(record.getRecContent());
			CommonUtil.logInfo("msg", "recContent: "+content);
			List<String> values = HtmlUtils.parseValues(content);
			CommonUtil.logInfo("msg", "values: "+values);
			if (values != null&&values.size()>0) {
				// The first parsed value containing a match wins, e.g. ["ok", "555-1234"] yields
				// "555-1234" and ends the loop.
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
			// A null content is scanned as "", so it simply finds nothing.
			Matcher matcher = pattern.matcher(content == null ? "" : content);
			if (matcher.find()) {
				phoneNumber = null;
				phoneNumber = matcher.group();
				isFind = true;
			}
		}

		// There is no message-type check here, so the copy row is always added and the menu is
		// never empty; the title keeps text only when no number is found.
		if (isFind) {
			titleView.setText(phoneNumber + "可能是个电话号码，您可以");
			addMenuItem(menuLayout, R.string.msg_menu_shout);
			addMenuItem(menuLayout, R.string.msg_menu_copy);
			addMenuItem(menuLayout, R.string.msg_menu_cattn);
			addMenuItem(menuLayout, R.string.msg_menu_sattn, false);
		} else {
			titleView.setText(CommonUtil.toStr(text));
			addMenuItem(menuLayout, R.string.msg_menu_copy, false);
		}
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// On release of a touch that no row consumed, the dialog closes and false is returned; a
		// failure in dismiss is logged and default handling follows.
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
	 * Builds one padded clickable row and, when isLine is true, a 1-pixel divider below it; unlike
	 * MessageMenuDialog no row count is kept.
	 */
	private void addMenuItem(LinearLayout menuLayout, final int stringRes, boolean isLine) {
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
				switch (stringRes) {
				// Resending happens only after the confirmation dialog's OK, with record and local
				// id checked again at that point.
				case R.string.msg_menu_repeat:
					if (record != null) {
						new MessageDialog(getContext(), "重新发送", "确认重发此消息") {

							@Override
							public void onOkClick() {
								super.onOkClick();
								if (record != null) {
									String localId = record.getLocalId();
									if (!CommonUtil.isEmpty(localId)) {
										// Passes the raw record content and the string local id,
										// with the visitor looked up by the record's rec id.
										DialogController.getInstance().resendSdkMessage(ServiceManager.getInstance().getSyncService().getSdkVisitor(record.getRecId()), record.getAddTime(), record.getRecContent(), localId);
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
						ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
						// Copies the record content, or the content field when there is no
						// record. Any failure here is logged and no toast is shown.
						clipboard.setText(record != null ? record.getRecContent() : content);
						CommonUtil.logInfo("msg", "复制 值 ： " + clipboard.getText());
						ToastHelper.showToast(getContext(), (CharSequence) "复制成功!");
					} catch (Throwable e) {
						CommonUtil.logError("msg", e);
					}
					break;
				case R.string.msg_menu_sattn:
					CommonUtil.logInfo("msg", "添加到现有联系人");
					// Not null-checked; this row only exists when a number was found.
					openContacts(getContext(), phoneNumber);
					break;
				case R.string.msg_menu_cattn:
					CommonUtil.logInfo("msg", "创建新联系人");
					if (phoneNumber != null)
						addContact(getContext(), "张三", phoneNumber);
					break;
				}
				// Every action ends by closing the menu if it is still showing.
				if (isShowing()) {
					SdkMessageMenuDialog.this.dismiss();
				}

			}
		});
	}

	/** 保存联系人到手机 */
	private void addContact(Context context, String name, String number) {
		// Opens the contact insert screen on the contacts provider's contacts path, sending only
		// the number in the "phone" extra.
		Intent intent = new Intent(Intent.ACTION_INSERT, Uri.withAppendedPath(Uri.parse("content://com.android.contacts"), "contacts"));
		intent.setType("vnd.android.cursor.dir/person");

		// 向下扔数据
		intent.putExtra("phone", number);
		context.startActivity(intent);
	}

	private void openContacts(Context context, String phone) {
		Intent intent = new Intent();
		// Uses the older android.provider.Contacts People item type and Insert.PHONE key, where
		// MessageMenuDialog uses ContactsContract.
		intent.setAction(Intent.ACTION_INSERT_OR_EDIT);
		Uri people = Contacts.People.CONTENT_URI;
		intent.setType(Contacts.People.CONTENT_ITEM_TYPE);
		intent.putExtra(Contacts.Intents.Insert.PHONE, phone);
		context.startActivity(intent);
	}

	@Override
	public void dismiss() {
		// Clears the four screens' static flags before the real dismiss so each can open a menu
		// again.
		VisitorListDialogPage.messageMenuShowing = false;
		ColleagueListDialogPage.messageMenuShowing = false;
		HistoryDialogueActivity.messageMenuShowing = false;
		VisitorRecordActivity.messageMenuShowing = false;
		super.dismiss();
	}

}
