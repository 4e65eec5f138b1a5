/*
 * Replacement server for local runs and tests (not part of the app): the visitor side. A visitor is
 * an outside party, so the server plays it: the HTTP control endpoint /visitor/<step> (form or query
 * parameters, compId always, recId for every step after arrive) makes a visitor arrive at a site,
 * browse, ask for a chat, answer an invitation, send a message, end the dialog and leave, and can act
 * as a colleague (take a visitor, offer a transfer, say something to the visitor he holds); a visitor can also leave a leave-word
 * (LeaveWordSide). It also handles what the agents send about
 * visitors over the socket (invite, direct chat, accept, refuse, transfer, end, the client's own
 * timeouts). Every change is kept in the company's data and pushed to each logged-in agent of the
 * company as the client expects it (45 visitor changed, 452 info changed, 23 invite results,
 * 2/12 visitor messages, 3/54 new leave-word). The chat steps (typing, file, sent) are ChatSide's.
 */
package stubs.server;

import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.socket.common.SocketConstant;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoMobileForm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stubs.server.HttpFrontend.Reply;
import stubs.server.HttpFrontend.Request;

/**
 * 访客一方。控制接口每一步答复访客会话ID（arrive）或访客当前状态的文字（其余各步），
 * 状态不允许这一步时答复 409 和当前状态。
 */
public class VisitorControl {

	/** 控制接口的路径前缀（不在任何角色上下文下） */
	public static final String PREFIX = "/visitor/";

	/** 访客状态（OcConstant.DL_VISITOR_STATUS_*） */
	static final int BROWSING = 0;
	static final int DIALOG = 1;
	static final int TRANSFERRING = 2;
	static final int INVITING = 3;
	static final int WAITING = 4;
	static final int READING = 5;
	static final int LEFT = 6;
	private static final String[] STATUS_NAMES = { "browsing", "dialog", "transferring", "inviting", "waiting",
			"reading", "left" };

	/** 对话记录类型：访客 / 客服 / 系统 */
	private static final int REC_VISITOR = 1;
	private static final int REC_SERVICE = 2;
	private static final int REC_SYSTEM = 3;

	private final ServerData data;
	private final SocketFrontend socket;

	VisitorControl(ServerData data, SocketFrontend socket) {
		this.data = data;
		this.socket = socket;
	}

	/** 一步不能做：答复 409 和访客当前状态 */
	private static class Refused extends Exception {
		private static final long serialVersionUID = 1L;

		Refused(String text) {
			super(text);
		}
	}

	// =====================================================================================
	// 控制接口
	// =====================================================================================

	/** /visitor/&lt;step&gt; */
	Reply handle(String step, Request r) {
		Company company = data.getCompany(Endpoints.toInteger(r.param("compId")));
		if (company == null) {
			return Reply.status(404, "没有这个公司：" + r.param("compId"));
		}
		if ("follow".equals(step) || r.param("wxId") != null) {
			return socket.weixin.control(company, step, r);
		}
		if (socket.sdk.owns(company, r)) {
			return socket.sdk.control(company, step, r);
		}
		synchronized (company) {
			try {
				if ("arrive".equals(step)) {
					return Reply.text(String.valueOf(arrive(company, r)));
				}
				TdVisitorInfoMobileForm v = company.visitors.get(Endpoints.toLong(r.param("recId")));
				if (v == null) {
					return Reply.status(404, "没有这个访客：" + r.param("recId"));
				}
				switch (step) {
				case "state":
					break;
				case "browse":
					browse(company, v, r);
					break;
				case "request":
					request(company, v);
					break;
				case "answer":
					answer(company, v, !"false".equals(r.param("accept")));
					break;
				case "message":
					message(company, v, r.param("text"));
					break;
				case "say":
					say(company, v, r.param("text"));
					break;
				case "file":
					message(company, v, socket.chat.visitorFile(r.param("name"), r.param("data")));
					break;
				case "typing":
					socket.chat.typing(company, v, r.param("text"));
					break;
				case "sent":
					return Reply.text(socket.chat.sentText(company, v.getRecId()));
				case "end":
					end(company, v);
					break;
				case "leave":
					leave(company, v);
					break;
				case "take":
					take(company, v, agentParam(company, r, "as"));
					break;
				case "transfer":
					transfer(company, v, company.getAgentById(v.getCurCsId()), agentParam(company, r, "to"));
					break;
				case "leaveword":
					return Reply.text(String.valueOf(leaveWord(company, v, r)));
				default:
					return Reply.status(404, "没有这一步：" + step);
				}
				return Reply.text(stateText(company, v));
			} catch (Refused e) {
				return Reply.status(409, e.getMessage());
			}
		}
	}

