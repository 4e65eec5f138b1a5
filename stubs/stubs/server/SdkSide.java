/*
 * Replacement server for local runs and tests (not part of the app): the app (SDK) visitors. The
 * control endpoint plays a visitor of the company's app (arrive with kind=app; then request, message,
 * file, typing, end, leave, state and sent by its recId); the agents' socket messages about these
 * visitors (action 10: accept 701, accept or refuse a transfer 703/704, end 705, messages 713/716)
 * and the keyed calls sdk_queryDialogRecords, sdk_transDialog and sdk_uploadFile act on them; images
 * sent either way are kept and served under /file/sdkfile/. A new or changed visitor is pushed to
 * every logged-in agent of the company (720 its info, 721 its status); its messages go to the agent
 * in the dialog, or to every agent while it waits (714; 707 what it is typing).
 */
package stubs.server;

import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.socket.common.SocketConstant;
import cn.jalsavel.web.form.sdk.SdkTdDialogRecordForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoSubForm;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubs.server.HttpFrontend.Reply;
import stubs.server.HttpFrontend.Request;

/**
 * APP（SDK）访客一方。状态同网页访客（VisitorControl）：0 浏览（在 APP 里）、1 对话、2 转接、4 等待、
 * 6 离开（会话结束）。
 */
public class SdkSide {

	/** 本类实现的接口键 */
	static final String[] KEYS = { "sdk_queryDialogRecords", "sdk_transDialog", "sdk_uploadFile" };
	/** 图片的路径（文件服务器上，去掉上下文后） */
	static final String FILE_PATH = "/sdkfile/";

	private static final String[] STATUS_NAMES = { "browsing", "dialog", "transferring", "inviting", "waiting",
			"reading", "left" };

	/** 对话记录类型：访客 / 客服 */
	private static final int REC_VISITOR = 1;
	private static final int REC_SERVICE = 2;

	private final ServerData data;
	private final SocketFrontend socket;
	/** 会话 recId -> 对话记录（在公司的锁下读写） */
	private final Map<Long, List<SdkTdDialogRecordForm>> records = new HashMap<Long, List<SdkTdDialogRecordForm>>();
	/** 文件名 -> 图片 */
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

	SdkSide(ServerData data, SocketFrontend socket) {
		this.data = data;
		this.socket = socket;
	}

	static boolean handles(String key) {
		for (String k : KEYS) {
			if (k.equals(key)) {
				return true;
			}
		}
		return false;
	}

	/** 控制接口这一步是 APP 访客的：arrive 带 kind=app，或 recId 是 APP 访客的会话 */
	boolean owns(Company company, Request r) {
		synchronized (company) {
			return "app".equals(r.param("kind")) || company.sdkVisitors.containsKey(Endpoints.toLong(r.param("recId")));
		}
	}

	// =====================================================================================
	// 控制接口
	// =====================================================================================

	Reply control(Company company, String step, Request r) {
		synchronized (company) {
			try {
				if ("arrive".equals(step)) {
					return Reply.text(String.valueOf(arrive(company, r)));
				}
				SdkTdVisitorInfoForm v = company.sdkVisitors.get(Endpoints.toLong(r.param("recId")));
				if (v == null) {
					return Reply.status(404, "没有这个访客：" + r.param("recId"));
				}
				switch (step) {
				case "state":
					break;
				case "request":
					require(company, v, VisitorControl.BROWSING);
					setStatus(v, VisitorControl.WAITING, null);
					pushInfo(company, v, SocketConstant.TYPE_SDK_VISITOR_INFOSUB);
					break;
				case "message":
					visitorMessage(company, v, Endpoints.trim(r.param("text")));
					break;
				case "file":
					String base64 = r.param("data") == null ? "" : r.param("data");
					visitorMessage(company, v, image(r.param("name"), Base64.getDecoder().decode(base64)));
					break;
				case "typing":
					require(company, v, VisitorControl.DIALOG);
					send(company, v, company.getAgentById(v.getCurCsId()), SocketConstant.TYPE_SDK_PREDICTE,
							r.param("text") == null ? "" : r.param("text"), null);
					break;
				case "end":
					require(company, v, VisitorControl.DIALOG, VisitorControl.TRANSFERRING, VisitorControl.WAITING);
					end(company, v);
					break;
				case "leave":
					require(company, v, VisitorControl.BROWSING, VisitorControl.DIALOG, VisitorControl.TRANSFERRING,
							VisitorControl.WAITING);
					end(company, v);
					break;
				case "sent":
					StringBuilder sb = new StringBuilder();
					for (SdkTdDialogRecordForm record : recordsOf(v.getRecId())) {
						if (record.getRecType() == REC_SERVICE) {
							sb.append(record.getRecContent()).append('\n');
						}
					}
					return Reply.text(sb.toString());
				default:
					return Reply.status(404, "没有这一步：" + step);
				}
				return Reply.text(stateText(company, v));
			} catch (IllegalStateException e) {
				return Reply.status(409, e.getMessage());
			}
		}
	}

