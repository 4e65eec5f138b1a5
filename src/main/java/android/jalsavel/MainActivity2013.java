package android.jalsavel;

import android.comm.util.SharedPrefsUtil;
import android.app.ActivityManager;
import android.comm.exception.ServerException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.HtmlUtils;
import android.jalsavel.util.ServerApi;
import android.jalsavel.alert.MainHandler;
import android.jalsavel.alert.NotificationHelper;
import android.jalsavel.alert.VibratorHelper;
import android.jalsavel.chat.DialogController;
import android.jalsavel.socket.SocketClient;
import android.jalsavel.adapter.VisitorPageAdapter;
import android.jalsavel.model.GroupItem;
import android.jalsavel.model.VisitorItem;
import android.jalsavel.dialog.DialogUtil;
import android.jalsavel.dialog.ToastHelper;
import android.jalsavel.dialog.RadioListDialog;
import android.jalsavel.util.StorageUtil;
import android.jalsavel.zap.LoginActivity;
import android.jalsavel.zap.activity.PcCustomerInfoActivity;
import android.jalsavel.activity.setting.SystemSettingActivity;
import android.jalsavel.activity2013.ColleagueListView;
import android.jalsavel.activity.CountInfoActivity;
import android.jalsavel.activity.LastVisitorView;
import android.jalsavel.activity.LeaveWordView;
import android.jalsavel.activity.VisitorListView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.comm.LoginUserInfo;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.onlinecs.OcColleagueDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoMobileForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoSubForm;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jboss.netty.channel.Channel;

/**
 * new2013_mainpage.xml
 * */
public class MainActivity2013 extends BaseNotifyActivity implements ViewPager.OnPageChangeListener, TextView.OnEditorActionListener {
	
	private int currentTab, animationDuration, indicatorWidth, tabWidth;
    private View visitorListRefreshView, colleagueListRefreshView, mainMenuView;
    private RadioButton lastVisitorTab, visitorListTab, colleagueListTab, leaveWordTab;
    
    private RadioListDialog statusDialog;
    private ViewPager viewPager;
    private ImageView tabIndicator, myStatusIcon;
    private ImageView visitorTabAlert, colleagueTabAlert, leaveWordTabAlert;
    private LastVisitorView lastVisitorView;
    private VisitorListView visitorListView;
    private ColleagueListView colleagueListView;
    private LeaveWordView leaveWordView;
    private EditText searchEdit;
    private PopupWindow mainMenuPopup;
    
    /**
     * These are HashSets, so repeated messages from one visitor or colleague count once.
     * hasNoReadMsg is true when either set is non-empty.
     */
    private Set<Long> unreadVisitorRecIds;
    private Set<Integer> unreadColleagueIds;
    private ArrayList<View> pageViews;
    private boolean loggingOff = false;
    
