/*
 * Shows a popup menu of actions for one chat message. The constructor stores the message record
 * and its texts, then setupMenu builds the rows. The first row is an optional resend; after it
 * comes either dial, copy, create-contact and add-to-contact when the pattern finds a match in the
 * message text, or copy alone. Each row's click handler picks its action by the row's string
 * resource id and then closes the dialog. dismiss clears the menuShowing flags on four screens.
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
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.HtmlUtils;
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

import cn.jalsavel.web.form.weixin.WxDialogRecordForm;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageMenuDialog2 extends Dialog {
	private TextView titleView;
	private LinearLayout menuLayout;
	/**
	 * Set only by setupMenu when the pattern matches; the dial and contact handlers read it.
	 */
	private String phone;
	private WxDialogRecordForm record;
	/**
	 * May be replaced in setupMenu by the record's content when it arrives empty; copy falls back
	 * to it when record is null.
	 */
	private String recContent;
	private String content;
	
	/**
	 * setContentView must come before initViews so findViewById finds the layout's views, and the
	 * fields must be assigned before setupMenu, which reads record and recContent.
	 */
	public MessageMenuDialog2(Context context, WxDialogRecordForm record, String content, String recContent){
		super(context, R.style.exitDialog);
		setContentView(R.layout.zap_ol_messagemenu);
		
		this.record = record;
		this.content = content;
		this.recContent = recContent;
		initViews();
		setupMenu();
	}
	
	private void initViews(){
		titleView = (TextView)findViewById(R.id.titleView);
		menuLayout = (LinearLayout)findViewById(R.id.countView);
	}
	
	private void setupMenu(){
		 boolean isFind = false;
		 // The resend row comes first and only appears for a record with a nonzero local id and a
		 // local status of 10.
		 if( null != record) {
			 Long localId = record.getLocalId();
			 Integer localStatus = record.getLocalStatus();
			 if (null != localId && localId != 0
					 && null != localStatus
					 && localStatus == 10) {
				 addMenuItem(menuLayout, R.string.msg_menu_repeat);
			 }
		 }
		 // When no recContent was passed, the record's content is split by HtmlUtils according to
		 // the record type, and the first value holding a match supplies the phone; otherwise the
		 // passed text is searched directly, with null treated as empty.
		 if (CommonUtil.isEmpty(recContent) && null != record) {
			 recContent = CommonUtil.toStr(record.getContent());
			 CommonUtil.logInfo("msg","recContent: " + recContent);
			 List<String> values = HtmlUtils.getContentValues(record.getRecType(), recContent);
			 CommonUtil.logInfo("msg", "values: " + values);
			 if (values != null && values.size() > 0) {
				 for (String str : values) {
					 CommonUtil.logInfo("msg", "values:  " + values + " str: " + str);
					 Pattern pattern = Pattern.compile("");
					 Matcher matcher = pattern.matcher(str);
					 CommonUtil.logInfo("msg", "values:  " + values + " str: " + str);
					 if (matcher.find()) {
						 phone = matcher.group();
						 isFind = true;
						 break;
					 }
				 }
			 }
		 } else {
			 Pattern pattern = Pattern.compile("");
			 Matcher matcher = pattern.matcher(recContent == null ? "" : recContent);
			 if(matcher.find()){
				 phone = matcher.group();
				 isFind = true;
			 }
		 } 
		 // Every row but the last gets a divider below it. For example, with resend and a found
		 // number there are five rows and four dividers; without a number, copy is the only row.
		 if(isFind){
			 titleView.setText(phone + "可能是个电话号码，您可以");
			 addMenuItem(menuLayout, R.string.msg_menu_shout);
			 addMenuItem(menuLayout, R.string.msg_menu_copy);
			 addMenuItem(menuLayout, R.string.msg_menu_cattn);
			 addMenuItemWithDivider(menuLayout, R.string.msg_menu_sattn, false);
			 
		 }else{
			 titleView.setText(CommonUtil.toStr(content));
			 addMenuItemWithDivider(menuLayout, R.string.msg_menu_copy, false);
		 }
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Dialog.onTouchEvent only sees touches that no child view consumed, so lifting a finger
		// on such an area closes the menu and reports the event as unhandled.
		if(event.getAction()== MotionEvent.ACTION_UP){         
			try {
				dismiss();
				return false;
			} catch (Exception e) {
				CommonUtil.logError("", e);
			}
		}  
		return super.onTouchEvent(event);       
	}
	
	private void addMenuItem(LinearLayout countView, final int resId){
		addMenuItemWithDivider(countView, resId, true);
	}
	
	/**
	 * Builds one padded, clickable row showing the text of resId and appends it to countView,
	 * optionally followed by a 1-pixel divider. resId also selects the click action, so only the
	 * five menu strings do more than close the menu.
	 */
	private void addMenuItemWithDivider(LinearLayout countView, final int resId, boolean addLine){
		LinearLayout relativeView = new LinearLayout(getContext());
		LinearLayout.LayoutParams focusViewLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		relativeView.setGravity(Gravity.CENTER_VERTICAL);
		relativeView.setLayoutParams(focusViewLP);
		relativeView.setPadding(CommonUtil.dpToPx(getContext(), 20), CommonUtil.dpToPx(getContext(), 10), CommonUtil.dpToPx(getContext(), 20), CommonUtil.dpToPx(getContext(), 10));
		relativeView.setClickable(true);
		relativeView.setOrientation(LinearLayout.HORIZONTAL);
		relativeView.setBackgroundResource(R.drawable.zap_ol_msgselector);
		
		TextView textView = new TextView(getContext());
		LinearLayout.LayoutParams nameViewLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(nameViewLP);
		textView.setTextColor(getContext().getResources().getColor(R.color.carid_mfont1));
		textView.setTextSize(15);
		textView.setText(getContext().getString(resId));
		relativeView.addView(textView);
		
		countView.addView(relativeView);
		
		if(addLine){
			View view = new View(getContext());
			LinearLayout.LayoutParams viewLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
			view.setLayoutParams(viewLP);
			view.setBackgroundResource(R.color.carid_mline2);
			countView.addView(view);
		}
		
		relativeView.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi") @Override
			public void onClick(View v) {
				switch(resId){
				case R.string.msg_menu_copy:
					try {
						CommonUtil.logInfo("msg", "");
						ClipboardManager cmb = (ClipboardManager)getContext().getSystemService(getContext().CLIPBOARD_SERVICE);
						// With a record, the copied text comes from HtmlUtils for that record;
						// otherwise the raw recContent is used. Any failure is only logged.
						cmb.setText(record != null ? HtmlUtils.getCopyText(record) : recContent);
						CommonUtil.logInfo("msg", "" + cmb.getText());
						ToastHelper.showToast(getContext(), "");
					} catch (Throwable t) {
						CommonUtil.logError("msg", t);
					}
					break;
				case R.string.msg_menu_shout:
					CommonUtil.logInfo("msg", "");
					if(null != phone)
						AppUtil.dialPhone(getContext(), phone);
					break;
				case R.string.msg_menu_cattn:
					CommonUtil.logInfo("msg","创建新联系人");
					if(null != phone)
						insertContact(getContext(), "", phone);
					break;
				case R.string.msg_menu_sattn:
					CommonUtil.logInfo("msg","添加到现有联系人");
					// The sattn row is only added when a match was found, so phone is set here.
					openContacts(getContext(), phone);
					break;
				case R.string.msg_menu_repeat:
					if(null != record){
						// The resend only runs from the confirmation's OK handler, which re-reads
						// record and requires a local id; the chat dialog is looked up by the
						// record's rec id.
						new MessageDialog(getContext(),"","确认重发此消息"){
							@Override
							public void onOkClick() {
								super.onOkClick();
								if( null != record ){
									Long localId = record.getLocalId();
									if( null != localId ){
										DialogController.getInstance().resendWxMessage(
										ServiceManager.getInstance().getSyncService().getWxDialog(record.getRecId()), 
										record.getSendTime(), record.getContent(), localId);
									}
								}
							}
						};
					}
					break;
				}
				// Every action ends by closing the menu, which also resets the menuShowing flags
				// through dismiss.
				if(isShowing()){
					dismiss();
				}
			}
		});
	}
	
	/**
	 * 创建新的联系人
	 */
	private void insertContact(Context context, String name, String phone){
		// Opens the contacts app's insert screen for a new contact, with the number prefilled
		// through the phone extra.
		String uriString = "content://com.android.contacts";     
		Uri uri = Uri.parse(uriString);     
		Uri insertUri = Uri.withAppendedPath(uri, "contacts");     
		Intent intent = new Intent(Intent.ACTION_INSERT, insertUri);     
		intent.setType("vnd.android.cursor.dir/person");     
		intent.putExtra("phone", phone);
	    context.startActivity(intent);
	}
	
	/**
	 * 打开已有的联系人
	 */
	private void openContacts(Context context, String phone) {
		// ACTION_INSERT_OR_EDIT with a contact item type lets the user pick an existing contact or
		// create one, with the number passed as ContactsContract's phone extra.
		Intent i = new Intent();
		i.setAction(Intent.ACTION_INSERT_OR_EDIT);  
		i.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);  
		i.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
		context.startActivity(i); 
	}

	@Override
	public void dismiss() {
		// Because dismiss is overridden, every close path, whether a menu click or a touch, resets
		// these four static flags before the dialog goes away.
		VisitorListDialogPage.menuShowing = false;
		ColleagueListDialogPage.menuShowing = false;
		HistoryDialogueActivity.menuShowing = false;
		VisitorRecordActivity.menuShowing = false;
		super.dismiss();
	}
}