	/** APP 访客打开 APP（name, visitorId, appName, appVersion, province, ip 可选）：新的会话 */
	private Long arrive(Company company, Request r) {
		SdkTdVisitorInfoForm v = new SdkTdVisitorInfoForm();
		Long recId = data.nextId();
		v.setRecId(recId);
		v.setCompId(company.compId);
		String visitorId = Endpoints.trim(r.param("visitorId"));
		v.setVisitorId(visitorId != null ? visitorId : "a" + recId);
		// 同一访客再次来访：记下上次的会话
		for (SdkTdVisitorInfoForm old : company.sdkVisitors.values()) {
			if (old.getVisitorId().equals(v.getVisitorId())) {
				if (old.getCurStatus() != VisitorControl.LEFT) {
					throw new IllegalStateException("访客还在 APP 里：" + old.getRecId());
				}
				v.setPreRecId(old.getRecId());
				v.setPreCsId(old.getPreCsId());
				v.setFirstVisitTime(old.getFirstVisitTime());
			}
		}
		String name = Endpoints.trim(r.param("name"));
		v.setVisitorName(name != null ? name : "APP访客" + recId % 10000);
		String appName = Endpoints.trim(r.param("appName"));
		v.setAppName(appName != null ? appName : "APP");
		String appVersion = Endpoints.trim(r.param("appVersion"));
		v.setAppVersion(appVersion != null ? appVersion : "1.0");
		v.setSourceProvince(Endpoints.trim(r.param("province")));
		v.setSourceIp(Endpoints.trim(r.param("ip")));
		Date now = new Date();
		v.setCurVisitTime(now);
		if (v.getFirstVisitTime() == null) {
			v.setFirstVisitTime(now);
		}
		v.setCurStatus(Integer.valueOf(VisitorControl.BROWSING));
		v.setCurStatusTime(now);
		company.sdkVisitors.put(recId, v);
		pushInfo(company, v, SocketConstant.TYPE_SDK_VISITOR_INFO);
		return recId;
	}

	/**
	 * 访客发消息（等待、对话、转接中）：记下来，推给与他对话的客服（转接中仍是转出的客服），
	 * 等待中时推给公司每位已登录的客服（谁都可以接待）
	 */
	private void visitorMessage(Company company, SdkTdVisitorInfoForm v, String content) {
		require(company, v, VisitorControl.DIALOG, VisitorControl.TRANSFERRING, VisitorControl.WAITING);
		if (content == null) {
			throw new IllegalStateException("缺少 text");
		}
		SdkTdDialogRecordForm record = record(v, REC_VISITOR, v.getVisitorId(), v.getVisitorName(), content, null);
		Integer csId = v.getCurStatus() == VisitorControl.TRANSFERRING ? v.getPreCsId() : v.getCurCsId();
		for (Agent agent : v.getCurStatus() == VisitorControl.WAITING ? company.getAgents()
				: Collections.singletonList(company.getAgentById(csId))) {
			send(company, v, agent, SocketConstant.TYPE_SDK_VTC, content, record);
		}
	}

	// =====================================================================================
	// 客服经 socket 发来的 APP 访客消息（action 10，receiverIds 为 "recId,visitorId"）
	// =====================================================================================

