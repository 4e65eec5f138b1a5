/*
 * An Android chat screen for one colleague, identified by the "customerId" intent extra. onCreate
 * checks the login, clears the "isClearDialog" preference flag, and looks up the colleague in the
 * data cache. It then loads stored records into a ColleagueRecordAdapter, binds the Enter key to
 * sending, and registers the activity with MainHandler so new messages arrive through
 * onColleagueMessage. Sending runs several checks, turns emote codes into HTML image tags, sends
 * through DialogController and appends the returned record. A popup menu, built on first use,
 * opens the history, the colleague's profile or a delete confirmation.
 */
package android.jalsavel.activity2013;

import android.comm.util.SharedPrefsSysUtil;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.jalsavel.BaseNotifyActivity;
import android.jalsavel.R;
import android.jalsavel.message.ColleagueRecordAdapter;
import android.jalsavel.activity.ColleagueRecordActivity;
import android.jalsavel.alert.MainHandler;
import android.jalsavel.chat.DialogController;
import android.jalsavel.dialog.EmotionDialog;
import android.jalsavel.dialog.FrameDialog;
import android.jalsavel.dialog.ToastHelper;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.HttpManager;
import android.jalsavel.zap.MainActivity2014;
import android.jalsavel.zap.activity.PcCustomerInfoActivity;
import android.os.Bundle;
import android.text.Editable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.onlinecs.OcColleagueDialogRecordForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ColleagueListDialogPage extends BaseNotifyActivity {
	/** 为true时消息中的链接点击不响应 */
	public static boolean linkClickDisabled = false;
	/** 消息长按菜单是否正在显示（菜单关闭时复位） */
	public static boolean messageMenuShowing = false;
	/** 消息菜单是否正在显示（菜单关闭时复位） */
	public static boolean menuShowing = false;
	
	/**
	 * Read from the intent extras; it stays null when the intent carries no extras.
	 */
	private Integer customerId;
	/**
	 * Null when there is no data cache or no matching colleague; sendMessage and clickHandler do
	 * nothing while it is null.
	 */
	private PcCustomerInfo customerInfo;
	private ListView msgListView;
	private ColleagueRecordAdapter chatAdapter;
	private EditText msgInputView;
	private ImageView hasMsgIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new2013_diaolgpage_colleague);
		// The check runs after setContentView, and the early return skips all view setup and
		// registration for a logged-out user.
		if(!isLoggedIn()){
			finish();
			return;
		}
		
		//重置清除会话标记
		SharedPrefsSysUtil.putValue(this, "isClearDialog", false);
	
		// initViews must run first, because initChatList and bindKeyListener use the views and
		// customerId that it sets.
		initViews();
		initChatList();
		bindKeyListener();
		// Registration comes last, so an incoming message always finds chatAdapter already built.
		MainHandler.getInstance().setColleagueDialogActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		// Undoes the registration made in onCreate before the activity is torn down.
		MainHandler.getInstance().setColleagueDialogActivity(null);
		super.onDestroy();
	}
	
	private void initViews(){
		
		Bundle bundle = getIntent().getExtras(); 
		if(bundle != null) {
			// A missing key yields null, which leaves customerId null.
			customerId = (Integer)bundle.get("customerId");
			if(getDataCache() != null){
				customerInfo = getDataCache().getCustomerById(customerId);
				//设置标题
				if(customerInfo != null){
					((TextView) findViewById(R.id.title)).setText(CommonUtil.toStr(customerInfo.getNickName()));
				}
			}
		}
		
		msgListView = (ListView) findViewById(R.id.msgContentView);
		msgInputView = (EditText) findViewById(R.id.msgBottomInput);
		hasMsgIcon = (ImageView) findViewById(R.id.hasMsg);
	}
	
	private void initChatList(){
		
		DialogController controller = DialogController.getInstance();
		MainActivity2014 mainActivity = controller.getChatActivity();
		//是否显示新消息提醒
		if(mainActivity != null && mainActivity.hasLeaveWords()){
			hasMsgIcon.setVisibility(View.VISIBLE);
		}else{
			hasMsgIcon.setVisibility(View.GONE);
		}
		
		List<OcColleagueDialogRecordForm> recordList = new ArrayList<OcColleagueDialogRecordForm>();
		// With no record DAO the list starts empty instead of failing.
		if(getRecordDao() != null){
			recordList = getRecordDao().findColleagueRecords(getMyCustomerId(), customerId, (String) null);
		}
		//定义适配器
		chatAdapter = new ColleagueRecordAdapter(this, recordList);
		msgListView.setAdapter(chatAdapter);
	}
	
	/**
	 * 当出现新的消息记录
	 * @param record
	 */
	public void onColleagueMessage(OcColleagueDialogRecordForm record){
		Integer senderId = record.getSenderId();
		// A record from the colleague on screen is appended to the list; a record from anyone else
		// only lights the unread icon.
		if(NumberUtils.isEqualsInt(customerId, senderId)){
			chatAdapter.addRecord(record);
		}else{
			hasMsgIcon.setVisibility(View.VISIBLE);
		}
	}
	
	public void bindKeyListener(){
		
		msgInputView.setOnKeyListener(new View.OnKeyListener(){

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				//判断是不是回车键
				if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP){
					sendMessage();
				}
				return false;
			}
			
		});
	}
	
	private String convertEmoteCodes(String content){
		try{
			// Exactly three digits match, case-insensitively: "[f012]" or "[F012]" gives group
			// "012", Integer.valueOf makes it 12, and the code becomes an img tag pointing to base
			// URL + "/images/emote/12.gif". "[f12]" is left as is.
			Pattern pattern = Pattern.compile("\\[f(\\d{3})\\]",Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(content);
			StringBuffer sb = new StringBuffer();  
			while (matcher.find()) {  
			  // The inner catch skips a single bad match; the outer catch returns the original
			  // content unchanged if matching itself fails.
			  try{
				  String idxStr = matcher.group(1);
				  if(idxStr != null){
					  matcher.appendReplacement(sb, "<img src=\"" + HttpManager.getBsUrl() + "/images/emote/"+ Integer.valueOf(idxStr) +".gif" + "\"/>");  
				  }
			  }catch(Exception ex){
			  }
			}  
			matcher.appendTail(sb);  
			content = sb.toString();
		}catch(Exception ex){
		}

		return content;
	}
	
	public void sendMessage(){
		//获取输入内容
		String content = CommonUtil.toStr(msgInputView.getText());
		// The checks run in this order: empty input, no network, status 4 (reported as offline),
		// then unknown colleague. Each one returns before anything is sent, and only the first
		// three show a toast.
		if(CommonUtil.isEmpty(content)){
			ToastHelper.showToast(this, "内容不能为空！");
			return;
		}
		
		//判断网络是否连接
		Boolean isNetwork = CommonUtil.isNetworkAvailable(this);
		if(!isNetwork){
			ToastHelper.showToast(this, getString(R.string.network_disconnect));
			return;
		}
		
		if(NumberUtils.isEqualsInt(getMyInfo().getStatus(), 4)){
			ToastHelper.showToast(this, "你当前为离线状态，请检查网络连接！");
			return;
		}
		
		if(customerInfo == null){
			return;
		}

		//将图片转化为可展示的样式
		content = convertEmoteCodes(content);
		//发送
		DialogController controller = DialogController.getInstance();
		// The input is cleared and the record appended only after the controller returns it, so a
		// throwing send keeps the typed text.
		OcColleagueDialogRecordForm record = controller.sendColleagueMessage(customerId, customerInfo.getStatus(), content);
		msgInputView.setText("");
		chatAdapter.addRecord(record);
	}
	
	private EmotionDialog faceHelper;
	private PopupWindow popupWindow;
	private View popupContentView;
	private List<Map<String, Object>> menuItems;
	
	/**
	 * Each map holds "title" and "img" for SimpleAdapter to display, and "oper" for the click
	 * handler to read; a list position equals the row position.
	 */
	private List<Map<String, Object>> buildMenuItems(){
		
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("title", "查看聊天记录");
		map1.put("img", R.drawable.popup_history);
		map1.put("oper", "dialogRecord");
		listItems.add(map1);
		
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("title", "同事资料");
		map2.put("img", R.drawable.popup_visitorcard);
		map2.put("oper", "colleagueInfo");
		listItems.add(map2);
		
		Map<String, Object> map3 = new HashMap<String, Object>();
		map3.put("title", "删除记录");
		map3.put("img", R.drawable.popup_clear);
		map3.put("oper", "clearRecord");
		listItems.add(map3);
		
		return listItems;
	}
	
	private void showPopupMenu(View view){
		
		// The first call builds the window and shows it. Later calls reuse it and toggle it
		// between shown and dismissed.
		if(popupWindow == null){
			
			LayoutInflater layoutInflater = getLayoutInflater();
			//根据布局文件new一个View 
			popupContentView = layoutInflater.inflate(R.layout.new2013_popup, null);
			
			//新建PopupWindow
			popupWindow = new PopupWindow(popupContentView, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			
			//获取listview
			ListView ll = (ListView) popupContentView.findViewById(R.id.listView);
			//定义adapter
			menuItems = buildMenuItems();
			SimpleAdapter simpleAdapter = new SimpleAdapter(this, menuItems, 
					R.layout.item2013_popup, new String[]{"title","img"},  
					new int[]{R.id.title,R.id.img});
			ll.setAdapter(simpleAdapter);
			ll.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					// The menu closes before the chosen action starts.
					if(popupWindow.isShowing()){
						popupWindow.dismiss();
					}
					
					String oper = (String) menuItems.get(position).get("oper");
					if("dialogRecord".equals(oper)){
						// This path passes the id under "item", while the profile path below uses
						// "customerId".
						openActivity(ColleagueRecordActivity.class);
					}else if("colleagueInfo".equals(oper)){//查看同事资料
						Intent intent = new Intent(ColleagueListDialogPage.this, PcCustomerInfoActivity.class); 
						intent.putExtra("customerId", customerId);
						startActivity(intent);
					}else if("clearRecord".equals(oper)){
						confirmClearRecords();
					}
				}
			});
			
			//设置PopupWindow的背景.
			popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
			//设置PopupWindow进入和退出动画
			popupWindow.setAnimationStyle(R.style.msg_operator);
			//设置PopupWindow外部区域是否可触摸
			popupWindow.setOutsideTouchable(true);
			
			//显示PopupWindow 
			popupWindow.showAtLocation(view, Gravity.RIGHT | Gravity.TOP, 0, CommonUtil.dpToPx(this, 70));
			popupWindow.update();
		}else{
			if(popupWindow.isShowing()){
				popupWindow.dismiss();
			}else{
				popupWindow.showAtLocation(view, Gravity.RIGHT | Gravity.TOP, 0, CommonUtil.dpToPx(this, 70));
				popupWindow.update();
			}
		}
	}
	
	//确认清除会话
	private void confirmClearRecords(){
		
		// Confirming deletes the stored records first and then empties the adapter, so the screen
		// matches storage.
		new FrameDialog(this, "删除本地消息", "是否确认删除该同事的本地消息?"){

			@Override
			public void onOkClick() {
				super.onOkClick();
				//删除聊天记录
				getRecordDao().deleteColleagueRecords(customerId);
				//更新ListView
				chatAdapter.clearRecords();
				chatAdapter.notifyDataSetChanged();
			}
			
		};
	}
	
	private void openActivity(Class<?> clazz){
		// Without an id, the user gets a toast and nothing starts.
		if(customerId == null){
			ToastHelper.showLongToastCentered(this, "同事已不存在！");
			return;
		}
		Intent intent = new Intent(this, clazz); 
		intent.putExtra("item", customerId);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		startActivity(intent);
	}

	public void clickHandler(View v){
		try{
			//判断同事信息是否存在
			if(customerInfo == null){
				return;
			}
			switch (v.getId()) {
				//发送消息
				case R.id.msgBottomSend:
					sendMessage();
					break;
				//显示面板栏
				case R.id.msgBottomFace:
					// The emotion dialog and its grid are built once and reused on later taps.
					if(faceHelper == null){
						faceHelper = new EmotionDialog(this){
							@Override
							public void onEmotionClick(View v) {
								//光标显示的位置
								int index = msgInputView.getSelectionStart();
								Editable edit = msgInputView.getText();//获取EditText的文字  
								CharSequence text = (CharSequence) v.getTag();
								edit.insert(index, text);
								super.onEmotionClick(v);
							}
						};
						faceHelper.populateGrid();
					}
					faceHelper.show();
					break;
				case R.id.operator:
					showPopupMenu(v);
					break;
			}
		}catch(Exception e){
			// Any exception from a click is logged and swallowed, so a faulty handler does not
			// crash the screen.
			CommonUtil.logError("主界面事件监听出错！", e);
		}
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		
		if(!isLoggedIn()){
			finish();
			return;
		}
		
		//清除记录
		if(SharedPrefsSysUtil.getValue(this, "isClearDialog",false)){
			chatAdapter.replaceRecords(new ArrayList<OcColleagueDialogRecordForm>());
			//重置清除会话标记
			SharedPrefsSysUtil.putValue(this, "isClearDialog", false);
		}
	}
	
	@Override
	public void clickSysBackHandler(View v) {
		// The main activity is told about this colleague's id before the screen closes.
		DialogController dialogController = DialogController.getInstance();
		MainActivity2014 mainActivity = dialogController.getChatActivity();
		if(mainActivity != null){
			mainActivity.onDiscoverCountChanged(customerId);
		}
		
		if(faceHelper != null){
			faceHelper.dismiss();
		}
		
		super.clickSysBackHandler(v);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		
	    // Back is always consumed. Only the first ACTION_DOWN runs clickSysBackHandler with a null
	    // view, and the up event and repeats are swallowed.
	    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) { 
				clickSysBackHandler(null);
	       }
	        return true;
	    } 
	    
	    return super.dispatchKeyEvent(event);
	}
	
	@Override
	protected void showNotifyView() {
		//放在页面的第二个位置
		LinearLayout dialogPageView = (LinearLayout) findViewById(R.id.dialogpage);
		// Removing before adding keeps repeated calls from adding the view twice, since Android
		// rejects a view that already has a parent; index 1 places it second in the page.
		dialogPageView.removeView(notifyView);
		dialogPageView.addView(notifyView, 1);
	}

	@Override
	protected void hideNotifyView() {
		LinearLayout dialogPageView = (LinearLayout) findViewById(R.id.dialogpage);
		// Removing the view is enough to hide it; showNotifyView adds it back.
		dialogPageView.removeView(notifyView);
	}
	
}