	/** 访客来到站点（siteId 不给时为公司第一个站点）：新的会话，浏览中 */
	private Long arrive(Company company, Request r) throws Refused {
		Integer siteId = Endpoints.toInteger(r.param("siteId"));
		if (siteId == null && !company.sites.isEmpty()) {
			siteId = company.sites.get(0).getSiteId();
		}
		if (!company.hasSite(siteId)) {
			throw new Refused("公司没有这个站点：" + r.param("siteId"));
		}
		// at：重放一次更早的来访（统计用）
		Date now = Endpoints.parseTime(r.param("at")) != null ? Endpoints.parseTime(r.param("at")) : new Date();
		Long recId = data.nextId();
		TdVisitorInfoMobileForm v = new TdVisitorInfoMobileForm();
		v.setRecId(recId);
		String visitorId = Endpoints.trim(r.param("visitorId"));
		v.setVisitorId(visitorId != null ? visitorId : "v" + recId);
		// 同一访客再次来访：记下上次的会话
		for (TdVisitorInfoMobileForm old : company.visitors.values()) {
			if (old.getVisitorId().equals(v.getVisitorId())) {
				v.setPreRecId(old.getRecId());
				v.setPreCsId(old.getPreCsId());
				if (old.getCurStatus() != LEFT) {
					throw new Refused("访客还在站点上：" + old.getRecId());
				}
			}
		}
		String name = Endpoints.trim(r.param("name"));
		v.setVisitorName(name != null ? name : "访客" + recId % 10000);
		v.setSiteId(siteId);
		v.setSourceIp(Endpoints.trim(r.param("ip")));
		if (VisitorDetails.isShielded(company, v.getVisitorId(), v.getSourceIp())) {
			throw new Refused("访客已被屏蔽：" + v.getVisitorId());
		}
		v.setSourceProvince(Endpoints.trim(r.param("province")));
		v.setKeyword(Endpoints.trim(r.param("keyword")));
		v.setSearchEngine(Endpoints.trim(r.param("searchEngine")));
		String terminal = Endpoints.trim(r.param("terminal"));
		v.setTerminalType(terminal != null ? terminal : "tt_pc");
		v.setLanguage("zh");
		v.setSourceType(Integer.valueOf(v.getKeyword() != null ? 2 : 1));
		v.setCurEnterTime(now);
		v.setTotalVisitTime(Integer.valueOf(0));
		v.setCurStatus(Integer.valueOf(BROWSING));
		v.setCurStatusTime(now);
		company.visitors.put(recId, v);
		addTrail(company, v, r.param("url"), r.param("title"));
		pushVisitor(company, v, SocketConstant.TYPE_VISITOR_CHANGE);
		return recId;
	}

	/** 打开另一个页面：记入浏览轨迹 */
	private void browse(Company company, TdVisitorInfoMobileForm v, Request r) throws Refused {
		requireStatus(company, v, BROWSING, DIALOG, TRANSFERRING, INVITING, WAITING, READING);
		if (Endpoints.trim(r.param("url")) == null) {
			throw new Refused("缺少 url");
		}
		addTrail(company, v, r.param("url"), r.param("title"));
		v.setTotalVisitTime(Integer.valueOf((int) ((System.currentTimeMillis() - v.getCurEnterTime().getTime()) / 1000)));
		pushVisitor(company, v, SocketConstant.TYPE_VISITOR_CHANGE2);
	}

