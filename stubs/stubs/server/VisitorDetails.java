/*
 * Replacement server for local runs and tests (not part of the app): what an agent looks up about a
 * web visitor and does to it. Its data (td_visitor_info) is computed from the visitor, its dialog
 * records and the pages it browsed; its trail (td_visitor_tracks) is those pages, as the control
 * endpoint made it browse them; its card (oc_viscard_columns / _detail / _save / _updateOnly) has
 * the columns of the data file's cardColumns and keeps the saved values per visitor ID; the shield
 * list (/nv/ccShieldVisitor/add.do) shields a visitor ID or an IP until a time: the visitors it
 * covers leave, and each logged-in agent of the company is told (46 visitor, 47 IP, 427 WeChat).
 */
package stubs.server;

import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.socket.common.SocketConstant;
import cn.jalsavel.web.form.managecenter.McVisitorCardColumnForm;
import cn.jalsavel.web.form.managecenter.McVisitorCardColumnSubForm;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoMobileForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.server.HttpFrontend.Reply;
import stubs.server.HttpFrontend.Request;

/**
 * 访客资料、轨迹、名片和屏蔽。读写都在公司的锁下。
 * 名片栏目的写法（数据文件 company.&lt;公司&gt;.cardColumns，逗号分隔）：
 * 栏目名称:显示名称:录入类型:最大长度[:required[:选项1|选项2...]]。
 */
public class VisitorDetails {

	/** 由本类答复的接口键 */
	static final String[] KEYS = { "td_visitor_info", "td_visitor_tracks", "oc_viscard_columns", "oc_viscard_detail",
			"oc_viscard_save", "oc_viscard_updateOnly" };
	/** 屏蔽访客的地址（core 服务器上） */
	static final String SHIELD_PATH = "/nv/ccShieldVisitor/add.do";

	/** 访客已离开（或不存在） */
	static final int VISITOR_GONE = 1264;
	private static final int LEFT = 6;
	/** 对话记录类型：访客 / 客服 */
	private static final int REC_VISITOR = 1;
	private static final int REC_CS = 2;

	private final ReplacementServer server;

	VisitorDetails(ReplacementServer server) {
		this.server = server;
	}

	static boolean handles(String key) {
		for (String k : KEYS) {
			if (k.equals(key)) {
				return true;
			}
		}
		return false;
	}

	Reply handle(String key, Agent agent, Request r) {
		Company company = agent.company;
		synchronized (company) {
			if ("oc_viscard_columns".equals(key)) {
				Map<String, Object> bean = new HashMap<String, Object>();
				List<McVisitorCardColumnForm> columns = columns(company);
				List<McVisitorCardColumnSubForm> subs = new ArrayList<McVisitorCardColumnSubForm>();
				for (McVisitorCardColumnForm column : columns) {
					subs.addAll(column.getValues());
					column.setValues(new ArrayList<McVisitorCardColumnSubForm>());
				}
				bean.put("columns", columns);
				bean.put("subColumns", subs);
				return Reply.message(Endpoints.OK, bean);
			}
			TdVisitorInfoMobileForm v = company.visitors.get(Endpoints.toLong(r.param("recId")));
			String visitorId = Endpoints.trim(r.param("visitorId"));
			if (visitorId == null && v != null) {
				visitorId = v.getVisitorId();
			}
			if ("td_visitor_info".equals(key)) {
				return v == null ? Reply.code(VISITOR_GONE) : Reply.message(Endpoints.OK, info(company, v));
			}
			if ("td_visitor_tracks".equals(key)) {
				if (v == null) {
					return Reply.code(VISITOR_GONE);
				}
				List<TdDialogRecordForm> pages = company.trails.get(v.getRecId());
				HashMap<String, Object> bean = new HashMap<String, Object>();
				bean.put("visitorTracks", new ArrayList<TdDialogRecordForm>(pages != null ? pages : new ArrayList<TdDialogRecordForm>()));
				return Reply.message(Endpoints.OK, bean);
			}
			if (visitorId == null) {
				return Reply.code(VISITOR_GONE);
			}
			Map<String, String> card = company.cards.get(visitorId);
			if ("oc_viscard_detail".equals(key)) {
				return Reply.message(Endpoints.OK, new HashMap<String, Object>(card != null ? card : new HashMap<String, String>()));
			}
			// 保存：save 写全部栏目，updateOnly 只写请求里带的栏目；必填栏目不能为空
			boolean all = "oc_viscard_save".equals(key);
			if (!all && card == null) {
				return Reply.code(Endpoints.FAILED);
			}
			Map<String, String> values = new HashMap<String, String>();
			for (McVisitorCardColumnForm column : columns(company)) {
				String value = r.param(column.getColName());
				if (value == null && !all) {
					continue;
				}
				value = value == null ? "" : value.trim();
				if (value.isEmpty() && Boolean.TRUE.equals(column.getIsRequired())) {
					return Reply.code(Endpoints.FAILED);
				}
				if (value.length() > column.getColLen().intValue()) {
					return Reply.code(Endpoints.FAILED);
				}
				values.put(column.getColName(), value);
			}
			if (card == null) {
				card = new HashMap<String, String>();
				company.cards.put(visitorId, card);
			}
			card.putAll(values);
			return Reply.code(Endpoints.OK);
		}
	}

