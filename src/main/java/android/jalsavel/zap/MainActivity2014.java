/*
 * Runs the main screen shown after login: five tab fragments share one container, and the field
 * currentTab picks which one is visible, which bottom icon is lit and which action-bar item
 * appears. The activity registers itself with the singleton handlers and controller, which call
 * its public methods. Those methods forward each event to the right fragment and then recompute
 * the red alert dots. On login it also starts or pings the background service and arms a 20-second
 * heartbeat alarm that sends a socket message. It runs the logout and exit sequences: an optional
 * server call, then clearing cached state, closing the socket and stopping the service. On resume
 * it opens the dialog named by notification extras or by a pushed JSON body.
 */
package android.jalsavel.zap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.comm.exception.ServerException;
import cn.jalsavel.utils.NumberUtils;
import android.comm.util.SharedPrefsSysUtil;
import android.comm.util.SharedPrefsUtil;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.jalsavel.BaseActivity;
import android.jalsavel.KSApplication;
import android.jalsavel.KSService;
import android.jalsavel.R;
import android.jalsavel.activity.WeixinDialogPage;
import android.jalsavel.activity2013.VisitorListDialogPage;
import android.jalsavel.alert.MainHandler;
import android.jalsavel.alert.NotificationHelper;
import android.jalsavel.alert.SoundPlayer;
import android.jalsavel.alert.TreeHandler;
import android.jalsavel.broadcast.KSSdkDialogListBroadcastReceiver;
import android.jalsavel.broadcast.KSWeixinDialogListBroadcastReceiver;
import android.jalsavel.chat.DialogController;
import android.jalsavel.chat.ServerConfig;
import android.jalsavel.dialog.DialogUtil;
import android.jalsavel.dialog.ExitDialog;
import android.jalsavel.dialog.FrameDialog;
import android.jalsavel.dialog.ProtocolDialog;
import android.jalsavel.dialog.ToastHelper;
import android.jalsavel.listener.SdkDialogListListener;
import android.jalsavel.listener.WeixinDialogListListener;
import android.jalsavel.model.ChildItem;
import android.jalsavel.socket.SocketClient;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.FeatureFlag;
import android.jalsavel.util.HttpManager;
import android.jalsavel.util.StorageUtil;
import android.jalsavel.util.WindowOverlay;
import android.jalsavel.y2k17.activity.TestActivity;
import android.jalsavel.zap.activity.OLMonitorDialogActivity;
import android.jalsavel.zap.activity.VisitorModeActivity;
import android.jalsavel.zap.activity.WebActivity;
import android.jalsavel.zap.customui.PopupMenu;
import android.jalsavel.zap.dialog.DiscoverFragment;
import android.jalsavel.zap.dialog.LeaveWordFragment;
import android.jalsavel.zap.dialog.MyselfFragment;
import android.jalsavel.zap.dialog.WeixinVisitorFragment;
import android.jalsavel.zap.dialog.OnlineFragment;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.CursorAdapter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.comm.LoginUserInfo;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.web.form.generalmanage.GmServerMgrForm;
import cn.jalsavel.web.form.onlinecs.OcColleagueDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.OcDynamicPasswordBindsForm;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoSubForm;
import cn.jalsavel.web.form.sdk.SdkTdDialogRecordForm;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.weixin.WxDialogRecordForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import org.jboss.netty.channel.Channel;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the search view's query and suggestion listener; submitting a query or clicking a
 * suggestion only shows a toast with the text.
 */
