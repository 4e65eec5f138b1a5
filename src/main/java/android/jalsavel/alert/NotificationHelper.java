/*
 * Posts status-bar notifications for new chat messages, generic alerts and an ongoing background
 * notice. Every post uses the single id NOTIFY_MESSAGE_ID, so each one replaces the previous one,
 * and most paths cancel all notifications first. getNotificationManager caches the manager from
 * the first Context and, from Android O on, registers a channel named after the package, which the
 * builders point to. notifyEnabled is set by showBackgroundNotice and hideNotification and read
 * through the accessors; showMessageNotification only logs it.
 */
package android.jalsavel.alert;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.comm.util.SharedPrefsUtil;
import android.content.Context;
import android.content.Intent;
import android.jalsavel.R;
import android.jalsavel.chat.ServiceManager;
import android.jalsavel.localdb.dialog.ChatSession;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.zap.MainActivity2014;
import android.os.Build;
import android.os.Bundle;

import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoMobileForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import java.util.List;

/**
 * 手机消息通知管理类。
 */
public class NotificationHelper {

    /**
     * Every notify call here shares this id, so a new notification replaces the one already shown.
     */
    private static final int NOTIFY_MESSAGE_ID = 20120214;

    private static NotificationHelper instance;
    private NotificationManager notificationManager;
    private boolean notifyEnabled = false;

    private NotificationHelper() {
    }