	/** 是 APP 访客的消息时处理并返回 true */
	boolean onAgentMessage(Agent agent, MessageBean bean) {
		if (bean.getActionType() != SocketConstant.ACTION_SDK) {
			return false;
		}
		Company company = agent.company;
		String ids = String.valueOf(bean.getReceiverIds());
		Long recId = Endpoints.toLong(ids.indexOf(',') < 0 ? ids : ids.substring(0, ids.indexOf(',')));
		MessageBean echo = null;
		synchronized (company) {
			SdkTdVisitorInfoForm v = company.sdkVisitors.get(recId);
			try {
				if (v == null) {
					throw new IllegalStateException("没有这个访客：" + bean.getReceiverIds());
				}
				Integer me = agent.customerId;
				switch (bean.getMsgType()) {
				case SocketConstant.TYPE_SDK_ACCEPT:
					require(company, v, VisitorControl.WAITING);
					setStatus(v, VisitorControl.DIALOG, me);
					break;
				case SocketConstant.TYPE_SDK_ACCEPT_TRAN:
					requireOwner(company, v, VisitorControl.TRANSFERRING, me);
					setStatus(v, VisitorControl.DIALOG, me);
					break;
				case SocketConstant.TYPE_SDK_REFUSE_TRAN:
					requireOwner(company, v, VisitorControl.TRANSFERRING, me);
					setStatus(v, VisitorControl.DIALOG, v.getPreCsId());
					break;
				case SocketConstant.TYPE_SDK_END:
					requireOwner(company, v, VisitorControl.DIALOG, me);
					end(company, v);
					return true;
				case SocketConstant.TYPE_SDK_CTV:
				case SocketConstant.TYPE_SDK_CTV_RESEND:
					requireOwner(company, v, VisitorControl.DIALOG, me);
					String content = bean.getMsgContent() == null ? "" : String.valueOf(bean.getMsgContent());
					SdkTdDialogRecordForm record = record(v, REC_SERVICE, String.valueOf(me), agent.getDisplayName(), content,
							bean.getMsgId());
					// 回执给发送人（msgId 为客户端的本地ID）
					echo = new MessageBean();
					echo.setActionType(SocketConstant.ACTION_RESPONSE);
					echo.setMsgType(bean.getMsgType());
					echo.setMsgId(bean.getMsgId());
					echo.setCompId(company.compId);
					echo.setSenderId(me);
					echo.setSenderName(agent.getDisplayName());
					echo.setReceiverIds(v.getRecId() + "," + v.getVisitorId());
					echo.setMsgContent(content);
					echo.setSendTime(record.getAddTime());
					break;
				default:
					SocketFrontend.log(agent.loginName + " 的 APP 访客消息 " + bean.getMsgType() + " 不处理");
					return true;
				}
				if (echo == null) {
					pushInfo(company, v, SocketConstant.TYPE_SDK_VISITOR_INFOSUB);
				}
			} catch (IllegalStateException e) {
				// 做不到（访客已被别人接待、已离开……）：把访客现在的信息告诉这位客服
				SocketFrontend.log(agent.loginName + " 的 APP 访客消息 " + bean.getMsgType() + " 不能执行：" + e.getMessage());
				if (v != null) {
					socket.sendToAgent(agent, infoBean(company, v, SocketConstant.TYPE_SDK_VISITOR_INFO));
				}
			}
		}
		if (echo != null) {
			socket.sendToAgent(agent, echo);
		}
		return true;
	}

	// =====================================================================================
	// 接口
	// =====================================================================================

	Reply handle(String key, Agent agent, Request r) {
		Company company = agent.company;
		synchronized (company) {
			SdkTdVisitorInfoForm v = company.sdkVisitors.get(Endpoints.toLong(r.param("recId")));
			if ("sdk_queryDialogRecords".equals(key)) {
				return Reply.message(Endpoints.OK, v == null ? new ArrayList<SdkTdDialogRecordForm>()
						: new ArrayList<SdkTdDialogRecordForm>(recordsOf(v.getRecId())));
			}
			if (v == null || v.getCurStatus() != VisitorControl.DIALOG || !agent.customerId.equals(v.getCurCsId())) {
				return Reply.message(Endpoints.FAILED, "访客不在与您的对话中");
			}
			if ("sdk_transDialog".equals(key)) {
				// 转给在线的同事（aimCustomerId），等他接受（703）或拒绝（704）
				Agent aim = company.getAgentById(Endpoints.toInteger(r.param("aimCustomerId")));
				if (aim == null || aim == agent || !aim.isOnline()) {
					return Reply.message(Endpoints.FAILED, "没有可以转接的这位客服：" + r.param("aimCustomerId"));
				}
				setStatus(v, VisitorControl.TRANSFERRING, aim.customerId);
				pushInfo(company, v, SocketConstant.TYPE_SDK_VISITOR_INFOSUB);
				return Reply.code(Endpoints.OK);
			}
			// sdk_uploadFile：客服发图片，存下文件，记入对话，答复这条记录
			byte[] file = r.firstFile();
			if (file == null || file.length == 0) {
				return Reply.message(Endpoints.FAILED, "没有收到文件");
			}
			String content = image(null, file);
			return Reply.message(Endpoints.OK, record(v, REC_SERVICE, String.valueOf(agent.customerId),
					agent.getDisplayName(), content, r.param("localId")));
		}
	}

	/** 存下图片，返回消息内容：相对文件服务器的 &lt;img&gt;（扩展名取原文件名的，没有时 .jpg） */
	private String image(String fileName, byte[] file) {
		int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
		String ext = dot < 0 ? "" : fileName.substring(dot).toLowerCase();
		String name = data.nextId() + (ext.matches("\\.[a-z0-9]{1,5}") ? ext : ".jpg");
		files.put(name, file);
		return "<img src=\"" + FILE_PATH.substring(1) + name + "\"/>";
	}

	/** /sdkfile/&lt;文件名&gt; */
	Reply file(String path) {
		String name = path.substring(FILE_PATH.length());
		byte[] file = files.get(name);
		if (file == null) {
			return Reply.status(404, "没有这个文件：" + name);
		}
		return Reply.bytes(file, "image/" + name.substring(name.lastIndexOf('.') + 1));
	}