	/** 访客请求对话：进入等待，任何客服都可接待 */
	private void request(Company company, TdVisitorInfoMobileForm v) throws Refused {
		requireStatus(company, v, BROWSING, READING);
		setStatus(v, WAITING, null);
		pushVisitor(company, v, SocketConstant.TYPE_VISITOR_CHANGE);
	}

	/** 访客应答邀请：接受后与邀请的客服对话，拒绝后回到浏览 */
	private void answer(Company company, TdVisitorInfoMobileForm v, boolean accept) throws Refused {
		requireStatus(company, v, INVITING);
		Agent inviter = company.getAgentById(v.getCurCsId());
		if (accept) {
			setStatus(v, DIALOG, inviter.customerId);
		} else {
			setStatus(v, BROWSING, null);
		}
		pushVisitor(company, v, SocketConstant.TYPE_VISITOR_CHANGE);
		pushResult(company, v, inviter, accept ? "msg_content_callon" : "msg_content_disinvite",
				accept ? "访客接受了邀请" : "访客拒绝了邀请");
	}

	/** 访客发消息：记下来，对话中时推给接待的客服 */
	private void message(Company company, TdVisitorInfoMobileForm v, String text) throws Refused {
		requireStatus(company, v, DIALOG, TRANSFERRING, WAITING);
		if (text == null || text.length() == 0) {
			throw new Refused("缺少 text");
		}
		TdDialogRecordForm record = record(company, v, REC_VISITOR, SocketConstant.TYPE_VTC, text);
		Agent agent = v.getCurStatus() == WAITING ? null : company.getAgentById(v.getCurCsId());
		if (v.getCurStatus() == TRANSFERRING) {
			// 转接还没有被接受，消息仍给转出的客服
			agent = company.getAgentById(v.getPreCsId());
		}
		if (agent != null) {
			MessageBean bean = bean(company, SocketConstant.ACTION_VISITOR, SocketConstant.TYPE_VTC, v);
			bean.setSenderId(v.getRecId());
			bean.setSenderName(v.getVisitorName());
			bean.setReceiverIds(agent.customerId);
			bean.setMsgContent(text);
			bean.setSendTime(record.getAddTime());
			socket.sendToAgent(agent, bean);
			ColleagueSide.feed(socket, agent, bean);
		}
	}

	/** 接待的客服（控制接口代他）对访客说话：记入对话，转给监控他的同事 */
	private void say(Company company, TdVisitorInfoMobileForm v, String text) throws Refused {
		requireStatus(company, v, DIALOG);
		if (text == null || text.length() == 0) {
			throw new Refused("缺少 text");
		}
		Agent agent = company.getAgentById(v.getCurCsId());
		TdDialogRecordForm record = record(company, v, REC_SERVICE, SocketConstant.TYPE_CTV, text);
		record.setSender(agent.getDisplayName());
		MessageBean bean = bean(company, SocketConstant.ACTION_CLIENT, SocketConstant.TYPE_CTV, v);
		bean.setSenderId(agent.customerId);
		bean.setReceiverIds(String.valueOf(v.getRecId()));
		bean.setMsgContent(text);
		bean.setSendTime(record.getAddTime());
		ColleagueSide.feed(socket, agent, bean);
	}

	/** 访客结束对话（关掉对话窗口），仍在浏览 */
	private void end(Company company, TdVisitorInfoMobileForm v) throws Refused {
		requireStatus(company, v, DIALOG, TRANSFERRING, WAITING);
		setStatus(v, BROWSING, null);
		pushVisitor(company, v, SocketConstant.TYPE_VISITOR_CHANGE);
	}