    public static NotificationHelper getInstance() {
        if (instance == null) {
            synchronized (NotificationHelper.class) {
                if (instance == null) {
                    instance = new NotificationHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 发送消息通知。
     *
     * @param context
     * @param id
     * @param message
     * @param disType
     */
    public void showMessageNotification(Context context, Object id, CharSequence message, int disType) {
        CommonUtil.logInfo("other", "显示消息通知 context:" + context + "  notifyStatus:" + notifyEnabled + "  id:" + id + "  message:" + message + "  disType:" + disType);
        // Nothing is shown while the app is in the foreground. context must be an Activity,
        // because isAppInBackground casts it.
        if (context == null || !isAppInBackground(context)) {
            return;
        }

	        NotificationManager manager = getNotificationManager(context);
	        // Existing notifications are cleared before the session lookups, so even an early
	        // return below leaves the bar empty.
	        manager.cancelAll();
	
            ChatSession chatSession = ServiceManager.getInstance().getSyncService();
            if (chatSession == null) {
                return;
            }
            String title = "";
            String nickName = "";
            Bundle bundle = new Bundle();
            // A Long id is a record id, looked up by disType: 4 or 5 as a WeChat dialog, 7 or 8 as
            // an SDK visitor, and anything else as a mobile visitor. An unknown record ends the
            // call with nothing shown.
            if (id instanceof Long) {
                Long wxRecId = (Long) id;
                if (disType == 4 || disType == 5) { //微信对话
                    WxVisitorDialogForm wvd = chatSession.getWxDialog(wxRecId);
                    if (wvd == null) {
                        return;
                    }
                    nickName = wvd.getWxNick();
                    String realName = wvd.getRealName();
                    if (CommonUtil.isNotEmpty(realName)) {//显示真实姓名
                        // For example, nick A with real name B gives B(A).
                        nickName = realName + "(" + nickName + ")";
                    }
                } else if(disType == 7 || disType == 8) { //sdk对话
                    SdkTdVisitorInfoForm tdv = chatSession.getSdkVisitor(wxRecId);
                    if (tdv == null) {
                        return;
                    }
                    nickName = tdv.getVisitorName();
                } else {//访客消息
                    TdVisitorInfoMobileForm tdv = chatSession.getMobileVisitor(wxRecId);
                    if (tdv == null) {
                        return;
                    }
                    nickName = tdv.getVisitorName();
                }
                bundle.putLong("recId", wxRecId);
                bundle.putInt("disType", disType);
            } else if (id instanceof Integer) {//内部对话
                Integer customerId = (Integer) id;
                PcCustomerInfo colleague = chatSession.getCustomerById(customerId);
                if (colleague == null) {
                    return;
                }
                nickName = colleague.getNickName();
                bundle.putInt("customerId", customerId);
                bundle.putInt("disType", disType);
            }
            Intent intent = new Intent(context, MainActivity2014.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Types outside this switch, such as 7 and 8, keep an empty title. For example,
            // disType 4 with nickname B(A) gives B(A)[来自微信], and case 6 ignores the nickname.
            switch (disType) {
                case 0:
                    title = nickName + "[来自网页]";
                    break;
                case 1:
                    title = nickName + "[来自网页]";
                    break;
                case 2:
                    title = nickName + "[来自网页]";
                    break;
                case 3:
                    title = nickName + "[来自同事]";
                    break;
                case 4:
                    title = nickName + "[来自微信]";
                    break;
                case 5:
                    title = nickName + "[来自微信]";
                    break;
                case 6:
                    title = "微信访客[来自微信]";
                    break;
                case 100://服务器维护中。
                    title = "服务器维护提醒";
                    break;
            }
            // The extras tell MainActivity2014 which record or colleague to open. With CLEAR_TOP
            // and SINGLE_TOP, an existing top instance receives them rather than a new one being
            // stacked.
            intent.putExtras(bundle);
            // The two branches differ only in the channel id, which is needed from Android O on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Notification noti = new Notification.Builder(context).setTicker(nickName + ":" + message).setSmallIcon(R.drawable.icon_notify_msg).setContentTitle(title).setChannelId(context.getPackageName()).setContentText(message).build();
                noti.flags |= Notification.FLAG_AUTO_CANCEL;
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls
                // and overwrites its extras with the latest ones.
                noti.contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                manager.notify(NOTIFY_MESSAGE_ID, noti);
            } else {
                Notification noti = new Notification.Builder(context).setTicker(nickName + ":" + message).setSmallIcon(R.drawable.icon_notify_msg).setContentTitle(title).setContentText(message).build();
                noti.flags |= Notification.FLAG_AUTO_CANCEL;
                noti.contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                manager.notify(NOTIFY_MESSAGE_ID, noti);
            }
    }

    /**
     * 发送通知。
     */
    public void showNotification(Context context, CharSequence title, CharSequence text) {
        // Unlike showMessageNotification, this posts regardless of foreground state or chat
        // session.
        NotificationManager manager = getNotificationManager(context);
        manager.cancelAll();
        Notification.Builder builder = new Notification.Builder(context).setTicker(text).setSmallIcon(R.drawable.icon_notify_msg).setContentTitle(title).setContentText(text);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(context.getPackageName());
        }
        Notification noti = builder.build();
        noti.flags |= Notification.FLAG_AUTO_CANCEL;
        // 点击通知后的处理。
        Intent intent = new Intent(context, MainActivity2014.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        noti.contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        manager.notify(NOTIFY_MESSAGE_ID, noti);
    }

    /**
     * 切换后台，会显示一个常驻通知在通知栏。
     */
    public void showBackgroundNotice(Context context) {
        // The flag is set before the checks below, so it is true even when no notice is posted.
        notifyEnabled = true;

        ChatSession chatSession = ServiceManager.getInstance().getSyncService();
        if (chatSession == null) {
            return;
        }

        PcCustomerInfo loginCustomerInfo = chatSession.getCurrentCustomer();
        if (loginCustomerInfo == null) {
            return;
        }
        // 切换后台，会显示一个常驻通知在通知栏。
        Notification.Builder builder = new Notification.Builder(context).setTicker(loginCustomerInfo.getNickName() + "(" + loginCustomerInfo.getCompId() + ")").setContentTitle(loginCustomerInfo.getNickName() + "(" + loginCustomerInfo.getCompId() + ")").setContentText("快商通正在后台运行");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(context.getPackageName());
        }
        Notification notification = builder.build();
        // The icon and timestamp are assigned on the built object rather than through the builder.
        notification.icon = R.drawable.icon_notify;
        notification.when = System.currentTimeMillis();
        // Ongoing, so the user cannot swipe it away; hideNotification removes it.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;//常驻不可移除通知栏。
        // Targets the caller's own class, so tapping returns to whichever component asked for the
        // notice.
        Intent intent = new Intent(context, context.getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        boolean showIcon = SharedPrefsUtil.getValue(context, "notify_showIcon", false);
        notification.contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Posted only when the notify_showIcon preference is true, and it defaults to false.
        if (showIcon) {
            getNotificationManager(context).notify(NOTIFY_MESSAGE_ID, notification);
        }
    }

    /**
     * 隐藏通知。
     */
    public void hideNotification(Context context) {
        notifyEnabled = false;
        // cancelAll also removes the ongoing background notice.
        getNotificationManager(context).cancelAll();
    }

    private NotificationManager getNotificationManager(Context context) {
        // The manager comes from whichever Context arrives first and is kept afterwards.
        if (this.notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel object is built on every call. Its id is the package name, matching
            // setChannelId in the builders.
            NotificationChannel channel = new NotificationChannel(context.getPackageName(), "消息通知", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        return notificationManager;
    }

    public boolean isNotifyEnabled() {
        return notifyEnabled;
    }

    public void setNotifyEnabled(boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
    }

    /**
     * 判断应用是否不在前台运行。
     *
     * @param context
     * @return 应用进程不在前台时返回true
     */
    public static boolean isAppInBackground(Context context) {
        // Throws ClassCastException for a non-Activity context, such as an application or service
        // context.
        Activity currentActivity = (Activity) context;
        ActivityManager am = (ActivityManager) currentActivity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = currentActivity.getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        if (appProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // Background means no running process named after the package has foreground
                // importance. A null process list also counts as background.
                if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return false;
                }
            }
        }
        return true;
    }
}