	/** 名片栏目（每次新建，调用方可以改） */
	private static List<McVisitorCardColumnForm> columns(Company company) {
		List<McVisitorCardColumnForm> columns = new ArrayList<McVisitorCardColumnForm>();
		for (String text : ServerData.split(company.cardColumns)) {
			String[] parts = text.split(":", -1);
			McVisitorCardColumnForm column = new McVisitorCardColumnForm();
			Integer colId = Integer.valueOf(columns.size() + 1);
			column.setColId(colId);
			column.setCompId(company.compId);
			column.setColName(parts[0].trim());
			column.setDisName(parts.length > 1 ? parts[1].trim() : parts[0].trim());
			column.setFormType(Integer.valueOf(parts.length > 2 ? parts[2].trim() : "0"));
			column.setColLen(Integer.valueOf(parts.length > 3 ? parts[3].trim() : "50"));
			column.setIsRequired(Boolean.valueOf(parts.length > 4 && "required".equals(parts[4].trim())));
			column.setIfDisForm(Boolean.TRUE);
			column.setColBelong(Integer.valueOf(0));
			column.setIndexNo(colId);
			if (parts.length > 5) {
				for (String option : parts[5].split("\\|")) {
					McVisitorCardColumnSubForm sub = new McVisitorCardColumnSubForm();
					sub.setSubId(Integer.valueOf(colId.intValue() * 100 + column.getValues().size() + 1));
					sub.setColId(colId);
					sub.setSubName(option.trim());
					column.getValues().add(sub);
				}
			}
			columns.add(column);
		}
		return columns;
	}

	/** 访客的详细资料：本次会话的信息，加上由它的对话记录、浏览轨迹和以前的来访算出的数字 */
	private TdVisitorInfoForm info(Company company, TdVisitorInfoMobileForm v) {
		TdVisitorInfoForm info = new TdVisitorInfoForm();
		info.setRecId(v.getRecId());
		info.setVisitorId(v.getVisitorId());
		info.setVisitorName(v.getVisitorName());
		info.setSiteId(v.getSiteId());
		info.setCurStatus(v.getCurStatus());
		info.setCurStatusTime(v.getCurStatusTime());
		info.setCurCsId(v.getCurCsId());
		info.setPreCsId(v.getPreCsId());
		info.setPreRecId(v.getPreRecId());
		info.setPreDiaTime(v.getPreDiaTime());
		info.setSourceType(v.getSourceType());
		info.setSourceIp(v.getSourceIp());
		info.setSourceIpInfo(v.getSourceIpInfo());
		info.setSourceProvince(v.getSourceProvince());
		info.setSearchEngine(v.getSearchEngine());
		info.setKeyword(v.getKeyword());
		info.setTerminalType(v.getTerminalType());
		info.setLanguage(v.getLanguage());
		info.setCurViewPage(v.getCurViewPage());
		info.setCurViewPageTitle(v.getCurViewPageTitle());
		info.setCurEnterTime(v.getCurEnterTime());
		info.setLeaveTime(v.getLeaveTime());
		Date end = v.getLeaveTime() != null ? v.getLeaveTime() : new Date();
		int stay = v.getCurEnterTime() == null ? 0 : (int) ((end.getTime() - v.getCurEnterTime().getTime()) / 1000);
		info.setCurStayTime(Integer.valueOf(stay));
		List<TdDialogRecordForm> pages = company.trails.get(v.getRecId());
		info.setCurVisitorPages(Integer.valueOf(pages == null ? 0 : pages.size()));
		int visitorSent = 0;
		int csSent = 0;
		for (TdDialogRecordForm record : company.records) {
			if (v.getRecId().equals(record.getRecId()) && record.getRecType() != null) {
				visitorSent += record.getRecType().intValue() == REC_VISITOR ? 1 : 0;
				csSent += record.getRecType().intValue() == REC_CS ? 1 : 0;
			}
		}
		info.setVisitorSendNum(Integer.valueOf(visitorSent));
		info.setCsSendNum(Integer.valueOf(csSent));
		// 以前的来访：同一访客ID的其它会话
		Date first = v.getCurEnterTime();
		int total = stay;
		for (TdVisitorInfoMobileForm old : company.visitors.values()) {
			if (old == v || !v.getVisitorId().equals(old.getVisitorId()) || old.getCurEnterTime() == null) {
				continue;
			}
			Date oldEnd = old.getLeaveTime() != null ? old.getLeaveTime() : end;
			total += (int) ((oldEnd.getTime() - old.getCurEnterTime().getTime()) / 1000);
			if (first == null || old.getCurEnterTime().before(first)) {
				first = old.getCurEnterTime();
			}
			if (old.getRecId().equals(v.getPreRecId())) {
				info.setPreVisitTime(old.getCurEnterTime());
				List<TdDialogRecordForm> oldPages = company.trails.get(old.getRecId());
				info.setPreVisitPages(Integer.valueOf(oldPages == null ? 0 : oldPages.size()));
			}
		}
		info.setFirstVisitTime(first);
		info.setTotalVisitTime(Integer.valueOf(total));
		return info;
	}