	/** 访客离开站点 */
	private void leave(Company company, TdVisitorInfoMobileForm v) throws Refused {
		requireStatus(company, v, BROWSING, DIALOG, TRANSFERRING, INVITING, WAITING, READING);
		setStatus(v, LEFT, null);
		v.setLeaveTime(v.getCurStatusTime());
		pushVisitor(company, v, SocketConstant.TYPE_VISITOR_CHANGE);
	}

	/** 同事（as）接待访客：浏览、邀请中或等待中的访客进入与他的对话 */
	private void take(Company company, TdVisitorInfoMobileForm v, Agent colleague) throws Refused {
		requireStatus(company, v, BROWSING, INVITING, WAITING, READING);
		setStatus(v, DIALOG, colleague.customerId);
		pushVisitor(company, v, SocketConstant.TYPE_VISITOR_CHANGE);
	}

	/** 对话中的访客由接待的客服（from）转给同事（to），等对方接受 */
	private void transfer(Company company, TdVisitorInfoMobileForm v, Agent from, Agent to) throws Refused {
		requireStatus(company, v, DIALOG);
		if (from == null || from == to) {
			throw new Refused("不能转给接待的客服自己");
		}
		setStatus(v, TRANSFERRING, to.customerId);
		v.setPreCsId(from.customerId);
		pushVisitor(company, v, SocketConstant.TYPE_VISITOR_CHANGE);
	}

	/** 访客留言（LeaveWordSide.leave 的参数）：记入公司的留言，推给公司的客服（3/54，内容为留言ID），答复留言ID */
	private Long leaveWord(Company company, TdVisitorInfoMobileForm v, Request r) {
		Long leaveId = LeaveWordSide.leave(data, company, v, r).getLeaveId();
		MessageBean bean = bean(company, SocketConstant.ACTION_SYSTEM, SocketConstant.TYPE_WORD_NEW, v);
		bean.setMsgContent(leaveId);
		socket.sendToCompany(company, bean);
		return leaveId;
	}

	private Agent agentParam(Company company, Request r, String name) throws Refused {
		Agent agent = company.getAgent(Endpoints.trim(r.param(name)));
		if (agent == null) {
			throw new Refused("没有这位客服：" + r.param(name));
		}
		return agent;
	}

	// =====================================================================================
	// 客服经 socket 发来的访客动作（receiverIds 为会话 recId）
	// =====================================================================================

	/** 是访客动作时处理并返回 true */
	boolean onAgentMessage(Agent agent, MessageBean bean) {
		int type = bean.getMsgType();
		boolean visitorAction = type == SocketConstant.TYPE_CALLON || type == SocketConstant.TYPE_DIRECT
				|| type == SocketConstant.TYPE_ACCEPT || type == SocketConstant.TYPE_REFUSE
				|| type == SocketConstant.TYPE_END || type == SocketConstant.TYPE_TRANSFER
				|| type == SocketConstant.TYPE_TRANSFER_ACCEPT || type == SocketConstant.TYPE_TRANSFER_REFUSE
				|| type == SocketConstant.TYPE_CONFERTO_WAITE || type == SocketConstant.TYPE_INVITE_OVERTIME;
		if (bean.getActionType() != SocketConstant.ACTION_CLIENT || !visitorAction) {
			return false;
		}
		Company company = agent.company;
		String ids = String.valueOf(bean.getReceiverIds());
		Long recId = Endpoints.toLong(ids.indexOf(',') < 0 ? ids : ids.substring(0, ids.indexOf(',')));
		synchronized (company) {
			TdVisitorInfoMobileForm v = company.visitors.get(recId);
			try {
				if (v == null) {
					throw new Refused("没有这个访客：" + bean.getReceiverIds());
				}
				agentAction(company, agent, v, bean);
			} catch (Refused e) {
				SocketFrontend.log(agent.loginName + " 的访客动作 " + type + " 不能执行：" + e.getMessage());
				MessageBean error = bean(company, SocketConstant.ACTION_CLIENT, SocketConstant.TYPE_CLIENT_ACTIONFAIL, v);
				error.setSenderId(agent.customerId);
				error.setReceiverIds(String.valueOf(recId));
				error.setMsgContent(v);
				socket.sendToAgent(agent, error);
			}
		}
		return true;
	}

