/*
 * Decodes XML text frames from a Netty 3 channel into MessageBean objects using SocketClient's
 * codec, and routes each one to DialogController callbacks by action type and then message type;
 * type 301 is handled only as a heartbeat. The handler is marked sharable, so one instance, with
 * its reconnect flag, pending timer task and saved status, serves every pipeline it joins. Close
 * and exception events act only for the channel whose id matches SocketClient's current channel
 * id, and they start reconnect waves. After a successful wave the flag stays set until the timeout
 * task or a successful login response clears it and starts the heartbeat.
 */
package android.jalsavel.socket;

import android.comm.util.SharedPrefsUtil;
import android.jalsavel.alert.MainHandler;
import android.jalsavel.alert.NotificationHelper;
import android.jalsavel.chat.DialogController;
import android.jalsavel.chat.ServerConfig;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.FeatureFlag;
import android.jalsavel.util.HtmlUtils;

import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.android.AndroidCsCustomeForm;

import java.nio.channels.ClosedChannelException;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandler;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.handler.timeout.ReadTimeoutException;

@ChannelHandler.Sharable
public class SocketMessageHandler extends SimpleChannelUpstreamHandler {

    /**
     * Singleton that every handled message ends up in through one of its callbacks; reconnect also
     * reads and restores the status through it.
     */
    private DialogController visitorManager = DialogController.getInstance();
    /**
     * Holds the one pending timeout task created after a successful reconnect wave, or null when
     * none is pending. scheduleReconnectTimeout creates at most one, and cancelReconnectTimeout
     * uses the null check to know whether there is one to cancel.
     */
    private TimerTask reconnectTask = null;

    /**
     * 是否正在重新连接中
     */
    private boolean reconnecting = false;

