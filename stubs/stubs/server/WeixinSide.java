/*
 * Replacement server for local runs and tests (not part of the app): the WeChat side. A WeChat fan
 * is an outside party, so the server plays it through the visitor control endpoint (follow, write a
 * text, image or voice, leave; with wxId), and keeps the fans' profiles, their dialogs (the
 * company's wxDialogs: waiting, in dialog, being transferred, ended), the records, groups, tags,
 * industries and each agent's reception limit. It answers the wx_* keyed calls, takes the agents'
 * WeChat messages over the socket (action 7 / 419, 412) and pushes what changed to the company's
 * agents (action 7: 418 fan's message, 420 dialog info, 421 waiting, 422 waiting for a transfer,
 * 430/431 follow, 433 profile changed; action 4 / 419 the echo of an agent's message).
 */
package stubs.server;

import cn.jalsavel.comm.QueryResult;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.socket.common.SocketConstant;
import cn.jalsavel.web.form.weixin.WxDialogInfoHisForm;
import cn.jalsavel.web.form.weixin.WxDialogRecordForm;
import cn.jalsavel.web.form.weixin.WxGroupForm;
import cn.jalsavel.web.form.weixin.WxTagsForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;
import cn.jalsavel.web.form.weixin.WxVisitorInfoMobileForm;
import cn.jalsavel.web.form.weixin.WxVisitorWaitingForm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import stubs.server.HttpFrontend.Reply;
import stubs.server.HttpFrontend.Request;

/**
 * 微信一方。会话状态（dialogStatus）：1 对话中，2 转接中（curCusId 转出的客服，tranCsId 转给谁），
 * 4 等待接入，6 已结束。粉丝发来消息而没有进行中的会话时开一个新会话：有在线客服的接待上限还没满时
 * 直接分给他（当前会话最少的），否则等待接入。读写都在公司的锁下进行。
 */
public class WeixinSide {

	/** 本类处理的接口键 */
	static final String[] KEYS = { "wx_getLimit", "wx_updateLimit", "wx_updateVisitorOnly", "wx_loadDialogInfo",
			"wx_queryVisitorInfoMobile", "wx_queryDialogRecords", "wx_queryTempDialogRecords", "wx_getLastRecordList",
			"wx_queryLastLinks", "wx_queryGroups", "wx_queryTags", "wx_queryTempDialogs", "wx_queryWaitVisitor",
			"nv_csi_companyInfo_industryList", "wx_requestMessageBean", "wx_transDialog", "wx_transDialogByForce",
			"wx_uploadFile" };
	/** 上传的图片、语音在文件服务器上的路径 */
	static final String FILE_PATH = "/wxfile/";

	static final int DIALOG = 1;
	static final int TRANSFERRING = 2;
	static final int WAITING = 4;
	static final int ENDED = 6;
	/** 记录类型：粉丝 / 客服 / 系统 */
	private static final int REC_FAN = 1;
	private static final int REC_AGENT = 2;
	private static final int REC_SYSTEM = 3;
	/** 粉丝最后一次互动 48 小时以后不能再回复（客服不能再发起会话） */
	private static final long REPLY_WINDOW = 48L * 3600 * 1000;
	/** 分组不存在（客户端显示 1256） / 标签不存在 / 访客已离开 / 对话已被其他客服接入 */
	static final int NO_GROUP = 1111;
	static final int NO_TAG = 1258;
	static final int FAN_GONE = 1264;
	static final int TAKEN = 1265;
	private static final List<String> PROFILE_KEYS = Arrays.asList("realName", "groupId", "tags", "addr", "phone",
			"email", "compName", "industry", "remark");

	/** 一家公司的微信数据（Company.weixin），来自数据文件的 weixin.&lt;公司&gt;.* */
	static class Data {
		String accountName;
		/** 接待上限可设的最大值 */
		int maxLimit = 30;
		final List<WxGroupForm> groups = new ArrayList<WxGroupForm>();
		final List<WxTagsForm> tags = new ArrayList<WxTagsForm>();
		final List<String> industries = new ArrayList<String>();
		/** wxId -> 粉丝资料（取消关注的也留着） */
		final Map<String, WxVisitorInfoMobileForm> fans = new LinkedHashMap<String, WxVisitorInfoMobileForm>();
		/** 关注中的粉丝 wxId -> 关注时间 */
		final Map<String, Date> following = new HashMap<String, Date>();
		final List<WxDialogRecordForm> records = new ArrayList<WxDialogRecordForm>();
		/** 客服ID -> 接待上限（0 关闭：不自动分配） */
		final Map<Integer, Integer> limits = new HashMap<Integer, Integer>();
	}

	private final ServerData data;
	private final SocketFrontend socket;
	/** 上传的文件：文件名 -> 内容 */
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

	WeixinSide(ServerData data, SocketFrontend socket) {
		this.data = data;
		this.socket = socket;
	}