	private void agentAction(Company company, Agent agent, TdVisitorInfoMobileForm v, MessageBean bean) throws Refused {
		Integer me = agent.customerId;
		switch (bean.getMsgType()) {
		case SocketConstant.TYPE_CALLON:
			requireStatus(company, v, BROWSING, READING);
			setStatus(v, INVITING, me);
			break;
		case SocketConstant.TYPE_DIRECT:
			requireStatus(company, v, BROWSING, READING, INVITING);
			setStatus(v, DIALOG, me);
			pushVisitor(company, v, SocketConstant.TYPE_VISITOR_CHANGE);
			pushResult(company, v, agent, "msg_content_direct", "已与访客直接对话");
			return;
		case SocketConstant.TYPE_ACCEPT:
			requireStatus(company, v, WAITING);
			setStatus(v, DIALOG, me);
			break;
		case SocketConstant.TYPE_REFUSE:
			requireStatus(company, v, WAITING);
			setStatus(v, BROWSING, null);
			pushVisitor(company, v, SocketConstant.TYPE_VISITOR_CHANGE);
			pushResult(company, v, agent, "msg_content_refuse", "已拒绝访客的对话请求");
			return;
		case SocketConstant.TYPE_INVITE_OVERTIME:
			requireOwner(company, v, INVITING, me);
			setStatus(v, BROWSING, null);
			pushVisitor(company, v, SocketConstant.TYPE_VISITOR_CHANGE);
			pushResult(company, v, agent, "msg_content_invite_timeout", "访客没有应答邀请");
			return;
		case SocketConstant.TYPE_END:
			requireOwner(company, v, DIALOG, me);
			setStatus(v, BROWSING, null);
			break;
		case SocketConstant.TYPE_TRANSFER:
			requireOwner(company, v, DIALOG, me);
			Object content = bean.getMsgContent();
			Integer aim = content instanceof java.util.Map
					? SocketFrontend.toInteger(((java.util.Map<?, ?>) content).get("aimCustomerId")) : null;
			Agent to = company.getAgentById(aim);
			if (to == null) {
				throw new Refused("没有转接的目标客服：" + aim);
			}
			transfer(company, v, agent, to);
			return;
		case SocketConstant.TYPE_TRANSFER_ACCEPT:
			requireOwner(company, v, TRANSFERRING, me);
			setStatus(v, DIALOG, me);
			break;
		case SocketConstant.TYPE_TRANSFER_REFUSE:
			requireOwner(company, v, TRANSFERRING, me);
			Agent from = company.getAgentById(v.getPreCsId());
			setStatus(v, DIALOG, from.customerId);
			pushVisitor(company, v, SocketConstant.TYPE_VISITOR_CHANGE);
			pushResult(company, v, from, "msg_content_transfer_refuse", agent.getDisplayName() + "拒绝了转接");
			return;
		default:
			// 转接无人应答（52）：进入等待
			requireOwner(company, v, TRANSFERRING, me);
			setStatus(v, WAITING, null);
		}
		pushVisitor(company, v, SocketConstant.TYPE_VISITOR_CHANGE);
	}

	// =====================================================================================
	// 状态与推送
	// =====================================================================================

	private void requireStatus(Company company, TdVisitorInfoMobileForm v, int... allowed) throws Refused {
		for (int status : allowed) {
			if (v.getCurStatus() == status) {
				return;
			}
		}
		throw new Refused(stateText(company, v));
	}

	private void requireOwner(Company company, TdVisitorInfoMobileForm v, int status, Integer customerId) throws Refused {
		requireStatus(company, v, status);
		if (!customerId.equals(v.getCurCsId())) {
			throw new Refused(stateText(company, v));
		}
	}