    /**
     * The status read from the dialog controller at the start of wave 1, handed to restoreStatus
     * after any successful wave; it is 1 until the first reconnect.
     */
    private Integer lastState = 1;

    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
        // Decoding and handling errors are caught and logged here, so a bad frame never reaches
        // exceptionCaught and never triggers a reconnect.
        try{
            Object message = e.getMessage();
            if(message!=null) {
                // The cast assumes an upstream decoder already turned the frame into a String, and
                // the codec must yield a MessageBean; otherwise the cast throws and the frame is
                // only logged.
                MessageBean xxMsg = (MessageBean)SocketClient.getInstance().getXmlCodec().fromXML((String)message);//把收到的【xml】消息变成对象实例【xxMsg】
                int msgType = xxMsg.getMsgType();
                if( msgType == 301 ) {//收到服务器过来的心跳包
                    // A heartbeat reply only sets SocketClient's missed-heartbeat count to -1, the
                    // same value reconnect writes after a successful wave; heartbeats are not
                    // logged.
                    SocketClient.setMissedHeartbeats(-1);
                } else {
                    CommonUtil.logInfo("socket","messageReceived收到服务器返回主要消息\n msgType:" + msgType + " actionType:"+xxMsg.getActionType()+"\nmsgContent:\n" + (xxMsg.getMsgContent() != null ? xxMsg.getMsgContent().toString():"empty"));
                    // The channel is passed along so the forced-logout and duplicate-login
                    // branches can close the exact channel the message arrived on.
                    handleMessage(xxMsg,e.getChannel());
                }
            }
        }catch(Exception ex){
            CommonUtil.logInfo("socket","socket messageReceived 出现异常：" + ex.getCause());
            CommonUtil.logError("socket messageReceived 出现异常：", ex);
        }
    }

    /**
     * 处理接收到的消息
     * @param xxMsg
     */
    public void handleMessage(final MessageBean xxMsg, Channel channel){
        // A null message is dropped without logging.
        if(xxMsg==null){
            return;
        }
        // Both codes are read once up front. The catch block logs this msgType local rather than
        // the bean, so the setMsgType calls in the system-invite branch do not change the logged
        // value.
        int actionType = xxMsg.getActionType();
        int msgType = xxMsg.getMsgType();
        try {
            switch (actionType) {
                case 1: { // ACTION_VISITOR
                    // The sender id must be an Integer; any other type throws a ClassCastException
                    // here, and the outer catch logs it and drops the message.
                    Integer senderId = (Integer)xxMsg.getSenderId();
                    switch (msgType) {
                        case 1:
                            CommonUtil.logInfo("socket", "ACTION_VISITOR 监听到消息:客服【" + senderId + "】上线！！");
                            visitorManager.onCsStatusChanged(senderId,msgType,xxMsg.getCsType());
                            break;
                        case 2:
                            CommonUtil.logInfo("socket", "ACTION_VISITOR 监听到消息:客服【" + senderId + "】忙碌！！");
                            visitorManager.onCsStatusChanged(senderId,msgType,xxMsg.getCsType());
                            break;
                        case 3:
                            CommonUtil.logInfo("socket", "ACTION_VISITOR 监听到消息:客服【" + senderId + "】离开！！");
                            visitorManager.onCsStatusChanged(senderId,msgType,xxMsg.getCsType());
                            break;
                        // Type 4 has no break, so the controller is first told of type 4 and then
                        // the type 29 branch runs, calling onCsStatusChanged a second time with
                        // the same msgType 4 and writing the normal-exit log.
                        case 4:
                            CommonUtil.logInfo("socket","ACTION_VISITOR 监听到消息:客服【"+senderId+"】异常退出系统了！！");
                            visitorManager.onCsStatusChanged(senderId,msgType,xxMsg.getCsType());
                            // 继续按正常退出处理
                        case 29:
                            CommonUtil.logInfo("socket","ACTION_VISITOR 监听到消息:客服【"+senderId+"】正常退出系统了");
                            visitorManager.onCsStatusChanged(senderId,msgType,xxMsg.getCsType());
                            break;
                        case 36:
                            CommonUtil.logInfo("socket", "ACTION_VISITOR 监听到消息:客服【" + senderId + "】失去网络链接");
                            visitorManager.onCsStatusChanged(senderId,msgType,xxMsg.getCsType());
                            break;

                        // Types 10, 68, 70 and 72 share one path and are passed unchanged to
                        // onServiceMessage.
                        case 10:
                        case 68:
                        case 70:
                        case 72:
                            CommonUtil.logInfo("socket","ACTION_VISITOR 监听到消息:客服【" + xxMsg.getSenderName() + "】对访客" + xxMsg.getReceiverIds() + "说：" + xxMsg.getMsgContent());
                            this.visitorManager.onServiceMessage(xxMsg);
                            break;
                        case 26:
                            CommonUtil.logInfo("socket","ACTION_VISITOR 监听到消息:客服【" + senderId + "】给我发送了一个闪屏");
                            // The received content is replaced with the configured
                            // msg_content_flitter text before display, so the content the server
                            // sent is never shown.
                            xxMsg.setMsgContent(ServerConfig.getInstance().getProperty("msg_content_flitter"));
                            this.visitorManager.showMessageToMe(xxMsg);
                            break;
                        case 11:
                            CommonUtil.logInfo("socket","ACTION_VISITOR 监听到消息:客服【" + senderId + "】给我发送消息 说" + xxMsg.getMsgContent());
                            this.visitorManager.showMessageToMe(xxMsg);//显示消息
                            break;
                        case 73:
                            CommonUtil.logInfo("socket", "ACTION_VISITOR 监听到消息:收到错误的访客状态");
                            this.visitorManager.onVisitorStatusError(xxMsg);
                            break;
                        case 419:
                            CommonUtil.logInfo("socket", "ACTION_VISITOR 监听到微信消息 = 收到同事消息");
                            this.visitorManager.onWeixinContactMessage(xxMsg);
                            break;
                        case 713:
                            CommonUtil.logInfo("socket", "ACTION_VISITOR 监听到SDK消息 = 收到同事消息");
                            this.visitorManager.onSdkContactMessage(xxMsg);
                            break;
                        case 803:
                            CommonUtil.logInfo("socket", "ACTION_VISITOR 监听到消息撤回:客服【" + xxMsg.getSenderName() + "】对访客" + xxMsg.getReceiverIds() + "说：" + xxMsg.getMsgContent());
                            this.visitorManager.onMessageRecalled(xxMsg);
                            break;
                        case 811: /*离线消息*/
                            CommonUtil.logInfo("socket", "ACTION_VISITOR 监听到离线消息:客服【" + xxMsg.getSenderName() + "】对访客" + xxMsg.getReceiverIds() + "说：" + xxMsg.getMsgContent());
                            this.visitorManager.onOfflineMessage(xxMsg);
                            break;
                        default:
                            CommonUtil.logInfo("socket", "ACTION_VISITOR 未处理消息：" + msgType);
                    }
                    break;
                }

                case 2: // ACTION_VISITOR
                    switch (msgType) {
                        // Type 9 is forwarded to the controller without logging.
                        case 9:
                            this.visitorManager.onMessageConfirmed(xxMsg);
                            break;
                        case 12: //接收到访客发送过来的消息
                            CommonUtil.logInfo("socket", "ACTION_VISITOR 监听到消息=访客【" + xxMsg.getSenderId() + "】对客服【" + xxMsg.getReceiverIds() + "】说：" + xxMsg.getMsgContent());
                            this.visitorManager.onVisitorMessage(xxMsg);
                            break;
                        case 28:
                            CommonUtil.logInfo("socket", "ACTION_VISITOR 监听到消息 = 访客【" + xxMsg.getReceiverIds() + "】预知消息：" + xxMsg.getMsgContent());
                            this.visitorManager.onVisitorPreviewMessage(xxMsg);
                            break;
                        case 35: {
                            // The parsed boolean is used only in the log; onRobotStatusChanged
                            // receives the whole message.
                            Boolean t1 = CommonUtil.toBoolean(CommonUtil.toStr(xxMsg.getMsgContent()));
                            CommonUtil.logInfo("socket","ACTION_VISITOR 监听到消息 = 访客【" + xxMsg.getReceiverIds() + "】机器人状态为="+t1);
                            this.visitorManager.onRobotStatusChanged(xxMsg);
                            break;
                        }
                        case 804: { //访客信息收集
                            CommonUtil.logInfo("socket", "ACTION_VISITOR 监听到访客信息收集:客服【" + xxMsg.getSenderName() + "】对访客" + xxMsg.getReceiverIds() + "说：" + xxMsg.getMsgContent());
                            // The content must be non-null; a null throws here, and the catch logs
                            // it without calling onVisitorMessage.
                            String tempTMsg =  xxMsg.getMsgContent().toString();
                            // The longer prefix is tested first because "[]<br/>" also starts with
                            // "[]": for "[]<br/>Name", substring(7) yields "Name", while testing
                            // "[]" first would leave "<br/>Name". Content such as "[]Name" loses
                            // two characters and becomes "Name". Either way the message then takes
                            // the same onVisitorMessage path as type 12.
                            if (tempTMsg.startsWith("[]<br/>")){
                                tempTMsg = tempTMsg.substring(7);
                                xxMsg.setMsgContent(tempTMsg);
                            }else if (tempTMsg.startsWith("[]")){
                                tempTMsg = tempTMsg.substring(2);
                                xxMsg.setMsgContent(tempTMsg);
                            }
                            this.visitorManager.onVisitorMessage(xxMsg);
                            break;
                        }
                        case 805: //表单机器人
                            // toString on null content throws during logging; the catch then logs
                            // the error, and onFormRobot is not called. The same holds for type
                            // 806.
                            CommonUtil.logInfo("socket","ACTION_VISITOR 监听到表单机器人;"+xxMsg.getMsgContent().toString());
                            this.visitorManager.onFormRobot(xxMsg.getMsgContent().toString());
                            break;
                        case 806: //已读未读
                            CommonUtil.logInfo("socket","ACTION_VISITOR 新医疗已读未读;"+xxMsg.getMsgContent().toString());
                            this.visitorManager.onReadStatusChanged(xxMsg.getMsgContent());
                            break;
                        default:
                            CommonUtil.logInfo("socket", "ACTION_VISITOR 未处理消息：" + msgType);
                    }
                    break;

                case 3: // ACTION_SYSTEM
                    switch (msgType) {
                        case 23: {
                            // The content must be a String. The markers are checked in order and
                            // the first match sets the new type; for example, content containing
                            // "msg_content_direct" becomes type 15. If no marker is found the type
                            // stays 23, and onInviteResult still receives the message.
                            String msgContent = (String)xxMsg.getMsgContent();
                            if (msgContent.indexOf("msg_content_callon") != -1) {
                                xxMsg.setMsgType(14);
                            } else if (msgContent.indexOf("msg_content_direct") != -1) {
                                xxMsg.setMsgType(15);
                            } else if (msgContent.indexOf("msg_content_disinvite") != -1) {
                                xxMsg.setMsgType(17);
                            } else if (msgContent.indexOf("msg_content_refuse") != -1) {
                                xxMsg.setMsgType(22);
                            } else if (msgContent.indexOf("msg_content_transfer_refuse") != -1) {
                                xxMsg.setMsgType(41);
                            } else if (msgContent.indexOf("msg_content_invite_timeout") != -1) {
                                xxMsg.setMsgType(57);
                            }
                            this.visitorManager.onInviteResult(xxMsg);
                            break;
                        }
                        case 30:
                            this.visitorManager.onSystemNotice(xxMsg);
                            break;
                        case 45:
                            this.visitorManager.onVisitorAllotted(xxMsg);
                            break;
                        case 46: {
                            // Type 46 needs Long content and type 47 needs String content; any
                            // other type throws and is only logged.
                            Long clientId = (Long)xxMsg.getMsgContent();
                            CommonUtil.logInfo("socket", "ACTION_VISITOR 监听到消息 = 访客-"+clientId+" 被屏蔽了");
                            this.visitorManager.onVisitorBlocked(clientId);
                            break;
                        }
                        case 47: {
                            String ip = (String)xxMsg.getMsgContent();
                            CommonUtil.logInfo("socket", "ACTION_VISITOR 监听到消息 = ip地址：" + ip + "被屏蔽");
                            this.visitorManager.onIpBlocked(ip);
                            break;
                        }
                        case 48:
                        case 66: {
                            Date sendTs = xxMsg.getSendTime();
                            // The content is an array whose elements are turned into longs through
                            // their string form, so numbers and numeric strings both work.
                            // Duplicates collapse in the set, and a single non-numeric element
                            // throws before either update runs. Type 48 first syncs the list
                            // against the send time and then updates; type 66 only updates.
                            Object[] clientIds = (Object[])xxMsg.getMsgContent();
                            Set<Long> clientIds2 = new HashSet<Long>();
                            for(Object clientId2: clientIds) {
                                clientIds2.add(Long.parseLong(String.valueOf(clientId2)));
                            }
                            if(msgType==48) {
                                this.visitorManager.syncVisitorList(sendTs, clientIds2);
                                this.visitorManager.updateVisitors(clientIds2);
                            } else {
                                this.visitorManager.updateVisitors(clientIds2);
                            }
                            break;
                        }
                        case 54:
                            // Only signals MainHandler with 10; no controller callback runs for
                            // this type.
                            MainHandler.getInstance().sendWhat(10);
                            break;
                        case 60:
                            // Order matters here. The heartbeat stops first. The flag is set so
                            // that if channelClosed then calls reconnect(1) for this close,
                            // reconnect returns at its guard without starting a wave. Any pending
                            // timeout task is cancelled so it cannot clear the flag or restart the
                            // heartbeat. The close is awaited before the controller is told.
                            SocketClient.getInstance().stopHeartbeat();//停止心跳
                            setReconnecting(true);
                            cancelReconnectTimeout();
                            channel.close().awaitUninterruptibly();
                            visitorManager.onForceLogout();
                            break;
                        case 452:
                            CommonUtil.logInfo("socket","监听到消息 = 收到访客信息(来源等)被修改");
                            this.visitorManager.onVisitorInfoModified(xxMsg);
                            break;
                        default:
                            CommonUtil.logInfo("socket", "ACTION_SYSTEM 未处理消息：" + msgType);
                    }
                    break;

                case 4: // ACTION_RESPONSE
                    switch (msgType) {
                        case 1:
                        case 2:
                        case 3:
                            CommonUtil.logInfo("socket", "ACTION_RESPONSE 客服状态修改成功！！ msgType:" + msgType);
                            // Types 1 to 3 are status-change acknowledgements, and the msgType
                            // value itself is passed as the status.
                            this.visitorManager.onStatusChanged(Integer.valueOf(msgType));
                            break;
                        case 6: {
                            // Cancelled first so the timeout task cannot later clear the flag and
                            // start the heartbeat again, since the success path does both here.
                            // Element 0 "success" marks success and element 1 is the login code;
                            // otherwise element 2 is the error code. The receiver ids field
                            // carries the status as an Integer. A failure array with fewer than
                            // three elements throws and is only logged, and on failure the flag is
                            // left as it was.
                            cancelReconnectTimeout();
                            String msgCont[] = (String[])xxMsg.getMsgContent();
                            Integer status = (Integer)xxMsg.getReceiverIds();
                            if(msgCont!=null&&"success".equals(msgCont[0])){
                                reconnecting = false;
                                SocketClient.getInstance().startHeartbeat();//开启心跳包
                                CommonUtil.logInfo("socket","ACTION_RESPONSE socket登录验证成功 loginTime:"+xxMsg.getSendTime()+" loginCode:"+msgCont[1]+"  status:"+status);
                                visitorManager.onLoginSuccess(SocketClient.getSendFlag(),xxMsg.getSendTime(),msgCont[1],status);
                            }else{
                                String errCode = msgCont!=null ? msgCont[2] : null;
                                CommonUtil.logInfo("socket","ACTION_RESPONSE socket登录验证失败 code:"+errCode);
                                visitorManager.onLoginFailed(errCode);//登录失败处理
                            }
                            break;
                        }
                        case 8:
                            // Only a duplicate-login notice on the current channel acts, and it is
                            // skipped when the controller's offline type is already 8; the steps
                            // follow the same order as the forced-logout branch. A notice on any
                            // other channel just closes that stale channel and waits.
                            if(NumberUtils.isEqualsInt(channel.getId(), SocketClient.getInstance().getChannelId())){
                                if(visitorManager.getOfflineType()!=8){
                                    CommonUtil.logInfo("socket","账号已在另一地方登录了");
                                    SocketClient.getInstance().stopHeartbeat();//停止心跳
                                    setReconnecting(true);
                                    cancelReconnectTimeout();
                                    channel.close().awaitUninterruptibly();
                                    visitorManager.onLoggedInElsewhere();
                                }
                            }else{
                                channel.close().awaitUninterruptibly();
                            }
                            break;
                        case 10:
                        case 38:
                        case 68:
                        case 69:
                            CommonUtil.logInfo("socket", "ACTION_RESPONSE 收到我发给访客的消息！！ msgType:" + msgType);
                            this.visitorManager.onMessageSent(xxMsg);
                            break;
                        case 72:
                            CommonUtil.logInfo("socket", "监听到消息 = 收到我发出去的消息 - 文件、截图");
                            this.visitorManager.onFileSent(xxMsg);
                            break;
                        case 412:
                        case 419:
                            CommonUtil.logInfo("socket", "ACTION_RESPONSE 个人给微信访客成功发送了消息");
                            this.visitorManager.onWeixinMessageSent(xxMsg);
                            break;
                        case 713:
                        case 716:
                            CommonUtil.logInfo("socket", "ACTION_RESPONSE 个人给SDK访客成功发送了消息");
                            this.visitorManager.onSdkMessageSent(xxMsg);
                            break;
                        case 811:
                            CommonUtil.logInfo("socket", "ACTION_RESPONSE 收到离线消息！！ msgType:" + msgType);
                            this.visitorManager.onOfflineMessageSent(xxMsg);
                            break;
                        default:
                            CommonUtil.logInfo("socket", "ACTION_RESPONSE 未处理消息：" + msgType);
                    }
                    break;

                case 5: // ACTION_ADMIN
                    switch (msgType) {
                        case 100: {
                            String msgContent = (String)xxMsg.getMsgContent();
                            // Notifications are enabled before showing, so this admin message
                            // appears even if they were switched off; the HTML is reduced to plain
                            // text, with null as the second argument and 100 as the last.
                            NotificationHelper.getInstance().setNotifyEnabled(true);
                            NotificationHelper.getInstance().showMessageNotification(SocketClient.getContext(), null, HtmlUtils.toPlainText(msgContent), 100);
                            break;
                        }
                        default:
                            CommonUtil.logInfo("socket", "ACTION_ADMIN 未处理消息：" + msgType);
                    }
                    break;
                case 8: // ACTION_TOONECS
                    switch (msgType) {
                        case 105:
                            CommonUtil.logInfo("socket","ACTION_TOONECS 监听到消息 = 所负责站点被修改");
                            this.visitorManager.onSitesChanged();
                            break;
                        default:
                            CommonUtil.logInfo("socket", "ACTION_TOONECS 未处理消息：" + msgType);
                    }
                    break;
                case 9: // ACTION_TOCOMPCS
                    switch (msgType) {
                        case 10:
                            CommonUtil.logInfo("socket","ACTION_TOCOMPCS 监听到消息:" + "客服【" + xxMsg.getSenderName() + "】对访客" + xxMsg.getReceiverIds() + "说：" + xxMsg.getMsgContent());
                            this.visitorManager.onServiceMessage(xxMsg);
                            break;
                        default:
                            CommonUtil.logInfo("socket", "ACTION_TOCOMPCS 未处理消息：" + msgType);
                    }
                    break;
                case 7: // ACTION_WEIXIN
                    //判断微信改版，未开启时不处理
                    try {
                        // The message is dropped when the DAO reports the feature off and the
                        // "pc_mxcs" preference, which defaults to false, is also false; that
                        // return leaves handleMessage altogether. If either lookup throws, the
                        // check is abandoned and the message is handled as though the feature were
                        // on.
                        boolean mxcs = this.visitorManager.getVisitorDao().hasFeature(FeatureFlag.AF_MXCS.name());
                        if (!mxcs) {
                            mxcs = SharedPrefsUtil.getValue(this.visitorManager.getChatActivity(), "pc_mxcs", false);
                        }
                        if (!mxcs) return;
                    } catch(Exception ex) {
                        // 取不到配置时照常处理
                    }
                    switch (msgType) {
                        case 410:
                            CommonUtil.logInfo("socket", "ACTION_WEIXIN 监听到微信消息 = 收到系统消息");
                            this.visitorManager.onWeixinSystemMessage(xxMsg);
                            break;
                        case 418: /*访客对客服说消息*/
                            CommonUtil.logInfo("socket", "ACTION_WEIXIN 监听到微信消息 = 收到访客消息");
                            this.visitorManager.onWeixinVisitorMessage(xxMsg);
                            break;
                        case 419:
                            CommonUtil.logInfo("socket", "ACTION_WEIXIN 监听到微信消息 = 收到机器人消息");
                            this.visitorManager.onWeixinRobotMessage(xxMsg);
                            break;
                        case 420: //访客信息
                            CommonUtil.logInfo("socket", "ACTION_WEIXIN 监听到微信消息 = 微信改版 - 访客信息");
                            this.visitorManager.onWeixinVisitorUpdate(xxMsg);
                            break;
                        case 421: //访客等待接入
                            CommonUtil.logInfo("socket", "ACTION_WEIXIN 监听到微信消息 = 微信改版 - 访客等待接入");
                            this.visitorManager.onWeixinVisitorUpdate(xxMsg);
                            break;
                        case 422: //等待转接
                            CommonUtil.logInfo("socket", "ACTION_WEIXIN 监听到微信消息 = 微信改版 - 访客等待转接");
                            this.visitorManager.onWeixinVisitorUpdate(xxMsg);
                            break;
                        case 427: //微信访客屏蔽
                            CommonUtil.logInfo("socket", "ACTION_WEIXIN 监听到微信消息 = 微信改版 - 微信访客屏蔽");
                            this.visitorManager.onWeixinVisitorBlocked(xxMsg);
                            break;
                        case 430:
                            CommonUtil.logInfo("socket", "ACTION_WEIXIN 监听到微信消息 = 微信改版 - 微信、微博关注");
                            // The last argument is 1 for type 430 and 0 for type 431.
                            this.visitorManager.onWeixinSubscribeChanged(xxMsg, 1);
                            break;
                        case 431:
                            CommonUtil.logInfo("socket", "ACTION_WEIXIN 监听到微信消息 = 微信改版 - 微信、微博取消关注");
                            this.visitorManager.onWeixinSubscribeChanged(xxMsg, 0);
                            break;
                        case 433: //微信信息修改
                            CommonUtil.logInfo("socket", "ACTION_WEIXIN 监听到微信消息 = 微信改版 - 微信信息修改");
                            this.visitorManager.onWeixinInfoModified(xxMsg);
                            break;
                        case 434: //欢迎语
                            CommonUtil.logInfo("socket", "ACTION_WEIXIN 监听到微信消息 = 欢迎语");
                            this.visitorManager.onWeixinContactMessage(xxMsg);
                            break;
                        case 436:
                            CommonUtil.logInfo("socket", "ACTION_WEIXIN 监听到微信消息 = 微信关注回复语");
                            this.visitorManager.onWeixinFollowReply(xxMsg);
                            break;
                        case 437: //微信机器人状态
                            CommonUtil.logInfo("socket", "ACTION_WEIXIN 监听到微信消息 = 微信机器人状态");
                            // After onWeixinRobotStatus, control falls into default, so type 437
                            // is also logged as unhandled.
                            this.visitorManager.onWeixinRobotStatus(xxMsg);
                            // 处理后同样记录下面的日志
                        default:
                            CommonUtil.logInfo("socket", "ACTION_WEIXIN 未处理消息：" + msgType);
                    }
                    break;
                case 10: // ACTION_SDK
                    switch (msgType) {
                        case 720:
                            CommonUtil.logInfo("socket", "ACTION_SDK 监听到SDK消息 = SDK信息");
                            this.visitorManager.onSdkInfo(xxMsg);
                            break;
                        case 721:
                            CommonUtil.logInfo("socket", "ACTION_SDK 监听到SDK消息 = SDK信息修改");
                            this.visitorManager.onSdkInfoModified(xxMsg);
                            break;
                        case 713:
                            CommonUtil.logInfo("socket", "ACTION_SDK 监听到SDK消息 = SDK客服消息");
                            // The second argument is 2 for type 713 and 1 for type 714.
                            this.visitorManager.onSdkMessage(xxMsg, 2);
                            break;
                        case 714:
                            CommonUtil.logInfo("socket", "ACTION_SDK 监听到SDK消息 = SDK访客消息");
                            this.visitorManager.onSdkMessage(xxMsg, 1);
                            break;
                        case 715:
                            CommonUtil.logInfo("socket", "ACTION_SDK 监听到SDK消息 = SDK系统消息");
                            this.visitorManager.onSdkSystemMessage(xxMsg);
                            break;
                        case 707:
                            CommonUtil.logInfo("socket", "ACTION_SDK 监听到SDK消息 = SDK访客预知消息");
                            this.visitorManager.onSdkVisitorPreview(xxMsg);
                            break;
                        case 805: //表单机器人
                            CommonUtil.logInfo("socket","ACTION_VISITOR 监听到表单机器人;"+xxMsg.getMsgContent().toString());
                            // Same form-robot handling as type 805 under action type 2.
                            this.visitorManager.onFormRobot(xxMsg.getMsgContent().toString());
                            break;
                        default:
                            CommonUtil.logInfo("socket", "ACTION_SDK 未处理消息：" + msgType);
                    }
                    break;
                default: {
                    // Unknown action types are logged with their content and otherwise ignored.
                    String msgContent = "未处理消息：";
                    msgContent += "actionType-"+xxMsg.getActionType()+"  msgType-"+msgType+" \nmsgContent:\n" + (xxMsg.getMsgContent() != null ? xxMsg.getMsgContent().toString():"empty");
                    CommonUtil.logInfo("socket",msgContent);
                }
            }
        } catch (Exception ex) {
            // An exception from any branch ends here and is only logged, so one bad message does
            // not stop later messages on the channel.
            CommonUtil.logError("socket处理事件,[msgType]:" + msgType, ex);
        }
    }

    @Override
    public void exceptionCaught(final ChannelHandlerContext ctx, final ExceptionEvent e) {
        // An event from a channel other than the current one closes that channel and waits. For
        // the current channel nothing happens while the connect state is 1. A
        // ClosedChannelException is never a ReadTimeoutException, so the first test passes without
        // reading the form setting; it then stops the heartbeat and runs wave 1 of reconnect on
        // the calling thread. Every other cause, including a read timeout, is ignored without a
        // log.
        if(NumberUtils.isEqualsInt(e.getChannel().getId(), SocketClient.getInstance().getChannelId())) {
            if(SocketClient.getInstance().getConnectState()!=1) {
                if(!(e.getCause() instanceof ReadTimeoutException) || !SocketClient.getCustomerForm().getHbIsSendErrorToHttp()) {
                    if(e.getCause() instanceof ClosedChannelException) {
                        CommonUtil.logInfo("socket","exceptionCaught了，类型：ClosedChannelException");
                        SocketClient.getInstance().stopHeartbeat();
                        reconnect(1);
                    }
                }
            }
        } else {
            CommonUtil.logInfo("socket","废弃的channel触发exceptionCaught！" + e.getCause());
            e.getChannel().close().awaitUninterruptibly();
        }
    }

    /**
     * Runs one reconnect wave and returns the wave number reached. A failed wave clears
     * reconnecting, reports status 4 and repeats with time+1, so waves repeat until
     * SocketClient.reconnect succeeds or the connect state becomes 1. With 3 attempts every 5
     * seconds, wave 2 starts after all three attempts of wave 1 have failed. Any exception sets
     * the connect state to 0 and returns the current wave.
     */
    public int reconnect(int time){
        // again is set only by a failed wave, so the loop ends after a success, an early return, a
        // connected state or an exception.
        boolean again;
        do {
        again = false;
        try {
            // Set at the start of every wave; onLoginSuccess later receives
            // SocketClient.getSendFlag().
            SocketClient.setSendFlag(true);
            AndroidCsCustomeForm csCustomerForm = SocketClient.getCustomerForm();
            // Only wave 1 records the status, so later waves keep the status from before the first
            // drop rather than one read after a failed wave has reported status 4.
            if(time==1){
                lastState = visitorManager.getStatus();// 记录断线前的状态，重连成功后恢复
            }
            if(SocketClient.getInstance().getConnectState()!=1) {
                // The flag's check-and-set runs under the class lock, so two callers, such as
                // channelClosed and exceptionCaught on the same drop, cannot both start a wave;
                // the second returns its wave number at once. The flag is also true after
                // setReconnecting(true) in the logout branches, which blocks waves until something
                // clears it.
                synchronized (SocketMessageHandler.class) {
                    if(reconnecting==true) {
                        return time;
                    }
                    reconnecting = true;
                }
                int reAutoConnectTimes = csCustomerForm.getReAutoConnectTimes();//次数
                int reConnectePerSecond = csCustomerForm.getReConnectePerSecond();
                CommonUtil.logInfo("socket", "第【" + time + "】波重连【开始】 - 共【" + reAutoConnectTimes + "】次 - 每次【" + reConnectePerSecond + "】秒 ");
                // The form's attempt count and per-attempt seconds go to SocketClient.reconnect,
                // whose boolean result decides between the success and failure paths.
                boolean reconnectResult= SocketClient.getInstance().reconnect(reAutoConnectTimes,reConnectePerSecond);
                if(reconnectResult){
                    CommonUtil.logInfo("socket", "第【" + time + "】波重连【成功】");
                    // The flag stays true after success until the timeout task or a successful
                    // login response clears it, which stops further close or exception events from
                    // starting a parallel wave in the meantime.
                    SocketClient.setMissedHeartbeats(-1);//连接成功，心跳清零！
                    visitorManager.restoreStatus(lastState);
                    scheduleReconnectTimeout();
                    //连接成功不更新 reconnecting ,让timeout去更新
                }else{
                    CommonUtil.logInfo("socket", "第【" + time + "】波重连【失败】 - 共【" + reAutoConnectTimes + "】次 - 每次【" + reConnectePerSecond + "】秒 ");
                    // The flag must be cleared before looping, or the next wave's guard would find
                    // it set and return at once. No delay is added between waves here.
                    reconnecting = false;
                    visitorManager.onStatusChanged(Integer.valueOf(4));
                    time= time+1;
                    again = true;
                }
            }
        } catch (Exception ex) {
            // Because again is still false after an exception, the loop stops even when the
            // exception comes from onStatusChanged after the flag was cleared.
            SocketClient.getInstance().setConnectState(0);
        }
        } while(again);
        return time;
    }
    /***
     * 重连成功后，超时清除重连标识并开启心跳
     */
    private void scheduleReconnectTimeout() {
        // If a task is already pending nothing is scheduled, so a second success does not extend
        // the earlier timeout. The delay is the form value in milliseconds, as Timer.schedule
        // expects, and the task runs on CommonUtil's timer.
        final AndroidCsCustomeForm csCustomerForm = SocketClient.getCustomerForm();
        final Timer timer = CommonUtil.getTimer();
        if(reconnectTask==null) {
            reconnectTask = new TimerTask() {
                @Override
                public void run() {
                    // When the task fires it clears the flag, starts the heartbeat, cancels itself
                    // and nulls the field so a later success can schedule a fresh task.
                    reconnecting = false;
                    SocketClient.getInstance().startHeartbeat();
                    cancel();
                    reconnectTask = null;
                }
            };
            timer.schedule(reconnectTask, csCustomerForm.getReReconnTimeOut().intValue());
        }
    }

    /**
     * The logout branches set this to true before closing the channel, so the close that follows
     * does not start a reconnect wave.
     */
    public void setReconnecting(boolean reconnecting) {
        this.reconnecting = reconnecting;
    }

    public boolean isReconnecting() {
        return reconnecting;
    }

    /**
     * Cancelling and nulling the task lets the next successful wave schedule a new one; nothing
     * happens when no task is pending.
     */
    public void cancelReconnectTimeout() {
        if(reconnectTask!=null) {
            reconnectTask.cancel();
            reconnectTask = null;
        }
    }

    /**
     * 这里可能是非意外断开连接，也可能是意外断开连接。
     * @param ctx
     * @param e
     * @throws Exception
     */
    @Override
    public void channelClosed(final ChannelHandlerContext ctx, final ChannelStateEvent e) throws Exception {
        try{
            // Only the current channel reacts; closes of replaced channels are only logged.
            if(NumberUtils.isEqualsInt(e.getChannel().getId(), SocketClient.getInstance().getChannelId())) {
                CommonUtil.logInfo("socket","channelClosed了");
                // The heartbeat stops and the controller's download-finished flag is cleared
                // before any reconnect is tried.
                SocketClient.getInstance().stopHeartbeat();//关闭心跳包发送直到连上。
                visitorManager.setDownloadFinished(false);
                // The connect timeout defaults to 1 when the config cannot be read, so an
                // unreadable config still reconnects. Only a timeout of exactly 0 is taken as the
                // client quitting: a value of 10000 or 1 runs reconnect(1) on this event thread,
                // while 0 only logs.
                int connectTimeoutMillis = 1;
                try{
                    connectTimeoutMillis = e.getChannel().getConfig().getConnectTimeoutMillis();//获取连接超时时间
                }catch(Exception e1){
                    connectTimeoutMillis = 1;
                }
                if(connectTimeoutMillis!=0) {
                    reconnect(1);
                } else {
                    CommonUtil.logInfo("socket","客服端退出了");
                }
            } else {
                CommonUtil.logInfo("socket","废弃的channel触发channelClosed！");
            }
        } catch(Throwable ex){
            CommonUtil.logError("channelClosed 出错！", ex);
        }
    }
}
