/*
 * Forwards refresh and status messages to the registered main screen, on the Looper thread the
 * handler was created on. Both fields hold MainActivity2014 objects set through separate setters.
 * Case 65 calls refreshAllTabs on each non-null one, while every other case reaches only
 * mainActivity2014. An unregistered target or an unknown what makes a message a no-op, and nothing
 * here catches exceptions.
 */
package android.jalsavel.alert;

import android.comm.constant.AndroidConstant;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.zap.MainActivity2014;
import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.Map;

/**
 * 用于处理树结构刷新的处理器。
 */
public class TreeHandler extends Handler {

    private static TreeHandler instance;
    private MainActivity2014 mainActivity;
    private MainActivity2014 mainActivity2014;

    private TreeHandler() {
    }

    public static TreeHandler getInstance() {
        if (instance == null) {
            synchronized (TreeHandler.class) {
                if (instance == null) {
                    instance = new TreeHandler();
                }
            }
        }
        return instance;
    }

    @Override
    public void handleMessage(Message msg) {
        int what = msg.what;
        CommonUtil.logInfo("handler", "TreeHandler what:" + what);
        switch (what) {
            case 65:// 重新加载。
                if (mainActivity != null) {
                    mainActivity.refreshAllTabs();
                }
                if (mainActivity2014 != null) {
                    mainActivity2014.refreshAllTabs();
                }
                break;
            case 71:
            	if(mainActivity2014 != null) {
            		// obj must be a Map, and it is passed on as a raw type.
            		mainActivity2014.onFormsReceived((Map)msg.obj);
            	}
            	break;
            case 79://切换班组的时候，重新刷新一次用户列表和班组，在线技能。
            	if(mainActivity2014 != null) {
            		mainActivity2014.refreshOnlineDialogs();
            	}
            	break;
            case 74://每秒更新状态信息
            	if(mainActivity2014 != null) {
            		// Each tick message also stores online status 8 after onStatusTick.
            		mainActivity2014.onStatusTick();
            		mainActivity2014.saveOnlineStatus(8);
            	}
            	break;
            case AndroidConstant.WHAT_INITCOLLEAGUEMSG:
            	if(mainActivity2014 != null) {
            		// obj must be a List of colleague records.
            		mainActivity2014.onColleagueRecords((List)msg.obj);
            	}
            	break;
            case 76://重新加载所有的在线会话。
            	if(mainActivity2014 != null) {
            		mainActivity2014.reloadOnlineDialogs();
            	}
            	break;
            case 95://同步结束
            	if(mainActivity2014 != null) {
            		mainActivity2014.onRefreshDone();
            	}
            	break;
            case 75://处理网络连接检测
            	if(mainActivity2014 != null) {
            		mainActivity2014.onNetworkChange();
            	}
            	break;
            case 72:
            	if(mainActivity2014 != null) {
            		mainActivity2014.refreshOnlineNotify();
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
        sendMessage(msg);
    }

    /**
     * 发送空消息
     *
     * @param what
     */
    public void sendWhat(int what) {
        // obj stays null, which suits every case except 71 and the colleague-records case.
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
     * Pass null to unregister; otherwise the static singleton keeps the screen reachable.
     */
    public void setMainActivity(MainActivity2014 mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void setMainActivity2014(MainActivity2014 mainActivity2014) {
        this.mainActivity2014 = mainActivity2014;
    }

}
