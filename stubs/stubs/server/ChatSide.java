/*
 * Replacement server for local runs and tests (not part of the app): the chat with web visitors.
 * The agent's messages (socket 10 / 69 / 811 to a visitor's dialog), images and voice clips
 * (oc_vc_sendimg, oc_vc_sendvoice; stored here and served back by URL) and revokes
 * (oc_msg_revoke) become records of the dialog, which the visitor side reads; every answer is
 * computed from the company's visitors and records.
 */
package stubs.server;

import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.socket.common.SocketConstant;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoMobileForm;

import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubs.server.HttpFrontend.Reply;
import stubs.server.HttpFrontend.Request;

/**
 * 与网页访客的对话：客服发的文字、图片、语音、撤回。记录都存在公司的 records 里（recType 2 为客服发的），
 * 访客一方由控制接口读取。
 */
public class ChatSide {

	/** 记录类型：客服发的 */
	static final int REC_SERVICE = 2;
	/** 访客状态：对话中 / 已离开 */
	private static final int VS_DIALOG = 1;
	private static final int VS_LEFT = 6;
	/** 消息撤回 */
	private static final int TYPE_RECALL = 803;
	/** 发出后多久以内可以撤回（与客户端的消息菜单相同） */
	private static final long REVOKE_MILLIS = 2 * 60 * 1000L;
	/** 撤回后记录内容换成的标记（客户端显示为撤回提示） */
	static final String UNDO_MARK = "┣msg_content_undo§";
	/** 上传的文件在文件服务器上的路径 */
	static final String UPLOAD_PATH = "/upload/";

	private final ReplacementServer server;
	private final ServerData data;
	/** 文件名 -> 上传的内容 */
	private final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();

	ChatSide(ReplacementServer server, ServerData data) {
		this.server = server;
		this.data = data;
	}

	// =====================================================================================
	// socket：客服发给访客的消息
	// =====================================================================================

	/** 客服发给访客的消息（10、重发 69、给已离开访客的 811）；不是发给访客的返回 false */
	boolean onMessage(SocketFrontend socket, SocketFrontend.Session session, MessageBean bean) {
		int type = bean.getMsgType();
		boolean toVisitor = type == SocketConstant.TYPE_CTV || type == SocketConstant.TYPE_CTV_RESEND
				|| (type == SocketConstant.TYPE_OFFLINE_RECORD_CTV && bean.getReceiverIds() instanceof String);
		if (bean.getActionType() != SocketConstant.ACTION_CLIENT || !toVisitor) {
			return false;
		}
		Agent agent = session.agent;
		Company company = agent.company;
		Long recId = firstId(bean.getReceiverIds());
		Object content = bean.getMsgContent();
		Long localId = Endpoints.toLong(bean.getMsgId());
		if (type == SocketConstant.TYPE_CTV_RESEND && content instanceof Map) {
			// 重发：{content, addLocalId, checkLocalId}
			Map<?, ?> params = (Map<?, ?>) content;
			content = params.get("content");
			Long check = Endpoints.toLong(String.valueOf(params.get("checkLocalId")));
			localId = check != null ? check : localId;
		}
		TdDialogRecordForm record;
		TdVisitorInfoMobileForm visitor;
		boolean added = false;
		synchronized (company) {
			visitor = recId == null ? null : company.visitors.get(recId);
			boolean left = visitor != null && isStatus(visitor, VS_LEFT);
			boolean mine = visitor != null && isStatus(visitor, VS_DIALOG) && agent.customerId.equals(visitor.getCurCsId());
			if (!(mine || (left && type == SocketConstant.TYPE_OFFLINE_RECORD_CTV))) {
				record = null;
			} else {
				record = findRecord(company, recId, localId);
				if (record == null) {
					record = newRecord(agent, visitor, content == null ? "" : String.valueOf(content), type, localId);
					company.records.add(record);
					added = true;
				}
			}
		}
		if (record == null) {
			// 访客不在与他的对话中：告诉客户端访客状态已变
			MessageBean error = newBean(SocketConstant.ACTION_CLIENT, SocketConstant.TYPE_CLIENT_ACTIONFAIL, agent);
			error.setReceiverIds(bean.getReceiverIds());
			error.setMsgContent(visitor);
			socket.sendToAgent(agent, error);
			SocketFrontend.log("客服 " + agent.loginName + " 发给访客 " + recId + " 的消息不能送达：访客不在与他的对话中");
			return true;
		}
		MessageBean echo = echo(record, type == SocketConstant.TYPE_CTV_RESEND ? type : record.getMsgType());
		socket.sendToAgent(agent, echo);
		if (added) {
			// 监控他的同事也看到
			ColleagueSide.feed(socket, agent, echo);
		}
		return true;
	}

