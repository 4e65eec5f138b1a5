/*
 * Dispatches UI update messages to whichever screens are currently registered. Each screen stores
 * itself through a setter, background code posts a Message through the singleton, and
 * handleMessage runs on the handler's Looper thread and switches on what. Every target is
 * null-checked, so a message for unregistered screens is dropped, and so is any what with no case.
 * Payloads travel in obj or in the Bundle from getData, and their type depends on the case.
 */
package android.jalsavel.alert;

import android.jalsavel.zap.listview.OLMessageListView;
import android.jalsavel.zap.listview.OLVisitorListView;
import android.jalsavel.activity.HelpAboutusActivity;
import android.jalsavel.activity.setting.VolumeDialog;
import android.jalsavel.model.MobileDialogItem;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.zap.LoginActivity;
import android.jalsavel.zap.MainActivity2014;
import android.jalsavel.activity2013.ColleagueListDialogPage;
import android.jalsavel.activity2013.VisitorListDialogPage;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.jalsavel.web.form.onlinecs.OcColleagueDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.OnlineCsVersionForm;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoSubForm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主界面的消息处理器，用于处理访客列表、访客标签列表的更新。
 */
public class MainHandler extends Handler {

    private static MainHandler instance;
    /**
     * This field has the same type as the next one, but the two are set separately. If both hold
     * the same object, cases 2, 52, 60, 100 and 101 call it twice.
     */
    private MainActivity2014 mainActivity;// 主界面的实例对象。
    private MainActivity2014 mainActivity2014;// 新主界面的实例对象。
    private LoginActivity loginActivity;// 登录界面的实例对象。
    private OLVisitorListView visitorListActivity;
    private OLMessageListView lastVisitorActivity;
    private HelpAboutusActivity helpActivity;// 有可能正在打开“关于”界面
    private VisitorListDialogPage visitorDialogActivity;// 对话窗口的实例对象。
    private ColleagueListDialogPage colleagueDialogActivity;// 同事对话窗口的实例对象。
    private VolumeDialog popupView; //声纹验证弹出框对象

    private MainHandler() {
    }

    /**
     * Double-checked lazy creation: the Handler binds to the Looper of the thread that first calls
     * this, and every case below runs on that thread.
     */
    public static MainHandler getInstance() {
        if (instance == null) {
            synchronized (MainHandler.class) {
                if (instance == null) {
                    instance = new MainHandler();
                }
            }
        }
        return instance;
    }