	/** 改状态；离开对话时记下上一位接待的客服 */
	private static void setStatus(TdVisitorInfoMobileForm v, int status, Integer csId) {
		if (v.getCurCsId() != null && (v.getCurStatus() == DIALOG || v.getCurStatus() == TRANSFERRING)) {
			v.setPreCsId(v.getCurStatus() == TRANSFERRING ? v.getPreCsId() : v.getCurCsId());
		}
		v.setCurStatus(Integer.valueOf(status));
		v.setCurCsId(csId);
		v.setCurStatusTime(new Date());
	}

	/** 状态文字：状态名，有接待（或邀请、转接目标）客服时加上他的登录名 */
	String stateText(Company company, TdVisitorInfoMobileForm v) {
		Agent agent = company.getAgentById(v.getCurCsId());
		return STATUS_NAMES[v.getCurStatus()] + (agent != null ? " " + agent.loginName : "");
	}

	private void addTrail(Company company, TdVisitorInfoMobileForm v, String url, String title) {
		if (Endpoints.trim(url) == null) {
			return;
		}
		v.setCurViewPage(url);
		v.setCurViewPageTitle(title);
		List<TdDialogRecordForm> trail = company.trails.get(v.getRecId());
		if (trail == null) {
			trail = new ArrayList<TdDialogRecordForm>();
			company.trails.put(v.getRecId(), trail);
		}
		TdDialogRecordForm page = new TdDialogRecordForm();
		page.setId(data.nextId());
		page.setRecId(v.getRecId());
		page.setVisitorId(v.getVisitorId());
		page.setRecContent(title != null && title.length() > 0 ? title + " " + url : url);
		page.setAddTime(new Date());
		trail.add(page);
	}

	private TdDialogRecordForm record(Company company, TdVisitorInfoMobileForm v, int recType, int msgType, String text) {
		TdDialogRecordForm record = new TdDialogRecordForm();
		record.setId(data.nextId());
		record.setRecId(v.getRecId());
		record.setVisitorId(v.getVisitorId());
		record.setSender(recType == REC_VISITOR ? v.getVisitorName() : null);
		record.setCustomerId(v.getCurCsId());
		record.setRecType(Integer.valueOf(recType));
		record.setMsgType(Integer.valueOf(msgType));
		record.setRecContent(text);
		record.setAddTime(new Date());
		company.records.add(record);
		return record;
	}

	/** 访客信息推给公司每位已登录的客服（45 状态变化 / 452 信息修改） */
	private void pushVisitor(Company company, TdVisitorInfoMobileForm v, int type) {
		HistorySide.observe(company, v);
		MessageBean bean = bean(company, SocketConstant.ACTION_SYSTEM, type, v);
		bean.setMsgContent(v);
		socket.sendToCompany(company, bean);
	}

	/** 邀请、对话请求、转接的结果（23，内容带标记），记入对话并推给这位客服 */
	private void pushResult(Company company, TdVisitorInfoMobileForm v, Agent agent, String marker, String text) {
		TdDialogRecordForm record = record(company, v, REC_SYSTEM, SocketConstant.TYPE_SYSMSG, text);
		MessageBean bean = bean(company, SocketConstant.ACTION_SYSTEM, SocketConstant.TYPE_SYSMSG, v);
		bean.setReceiverIds(String.valueOf(v.getRecId()));
		bean.setMsgContent(text + "<!--" + marker + "-->");
		bean.setSendTime(record.getAddTime());
		socket.sendToAgent(agent, bean);
	}

	private static MessageBean bean(Company company, int action, int type, TdVisitorInfoMobileForm v) {
		MessageBean bean = new MessageBean();
		bean.setActionType(action);
		bean.setMsgType(type);
		bean.setCompId(company.compId);
		bean.setSiteId(v != null ? v.getSiteId() : null);
		bean.setSendTime(new Date());
		return bean;
	}
}