	/** 读数据文件：weixin.&lt;公司&gt;.account / maxLimit / groups（ID:名称）/ tags（ID:名称）/ industries */
	static void read(Properties p, Company company) {
		String prefix = "weixin." + company.compId + ".";
		Data wx = company.weixin;
		wx.accountName = p.getProperty(prefix + "account", company.name);
		wx.maxLimit = Integer.parseInt(p.getProperty(prefix + "maxLimit", "30").trim());
		for (String item : ServerData.split(p.getProperty(prefix + "groups"))) {
			String[] pair = item.split(":", 2);
			WxGroupForm group = new WxGroupForm();
			group.setGroupId(Long.valueOf(pair[0].trim()));
			group.setGroupName(pair[1].trim());
			wx.groups.add(group);
		}
		for (String item : ServerData.split(p.getProperty(prefix + "tags"))) {
			String[] pair = item.split(":", 2);
			WxTagsForm tag = new WxTagsForm();
			tag.setTagId(Long.valueOf(pair[0].trim()));
			tag.setTagName(pair[1].trim());
			wx.tags.add(tag);
		}
		wx.industries.addAll(ServerData.split(p.getProperty(prefix + "industries")));
	}

	static boolean handles(String key) {
		return Arrays.asList(KEYS).contains(key);
	}

	// =====================================================================================
	// 控制接口：粉丝一方（/visitor/follow，其余各步带 wxId）
	// =====================================================================================

	/** 拒绝这一步：409 和粉丝的状态 */
	private static class Refused extends Exception {
		private static final long serialVersionUID = 1L;

		Refused(String text) {
			super(text);
		}
	}

	/**
	 * follow（nick, city, sex 1 男 2 女, icon；wxId 不给时新建）答复 wxId；write（kind text / image / voice，
	 * text 为文字或语音识别结果，url 为图片地址）、leave（取消关注，会话结束）、state 答复状态；
	 * sent 答复客服发给他的消息，一条一行。
	 */
	Reply control(Company company, String step, Request r) {
		synchronized (company) {
			try {
				if ("follow".equals(step)) {
					return Reply.text(follow(company, r));
				}
				String wxId = Endpoints.trim(r.param("wxId"));
				if (company.weixin.fans.get(wxId) == null) {
					return Reply.status(404, "没有这个粉丝：" + wxId);
				}
				if ("write".equals(step)) {
					write(company, wxId, r);
				} else if ("leave".equals(step)) {
					leave(company, wxId);
				} else if ("sent".equals(step)) {
					return Reply.text(sent(company, wxId));
				} else if (!"state".equals(step)) {
					return Reply.status(404, "没有这一步：" + step);
				}
				return Reply.text(stateText(company, wxId));
			} catch (Refused e) {
				return Reply.status(409, e.getMessage());
			}
		}
	}

	private String follow(Company company, Request r) {
		String wxId = Endpoints.trim(r.param("wxId"));
		if (wxId == null) {
			wxId = "wx" + data.nextId();
		}
		WxVisitorInfoMobileForm fan = company.weixin.fans.get(wxId);
		if (fan == null) {
			fan = new WxVisitorInfoMobileForm();
			fan.setWxId(wxId);
			String nick = Endpoints.trim(r.param("nick"));
			fan.setWxNick(nick != null ? nick : "粉丝" + wxId.substring(Math.max(0, wxId.length() - 4)));
			fan.setWxCity(Endpoints.trim(r.param("city")));
			fan.setWxSex(Endpoints.toInteger(r.param("sex")));
			fan.setWxIcon(Endpoints.trim(r.param("icon")));
			fan.setAccountName(company.weixin.accountName);
			company.weixin.fans.put(wxId, fan);
		}
		Date now = new Date();
		company.weixin.following.put(wxId, now);
		WxVisitorDialogForm open = openDialog(company, wxId);
		if (open != null) {
			open.setWxSubscribeStatus(Integer.valueOf(1));
			open.setWxSubscribeTime(now);
			push(company, SocketConstant.TYPE_WXNEW_EVENT_SUBSCRIBE, open, wxId);
		}
		return wxId;
	}

