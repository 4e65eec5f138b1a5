package android.jalsavel.chat;

import android.app.Activity;
import android.comm.enums.ChannelTypeEnum;
import android.comm.exception.ServerException;
import android.comm.constant.AndroidConstant;
import android.comm.util.SharedPrefsSysUtil;
import android.comm.util.SharedPrefsUtil;
import android.content.Context;
import android.content.Intent;
import android.jalsavel.KSApplication;
import android.jalsavel.alert.MainHandler;
import android.jalsavel.alert.NotificationHelper;
import android.jalsavel.alert.SoundPlayer;
import android.jalsavel.alert.TreeHandler;
import android.jalsavel.alert.VibratorHelper;
import android.jalsavel.dialog.ToastHelper;
import android.jalsavel.localdb.dialog.ChatRepository;
import android.jalsavel.localdb.dialog.ChatSession;
import android.jalsavel.socket.SocketClient;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.HttpManager;
import android.jalsavel.util.KsConstants;
import android.jalsavel.util.ServerApi;
import android.jalsavel.y2k17.helper.InvitationLimiter;
import android.jalsavel.zap.MainActivity2014;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.comm.QueryResult;
import cn.jalsavel.constant.UrlConstantAndroid;
import cn.jalsavel.socket.common.CustomerInfo;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.socket.common.SocketConstant;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.android.AndroidLoginForm;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.base.LastVisitorForm;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.managecenter.McMonitorCustomerForm;
import cn.jalsavel.web.form.onlinecs.OcColleagueDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoMobileForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoSubForm;
import cn.jalsavel.web.form.sdk.SdkTdDialogRecordForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoSubForm;
import cn.jalsavel.web.form.weixin.WxDialogRecordForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 对话中枢（单例）。
 * <p>
 * 一、界面发起的动作（邀请、接受、拒绝、结束、发消息……）在这里组装 MessageBean，经 SocketClient 发给服务器
 * （SocketClient 会补上 compId 和 csType）；微信的会话动作按服务器约定走 http 接口 wx_requestMessageBean。
 * 自己发出的消息先以"发送中"（localStatus 10）存入本地库，服务器回执后改为 11。
 * <p>
 * 二、SocketMessageHandler 收到服务器推送后调用这里的 on*() 方法：更新内存中的访客/会话（ChatSession）和本地
 * 对话记录库（ChatRepository），再通过 MainHandler / TreeHandler 消息、应用内广播和主界面 MainActivity2014
 * 的方法通知各个界面；提示音、通知栏由这些界面按各自的设置处理，这里只在没有对应界面处理时直接提醒。
 * <p>
 * 消息约定（客户端发出，actionType 1 ACTION_CLIENT）：receiverIds 为访客会话 recId（字符串），siteId、
 * languageType 取访客的站点和语言；聊天消息的 msgId 是本地消息 id（localId），服务器回执时原样带回。
 * 微信、SDK 的 receiverIds 为 "recId,微信id/访客id"。
 */
public class DialogController {

	private static final String TAG = "dialog";

	/** 本地消息状态：发送中（等待服务器回执） */
	private static final int LOCAL_SENDING = 10;
	/** 本地消息状态：服务器已收到 */
	private static final int LOCAL_SENT = 11;

	/** 记录类型：访客 / 客服 / 系统 / 机器人 / 表单机器人 */
	private static final int REC_VISITOR = 1;
	private static final int REC_SERVICE = 2;
	private static final int REC_SYSTEM = 3;
	private static final int REC_ROBOT = 5;
	private static final int REC_ROBOT_FORM = 7;

	/** 访客状态 */
	private static final int VS_WAITING = 4;
	private static final int VS_LEFT = 6;

	/** 客服状态 */
	private static final int CS_ONLINE = 1;
	private static final int CS_LEAVE = 3;
	private static final int CS_OFFLINE = 4;

	/** 掉线原因：在其它地方登录 / 被管理员强制下线 */
	private static final int OFFLINE_ELSEWHERE = 8;
	private static final int OFFLINE_FORCED = 60;

	/** 用户协议是否已同意（系统设置，按客服账号保存） */
	private static final String PREF_AGREEMENT = "userAgreement_";

	private static volatile DialogController instance;

	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	private final DialogSession session = new DialogSession();

	private volatile MainActivity2014 chatActivity;
	/** 当前在线状态：1 在线 2 忙碌 3 离开 4 离线 */
	private volatile Integer status = Integer.valueOf(CS_OFFLINE);
	/** 0 正常；8 在其它地方登录；60 被强制下线 */
	private volatile int offlineType = 0;
	/** socket 登录成功（断线重连期间仍为 true） */
	private volatile boolean loggedIn = false;
	/** 登录（或重连）后的数据同步是否已完成；断线时置为 false，重新登录后再同步一次 */
	private volatile boolean downloadFinished = false;
	/** 同步正在进行（避免主界面注册和登录成功同时触发两次） */
	private final AtomicBoolean syncing = new AtomicBoolean(false);
	/** 断线前的状态，重新登录成功后恢复 */
	private volatile Integer pendingStatus;

	private DialogController() {
	}

	public static DialogController getInstance() {
		if (instance == null) {
			synchronized (DialogController.class) {
				if (instance == null) {
					instance = new DialogController();
				}
			}
		}
		return instance;
	}

	// =====================================================================================
	// 状态与依赖
	// =====================================================================================

	/**
	 * 主界面注册自己（onCreate 中）。已登录而数据还未同步时，在这里开始同步；
	 * 用户协议还未同意时请主界面显示协议。
	 */
	public void setChatActivity(MainActivity2014 activity) {
		this.chatActivity = activity;
		if (activity == null) {
			return;
		}
		if (loggedIn && !downloadFinished) {
			// 等主界面的各个页面建好后再交给它数据
			uiHandler.postDelayed(new Runnable() {
				public void run() {
					startDataSync(false);
				}
			}, 1500L);
		}
		if (loggedIn && !SharedPrefsSysUtil.getValue(activity, agreementKey(), false)) {
			MainHandler.getInstance().sendWhat(170);
		}
	}

	public MainActivity2014 getChatActivity() {
		return chatActivity;
	}

	/**
	 * 用户在主界面同意了用户协议。
	 */
	public void acceptUserAgreement() {
		SharedPrefsSysUtil.putValue(getContext(), agreementKey(), true);
	}

	private String agreementKey() {
		return PREF_AGREEMENT + CommonUtil.toStr(getCompId()) + "_" + CommonUtil.toStr(getMyCustomerId());
	}

	/**
	 * 当前商家 id（SocketClient 发消息时补到每条消息上）。
	 */
	public Integer getCompId() {
		PcCustomerInfo me = getMe();
		return me != null ? me.getCompId() : null;
	}

	public Integer getStatus() {
		return status;
	}

	public int getOfflineType() {
		return offlineType;
	}

	public void setDownloadFinished(boolean downloadFinished) {
		this.downloadFinished = downloadFinished;
	}

	/**
	 * 记下主界面回到前台时是否要重新生成访客列表（系统设置 isRefresh）。
	 */
	public void setRefreshFlag(boolean refresh) {
		Context ctx = getContext();
		if (ctx != null) {
			SharedPrefsSysUtil.putValue(ctx, AndroidConstant.DEF_ISREFRESH, refresh);
		}
	}

	/** 内存中的访客、会话、同事数据 */
	public ChatSession getVisitorDao() {
		return ServiceManager.getInstance().getSyncService();
	}

	/** 本地对话记录库（登录前为 null） */
	public ChatRepository getRecordDao() {
		return ServiceManager.getInstance().getUploadService();
	}

	/** 会话界面状态：当前打开的对话、访客正在输入的内容、已读回执 */
	public DialogSession getSession() {
		return session;
	}

	private ChatSession visitors() {
		return ServiceManager.getInstance().getSyncService();
	}

	private PcCustomerInfo getMe() {
		ChatSession cs = visitors();
		if (cs == null) {
			return null;
		}
		PcCustomerInfo me = cs.getCurrentCustomer();
		if (me == null) {
			AndroidLoginForm form = cs.getLoginForm();
			if (form != null) {
				me = form.getPcCustomerInfo();
			}
		}
		return me;
	}

	private Integer getMyCustomerId() {
		PcCustomerInfo me = getMe();
		return me != null ? me.getCustomerId() : null;
	}

	private String getMyName() {
		PcCustomerInfo me = getMe();
		return me != null ? CommonUtil.toStr(me.getNickName()) : "";
	}

	private Context getContext() {
		Context ctx = chatActivity;
		if (ctx == null) {
			ctx = SocketClient.getContext();
		}
		if (ctx == null) {
			ctx = KSApplication.getAppContext();
		}
		return ctx;
	}

	// =====================================================================================
	// 网页访客：动作
	// =====================================================================================

	/** 快速邀请（主动邀请访客对话），并记入邀请限制 */
	public void inviteVisitor(Long recId) {
		if (sendVisitorAction(recId, SocketConstant.TYPE_CALLON)) {
			InvitationLimiter.recordInvitation(recId.longValue());
		}
	}

	/** 直接对话 */
	public void directDialog(Long recId) {
		sendVisitorAction(recId, SocketConstant.TYPE_DIRECT);
	}

	/** 接受等待中的对话 */
	public void acceptDialog(Long recId) {
		sendVisitorAction(recId, SocketConstant.TYPE_ACCEPT);
	}

	/** 拒绝等待中的对话 */
	public void rejectDialog(Long recId) {
		sendVisitorAction(recId, SocketConstant.TYPE_REFUSE);
	}

	/** 接受同事转接过来的对话 */
	public void acceptTransfer(Long recId) {
		sendVisitorAction(recId, SocketConstant.TYPE_TRANSFER_ACCEPT);
	}

	/** 拒绝同事转接过来的对话 */
	public void rejectTransfer(Long recId) {
		sendVisitorAction(recId, SocketConstant.TYPE_TRANSFER_REFUSE);
	}

	/** 结束对话 */
	public void endDialog(Long recId) {
		sendVisitorAction(recId, SocketConstant.TYPE_END);
	}

	/**
	 * 把网页访客的对话转接给同事（25）。receiverIds 为会话 recId，内容为
	 * {aimCustomerId, aimName, sourceName, desc, isForce=false}（与微信、SDK 转接的参数同名）。
	 * 返回是否已发出。
	 */
	public boolean transferDialog(Long recId, Integer aimCustomerId, String aimName, String desc) {
		if (recId == null || aimCustomerId == null) {
			return false;
		}
		MessageBean bean = newBean(SocketConstant.ACTION_CLIENT, SocketConstant.TYPE_TRANSFER);
		bean.setReceiverIds(String.valueOf(recId));
		TdVisitorInfoMobileForm visitor = visitors() != null ? visitors().getMobileVisitor(recId) : null;
		if (visitor != null) {
			bean.setSiteId(visitor.getSiteId());
			bean.setLanguageType(visitor.getLanguage());
		}
		HashMap<String, Object> content = new HashMap<String, Object>();
		content.put("aimCustomerId", aimCustomerId);
		content.put("aimName", CommonUtil.toStr(aimName));
		content.put("sourceName", getMyName());
		content.put("desc", CommonUtil.toStr(desc));
		content.put("isForce", Boolean.FALSE);
		bean.setMsgContent(content);
		return send(bean);
	}

	private boolean sendVisitorAction(Long recId, int msgType) {
		if (recId == null) {
			return false;
		}
		MessageBean bean = newBean(SocketConstant.ACTION_CLIENT, msgType);
		bean.setReceiverIds(String.valueOf(recId));
		TdVisitorInfoMobileForm visitor = visitors() != null ? visitors().getMobileVisitor(recId) : null;
		if (visitor != null) {
			bean.setSiteId(visitor.getSiteId());
			bean.setLanguageType(visitor.getLanguage());
		}
		return send(bean);
	}

	/**
	 * 给网页访客发消息。访客已离开时作为离线消息（811）发送，服务器在访客回来时送达。
	 * 返回已存入本地库的记录（发送中）。
	 */
	public TdDialogRecordForm sendVisitorMessage(Long recId, String content) {
		TdVisitorInfoMobileForm visitor = visitors() != null ? visitors().getMobileVisitor(recId) : null;
		boolean offline = visitor != null && NumberUtils.isEqualsInt(visitor.getCurStatus(), VS_LEFT);
		int msgType = offline ? SocketConstant.TYPE_OFFLINE_RECORD_CTV : SocketConstant.TYPE_CTV;

		TdDialogRecordForm record = saveOwnRecord(recId, visitor, content, msgType);
		Long localId = record.getLocalId();

		MessageBean bean = newBean(SocketConstant.ACTION_CLIENT, msgType);
		bean.setMsgId(String.valueOf(localId));
		bean.setReceiverIds(String.valueOf(recId));
		bean.setMsgContent(content);
		if (visitor != null) {
			bean.setSiteId(visitor.getSiteId());
			bean.setLanguageType(visitor.getLanguage());
		}
		send(bean);
		return record;
	}