    @Override
    public void handleMessage(Message msg) {
        int what = msg.what;
        CommonUtil.logInfo("handler", "MainHandler what:" + what);
        switch (what) {
            // obj carries the Integer online status.
            case 2:// 设置在线状态
                if (mainActivity != null) {
                    mainActivity.saveOnlineStatus((Integer) msg.obj);
                }
                if (mainActivity2014 != null) {
                    mainActivity2014.saveOnlineStatus((Integer)msg.obj);
                }
                break;
            case 9://根据访客恢复对话,打开访客对话窗口。
            	// Only one receiver gets the Bundle: the main screen when it is registered,
            	// otherwise the visitor dialog page.
            	if(mainActivity != null){
	                Bundle bundle = msg.getData();
	                mainActivity.resumeDialog(bundle);//根据访客恢复对话,打开访客对话窗口。
            	}else if(visitorDialogActivity!=null){
            		Bundle bundle = msg.getData();
            		visitorDialogActivity.onSetInputText(bundle);//根据访客恢复对话,打开访客对话窗口。
            	}
                break;
            case 53://取消了邀请评价，则对标签界面中的邀请评级按钮赋回原颜色
                if (mainActivity != null) {
                    mainActivity.onRecordUpdated((Long) null);
                }
                break;
            case 8:
                if (loginActivity != null) {
                    loginActivity.hideLoading();
                }
                break;
            case 10:
            	if(mainActivity2014 != null){
            		mainActivity2014.onLeaveWordReceived();
            	}
            	break;
            case 11:// 版本更新信息
                if (helpActivity != null) {
                    helpActivity.showUpdateResult((OnlineCsVersionForm) msg.obj);
                }
                break;
            case 12:// 检查版本更新
                if (loginActivity != null) {
                    loginActivity.handleVersionUpdate(msg.getData(), msg.obj);
                }
                break;
            case 13:// 检查版本更新错误。
                if (loginActivity != null) {
                    loginActivity.hideLoading();//隐藏正在登录
                    loginActivity.showError((String) msg.obj);
                }
                break;
            case 14:// 登录失败
                if (mainActivity2014 != null) {
                	// obj is either an Integer failure code or a String message; any other type
                	// throws ClassCastException.
                	if(msg.obj instanceof Integer){
                		mainActivity2014.showLoginFailureCode((Integer)msg.obj);
                	}else{
                		mainActivity2014.showLoginFailure((String)msg.obj);
                	}
                }
                break;
            case 50:// 添加访客, 访客变化
                // obj must be a non-empty Long[]. recIds[0] is read whenever the main screen or
                // the dialog page is registered, so an empty array throws
                // ArrayIndexOutOfBoundsException. The 2014 screen receives the whole array.
                Long[] recIds = (Long[]) msg.obj;
                if (mainActivity != null) {
                    // The visitor and last-visitor lists are updated only while the main screen is
                    // registered, even when the lists themselves are set.
                    if (visitorListActivity != null) {
                        visitorListActivity.updateVisitor(recIds);
                    }
                    if (lastVisitorActivity != null) {
                        lastVisitorActivity.replaceDialogId(recIds);
                    }
                    mainActivity.onRecordUpdated(recIds[0]);
                }
                if(mainActivity2014 != null){
                    mainActivity2014.onDialogIdsChanged(recIds);
                }
                if(visitorDialogActivity != null) {
                	Long tdRecId = recIds[0];
                    visitorDialogActivity.refreshRecord(tdRecId);
                }
                break;
            case 51:// 访客回复
                if (mainActivity != null) {
                    Long tdRecId = (Long) msg.obj;
                    mainActivity.onRecordSelected(tdRecId);
                }
                break;
            case 52:// 新的对话记录
            	// The same record object goes to every registered receiver. Before each hand-off
            	// its add time is replaced by CommonUtil.copyDate's result, so with three
            	// receivers that runs three times on one object.
            	if(mainActivity != null) {
	                TdDialogRecordForm record = (TdDialogRecordForm) msg.obj;
	                record.setAddTime(CommonUtil.copyDate(record.getAddTime()));
	                mainActivity.onTdRecordReceived(record);
            	}
            	if(visitorDialogActivity != null) {
            		TdDialogRecordForm record = (TdDialogRecordForm) msg.obj;
	                record.setAddTime(CommonUtil.copyDate(record.getAddTime()));
	                visitorDialogActivity.onNewRecord(record);
            	}
            	if(mainActivity2014 != null) {
	                TdDialogRecordForm record = (TdDialogRecordForm) msg.obj;
	                record.setAddTime(CommonUtil.copyDate(record.getAddTime()));
	                mainActivity2014.onTdRecordReceived(record);
            	}
                break;
            case 54://某个会话关闭。此时要判断是否是微信关闭，否那么需要从右侧列表删除。
                if (mainActivity != null) {
                	 //要关闭会话的状态信息。
                    mainActivity.refreshAlertsForTab();
                }
                if(mainActivity2014 != null){
                    // obj is the Long id of the closed record.
                    mainActivity2014.onRecordClosed((Long)msg.obj);
                }
                break;
            case 55://无留言状态下，忙碌状态变化了。
                if (mainActivity != null) {
                    mainActivity.refreshLeaveWords();
                }
                break;
            case 60://保存访客信息
                // One visitor form object is shared by all three screens.
                TdVisitorInfoSubForm vf = (TdVisitorInfoSubForm) msg.obj;
                if (mainActivity != null) {
                    mainActivity.onVisitorInfoSaved(vf);
                }
                if(mainActivity2014 != null) {
                    mainActivity2014.onVisitorInfoSaved(vf);
                }
                if(visitorDialogActivity != null) {
                    visitorDialogActivity.onVisitorInfoSaved(vf);
                }
                break;
            case 69:// 同事对话信息
                if (colleagueDialogActivity != null) {
                    OcColleagueDialogRecordForm record = (OcColleagueDialogRecordForm) msg.obj;
                    colleagueDialogActivity.onColleagueMessage(record);
                }
                break;
            case 64:// 重置[邀请]与[强制]评价按钮
                if (mainActivity != null) {
                    mainActivity.onRefreshConsult();
                }
                break;
            case 100://弹出其它客户端登录框。
                if (mainActivity != null) {
                    mainActivity.logoutRemote();
                }
                if(mainActivity2014 != null){
                    mainActivity2014.logoutRemote();
                }
                break;
            case 101://服务器维护中
                if (mainActivity != null) {
                    mainActivity.logoutAndExit();
                }
                if(mainActivity2014 != null){
                    mainActivity2014.logoutAndExit();
                }
                break;
            case 91://清空所有的微信对话记录
            	if(mainActivity2014 != null){
            		mainActivity2014.onWxDialogsCleared();
            	}
            	break;
            case 92://选择某一条微信对话记录
            	if(mainActivity2014 != null){
	            	Long wxRecId = (Long)msg.obj;
	                mainActivity2014.onRecordSelected(wxRecId);
            	}
            	break;
            case 93://微信结束会话
            	if(mainActivity2014 != null){
	                Long wxRecId = (Long) msg.obj;
	                // The broadcast carries wxRecId under that key and is sent before the record
	                // is removed from the screen.
	                Map<String, Object> map = new HashMap<String, Object>();
	                map.put("wxRecId", wxRecId);
	                AppUtil.sendBroadcastWithData(mainActivity2014, "action.wx.endSuccess", map);
	                mainActivity2014.onRecordRemoved(wxRecId);
            	}
            	break;
            case 94://微信同步消息
            	if(mainActivity2014 != null){
            		mainActivity2014.onWxSyncStart();
            	}
            	break;
            case 78: //访客新消息
            	if(visitorDialogActivity != null){
            		visitorDialogActivity.refreshRecord((Long) msg.obj);
            	}
            	break;
            case 150:
            	if(visitorDialogActivity != null){
            		visitorDialogActivity.onNewRecord((TdDialogRecordForm) msg.obj);
            	}
            	break;
            case 160:// 手机端更频繁的消息同步。
            	// obj must be an Object[] of {List of dialogs, MobileDialogItem}. The cast runs
            	// before the null check, so a wrong type throws even when no dialog page is
            	// registered.
            	Object[] objs = (Object[])msg.obj;
            	if(visitorDialogActivity != null){
            		visitorDialogActivity.getDialogAdapter().syncDialogs((List)objs[0], (MobileDialogItem)objs[1]);
            	}
            	break;
            case 170://显示隐私提示的对话框
            	if(mainActivity2014 != null){
            		mainActivity2014.showTermsDialog();
            	}
            	break;
            case 201://声纹验证回传数据处理，当打开声纹界面时处理
            	CommonUtil.logInfo("handler","mPopupWondow  :" +popupView);
				if (popupView != null) {
					// This is the only case that catches errors; an exception in any other case
					// propagates out of handleMessage.
					try {
						popupView.setVolume(msg.obj);//声纹验证的声音
					} catch (Throwable e) {
						CommonUtil.logError("声纹 --声音大小", e);
					}
				}
            	break;
            case 63://刷新访客列表
            	if(visitorListActivity != null){
            		visitorListActivity.reloadItems();
            	}
            	break;
            case 66: //结束多条对话后刷新列表
            	// A null record skips removal from the dialog page but is still passed to the 2014
            	// screen.
            	TdDialogRecordForm tdDialogRecordForm = (TdDialogRecordForm) msg.obj;
            	if(visitorDialogActivity != null && tdDialogRecordForm != null) {
            		visitorDialogActivity.removeDialog(tdDialogRecordForm.getLocalId());
            	}
            	if(mainActivity2014 != null) {
            		mainActivity2014.onTdRecordReceived(tdDialogRecordForm);
            	}
            	break;
            case 67:
            	if(mainActivity2014 != null){
            		// obj carries the Integer visitor count, as case 68 carries the discover
            		// count.
            		mainActivity2014.setVisitorCount((Integer)msg.obj);
            	}
            	break;
            case 68:
            	if(mainActivity2014 != null){
            		mainActivity2014.onDiscoverCountChanged((Integer)msg.obj);
            	}
            	break;
        }
    }