    private static final int LAST_VISITOR_TAB_INDEX = 0;
	private static final int VISITOR_LIST_TAB_INDEX = 1;
	private static final int COLLEAGUE_TAB_INDEX = 2;
	private static final int LEAVE_WORD_TAB_INDEX = 3;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new2013_mainpage);
		// Clears a refresh flag left from an earlier run so the first onResume does not rebuild
		// the visitor list.
		SharedPrefsUtil.putValue(this, "isRefresh", false);
		registerMainActivity();
		initViews();
		// Must run after initViews, because the tab width is the screen width divided by
		// pageViews.size().
		initTabIndicator();
		// currentTab is set before setCurrentItem because onPageSelected reads it as the previous
		// tab when animating the indicator.
		currentTab = VISITOR_LIST_TAB_INDEX;
		visitorListTab.setChecked(true);
		viewPager.setCurrentItem(currentTab);
		showMyInfo();//显示个人信息
		// The service is started only when checkData passes and the service is not already
		// running.
		if(isLoggedIn()){//检查数据完整性          
			((KSApplication)getApplication()).setExited(false, "MainActivity2013 onCreate");
			if (!isServiceRunning()) {
				CommonUtil.logInfo("oc", "Service has not satrted!!!");
				startService(new Intent().setAction("android.jalsavel.service").setPackage(getPackageName()));
			}else{
				CommonUtil.logInfo("oc", "Service has satrted!!!");
			}	             
		}
      
	}

	/**
	 * 初始化控件
	 */
	private void initViews(){
		
		unreadVisitorRecIds = new HashSet<Long>();
		unreadColleagueIds = new HashSet<Integer>();
		
		//初始化滑动内容
		pageViews = new ArrayList<View>();
		View lastVisitorPageView = getLayoutInflater().inflate(R.layout.new2013_lastvisitor, null);
		View visitorListPageView = getLayoutInflater().inflate(R.layout.new2013_visitorlist, null);
		View colleagueListPageView = getLayoutInflater().inflate(R.layout.new2013_colleaguelist, null);
		View leaveWordPageView = getLayoutInflater().inflate(R.layout.new2013_leaveword, null);
		// The order here must match the *_TAB_INDEX constants: 0 recent visitors, 1 visitor list,
		// 2 colleagues, 3 leave words.
		pageViews.add(lastVisitorPageView);
		pageViews.add(visitorListPageView);
		pageViews.add(colleagueListPageView);
		pageViews.add(leaveWordPageView);
		
		lastVisitorView = (LastVisitorView)lastVisitorPageView.findViewById(R.id.lastVisitor);
		lastVisitorView.setVisibility(View.GONE);
		((TextView)lastVisitorPageView.findViewById(R.id.noRecordText)).setText("暂无最近联系访客");
		visitorListView = (VisitorListView)visitorListPageView.findViewById(R.id.visitorList);
		searchEdit = (EditText)visitorListPageView.findViewById(R.id.searchText);
		searchEdit.setOnEditorActionListener(this);
		colleagueListView = (ColleagueListView)colleagueListPageView.findViewById(R.id.colleagueList);
		leaveWordView = (LeaveWordView)leaveWordPageView.findViewById(R.id.leaveWord);
		((TextView)leaveWordPageView.findViewById(R.id.noRecordText)).setText("暂无访客留言记录");
		
		visitorListRefreshView = visitorListPageView.findViewById(R.id.refresh);
		visitorListRefreshView.setVisibility(View.GONE); 
		
		colleagueListRefreshView = colleagueListPageView.findViewById(R.id.refresh);
		colleagueListRefreshView.setVisibility(View.GONE);
		
		viewPager = (ViewPager)findViewById(R.id.pager);
		VisitorPageAdapter pageAdapter = new VisitorPageAdapter(pageViews);
		viewPager.setAdapter(pageAdapter);
		viewPager.setOnPageChangeListener(this);
		
		//初始化Tab选项卡
		lastVisitorTab = (RadioButton)findViewById(R.id.tabLastVisitor);
		visitorListTab = (RadioButton)findViewById(R.id.tabVisitorList);
		colleagueListTab = (RadioButton)findViewById(R.id.tabColleagueList);
		leaveWordTab = (RadioButton)findViewById(R.id.tabLeaveWord);
		
		visitorTabAlert = (ImageView)findViewById(R.id.tabVisitorListAlert);
		visitorTabAlert.setVisibility(View.GONE);
		colleagueTabAlert = (ImageView)findViewById(R.id.tabColleagueListAlert);
		colleagueTabAlert.setVisibility(View.GONE);
		leaveWordTabAlert = (ImageView)findViewById(R.id.tabLeaveWordAlert);
		leaveWordTabAlert.setVisibility(View.GONE);
		
	}
	
	private void registerMainActivity() {
	}
	
	/**
	 * 显示个人信息
	 */
	private void showMyInfo(){
		TextView nickNameText = (TextView)findViewById(R.id.myNickName);
		TextView signText = (TextView)findViewById(R.id.mySign);
		myStatusIcon = (ImageView)findViewById(R.id.myStatus);
		LoginUserInfo userInfo = getLoginStore().getCurrentLoginUser(this);
		nickNameText.setText(userInfo.getNickName());
		String sign = CommonUtil.toStr(userInfo.getSign()).trim();
		signText.setText(CommonUtil.isBlank(sign) ? "http://www.livechat.example" : sign);
	}
	
	/**
	 * 后台服务是否已在运行
	 */
	public boolean isServiceRunning(){
		ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service, and the class name match ignores case.
		for(ActivityManager.RunningServiceInfo info : activityManager.getRunningServices(Integer.MAX_VALUE)){
			if(KSService.class.getName().equalsIgnoreCase(info.service.getClassName())){
				return true;
			}
		}
		return false;
	}
		
	public void clickHandler(View buttonView){  
        try {            
			switch (buttonView.getId()) {
				case R.id.countInfo:
					Intent intent = new Intent(this, CountInfoActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					intent.putExtra("title", "统计信息");
					startActivity(intent);
					break;
				case R.id.myFace://个人中心
					openActivity(PcCustomerInfoActivity.class);
					break;
				case R.id.myStatus:
				case R.id.myNickName://状态切换
					if(getMyInfo()!=null){
						// A null status is treated as 4, which the status dialog lists as offline.
						int myStatus = getMyInfo().getStatus()==null?4:getMyInfo().getStatus();
						showStatusDialog(myStatus);         	
					}
					break;
				case R.id.cancleButton:
					// Clearing the text before searching resets the visitor filter to an empty
					// search.
					searchEdit.setText("");
					performSearch();
					break;
				case R.id.searchButton:
					performSearch();
					ToastHelper.showToast(this, "查询成功！");
					break;
			}
        }catch ( Exception e ) {
            CommonUtil.logError("主界面事件监听出错！", e);
        }
    }
	
	/**
	 * 切换我的状态
	 * @param status
	 */
	public void changeMyStatus(Integer status){
		// Does nothing before showMyInfo has looked up the icon. For values outside 1 to 4 the
		// icon is left unchanged.
		if(status==null||myStatusIcon==null){
			return;
		}
		switch(status){
    		case 1: myStatusIcon.setImageResource(R.drawable.status_online); break;
    		case 2: myStatusIcon.setImageResource(R.drawable.status_busy); break;
    		case 3: myStatusIcon.setImageResource(R.drawable.status_leave); break;
    		case 4: myStatusIcon.setImageResource(R.drawable.status_offline); break;
    	}
	}
	
	/**
	 * 设置访客姓名
	 * @param visitorForm
	 */
	public void changeVisitorName(TdVisitorInfoSubForm visitorForm){
		Long recId = visitorForm.getRecId();
		String visitorName = visitorForm.getVisitorName();
		lastVisitorView.updateVisitorName(recId, visitorName);
		visitorListView.updateVisitorName(recId, visitorName);
	}
	
	/**
	 * 提示新的同事消息(可能已被读过，但不移除闪烁)
	 */
	public void checkNewColleagueMsgAlert(Integer colleagueId){
		// The tab icon follows the unread set, which this method leaves unchanged. The item and
		// its group are flagged even if the message was already read.
		updateColleagueTabAlert();
		VisitorItem colleagueForm = colleagueListView.getChildItem(colleagueId);
		if(colleagueForm!=null){
			colleagueForm.setHasNewMsg(true);
			GroupItem colleagueGroup = colleagueListView.getGroup(colleagueForm.getGroupIndex());
			if(colleagueGroup!=null){
				colleagueGroup.setFlag(null);
			}
		}
		colleagueListView.refreshList();
	}
	
	/**
	 * 提示新的访客消息(可能已被读过，但不移除闪烁)
	 */
	public void checkNewMsgAlert(Long recId){
		updateVisitorTabAlert();
		VisitorItem visitor = visitorListView.findVisitorItem(recId);
		if(visitor!=null){
			visitor.setHasNewMsg(true);
		}
		visitorListView.refreshList();
	}
	
	/**
	 * 清除最近访客列表
	 */
	public void clearLastVisitors(){
		lastVisitorView.clearAndHide();
	}
	
	/**
	 * 清除等待接待访客
	 */
	public void clearLeavingVisitors(){
		visitorListView.clearLeftVisitors();
	}
	
	/**
	 * Returns true only when the message was counted as unread, and callers use this to decide on
	 * sound and notification. Message 52 is sent for every message whose visitor is in memory,
	 * read or not. Messages for visitors not in memory are dropped.
	 */
	private boolean handleVisitorMessage(TdDialogRecordForm visitorMsg){
		boolean playSound = false;
		try{
			Long recId = visitorMsg.getRecId();
			if(recId!=null){  			
	            TdVisitorInfoMobileForm visitorForm = getDataCache().getMobileVisitor(recId);
	            Message msg = new Message();
	            if(visitorForm!=null){
	            	Integer csId = visitorForm.getCurCsId();
	            	CommonUtil.logInfo("msg", "处理访客发给我的消息 recId:"+recId+"  curCsId:"+csId+"  myId:"+getMyCustomerId());
					// The message counts as unread when the visitor's curStatus is 4 or this agent
					// is the visitor's current agent.
					if(NumberUtils.isEqualsInt(visitorForm.getCurStatus(), 4) || NumberUtils.isEqualsInt(csId, getMyCustomerId())){
						unreadVisitorRecIds.add(recId);
						msg.what = 54;
						msg.obj = recId;
						MainHandler.getInstance().send(msg);
						playSound = true;		               
		            }
            		Message msg2 = new Message();
					msg2.what = 52;
					msg2.obj = visitorMsg;
					MainHandler.getInstance().send(msg2);
	            } 				
			}
		} catch ( Throwable e ) {
	        CommonUtil.logError("处理访客发给我的消息", e);
	    }
		return playSound;
	}
	
	/**
	 * 打开Activity
	 * */
	private void openActivity(Class<?> pClass){
		startActivity(new Intent(this, pClass).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION));
        
    }
	
	/**
	 * 是否有未接待或未读消息
	 */
	public Boolean hasNoReadMsg(){
		return (unreadVisitorRecIds.size()+unreadColleagueIds.size())>0;
	}
	
	/**
	 * 是否有未读同事消息
	 */
	public Boolean hasNoReadColleagueMsg(Integer colleagueId){
		return colleagueId==null?false:unreadColleagueIds.contains(colleagueId);
	}
	
	/**
	 * 是否有新消息提醒
	 */
	public Boolean hasNoReadMsg(Long recId){
        return recId==null?false:unreadVisitorRecIds.contains(recId);
	}
	
	/**
	 * 服务器重联，继续走完会话消息链
	 */
	public void dealReconnNewVisitorMessages(List<TdDialogRecordForm> sessions){
		try {
			boolean playSound = false;
			TdDialogRecordForm lastMessage = null;
			// Only msgType 12 records are processed. lastMessage ends as the last such record and
			// supplies the notification text. A null list raises an exception, which the catch
			// below logs.
			for (TdDialogRecordForm msgForm : sessions) {
				if (msgForm != null) {
					if (NumberUtils.isEqualsInt(msgForm.getMsgType(), 12)) {
						// handleVisitorMessage runs for every message, and playSound stays true
						// once any of them returns true.
						if (handleVisitorMessage(msgForm)) {
							playSound = true;
						}
						lastMessage = msgForm;
					}
				}
			}
			CommonUtil.logInfo("oc", "处理重连后新下载访客对话记录 canPlay:" + playSound + "  lastRecord:" + lastMessage);
			// Sound, vibration and one notification fire once per batch, not once per message.
			// Vibration is on when the pref has never been set.
			if (playSound) {
				if (visitorListView != null) {
					visitorListView.alert("newViMsg");
					if (SharedPrefsUtil.getValue(this, "sas_shakeAlert", true)) {
						VibratorHelper.vibrate(this, 1000L);
					}
				}
				NotificationHelper.getInstance().showMessageNotification(this, lastMessage.getRecId(), HtmlUtils.toPlainText(lastMessage.getRecContent()), 0);
			}		
		}catch ( Exception e ) {
	        CommonUtil.logError("处理客服断线重连后，新下载到的对话记录出错！", e);
	    }
	}
	
	/**
	 * 服务器重联，继续走完会话消息链
	 */
	public void dealReconnNewColleagueMessages(List<OcColleagueDialogRecordForm> sessions){
		// Returns early on a null or empty list, because the sound and notification below need at
		// least one record.
		if(sessions==null||sessions.size()==0){
			return ;
		}
		try {
			OcColleagueDialogRecordForm notifyMsg = null;
			for (OcColleagueDialogRecordForm msgForm : sessions) {
	   			if(msgForm != null){
	   				notifyColleagueMessage(msgForm);
	   				notifyMsg = msgForm;
	   			}
	   		}
			   		
			if(colleagueListView!=null){
				colleagueListView.notifyNewMessage();
				if(SharedPrefsUtil.getValue(this, "sas_shakeAlert", true)){
					VibratorHelper.vibrate(this, 1000L);
				}
			}
            NotificationHelper.getInstance().showMessageNotification(this, notifyMsg.getSenderId(), HtmlUtils.toPlainText(notifyMsg.getRecContent()), 3);
		}catch ( Exception e ) {
	        CommonUtil.logError("处理断线重连后，新下载的同事记录出错", e);
	    }
	}
	
	/**
	 * 显示状态切换弹出框
	 * @param myStatus
	 */
	public void showStatusDialog(int myStatus){
		try {  
			CommonUtil.logInfo("vc", "showStatusDialog - value:"+myStatus);
			// The dialog is built once and reused, and later calls only preselect myStatus.
			if(statusDialog == null){
				statusDialog = new RadioListDialog(this, getString(R.string.oc_status_title)){
					
					@Override
					public List<Map<String, Object>> loadItems(){
						List<Map<String, Object>> items = new ArrayList<Map<String,Object>>();
						
						Object[][] listItems = {
								{R.drawable.status_online, 1, MainActivity2013.this.getString(R.string.oc_status_online)},
								{R.drawable.status_busy, 2, MainActivity2013.this.getString(R.string.oc_status_busy)},
								{R.drawable.status_leave, 3, MainActivity2013.this.getString(R.string.oc_status_leave)},
								{R.drawable.status_offline, 4, MainActivity2013.this.getString(R.string.oc_status_offline)}
							};
						
						for (int i = 0; i < listItems.length; i++) {
							Object[] listItem = listItems[i];
							Map<String, Object> item = new HashMap<String, Object>();
							
							// RadioListDialog reads the keys numIcon, num and numLabel for each row.
							item.put("numIcon", listItem[0]);
							item.put("num", listItem[1]);
							item.put("numLabel", listItem[2]);							
							
							items.add(item);
						}
						
						return items;
					}
	
					@Override
					public void onItemSelected(Integer value, Object tag) {
						switch(value){
                        	case 1: CommonUtil.logInfo("socket", "点击上线");dismissDialog(false); DialogController.getInstance().changeStatus(1);break;
                        	case 2: CommonUtil.logInfo("socket", "点击忙碌");dismissDialog(false); DialogController.getInstance().changeStatus(2);break;
                        	case 3: CommonUtil.logInfo("socket", "点击离开");dismissDialog(false); DialogController.getInstance().changeStatus(3);break;
                        	// Choosing offline switches account instead of sending a status
                        	// change.
                        	case 4: CommonUtil.logInfo("socket", "点击离线");dismissDialog(false); DialogUtil.confirmAccountLogout(MainActivity2013.this);break;
                        }
					}	    			
	    		};
			}
			
			statusDialog.showSelectDialog(myStatus);			
        } catch ( Throwable e ) {
            CommonUtil.logError("显示状态框", e);
        }
	}
	
	/**
	 * 通知同事消息(数据去重，重复消息会被自动忽略)
	 */
	private void notifyColleagueMessage(OcColleagueDialogRecordForm colleagueMsg){
		try {
			Integer senderId = colleagueMsg.getSenderId();
			if(senderId!=null){
				unreadColleagueIds.add(senderId);
				
				Message msg = new Message();
				msg.what = 68;
				msg.obj = senderId;
				MainHandler.getInstance().send(msg);
				
				Message msg2 = new Message();
				msg2.what = 69;
				msg2.obj = colleagueMsg;
				MainHandler.getInstance().send(msg2);
			}
		}catch ( Throwable e ) {
	        CommonUtil.logError("处理访客发给我的消息", e);
	    }
	}
	
	/**
     * 刷新列表
     * */
    public void refreshVisitorList(Map<Long, Map<String,Object>> onlineRecIds){   
        hideVisitorListRefreshView(); 
        
        Map<Long,TdVisitorInfoMobileForm> allVisitorForm = getDataCache().getMobileVisitorMap();  
        
        Date time = new Date();
        Set<Long> cacheRecIds = allVisitorForm.keySet();
        Set<Long> newRecIds = onlineRecIds.keySet(); 
        //需要重新下载的访客
        Set<Long> reloadRecIds = new HashSet<Long>();
        //不需要重新下载的访客
        Set<Long> keepRecIds = new HashSet<Long>();
        // Splits the server's online recIds against the local cache. For example, cache {1,2,3}
        // and server {2,3,4} give keep {2,3} and reload {4}, and recId 1 is left for the next loop
        // as no longer online.
        for(Long newRecId : newRecIds){
            if(cacheRecIds.contains(newRecId)){
                keepRecIds.add(newRecId);
            }else{
                reloadRecIds.add(newRecId);
            }
        }
		        
        CommonUtil.logInfo("oc", "刷新对话列表步骤一 本地内存key："+cacheRecIds);
        CommonUtil.logInfo("oc", "刷新对话列表步骤一 服务器返回key："+newRecIds);
        CommonUtil.logInfo("oc", "刷新对话列表步骤一 需要重新下载的访客："+reloadRecIds);
        CommonUtil.logInfo("oc", "刷新对话列表步骤一 不需要重新下载的访客："+keepRecIds);
        
        // Every cached visitor the server no longer lists loses its serving agent and gets
        // curStatus 6. Its tree rows are updated only when the memory service no longer holds the
        // visitor.
        for(Long recId : cacheRecIds){           
            if(!keepRecIds.contains(recId)){
                TdVisitorInfoMobileForm visitorForm = allVisitorForm.get(recId);
                if(visitorForm!=null){
                	visitorForm.setCurCsId(null);
                	visitorForm.setCurStatus(6);
                    if(getDataCache().getMobileVisitor(recId)==null){
                        updateTreeVisitor(new Long[]{recId, 0L});
                    }
                }
            }
        }//for-end     
    	
        if(keepRecIds!=null&&keepRecIds.size()!=0){        	
        	//本地有，还在线
            for(Long recId : keepRecIds){
                TdVisitorInfoMobileForm visitorForm = allVisitorForm.get(recId);//本地
                if(visitorForm != null){
                	Map<String, Object> onlineRec = onlineRecIds.get(recId);//在线
                	Integer localCurStatus = visitorForm.getCurStatus();
                	// The server map's values must be Integer or null here. Any other type fails
                	// the cast, and the exception leaves this method.
                	Integer remoteCurStatus = (Integer)onlineRec.get("curStatus");
                	Integer localCurCsId = visitorForm.getCurCsId();
                	Integer remoteCurCsId = (Integer)onlineRec.get("curCsId");
                	CommonUtil.logInfo("oc", "刷新对话列表步骤一 访客"+recId+" 本地状态："+localCurStatus+" 服务器状态："+remoteCurStatus+"  本地接待客服："+localCurCsId+"  服务器接待客服："+remoteCurCsId);
                	//状态或接待客服不一致
                    if(!NumberUtils.isEqualsInt(localCurStatus, remoteCurStatus) || !NumberUtils.isEqualsInt(localCurCsId, remoteCurCsId)){
                    	CommonUtil.logInfo("oc", "刷新对话列表步骤一 访客"+recId+" 修正对话列表状态");
                    	visitorForm.setCurStatus(remoteCurStatus);
                        visitorForm.setCurCsId(remoteCurCsId);
                        
                        visitorForm.setLeaveTime(time);
                        updateTreeVisitor(new Long[]{recId, 0L});
                    }
                }
            }
        }
        
        if(reloadRecIds!=null&&reloadRecIds.size()!=0){
        	// Builds a comma list with no trailing comma, so {7,9,12} gives "7,9,12". HashSet
        	// order is unspecified, so the ids may come out in any order.
        	StringBuffer loadRecIdsStr = new StringBuffer();                
            int z = 0;
            for(Long recId : reloadRecIds){
            	loadRecIdsStr.append(recId);
                z++;
                if(z<reloadRecIds.size()){
                    loadRecIdsStr.append(',');
                }
            }
            DialogController.getInstance().refreshOnlineDialogList(false, loadRecIdsStr.toString());
        }
    }
    
	/**
     * 自定义菜单主View
     */
	private void toggleMainMenu(){
		try {
			// The first call builds the popup and shows it, and later calls toggle it.
			if(mainMenuPopup == null){
				mainMenuView = getLayoutInflater().inflate(R.layout.main_menu,null);
				//处理popWindow 显示内容
				mainMenuView.setFocusable(true);
				mainMenuView.setFocusableInTouchMode(true);
				
                //监听菜单的关闭事件
				mainMenuView.setOnKeyListener(new View.OnKeyListener() {
		            @Override
		            public boolean onKey(View v, int keyCode, KeyEvent event) {
		          			
		               if ((event.getKeyCode() == KeyEvent.KEYCODE_MENU)&&
		            		   (event.getAction() == KeyEvent.ACTION_DOWN)&&
		            		   (event.getRepeatCount() == 0) ) {
		            	   mainMenuPopup.dismiss();
		               }
		               // Returning false lets the key event continue to other handlers.
		               return false;
		            }
				});
				
				mainMenuPopup = new PopupWindow(mainMenuView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
				// PopupWindow needs a background drawable, even a fully transparent one, to
				// dismiss on outside touches and the back key.
				mainMenuPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
				//设置Bar的动画效果
				mainMenuPopup.setAnimationStyle(R.style.main_menu_PopupAnimation);
				mainMenuPopup.setOutsideTouchable(true);
				
				updateMainMenu();
			}else{
				if(mainMenuPopup.isShowing()){
					mainMenuPopup.dismiss();
				}else{
					updateMainMenu();
				}
			}
        } catch ( Throwable e ) {
            CommonUtil.logError("自定义菜单主View", e);
        }
	}
	
	private void updateMainMenu(){
		ImageView sys_img = (ImageView)mainMenuView.findViewById(R.id.main_menu_btn_sys_img);
		TextView sys_txt = (TextView)mainMenuView.findViewById(R.id.main_menu_btn_sys_text);
		ImageView pi_img = (ImageView)mainMenuView.findViewById(R.id.main_menu_btn_personalinfo_img);
		TextView pi_txt = (TextView)mainMenuView.findViewById(R.id.main_menu_btn_personalinfo_text);
		
		// Only the first button's icon and label depend on the tab: clear for recent visitors,
		// reload or refresh for the others.
		switch (currentTab) {
			case LAST_VISITOR_TAB_INDEX:
				sys_img.setBackgroundResource(R.drawable.main_menu_delete);
				sys_txt.setText("清除列表");
				pi_img.setBackgroundResource(R.drawable.main_menu_personalinfo);
				pi_txt.setText("个人信息");
				break;
			case VISITOR_LIST_TAB_INDEX:
				sys_img.setBackgroundResource(R.drawable.main_menu_reload);
				sys_txt.setText("刷新列表");
				pi_img.setBackgroundResource(R.drawable.main_menu_personalinfo);
				pi_txt.setText("个人信息");
				break;
			case COLLEAGUE_TAB_INDEX:
				sys_img.setBackgroundResource(R.drawable.main_menu_reload);
				sys_txt.setText("刷新列表");
				pi_img.setBackgroundResource(R.drawable.main_menu_personalinfo);
				pi_txt.setText("个人信息");
				break;
			case LEAVE_WORD_TAB_INDEX:
				sys_img.setBackgroundResource(R.drawable.main_menu_reload);
				sys_txt.setText("刷新留言");
				pi_img.setBackgroundResource(R.drawable.main_menu_personalinfo);
				pi_txt.setText("个人信息");
				break;
		}
		
		mainMenuPopup.showAtLocation(viewPager, Gravity.BOTTOM, 0, 0);
		mainMenuPopup.update();
	}
	
	public void clickMainMenuHandler(View view){
        try {
        	// This handler is reached only from the menu's own buttons, so the popup exists by
        	// then.
        	mainMenuPopup.dismiss();
        	switch(view.getId()){
        	
        	
        		case R.id.main_menu_btn_sys:
        			switch (currentTab) {
    					case LAST_VISITOR_TAB_INDEX:
    						CommonUtil.logInfo("oc", "点击菜单-清除列表");
    						lastVisitorView.clearAndHide();
    						break;
    					case VISITOR_LIST_TAB_INDEX:
    						CommonUtil.logInfo("oc", "点击菜单-刷新列表");
    						// Refresh requests are skipped when there is no network, and no
    						// message is shown.
    						if(CommonUtil.isNetworkAvailable(this)){
    							DialogController.getInstance().refreshVisitorInfo();
    						}
    						break;
    					case COLLEAGUE_TAB_INDEX:
    						CommonUtil.logInfo("oc", "点击菜单-刷新列表");
    						if(CommonUtil.isNetworkAvailable(this)){
    							colleagueListView.loadData();
    						}
    						break;
    					case LEAVE_WORD_TAB_INDEX:
    						CommonUtil.logInfo("oc", "点击菜单-刷新留言");
    						leaveWordView.reload();
    						break;
        			}
        			break;
        		case R.id.main_menu_btn_personalinfo:
        			CommonUtil.logInfo("oc", "点击菜单-个人信息");
        			openActivity(PcCustomerInfoActivity.class);
        			break;
        		case R.id.main_menu_btn_help:
        			CommonUtil.logInfo("oc", "点击菜单-设置与更新");
        			openActivity(SystemSettingActivity.class);
        			break;
        		case R.id.main_menu_btn_switchaccount:
        			CommonUtil.logInfo("oc", "点击菜单-切换账号");
        			DialogUtil.confirmAccountLogout(this);
        			break;
        		case R.id.main_menu_btn_exit:
        			CommonUtil.logInfo("oc", "点击菜单-退出系统");
        			DialogUtil.confirmAppExit(this);
        			break;
        	}

        } catch ( Throwable e ) {
            CommonUtil.logError("点击菜单事件处理", e);
        }
	}
	
	/**
	 * 添加新访客消息（发给我的消息）
	 */
	public void dealNewVisitorMessage(TdDialogRecordForm visitorMsg){
		try{			
			Long recId = visitorMsg.getRecId();
			if(recId!=null){  
				CommonUtil.logInfo("msg", "处理访客发给我的消息 recId:"+recId);
				Integer senderId = visitorMsg.getCustomerId();
				Message msg = new Message();
	            TdVisitorInfoMobileForm visitorForm = getDataCache().getMobileVisitor(recId);
	            if(visitorForm != null){
					// This compares the message's customerId with my customerId. The reconnect
					// path instead compares the visitor's current agent with my id.
					if(NumberUtils.isEqualsInt(visitorForm.getCurStatus(), 4) || NumberUtils.isEqualsInt(senderId, getMyInfo().getCustomerId())){
						unreadVisitorRecIds.add(recId);
						msg.what = 54;
						msg.obj = recId;
						MainHandler.getInstance().send(msg);
						
						if(visitorListView!=null){
							visitorListView.alert("newViMsg");
							if(SharedPrefsUtil.getValue(this, "sas_shakeAlert", true)){
								VibratorHelper.vibrate(this, 1000L);
							}
						}
						
						//处理忙碌自动回复
						sendBusyAutoReply(recId);
						
	                    NotificationHelper.getInstance().showMessageNotification(this, recId, HtmlUtils.toPlainText(visitorMsg.getRecContent()), 0);
	                }
            		Message msg2 = new Message();
					msg2.what = 52;
					msg2.obj = visitorMsg;
					MainHandler.getInstance().send(msg2);
	            }
			}
		}catch ( Throwable e ) {
	        CommonUtil.logError("处理访客发给我的消息", e);
	    }
	}
	
	/**
	 * 添加同事监控发给访客的消息
	 */
	public void dealNewCustomerMessage(TdDialogRecordForm visitorMsg){
		CommonUtil.logInfo("msg", "处理同事监控发给访客的消息");
		Message msg2 = new Message();
		msg2.what = 52;
		msg2.obj = visitorMsg;
		MainHandler.getInstance().send(msg2);
	}
	
	/**
	 * 发送忙碌自动回复消息
	 */
	private void sendBusyAutoReply(Long recId) throws InterruptedException{
		TdVisitorInfoMobileForm visitorForm = getDataCache().getMobileVisitor(recId);
		if(visitorForm != null){
			Integer myStatus = getMyInfo().getStatus();
			if(NumberUtils.isEqualsInt(myStatus, 2)||NumberUtils.isEqualsInt(myStatus, 3)){
				if(NumberUtils.isEqualsInt(getMyInfo().getCustomerId(), visitorForm.getCurCsId())){
					if(NumberUtils.isEqualsInt(visitorForm.getCurStatus(), 1)){
						final Context ctx = this;
						boolean isOpenAutoReply = SharedPrefsUtil.getValue(ctx, "ar_busyResponse_on", true);
						if(isOpenAutoReply){
							// Blocks the calling thread for 800 ms before composing the reply.
							Thread.sleep(800L);
							String content = SharedPrefsUtil.getValue(ctx, "ar_busyResponse", getString(R.string.ar_busyResponseDefault));
							if(!CommonUtil.isEmpty(content)){
								DialogController chatServiceManger = DialogController.getInstance();
								TdDialogRecordForm d = chatServiceManger.sendVisitorMessage(recId, content);
								
								Message msg = new Message();
								msg.what = 52;
								msg.obj = d;
								MainHandler.getInstance().send(msg);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * 添加系统发给我的消息
	 */
	public void dealNewSystemMessage(TdDialogRecordForm atomMsg){
		CommonUtil.logInfo("msg", "处理系统发给我的消息");
		Message msg = new Message();
		msg.what = 52;
		msg.obj = atomMsg;
		MainHandler.getInstance().send(msg);
	}
	
	/**
	 * 添加新同事消息（发给我的消息）
	 */
	public void dealNewColleagueMessage(OcColleagueDialogRecordForm colleagueMsg, int msgType){
		try{
			Integer senderId = colleagueMsg.getSenderId();
			if(senderId!=null){
				CommonUtil.logInfo("msg", "处理同事发给我的消息 senderId:"+senderId);
				
				unreadColleagueIds.add(senderId);
				
				Message msg = new Message();
				msg.what = 68;
				msg.obj = senderId;
				MainHandler.getInstance().send(msg);
				
				Message msg2 = new Message();
				msg2.what = 69;
				msg2.obj = colleagueMsg;
				MainHandler.getInstance().send(msg2);
				
				// Vibrates when the shake pref is on (default on), or for msgType 26 even when it
				// is off. Nothing plays when the list view is null.
				if(colleagueListView!=null){
					colleagueListView.notifyNewMessage();
					if(SharedPrefsUtil.getValue(this, "sas_shakeAlert", true)){
						VibratorHelper.vibrate(this, 1000L);
					}else if(msgType == 26){
						VibratorHelper.vibrate(this, 1000L);
					}
				}
	
                NotificationHelper.getInstance().showMessageNotification(this, senderId, HtmlUtils.toPlainText(colleagueMsg.getRecContent()), 3);
			}
		}catch ( Throwable e ) {
	        CommonUtil.logError("处理访客发给我的消息", e);
	    }
	}
	
	/**
	 * 新初始化的同事消息
	 */
	public void initColleagueMsg(List<OcColleagueDialogRecordForm> colleagueMsgs){	
		// Only senders already in the colleague list are flagged and counted as unread. Other
		// senders are ignored and do not light the tab.
		for(OcColleagueDialogRecordForm cMsg : colleagueMsgs){
			Integer senderId = cMsg.getSenderId();
			if(senderId!=null){
				VisitorItem colleagueForm = colleagueListView.getChildItem(senderId);
				if(colleagueForm!=null){
					colleagueForm.setHasNewMsg(true);
					unreadColleagueIds.add(senderId);
				}
			}
		}
		updateColleagueTabAlert();
		colleagueListView.refreshList();
	}
	
	/**
	 * 初始化访客与同事列表
	 */
	public void initTreeVisitor(){
		lastVisitorView.reloadVisitors();
		visitorListView.loadVisitors();
		colleagueListView.loadData();
	}
	
	
	/**
	 * 注销退出
	 */
	public void logoffApp(){
		clearAllData();
		StorageUtil.clearCacheDir();
    	// Disconnect is attempted only when a network is available.
    	if(CommonUtil.isNetworkAvailable(this)){
			SocketClient.getInstance().close();
		}
    	Intent broadcast = new Intent();
		broadcast.setAction("ExitApp");
		sendBroadcast(broadcast);
		
		startActivity(new Intent(this, LoginActivity.class));
		// Stops onUserLeaveHint from sending the background notification while logging off.
		loggingOff = true;
		((KSApplication)getApplication()).setExited(true, "MainActivity logoffApp");	
		super.finish();
	}
	
	/**
	 * 清楚登陆过程中的内存数据
	 * */
	private void clearAllData(){
		if(getDataCache()!=null){
			getDataCache().clearAll();
		}
		if(getRecordDao()!=null){
			getRecordDao().deleteAllOnlineRecords();
		}
		lastVisitorView.clearItems();
		visitorListView.clearVisitors();
		colleagueListView.clearAll();
		leaveWordView.clearItems();
	}
	
	/**
	 * 移除访客未读消息数字提醒
	 */
	public void removeAlertSet(Long recId){
		// Neither the tab icon nor the list adapter is refreshed here.
		unreadVisitorRecIds.remove(recId);//移除该访客及联系人列表新消息数字提醒
		VisitorItem visitor = visitorListView.findVisitorItem(recId);//移除访客闪烁
		if(visitor!=null){
			visitor.setHasNewMsg(false);
		}
	}
	
	/**
	 * 移除同事未读消息数字提醒
	 */
	public void removeAlertSetColleague(Integer colleagueId){
		unreadColleagueIds.remove(colleagueId);//移除该同事及联系人列表新消息数字提醒
		VisitorItem colleagueForm = colleagueListView.getChildItem(colleagueId);//移除同事闪烁
		if(colleagueForm!=null){
			colleagueForm.setHasNewMsg(false);
		}
	}
	
	/*--------------------显示分页tab-------------------*/
	
	/**
	 * 初始化分页tab
	 */
	private void initTabIndicator(){
		animationDuration = 200;
    	indicatorWidth = CommonUtil.dpToPx(this, 55);
    	DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Example: a 1080 px wide screen gives tabWidth 270. With 55 dp at density 2 the indicator
		// is 110 px, and its leftMargin is (270-110)/2 = 80, which centres it under tab 0.
		tabWidth = dm.widthPixels/pageViews.size();
		
		RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.topLayout);
		// Removes any earlier indicator so repeated calls from onConfigurationChanged do not stack
		// views.
		topLayout.removeView(tabIndicator);
		tabIndicator = new ImageView(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(indicatorWidth, CommonUtil.dpToPx(this, 3));
		lp.leftMargin = (tabWidth-indicatorWidth)/2;
		lp.bottomMargin = CommonUtil.dpToPx(this, 2);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		tabIndicator.setBackgroundColor(Color.WHITE);
		tabIndicator.setLayoutParams(lp);
		topLayout.addView(tabIndicator);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
	 	super.onConfigurationChanged(newConfig);
    	//监听横竖屏切换
     	if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
     		CommonUtil.logInfo("oc", "当前横屏");
     	}else if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
     		CommonUtil.logInfo("oc", "当前竖屏");
     	}
     	
     	// The screen width changes on rotation, so the indicator is rebuilt and moved to
     	// currentTab*tabWidth. For tab 2 with 270 px tabs, that shifts it 540 px.
     	initTabIndicator();
     	Animation translateAnimation = new TranslateAnimation(0f, currentTab*tabWidth, 0, 0);
     	translateAnimation.setFillAfter(true);
     	translateAnimation.setDuration(animationDuration);
     	tabIndicator.startAnimation(translateAnimation);
     	
	}

	@Override
	public void onPageSelected(int index) {
		// currentTab still holds the previous page here and is updated only at the end. Going from
		// page 1 to page 3 with tabWidth 270 animates from 270 to 810 px, and fillAfter keeps the
		// indicator there.
		Animation translateAnimation = new TranslateAnimation(currentTab*tabWidth, index*tabWidth, 0, 0);		
		
		//判断上一个
		RadioButton preTab = null;
		if(currentTab == LAST_VISITOR_TAB_INDEX){
			preTab = lastVisitorTab;
		}else if(currentTab == VISITOR_LIST_TAB_INDEX){
			preTab = visitorListTab;
		}else if(currentTab == COLLEAGUE_TAB_INDEX){
			preTab = colleagueListTab;
		}else if(currentTab == LEAVE_WORD_TAB_INDEX){
			preTab = leaveWordTab;
		}
		if(preTab!=null){
			preTab.setTextColor(getResources().getColor(R.color.blue_gray));
		}
		
		//判断当前
		RadioButton thisTab = null;
		if(index == LAST_VISITOR_TAB_INDEX){
			thisTab = lastVisitorTab;
		}else if(index == VISITOR_LIST_TAB_INDEX){
			thisTab = visitorListTab;
			if(CommonUtil.sdkVersion >= 11){
				visitorListView.refreshList();
			}
		}else if(index == COLLEAGUE_TAB_INDEX){
			thisTab = colleagueListTab;
		}else if(index == LEAVE_WORD_TAB_INDEX){
			thisTab = leaveWordTab;
			// Leave-word data is loaded when the tab is opened, and the tab alert is cleared.
			leaveWordView.initIfNeeded();
			leaveWordTabAlert.setVisibility(View.GONE);//先简单处理
		}
		if(thisTab!=null){
			thisTab.setChecked(true);
			thisTab.setTextColor(Color.WHITE);
		}
		
		viewPager.performClick();
		
		translateAnimation.setFillAfter(true);
     	translateAnimation.setDuration(animationDuration);
     	tabIndicator.startAnimation(translateAnimation);
     	currentTab = index;
     	hideKeyboard();
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public void onPageScrollStateChanged(int state) {}
	
	/**
	 * 点击导航事件
	 * @param view
	 */
	public void tabClickHandler(View view){		
		// Unknown ids fall back to the first tab.
		int targetTab = LAST_VISITOR_TAB_INDEX;//默认值
		switch(view.getId()){
			case R.id.tabLastVisitor: targetTab = LAST_VISITOR_TAB_INDEX; break;
			case R.id.tabVisitorList:
				targetTab = VISITOR_LIST_TAB_INDEX; 
				if(CommonUtil.sdkVersion >= 11){
					visitorListView.refreshList();
				}
				break;
			case R.id.tabColleagueList: targetTab = COLLEAGUE_TAB_INDEX; break;
			case R.id.tabLeaveWord: targetTab = LEAVE_WORD_TAB_INDEX; break;
		}
		Animation translateAnimation = new TranslateAnimation(currentTab*tabWidth, targetTab*tabWidth, 0, 0);
		viewPager.setCurrentItem(targetTab);
		translateAnimation.setFillAfter(true);
     	translateAnimation.setDuration(animationDuration);
     	tabIndicator.startAnimation(translateAnimation);
     	currentTab = targetTab;
	}
	
	/**
	 * 更新访客列表提示
	 */
	private void updateVisitorTabAlert(){
		if(unreadVisitorRecIds.size()>0){
			visitorTabAlert.setVisibility(View.VISIBLE);
		}else{
			visitorTabAlert.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 更新同事列表提示
	 */
	private void updateColleagueTabAlert(){
		if(unreadColleagueIds.size()>0){
			colleagueTabAlert.setVisibility(View.VISIBLE);
		}else{
			colleagueTabAlert.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 点击并执行查询
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		performSearch();
		ToastHelper.showToast(this, "查询成功！");
		// Returns true for every editor action, so the IME's default handling never runs.
		return true;
	}
	
	private void performSearch(){
		String searchText = searchEdit.getText().toString().trim();
		// The list is rebuilt only when setSearchText reports a change.
		boolean reReloadData = visitorListView.updateSearchKeyword(searchText);
		if(reReloadData){
			visitorListView.refreshVisitors();
		}
		hideKeyboard();//手动关闭软键盘
	}
	
	/**
	 * 刷新同事列表
	 */
	public void refreshColleagueList(){
		hideColleagueListRefreshView();
		colleagueListView.loadData();
	}
	
	/**
	 * 刷新访客颜色
	 */
	public void refreshVisitorColor(){
		visitorListView.updateStatuses();
	}

	/**
	 * 更新同事列表
	 */
	public void updateTreeColleague(Integer colleagueId) {
		colleagueListView.updateCustomerStatus(colleagueId);
	}

	/**
	 * 更新访客列表
	 * @param recIds
	 */
	public void updateTreeVisitor(Long[] recIds){
		lastVisitorView.updateVisitorRecord(recIds);
		visitorListView.replaceVisitor(recIds);
	}
	
	/**
	 * 删除留言
	 * @param leaveId
	 */
	
	public void doDelete(Long leaveId) {
		showLoading(true);
		if(leaveId != null){
			new AsyncTask<Long, Void, Boolean>(){
	
	            @Override
	            protected Boolean doInBackground(Long... leaveIdss) {	
	            	try {
	            		// Waits 1 s before the request, and any result code other than 8 is
	            		// treated as a failure.
	            		CommonUtil.sleep(1000L);
	            		CommonUtil.logInfo("在线留言", "删除留言的记录");
	                    Map<String, Object> data = new HashMap<String, Object>();
	                    data.put("leaveIds", leaveIdss[0]);
	                    KsMessage loginMessage = (KsMessage) ServerApi.request("oc_lw_delete", data);
	                    if (loginMessage.getCode() != 8) {
	                        throw new ServerException(loginMessage.getCode());
	                    }
	                    // Reports failure when the activity is finishing, so onPostExecute leaves
	                    // the list alone.
	                    return !isFinishing();
	                } catch ( Throwable e ) {
						showError(e);
	                    CommonUtil.logError("删除在线留言出错",e);
	                    return false;
	                }finally {
	                	if(!isFinishing()){
	                		showLoading(false);
	                	}
	                }
	            }                    
	            @Override
	            protected void onPostExecute(Boolean success) {
	                super.onPostExecute(success);	
	                if(CommonUtil.isTrue(success)){
	                	ToastHelper.showToast(MainActivity2013.this, "删除成功！");
	                	// The row is removed from the list only after the server confirms the
	                	// delete.
	                	leaveWordView.removeItem(leaveId);
	                }
	            }
	        }.execute(leaveId);
		}
	}
	
	/**
	 * 主界面退出
	 */
	public void exitApp(){
    	try {
    		clearAllData();
    		if(CommonUtil.isNetworkAvailable(this)){
    			SocketClient.getInstance().close();
    		}
    		stopService(new Intent("android.jalsavel.service").setPackage(getPackageName()));
			Intent broadcast = new Intent();
    		broadcast.setAction("ExitApp");
    		sendBroadcast(broadcast);
    		
    		super.finish();
    		// Killing the process ends everything after finish, including anything still queued on
    		// the main thread.
    		android.os.Process.killProcess(android.os.Process.myPid());    //获取PID   
    	} catch ( Throwable e ) {
            CommonUtil.logError("退出系统出错！", e);
        }
    }
	
	/**
	 * 删除所有对话记录
	 */
	public void deleteAllDialogRecord(){
		if(getRecordDao()!=null){
			getRecordDao().deleteAllOnlineRecords();
		}
	}
	
	/**
	 * 删除所有常用语
	 */
	public void deleteAllCommonWord(){
		if(getRecordDao()!=null){
			getRecordDao().deleteAllCommonLangs();
		}
		SharedPrefsUtil.removeKeyLike(this, "cw_updateTime");
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
    	boolean resVal = true;
    	// Back key events never reach super, so back never finishes this activity. Repeats and
    	// key-up events return true and are consumed.
    	if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
    		if((event.getAction() == KeyEvent.ACTION_DOWN)&&(event.getRepeatCount() == 0)){     			
    	    	CommonUtil.logInfo("oc", "当前按下了KEYCODE_BACK:"+isSpecialDevice());
    	    	if(isSpecialDevice()){
    	    		DialogUtil.confirmAppExit(MainActivity2013.this);
    	    	}else{
    	    		// On other devices back sends the task to the background instead of finishing.
    	    		moveTaskToBack(true);
        			ToastHelper.cancelToast();
        			NotificationHelper.getInstance().showBackgroundNotice(this);
        			resVal = false;
    	    	}
    		}
    	}else{
    		if(event.getKeyCode() == KeyEvent.KEYCODE_MENU
    				&&(event.getAction() == KeyEvent.ACTION_DOWN)&&(event.getRepeatCount() == 0)){
    			// The menu is toggled first, and the key is still passed on to super afterwards.
    			toggleMainMenu();
    		}
    		resVal = super.dispatchKeyEvent(event);
    	}
        return resVal;
    }
	
	/**
	 * 显示刷新图标
	 */
	public void showColleagueListRefreshView(){
		colleagueListRefreshView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 隐藏刷新图标
	 */
	public void hideColleagueListRefreshView(){
		colleagueListRefreshView.setVisibility(View.GONE);
	}
	
	/**
	 * 显示刷新图标
	 */
	public void showVisitorListRefreshView(){
		visitorListRefreshView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 隐藏刷新图标
	 */
	public void hideVisitorListRefreshView(){
		visitorListRefreshView.setVisibility(View.GONE);
	}
	
	/**
	 * 判断当前设备是否为特定型号
	 * @return
	 */
	private boolean isSpecialDevice(){
		// These models exit the app on back instead of going to the background.
		if("3GW100".equals(Build.MODEL) || "3GW101".equals(Build.MODEL) || "3GC101".equals(Build.MODEL)){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 新留言
	 */
	public void newLeaveWord(){
		// When the leave-word tab is not showing, the alert is shown and the view is marked not
		// initialised, so onPageSelected's initData runs when the tab is next opened.
		if(currentTab == LEAVE_WORD_TAB_INDEX){
    		leaveWordView.reload();
		}else{
    		leaveWordTabAlert.setVisibility(View.VISIBLE);
    		leaveWordView.setIsInit(false);
		}
	}
	
	@Override
	protected void showNotifyView(){
		LinearLayout pageLayout = (LinearLayout) findViewById(R.id.mainpage);
		// Removing first lets addView succeed when the view is already attached, since a view that
		// has a parent cannot be added again. Index 2 makes it the third child.
		pageLayout.removeView(notifyView);
		pageLayout.addView(notifyView, 2);
   	}
	
	/**隐藏断开提示*/
	@Override
	protected void hideNotifyView(){
		LinearLayout pageLayout = (LinearLayout) findViewById(R.id.mainpage);
		pageLayout.removeView(notifyView);
   	}
	
	@Override
	protected void onUserLeaveHint() {
		CommonUtil.logInfo("oc", "MainActivity2013 onUserLeaveHint");
		super.onUserLeaveHint();
		if(!loggingOff){
			NotificationHelper.getInstance().showBackgroundNotice(this);
		}
	}
	
	@Override
    protected void onResume(){
		final Channel channel = SocketClient.getInstance().getChannel();
		CommonUtil.logInfo("oc", "MainActivity2013 onResume channel:"+channel+"  myInfo:"+getMyInfo());
		// When the user info or the channel is missing, the service is started again with the comm
		// start flag set to false.
		if(getMyInfo() == null||channel == null){
			((KSApplication)getApplication()).setFreshStart(false);
			startService(new Intent("android.jalsavel.service").setPackage(getPackageName()));
		}
		super.onResume();
        // Extras are read only while a notification is pending. getInt and getLong return 0 when a
        // key is missing, so 0 means there is no target.
        if(getIntent()!=null&&getIntent().hasExtra("disType")){//点通知栏的
        	Bundle bundle = getIntent().getExtras();
        	getIntent().removeExtra("disType");
			if(bundle != null){
				int disType = bundle.getInt("disType");
				// disType 3 opens a colleague dialog by customerId. Other types use recId: 0 and 1
				// open the visitor dialog, and the rest only refresh the alerts.
				if(disType == 3){
					int senderId = bundle.getInt("customerId");
					if(senderId != 0){
						CommonUtil.logInfo("oc", "MainActivity2013 onResume了,点通知过来的 - customerId:"+senderId);
						NotificationHelper.getInstance().hideNotification(this);
						colleagueListView.openDialog(senderId);
						// Returning here skips the notification clear and the list refresh below.
						return;
					}	
				}else{
					long recId = bundle.getLong("recId");
					if(recId != 0){
						CommonUtil.logInfo("oc", "MainActivity2013 onResume了,点通知过来的 - recId:"+recId);
						NotificationHelper.getInstance().hideNotification(this);
						if(disType == 0 || disType == 1){
			        		visitorListView.openDialog(recId);
						}else{
							updateVisitorTabAlert();//更新访客列表提示
			        		updateColleagueTabAlert();//更新同事列表提示
			        		visitorListView.refreshList();
			        		colleagueListView.refreshList();
						}
						return;
					}
				}
        	}	
        }else{
        	// Drops the old intent so its extras are not reused on a later resume.
        	setIntent(null);
        	CommonUtil.logInfo("oc", "MainActivity onResume了,不是点通知进来的 - "+isFinishing());
        }
        NotificationHelper.getInstance().hideNotification(this);
        updateVisitorTabAlert();//更新访客列表提示
		updateColleagueTabAlert();//更新同事列表提示
		// The stored refresh flag rebuilds the visitor list once and is then cleared.
		if(SharedPrefsUtil.getValue(this, "isRefresh", false)){
			visitorListView.refreshVisitors();
			SharedPrefsUtil.putValue(this, "isRefresh", false);
		}else{
			visitorListView.refreshList();
		}
		colleagueListView.refreshList();
    }
	
	@Override
	protected void onNewIntent(Intent intent){
		CommonUtil.logInfo("oc", "MainActivity2013 onNewIntent intent:"+intent.getAction());
		super.onNewIntent(intent);
		// Stores the new intent so onResume reads its extras instead of the launch intent's.
		setIntent(intent);
	}
	
	@Override
    protected void onDestroy() {
       
        CommonUtil.logInfo("oc", "MainActivity2013 onDestroy...");
        super.onDestroy();
    }

}