	/** 粉丝发来消息：没有进行中的会话时开一个；记下来，对话中（或转接中）时推给接待的客服 */
	private void write(Company company, String wxId, Request r) throws Refused {
		if (!company.weixin.following.containsKey(wxId)) {
			throw new Refused("已取消关注");
		}
		String kind = r.param("kind") == null ? "text" : r.param("kind");
		String text = r.param("text") == null ? "" : r.param("text");
		String content;
		if ("text".equals(kind)) {
			if (text.length() == 0) {
				throw new Refused("缺少 text");
			}
			content = xml("text", "Content", text);
		} else if ("image".equals(kind)) {
			String url = Endpoints.trim(r.param("url"));
			if (url == null) {
				throw new Refused("缺少 url");
			}
			content = xml("image", "PicUrl", url);
		} else if ("voice".equals(kind)) {
			content = xml("voice", "Recognition", text);
		} else {
			throw new Refused("kind 只能是 text、image、voice");
		}
		WxVisitorDialogForm d = openDialog(company, wxId);
		if (d == null) {
			d = newDialog(company, wxId);
		}
		WxDialogRecordForm record = record(company, d, REC_FAN, content, null);
		d.setTouchTime(record.getSendTime());
		d.setVisitorSendNum(Integer.valueOf(count(company, d.getLastRecId(), REC_FAN)));
		if (d.getDialogStatus().intValue() != WAITING) {
			MessageBean bean = bean(company, SocketConstant.ACTION_WEIXIN, SocketConstant.TYPE_WXNEW_VTC, d);
			bean.setSenderId(wxId);
			bean.setSenderName(d.getWxNick());
			bean.setMsgContent(content);
			bean.setSendTime(record.getSendTime());
			socket.sendToAgent(company.getAgentById(d.getCurCusId()), bean);
		}
	}

	/** 取消关注：进行中的会话结束 */
	private void leave(Company company, String wxId) throws Refused {
		if (company.weixin.following.remove(wxId) == null) {
			throw new Refused("已取消关注");
		}
		WxVisitorDialogForm d = openDialog(company, wxId);
		if (d != null) {
			d.setWxSubscribeStatus(Integer.valueOf(0));
			push(company, SocketConstant.TYPE_WXNEW_EVENT_UNSUBSCRIBE, d, wxId);
			end(company, d);
		}
	}

	/** 客服发给粉丝的消息（文字，或图片、语音的地址），一条一行 */
	private String sent(Company company, String wxId) {
		StringBuilder sb = new StringBuilder();
		for (WxDialogRecordForm record : company.weixin.records) {
			if (wxId.equals(record.getWxId()) && record.getRecType().intValue() == REC_AGENT) {
				sb.append(record.getContent()).append('\n');
			}
		}
		return sb.toString();
	}

	/** 状态文字：following / waiting / dialog 客服 / transferring 转给的客服 / left（已取消关注） */
	String stateText(Company company, String wxId) {
		WxVisitorDialogForm d = openDialog(company, wxId);
		if (d == null) {
			return company.weixin.following.containsKey(wxId) ? "following" : "left";
		}
		int status = d.getDialogStatus().intValue();
		if (status == WAITING) {
			return "waiting " + d.getLastRecId();
		}
		boolean moving = status == TRANSFERRING;
		Agent agent = company.getAgentById(moving ? d.getTranCsId() : d.getCurCusId());
		return (moving ? "transferring " : "dialog ") + agent.loginName + " " + d.getLastRecId();
	}

	private static String xml(String type, String field, String value) {
		return "<xml><MsgType><![CDATA[" + type + "]]></MsgType><" + field + "><![CDATA[" + value + "]]></" + field
				+ "></xml>";
	}

	// =====================================================================================
	// 会话
	// =====================================================================================

	/** 粉丝进行中（没有结束）的会话 */
	private static WxVisitorDialogForm openDialog(Company company, String wxId) {
		for (WxVisitorDialogForm d : company.wxDialogs.values()) {
			if (wxId.equals(d.getWxId()) && d.getDialogStatus().intValue() != ENDED) {
				return d;
			}
		}
		return null;
	}

	/** 粉丝最近的会话（结束的也算） */
	private static WxVisitorDialogForm lastDialog(Company company, String wxId) {
		WxVisitorDialogForm last = null;
		for (WxVisitorDialogForm d : company.wxDialogs.values()) {
			if (wxId.equals(d.getWxId())) {
				last = d;
			}
		}
		return last;
	}

	/** 新会话：分给接待上限还没满的在线客服，没有时等待接入；推给公司的客服 */
	private WxVisitorDialogForm newDialog(Company company, String wxId) {
		WxVisitorInfoMobileForm fan = company.weixin.fans.get(wxId);
		WxVisitorDialogForm last = lastDialog(company, wxId);
		WxVisitorDialogForm d = new WxVisitorDialogForm();
		d.setLastRecId(data.nextId());
		d.setWxId(wxId);
		d.setWxNick(fan.getWxNick());
		d.setWxCity(fan.getWxCity());
		d.setWxSex(fan.getWxSex());
		d.setWxIcon(fan.getWxIcon());
		d.setRealName(fan.getRealName());
		d.setAccountName(company.weixin.accountName);
		d.setWxSubscribeStatus(Integer.valueOf(1));
		d.setWxSubscribeTime(company.weixin.following.get(wxId));
		d.setCsSendNum(Integer.valueOf(0));
		d.setVisitorSendNum(Integer.valueOf(0));
		if (last != null) {
			d.setPreRecid(last.getLastRecId());
			d.setLastEndDialogTime(last.getCurStatusTime());
			d.setLastCsIds(last.getJoinCsIds());
		}
		Agent agent = freeAgent(company);
		company.wxDialogs.put(d.getLastRecId(), d);
		if (agent != null) {
			setStatus(d, DIALOG, agent.customerId);
			push(company, SocketConstant.TYPE_WXNEW_INFO, d, null);
		} else {
			setStatus(d, WAITING, null);
			push(company, SocketConstant.TYPE_WXNEW_WAIT, d, null);
		}
		return d;
	}