    /**
     * 发送消息
     *
     * @param msg
     */
    public void send(Message msg) {
        // Delivery is asynchronous: the case runs later on the handler's thread, not inside this
        // call.
        sendMessage(msg);
    }

    /**
     * 发送空消息
     *
     * @param what
     */
    public void sendWhat(int what) {
        // obj is left null, so only cases that ignore obj (8, 10, 55, 63, 64, 91, 94, 100, 101,
        // 170) fit this path. For example, sendWhat(50) throws a NullPointerException at recIds[0]
        // when the main screen or dialog page is registered.
        sendEmptyMessage(what);
    }

    /**
     * 延迟执行一个任务
     *
     * @param r
     * @param delayMillis
     */
    public void postDelayedTask(Runnable r, long delayMillis) {
        postDelayed(r, delayMillis);
    }

    /**
     * Passing null unregisters the screen; until then the static singleton keeps it reachable.
     */
    public void setMainActivity(MainActivity2014 mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void setMainActivity2014(MainActivity2014 mainActivity2014) {
        this.mainActivity2014 = mainActivity2014;
    }

    /**
     * The login screen receives cases 8, 12 and 13.
     */
    public void setLoginActivity(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    public void setVisitorListActivity(OLVisitorListView visitorListActivity) {
        this.visitorListActivity = visitorListActivity;
    }

    public void setLastVisitorActivity(OLMessageListView lastVisitorActivity) {
        this.lastVisitorActivity = lastVisitorActivity;
    }

    public void setHelpActivity(HelpAboutusActivity helpActivity) {
        this.helpActivity = helpActivity;
    }

    /**
     * The dialog page receives cases 9 (as fallback), 50, 52, 60, 66, 78, 150 and 160.
     */
    public void setVisitorDialogActivity(VisitorListDialogPage visitorDialogActivity) {
        this.visitorDialogActivity = visitorDialogActivity;
    }

    public void setColleagueDialogActivity(ColleagueListDialogPage colleagueDialogActivity) {
        this.colleagueDialogActivity = colleagueDialogActivity;
    }
    
    /**
     * Only case 201 uses this dialog.
     */
    public void setPopupView(VolumeDialog popupView) {
		this.popupView = popupView;
	}
}