	/** 自己发给网页访客的一条记录（发送中，访客回执（806）之前算"未读"），存入本地库 */
	private TdDialogRecordForm saveOwnRecord(Long recId, TdVisitorInfoMobileForm visitor, String content, int msgType) {
		TdDialogRecordForm record = new TdDialogRecordForm();
		record.setRecId(recId);
		record.setVisitorId(visitor != null ? visitor.getVisitorId() : null);
		record.setRecContent(content);
		record.setSender(getMyName());
		record.setCustomerId(getMyCustomerId());
		record.setRecType(REC_SERVICE);
		record.setMsgType(msgType);
		record.setAddTime(new Date());
		record.setLocalId(CommonUtil.newLocalId());
		record.setLocalStatus(LOCAL_SENDING);
		record.setRead(false);
		ChatRepository repo = getRecordDao();
		if (repo != null) {
			repo.saveLocalRecord(record);
		}
		return record;
	}

	/**
	 * 给网页访客发图片或语音：本地记录的内容先是本机文件（发送中），上传到 oc_vc_sendimg / oc_vc_sendvoice
	 * （recId, localId），服务器的回执（72）把内容换成服务器上的地址。返回已存入本地库的记录。
	 */
	public TdDialogRecordForm sendVisitorFile(Long recId, final String path, boolean voice) {
		TdVisitorInfoMobileForm visitor = visitors() != null ? visitors().getMobileVisitor(recId) : null;
		TdDialogRecordForm record = saveOwnRecord(recId, visitor,
				voice ? "<audio src=\"file://" + path + "\"></audio>" : "<img src=\"file://" + path + "\"/>",
				SocketConstant.TYPE_CTV_FILE);
		Long localId = record.getLocalId();
		final String key = voice ? UrlConstantAndroid.BS_SENDVOICE : UrlConstantAndroid.BS_SENDIMG;
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("recId", recId);
		params.put("localId", localId);
		params.put("siteId", visitor != null ? visitor.getSiteId() : null);
		params.put("senderName", getMyName());
		worker.execute(new Runnable() {
			public void run() {
				try {
					ServerApi.uploadFile(key, path, params);
				} catch (Exception e) {
					CommonUtil.logError("上传文件出错 " + key, e);
					showToast(e);
				}
			}
		});
		return record;
	}

	/**
	 * 重发没有收到回执的消息。params 为 {content, addLocalId, checkLocalId}，整个作为消息内容发出，
	 * 服务器按 checkLocalId 去重；原发送时间一起带上。
	 */
	public void resendVisitorMessage(TdVisitorInfoMobileForm visitor, Date addTime, Map<String, Object> params, Long localId) {
		if (visitor == null || localId == null) {
			CommonUtil.logInfo(TAG, "重发消息：访客已不在列表中 localId:" + localId);
			return;
		}
		ChatRepository repo = getRecordDao();
		if (repo != null) {
			repo.updateRecordStatus(localId, null, Integer.valueOf(LOCAL_SENDING), REC_SERVICE);
		}
		MessageBean bean = newBean(SocketConstant.ACTION_CLIENT, SocketConstant.TYPE_CTV_RESEND);
		bean.setMsgId(String.valueOf(localId));
		bean.setReceiverIds(String.valueOf(visitor.getRecId()));
		bean.setSiteId(visitor.getSiteId());
		bean.setLanguageType(visitor.getLanguage());
		bean.setMsgContent(params != null ? new HashMap<String, Object>(params) : null);
		if (addTime != null) {
			bean.setSendTime(addTime);
		}
		send(bean);
	}

	// =====================================================================================
	// 同事
	// =====================================================================================

	/**
	 * 给同事发消息。同事离线（状态 4）时作为离线消息（811）发送，由服务器保存到同事上线。
	 */
	public OcColleagueDialogRecordForm sendColleagueMessage(Integer customerId, Integer colleagueStatus, String content) {
		boolean offline = colleagueStatus == null || NumberUtils.isEqualsInt(colleagueStatus, CS_OFFLINE);
		OcColleagueDialogRecordForm record = new OcColleagueDialogRecordForm();
		record.setSenderId(getMyCustomerId());
		record.setSenderName(getMyName());
		record.setReceiverId(customerId);
		record.setRecContent(content);
		record.setSendTime(new Date());
		ChatRepository repo = getRecordDao();
		if (repo != null) {
			repo.saveColleagueRecord(record);
		}
		MessageBean bean = newBean(SocketConstant.ACTION_CLIENT, offline ? SocketConstant.TYPE_OFFLINE_RECORD_CTV : SocketConstant.TYPE_CTC);
		bean.setReceiverIds(customerId);
		bean.setMsgContent(content);
		send(bean);
		return record;
	}

	/**
	 * 同事发给我的消息（11），或闪屏（26，内容已换成提示文字，另外震动）。
	 */
	public void showMessageToMe(MessageBean bean) {
		final OcColleagueDialogRecordForm record = new OcColleagueDialogRecordForm();
		record.setSenderId(CommonUtil.toInteger(bean.getSenderId()));
		record.setSenderName(bean.getSenderName());
		record.setReceiverId(getMyCustomerId());
		record.setRecContent(CommonUtil.toStr(bean.getMsgContent()));
		record.setSendTime(bean.getSendTime() != null ? bean.getSendTime() : new Date());
		if (record.getSenderId() == null) {
			return;
		}
		ChatRepository repo = getRecordDao();
		if (repo != null) {
			repo.saveColleagueRecord(record);
		}
		final ChatSession cs = visitors();
		Set<Integer> unread = cs != null ? cs.getUnreadColleagueIds() : null;
		final int unreadColleagues = unread == null ? 1 : unread.size() + (unread.contains(record.getSenderId()) ? 0 : 1);

		if (bean.getMsgType() == SocketConstant.TYPE_FLITTER_CTC) {
			VibratorHelper.vibrate(getContext(), 1000L);
		}
		playAlert("newCollMsg");
		runOnUi(new Runnable() {
			public void run() {
				MainActivity2014 main = chatActivity;
				if (main != null) {
					// 主界面通知同事对话页并显示通知栏提醒（其间按发送人清一次未读）
					main.onColleagueRecordChanged(record, unreadColleagues);
				} else {
					sendMain(69, record);
				}
				// 之后再记下有未读消息的同事，主界面按有未读的同事显示提醒；打开或离开与他的对话时清除
				if (cs != null) {
					cs.addUnreadColleague(record.getSenderId());
				}
				if (main != null) {
					main.refreshDiscoverAlert();
				}
			}
		});
	}

	// =====================================================================================
	// 微信：动作（http 接口 wx_requestMessageBean，返回需要处理的消息列表）
	// =====================================================================================

	/** 接入等待中的微信访客（404） */
	public void acceptDialog(Long recId, String wxId) {
		requestWeixin(SocketConstant.TYPE_WX_ACCEPT, recId, wxId, null);
	}

	/** 结束微信对话（408）。visitorKey 为列表项带的微信 id，内存中有该会话时以内存为准 */
	public void endWxDialog(Long recId, String visitorKey) {
		requestWeixin(SocketConstant.TYPE_WX_END, recId, visitorKey, null);
	}

	/** 拒绝同事转来的微信对话（423） */
	public void rejectWxTransfer(Long recId, String visitorKey) {
		requestWeixin(SocketConstant.TYPE_WXNEW_REFUSETRANS, recId, visitorKey, null);
	}

	/** 拒绝分配给我的微信等待对话（435），accountKey 为该访客所属公众号 */
	public void sendRejectTransfer(Long recId, String accountKey) {
		requestWeixin(SocketConstant.TYPE_WXNEW_REFUSE, recId, null, accountKey);
	}

	private void requestWeixin(final int msgType, final Long recId, String visitorKey, Object content) {
		if (recId == null) {
			return;
		}
		WxVisitorDialogForm wx = visitors() != null ? visitors().getWxDialog(recId) : null;
		String wxId = wx != null && CommonUtil.isNotEmpty(wx.getWxId()) ? wx.getWxId() : visitorKey;
		final MessageBean bean = newBean(SocketConstant.ACTION_CLIENT, msgType);
		bean.setCompId(getCompId());
		bean.setReceiverIds(recId + "," + CommonUtil.toStr(wxId));
		if (content != null) {
			bean.setMsgContent(content);
		}
		worker.execute(new Runnable() {
			public void run() {
				try {
					KsMessage message = (KsMessage) ServerApi.post("wx_requestMessageBean", CommonUtil.toParams(bean));
					Object result = message.getBean();
					if (result instanceof List) {
						for (Object item : (List<?>) result) {
							if (item instanceof MessageBean) {
								handleWeixinBean((MessageBean) item);
							}
						}
					}
					if (msgType == SocketConstant.TYPE_WX_END) {
						onWeixinDialogEnded(recId);
					} else if (msgType == SocketConstant.TYPE_WXNEW_REFUSE || msgType == SocketConstant.TYPE_WXNEW_REFUSETRANS) {
						Map<String, Object> data = new HashMap<String, Object>();
						data.put("wxRecId", recId);
						broadcast("action.wx.ignoreVisitor", data);
					}
				} catch (Throwable e) {
					CommonUtil.logError("微信会话操作出错 msgType:" + msgType, e);
					showToast(e);
				}
			}
		});
	}

	/** 微信会话结束：更新内存并通知列表和聊天页（MainHandler 93 发出 action.wx.endSuccess） */
	private void onWeixinDialogEnded(Long recId) {
		WxVisitorDialogForm wx = visitors() != null ? visitors().getWxDialog(recId) : null;
		if (wx != null) {
			wx.setDialogStatus(Integer.valueOf(VS_LEFT));
		}
		sendMain(93, recId);
		sendMain(50, new Long[] { recId, Long.valueOf(0L) });
	}

	/** wx_requestMessageBean 返回的消息按推送一样处理 */
	private void handleWeixinBean(MessageBean bean) {
		switch (bean.getMsgType()) {
		case SocketConstant.TYPE_WX_SYSMSG:
			onWeixinSystemMessage(bean);
			break;
		case SocketConstant.TYPE_WXNEW_VTC:
			onWeixinVisitorMessage(bean);
			break;
		case SocketConstant.TYPE_WXNEW_CTV:
		case SocketConstant.TYPE_WX_CTV_RESEND:
			onWeixinContactMessage(bean);
			break;
		case SocketConstant.TYPE_WXNEW_INFO:
		case SocketConstant.TYPE_WXNEW_WAIT:
		case SocketConstant.TYPE_WXNEW_WAITTRANS:
			onWeixinVisitorUpdate(bean);
			break;
		default:
			if (bean.getMsgContent() instanceof WxVisitorDialogForm) {
				onWeixinVisitorUpdate(bean);
			} else {
				CommonUtil.logInfo(TAG, "微信操作返回未处理的消息 msgType:" + bean.getMsgType());
			}
		}
	}

	// =====================================================================================
	// 微信：消息
	// =====================================================================================

	/** 给微信访客发文字 */
	public WxDialogRecordForm sendWxMessage(Long recId, String wxId, String content) {
		return sendWx(recId, wxId, content, null);
	}

	/**
	 * 给微信访客发文字。后三个参数是调用方按访客公众号类型算出的：订阅号、小程序/APP、服务号；
	 * 内存中有该访客时以它的 accountType 为准。
	 */
	public WxDialogRecordForm sendWxMessage(Long recId, String wxId, String content, boolean subscription, boolean app, boolean service) {
		Integer accountType = null;
		if (app) {
			accountType = Integer.valueOf(3);
		} else if (subscription) {
			accountType = Integer.valueOf(4);
		} else if (service) {
			accountType = Integer.valueOf(5);
		}
		return sendWx(recId, wxId, content, accountType);
	}

	/**
	 * 给微信类渠道（微信、微信客服、微博、抖音）的访客发文字，channelType 在内存中没有该访客时用来确定账号类型。
	 */
	public WxDialogRecordForm sendWxMessage(Long recId, String wxId, String content, ChannelTypeEnum channelType) {
		Integer accountType = null;
		if (channelType == ChannelTypeEnum.N6_CHANNEL_WXKF) {
			accountType = Integer.valueOf(6);
		} else if (channelType == ChannelTypeEnum.N6_CHANNEL_MICROBLOG) {
			accountType = Integer.valueOf(7);
		} else if (channelType == ChannelTypeEnum.N6_CHANNEL_DOUYIN) {
			accountType = Integer.valueOf(8);
		}
		return sendWx(recId, wxId, content, accountType);
	}