	private TdDialogRecordForm newRecord(Agent agent, TdVisitorInfoMobileForm visitor, String content, int msgType, Long localId) {
		TdDialogRecordForm record = new TdDialogRecordForm();
		record.setId(data.nextId());
		record.setRecId(visitor.getRecId());
		record.setVisitorId(visitor.getVisitorId());
		record.setCustomerId(agent.customerId);
		record.setSender(agent.getDisplayName());
		record.setRecType(Integer.valueOf(REC_SERVICE));
		record.setMsgType(Integer.valueOf(msgType == SocketConstant.TYPE_CTV_RESEND ? SocketConstant.TYPE_CTV : msgType));
		record.setRecContent(content);
		record.setLocalId(localId);
		record.setAddTime(new Date());
		return record;
	}

	/** 给客服的回执：msgId 为他的本地消息 id */
	private MessageBean echo(TdDialogRecordForm record, int type) {
		MessageBean bean = new MessageBean();
		bean.setActionType(SocketConstant.ACTION_RESPONSE);
		bean.setMsgType(type);
		bean.setMsgId(record.getLocalId() == null ? null : String.valueOf(record.getLocalId()));
		bean.setSenderId(record.getCustomerId());
		bean.setSenderName(record.getSender());
		bean.setReceiverIds(String.valueOf(record.getRecId()));
		bean.setMsgContent(record.getRecContent());
		bean.setSendTime(record.getAddTime());
		return bean;
	}

	// =====================================================================================
	// HTTP：图片、语音、撤回、上传文件的下载
	// =====================================================================================

	/**
	 * 发图片 / 语音（recId, localId, 文件）：存下文件，作为客服消息（72）记入对话，socket 回执 72 带文件地址，
	 * HTTP 答复文件地址。
	 */
	Reply upload(Agent agent, Request r, boolean voice) {
		byte[] file = r.firstFile();
		Long recId = Endpoints.toLong(r.param("recId"));
		Long localId = Endpoints.toLong(r.param("localId"));
		if (file == null || file.length == 0) {
			return Reply.message(Endpoints.FAILED, "没有收到文件");
		}
		String name = data.nextId() + extension(r.firstFileName(), voice ? ".amr" : ".jpg");
		String url = server.getHttpUrl() + UrlTable.CTX_FILE + UPLOAD_PATH + name;
		String content = voice ? "<audio src=\"" + url + "\"></audio>" : "<img src=\"" + url + "\"/>";
		Company company = agent.company;
		TdDialogRecordForm record;
		synchronized (company) {
			TdVisitorInfoMobileForm visitor = recId == null ? null : company.visitors.get(recId);
			if (visitor == null || !isStatus(visitor, VS_DIALOG) || !agent.customerId.equals(visitor.getCurCsId())) {
				return Reply.message(Endpoints.FAILED, "访客不在与您的对话中");
			}
			uploads.put(name, file);
			record = newRecord(agent, visitor, content, SocketConstant.TYPE_CTV_FILE, localId);
			company.records.add(record);
		}
		MessageBean echo = echo(record, SocketConstant.TYPE_CTV_FILE);
		server.getSocket().sendToAgent(agent, echo);
		ColleagueSide.feed(server.getSocket(), agent, echo);
		return Reply.message(Endpoints.OK, content);
	}

	/** 上传过的文件：/upload/&lt;文件名&gt; */
	Reply file(String path) {
		String name = path.substring(UPLOAD_PATH.length());
		byte[] file = uploads.get(name);
		if (file == null) {
			return Reply.status(404, "没有这个文件：" + name);
		}
		return Reply.bytes(file, name.endsWith(".amr") ? "audio/amr" : "image/" + name.substring(name.lastIndexOf('.') + 1));
	}

	/** 访客发的文件（文件名，Base64 内容）：存下，返回消息内容（语音为 audio，其余为图片） */
	String visitorFile(String fileName, String base64) {
		byte[] file = base64 == null ? new byte[0] : Base64.getDecoder().decode(base64);
		String name = data.nextId() + extension(fileName, ".jpg");
		uploads.put(name, file);
		String url = server.getHttpUrl() + UrlTable.CTX_FILE + UPLOAD_PATH + name;
		return name.endsWith(".amr") || name.endsWith(".mp3") ? "<audio src=\"" + url + "\"></audio>" : "<img src=\"" + url + "\"/>";
	}

	/** 访客正在输入（预知消息 28）：推给接待他的客服 */
	void typing(Company company, TdVisitorInfoMobileForm visitor, String text) {
		Agent agent = company.getAgentById(visitor.getCurCsId());
		if (agent != null) {
			MessageBean bean = newBean(SocketConstant.ACTION_VISITOR, SocketConstant.TYPE_PREDICTE, agent);
			bean.setSenderId(visitor.getRecId());
			bean.setSenderName(visitor.getVisitorName());
			bean.setReceiverIds(String.valueOf(visitor.getRecId()));
			bean.setMsgContent(text == null ? "" : text);
			server.getSocket().sendToAgent(agent, bean);
		}
	}