	/** 在线、接待上限（大于 0）还没满的客服中当前会话最少的一位，没有时为 null */
	private static Agent freeAgent(Company company) {
		Agent best = null;
		int bestCount = 0;
		for (Agent agent : company.agents.values()) {
			Integer limit = company.weixin.limits.get(agent.customerId);
			int count = activeCount(company, agent.customerId);
			if (agent.effectiveStatus() == Agent.STATUS_ONLINE && limit != null && count < limit.intValue()
					&& (best == null || count < bestCount)) {
				best = agent;
				bestCount = count;
			}
		}
		return best;
	}

	private static int activeCount(Company company, Integer customerId) {
		int n = 0;
		for (WxVisitorDialogForm d : company.wxDialogs.values()) {
			int status = d.getDialogStatus().intValue();
			if ((status == DIALOG || status == TRANSFERRING) && customerId.equals(d.getCurCusId())) {
				n++;
			}
		}
		return n;
	}

	/** 改状态；接待过的客服记入 joinCsIds */
	private static void setStatus(WxVisitorDialogForm d, int status, Integer csId) {
		d.setDialogStatus(Integer.valueOf(status));
		d.setCurCusId(csId);
		d.setCurStatusTime(new Date());
		d.setTranCsId(null);
		d.setTranTime(null);
		String joined = d.getJoinCsIds() == null ? "" : d.getJoinCsIds();
		if (csId != null && !("," + joined + ",").contains("," + csId + ",")) {
			d.setJoinCsIds(joined.length() == 0 ? String.valueOf(csId) : joined + "," + csId);
		}
	}

	private void end(Company company, WxVisitorDialogForm d) {
		setStatus(d, ENDED, d.getCurCusId());
		push(company, SocketConstant.TYPE_WXNEW_INFO, d, null);
	}

	private WxDialogRecordForm record(Company company, WxVisitorDialogForm d, int recType, String content, Agent agent) {
		WxDialogRecordForm record = new WxDialogRecordForm();
		record.setId(data.nextId());
		record.setRecId(d.getLastRecId());
		record.setWxId(d.getWxId());
		record.setRecType(Integer.valueOf(recType));
		record.setContent(content);
		record.setSendTime(new Date());
		if (agent != null) {
			record.setCustomerId(agent.customerId);
			record.setSender(agent.getDisplayName());
		} else if (recType == REC_FAN) {
			record.setSender(d.getWxNick());
		}
		company.weixin.records.add(record);
		return record;
	}

	private static int count(Company company, Long recId, int recType) {
		int n = 0;
		for (WxDialogRecordForm record : company.weixin.records) {
			if (recId.equals(record.getRecId()) && record.getRecType().intValue() == recType) {
				n++;
			}
		}
		return n;
	}

	private static MessageBean bean(Company company, int action, int type, WxVisitorDialogForm d) {
		MessageBean bean = new MessageBean();
		bean.setActionType(action);
		bean.setMsgType(type);
		bean.setCompId(company.compId);
		bean.setReceiverIds(d.getLastRecId() + "," + d.getWxId());
		bean.setSendTime(new Date());
		return bean;
	}

	/** 会话信息推给公司的客服；content 不为 null 时代替会话表单 */
	private void push(Company company, int type, WxVisitorDialogForm d, Object content) {
		MessageBean bean = bean(company, SocketConstant.ACTION_WEIXIN, type, d);
		bean.setMsgContent(content != null ? content : d);
		socket.sendToCompany(company, bean);
	}

	// =====================================================================================
	// 客服：socket 发来的微信消息（action 7 / 419，重发 412）
	// =====================================================================================

	/** 是客服发给粉丝的消息时处理并返回 true */
	boolean onAgentMessage(Agent agent, MessageBean bean) {
		int type = bean.getMsgType();
		if (bean.getActionType() != SocketConstant.ACTION_WEIXIN
				|| (type != SocketConstant.TYPE_WXNEW_CTV && type != SocketConstant.TYPE_WX_CTV_RESEND)) {
			return false;
		}
		Company company = agent.company;
		synchronized (company) {
			WxVisitorDialogForm d = company.wxDialogs.get(firstId(bean.getReceiverIds()));
			if (d == null || !isMine(d, agent)) {
				SocketFrontend.log(agent.loginName + " 的微信消息没有可发的会话：" + bean.getReceiverIds());
				return true;
			}
			WxDialogRecordForm record = record(company, d, REC_AGENT, String.valueOf(bean.getMsgContent()), agent);
			d.setCsSendNum(Integer.valueOf(count(company, d.getLastRecId(), REC_AGENT)));
			MessageBean echo = bean(company, SocketConstant.ACTION_RESPONSE, type, d);
			echo.setMsgId(bean.getMsgId());
			echo.setSenderId(agent.customerId);
			echo.setSenderName(agent.getDisplayName());
			echo.setMsgContent(record.getContent());
			echo.setSendTime(record.getSendTime());
			socket.sendToAgent(agent, echo);
		}
		return true;
	}