@SuppressLint("InflateParams")
public class MainActivity2014 extends BaseActivity implements
		SearchView.OnQueryTextListener, SearchView.OnSuggestionListener {
	/**
	 * Message type put on every heartbeat MessageBean sent by AlarmReceiver.
	 */
	private static final int KS_ALARM_INIT = 301;
	/**
	 * The same action string is used for the receiver's IntentFilter and for the intent inside
	 * alarmIntent, so the two must stay equal or the alarm reaches no receiver.
	 */
	private String alarmAction = "myalarm";
	private AlarmManager alarmManager;
	/**
	 * Built once in onCreate and reused by AlarmReceiver to re-arm the one-shot alarms;
	 * FLAG_UPDATE_CURRENT with the same request code keeps a single PendingIntent.
	 */
	private PendingIntent alarmIntent;
	private ProtocolDialog termsDialog;
	private KSWeixinDialogListBroadcastReceiver weixinReceiver;
	private KSSdkDialogListBroadcastReceiver sdkReceiver;
	private PopupMenu popupMenu; //更多中的popup
	private SuggestionAdapter suggestionAdapter;
	private ImageView weixinAlert;
	private ImageView leaveWordAlert;
	private int alarmCount = 0;
	private Activity activity;
	private Context appContext;
	private OnlineFragment onlineFragment;
	private LeaveWordFragment leaveWordFragment;
	private DiscoverFragment discoverFragment;
	private MyselfFragment myselfFragment;
	private WeixinVisitorFragment weixinFragment; // 微信tab
	private MenuItem moreMenuItem;
	private ImageView onlineAlert;
	
	private ImageView discoverAlert;
	
	/**
	 * Always holds a reference to one of the five title fields below, and every check compares it
	 * with ==, so it must be assigned from those fields and never from an equal string taken
	 * elsewhere.
	 */
	private String currentTab; //当前选择的tab
	private String onlineTabTitle; //在线
	private String weixinTabTitle; //微信
	private String leaveWordTabTitle; //留言
	private String discoverTabTitle; //发现
	private String myselfTabTitle; //我
	
	private ImageView onlineTabIcon;
	private ImageView weixinTabIcon;
	private ImageView leaveWordTabIcon;
	private ImageView discoverTabIcon;
	private ImageView myselfTabIcon;
	
	/**
	 * Set in logoff so that onUserLeaveHint no longer posts the background notice once the account
	 * has been logged out.
	 */
	private boolean loggedOff = false; //注销后置为true
	/**
	 * JSON text of the "body" extra; onResume reads extra.recId from it and clears it only after a
	 * successful parse.
	 */
	private String pendingBody = null; //获取推送中的数据
	/**
	 * The null check around it in onCreate registers the receiver and arms the alarm at most once
	 * for each instance.
	 */
	private AlarmReceiver alarmReceiver = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//获取推送中的数据
		pendingBody = getIntent().getStringExtra("body");
		//竖屏显示
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		// The layout must be set before the fragment lookups and findViewById calls below, which
		// all resolve ids in it.
		setContentView(R.layout.zap_mainpage);// 设置layout
		activity = this;
		appContext = this.getApplicationContext();
		//进度条
		LayoutInflater mInflater = LayoutInflater.from(this);
		// Progress indicator placed as the action bar's custom view; refreshAllTabs turns the
		// custom view off once the tabs have data.
		View customNav = mInflater.inflate(R.layout.zap_custom_progressbar, null);
		getSupportActionBar().setCustomView(customNav);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		
		// When the activity is recreated, previously added fragments are restored into
		// content_frame. Removing them here before initTabs adds fresh instances keeps
		// them from stacking. Each fragment found by findFragmentById is removed in turn.
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        while(fragment != null && fragment.isAdded()){
           getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();  
           // Commits are asynchronous, so without executing them here the removed fragment would
           // still be found and still report isAdded, and the loop would never end.
           getSupportFragmentManager().executePendingTransactions();
           fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        }
        
		// Hands this instance to the singletons that route callbacks, so later calls from them
		// arrive at the methods below.
		registerSdkListeners();
		
		initTabs(); //初始化tab, 设置icon, 加载fragment
		
		//显示更多弹出窗口
		popupMenu = new PopupMenu(context);
		List<Map<String, Object>> foreverItems = new ArrayList<Map<String, Object>>();
		foreverItems.add(AppUtil.buildIconItem(getString(R.string.acbutton_visitortest), R.drawable.actionic_mode)); //访客模式
		popupMenu.setItems(foreverItems);
	    popupMenu.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				popupMenu.dismiss();
				switch(position){
					case 0:
						CommonUtil.logEvent(context, "discover_oper_modevi");
						AppUtil.startActivityForResultWithData(context, null, VisitorModeActivity.class);
						break;
				}
			}
        });
	    
		//判断是否为访客模式
		boolean modeVisitor = SharedPrefsSysUtil.getValue(context, "modeVisitor", false);
		// When the saved visitor-mode flag is on, a guide overlay is shown; its confirm button
		// switches to the discover tab, where showSelectedFragment reads the same flag, clears it
		// and shows a second guide.
		if(modeVisitor){
			final View popupView = LinearLayout.inflate(context, R.layout.custom_guide_discover, null);
			popupView.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WindowOverlay.getInstance().hideFirstView(context);
					bottomClickHandler(discoverTabIcon);
				}
			});
			WindowOverlay.getInstance().showFirstView(context,popupView);
		}
		
		
		// isLoggedIn decides between running the session setup below and going straight to the
		// login screen.
		if (isLoggedIn()){
			((KSApplication)getApplication()).setExited(false,"MainActivity2014 onCreate");
			// With no running service, the service is started with the fresh-start flag set to
			// true; if it is already running, TreeHandler is sent 65 and then 95 after one second.
			if(!isServiceRunning()){
				CommonUtil.logInfo("oc", "Service has not satrted!!!");
				((KSApplication)getApplication()).setFreshStart(true);
				//启动应用服务
				Intent serviceIntent = new Intent();
				// Setting the package makes the action-based intent explicit, which newer Android
				// versions require for startService; onResume and logoff build the same intent.
				serviceIntent.setAction("android.jalsavel.service");
				serviceIntent.setPackage(getPackageName());
				startService(serviceIntent);
			} else {
				CommonUtil.logInfo("oc", "Service has satrted!!!");
				CommonUtil.getTimer().schedule(new TimerTask(){
					@Override
					public void run() {
						TreeHandler.getInstance().sendWhat(65);
						TreeHandler.getInstance().sendWhat(95);
					}
				}, 1000L);
			}
			initReceivers();
			// Checks whether the prompt to use the desktop client is due, with at most one server
			// query every two weeks.
			checkPcDownloadPrompt();
			
			//每20秒通过闹钟发送一次心跳
			if(alarmReceiver == null){
				alarmReceiver = new AlarmReceiver();
				IntentFilter filter = new IntentFilter(alarmAction);
	            registerReceiver(alarmReceiver, filter);
	            alarmIntent = PendingIntent.getBroadcast(this, R.string.app_name, new Intent(alarmAction),
                        PendingIntent.FLAG_UPDATE_CURRENT);
	            alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
	            // From API 23 setExactAndAllowWhileIdle fires even in Doze, and from API 19
	            // setExact is needed for an exact time; both are one-shot and first fire 20 s from
	            // now, so AlarmReceiver re-arms them. Older versions use setRepeating, whose first
	            // trigger time is the present moment.
	            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	                alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
	                        SystemClock.elapsedRealtime() + 20000L,  alarmIntent);
	            } else {
	            	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	            		alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
	                            SystemClock.elapsedRealtime() + 20000L,  alarmIntent);
	            	} else {
	            		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
	                            SystemClock.elapsedRealtime(), 20000L, alarmIntent);
	            	}
	            }
			}
		} else {
			// 未登录：转到登录界面
			startActivity(new Intent(context, LoginActivity.class));
			finish();
		}
	}
	
	/**
	 * Inner class that reads the outer alarmManager and alarmIntent; each broadcast sends one
	 * heartbeat carrying the current compact timestamp and then schedules the next alarm.
	 */
	public class AlarmReceiver extends BroadcastReceiver {
		@SuppressLint("NewApi") @Override
		public void onReceive(Context context, Intent intent) {
	        if(intent != null) {
	        	try {
		        	MessageBean messageBean = new MessageBean();
					messageBean.setMsgType(KS_ALARM_INIT);
					messageBean.setMsgContent(CommonUtil.formatCompactDateTime(new Date()));
					SocketClient.getInstance().sendMessage(messageBean);
					CommonUtil.logInfo("myalarm", "alarm " + messageBean.getMsgContent().toString());
				} catch (Exception e) {}

	        	//重新设置下一次闹钟
	        	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	                alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
	                        SystemClock.elapsedRealtime() + 20000L,  alarmIntent);
	            } else {
	            	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	            		alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
	                            SystemClock.elapsedRealtime() + 20000L,  alarmIntent);
	            	} else {
	            		// Before API 19 the alarm was created as repeating. Setting it again with
	            		// the same PendingIntent replaces that schedule rather than adding a
	            		// second one, and fires 20 s from now.
	            		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
	                            SystemClock.elapsedRealtime() + 20000L, 20000L, alarmIntent);
	            	}
	            }
	        }
		}     
    }

	//注册weixin和sdk监听器
	private void initReceivers() {
		
		// Called from both onCreate and onResume; the null checks keep one instance of each
		// receiver for the life of the activity.
		if (weixinReceiver == null) {
			weixinReceiver = new KSWeixinDialogListBroadcastReceiver(this,
					new WeixinDialogListListener() {
						@Override
						public void onIgnoreVisitor(Long talkRecordId) {
							// After a weixin visitor is ignored, the waiting item is dropped and
							// the online dot is recomputed from the remaining dialogs.
							if(onlineFragment != null){
								onlineFragment.clearWaitItem(talkRecordId);
								showOnlineAlert(hasOnlineDialogs().booleanValue());
							}
						}

						@Override
						public void onNewVisitor(WxVisitorDialogForm wxVisitor) {
							// New or changed weixin visitor events go through onWxVisitorUpdated,
							// which sorts them into the waiting or dialog lists.
							onWxVisitorUpdated(wxVisitor);
						}

						@Override
						public void onNewRecord(WxDialogRecordForm wxRecord) {
							onWxRecordAdded(wxRecord);
						}

						@Override
						public void onNameChange(Long talkRecordId, String visitorName,String visitorId, String type) {
							onVisitorNotified(talkRecordId,visitorName,visitorId,type);
						} 

						@Override
						public void onSendSuccess(WxDialogRecordForm wxRecord) {
							onWxRecordReceived(wxRecord);
						}

						@Override
						public void onCheckOnline(boolean alert) {
							showOnlineAlert(alert);
						}
					});
		}
		if (sdkReceiver == null) {
			// The SDK listener reacts only to new records and send confirmations; its other
			// callbacks are left empty.
			sdkReceiver = new KSSdkDialogListBroadcastReceiver(context,
					new SdkDialogListListener() {
						@Override
						public void onIgnoreVisitor(Long talkRecordId) {
						}

						@Override
						public void onNewVisitor(WxVisitorDialogForm wxVisitor) {
						}

						@Override
						public void onNewRecord(SdkTdDialogRecordForm sdkRecord) {
							onSdkRecordAdded(sdkRecord);
						}

						@Override
						public void onNameChange(Long talkRecordId, String visitorName,String visitorId, String type) {
						}

						@Override
						public void onSendSuccess(SdkTdDialogRecordForm sdkRecord) {
							onSdkRecordReceived(sdkRecord);
						}

						@Override
						public void onCheckOnline(boolean alert) {
						}
					});
		}
	}
  
	@Override
	protected void onDestroy() {
		// All three unregister calls and the dialog dismissal share one try, so an exception from
		// an earlier call skips the later ones; super.onDestroy still runs.
		try {
			unregisterReceiver(weixinReceiver);
			unregisterReceiver(sdkReceiver);
			unregisterReceiver(alarmReceiver);
			//安全性关闭弹窗
			if(termsDialog != null && termsDialog.isShowing()){
				termsDialog.dismiss();
			}
		} catch (Exception e) {}
		super.onDestroy();
	}
	
	public void showLoginFailureCode(Integer code) {
		// The message is looked up in ServerConfig by the code as a string, and the code is
		// appended in brackets, for example code 12 reads property "12" and ends with "[12]". OK
		// then sends MainHandler message 100.
		new FrameDialog(context, "登录失败", ServerConfig.getInstance().getProperty(""+code) + "["+code+"]", false, R.drawable.icon_dia_alert,false){
			@Override
			public void onOkClick(){ 
				super.onOkClick(); 
				MainHandler.getInstance().sendWhat(100);
			}
		};
	}
	
	public void showLoginFailure(String msg) {
		// Same dialog as showLoginFailureCode but with a ready-made message; OK also sends
		// MainHandler message 100.
		new FrameDialog(context, "登录失败", msg, false, R.drawable.icon_dia_alert,false){
			@Override
			public void onOkClick(){ 
				super.onOkClick(); 
				MainHandler.getInstance().sendWhat(100);
			}
		};
	}
	
	/**
	 *用户协议对话框
	 */
	public void showTermsDialog() {
		// Kept in a field so that onDestroy can dismiss it if it is still showing.
		termsDialog = new ProtocolDialog(activity, R.style.Dialog_1);
		termsDialog.setListener(new ProtocolDialog.ProtocolCallback(){
			@Override
			public void onCancel() {
				termsDialog.dismiss();
				// Declining the agreement sends MainHandler message 101; accepting it goes to
				// DialogController instead.
				MainHandler.getInstance().sendWhat(101);
			}
			@Override
			public void onConfirm() {
				termsDialog.dismiss();
				DialogController.getInstance().acceptUserAgreement();
			}
			@Override
			public void onLinkClick(int linkIndex) {
				Map<String, Object> datas = new HashMap<String, Object>();
				// Link indexes 1 and 2 each open WebActivity with a title and a page address; any
				// other index does nothing.
				switch (linkIndex) {
				case 1:
					datas.put("title" , "Acme会员服务条款");
					datas.put("url" , "http://www.acme.example/member_terms.html");
					AppUtil.startActivityWithData(context, datas, WebActivity.class);
					break;
				case 2:
					datas.put("title" , "法律声明及隐私权政策");
					datas.put("url", "http://www.acme.example/privacy_policy.html");
					AppUtil.startActivityWithData(context, datas, WebActivity.class);
					break;
				}
			}
			
		});
		termsDialog.show();
	}
	
	//注册到DialogController和Handler
	private void registerSdkListeners() {
		// Each singleton holds this activity from here on; their later callbacks expect the
		// fragments built in initTabs.
		MainHandler.getInstance().setMainActivity2014(this);
		TreeHandler.getInstance().setMainActivity2014(this);
		DialogController.getInstance().setChatActivity(this);
		SoundPlayer.getInstance().init(this);
	}
	
	//初始化tab, 加载fragment
	private void initTabs() {
		setCustomTitle(true);
		setHomeTitleVisible(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		/** 加载 Fragment **/
		onlineFragment = new OnlineFragment();
		leaveWordFragment = new LeaveWordFragment();
		discoverFragment = new DiscoverFragment();
		myselfFragment = new MyselfFragment();
		weixinFragment = new WeixinVisitorFragment();
		// All five fragments stay added to the same container; showSelectedFragment only hides or
		// shows them, so none loses its state when tabs change.
		getSupportFragmentManager().beginTransaction().add(R.id.content_frame, weixinFragment).commitAllowingStateLoss();
		getSupportFragmentManager().beginTransaction().add(R.id.content_frame, leaveWordFragment).commitAllowingStateLoss();
		getSupportFragmentManager().beginTransaction().add(R.id.content_frame, discoverFragment).commitAllowingStateLoss();
		getSupportFragmentManager().beginTransaction().add(R.id.content_frame, myselfFragment).commitAllowingStateLoss();
		getSupportFragmentManager().beginTransaction().add(R.id.content_frame, onlineFragment).commitAllowingStateLoss();
		/** tab 标题 **/
		onlineTabTitle = getString(R.string.tab_online);
		weixinTabTitle = getString(R.string.tab_weixin);
		leaveWordTabTitle = getString(R.string.tab_leaveword);
		discoverTabTitle = getString(R.string.tab_discover);
		myselfTabTitle = getString(R.string.tab_myself);
		//tab的icon
	    onlineTabIcon = (ImageView) findViewById(R.id.button1);
	    // The second bottom slot (button2 and alert2) belongs to the weixin tab when the feature
	    // is on and to the leave-word tab otherwise; the fields of the tab that is not bound stay
	    // null, which is why the second-slot alert methods check for null.
	    if(isPcMxcsEnabled()){
	    	weixinTabIcon = (ImageView) findViewById(R.id.button2);
	    } else {
	    	leaveWordTabIcon = (ImageView) findViewById(R.id.button2);
	    	leaveWordTabIcon.setImageResource(R.drawable.bottom_leaveword_off);
	    }
	    discoverTabIcon = (ImageView) findViewById(R.id.button3);
	    myselfTabIcon = (ImageView) findViewById(R.id.button4);
	    //提醒的icon
	    onlineAlert = (ImageView) findViewById(R.id.alert1);
	    if(isPcMxcsEnabled()){
	    	weixinAlert = (ImageView) findViewById(R.id.alert2);
	    } else {
	    	leaveWordAlert = (ImageView) findViewById(R.id.alert2);
	    }
	    discoverAlert = (ImageView) findViewById(R.id.alert3);
	    //设置当前是在线
	    currentTab = onlineTabTitle;
	    onlineTabIcon.setImageResource(R.drawable.bottom_online_on);
	    setTitleText(currentTab);
	}
	
	//第二个tab在微信和留言之间切换
	public void switchSecondTab() {
		// Rebinds the second slot only when it is bound to the other tab, which shows as a null
		// icon field. For example, if the feature turns on while the slot shows leave words, the
		// weixin views are looked up, the leave-word dot is hidden before its reference is
		// dropped, and a user on the leave-word tab is moved to the online tab.
		if(isPcMxcsEnabled()){
			if(weixinTabIcon == null){
				weixinTabIcon = (ImageView) findViewById(R.id.button2);
				weixinTabIcon.setImageResource(R.drawable.bottom_weixin_off);
				leaveWordTabIcon = null;
				weixinAlert = (ImageView) findViewById(R.id.alert2);
				showLeaveWordAlert(false);
				leaveWordAlert = null;
				if(currentTab == leaveWordTabTitle){
					// currentTab is switched to the weixin title before bottomClickHandler runs,
					// because that handler first turns off the icon of the current tab, and
					// leaveWordTabIcon is already null here.
					currentTab = weixinTabTitle;
					bottomClickHandler(onlineTabIcon);
				}
			}
		} else if(leaveWordTabIcon == null){
			leaveWordTabIcon = (ImageView) findViewById(R.id.button2);
			leaveWordTabIcon.setImageResource(R.drawable.bottom_leaveword_off);
			weixinTabIcon = null;
			leaveWordAlert = (ImageView) findViewById(R.id.alert2);
			showWeixinAlert(false);
			weixinAlert = null;
			// Same ordering as above: the title must name the tab whose icon still exists, here
			// the leave-word icon, before the handler resets it.
			if(currentTab == weixinTabTitle){
				currentTab = leaveWordTabTitle;
				bottomClickHandler(onlineTabIcon);
			}
		}
	}
	
	public void refreshAllTabs() {
		// The slot binding is settled first so that showSelectedFragment and the alert calls below
		// work on the right views.
		switchSecondTab();
		onlineFragment.reloadDialogs();
		discoverFragment.refreshView();
		myselfFragment.refreshAboutItem();
		// A saved weixin waiting count above zero lights the weixin dot; when the slot is bound to
		// leave words, weixinAlert is null and nothing changes.
		if(SharedPrefsUtil.getValue(this, "wx_waitnum", 0) > 0){
			showWeixinAlert(true);
		}
		showSelectedFragment();
		//隐藏进度条
		getSupportActionBar().setDisplayShowCustomEnabled(false);
		// Rebuilds the action-bar items, since onCreateOptionsMenu picks them from the current tab
		// and the feature flags just loaded.
		invalidateOptionsMenu();
		onlineFragment.refreshLastWords();
	}
	
	public void onRefreshDone() {
	}
	
	public void onColleagueRecords(List<OcColleagueDialogRecordForm> discoverList) {
		discoverFragment.handleColleagueRecords(discoverList);
	}
	
	public void refreshOnlineDialogs() {
		onlineFragment.refreshMessageItems();
	}

	public void reloadOnlineDialogs() {
		onlineFragment.onStopHook();
	}

	public void onDialogIdsChanged(Long[] visitorArray) {
		// After the visitor ids change, the online dot is recomputed from the fragment's state.
		onlineFragment.updateVisitor(visitorArray);
		showOnlineAlert(hasOnlineDialogs().booleanValue());
	}

	public void refreshLeaveWords() {
		myselfFragment.refreshUserInfo();
	}
	
	public void refreshMyself() {
		myselfFragment.refreshDynamicPasswordStatus();
	}

	//微信会话有变化：等待接入（或转给我）的进等待列表，我接待的进对话列表，其它的从这两个列表中去掉
	public void onWxVisitorUpdated(WxVisitorDialogForm dt) {
		// Status 4, or status 2 with the transfer target equal to this user, puts the visitor on
		// the waiting list and stops. In every other case the waiting entry for lastRecId is
		// removed first.
		int status = CommonUtil.intValueOfObject(dt.getDialogStatus());
		if (status == 4 || (status == 2 && NumberUtils.isEqualsInt(dt.getTranCsId(), getMyCustomerId()))) {
			weixinFragment.onVisitorWaiting();
			return;
		}
		weixinFragment.onWaitDialogRemoved(dt.getLastRecId());
		// The visitor joins this user's dialogs only when the status is not 6 and the current
		// service user is this user, and only if no item with that lastRecId exists yet, so
		// repeated updates add no duplicate. Otherwise the dialog is ended, for example status 6
		// even with this user as the current one.
		if (status != 6 && NumberUtils.isEqualsInt(dt.getCurCusId(), getMyCustomerId())) {
			if (weixinFragment.findDialogItem(dt.getLastRecId()) == null) weixinFragment.onNewDialog(dt);
		} else {
			weixinFragment.onVisitorEnded(dt.getLastRecId());
		}
	}

	public void onWxRecordAdded(WxDialogRecordForm dt) {
		// A new weixin record goes to both the online list and the weixin tab.
		onlineFragment.onWeixinMessage(dt);
		weixinFragment.onNewMessage(dt);
	}
	
	public void onVisitorNotified(Long customerId,String visitorName,String visitorId, String type) {
		// The online fragment gets the visitor name; the weixin fragment gets the id, visitorId
		// and type but not the name.
		onlineFragment.applyVisitorName(customerId,visitorName,visitorId,type);
		// 微信改名：参数依次为 recId、wxId、昵称、真实姓名
		weixinFragment.updateDialogTitle(customerId, visitorId, type);
	}

	public void onWxDialogsCleared() {
	}

	public void onWxSyncStart() {
	}
	
	//选中某个对话：记为当前打开的对话（它的输入提示随之清除）
	public void onRecordSelected(Long recordId) {
		// Marks this record as the dialog the session currently has open.
		DialogController.getInstance().getSession().setActiveRecId(recordId);
	}
	
	//打开微信对话窗口，data 中带 wxItem（及 wxAuto 自动接入）
	public void startWeixinChat(Long recId, Map<String, Object> data) {
		// The record is marked active before WeixinDialogPage starts, so the session already names
		// it when the page opens.
		onRecordSelected(recId);
		AppUtil.startActivityWithData(context, data, WeixinDialogPage.class);
	}
	
	public void onRecordUpdated(Long recordId) {
	}
	
	public ChildItem findVisitorInfo(Long tdCustomerId) {
		// Looks the id up among the weixin tab's dialog items; the result can be null when no such
		// dialog is listed.
		return weixinFragment.findDialogItem(tdCustomerId);
	}
	
	public void onRecordDataUpdated(Long recordId, Map<String, Object> recordData) {
	}

	public void onRecordRemoved(Long recordId) {
		weixinFragment.onVisitorEnded(recordId);
	}

	public void onSdkSyncDone() {
	}

	public void onSdkRecordAdded(SdkTdDialogRecordForm sesc) {
		onlineFragment.onSdkMessage(sesc);
	}

	public void setVisitorCount(Integer visitorCount) {
		onlineFragment.notifyColleagueUpdate(visitorCount);
	}
	
	public void onFormsReceived(Map<String, Object> forms) {
		// Each visitor group is read from the map by its form name with an unchecked cast; a
		// missing key gives null, which is passed on to the fragment as it is.
		Map<Long, Map<String, Object>> tdVisitor = (Map<Long, Map<String, Object>>)forms.get("TdVisitorInfoForm");
		Map<Long, Map<String, Object>> weixinVisitor = (Map<Long, Map<String, Object>>)forms.get("WxVisitorDialogForm");
		Map<Long, Map<String, Object>> sdkVisitor = (Map<Long, Map<String, Object>>)forms.get("SdkVisitorInfoForm");
		onlineFragment.refreshOnlineVisitors(tdVisitor);
		onlineFragment.refreshWeixinVisitors(weixinVisitor);
		onlineFragment.refreshSdkVisitors(sdkVisitor);
		onlineFragment.refreshLastWords();
		// After all three lists are refreshed, the check broadcast tells any listener of that
		// action to check dialog records again.
		AppUtil.sendBroadcastWithData(context, "action.wx.checkDialogRecords", null);
	}

	public void refreshOnlineList() {
		onlineFragment.resetLastWords();
	}
	
	public void refreshOnlineNotify() {
		onlineFragment.clearVisitorList();
	}
	
	public void saveOnlineStatus(Integer status) {
		// The status is unboxed, so it must not be null; clearUserState writes null to the same
		// key directly instead.
		SharedPrefsSysUtil.putValue(context, "onlineStatus", status.intValue());
		myselfFragment.refreshStatusIcon();
	}

	public void onTdRecordsLoaded(List<TdDialogRecordForm> records) {
		onlineFragment.handleReconnectRecords(records);
	}

	public void onTdRecordAdded(TdDialogRecordForm tdRecord) {
		onlineFragment.onOnlineMessage(tdRecord);
	}

	public void onTdRecordReceived(TdDialogRecordForm tdRecord) {
		onlineFragment.updateOnlineRecord(tdRecord);
	}
	
	public void onWxRecordReceived(WxDialogRecordForm wxRecord) {
		onlineFragment.updateWeixinRecord(wxRecord);
	}
	
	public void onSdkRecordReceived(SdkTdDialogRecordForm sesc) {
		onlineFragment.updateSdkRecord(sesc);
	}
	
	public void onRecordClosed(Long recId) {
		onlineFragment.markRead(recId);
		// The dot is turned on without checking hasOnlineDialogs, unlike the other online updates.
		showOnlineAlert(true);
	}
	
	//是否有未读消息
	public Boolean hasOnlineDialogs() {
		// Callers unbox the result with booleanValue, so the fragment must return a non-null
		// value.
		return onlineFragment.hasAnyAlert();
	}

	//是否有微信未读
	public boolean hasWeixinUnread() {
		return weixinFragment.hasAnyAlert();
	}
	
	public boolean hasLeaveWords() {
		return discoverFragment.hasAlert();
	}

	public void onFileSent(TdDialogRecordForm tdDialogRecord) {
		CommonUtil.logInfo("msg", "处理我成功发出去的文件、图片、语音");
		// onFileSent, onColleagueMonitorMessage and onSystemMessage all post message 52 with the
		// record to MainHandler and differ only in the log line.
		Message message = new Message();
		message.what = 52;
		message.obj = tdDialogRecord;
		MainHandler.getInstance().send(message);
	}

	public void onColleagueMonitorMessage(TdDialogRecordForm tdDialogRecord) {
		CommonUtil.logInfo("msg", "处理同事监控发给访客的消息");
		Message message = new Message();
		message.what = 52;
		message.obj = tdDialogRecord;
		MainHandler.getInstance().send(message);
	}
	
	public void onSystemMessage(TdDialogRecordForm tdDialogRecord) {
		CommonUtil.logInfo("msg", "处理系统发给我的消息");
		Message message = new Message();
		message.what = 52;
		message.obj = tdDialogRecord;
		MainHandler.getInstance().send(message);
	}

	public void onRefreshConsult() {
		CommonUtil.logInfo("msg", "刷新咨询窗口");
		AppUtil.sendBroadcastWithData(context, "action.refreshRecord", null);
	}
	
	public void refreshVisitorMonitor() {
		onlineFragment.clearMessages();
	}
	
	public void refreshDialogHistory() {
		onlineFragment.closeFinishedVisitors();
	}

	public void reloadChatPanel() {
		if(getMonitorManager() != null){
			getMonitorManager().refreshVisitorInfo();
			onlineFragment.clearAlerts();
			TreeHandler.getInstance().sendWhat(79);
			showOnlineAlert(hasOnlineDialogs().booleanValue());
		}
	}

	public void onChatPause() {
		if(getMonitorManager() != null)
			getMonitorManager().pause();
	}
	
	public void stopChatNotifications() {
		// Only the cache directory is cleared here.
		StorageUtil.clearCacheDir();
	}

	public void resetChatState() {
		if(getMonitorManager() != null){
			getMonitorManager().reset();
			getMonitorManager().clearMessages();
		}
		// Removes every saved key that matches this pattern, not just one entry.
		SharedPrefsUtil.removeKeyLike(this, "cw_updateTime");
	}

	//注销帐号
	public void logoutRemote() {
		// Without a network connection only the settings dialog is shown; no server call is made
		// and the user stays logged in.
		if(!CommonUtil.isNetworkAvailable(this)){
			DialogUtil.showNetworkSettingsDialog(this);
			return;
		}
		showProgress(true, "注销中...");
		// Starts the dynamic-password check as a separate task that runs alongside this logout.
		checkDynamicPassword();
		new AsyncTask<Long, Void, Object>() {
			@Override
			protected Object doInBackground(Long... params) {
				try {
					LoginUserInfo loginUserInfo = getLoginStore().getLastLoginUser(context);
					Integer loginCompId = loginUserInfo.getLoginCompId();
					Integer userId = loginUserInfo.getCustomerId();
					Map<String, Object> paramsMap = new HashMap<String, Object>();
					paramsMap.put("compId", loginCompId);
					paramsMap.put("customerId", userId);
					// A missing company id shows the -1 toast and returns null, which
					// onPostExecute also treats as a finished logout.
					if (loginCompId == null || "".equals(loginCompId)) {
						ToastHelper.showToast(MainActivity2014.this, "退出失败![-1]");
						return null;
					}
					return HttpManager.postForObject(HttpManager.getCoreUrl() + "/android/logout.do", paramsMap);
				}catch (Throwable e) {
					CommonUtil.logError("注销帐号失败", e);
					return null;
				}finally{
					if(!isFinishing()){
						showProgress(false);
					}
				}
			}

			@Override
			protected void onPostExecute(Object resultObject) {
				super.onPostExecute(resultObject);
				KsMessage kms = (KsMessage)resultObject;
				// Only a non-null reply with a code other than 8 stops the logout with a toast
				// showing that code; code 8, a null reply or an exception all continue into
				// logoff.
				if(kms != null && kms.getCode() != 8){
					ToastHelper.showToast(MainActivity2014.this, "退出失败![" + kms.getCode() + "]");
					return;
				}
				logoff();
			}

		}.execute();
	}
	
	//退出到登录界面
	private void logoff(){
		if(getLoginStore() != null)
			getLoginStore().saveLastLoginUser(context, new LoginUserInfo());
		clearUserState();
		CommonUtil.cancelTimer();
		
		// The socket is closed only while a network is available; the service is stopped in both
		// cases.
		if(CommonUtil.isNetworkAvailable(context)){
			//关闭Socket连接
			SocketClient.getInstance().close();
		}
		Intent serviceIntent = new Intent();
		serviceIntent.setAction("android.jalsavel.service");
		serviceIntent.setPackage(getPackageName());
		stopService(serviceIntent);
		
		// Every open activity is finished before the login screen starts, so Back cannot return
		// into the logged-out session.
		AppSession.getInstance().finishAllActivities();
		startActivity(new Intent(context,LoginActivity.class));
		// Set before finish so that a leave hint arriving afterwards posts no background notice.
		loggedOff = true;
		getDataCache().release();
		((KSApplication)getApplication()).setExited(true,"MainActivity logoffApp");
		super.finish();
	}
	
	//退出应用
	public void logoutAndExit() {
		// Without a network the server logout is skipped and the app shuts down locally at once.
		if(!CommonUtil.isNetworkAvailable(context)){
			stopAppServices();
			return;
		}
		showProgress(true, "退出中...");
		checkDynamicPassword();
		new AsyncTask<Long, Void, Void>() {
			@Override
			protected Void doInBackground(Long... arg) {
				try {
					HttpManager.callCore("logout_http");
				} catch (Throwable e) {
					CommonUtil.logError("退出失败", e);
				}finally{
					if(!isFinishing()){
						showProgress(false);
					}
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void resultObject) {
				super.onPostExecute(resultObject);
				// Runs whether or not the server call succeeded; errors there are only logged.
				stopAppServices();
			}

		}.execute();
	}
	
	//停止应用服务
	private void stopAppServices(){
		try {
			clearUserState();
			SocketClient.getInstance().close();
			SocketClient.getInstance().close();
			// Stops the service by its class, while logoff stops it by action and package.
			Intent serviceIntent = new Intent(context, KSService.class);
			stopService(serviceIntent);
			// Any failure during shutdown is logged and the remaining steps are skipped.
			AppSession.getInstance().exitApp();
		} catch (Throwable e) {
			CommonUtil.logError("退出系统出错！", e);
		}
	}
	
	private void checkDynamicPassword(){
		OcDynamicPasswordBindsForm dpBinds = getLoginStore().getDynamicPasswordBinds(context);
		// Nothing happens unless stored bindings exist and carry a dynamic key.
		if(dpBinds == null || CommonUtil.isEmpty(dpBinds.getDynamicKey())){
			return;
		}
		final Integer compId = dpBinds.getCompId();
		final String deviceId = dpBinds.getDeviceId();
		new AsyncTask<Void, Void, OcDynamicPasswordBindsForm>(){
			@Override
			protected OcDynamicPasswordBindsForm doInBackground(Void... arg0) {
				OcDynamicPasswordBindsForm dpbForm = null;
				try {
					//本企业用core地址, 其他企业先查询登录域名
					String loadUrl = NumberUtils.isEqualsInt(compId, getCompId())
							? HttpManager.getCoreUrl() + "/onlinecs/dynamicpassword/getBindInfo.do"
							: loadLoginDomain(compId) + "/onlinecs/dynamicpassword/getBindInfo.do";
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("compId", compId);
					params.put("deviceId", deviceId);
					KsMessage kms = (KsMessage)HttpManager.postForObject(loadUrl, params);
					// Any code other than 8 raises ServerException, which the catch below turns
					// into an empty form.
					if(kms.getCode() != 8){
						throw new ServerException(kms.getCode());
					}
					dpbForm = (OcDynamicPasswordBindsForm)kms.getBean();
				} catch (Exception e) {
					CommonUtil.logError("动态口令获取验证码出错", e);
					// On error a non-null empty form is returned, so onPostExecute saves nothing.
					dpbForm = new OcDynamicPasswordBindsForm();
				}
				return dpbForm;
			}

			@Override
			protected void onPostExecute(OcDynamicPasswordBindsForm dpbForm) {
				super.onPostExecute(dpbForm);
				// A null form comes only from a code-8 reply with no bean; then empty bindings are
				// saved and the check runs again on them.
				if(dpbForm == null){
					getLoginStore().saveDynamicPasswordBinds(context, new OcDynamicPasswordBindsForm());
					checkDynamicPassword();
				}
			}
		}.execute();
	}
	
	private String loadLoginDomain(Integer compId) throws Exception {
		// Asks the server chosen by ServerConfig.nextServer for the company's login form; code 8
		// is required, and the bean map's "loginForm" supplies the domain used as the address
		// prefix.
		String loadUrl = ServerConfig.nextServer() + "/manage/getLoginUrlUnify.do";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("compId", compId);
		KsMessage kms = (KsMessage)HttpManager.postForObject(loadUrl, params);
		if(kms.getCode() != 8){
			throw new ServerException(kms.getCode());
		}
		Map<String, Object> bean = (Map<String, Object>)kms.getBean();
		GmServerMgrForm loginForm = (GmServerMgrForm)bean.get("loginForm");
		return loginForm.getLoginDomain();
	}
	
	//退出时清空数据
	private void clearUserState(){ 
		// The data cache and monitor manager are each cleared only when present; the online
		// fragment is cleared without a check, so initTabs must have run.
		if(getDataCache() != null)
			getDataCache().clearAll();
		if(getMonitorManager() != null)
			getMonitorManager().clearMessages(); //清除监控消息
		StorageUtil.clearUploadDir();
		onlineFragment.clearMessageList();
		SharedPrefsSysUtil.putValue(context, "onlineStatus", null);
	}
	
	public void reopenRecord(Long talkRecordId) {
		// Cancels the record's countdowns and then recomputes the online dot.
		onlineFragment.cancelCountdowns(talkRecordId);
		showOnlineAlert(hasOnlineDialogs().booleanValue());
	}
	
	public void onRecordTransferred(Long talkRecordId) {
	}
	
	//选中的常用语(bundle中的item)交给访客对话窗口发送
	public void resumeDialog(Bundle bundle) {
		// A null bundle or an empty "item" returns without opening anything; otherwise the text is
		// sent as a "text" message to VisitorListDialogPage, which is brought to the top.
		String content = bundle == null ? "" : CommonUtil.toStr(bundle.get("item"));
		if (CommonUtil.isEmpty(content)) {
			return;
		}
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("type", "text");
		data.put("content", content);
		AppUtil.startActivityClearTop(context, data, VisitorListDialogPage.class);
	}
	
	public void refreshDiscoverAlert() {
		discoverFragment.refreshView();
		// Discover-tab changes refresh its view and then set its dot from hasLeaveWords.
		showDiscoverAlert(hasLeaveWords());
	}
	
	public void onVisitorInfoSaved(TdVisitorInfoSubForm tvisVf) {
		onlineFragment.onVisitorInfoUpdated(tvisVf);
	}

	//加载同事列表
	public void onColleagueListUpdated(List<OcColleagueDialogRecordForm> colleagues) {
		discoverFragment.onReconnectRecords(colleagues);
	}

	public void onColleagueRecordChanged(OcColleagueDialogRecordForm colleague,
			int index) {
		discoverFragment.handleIncomingMessage(colleague, index);
	}

	public void onDiscoverCountChanged(Integer alertCount) {
		discoverFragment.markSenderRead(alertCount);
		showDiscoverAlert(hasLeaveWords());
	}
	
	public void onDiscoverStatusChanged(Integer friendCompanyId) {
		discoverFragment.removeAlert(friendCompanyId);
		showDiscoverAlert(hasLeaveWords());
	}
	
	public void onLeaveWordReceived() {
		// With the feature on, leave words are listed in the discover tab; otherwise the
		// leave-word tab reloads and lights its dot only when it is not the tab on screen.
		if(isPcMxcsEnabled()){
			discoverFragment.refreshView();
			showDiscoverAlert(hasLeaveWords());
		} else {
			leaveWordFragment.reloadLists();
			if(currentTab != leaveWordTabTitle){
				showLeaveWordAlert(true);
			}
		}
	}
	
	/** 删除留言（留言列表长按删除确认后）：发现页的 deleteLeaveWord 向服务器删除 */
	public void deleteLeaveWord(Long leaveId) {
		discoverFragment.deleteLeaveWord(this, leaveId);
	}

	public void openColleagueDialog(Context ctx, Long recordId) {
		discoverFragment.openDialog(ctx, recordId);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = true;
		// Only the first back DOWN event, with repeat count 0, acts. Repeats and the UP event keep
		// handled true, so they are consumed, and the default Back behaviour never finishes this
		// activity.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				CommonUtil.logInfo("oc", "当前按下了KEYCODE_BACK:" + isSpecialModel());
				// On the models listed in isSpecialModel, Back asks to confirm exit; elsewhere the
				// task moves to the background, the toast is cancelled, the notice is posted and
				// the event returns false.
				if (isSpecialModel()) {
					DialogUtil.confirmAppExit(this);
				} else {
					//返回键时转入后台而不退出
					moveTaskToBack(true);
					ToastHelper.cancelToast();
					NotificationHelper.getInstance().showBackgroundNotice(this);
					handled = false;
				}
			}
		} else {
			// Every other key goes through the normal dispatch.
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}
	
	//这些机型返回键弹出退出对话框
	private boolean isSpecialModel() {
		return "3GW100".equals(Build.MODEL) || "3GW101".equals(Build.MODEL) || "3GC101".equals(Build.MODEL);
	}
	
	@Override
	protected void onUserLeaveHint() {
		CommonUtil.logInfo("oc", "MainActivity2014 onUserLeaveHint");
		super.onUserLeaveHint();
		// userLeaving is a field of the base class, set before the notice is posted.
		userLeaving = true;
		// After logoff the notice is skipped, since the session no longer exists.
		if (!loggedOff) {
			NotificationHelper.getInstance().showBackgroundNotice(this);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		CommonUtil.logInfo("oc", "MainActivity2014 onNewIntent intent:" + intent.getAction());
		super.onNewIntent(intent);
		// Replaces the stored intent so that the next onResume reads the new notification extras
		// through getIntent.
		setIntent(intent);
	}
	
	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		// Only logs the orientation; the activity is locked to portrait in onCreate.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			CommonUtil.logInfo("oc", "当前横屏");
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			CommonUtil.logInfo("oc", "当前竖屏");
		}
		// Whatever the orientation, the online fragment resets its cursor.
		onlineFragment.resetCursor();
	}
	
	@Override
	public void onResume() {
		SocketClient.setContext(context);
		// A missing user info or a null socket channel restarts the service, this time with the
		// fresh-start flag false.
		Channel channel = SocketClient.getInstance().getChannel();
		CommonUtil.logInfo("oc", "MainActivity2014 onResume channel:" + channel + "  myInfo:" + getMyInfo() + " wxReceiver:" + weixinReceiver);
		if (getMyInfo() == null || channel == null) {
			((KSApplication)getApplication()).setFreshStart(false);
			Intent serviceIntent = new Intent();
			serviceIntent.setAction("android.jalsavel.service");
			serviceIntent.setPackage(getPackageName());
			startService(serviceIntent);
		}
		// Runs before super.onResume and before the receivers are checked again.
		refreshMyself();
		super.onResume();
		initReceivers();
		//点通知进来时打开对应的对话
		if (NotificationHelper.getInstance().isNotifyEnabled() && getIntent() != null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// getInt gives 0 when disType is absent. Type 3 is a colleague, 4 and 5 go to the
				// weixin branch, 7 and 8 to the SDK branch, 0 and 1 refresh the web visitor's
				// item, and any other type only calls hasAnyAlert.
				int disType = extras.getInt("disType");
				if (disType == 3) {
					int customerId = extras.getInt("customerId");
					if (customerId != 0) {
						CommonUtil.logInfo("oc", "MainActivity2014 onResume了,点通知过来的(同事) - customerId:" + customerId);
						if (currentTab == onlineTabTitle) {
							onlineFragment.selectColleague(customerId);
						}
						// The colleague id is set to 0 so a later resume does not select it again;
						// this path returns early and skips onAttachHook and the tab checks at the
						// end.
						getIntent().putExtra("customerId", 0);
						NotificationHelper.getInstance().hideNotification(this);
						return;
					}
				} else if (disType != 4 && disType != 5) {
					if (disType != 7 && disType != 8) {
						long recId = extras.getLong("recId");
						if (recId != 0L) {
							CommonUtil.logInfo("oc", "MainActivity2014 onResume了,点通知过来的(网页访客) - recId:" + recId);
							if (disType != 0 && disType != 1) {
								if (currentTab == onlineTabTitle) {
									onlineFragment.hasAnyAlert();
								}
							} else if (currentTab == onlineTabTitle) {
								onlineFragment.refreshMessageItem(recId);
							}
						}
					} else {
						long recId = extras.getLong("recId");
						if (recId != 0L) {
							CommonUtil.logInfo("oc", "MainActivity2014 onResume了,点通知过来的(SDK访客) - recId:" + recId);
							if (currentTab == onlineTabTitle) {
								onlineFragment.refreshMessageItem(recId);
							}
						}
					}
				} else {
					long recId = extras.getLong("recId");
					if (recId != 0L) {
						CommonUtil.logInfo("oc", "MainActivity2014 onResume了,点通知过来的(微信访客) - recId:" + recId);
						if (currentTab == onlineTabTitle) {
							onlineFragment.refreshMessageItem(recId);
						}
					}
				}
				// Writing recId 0 back marks the notification as handled; for example disType 4
				// with recId 55 refreshes item 55 once, and the next resume finds 0 and does
				// nothing.
				Bundle bundle = new Bundle();
				bundle.putLong("recId", 0L);
				getIntent().putExtras(bundle);
			}
		} else if (pendingBody != null) {
			if (pendingBody != null) {
				// The one-second delay lets the fragment finish resuming before it switches to
				// page 1 and refreshes the record.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							long recId = Long.parseLong(new JSONObject(pendingBody)
									.getJSONObject("extra").getString("recId"));
							onlineFragment.switchPage(1);
							onlineFragment.refreshMessageItem(recId);
							// A JSONException leaves pendingBody set, so the next resume tries to
							// parse it again.
							pendingBody = null;
						} catch (JSONException e) {}
					}
				}, 1000L);
			}
		} else {
			CommonUtil.logInfo("oc", "MainActivity onResume了,不是点通知进来的 - " + isFinishing());
		}
		// Runs on every resume that does not take the early colleague return.
		onlineFragment.onAttachHook(this);
		if (currentTab == onlineTabTitle) {
			onlineFragment.hasAnyAlert();
			hasWeixinUnread();
		} else if (currentTab == weixinTabTitle) {}
		// Any posted notification is hidden once the screen is in front.
		NotificationHelper.getInstance().hideNotification(this);
	}
	
	//显示当前tab对应的fragment
	private void showSelectedFragment() {
		try {
			// The weixin fragment is hidden on every call, and only the weixin branch shows it
			// again; each show or hide is its own committed transaction.
			getSupportFragmentManager().beginTransaction().hide(weixinFragment).commitAllowingStateLoss();
			if (currentTab == onlineTabTitle) {
				getSupportFragmentManager().beginTransaction().show(onlineFragment).commitAllowingStateLoss();
				getSupportFragmentManager().beginTransaction().hide(leaveWordFragment).commitAllowingStateLoss();
				getSupportFragmentManager().beginTransaction().hide(discoverFragment).commitAllowingStateLoss();
				getSupportFragmentManager().beginTransaction().hide(myselfFragment).commitAllowingStateLoss();
				// Switching to the online tab recomputes its dot, while the leave-word branch
				// below clears its own.
				showOnlineAlert(hasOnlineDialogs().booleanValue());
			} else if (currentTab == weixinTabTitle) {
				// The weixin tab hides the four other fragments and shows its own.
				getSupportFragmentManager().beginTransaction().show(weixinFragment).commitAllowingStateLoss();
				getSupportFragmentManager().beginTransaction().hide(onlineFragment).commitAllowingStateLoss();
				getSupportFragmentManager().beginTransaction().hide(leaveWordFragment).commitAllowingStateLoss();
				getSupportFragmentManager().beginTransaction().hide(discoverFragment).commitAllowingStateLoss();
				getSupportFragmentManager().beginTransaction().hide(myselfFragment).commitAllowingStateLoss();
				weixinFragment.onPageShown();
			} else if (currentTab == leaveWordTabTitle) {
				getSupportFragmentManager().beginTransaction().hide(onlineFragment).commitAllowingStateLoss();
				getSupportFragmentManager().beginTransaction().show(leaveWordFragment).commitAllowingStateLoss();
				getSupportFragmentManager().beginTransaction().hide(discoverFragment).commitAllowingStateLoss();
				getSupportFragmentManager().beginTransaction().hide(myselfFragment).commitAllowingStateLoss();
				leaveWordFragment.refreshAll();
				showLeaveWordAlert(false);
			} else if (currentTab == discoverTabTitle) {
				getSupportFragmentManager().beginTransaction().hide(onlineFragment).commitAllowingStateLoss();
				getSupportFragmentManager().beginTransaction().hide(leaveWordFragment).commitAllowingStateLoss();
				getSupportFragmentManager().beginTransaction().show(discoverFragment).commitAllowingStateLoss();
				getSupportFragmentManager().beginTransaction().hide(myselfFragment).commitAllowingStateLoss();
				//访客模式首次进入时显示引导
				if (SharedPrefsSysUtil.getValue(context, "modeVisitor", false)) {
					SharedPrefsSysUtil.putValue(context, "modeVisitor", false);
					popupMenu.toggle(findViewById(R.id.viewPop));
					View guideView = LinearLayout.inflate(context, R.layout.custom_guide_modevisitor, null);
					guideView.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							WindowOverlay.getInstance().hideFirstView(context);
							popupMenu.dismiss();
							AppUtil.startActivityForResultWithData(context, null, VisitorModeActivity.class);
						}
					});
					WindowOverlay.getInstance().showFirstView(context, guideView);
				}
			} else if (currentTab == myselfTabTitle) {
				getSupportFragmentManager().beginTransaction().hide(onlineFragment).commitAllowingStateLoss();
				getSupportFragmentManager().beginTransaction().hide(leaveWordFragment).commitAllowingStateLoss();
				getSupportFragmentManager().beginTransaction().hide(discoverFragment).commitAllowingStateLoss();
				getSupportFragmentManager().beginTransaction().show(myselfFragment).commitAllowingStateLoss();
			}
		} catch (Exception e) {
			CommonUtil.logError("点击title tab切换出错！", e);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		try {
			// Code 100 carries "wxRecId", 100001 "recId" and 500 "content" in the "data" map. A null
			// intent on these ends in the catch below.
			if (resultCode == 100) {
				Map data = (Map) intent.getSerializableExtra("data");
				if (data != null) {
					reopenRecord((Long) data.get("wxRecId"));
					onWxSyncStart();
				}
			} else if (resultCode == 100001) {
				Map data = (Map) intent.getSerializableExtra("data");
				if (data != null) {
					reopenRecord((Long) data.get("recId"));
				}
			} else if (resultCode == 500) {
				// 最近联系的接待客服（WeixinSelReceiveActivity 选的客服，null 为全部）
				Object cs = ((Map) intent.getSerializableExtra("data")).get("content");
				// The content is the chosen PcCustomerInfo, or null for all; its customer id
				// selects whose recent visitors the weixin tab loads.
				weixinFragment.loadLastVisitorsByCustomer(cs == null ? null : ((PcCustomerInfo) cs).getCustomerId());
			} else if (resultCode != 500) {
				if (resultCode == 300) {
					onlineFragment.reloadDialogs();
				} else if (resultCode == 1600) {
					// Codes 1600 and 1700 both switch to the online tab and then open its page 0
					// or page 1.
					bottomClickHandler(onlineTabIcon);
					onlineFragment.switchPage(0);
				} else if (resultCode == 1700) {
					bottomClickHandler(onlineTabIcon);
					onlineFragment.switchPage(1);
				}
			}
		} catch (Exception e) {
			CommonUtil.logError("mainActivity2014 onActivityResult出错", e);
		}
	}
	
	public void showOnlineAlert(boolean alert) {
		if(alert){
			// INVISIBLE rather than GONE keeps the dot's space, so the bottom bar does not shift;
			// the online and discover dots are not null-checked and need initTabs to have run.
			onlineAlert.setVisibility(View.VISIBLE);
		}else{
			onlineAlert.setVisibility(View.INVISIBLE);
		}
	}
	
	public void showWeixinAlert(boolean alert) {
		// Null while the second slot is bound to leave words, in which case the call does nothing.
		if(weixinAlert != null){
			if(alert){
				weixinAlert.setVisibility(View.VISIBLE);
			}else{
				weixinAlert.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	public void showLeaveWordAlert(boolean alert) {
		// Null while the second slot is bound to weixin, in which case the call does nothing.
		if(leaveWordAlert != null){
			if(alert){
				leaveWordAlert.setVisibility(View.VISIBLE);
			}else{
				leaveWordAlert.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	public void showDiscoverAlert(boolean alert) {
		if(alert){
			discoverAlert.setVisibility(View.VISIBLE);
		}else{
			discoverAlert.setVisibility(View.INVISIBLE);
		}
	}
	
	//刷新当前tab的提醒
	public void refreshAlertsForTab() {
		// Only the online and weixin tabs recompute their dots here; the other tabs keep theirs.
		if(currentTab == onlineTabTitle){
			showOnlineAlert(hasOnlineDialogs().booleanValue());
		}else if(currentTab == weixinTabTitle){
			showWeixinAlert(hasWeixinUnread());
		}
	}
	
	public void tabClickHandler(View view){
		// Forwards clicks inside the page to the fragment of the current tab; clicks on the
		// discover or myself tabs are ignored.
		if(currentTab == onlineTabTitle){
			onlineFragment.onTabClick(view);
		} else if(currentTab != weixinTabTitle && currentTab == leaveWordTabTitle){
			leaveWordFragment.onTabClicked(view);
		} else if(currentTab == weixinTabTitle){
			weixinFragment.onTabClicked(view);
		}
	}
	
	public void bottomClickHandler(View view) {
		int viewId = view.getId();
		//之前选中的tab恢复为未选中icon
		if(currentTab == onlineTabTitle){
			onlineTabIcon.setImageResource(R.drawable.bottom_online_off);
		}else if(currentTab == weixinTabTitle){
			weixinTabIcon.setImageResource(R.drawable.bottom_weixin_off);
		}else if(currentTab == leaveWordTabTitle){
			leaveWordTabIcon.setImageResource(R.drawable.bottom_leaveword_off);
		}else if(currentTab == discoverTabTitle){
			discoverTabIcon.setImageResource(R.drawable.bottom_discover_off);
		}else if(currentTab == myselfTabTitle){
			myselfTabIcon.setImageResource(R.drawable.bottom_myself_off);
		}
		// The view's id, not the view itself, selects the tab, so onCreate can pass
		// discoverTabIcon, whose id is button3; an id other than the four buttons leaves
		// currentTab as it was.
		switch (viewId) {
		case R.id.button1:
			currentTab = onlineTabTitle;
			onlineTabIcon.setImageResource(R.drawable.bottom_online_on);
			break;
		case R.id.button2:
			if(isPcMxcsEnabled()){
				CommonUtil.logInfo("msg", "   Weixin 底部tab点击事件 ");
				currentTab = weixinTabTitle;
				weixinTabIcon.setImageResource(R.drawable.bottom_weixin_on);
			} else {
				currentTab = leaveWordTabTitle;
				leaveWordTabIcon.setImageResource(R.drawable.bottom_leaveword_on);
			}
			break;
		case R.id.button3:
			currentTab = discoverTabTitle;
			discoverTabIcon.setImageResource(R.drawable.bottom_discover_on);
			break;
		case R.id.button4:
			currentTab = myselfTabTitle;
			myselfTabIcon.setImageResource(R.drawable.bottom_myself_on);
			break;
		}
		// The menu, title and visible fragment are all rebuilt from the new currentTab.
		invalidateOptionsMenu();
		setTitleText(currentTab);
		showSelectedFragment();
	}
	
	public void refreshVisitorHeight() {
	}
	
	public void refreshWeixinView() {
	}
	
	public void onMessageCount(int errorCode){
	}
	
	public void refreshSdkView() {
	}
	
	public void refreshColleagueView() {
	}
	
	public void refreshMonitorView() {
	}
	
	@Override
	protected void onShowProgress() {
		// Progress shown or hidden by the base class is passed to the online fragment's load and
		// stop hooks.
		onlineFragment.onLoadHook();
	}
	
	@Override
	protected void onHideProgress() {
		onlineFragment.onStopHook();
	}
	
	public boolean isPcMxcsEnabled(){
		//先取功能开关，没有时再取本地保存的值
		boolean mxcsEnabled = getDataCache().hasFeature(FeatureFlag.AF_MXCS.name());
		// True when either the feature flag or the saved "pc_mxcs" value is true; the saved value
		// is read only when the flag is off.
		return !mxcsEnabled ? SharedPrefsUtil.getValue(this, "pc_mxcs", false) : mxcsEnabled;
	}
	
	//是否打开了右上方的消息监控权限
	public boolean isMonitorDialogEnabled(){
		return getDataCache().hasFeature(FeatureFlag.AF_OC_MONITORDIA.name());
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// Every tab's item uses id 2; online shows the monitor item only when that feature is on,
		// discover shows the more item, and weixin shows a text item with no icon.
		if(currentTab == onlineTabTitle && isMonitorDialogEnabled()){
			moreMenuItem = menu.add(0,2,0, R.string.acbutton_monitor);
	    	moreMenuItem.setIcon(R.drawable.actionic_monitor);
	    	moreMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	    	moreMenuItem.setVisible(true);
		}else if(currentTab == discoverTabTitle){
			moreMenuItem = menu.add(0,2,0, R.string.acbutton_more);
	    	moreMenuItem.setIcon(R.drawable.actionic_overflow); 
	    	moreMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	    	moreMenuItem.setVisible(true);
		}else if(currentTab == weixinTabTitle){
			//微信页：接入上限
			moreMenuItem = menu.add(0,2,0, R.string.weixin_insernum);
			moreMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}else if(currentTab != myselfTabTitle && moreMenuItem != null){
			moreMenuItem.setVisible(false);
		}
    	return true; 
    }
   
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items share one id, so the click is matched by its title against the string resources.
        String title = CommonUtil.toStr(item.getTitle());
		if (title.equals(getString(R.string.acbutton_monitor))) {//选择同事监控
			CommonUtil.logEvent(this, "online_monitor");
			AppUtil.startActivityWithData(context, null, OLMonitorDialogActivity.class);
		}else if(title.equals(getString(R.string.acbutton_more))){//发现更多弹出窗口
			popupMenu.toggle(findViewById(R.id.viewPop)); 
			CommonUtil.logEvent(context, "discover_oper");
		}else if(title.equals(getString(R.string.weixin_insernum))){//微信接入上限
			weixinFragment.clickMainMenuHandler(R.id.main_menu_btn_personalinfo);
		}else if(title.equals(getString(R.string.acbutton_sysSetting))){//系统设置
			Intent settingIntent = new Intent(context, TestActivity.class);
			settingIntent.putExtra("title", getString(R.string.setting));
			startActivity(settingIntent);
		}
        return true; 
    }
    
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = false;
		// A menu key UP shows the exit dialog and consumes the event; other keys fall through to
		// the default handling.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_MENU: //弹出退出对话框
				new ExitDialog(context).show();
				ret = true;
				break;
			default:
				break;
			}
		}
		return (ret) ? ret : super.onKeyUp(keyCode, event);
	}
	
	@Override
	public boolean onQueryTextSubmit(String query) {
		Toast.makeText(this, "搜索的内容是: " + query, Toast.LENGTH_LONG).show();
		return true;
	}
	@Override
	public boolean onQueryTextChange(String input) {
		return false;
	}
	@Override
	public boolean onSuggestionSelect(int position) {
		return false;
	}
	@Override
	public boolean onSuggestionClick(int position) {
		// The adapter's cursor row at this position supplies the text shown in the toast.
		Cursor cursor = (Cursor)suggestionAdapter.getItem(position);
		String query = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
		Toast.makeText(this, "点击搜索结果: " + query, Toast.LENGTH_LONG).show();
		return true;
	}
	
	private class SuggestionAdapter extends CursorAdapter {
		public SuggestionAdapter(Context context, Cursor cursor) {
			// Flags 0 turn off the adapter's automatic requery; each row is a simple one-line text
			// view showing SUGGEST_COLUMN_TEXT_1.
			super(context, cursor, 0);
		}
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1,parent, false);
		}
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView tv1 = (TextView) view;
			String suggestText = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
			tv1.setText(suggestText);
		}
	}
	private void checkPcDownloadPrompt() {
		boolean isRequert = true;
		//每两周检测一次
		String isPcTime = SharedPrefsUtil.getValue(this, "ac_ispctime", "");
		CommonUtil.logInfo("msg", " isPcTime:  " + isPcTime);
		if(!CommonUtil.isEmpty(isPcTime)){
			Date dbTime = CommonUtil.parseDateTime(isPcTime);
			Date curTime = new Date();
			Calendar calendar=Calendar.getInstance();
			calendar.setTime(curTime);
			int sub = 0 - 10;
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			// The cutoff is midnight today minus 14 days (sub - 4 = -14). For example, if the last
			// check was 13 days ago it falls after the cutoff and the request is skipped; at 15
			// days it falls before and the request is made.
			calendar.add(Calendar.DAY_OF_YEAR, sub - 4);
			
			if (!dbTime.before(calendar.getTime())) {
				isRequert = false;
			}
		}
		CommonUtil.logInfo("msg", " isRequert:  " + isRequert);
		 
		if(isRequert) {
			new AsyncTask<Void, Void, Boolean>(){
				@Override
				protected Boolean doInBackground(Void... arg0) {
					try {
						KsMessage kms = (KsMessage)HttpManager.callCoreWithParams("ms_detect_login_pc", null);
						// Any code other than 8 raises ServerException, and the catch then returns
						// null.
						if(kms.getCode() != 8){
							throw new ServerException(kms.getCode());
						}
						Object obj = kms.getBean();
						if (obj instanceof Map) {
							HashMap<String,Object> retMap = (HashMap<String, Object>) obj;
							// The "loginedPc" value is read as text and turned into a boolean; a
							// bean that is not a map gives false.
							return CommonUtil.toBoolean(CommonUtil.toStr(retMap.get("loginedPc"))).booleanValue();
						}
						return false;
					} catch (Exception e) {
						CommonUtil.logError("引导下载PC版提示出错", e);
					}
					return null;
				}
				@Override
				protected void onPostExecute(Boolean resultObject) {
					super.onPostExecute(resultObject);
					// Any non-null answer restarts the two-week window; a failed call saves
					// nothing, so the next start asks again.
					if(resultObject != null){
						SharedPrefsUtil.putValue(MainActivity2014.this, "ac_ispctime",CommonUtil.formatDateTime(new Date()));
					}
					// Only a true answer schedules the notification, posted through MainHandler 60
					// s later; errors while showing it are discarded.
					if(CommonUtil.isTrue(resultObject)){
						//延迟60秒提示下载电脑版
						MainHandler.getInstance().postDelayed(new Runnable() {
							@Override
			                public void run() {
		                		try {
		                			NotificationHelper.getInstance().showNotification(SocketClient.getContext(),"Acme人工智能营销客服","为了让您体验更多功能,请下载电脑版");
								} catch (Exception e) {}
			                }      
			            }, 60000L); 
					}
					
				}
			}.execute();
		}
	}
	
	public void refreshMyselfTab() {
		// Forwards to the myself tab to refresh its voiceprint status.
		myselfFragment.refreshVoiceprintStatus();
	}
}