	private WxDialogRecordForm sendWx(Long recId, String wxId, String content, Integer accountType) {
		WxVisitorDialogForm wx = visitors() != null ? visitors().getWxDialog(recId) : null;
		if (wx != null) {
			if (CommonUtil.isNotEmpty(wx.getWxId())) {
				wxId = wx.getWxId();
			}
			if (wx.getAccountType() != null) {
				accountType = wx.getAccountType();
			}
		}
		Long localId = CommonUtil.newLocalId();
		WxDialogRecordForm record = new WxDialogRecordForm();
		record.setRecId(recId);
		record.setWxId(wxId);
		record.setCustomerId(getMyCustomerId());
		record.setSender(getMyName());
		record.setContent(content);
		record.setSendTime(new Date());
		record.setRecType(REC_SERVICE);
		record.setLocalId(localId);
		record.setLocalStatus(LOCAL_SENDING);
		ChatRepository repo = getRecordDao();
		if (repo != null) {
			repo.saveWxRecord(record, wxId);
		}
		MessageBean bean = newBean(SocketConstant.ACTION_WEIXIN, SocketConstant.TYPE_WXNEW_CTV);
		bean.setMsgId(String.valueOf(localId));
		bean.setReceiverIds(recId + "," + CommonUtil.toStr(wxId));
		bean.setMsgContent(content);
		bean.setChannelType(accountType);
		send(bean);
		return record;
	}

	/** 重发微信消息（412） */
	public void resendWxMessage(WxVisitorDialogForm wx, Date sendTime, String content, Long localId) {
		if (wx == null || localId == null) {
			return;
		}
		ChatRepository repo = getRecordDao();
		if (repo != null) {
			repo.updateWxRecordStatus(localId, null, Integer.valueOf(LOCAL_SENDING), REC_SERVICE);
		}
		MessageBean bean = newBean(SocketConstant.ACTION_WEIXIN, SocketConstant.TYPE_WX_CTV_RESEND);
		bean.setMsgId(String.valueOf(localId));
		bean.setReceiverIds(wx.getLastRecId() + "," + CommonUtil.toStr(wx.getWxId()));
		bean.setMsgContent(content);
		bean.setChannelType(wx.getAccountType());
		if (sendTime != null) {
			bean.setSendTime(sendTime);
		}
		send(bean);
	}

	/**
	 * 上传文件后同步当前接待：该微信会话由我接待，status 为会话的最新状态。
	 */
	public void syncReception(Long recId, String wxId, Integer dialogStatus) {
		WxVisitorDialogForm wx = visitors() != null ? visitors().getWxDialog(recId) : null;
		if (wx == null && visitors() != null) {
			wx = visitors().getWxDialogByWxId(wxId);
		}
		if (wx == null) {
			return;
		}
		wx.setCurCusId(getMyCustomerId());
		if (dialogStatus != null) {
			wx.setDialogStatus(dialogStatus);
		}
		Map<String, Object> data = new HashMap<String, Object>();
		data.put(KsConstants.WX_INFO, wx);
		broadcast(KsConstants.ACTION_WX_STATUS_CHANGE, data);
	}