	// =====================================================================================
	// 状态、记录与推送
	// =====================================================================================

	private List<SdkTdDialogRecordForm> recordsOf(Long recId) {
		List<SdkTdDialogRecordForm> list = records.get(recId);
		if (list == null) {
			list = new ArrayList<SdkTdDialogRecordForm>();
			records.put(recId, list);
		}
		return list;
	}

	private SdkTdDialogRecordForm record(SdkTdVisitorInfoForm v, int recType, String senderId, String senderName,
			String content, String localId) {
		SdkTdDialogRecordForm record = new SdkTdDialogRecordForm();
		record.setId(data.nextId());
		record.setRecId(v.getRecId());
		record.setCurCsId(v.getCurCsId());
		record.setSenderId(senderId);
		record.setSenderName(senderName);
		record.setRecContent(content);
		record.setAddTime(new Date());
		record.setRecType(Integer.valueOf(recType));
		record.setLocalId(localId != null ? localId : String.valueOf(record.getId()));
		recordsOf(v.getRecId()).add(record);
		return record;
	}

	private void require(Company company, SdkTdVisitorInfoForm v, int... allowed) {
		for (int status : allowed) {
			if (v.getCurStatus() == status) {
				return;
			}
		}
		throw new IllegalStateException(stateText(company, v));
	}

	private void requireOwner(Company company, SdkTdVisitorInfoForm v, int status, Integer customerId) {
		require(company, v, status);
		if (!customerId.equals(v.getCurCsId())) {
			throw new IllegalStateException(stateText(company, v));
		}
	}

	/** 会话结束（APP 访客的会话就是一次对话：访客或客服结束对话、访客离开 APP），再来是新的会话 */
	private void end(Company company, SdkTdVisitorInfoForm v) {
		setStatus(v, VisitorControl.LEFT, null);
		v.setCurEndTime(v.getCurStatusTime());
		pushInfo(company, v, SocketConstant.TYPE_SDK_VISITOR_INFOSUB);
	}

	/** 改状态；离开对话时记下上一位接待的客服（转接中、转接被拒后都是他） */
	private static void setStatus(SdkTdVisitorInfoForm v, int status, Integer csId) {
		if (v.getCurCsId() != null && v.getCurStatus() == VisitorControl.DIALOG) {
			v.setPreCsId(v.getCurCsId());
		}
		v.setCurStatus(Integer.valueOf(status));
		v.setCurCsId(csId);
		v.setCurStatusTime(new Date());
	}

	private String stateText(Company company, SdkTdVisitorInfoForm v) {
		Agent agent = company.getAgentById(v.getCurCsId());
		return STATUS_NAMES[v.getCurStatus()] + (agent != null ? " " + agent.loginName : "");
	}

	/** 访客的信息（720）或状态（721）推给公司每位已登录的客服 */
	private void pushInfo(Company company, SdkTdVisitorInfoForm v, int type) {
		socket.sendToCompany(company, infoBean(company, v, type));
	}

	private MessageBean infoBean(Company company, SdkTdVisitorInfoForm v, int type) {
		MessageBean bean = bean(company, v, type);
		if (type == SocketConstant.TYPE_SDK_VISITOR_INFO) {
			bean.setMsgContent(v);
		} else {
			SdkTdVisitorInfoSubForm sub = new SdkTdVisitorInfoSubForm();
			sub.setRecId(v.getRecId());
			sub.setVisitorId(v.getVisitorId());
			sub.setVisitorName(v.getVisitorName());
			sub.setCurCsId(v.getCurCsId());
			sub.setCurStatus(v.getCurStatus());
			sub.setIsRobotReceive(Boolean.FALSE);
			bean.setMsgContent(sub);
		}
		return bean;
	}

	/** 访客的消息（714，带记录的时间和本地ID）或正在输入的文字（707）推给这位客服 */
	private void send(Company company, SdkTdVisitorInfoForm v, Agent agent, int type, String content,
			SdkTdDialogRecordForm record) {
		if (agent == null) {
			return;
		}
		MessageBean bean = bean(company, v, type);
		bean.setSenderId(v.getVisitorId());
		bean.setSenderName(v.getVisitorName());
		bean.setMsgContent(content);
		if (record != null) {
			bean.setSendTime(record.getAddTime());
			bean.setMsgId(record.getLocalId());
		}
		socket.sendToAgent(agent, bean);
	}

	private static MessageBean bean(Company company, SdkTdVisitorInfoForm v, int type) {
		MessageBean bean = new MessageBean();
		bean.setActionType(SocketConstant.ACTION_SDK);
		bean.setMsgType(type);
		bean.setCompId(company.compId);
		bean.setReceiverIds(v.getRecId() + "," + v.getVisitorId());
		bean.setSendTime(new Date());
		return bean;
	}
}