	/** 由这位客服接待（对话中，或他转出、对方还没接受） */
	private static boolean isMine(WxVisitorDialogForm d, Agent agent) {
		int status = d.getDialogStatus().intValue();
		return (status == DIALOG || status == TRANSFERRING) && agent.customerId.equals(d.getCurCusId());
	}

	private static Long firstId(Object ids) {
		String text = String.valueOf(ids);
		return Endpoints.toLong(text.indexOf(',') < 0 ? text : text.substring(0, text.indexOf(',')));
	}

	// =====================================================================================
	// 接口
	// =====================================================================================

	Reply handle(String key, Agent agent, Request r) {
		Company company = agent.company;
		synchronized (company) {
			Data wx = company.weixin;
			if ("wx_requestMessageBean".equals(key)) {
				return Reply.message(Endpoints.OK, action(company, agent, r));
			}
			if ("wx_transDialog".equals(key)) {
				return Reply.code(transfer(company, agent, r));
			}
			if ("wx_transDialogByForce".equals(key)) {
				return Reply.message(Endpoints.OK, takeOver(company, agent, company.wxDialogs.get(Endpoints.toLong(r.param("recId")))));
			}
			if ("wx_uploadFile".equals(key)) {
				return upload(company, agent, r);
			}
			if ("wx_queryTempDialogs".equals(key)) {
				ArrayList<WxVisitorDialogForm> mine = new ArrayList<WxVisitorDialogForm>();
				for (WxVisitorDialogForm d : company.wxDialogs.values()) {
					if (isMine(d, agent)) {
						mine.add(d);
					}
				}
				return Reply.message(Endpoints.OK, mine);
			}
			if ("wx_queryWaitVisitor".equals(key)) {
				return Reply.message(Endpoints.OK, page(waiting(company, agent), r));
			}
			if ("wx_queryLastLinks".equals(key)) {
				return Reply.message(Endpoints.OK, page(lastLinks(company, Endpoints.toInteger(r.param("cusId")), r.param("queryName")), r));
			}
			if ("wx_queryDialogRecords".equals(key) || "wx_queryTempDialogRecords".equals(key)) {
				return Reply.message(Endpoints.OK, page(recordsOf(company, Endpoints.toLong(r.param("recId"))), r));
			}
			if ("wx_loadDialogInfo".equals(key)) {
				WxVisitorDialogForm d = company.wxDialogs.get(Endpoints.toLong(r.param("recId")));
				if (d == null) {
					return Reply.code(Endpoints.FAILED);
				}
				WxDialogInfoHisForm info = new WxDialogInfoHisForm();
				info.setPreRecid(d.getPreRecid());
				return Reply.message(Endpoints.OK, info);
			}
			if ("wx_getLastRecordList".equals(key)) {
				ArrayList<Long> recIds = new ArrayList<Long>();
				for (WxVisitorDialogForm d : company.wxDialogs.values()) {
					if (d.getWxId().equals(r.param("wxId"))) {
						recIds.add(0, d.getLastRecId());
					}
				}
				return Reply.message(Endpoints.OK, recIds);
			}
			if ("wx_queryVisitorInfoMobile".equals(key)) {
				WxVisitorInfoMobileForm fan = wx.fans.get(r.param("wxId"));
				return fan == null ? Reply.code(FAN_GONE) : Reply.message(Endpoints.OK, profile(wx, fan));
			}
			if ("wx_updateVisitorOnly".equals(key)) {
				return Reply.code(updateProfile(company, r.param("wxId"), r.param("key"), r.param("value")));
			}
			if ("wx_queryGroups".equals(key)) {
				return Reply.message(Endpoints.OK, new ArrayList<WxGroupForm>(wx.groups));
			}
			if ("wx_queryTags".equals(key)) {
				return Reply.message(Endpoints.OK, new ArrayList<WxTagsForm>(wx.tags));
			}
			if ("nv_csi_companyInfo_industryList".equals(key)) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				for (String name : wx.industries) {
					HashMap<String, Object> item = new HashMap<String, Object>();
					item.put("industryName", name);
					list.add(item);
				}
				return Reply.message(Endpoints.OK, list);
			}
			if ("wx_getLimit".equals(key)) {
				Integer limit = wx.limits.get(agent.customerId);
				return Reply.message(Endpoints.OK, limit == null ? Integer.valueOf(0) : limit);
			}
			// wx_updateLimit：0（关闭）到公司允许的最大值
			Integer limit = Endpoints.toInteger(r.param("limit"));
			if (limit == null || limit.intValue() < 0 || limit.intValue() > wx.maxLimit) {
				return Reply.code(Endpoints.FAILED);
			}
			wx.limits.put(agent.customerId, limit);
			return Reply.code(Endpoints.OK);
		}
	}

	/**
	 * wx_requestMessageBean（MessageBean 的字段作参数，receiverIds 为 "recId,wxId"，发起会话时只有 wxId）：
	 * 404 接入等待的会话、407 接受转接、411 发起会话、408 结束、423 拒绝转接。答复客户端要处理的消息：
	 * 接入后 400（会话表单），结束后 409（senderId 为 recId）；做不了时为空列表。
	 */
	private ArrayList<MessageBean> action(Company company, Agent agent, Request r) {
		ArrayList<MessageBean> result = new ArrayList<MessageBean>();
		int type = Endpoints.toInteger(r.param("msgType")) == null ? 0 : Endpoints.toInteger(r.param("msgType")).intValue();
		String ids = r.param("receiverIds") == null ? "" : r.param("receiverIds");
		WxVisitorDialogForm d = company.wxDialogs.get(firstId(ids));
		int status = d == null ? -1 : d.getDialogStatus().intValue();
		Integer me = agent.customerId;
		if (type == SocketConstant.TYPE_WX_START) {
			String wxId = ids.indexOf(',') < 0 ? ids : ids.substring(ids.indexOf(',') + 1);
			WxVisitorDialogForm last = lastDialog(company, wxId);
			if (openDialog(company, wxId) != null || last == null || last.getTouchTime() == null
					|| System.currentTimeMillis() - last.getTouchTime().getTime() > REPLY_WINDOW) {
				return result;
			}
			d = newDialog(company, wxId);
			d.setTouchTime(last.getTouchTime());
			if (d.getDialogStatus().intValue() == WAITING || !me.equals(d.getCurCusId())) {
				setStatus(d, DIALOG, me);
				push(company, SocketConstant.TYPE_WXNEW_INFO, d, null);
			}
		} else if (type == SocketConstant.TYPE_WX_ACCEPT && status == WAITING
				|| type == SocketConstant.TYPE_WX_ACCEPTTRANS && status == TRANSFERRING && me.equals(d.getTranCsId())) {
			setStatus(d, DIALOG, me);
			push(company, SocketConstant.TYPE_WXNEW_INFO, d, null);
		} else if (type == SocketConstant.TYPE_WXNEW_REFUSETRANS && status == TRANSFERRING && me.equals(d.getTranCsId())) {
			setStatus(d, DIALOG, d.getCurCusId());
			push(company, SocketConstant.TYPE_WXNEW_INFO, d, null);
			return result;
		} else if (type == SocketConstant.TYPE_WX_END && d != null && isMine(d, agent)) {
			end(company, d);
			MessageBean ended = bean(company, SocketConstant.ACTION_WEIXIN, SocketConstant.TYPE_WX_ISEND, d);
			ended.setSenderId(d.getLastRecId());
			result.add(ended);
			return result;
		} else {
			return result;
		}
		MessageBean info = bean(company, SocketConstant.ACTION_WEIXIN, SocketConstant.TYPE_WX_INFO, d);
		info.setMsgContent(d);
		result.add(info);
		return result;
	}

	/** 抢接别人接待中的会话：答复 400，做不了时为空列表 */
	private ArrayList<MessageBean> takeOver(Company company, Agent agent, WxVisitorDialogForm d) {
		ArrayList<MessageBean> result = new ArrayList<MessageBean>();
		if (d == null || agent.customerId.equals(d.getCurCusId())
				|| (d.getDialogStatus().intValue() != DIALOG && d.getDialogStatus().intValue() != TRANSFERRING)) {
			return result;
		}
		setStatus(d, DIALOG, agent.customerId);
		push(company, SocketConstant.TYPE_WXNEW_INFO, d, null);
		MessageBean info = bean(company, SocketConstant.ACTION_WEIXIN, SocketConstant.TYPE_WX_INFO, d);
		info.setMsgContent(d);
		result.add(info);
		return result;
	}

	/** 转接（recId, aimCustomerId, desc）：只能转自己对话中的会话，转给在线（或忙碌）的另一位客服 */
	private int transfer(Company company, Agent agent, Request r) {
		WxVisitorDialogForm d = company.wxDialogs.get(Endpoints.toLong(r.param("recId")));
		if (d == null || d.getDialogStatus().intValue() != DIALOG || !agent.customerId.equals(d.getCurCusId())) {
			return TAKEN;
		}
		Agent to = company.getAgentById(Endpoints.toInteger(r.param("aimCustomerId")));
		if (to == null || to == agent || to.disabled || (to.effectiveStatus() != Agent.STATUS_ONLINE
				&& to.effectiveStatus() != 2)) {
			return Endpoints.FAILED;
		}
		d.setDialogStatus(Integer.valueOf(TRANSFERRING));
		d.setTranCsId(to.customerId);
		d.setTranTime(new Date());
		String desc = Endpoints.trim(r.param("desc"));
		record(company, d, REC_SYSTEM, agent.getDisplayName() + "将对话转接给" + to.getDisplayName() + (desc != null ? "：" + desc : ""), null);
		push(company, SocketConstant.TYPE_WXNEW_WAITTRANS, d, null);
		return Endpoints.OK;
	}

	/** 上传图片、语音（wxId, type image / voice, localId）：记为客服发的消息，答复这条记录 */
	private Reply upload(Company company, Agent agent, Request r) {
		WxVisitorDialogForm d = openDialog(company, r.param("wxId") == null ? "" : r.param("wxId"));
		byte[] file = r.firstFile();
		if (d == null || !isMine(d, agent)) {
			return Reply.code(TAKEN);
		}
		if (file == null || file.length == 0) {
			return Reply.code(Endpoints.FAILED);
		}
		String name = data.nextId() + ("voice".equals(r.param("type")) ? ".amr" : ".jpg");
		files.put(name, file);
		WxDialogRecordForm record = record(company, d, REC_AGENT, FILE_PATH + name, agent);
		record.setLocalId(Endpoints.toLong(r.param("localId")));
		record.setLocalStatus(Integer.valueOf(11));
		d.setCsSendNum(Integer.valueOf(count(company, d.getLastRecId(), REC_AGENT)));
		return Reply.message(Endpoints.OK, record);
	}

	/** 上传过的文件（FILE_PATH 之后是文件名） */
	Reply file(String path) {
		String name = path.substring(FILE_PATH.length());
		byte[] file = files.get(name);
		if (file == null) {
			return Reply.status(404, "没有这个文件：" + name);
		}
		return Reply.bytes(file, name.endsWith(".amr") ? "audio/amr" : "image/jpeg");
	}

	/** 等待接入的会话和转给我的会话（转接的 curCusId 为转出的客服） */
	private List<WxVisitorWaitingForm> waiting(Company company, Agent agent) {
		List<WxVisitorWaitingForm> list = new ArrayList<WxVisitorWaitingForm>();
		for (WxVisitorDialogForm d : company.wxDialogs.values()) {
			int status = d.getDialogStatus().intValue();
			if (status != WAITING && !(status == TRANSFERRING && agent.customerId.equals(d.getTranCsId()))) {
				continue;
			}
			WxVisitorWaitingForm w = new WxVisitorWaitingForm();
			w.setLastRecId(d.getLastRecId());
			w.setPreRecId(d.getPreRecid());
			w.setWxId(d.getWxId());
			w.setWxNick(d.getWxNick());
			w.setWxIcon(d.getWxIcon());
			w.setWxCity(d.getWxCity());
			w.setRealName(d.getRealName());
			w.setTags(company.weixin.fans.get(d.getWxId()).getTags());
			w.setNewsNum(Integer.valueOf(count(company, d.getLastRecId(), REC_FAN)));
			for (WxDialogRecordForm record : company.weixin.records) {
				if (d.getLastRecId().equals(record.getRecId()) && record.getRecType().intValue() == REC_FAN) {
					w.setLastNews(record.getContent());
				}
			}
			if (status == TRANSFERRING) {
				w.setCurCusId(d.getCurCusId());
				w.setTranTime(d.getTranTime());
			}
			list.add(w);
		}
		return list;
	}

	/** 最近联系：每位粉丝最近一次有 cusId（null 为任何客服）接待过的会话，最近的在前；queryName 查昵称、姓名 */
	private static List<WxVisitorDialogForm> lastLinks(Company company, Integer cusId, String queryName) {
		Map<String, WxVisitorDialogForm> latest = new LinkedHashMap<String, WxVisitorDialogForm>();
		for (WxVisitorDialogForm d : company.wxDialogs.values()) {
			String joined = "," + (d.getJoinCsIds() == null ? "" : d.getJoinCsIds()) + ",";
			String name = d.getWxNick() + " " + (d.getRealName() == null ? "" : d.getRealName());
			if ((cusId == null ? joined.length() > 2 : joined.contains("," + cusId + ","))
					&& (queryName == null || name.contains(queryName.trim()))) {
				latest.remove(d.getWxId());
				latest.put(d.getWxId(), d);
			}
		}
		List<WxVisitorDialogForm> list = new ArrayList<WxVisitorDialogForm>(latest.values());
		Collections.reverse(list);
		return list;
	}

	private static List<WxDialogRecordForm> recordsOf(Company company, Long recId) {
		List<WxDialogRecordForm> list = new ArrayList<WxDialogRecordForm>();
		for (WxDialogRecordForm record : company.weixin.records) {
			if (record.getRecId().equals(recId)) {
				list.add(record);
			}
		}
		Collections.sort(list, new Comparator<WxDialogRecordForm>() {
			public int compare(WxDialogRecordForm a, WxDialogRecordForm b) {
				return Endpoints.compareDates(a.getSendTime(), b.getSendTime());
			}
		});
		return list;
	}

	/** 分页（curPage 从 1 起，pageSize 不给时为全部） */
	private static <T> QueryResult<T> page(List<T> all, Request r) {
		Integer curPage = Endpoints.toInteger(r.param("curPage"));
		Integer pageSize = Endpoints.toInteger(r.param("pageSize"));
		int size = pageSize == null || pageSize.intValue() < 1 ? Math.max(1, all.size()) : pageSize.intValue();
		int pages = Math.max(1, (all.size() + size - 1) / size);
		int cur = curPage == null || curPage.intValue() < 1 ? 1 : Math.min(curPage.intValue(), pages);
		int from = Math.min(all.size(), (int) Math.min(Integer.MAX_VALUE, (long) (cur - 1) * size));
		QueryResult<T> result = new QueryResult<T>();
		result.setCurPage(Integer.valueOf(cur));
		result.setPageSize(Integer.valueOf(size));
		result.setTotalrecord(Integer.valueOf(all.size()));
		result.setTotalPage(Integer.valueOf(pages));
		result.setResultlist(new ArrayList<T>(all.subList(from, (int) Math.min(all.size(), (long) from + size))));
		return result;
	}

	/** 粉丝资料，带分组名和标签名 */
	private static WxVisitorInfoMobileForm profile(Data wx, WxVisitorInfoMobileForm fan) {
		fan.setGroupName(null);
		for (WxGroupForm group : wx.groups) {
			if (fan.getGroupId() != null && group.getGroupId().longValue() == fan.getGroupId().longValue()) {
				fan.setGroupName(group.getGroupName());
			}
		}
		StringBuilder names = new StringBuilder();
		for (String id : ServerData.split(fan.getTags())) {
			for (WxTagsForm tag : wx.tags) {
				if (tag.getTagId().toString().equals(id)) {
					names.append(names.length() == 0 ? "" : ",").append(tag.getTagName());
				}
			}
		}
		fan.setTagsName(names.toString());
		return fan;
	}

	/** 改粉丝资料的一项（key 为 PROFILE_KEYS 之一）；改姓名时推 433 给公司的客服 */
	private int updateProfile(Company company, String wxId, String key, String value) {
		Data wx = company.weixin;
		WxVisitorInfoMobileForm fan = wxId == null ? null : wx.fans.get(wxId);
		String v = Endpoints.trim(value);
		if (fan == null) {
			return FAN_GONE;
		}
		if (!PROFILE_KEYS.contains(key)) {
			return Endpoints.FAILED;
		}
		if ("groupId".equals(key)) {
			Long id = Endpoints.toLong(v);
			boolean found = false;
			for (WxGroupForm group : wx.groups) {
				found |= id != null && group.getGroupId().equals(id);
			}
			if (!found) {
				return NO_GROUP;
			}
			fan.setGroupId(Integer.valueOf(id.intValue()));
		} else if ("tags".equals(key)) {
			for (String id : ServerData.split(v)) {
				boolean found = false;
				for (WxTagsForm tag : wx.tags) {
					found |= tag.getTagId().toString().equals(id);
				}
				if (!found) {
					return NO_TAG;
				}
			}
			fan.setTags(v);
		} else if ("industry".equals(key)) {
			if (v != null && !wx.industries.contains(v)) {
				return Endpoints.FAILED;
			}
			fan.setIndustry(v);
		} else if ("realName".equals(key)) {
			fan.setRealName(v);
		} else if ("addr".equals(key)) {
			fan.setAddr(v);
		} else if ("phone".equals(key)) {
			fan.setPhone(v);
		} else if ("email".equals(key)) {
			fan.setEmail(v);
		} else if ("compName".equals(key)) {
			fan.setCompName(v);
		} else {
			fan.setRemark(v);
		}
		if ("realName".equals(key)) {
			for (WxVisitorDialogForm d : company.wxDialogs.values()) {
				if (wxId.equals(d.getWxId())) {
					d.setRealName(v);
				}
			}
			WxVisitorDialogForm last = lastDialog(company, wxId);
			if (last != null) {
				HashMap<String, Object> change = new HashMap<String, Object>();
				change.put("wxId", wxId);
				change.put("recId", last.getLastRecId());
				change.put("wxNick", fan.getWxNick());
				change.put("realName", v == null ? "" : v);
				push(company, SocketConstant.TYPE_WXNEW_INFOCHANGE, last, change);
			}
		}
		return Endpoints.OK;
	}
}