	/**
	 * 下载微信会话的对话记录存入本地库（在后台线程调用，同步执行）。
	 */
	public void downloadWxDialogRecords(Long recId) {
		if (recId == null) {
			return;
		}
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("recId", recId);
			params.put("pageSize", Integer.valueOf(Integer.MAX_VALUE));
			KsMessage message = (KsMessage) ServerApi.request("wx_queryDialogRecords", params);
			List<WxDialogRecordForm> records = resultList(message.getBean());
			WxVisitorDialogForm wx = visitors() != null ? visitors().getWxDialog(recId) : null;
			String wxId = wx != null ? wx.getWxId() : null;
			ChatRepository repo = getRecordDao();
			if (repo != null && records != null) {
				repo.saveWxRecords(recId, wxId, records);
			}
			if (visitors() != null) {
				// 标记该微信会话的记录已下载
				visitors().markWxRecordLoaded(recId);
			}
		} catch (Throwable e) {
			CommonUtil.logError("下载微信对话记录出错 recId:" + recId, e);
		}
	}

	/**
	 * 某个微信访客的历史记录已同步到本地，通知打开着的聊天页重新加载。
	 */
	public void onRecordsSynced(Long recId) {
		if (visitors() != null) {
			visitors().markWxRecordLoaded(recId);
		}
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("wxRecId", recId);
		broadcast(KsConstants.ACTION_WX_REFRESH_PAGE, data);
	}

	/** 微信系统消息（410） */
	public void onWeixinSystemMessage(MessageBean bean) {
		saveWeixinRecord(bean, REC_SYSTEM, null);
	}

	/** 微信访客发来的消息（418） */
	public void onWeixinVisitorMessage(MessageBean bean) {
		saveWeixinRecord(bean, REC_VISITOR, null);
	}

	/** 微信机器人代答的消息（419） */
	public void onWeixinRobotMessage(MessageBean bean) {
		saveWeixinRecord(bean, REC_ROBOT, null);
	}

	/** 同事发给微信访客的消息（action 1 / 419）、欢迎语（434） */
	public void onWeixinContactMessage(MessageBean bean) {
		saveWeixinRecord(bean, REC_SERVICE, CommonUtil.toInteger(bean.getSenderId()));
	}

	/** 关注后的自动回复语（436） */
	public void onWeixinFollowReply(MessageBean bean) {
		saveWeixinRecord(bean, REC_SERVICE, null);
	}

	/**
	 * 微信消息：receiverIds 为 "recId,wxId"（或只有 recId），内容是消息正文。存库后广播 action.wx.newRecord，
	 * 主界面列表和聊天页据此更新（访客消息的提醒在列表中处理）。内存中没有这个会话时先下载会话信息。
	 */
	private void saveWeixinRecord(MessageBean bean, int recType, Integer customerId) {
		Long recId = firstId(bean.getReceiverIds());
		String wxId = secondPart(bean.getReceiverIds());
		if (recId == null) {
			recId = CommonUtil.toLong(bean.getSenderId());
		}
		if (recId == null) {
			CommonUtil.logInfo(TAG, "微信消息缺少会话id msgType:" + bean.getMsgType());
			return;
		}
		WxVisitorDialogForm wx = visitors() != null ? visitors().getWxDialog(recId) : null;
		if (wx == null && CommonUtil.isNotEmpty(wxId) && visitors() != null) {
			wx = visitors().getWxDialogByWxId(wxId);
		}
		if (wx != null) {
			wxId = wx.getWxId();
		} else if (recType == REC_VISITOR && CommonUtil.isEmpty(wxId)) {
			wxId = CommonUtil.toStr(bean.getSenderId());
		}
		WxDialogRecordForm record = new WxDialogRecordForm();
		record.setRecId(recId);
		record.setWxId(wxId);
		record.setContent(CommonUtil.toStr(bean.getMsgContent()));
		record.setSendTime(bean.getSendTime() != null ? bean.getSendTime() : new Date());
		record.setRecType(Integer.valueOf(recType));
		record.setSender(recType == REC_VISITOR && wx != null ? wx.getWxNick() : bean.getSenderName());
		record.setCustomerId(customerId != null ? customerId : (wx != null ? wx.getCurCusId() : null));
		Long localId = parseLocalId(bean);
		if (localId != null) {
			record.setLocalId(localId);
			record.setLocalStatus(LOCAL_SENT);
		}
		ChatRepository repo = getRecordDao();
		if (repo != null && CommonUtil.isNotEmpty(wxId)) {
			repo.saveWxRecord(record, wxId);
		}
		Map<String, Object> data = new HashMap<String, Object>();
		data.put(KsConstants.WX_RECORD, record);
		broadcast(KsConstants.ACTION_WX_NEW_RECORD, data);
		if (wx == null) {
			refreshWeixinDialogList(false, String.valueOf(recId));
		}
	}

	/** 自己发出的微信消息服务器已收到（412 / 419 回执） */
	public void onWeixinMessageSent(MessageBean bean) {
		Long localId = parseLocalId(bean);
		Long recId = firstId(bean.getReceiverIds());
		WxDialogRecordForm record = new WxDialogRecordForm();
		record.setRecId(recId);
		record.setWxId(secondPart(bean.getReceiverIds()));
		record.setContent(CommonUtil.toStr(bean.getMsgContent()));
		record.setSendTime(bean.getSendTime() != null ? bean.getSendTime() : new Date());
		record.setRecType(Integer.valueOf(REC_SERVICE));
		record.setSender(bean.getSenderName());
		record.setCustomerId(CommonUtil.toInteger(bean.getSenderId()));
		record.setLocalId(localId);
		record.setLocalStatus(LOCAL_SENT);
		ChatRepository repo = getRecordDao();
		if (repo != null && localId != null) {
			repo.updateWxRecordStatus(localId, bean.getSendTime(), Integer.valueOf(LOCAL_SENT), REC_SERVICE);
		}
		Map<String, Object> data = new HashMap<String, Object>();
		data.put(KsConstants.WX_RECORD, record);
		broadcast(KsConstants.ACTION_WX_SEND_SUCCESS, data);
	}

	/**
	 * 微信会话信息（420）、等待接入（421）、等待转接（422）：内容为会话表单（wxDialogInfo）。
	 */
	public void onWeixinVisitorUpdate(MessageBean bean) {
		Object content = bean.getMsgContent();
		if (!(content instanceof WxVisitorDialogForm) || visitors() == null) {
			CommonUtil.logInfo(TAG, "微信会话信息内容无法识别：" + content);
			return;
		}
		WxVisitorDialogForm wx = (WxVisitorDialogForm) content;
		applyWeixinVisitor(wx);
		// 主界面的微信页按会话状态更新它的列表（等待、接入、转接、结束）
		Map<String, Object> data = new HashMap<String, Object>();
		data.put(KsConstants.WX_INFO, wx);
		broadcast("action.wx.newVisitor", data);
	}

	private void applyWeixinVisitor(WxVisitorDialogForm wx) {
		Long oldRecId = visitors().saveWxVisitor(wx);
		Long recId = wx.getLastRecId();
		sendMain(50, new Long[] { recId, oldRecId != null ? oldRecId : Long.valueOf(0L) });
		Map<String, Object> data = new HashMap<String, Object>();
		data.put(KsConstants.WX_INFO, wx);
		broadcast(KsConstants.ACTION_WX_STATUS_CHANGE, data);
		// 主界面按等待数显示微信角标
		Context ctx = getContext();
		if (ctx != null) {
			SharedPrefsUtil.putValue(ctx, "wx_waitnum", visitors().getWxDialogsByStatus(Integer.valueOf(VS_WAITING)).size());
		}
	}

	/** 微信访客被屏蔽（427）：内容为会话 recId 或微信 id，会话结束 */
	public void onWeixinVisitorBlocked(MessageBean bean) {
		WxVisitorDialogForm wx = findWeixin(bean);
		if (wx == null) {
			return;
		}
		wx.setDialogStatus(Integer.valueOf(VS_LEFT));
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("wxRecId", wx.getLastRecId());
		broadcast("action.wx.ignoreVisitor", data);
		onWeixinDialogEnded(wx.getLastRecId());
	}

	/** 关注（1）/ 取消关注（0）公众号（430 / 431） */
	public void onWeixinSubscribeChanged(MessageBean bean, int subscribed) {
		WxVisitorDialogForm wx = findWeixin(bean);
		if (wx == null) {
			return;
		}
		wx.setWxSubscribeStatus(Integer.valueOf(subscribed));
		wx.setWxSubscribeTime(bean.getSendTime() != null ? bean.getSendTime() : new Date());
		broadcast(KsConstants.ACTION_WX_SUBSCRIBE_CHANGE, null);
		Map<String, Object> data = new HashMap<String, Object>();
		data.put(KsConstants.WX_INFO, wx);
		broadcast(KsConstants.ACTION_WX_STATUS_CHANGE, data);
	}

	/**
	 * 微信资料修改（433）：内容为会话表单，或 {wxId, wxNick, realName, wxIcon} 这样的 Map。
	 */
	public void onWeixinInfoModified(MessageBean bean) {
		Object content = bean.getMsgContent();
		WxVisitorDialogForm wx;
		String nick = null;
		String realName = null;
		String icon = null;
		if (content instanceof WxVisitorDialogForm) {
			WxVisitorDialogForm changed = (WxVisitorDialogForm) content;
			wx = visitors() != null ? visitors().getWxDialogByWxId(changed.getWxId()) : null;
			if (wx == null && visitors() != null) {
				wx = visitors().getWxDialog(changed.getLastRecId());
			}
			nick = changed.getWxNick();
			realName = changed.getRealName();
			icon = changed.getWxIcon();
		} else if (content instanceof Map) {
			Map<?, ?> map = (Map<?, ?>) content;
			wx = visitors() != null ? visitors().getWxDialogByWxId(CommonUtil.toStr(map.get("wxId"))) : null;
			if (wx == null && visitors() != null) {
				wx = visitors().getWxDialog(CommonUtil.toLong(map.get("recId")));
			}
			nick = map.get("wxNick") != null ? CommonUtil.toStr(map.get("wxNick")) : null;
			realName = map.get("realName") != null ? CommonUtil.toStr(map.get("realName")) : null;
			icon = map.get("wxIcon") != null ? CommonUtil.toStr(map.get("wxIcon")) : null;
		} else {
			wx = findWeixin(bean);
		}
		if (wx == null) {
			return;
		}
		if (nick != null) {
			wx.setWxNick(nick);
		}
		if (realName != null) {
			wx.setRealName(realName);
		}
		if (icon != null) {
			wx.setWxIcon(icon);
		}
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("wxRecId", wx.getLastRecId());
		data.put("wxId", wx.getWxId());
		data.put(KsConstants.WX_NICK_KEY, wx.getWxNick());
		data.put(KsConstants.REAL_NAME, wx.getRealName());
		broadcast(KsConstants.ACTION_WX_NAME_CHANGE, data);
	}

	/** 微信会话是否由机器人接待（437），内容为 true / false */
	public void onWeixinRobotStatus(MessageBean bean) {
		WxVisitorDialogForm wx = visitors() != null ? visitors().getWxDialog(firstId(bean.getReceiverIds())) : null;
		if (wx == null) {
			wx = findWeixin(bean);
		}
		if (wx == null) {
			return;
		}
		Object content = bean.getMsgContent();
		wx.setIsRobotReceive(Boolean.valueOf(content instanceof Map ? CommonUtil.isTrue(((Map<?, ?>) content).get("isRobotReceive")) : CommonUtil.isTrue(content)));
		Map<String, Object> data = new HashMap<String, Object>();
		data.put(KsConstants.WX_INFO, wx);
		broadcast(KsConstants.ACTION_WX_STATUS_CHANGE, data);
	}

	/** 按消息内容（recId 或微信 id），再按 receiverIds 找微信会话 */
	private WxVisitorDialogForm findWeixin(MessageBean bean) {
		ChatSession cs = visitors();
		if (cs == null) {
			return null;
		}
		Object content = bean.getMsgContent();
		WxVisitorDialogForm wx = null;
		if (content instanceof WxVisitorDialogForm) {
			wx = cs.getWxDialog(((WxVisitorDialogForm) content).getLastRecId());
			if (wx == null) {
				wx = cs.getWxDialogByWxId(((WxVisitorDialogForm) content).getWxId());
			}
		} else if (content instanceof Number) {
			wx = cs.getWxDialog(Long.valueOf(((Number) content).longValue()));
		} else if (content instanceof String) {
			wx = cs.getWxDialogByWxId((String) content);
			if (wx == null) {
				wx = cs.getWxDialog(CommonUtil.toLong(content));
			}
		}
		if (wx == null) {
			wx = cs.getWxDialog(firstId(bean.getReceiverIds()));
		}
		if (wx == null) {
			wx = cs.getWxDialogByWxId(secondPart(bean.getReceiverIds()));
		}
		return wx;
	}

	// =====================================================================================
	// SDK（APP）访客
	// =====================================================================================

	/** 给 APP 访客发文字（actionType 10 / 713） */
	public SdkTdDialogRecordForm sendSdkMessage(Long recId, String visitorId, String content) {
		SdkTdVisitorInfoForm sdk = visitors() != null ? visitors().getSdkVisitor(recId) : null;
		if (sdk != null && CommonUtil.isNotEmpty(sdk.getVisitorId())) {
			visitorId = sdk.getVisitorId();
		}
		String localId = String.valueOf(CommonUtil.newLocalId());
		SdkTdDialogRecordForm record = new SdkTdDialogRecordForm();
		record.setRecId(recId);
		record.setCurCsId(getMyCustomerId());
		record.setSenderId(CommonUtil.toStr(getMyCustomerId()));
		record.setSenderName(getMyName());
		record.setRecContent(content);
		record.setAddTime(new Date());
		record.setRecType(Integer.valueOf(REC_SERVICE));
		record.setLocalId(localId);
		record.setLocalStatus(Integer.valueOf(LOCAL_SENDING));
		ChatRepository repo = getRecordDao();
		if (repo != null) {
			repo.saveSdkRecord(record, visitorId);
		}
		MessageBean bean = newBean(SocketConstant.ACTION_SDK, SocketConstant.TYPE_SDK_CTV);
		bean.setMsgId(localId);
		bean.setReceiverIds(recId + "," + CommonUtil.toStr(visitorId));
		bean.setMsgContent(content);
		send(bean);
		return record;
	}

	/** 重发 APP 消息（716） */
	public void resendSdkMessage(SdkTdVisitorInfoForm sdk, Date addTime, String content, String localId) {
		if (sdk == null || CommonUtil.isEmpty(localId)) {
			return;
		}
		ChatRepository repo = getRecordDao();
		if (repo != null) {
			repo.updateSdkRecordStatus(localId, null, Integer.valueOf(LOCAL_SENDING), REC_SERVICE);
		}
		MessageBean bean = newBean(SocketConstant.ACTION_SDK, SocketConstant.TYPE_SDK_CTV_RESEND);
		bean.setMsgId(localId);
		bean.setReceiverIds(sdk.getRecId() + "," + CommonUtil.toStr(sdk.getVisitorId()));
		bean.setMsgContent(content);
		if (addTime != null) {
			bean.setSendTime(addTime);
		}
		send(bean);
	}

	/** 拒绝同事转来的 APP 对话（704） */
	public void rejectSdkTransfer(Long recId, String visitorKey) {
		sendSdkAction(recId, visitorKey, SocketConstant.TYPE_SDK_REFUSE_TRAN);
	}

	/** 结束 APP 对话（705） */
	public void endSdkDialog(Long recId, String visitorKey) {
		sendSdkAction(recId, visitorKey, SocketConstant.TYPE_SDK_END);
	}

	private void sendSdkAction(Long recId, String visitorKey, int msgType) {
		if (recId == null) {
			return;
		}
		SdkTdVisitorInfoForm sdk = visitors() != null ? visitors().getSdkVisitor(recId) : null;
		String visitorId = sdk != null && CommonUtil.isNotEmpty(sdk.getVisitorId()) ? sdk.getVisitorId() : visitorKey;
		MessageBean bean = newBean(SocketConstant.ACTION_SDK, msgType);
		bean.setReceiverIds(recId + "," + CommonUtil.toStr(visitorId));
		send(bean);
	}

	/**
	 * 下载 APP 会话的对话记录存入本地库（在后台线程调用，同步执行）。
	 */
	public void downloadSdkDialogRecords(Long recId) {
		if (recId == null) {
			return;
		}
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("recId", recId);
			params.put("pageSize", Integer.valueOf(Integer.MAX_VALUE));
			KsMessage message = (KsMessage) ServerApi.request("sdk_queryDialogRecords", params);
			List<SdkTdDialogRecordForm> records = resultList(message.getBean());
			SdkTdVisitorInfoForm sdk = visitors() != null ? visitors().getSdkVisitor(recId) : null;
			ChatRepository repo = getRecordDao();
			if (repo != null && records != null) {
				repo.saveSdkRecords(recId, sdk != null ? sdk.getVisitorId() : null, records);
			}
			if (visitors() != null) {
				// 标记该 APP 会话的记录已下载
				visitors().markSdkRecordLoaded(recId);
			}
		} catch (Throwable e) {
			CommonUtil.logError("下载APP对话记录出错 recId:" + recId, e);
		}
	}

	/** APP 访客信息（720），内容为 sdkVisitorInfo */
	public void onSdkInfo(MessageBean bean) {
		Object content = bean.getMsgContent();
		if (content instanceof SdkTdVisitorInfoForm && visitors() != null) {
			applySdkVisitor((SdkTdVisitorInfoForm) content);
		}
	}

	/** APP 访客状态变化（721），内容为 sdkVisitorInfoSub */
	public void onSdkInfoModified(MessageBean bean) {
		Object content = bean.getMsgContent();
		if (content instanceof SdkTdVisitorInfoForm) {
			onSdkInfo(bean);
			return;
		}
		if (!(content instanceof SdkTdVisitorInfoSubForm) || visitors() == null) {
			return;
		}
		SdkTdVisitorInfoSubForm sub = (SdkTdVisitorInfoSubForm) content;
		boolean known = sub.getRecId() != null && visitors().getSdkVisitor(sub.getRecId()) != null;
		SdkTdVisitorInfoForm sdk = visitors().updateSdkVisitor(sub);
		if (!known) {
			applySdkVisitor(sdk);
			return;
		}
		sendMain(50, new Long[] { sdk.getRecId(), Long.valueOf(0L) });
		Map<String, Object> data = new HashMap<String, Object>();
		data.put(KsConstants.SDK_INFO, sdk);
		broadcast("action.sdk.statusChange", data);
	}

	private void applySdkVisitor(SdkTdVisitorInfoForm sdk) {
		Long oldRecId = visitors().saveSdkVisitor(sdk);
		sendMain(50, new Long[] { sdk.getRecId(), oldRecId != null ? oldRecId : Long.valueOf(0L) });
		Map<String, Object> data = new HashMap<String, Object>();
		data.put(KsConstants.SDK_INFO, sdk);
		broadcast("action.sdk.statusChange", data);
	}

	/** APP 消息：recType 2 为客服（713），1 为访客（714） */
	public void onSdkMessage(MessageBean bean, int recType) {
		saveSdkRecord(bean, recType);
	}

	/** APP 系统消息（715） */
	public void onSdkSystemMessage(MessageBean bean) {
		saveSdkRecord(bean, REC_SYSTEM);
	}

	/** 同事发给 APP 访客的消息（action 1 / 713） */
	public void onSdkContactMessage(MessageBean bean) {
		saveSdkRecord(bean, REC_SERVICE);
	}

	/**
	 * APP 消息：receiverIds 为 "recId,visitorId"；访客发来的消息也可能只在 senderId 里带访客 id。
	 * 存库后广播 action.sdk.newRecord（键 wxRecord，列表与聊天页共用）。
	 */
	private void saveSdkRecord(MessageBean bean, int recType) {
		ChatSession cs = visitors();
		Long recId = firstId(bean.getReceiverIds());
		String visitorId = secondPart(bean.getReceiverIds());
		if (recType == REC_VISITOR && CommonUtil.isEmpty(visitorId)) {
			visitorId = CommonUtil.toStr(bean.getSenderId());
		}
		SdkTdVisitorInfoForm sdk = null;
		if (cs != null) {
			sdk = cs.getSdkVisitor(recId);
			if (sdk == null && CommonUtil.isNotEmpty(visitorId)) {
				sdk = cs.getSdkVisitorByVisitorId(visitorId);
			}
		}
		if (sdk != null) {
			recId = sdk.getRecId();
			visitorId = sdk.getVisitorId();
		}
		if (recId == null) {
			CommonUtil.logInfo(TAG, "APP消息缺少会话id msgType:" + bean.getMsgType());
			return;
		}
		SdkTdDialogRecordForm record = new SdkTdDialogRecordForm();
		record.setRecId(recId);
		record.setCurCsId(sdk != null ? sdk.getCurCsId() : null);
		record.setSenderId(CommonUtil.toStr(bean.getSenderId()));
		record.setSenderName(recType == REC_VISITOR && sdk != null ? sdk.getVisitorName() : bean.getSenderName());
		record.setRecContent(CommonUtil.toStr(bean.getMsgContent()));
		record.setAddTime(bean.getSendTime() != null ? bean.getSendTime() : new Date());
		record.setRecType(Integer.valueOf(recType));
		if (CommonUtil.isNotEmpty(bean.getMsgId())) {
			record.setLocalId(bean.getMsgId());
			record.setLocalStatus(Integer.valueOf(LOCAL_SENT));
		}
		ChatRepository repo = getRecordDao();
		if (repo != null && CommonUtil.isNotEmpty(visitorId)) {
			repo.saveSdkRecord(record, visitorId);
		}
		Map<String, Object> data = new HashMap<String, Object>();
		data.put(KsConstants.WX_RECORD, record);
		broadcast("action.sdk.newRecord", data);
		if (sdk == null) {
			refreshSdkDialogList(false, String.valueOf(recId));
		}
	}

	/** 自己发出的 APP 消息服务器已收到（713 / 716 回执） */
	public void onSdkMessageSent(MessageBean bean) {
		String localId = CommonUtil.isNotEmpty(bean.getMsgId()) ? bean.getMsgId() : bean.getLanguageType();
		SdkTdDialogRecordForm record = new SdkTdDialogRecordForm();
		record.setRecId(firstId(bean.getReceiverIds()));
		record.setCurCsId(CommonUtil.toInteger(bean.getSenderId()));
		record.setSenderId(CommonUtil.toStr(bean.getSenderId()));
		record.setSenderName(bean.getSenderName());
		record.setRecContent(CommonUtil.toStr(bean.getMsgContent()));
		record.setAddTime(bean.getSendTime() != null ? bean.getSendTime() : new Date());
		record.setRecType(Integer.valueOf(REC_SERVICE));
		record.setLocalId(localId);
		record.setLocalStatus(Integer.valueOf(LOCAL_SENT));
		ChatRepository repo = getRecordDao();
		if (repo != null && CommonUtil.isNotEmpty(localId)) {
			repo.updateSdkRecordStatus(localId, bean.getSendTime(), Integer.valueOf(LOCAL_SENT), REC_SERVICE);
		}
		Map<String, Object> data = new HashMap<String, Object>();
		data.put(KsConstants.WX_RECORD, record);
		broadcast("action.sdk.sendSuccess", data);
	}

	/** APP 访客正在输入（707），内容为输入中的文字 */
	public void onSdkVisitorPreview(MessageBean bean) {
		Long recId = firstId(bean.getReceiverIds());
		if (recId == null) {
			recId = CommonUtil.toLong(bean.getSenderId());
		}
		if (recId == null) {
			return;
		}
		session.setInputtingText(recId, CommonUtil.toStr(bean.getMsgContent()));
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("recId", recId);
		broadcast("action.sdk.predictWord", data);
	}

	// =====================================================================================
	// 网页访客：推送
	// =====================================================================================

	/**
	 * 访客发来的消息（12），或访客信息收集表单的内容（804）。senderId 为访客会话 recId（或访客 id）。
	 */
	public void onVisitorMessage(MessageBean bean) {
		final Long recId = resolveVisitorRecId(bean.getSenderId(), bean.getReceiverIds(), true);
		if (recId == null) {
			CommonUtil.logInfo(TAG, "访客消息找不到会话 senderId:" + bean.getSenderId());
			return;
		}
		TdVisitorInfoMobileForm visitor = visitors() != null ? visitors().getMobileVisitor(recId) : null;
		final TdDialogRecordForm record = new TdDialogRecordForm();
		record.setRecId(recId);
		record.setVisitorId(visitor != null ? visitor.getVisitorId() : null);
		record.setSender(visitor != null ? visitor.getVisitorName() : bean.getSenderName());
		record.setCustomerId(visitor != null ? visitor.getCurCsId() : CommonUtil.toInteger(bean.getReceiverIds()));
		record.setRecContent(CommonUtil.toStr(bean.getMsgContent()));
		record.setRecType(Integer.valueOf(REC_VISITOR));
		record.setMsgType(Integer.valueOf(bean.getMsgType()));
		record.setAddTime(bean.getSendTime() != null ? bean.getSendTime() : new Date());
		// 正打开着的对话收到的消息算已读
		record.setRead(NumberUtils.isEqualsLong(recId, session.getActiveRecId()));
		session.setInputtingText(recId, null);
		ChatRepository repo = getRecordDao();
		if (repo != null) {
			repo.saveRecordIfNew(record);
		}
		if (visitor == null) {
			// 还不认识的访客：先下载访客信息，列表随后显示
			Set<Long> ids = new HashSet<Long>();
			ids.add(recId);
			updateVisitors(ids);
		}
		runOnUi(new Runnable() {
			public void run() {
				MainActivity2014 main = chatActivity;
				if (main != null) {
					// 列表提醒、提示音、忙碌自动回复、通知栏都在主界面处理
					main.onTdRecordAdded(record);
				} else {
					sendMain(52, record);
				}
			}
		});
	}

	/** 访客正在输入的内容（28，预知消息），receiverIds 为访客会话 recId */
	public void onVisitorPreviewMessage(MessageBean bean) {
		Long recId = resolveVisitorRecId(bean.getReceiverIds(), bean.getSenderId(), false);
		if (recId == null) {
			return;
		}
		session.setInputtingText(recId, CommonUtil.toStr(bean.getMsgContent()));
		sendMain(78, recId);
	}

	/** 访客是否由机器人接待（35），内容为 true / false */
	public void onRobotStatusChanged(MessageBean bean) {
		Long recId = resolveVisitorRecId(bean.getReceiverIds(), bean.getSenderId(), false);
		TdVisitorInfoMobileForm visitor = recId != null && visitors() != null ? visitors().getMobileVisitor(recId) : null;
		if (visitor == null) {
			return;
		}
		visitor.setIsRobotReceive(CommonUtil.toBoolean(CommonUtil.toStr(bean.getMsgContent())));
		sendMain(50, new Long[] { recId, Long.valueOf(0L) });
	}

	/**
	 * 访客已确认收到我的消息（9）：消息 id（或内容）为本地消息 id。
	 */
	public void onMessageConfirmed(MessageBean bean) {
		Long localId = parseLocalId(bean);
		if (localId == null) {
			localId = CommonUtil.toLong(bean.getMsgContent());
		}
		ChatRepository repo = getRecordDao();
		TdDialogRecordForm record = repo != null && localId != null ? repo.findRecordByLocalId(localId) : null;
		if (record == null) {
			Long recId = resolveVisitorRecId(bean.getSenderId(), bean.getReceiverIds(), false);
			if (recId != null) {
				sendMain(78, recId);
			}
			return;
		}
		repo.updateRecordStatus(localId, null, Integer.valueOf(LOCAL_SENT), REC_SERVICE);
		record.setLocalStatus(Integer.valueOf(LOCAL_SENT));
		sendMain(52, record);
	}

	/**
	 * 已读回执（806）：内容为访客会话 recId，或 {recId, readTime}。该访客在此时间前的我的消息都已读。
	 */
	public void onReadStatusChanged(Object content) {
		Long recId;
		Date readTime = new Date();
		if (content instanceof Map) {
			Map<?, ?> map = (Map<?, ?>) content;
			recId = CommonUtil.toLong(map.get("recId"));
			Object time = map.get("readTime");
			if (time instanceof Date) {
				readTime = (Date) time;
			} else if (time != null) {
				Date parsed = CommonUtil.parseDateTime(CommonUtil.toStr(time));
				if (parsed != null) {
					readTime = parsed;
				}
			}
		} else {
			recId = firstId(content);
		}
		if (recId == null) {
			return;
		}
		session.markVisitorRead(recId, readTime);
		sendMain(78, recId);
	}

	/**
	 * 表单机器人（805）：内容是 JSON {recId, content}（没有 recId 时属于当前打开的对话），
	 * 作为表单记录加入聊天页。
	 */
	public void onFormRobot(String content) {
		Long recId = null;
		String html = content;
		Date addTime = new Date();
		try {
			String text = content != null ? content.trim() : "";
			if (text.startsWith("{")) {
				JSONObject json = JSON.parseObject(text);
				recId = json.getLong("recId");
				if (json.containsKey("content")) {
					html = json.getString("content");
				}
				if (json.getDate("addTime") != null) {
					addTime = json.getDate("addTime");
				}
			}
		} catch (Exception e) {
			CommonUtil.logError("表单机器人内容解析出错", e);
		}
		if (recId == null) {
			recId = session.getActiveRecId();
		}
		if (recId == null || CommonUtil.isEmpty(html)) {
			return;
		}
		TdVisitorInfoMobileForm visitor = visitors() != null ? visitors().getMobileVisitor(recId) : null;
		TdDialogRecordForm record = new TdDialogRecordForm();
		record.setRecId(recId);
		record.setVisitorId(visitor != null ? visitor.getVisitorId() : null);
		record.setRecContent(html);
		record.setRecType(Integer.valueOf(REC_ROBOT_FORM));
		record.setMsgType(Integer.valueOf(SocketConstant.TYPE_ROBOT_FORM_MESSAGE));
		record.setAddTime(addTime);
		record.setCustomerId(visitor != null ? visitor.getCurCsId() : null);
		ChatRepository repo = getRecordDao();
		if (repo != null) {
			repo.saveRecordIfNew(record);
		}
		sendMain(150, record);
	}

	/**
	 * 同事（或我在其它终端）发给访客的消息（10 / 68 / 70 / 72；监控的 action 9 / 10）：
	 * receiverIds 为访客会话 recId。我自己发出的（有本地消息 id）按回执处理。
	 */
	public void onServiceMessage(MessageBean bean) {
		if (NumberUtils.isEqualsInt(CommonUtil.toInteger(bean.getSenderId()), getMyCustomerId()) && parseLocalId(bean) != null) {
			ChatRepository repo = getRecordDao();
			if (repo != null && repo.findRecordByLocalId(parseLocalId(bean)) != null) {
				onMessageSent(bean);
				return;
			}
		}
		final TdDialogRecordForm record = buildServiceRecord(bean);
		if (record == null) {
			return;
		}
		ChatRepository repo = getRecordDao();
		if (repo != null) {
			repo.saveRecordIfNew(record);
		}
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("form", record);
		broadcast("action.ol.reading.updateVisitorWord", data);
		runOnUi(new Runnable() {
			public void run() {
				MainActivity2014 main = chatActivity;
				if (main != null) {
					main.onColleagueMonitorMessage(record);
				} else {
					sendMain(52, record);
				}
			}
		});
	}

	private TdDialogRecordForm buildServiceRecord(MessageBean bean) {
		Long recId = resolveVisitorRecId(bean.getReceiverIds(), null, true);
		if (recId == null) {
			CommonUtil.logInfo(TAG, "客服消息找不到访客 receiverIds:" + bean.getReceiverIds());
			return null;
		}
		int msgType = bean.getMsgType();
		TdVisitorInfoMobileForm visitor = visitors() != null ? visitors().getMobileVisitor(recId) : null;
		TdDialogRecordForm record = new TdDialogRecordForm();
		record.setRecId(recId);
		record.setVisitorId(visitor != null ? visitor.getVisitorId() : null);
		record.setSender(bean.getSenderName());
		record.setCustomerId(CommonUtil.toInteger(bean.getSenderId()));
		record.setRecContent(CommonUtil.toStr(bean.getMsgContent()));
		// 自动应答（68）和机器人（38）的内容是 HTML
		record.setRecType(Integer.valueOf(msgType == SocketConstant.TYPE_CTV_AUTO || msgType == SocketConstant.TYPE_CTV_ROBOT ? REC_ROBOT : REC_SERVICE));
		record.setMsgType(Integer.valueOf(msgType));
		record.setAddTime(bean.getSendTime() != null ? bean.getSendTime() : new Date());
		Long localId = parseLocalId(bean);
		if (localId != null) {
			record.setLocalId(localId);
			record.setLocalStatus(Integer.valueOf(LOCAL_SENT));
		}
		return record;
	}

	/**
	 * 我发给访客的消息服务器已收到（回执 10 / 38 / 68 / 69）。本地有这条消息时改为已发送，
	 * 没有的（服务器代我发出的自动应答）作为新记录保存。
	 */
	public void onMessageSent(MessageBean bean) {
		Long localId = parseLocalId(bean);
		ChatRepository repo = getRecordDao();
		TdDialogRecordForm record = repo != null && localId != null ? repo.findRecordByLocalId(localId) : null;
		if (record != null) {
			Date sendTime = bean.getSendTime();
			repo.updateRecordStatus(localId, sendTime, Integer.valueOf(LOCAL_SENT), REC_SERVICE);
			record.setLocalStatus(Integer.valueOf(LOCAL_SENT));
			if (sendTime != null) {
				record.setAddTime(sendTime);
			}
			record.setRead(false);
		} else {
			record = buildServiceRecord(bean);
			if (record == null) {
				return;
			}
			if (repo != null) {
				repo.saveRecordIfNew(record);
			}
		}
		sendMain(52, record);
	}

	/** 我发出的文件、截图服务器已收到（72） */
	public void onFileSent(MessageBean bean) {
		Long localId = parseLocalId(bean);
		ChatRepository repo = getRecordDao();
		TdDialogRecordForm found = repo != null && localId != null ? repo.findRecordByLocalId(localId) : null;
		final TdDialogRecordForm record = found != null ? found : buildServiceRecord(bean);
		if (record == null) {
			return;
		}
		String content = CommonUtil.toStr(bean.getMsgContent());
		if (found != null) {
			// 本地记录的内容是本机文件路径，换成服务器上的地址
			if (CommonUtil.isNotEmpty(content)) {
				repo.updateRecordContent(localId, content);
				record.setRecContent(content);
			}
			repo.updateRecordStatus(localId, bean.getSendTime(), Integer.valueOf(LOCAL_SENT), REC_SERVICE);
			record.setLocalStatus(Integer.valueOf(LOCAL_SENT));
		} else if (repo != null) {
			repo.saveRecordIfNew(record);
		}
		runOnUi(new Runnable() {
			public void run() {
				MainActivity2014 main = chatActivity;
				if (main != null) {
					main.onFileSent(record);
				} else {
					sendMain(52, record);
				}
			}
		});
	}

	/**
	 * 离线消息（811）：发给我的是同事的离线留言；否则是客服发给已离开访客的离线消息记录。
	 */
	public void onOfflineMessage(MessageBean bean) {
		Integer receiver = CommonUtil.toInteger(bean.getReceiverIds());
		if (receiver != null && NumberUtils.isEqualsInt(receiver, getMyCustomerId()) && resolveVisitorRecId(bean.getReceiverIds(), null, false) == null) {
			showMessageToMe(bean);
		} else {
			onServiceMessage(bean);
		}
	}

	/** 我发出的离线消息服务器已收到（811 回执） */
	public void onOfflineMessageSent(MessageBean bean) {
		onMessageSent(bean);
	}

	/**
	 * 消息撤回（803）：内容为 {customerId, recId, localId}（也可从 receiverIds / languageType / senderId 取）。
	 * 本地记录换成撤回提示，界面用同一 localId 替换原消息。
	 */
	public void onMessageRecalled(MessageBean bean) {
		Object content = bean.getMsgContent();
		Long recId = null;
		Long localId = null;
		Integer customerId = null;
		if (content instanceof Map) {
			Map<?, ?> map = (Map<?, ?>) content;
			recId = CommonUtil.toLong(map.get("recId"));
			localId = CommonUtil.toLong(map.get("localId"));
			customerId = CommonUtil.toInteger(map.get("customerId"));
		}
		if (recId == null) {
			recId = firstId(bean.getReceiverIds());
		}
		if (localId == null) {
			localId = CommonUtil.toLong(bean.getLanguageType());
		}
		if (customerId == null) {
			customerId = CommonUtil.toInteger(bean.getSenderId());
		}
		if (recId == null) {
			return;
		}
		String undo = "┣msg_content_undo§" + CommonUtil.toStr(customerId) + "┫";
		TdVisitorInfoMobileForm visitor = visitors() != null ? visitors().getMobileVisitor(recId) : null;
		TdDialogRecordForm record = new TdDialogRecordForm();
		record.setRecId(recId);
		record.setVisitorId(visitor != null ? visitor.getVisitorId() : null);
		record.setCustomerId(customerId);
		record.setSender(bean.getSenderName());
		record.setRecType(Integer.valueOf(REC_SYSTEM));
		record.setMsgType(Integer.valueOf(SocketConstant.TYPE_SYSMSG));
		record.setRecContent(undo);
		record.setAddTime(bean.getSendTime() != null ? bean.getSendTime() : new Date());
		record.setLocalId(localId);
		ChatRepository repo = getRecordDao();
		if (repo != null) {
			if (localId != null && repo.findRecordByLocalId(localId) != null) {
				repo.updateRecordContent(localId, undo);
			} else {
				repo.saveRecordIfNew(record);
			}
		}
		sendMain(52, record);
	}

	/**
	 * 邀请、直接对话、转接等动作的结果（系统消息 23，已按内容标记换成 14/15/17/22/41/57）：
	 * 作为系统提示加入对话；被拒绝、超时的取消该访客的倒计时。
	 */
	public void onInviteResult(MessageBean bean) {
		final Long recId = resolveVisitorRecId(bean.getReceiverIds(), bean.getSenderId(), false);
		final TdDialogRecordForm record = buildSystemRecord(bean, recId, REC_SYSTEM);
		if (record == null) {
			return;
		}
		final int type = bean.getMsgType();
		runOnUi(new Runnable() {
			public void run() {
				MainActivity2014 main = chatActivity;
				if (main == null) {
					sendMain(52, record);
					return;
				}
				main.onSystemMessage(record);
				if (type == SocketConstant.TYPE_DISAGREE || type == SocketConstant.TYPE_REFUSE
						|| type == SocketConstant.TYPE_TRANSFER_REFUSE || type == SocketConstant.TYPE_INVITE_OVERTIME) {
					main.reopenRecord(recId);
				}
			}
		});
	}

	/** 机器人发给访客的消息（30） */
	public void onSystemNotice(MessageBean bean) {
		Long recId = resolveVisitorRecId(bean.getReceiverIds(), bean.getSenderId(), false);
		final TdDialogRecordForm record = buildSystemRecord(bean, recId, REC_ROBOT);
		if (record == null) {
			return;
		}
		runOnUi(new Runnable() {
			public void run() {
				MainActivity2014 main = chatActivity;
				if (main != null) {
					main.onSystemMessage(record);
				} else {
					sendMain(52, record);
				}
			}
		});
	}

	private TdDialogRecordForm buildSystemRecord(MessageBean bean, Long recId, int recType) {
		if (recId == null) {
			CommonUtil.logInfo(TAG, "系统消息找不到访客 msgType:" + bean.getMsgType() + " content:" + bean.getMsgContent());
			return null;
		}
		TdVisitorInfoMobileForm visitor = visitors() != null ? visitors().getMobileVisitor(recId) : null;
		TdDialogRecordForm record = new TdDialogRecordForm();
		record.setRecId(recId);
		record.setVisitorId(visitor != null ? visitor.getVisitorId() : null);
		record.setSender(bean.getSenderName());
		record.setCustomerId(visitor != null ? visitor.getCurCsId() : getMyCustomerId());
		record.setRecContent(CommonUtil.toStr(bean.getMsgContent()));
		record.setRecType(Integer.valueOf(recType));
		record.setMsgType(Integer.valueOf(bean.getMsgType()));
		record.setAddTime(bean.getSendTime() != null ? bean.getSendTime() : new Date());
		ChatRepository repo = getRecordDao();
		if (repo != null) {
			repo.saveRecordIfNew(record);
		}
		return record;
	}

	/**
	 * 访客状态变化、分配（45）：内容为访客信息（visitorInfo）、状态（visitorSubInfo），也可能是它们的列表。
	 */
	public void onVisitorAllotted(MessageBean bean) {
		Object content = bean.getMsgContent();
		if (content instanceof Object[]) {
			content = Arrays.asList((Object[]) content);
		}
		if (content instanceof Collection) {
			for (Object item : (Collection<?>) content) {
				applyVisitorContent(item);
			}
		} else {
			applyVisitorContent(content);
		}
	}

	private void applyVisitorContent(Object content) {
		ChatSession cs = visitors();
		if (cs == null || content == null) {
			return;
		}
		if (content instanceof TdVisitorInfoMobileForm) {
			applyVisitor((TdVisitorInfoMobileForm) content);
		} else if (content instanceof TdVisitorInfoSubForm) {
			TdVisitorInfoSubForm sub = (TdVisitorInfoSubForm) content;
			TdVisitorInfoMobileForm visitor = cs.updateMobileVisitor(sub);
			if (visitor == null) {
				Set<Long> ids = new HashSet<Long>();
				ids.add(sub.getRecId());
				updateVisitors(ids);
			} else {
				notifyVisitorChanged(sub.getRecId(), null);
			}
		} else if (content instanceof WxVisitorDialogForm) {
			applyWeixinVisitor((WxVisitorDialogForm) content);
		} else if (content instanceof SdkTdVisitorInfoForm) {
			applySdkVisitor((SdkTdVisitorInfoForm) content);
		} else {
			CommonUtil.logInfo(TAG, "访客信息内容无法识别：" + content.getClass().getName());
		}
	}

	/** 保存访客信息并通知各列表；同一访客换了新会话时连同旧 recId 一起通知 */
	private void applyVisitor(TdVisitorInfoMobileForm visitor) {
		Long oldRecId = visitors().saveMobileVisitor(visitor);
		notifyVisitorChanged(visitor.getRecId(), oldRecId);
	}

	private void notifyVisitorChanged(Long recId, Long oldRecId) {
		if (recId == null) {
			return;
		}
		Long old = oldRecId != null ? oldRecId : Long.valueOf(0L);
		sendMain(50, new Long[] { recId, old });
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("recIds", new Object[] { recId, old });
		broadcast("action.ol.reading.update", data);
	}

	/**
	 * 访客列表同步（48）：服务器在 sendTime 时刻的访客 recId 全集。本地不在其中、状态又早于该时刻的访客
	 * 已离开。
	 */
	public void syncVisitorList(Date sendTime, Set<Long> recIds) {
		ChatSession cs = visitors();
		if (cs == null || recIds == null) {
			return;
		}
		List<TdVisitorInfoMobileForm> all = cs.getMobileVisitors();
		if (all == null) {
			return;
		}
		ArrayList<Long> left = new ArrayList<Long>();
		Date now = new Date();
		for (TdVisitorInfoMobileForm visitor : new ArrayList<TdVisitorInfoMobileForm>(all)) {
			if (visitor == null || visitor.getRecId() == null || recIds.contains(visitor.getRecId())) {
				continue;
			}
			if (NumberUtils.isEqualsInt(visitor.getCurStatus(), VS_LEFT)) {
				continue;
			}
			Date statusTime = visitor.getCurStatusTime();
			if (sendTime != null && statusTime != null && statusTime.after(sendTime)) {
				continue;
			}
			markVisitorLeft(visitor, now);
			left.add(visitor.getRecId());
		}
		if (!left.isEmpty()) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("recIds", left);
			broadcast("action.ol.reading.clearLeaving", data);
		}
	}

	private void markVisitorLeft(TdVisitorInfoMobileForm visitor, Date now) {
		visitor.setCurStatus(Integer.valueOf(VS_LEFT));
		visitor.setCurCsId(null);
		visitor.setLeaveTime(now);
		visitor.setCurStatusTime(now);
		sendMain(50, new Long[] { visitor.getRecId(), Long.valueOf(0L) });
	}

	/**
	 * 下载这些访客的最新信息（48 / 66 推送之后，或收到不认识的访客的消息时），在后台执行。
	 */
	public void updateVisitors(Set<Long> recIds) {
		if (recIds == null || recIds.isEmpty()) {
			return;
		}
		final String ids = joinIds(recIds);
		worker.execute(new Runnable() {
			public void run() {
				try {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("recIds", ids);
					KsMessage message = (KsMessage) ServerApi.request("down_visitorinfo_mobile", params);
					applyVisitorList(message.getBean());
				} catch (Throwable e) {
					CommonUtil.logError("下载访客信息出错 recIds:" + ids, e);
				}
			}
		});
	}

	private void applyVisitorList(Object bean) {
		if (bean instanceof Map) {
			bean = ((Map<?, ?>) bean).values();
		}
		if (bean instanceof Collection) {
			for (Object item : (Collection<?>) bean) {
				applyVisitorContent(item);
			}
		} else if (bean != null) {
			applyVisitorContent(bean);
		}
	}

	/** 访客被屏蔽（46）：对话结束，访客从列表离开 */
	public void onVisitorBlocked(Long recId) {
		ChatSession cs = visitors();
		TdVisitorInfoMobileForm visitor = cs != null ? cs.getMobileVisitor(recId) : null;
		if (visitor == null) {
			return;
		}
		markVisitorLeft(visitor, new Date());
		ArrayList<Long> left = new ArrayList<Long>();
		left.add(recId);
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("recIds", left);
		broadcast("action.ol.reading.clearLeaving", data);
	}

	/** 某个 IP 被屏蔽（47）：来自该 IP 的访客全部离开 */
	public void onIpBlocked(String ip) {
		ChatSession cs = visitors();
		if (cs == null || CommonUtil.isEmpty(ip) || cs.getMobileVisitors() == null) {
			return;
		}
		ArrayList<Long> left = new ArrayList<Long>();
		Date now = new Date();
		for (TdVisitorInfoMobileForm visitor : new ArrayList<TdVisitorInfoMobileForm>(cs.getMobileVisitors())) {
			if (visitor != null && ip.equals(visitor.getSourceIp()) && !NumberUtils.isEqualsInt(visitor.getCurStatus(), VS_LEFT)) {
				markVisitorLeft(visitor, now);
				left.add(visitor.getRecId());
			}
		}
		if (!left.isEmpty()) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("recIds", left);
			broadcast("action.ol.reading.clearLeaving", data);
		}
	}

	/**
	 * 访客信息（名称、来源等）被修改（452）：内容为 visitorSubInfo 或完整的访客信息。
	 */
	public void onVisitorInfoModified(MessageBean bean) {
		Object content = bean.getMsgContent();
		ChatSession cs = visitors();
		if (cs == null) {
			return;
		}
		if (content instanceof TdVisitorInfoSubForm) {
			TdVisitorInfoSubForm sub = (TdVisitorInfoSubForm) content;
			TdVisitorInfoMobileForm visitor = cs.getMobileVisitor(sub.getRecId());
			if (visitor == null) {
				return;
			}
			if (CommonUtil.isNotEmpty(sub.getVisitorName())) {
				visitor.setVisitorName(sub.getVisitorName());
			}
			if (sub.getCusTypeId() != null) {
				visitor.setCusTypeId(sub.getCusTypeId());
			}
			if (sub.getCurStatus() != null) {
				cs.updateMobileVisitor(sub);
			}
			sendMain(60, sub);
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("subForm", sub);
			broadcast("action.ol.reading.updateName", data);
		} else {
			applyVisitorContent(content);
		}
	}

	/**
	 * 服务器拒绝了我对访客的操作（73），访客的状态已变：更新访客并提示。
	 */
	public void onVisitorStatusError(MessageBean bean) {
		Object content = bean.getMsgContent();
		if (content instanceof TdVisitorInfoSubForm || content instanceof TdVisitorInfoMobileForm) {
			applyVisitorContent(content);
		} else {
			Long recId = resolveVisitorRecId(bean.getReceiverIds(), content, true);
			if (recId != null) {
				Set<Long> ids = new HashSet<Long>();
				ids.add(recId);
				updateVisitors(ids);
			}
		}
		runOnUi(new Runnable() {
			public void run() {
				Context ctx = getContext();
				if (ctx != null) {
					ToastHelper.showToast(ctx, "访客状态已改变，操作未成功");
				}
			}
		});
	}

	// =====================================================================================
	// 同事、站点
	// =====================================================================================

	/**
	 * 同事状态变化：1 上线 2 忙碌 3 离开，4 异常退出 / 29 退出 / 36 断网都算离线。
	 * csType 是同事所用的终端；手机端的状态记在 mobileStatus，电脑端离线时也作为同事的状态。
	 */
	public void onCsStatusChanged(Integer customerId, int msgType, String csType) {
		ChatSession cs = visitors();
		if (cs == null || customerId == null || NumberUtils.isEqualsInt(customerId, getMyCustomerId())) {
			return;
		}
		int newStatus = msgType >= CS_ONLINE && msgType <= CS_LEAVE ? msgType : CS_OFFLINE;
		PcCustomerInfo colleague = cs.getCustomerById(customerId);
		if (colleague != null) {
			boolean mobile = csType != null && !SocketConstant.OnlineCsType.PC.name().equals(csType);
			if (mobile) {
				Integer oldMobile = colleague.getMobileStatus();
				colleague.setMobileStatus(Integer.valueOf(newStatus));
				try {
					colleague.setMobileType(Integer.valueOf(SocketConstant.OnlineCsType.valueOf(csType).ordinal()));
				} catch (IllegalArgumentException e) {
					colleague.setMobileType(null);
				}
				Integer pcStatus = colleague.getStatus();
				// 电脑端不在线，或状态本来就来自手机端时，手机端状态即同事状态
				if (pcStatus == null || pcStatus.intValue() == CS_OFFLINE || NumberUtils.isEqualsInt(pcStatus, oldMobile)) {
					colleague.setStatus(Integer.valueOf(newStatus));
				}
			} else {
				colleague.setStatus(Integer.valueOf(newStatus));
			}
		}
		// 主界面广播给同事列表和监控列表
		sendMain(67, customerId);
	}

	/** 我负责的站点被修改（105）：重新取一遍访客 */
	public void onSitesChanged() {
		refreshVisitorInfo();
	}

	// =====================================================================================
	// 自己的状态、登录
	// =====================================================================================

	/**
	 * 我的状态已改变（服务器确认 1/2/3；连接断开时为 4）。
	 */
	public void onStatusChanged(Integer newStatus) {
		if (newStatus == null) {
			return;
		}
		this.status = newStatus;
		PcCustomerInfo me = getMe();
		if (me != null) {
			me.setStatus(newStatus);
		}
		sendMain(2, newStatus);
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("status", newStatus);
		broadcast(KsConstants.ACTION_CHANGE_STATUS, data);
	}

	/**
	 * 断线重连成功：在新连接上重新登录，登录成功后恢复断线前的状态（lastState）。
	 */
	public void restoreStatus(Integer lastState) {
		if (lastState != null && lastState.intValue() >= CS_ONLINE && lastState.intValue() <= CS_LEAVE) {
			pendingStatus = lastState;
		}
		PcCustomerInfo me = getMe();
		if (me == null) {
			CommonUtil.logInfo(TAG, "重连后没有登录信息，无法重新登录");
			return;
		}
		MessageBean bean = new MessageBean();
		bean.setActionType(SocketConstant.ACTION_CLIENT);
		bean.setMsgType(SocketConstant.TYPE_LOGIN);
		bean.setSenderId(me.getCustomerId());
		bean.setMsgContent(new CustomerInfo(me.getCompId(), me.getLoginName(), me.getLoginCode(), me.getPassword(), "", null));
		Context ctx = getContext();
		if (ctx != null) {
			bean.setSenderName(AppUtil.getAppVersionName(ctx));
			bean.setLanguageType(SharedPrefsSysUtil.getValue(ctx, "deviceToken", ""));
		}
		bean.setIsPhone(Boolean.TRUE);
		send(bean);
	}

	/**
	 * socket 登录成功。reLogin 为 true 是断线重连后的重新登录：恢复断线前的状态、补下断线期间的数据；
	 * 否则是首次登录：打开主界面（主界面注册后开始下载数据）。
	 */
	public void onLoginSuccess(Boolean reLogin, Date loginTime, String loginCode, Integer loginStatus) {
		offlineType = 0;
		loggedIn = true;
		PcCustomerInfo me = getMe();
		if (me != null) {
			if (CommonUtil.isNotEmpty(loginCode)) {
				me.setLoginCode(loginCode);
			}
			if (loginStatus != null) {
				me.setStatus(loginStatus);
			}
			HttpManager.setLoginInfo(me.getLoginCode(), CommonUtil.toStr(me.getLoginName()), me.getCompId());
		}
		status = loginStatus != null ? loginStatus : Integer.valueOf(CS_ONLINE);
		sendMain(2, status);

		if (CommonUtil.isTrue(reLogin)) {
			SocketClient.setSendFlag(Boolean.FALSE);
			Integer wanted = pendingStatus;
			pendingStatus = null;
			if (wanted != null && !NumberUtils.isEqualsInt(wanted, status)) {
				changeStatus(wanted.intValue());
			}
			if (!downloadFinished) {
				startDataSync(true);
			}
			return;
		}
		downloadFinished = false;
		MainHandler.getInstance().sendWhat(8);
		if (chatActivity != null && !chatActivity.isFinishing()) { // 主界面已打开（未登录时打开的主界面已结束）
			startDataSync(false);
			return;
		}
		runOnUi(new Runnable() {
			public void run() {
				Context ctx = SocketClient.getContext();
				if (ctx == null) {
					ctx = KSApplication.getAppContext();
				}
				Intent intent = new Intent(ctx, MainActivity2014.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				if (!(ctx instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				ctx.startActivity(intent);
				if (ctx instanceof Activity && !(ctx instanceof MainActivity2014)) {
					((Activity) ctx).finish();
				}
			}
		});
	}

	/** 修改我的在线状态（1 在线 2 忙碌 3 离开），服务器确认后 onStatusChanged */
	public void changeStatus(int newStatus) {
		MessageBean bean = newBean(SocketConstant.ACTION_CLIENT, newStatus);
		send(bean);
	}

	/**
	 * socket 登录失败：关闭连接（不再重连），在当前界面显示错误码对应的提示。
	 */
	public void onLoginFailed(final String errCode) {
		loggedIn = false;
		worker.execute(new Runnable() {
			public void run() {
				SocketClient.getInstance().stopHeartbeat();
				SocketClient.getInstance().close();
			}
		});
		Integer code = CommonUtil.toInteger(errCode);
		if (chatActivity != null) {
			sendMain(14, code != null ? (Object) code : (Object) CommonUtil.toStr(errCode));
		} else {
			sendMain(13, CommonUtil.toStr(errCode)); // 登录界面按错误码显示说明
		}
	}

	/** 帐号在其它地方登录（连接已由 SocketMessageHandler 关闭）：回到登录界面 */
	public void onLoggedInElsewhere() {
		goOffline(OFFLINE_ELSEWHERE, "您的帐号已在其它地方登录");
	}

	/** 被管理员强制下线（60）：回到登录界面 */
	public void onForceLogout() {
		goOffline(OFFLINE_FORCED, "您已被管理员强制下线");
	}

	private void goOffline(int type, String notice) {
		offlineType = type;
		loggedIn = false;
		downloadFinished = false;
		status = Integer.valueOf(CS_OFFLINE);
		PcCustomerInfo me = getMe();
		if (me != null) {
			me.setStatus(status);
		}
		Context ctx = getContext();
		if (ctx != null) {
			NotificationHelper.getInstance().showNotification(ctx, "下线提醒", notice);
		}
		sendMain(100, null);
	}

	// =====================================================================================
	// 数据下载
	// =====================================================================================

	/**
	 * 登录或重连后在后台同步数据：访客（TreeHandler 71 交给主界面比对）、最近联系人、同事，完成后各页重新加载
	 * （TreeHandler 65、95）；重连时另外补下断线期间的对话记录和同事消息。
	 */
	private void startDataSync(final boolean reconnect) {
		if (!syncing.compareAndSet(false, true)) {
			return;
		}
		worker.execute(new Runnable() {
			public void run() {
				try {
					if (reconnect) {
						downloadMissedRecords();
					}
					downloadVisitorInfo();
					downloadLastContacts(true);
					downloadColleagueInfo();
					downloadFinished = true;
					// 数据已到，各页按内存数据重新加载
					TreeHandler.getInstance().sendWhat(65);
					TreeHandler.getInstance().sendWhat(95);
				} catch (Throwable e) {
					CommonUtil.logError("登录后同步数据出错", e);
					showToast(e);
				} finally {
					syncing.set(false);
				}
			}
		});
	}

	/**
	 * 暂停：数据标记为未同步，主界面下次注册（setChatActivity）时重新同步一次。
	 */
	public void pause() {
		downloadFinished = false;
	}

	/**
	 * 复位登录状态（注销、退出时）：回到离线，断线前的状态和掉线原因都不再保留。
	 */
	public void reset() {
		loggedIn = false;
		downloadFinished = false;
		offlineType = 0;
		pendingStatus = null;
		status = Integer.valueOf(CS_OFFLINE);
	}

	/**
	 * 清除会话界面的消息状态：当前打开的对话、访客正在输入的内容、已读回执。
	 */
	public void clearMessages() {
		session.clear();
	}

	/** 刷新访客信息（在后台执行） */
	public void refreshVisitorInfo() {
		worker.execute(new Runnable() {
			public void run() {
				try {
					downloadVisitorInfo();
				} catch (Throwable e) {
					CommonUtil.logError("刷新访客信息出错", e);
					showToast(e);
				}
			}
		});
	}

	/**
	 * down_visitorinfo_refresh 返回 {TdVisitorInfoForm, WxVisitorDialogForm, SdkVisitorInfoForm:
	 * Map<recId, Map>, McMonitorCustomerForm: List}，交给主界面比对本地访客（TreeHandler 71）。
	 */
	@SuppressWarnings("unchecked")
	private void downloadVisitorInfo() throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		Context ctx = getContext();
		if (ctx != null) {
			params.put("curVersion", AppUtil.getAppVersionName(ctx));
		}
		KsMessage message = (KsMessage) ServerApi.request("down_visitorinfo_refresh", params);
		Map<String, Object> data = (Map<String, Object>) message.getBean();
		if (data == null) {
			return;
		}
		Object monitors = data.get("McMonitorCustomerForm");
		if (monitors instanceof List && visitors() != null) {
			visitors().setMonitorCustomers((List<McMonitorCustomerForm>) monitors);
		}
		Message msg = Message.obtain();
		msg.what = 71;
		msg.obj = data;
		TreeHandler.getInstance().send(msg);
	}

	/**
	 * 同事及其状态（down_colleagueinfo_refresh，返回 List&lt;PcCustomerInfo&gt;）：登录或重连后重新取一遍，
	 * 断线期间同事的上下线、状态变化随之更新；按旧同事对象建的监控名单缓存随之清掉。
	 */
	@SuppressWarnings("unchecked")
	private void downloadColleagueInfo() throws Exception {
		KsMessage message = (KsMessage) ServerApi.request("down_colleagueinfo_refresh", null);
		if (message.getBean() instanceof List && visitors() != null) {
			visitors().setCustomers((List<PcCustomerInfo>) message.getBean());
			visitors().clearMonitorCustomers();
		}
	}

	/**
	 * 断线期间的记录：down_visitorinfo_reconn（lastTime 为本地最后一条记录的时间）返回
	 * {TdDialogRecordForm: List, OcColleagueDialogRecordForm: List}。
	 */
	@SuppressWarnings("unchecked")
	private void downloadMissedRecords() throws Exception {
		ChatRepository repo = getRecordDao();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("lastTime", repo != null ? CommonUtil.toStr(repo.findLastRecordTime()) : "");
		KsMessage message = (KsMessage) ServerApi.request("down_visitorinfo_reconn", params);
		Object bean = message.getBean();
		if (!(bean instanceof Map)) {
			return;
		}
		Map<String, Object> data = (Map<String, Object>) bean;
		final List<TdDialogRecordForm> records = (List<TdDialogRecordForm>) data.get("TdDialogRecordForm");
		final List<OcColleagueDialogRecordForm> colleagues = (List<OcColleagueDialogRecordForm>) data.get("OcColleagueDialogRecordForm");
		if (repo != null && records != null && !records.isEmpty()) {
			repo.saveRecords(records);
		}
		if (repo != null && colleagues != null && !colleagues.isEmpty()) {
			repo.saveColleagueRecords(colleagues);
		}
		runOnUi(new Runnable() {
			public void run() {
				MainActivity2014 main = chatActivity;
				if (main == null) {
					return;
				}
				if (records != null && !records.isEmpty()) {
					main.onTdRecordsLoaded(records);
				}
				if (colleagues != null) {
					main.onColleagueListUpdated(colleagues);
				}
			}
		});
	}

	/**
	 * 最近联系过的访客（get_lastvisitors，JSON 列表）：保存，并把最后一句话和时间补到内存中的访客上
	 * （本地没有记录时列表显示它）。notifyView 为 true 时让主界面刷新最后一句话。
	 */
	public void downloadLastContacts(boolean notifyView) {
		try {
			Object result = HttpManager.callCoreWithParams("get_lastvisitors", null);
			List<LastVisitorForm> contacts = parseLastContacts(result);
			if (contacts == null || visitors() == null) {
				return;
			}
			visitors().setLastVisitors(contacts);
			for (LastVisitorForm contact : contacts) {
				BaseVisitorInfoForm form = findVisitorForm(contact);
				if (form != null) {
					form.setBaseLastWord(contact.getLastWord());
					form.setBaseLastTime(contact.getLastTime());
				}
			}
			if (notifyView) {
				runOnUi(new Runnable() {
					public void run() {
						MainActivity2014 main = chatActivity;
						if (main != null) {
							main.refreshOnlineList();
						}
					}
				});
			}
		} catch (Throwable e) {
			CommonUtil.logError("下载最近联系访客出错", e);
		}
	}

	private List<LastVisitorForm> parseLastContacts(Object result) throws ServerException {
		Object data = result;
		if (result instanceof KsMessage) {
			KsMessage message = (KsMessage) result;
			if (message.getCode() != 8) {
				throw new ServerException(message.getCode());
			}
			data = message.getBean();
		}
		if (data == null) {
			return null;
		}
		String text = data instanceof String ? ((String) data).trim() : JSON.toJSONString(data);
		if (text.length() == 0) {
			return null;
		}
		Object parsed = JSON.parse(text);
		if (parsed instanceof JSONObject) {
			JSONObject json = (JSONObject) parsed;
			if (json.containsKey("code") && json.getIntValue("code") != 8) {
				throw new ServerException(json.getIntValue("code"));
			}
			parsed = json.containsKey("bean") ? json.get("bean") : json.get("result");
		}
		if (!(parsed instanceof JSONArray)) {
			return null;
		}
		return ((JSONArray) parsed).toJavaList(LastVisitorForm.class);
	}

	private BaseVisitorInfoForm findVisitorForm(LastVisitorForm contact) {
		ChatSession cs = visitors();
		Long recId = CommonUtil.toLong(contact.getRecId());
		String visitorId = contact.getVisitorId();
		BaseVisitorInfoForm form = cs.getMobileVisitor(recId);
		if (form == null) {
			form = cs.getWxDialog(recId);
		}
		if (form == null) {
			form = cs.getSdkVisitor(recId);
		}
		if (form == null && CommonUtil.isNotEmpty(visitorId)) {
			Long byVisitor = cs.getVisitorRecId(visitorId);
			form = byVisitor != null ? cs.getMobileVisitor(byVisitor) : null;
			if (form == null) {
				form = cs.getWxDialogByWxId(visitorId);
			}
			if (form == null) {
				form = cs.getSdkVisitorByVisitorId(visitorId);
			}
		}
		return form;
	}

	/**
	 * 下载这些网页访客会话（android_syndl_down_mobile，recIds 以逗号分隔）的信息，在后台执行；
	 * withRecords 为 true 时同时下载它们的对话记录。
	 */
	public void refreshOnlineDialogList(final boolean withRecords, final String recIds) {
		if (CommonUtil.isEmpty(recIds)) {
			return;
		}
		worker.execute(new Runnable() {
			public void run() {
				try {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("recIds", recIds);
					KsMessage message = (KsMessage) ServerApi.request("android_syndl_down_mobile", params);
					applyVisitorList(message.getBean());
					if (withRecords) {
						for (String id : recIds.split(",")) {
							downloadVisitorRecords(CommonUtil.toLong(id));
						}
					}
				} catch (Throwable e) {
					CommonUtil.logError("下载网页访客会话出错 recIds:" + recIds, e);
				}
			}
		});
	}

	private void downloadVisitorRecords(Long recId) {
		if (recId == null) {
			return;
		}
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("recId", recId);
			KsMessage message = (KsMessage) ServerApi.request("get_visitorRecord", params);
			List<TdDialogRecordForm> records = resultList(message.getBean());
			ChatRepository repo = getRecordDao();
			if (repo != null && records != null && !records.isEmpty()) {
				repo.saveRecords(records);
				sendMain(78, recId);
			}
		} catch (Throwable e) {
			CommonUtil.logError("下载访客对话记录出错 recId:" + recId, e);
		}
	}

	/** 下载这些微信会话（cs_syndl_down_wx）的信息，withRecords 时连对话记录，在后台执行 */
	public void refreshWeixinDialogList(boolean withRecords, String recIds) {
		refreshDialogList("cs_syndl_down_wx", false, withRecords, recIds);
	}

	/** 下载这些 APP 会话（cs_syndl_down_sdk）的信息，withRecords 时连对话记录，在后台执行 */
	public void refreshSdkDialogList(boolean withRecords, String recIds) {
		refreshDialogList("cs_syndl_down_sdk", true, withRecords, recIds);
	}

	private void refreshDialogList(final String key, final boolean sdk, final boolean withRecords, final String recIds) {
		if (CommonUtil.isEmpty(recIds)) {
			return;
		}
		worker.execute(new Runnable() {
			public void run() {
				try {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("recIds", recIds);
					KsMessage message = (KsMessage) ServerApi.request(key, params);
					applyVisitorList(message.getBean());
					if (withRecords) {
						for (String id : recIds.split(",")) {
							if (sdk) {
								downloadSdkDialogRecords(CommonUtil.toLong(id));
							} else {
								downloadWxDialogRecords(CommonUtil.toLong(id));
							}
						}
					}
				} catch (Throwable e) {
					CommonUtil.logError("下载会话出错 " + key + " recIds:" + recIds, e);
				}
			}
		});
	}

	// =====================================================================================
	// 工具
	// =====================================================================================

	private MessageBean newBean(int actionType, int msgType) {
		MessageBean bean = new MessageBean();
		bean.setActionType(actionType);
		bean.setMsgType(msgType);
		bean.setSenderId(getMyCustomerId());
		bean.setSenderName(getMyName());
		bean.setSendTime(new Date());
		bean.setIsPhone(Boolean.TRUE);
		return bean;
	}

	private boolean send(MessageBean bean) {
		try {
			SocketClient.getInstance().sendMessage(bean);
			return true;
		} catch (Exception e) {
			CommonUtil.logError("发送消息出错 msgType:" + bean.getMsgType(), e);
			return false;
		}
	}

	/** 本地消息 id：msgId，其次 languageType（撤回消息用它带 localId） */
	private Long parseLocalId(MessageBean bean) {
		Long localId = CommonUtil.toLong(bean.getMsgId());
		return localId != null ? localId : CommonUtil.toLong(bean.getLanguageType());
	}

	/**
	 * 访客会话 recId：依次看各个候选值（Long、数字文字、"recId,xxx"、访客 id），是已知访客的优先；
	 * 都不认识时，allowUnknown 为 true 则取第一个候选值里的数字（访客信息随后下载），否则为 null。
	 */
	private Long resolveVisitorRecId(Object first, Object second, boolean allowUnknown) {
		ChatSession cs = visitors();
		for (Object candidate : new Object[] { first, second }) {
			if (candidate == null || cs == null) {
				continue;
			}
			Long id = firstId(candidate);
			if (id != null && cs.getMobileVisitor(id) != null) {
				return id;
			}
			if (id == null && candidate instanceof String) {
				Long byVisitor = cs.getVisitorRecId((String) candidate);
				if (byVisitor != null) {
					return byVisitor;
				}
			}
		}
		return allowUnknown ? firstId(first) : null;
	}

	/** Long、数字、"12,abc" 的第一段、数组的第一个元素转成 Long */
	private static Long firstId(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Object[]) {
			Object[] array = (Object[]) value;
			return array.length > 0 ? firstId(array[0]) : null;
		}
		if (value instanceof Collection) {
			Collection<?> list = (Collection<?>) value;
			return list.isEmpty() ? null : firstId(list.iterator().next());
		}
		if (value instanceof Number) {
			return Long.valueOf(((Number) value).longValue());
		}
		String text = value.toString().trim();
		int comma = text.indexOf(',');
		return CommonUtil.toLong(comma >= 0 ? text.substring(0, comma) : text);
	}

	/** "12,abc" 的第二段，没有时为 null */
	private static String secondPart(Object value) {
		if (value == null) {
			return null;
		}
		String text = value.toString();
		int comma = text.indexOf(',');
		return comma >= 0 && comma < text.length() - 1 ? text.substring(comma + 1).trim() : null;
	}

	private static String joinIds(Collection<Long> ids) {
		StringBuilder sb = new StringBuilder();
		for (Long id : ids) {
			if (id == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(id);
		}
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	private static <T> List<T> resultList(Object bean) {
		if (bean instanceof QueryResult) {
			return ((QueryResult<T>) bean).getResultlist();
		}
		if (bean instanceof List) {
			return (List<T>) bean;
		}
		return null;
	}

	private void sendMain(int what, Object obj) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = obj;
		MainHandler.getInstance().send(msg);
	}

	private void broadcast(String action, Map<String, Object> data) {
		Context ctx = getContext();
		if (ctx == null) {
			CommonUtil.logInfo(TAG, "没有可用的Context，广播未发出 action:" + action);
			return;
		}
		AppUtil.sendBroadcastWithData(ctx, action, data);
	}

	private void runOnUi(Runnable r) {
		uiHandler.post(r);
	}

	private void showToast(final Throwable e) {
		runOnUi(new Runnable() {
			public void run() {
				Context ctx = getContext();
				if (ctx != null) {
					ToastHelper.showException(ctx, e);
				}
			}
		});
	}

	/**
	 * 提示音和震动，遵守免打扰时段和"提示音""震动"设置（与会话列表的提醒相同）。
	 */
	private void playAlert(String key) {
		Context ctx = getContext();
		if (ctx == null) {
			return;
		}
		boolean quiet = SharedPrefsUtil.getValue(ctx, "ad_isOpen", false);
		if (quiet && CommonUtil.isInTimeRange(SharedPrefsUtil.getValue(ctx, "ad_beginTime", "23:00"), SharedPrefsUtil.getValue(ctx, "ad_endTime", "08:00"))) {
			return;
		}
		if (SharedPrefsUtil.getValue(ctx, "sas_shakeAlert", true)) {
			VibratorHelper.vibrate(ctx, 1000L);
		}
		// 提示音由主界面初始化（SoundPlayer.init），主界面建好之前（如登录时送达的离线消息）不响
		if (chatActivity != null && SharedPrefsUtil.getValue(ctx, "sas_soundAlert", true)) {
			SoundPlayer.getInstance().play(key);
		}
	}

	// =====================================================================================
	// 会话界面状态
	// =====================================================================================

	/**
	 * 聊天界面的状态：当前打开的对话、访客正在输入的内容（预知消息）、访客已读到什么时候（已读回执）。
	 */
	public static class DialogSession {
		private volatile Long activeRecId;
		private final Map<Long, String> inputtingTexts = new ConcurrentHashMap<Long, String>();
		private final Map<Long, Date> readTimes = new ConcurrentHashMap<Long, Date>();

		/** 打开某个对话；它的输入提示随之清除 */
		public void setActiveRecId(Long recId) {
			this.activeRecId = recId;
			if (recId != null) {
				inputtingTexts.remove(recId);
			}
		}

		public Long getActiveRecId() {
			return activeRecId;
		}

		public void setInputtingText(Long recId, String text) {
			if (recId == null) {
				return;
			}
			if (CommonUtil.isEmpty(text)) {
				inputtingTexts.remove(recId);
			} else {
				inputtingTexts.put(recId, text);
			}
		}

		public String getInputtingText(Long recId) {
			return recId != null ? inputtingTexts.get(recId) : null;
		}

		public void markVisitorRead(Long recId, Date readTime) {
			if (recId != null && readTime != null) {
				readTimes.put(recId, readTime);
			}
		}

		public void clear() {
			activeRecId = null;
			inputtingTexts.clear();
			readTimes.clear();
		}

		/** 我在 addTime 发给该访客的消息是否已读 */
		public boolean isReadByVisitor(Long recId, Date addTime) {
			Date readTime = recId != null ? readTimes.get(recId) : null;
			return readTime != null && addTime != null && !addTime.after(readTime);
		}
	}
}