	// =====================================================================================
	// 屏蔽
	// =====================================================================================

	/**
	 * 屏蔽（maskStyle 1 按访客ID visitorId，0 按 IP visitorIp）到 expireTime 为止，shieldReason 为原因。
	 * 被屏蔽的访客离开；网页访客按ID推 46（会话ID）、按 IP 推 47（IP），微信类访客按ID推 427（微信ID）。
	 */
	Reply shield(Agent agent, Request r) {
		if (agent == null) {
			return Reply.code(Endpoints.LOGIN_INVALID);
		}
		boolean byId = "1".equals(Endpoints.trim(r.param("maskStyle")));
		String target = Endpoints.trim(r.param(byId ? "visitorId" : "visitorIp"));
		Date expire = Endpoints.parseTime(r.param("expireTime"));
		if (target == null || expire == null || !expire.after(new Date())) {
			return Reply.code(Endpoints.FAILED);
		}
		Company company = agent.company;
		synchronized (company) {
			company.shields.put((byId ? "id:" : "ip:") + target, expire);
			HttpFrontend.log(agent.loginName + " 屏蔽 " + (byId ? "访客 " : "IP ") + target + " 到 "
					+ r.param("expireTime") + "，原因：" + Endpoints.trim(r.param("shieldReason")));
			Date now = new Date();
			for (TdVisitorInfoMobileForm v : company.visitors.values()) {
				if (v.getCurStatus().intValue() != LEFT && target.equals(byId ? v.getVisitorId() : v.getSourceIp())) {
					v.setCurStatus(Integer.valueOf(LEFT));
					v.setCurCsId(null);
					v.setCurStatusTime(now);
					v.setLeaveTime(now);
					HistorySide.observe(company, v);
					if (byId) {
						push(company, SocketConstant.ACTION_SYSTEM, SocketConstant.TYPE_VISITOR_SHIELDID, v.getRecId());
					}
				}
			}
			if (!byId) {
				push(company, SocketConstant.ACTION_SYSTEM, SocketConstant.TYPE_VISITOR_SHIELDIP, target);
			}
			for (WxVisitorDialogForm wx : company.wxDialogs.values()) {
				if (byId && target.equals(wx.getWxId())) {
					wx.setDialogStatus(Integer.valueOf(LEFT));
					push(company, SocketConstant.ACTION_WEIXIN, SocketConstant.TYPE_WXNEW_SHIELDVISITOR, target);
				}
			}
		}
		return Reply.code(Endpoints.OK);
	}

	/** 这个访客ID或 IP 在屏蔽名单里且没到期 */
	static boolean isShielded(Company company, String visitorId, String ip) {
		Date now = new Date();
		Date byId = visitorId == null ? null : company.shields.get("id:" + visitorId);
		Date byIp = ip == null ? null : company.shields.get("ip:" + ip);
		return (byId != null && byId.after(now)) || (byIp != null && byIp.after(now));
	}

	private void push(Company company, int action, int type, Object content) {
		MessageBean bean = new MessageBean();
		bean.setActionType(action);
		bean.setMsgType(type);
		bean.setCompId(company.compId);
		bean.setMsgContent(content);
		bean.setSendTime(new Date());
		server.getSocket().sendToCompany(company, bean);
	}
}