	/**
	 * 撤回（recId, localId）：只能撤回自己发出不到 2 分钟的文字、文件或离线消息，要有撤回功能和权限。
	 * 成功后记录换成撤回标记，并告诉同事（action 1 / 803）。
	 */
	Reply revoke(Agent agent, Request r) {
		Company company = agent.company;
		Long recId = Endpoints.toLong(r.param("recId"));
		Long localId = Endpoints.toLong(r.param("localId"));
		TdDialogRecordForm record;
		synchronized (company) {
			if (!hasFeature(company, "AF_MESSAGE_REVOKE") || !Endpoints.hasPrivilege(agent, "RE_MESSAGE_REVOKE")) {
				return Reply.message(Endpoints.NO_PERMISSION, "您没有撤回消息的权限");
			}
			record = recId == null || localId == null ? null : findRecord(company, recId, localId);
			if (record == null || record.getRecContent().startsWith(UNDO_MARK)) {
				return Reply.message(Endpoints.FAILED, "消息不存在或已撤回");
			}
			if (!agent.customerId.equals(record.getCustomerId())) {
				return Reply.message(Endpoints.NO_PERMISSION, "只能撤回自己发出的消息");
			}
			if (System.currentTimeMillis() - record.getAddTime().getTime() > REVOKE_MILLIS) {
				return Reply.message(Endpoints.FAILED, "消息发出已超过2分钟，不能撤回");
			}
			record.setRecContent(UNDO_MARK + agent.customerId + "┫");
		}
		MessageBean bean = newBean(SocketConstant.ACTION_CLIENT, TYPE_RECALL, agent);
		bean.setReceiverIds(String.valueOf(recId));
		bean.setLanguageType(String.valueOf(localId));
		HashMap<String, Object> content = new HashMap<String, Object>();
		content.put("customerId", agent.customerId);
		content.put("recId", recId);
		content.put("localId", localId);
		bean.setMsgContent(content);
		server.getSocket().sendToColleagues(agent, bean);
		return Reply.code(Endpoints.OK);
	}

	/** 客服在这次对话中发给访客的消息（访客一方读取）：按时间先后一行一条，撤回的不算 */
	String sentText(Company company, Long recId) {
		StringBuilder sb = new StringBuilder();
		synchronized (company) {
			for (TdDialogRecordForm record : company.records) {
				if (recId.equals(record.getRecId()) && Integer.valueOf(REC_SERVICE).equals(record.getRecType())
						&& !record.getRecContent().startsWith(UNDO_MARK)) {
					sb.append(record.getRecContent()).append('\n');
				}
			}
		}
		return sb.toString();
	}

	// =====================================================================================
	// 工具
	// =====================================================================================

	private static TdDialogRecordForm findRecord(Company company, Long recId, Long localId) {
		if (localId == null) {
			return null;
		}
		for (TdDialogRecordForm record : company.records) {
			if (recId.equals(record.getRecId()) && localId.equals(record.getLocalId())) {
				return record;
			}
		}
		return null;
	}

	private static boolean isStatus(TdVisitorInfoMobileForm visitor, int status) {
		return visitor.getCurStatus() != null && visitor.getCurStatus().intValue() == status;
	}

	private static boolean hasFeature(Company company, String feature) {
		for (String f : company.features) {
			if (f.equals(feature)) {
				return true;
			}
		}
		return false;
	}

	private static MessageBean newBean(int action, int type, Agent agent) {
		MessageBean bean = new MessageBean();
		bean.setActionType(action);
		bean.setMsgType(type);
		bean.setSenderId(agent.customerId);
		bean.setSenderName(agent.getDisplayName());
		bean.setCompId(agent.company.compId);
		bean.setSendTime(new Date());
		return bean;
	}

	/** 原文件名的扩展名（小写，只取字母数字），没有时用 def */
	private static String extension(String fileName, String def) {
		int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
		String ext = dot < 0 ? "" : fileName.substring(dot).toLowerCase();
		return ext.matches("\\.[a-z0-9]{1,5}") ? ext : def;
	}

	/** "123" 或 "123,abc" 的第一段 */
	private static Long firstId(Object value) {
		if (value instanceof Number) {
			return Long.valueOf(((Number) value).longValue());
		}
		String text = value == null ? "" : String.valueOf(value);
		int comma = text.indexOf(',');
		return Endpoints.toLong(comma >= 0 ? text.substring(0, comma) : text);
	}
}
