/*
 * Replacement server for local runs and tests (not part of the app): the dialog history. A web
 * visitor's dialog starts when it asks for a chat or an agent takes it (invite accepted, direct
 * chat, a colleague's take) and ends when it is no longer waiting, in dialog or being transferred;
 * then it becomes a history record of the company. oc_his_list filters and pages those records
 * (newest first), oc_his_getRecord answers one dialog's messages; all from the company's visitors
 * and records as the visitor side and the chat keep them.
 */
package stubs.server;

import cn.jalsavel.comm.QueryResult;
import cn.jalsavel.web.form.onlinecs.OcHdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoMobileForm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import stubs.server.HttpFrontend.Reply;
import stubs.server.HttpFrontend.Request;

/**
 * 历史对话。对话在访客状态变化时记下（observe），结束后进入公司的历史记录。读写都在公司的锁下。
 */
public class HistorySide {

	/** 由本类答复的接口键 */
	static final String[] KEYS = { "oc_his_list", "oc_his_getRecord" };

	/** 访客状态：对话中 / 转接中 / 等待接待 */
	private static final int DIALOG = 1;
	private static final int TRANSFERRING = 2;
	private static final int WAITING = 4;
	/** 对话记录类型：访客 / 客服 */
	private static final int REC_VISITOR = 1;
	private static final int REC_SERVICE = 2;
	/** 网页访客的渠道名（ChannelTypeEnum.N6_CHANNEL_PC） */
	private static final String CHANNEL_PC = "pc";

	/** 一次对话 */
	static class Dialog {
		TdVisitorInfoMobileForm visitor;
		String sourceUrl;
		Date start;
		Date end;
		/** rt_v 访客请求，rt_c 客服请求（邀请、直接对话、接待） */
		String requestType;
		/** 参与接待的客服，按接待先后 */
		final Set<Integer> csIds = new LinkedHashSet<Integer>();
		String dialogType;
		int visitorNum;
		int customerNum;
	}

	static boolean handles(String key) {
		for (String k : KEYS) {
			if (k.equals(key)) {
				return true;
			}
		}
		return false;
	}

	/** 访客状态变了（调用方持有公司的锁）：对话开始时记下，结束时成为历史记录 */
	static void observe(Company company, TdVisitorInfoMobileForm v) {
		int status = v.getCurStatus().intValue();
		boolean open = status == DIALOG || status == TRANSFERRING || status == WAITING;
		Dialog d = company.dialogs.get(v.getRecId());
		if (d == null && open) {
			d = new Dialog();
			d.visitor = v;
			d.sourceUrl = v.getCurViewPage();
			d.start = new Date();
			d.requestType = status == WAITING ? "rt_v" : "rt_c";
			company.dialogs.put(v.getRecId(), d);
		}
		if (d == null) {
			return;
		}
		if (status == DIALOG && v.getCurCsId() != null) {
			d.csIds.add(v.getCurCsId());
		}
		if (open) {
			return;
		}
		company.dialogs.remove(v.getRecId());
		d.end = new Date();
		for (TdDialogRecordForm record : company.records) {
			if (v.getRecId().equals(record.getRecId()) && !record.getAddTime().before(d.start)) {
				int type = record.getRecType() == null ? 0 : record.getRecType().intValue();
				d.visitorNum += type == REC_VISITOR ? 1 : 0;
				d.customerNum += type == REC_SERVICE ? 1 : 0;
			}
		}
		d.dialogType = d.csIds.isEmpty() ? "dt_c_na" : d.visitorNum == 0 ? "dt_v_nm" : d.customerNum == 0 ? "dt_c_nm" : "dt_d_n";
		company.history.add(d);
	}

	Reply handle(String key, Agent agent, Request r) {
		Company company = agent.company;
		synchronized (company) {
			if ("oc_his_getRecord".equals(key)) {
				Long recId = Endpoints.toLong(r.param("recId"));
				TdVisitorInfoMobileForm v = company.visitors.get(recId);
				ArrayList<OcHdDialogRecordForm> list = new ArrayList<OcHdDialogRecordForm>();
				for (TdDialogRecordForm record : company.records) {
					if (record.getRecId().equals(recId)) {
						list.add(toHdRecord(record, v));
					}
				}
				return Reply.message(Endpoints.OK, list);
			}
			Date begin = Endpoints.parseTime(r.param("beginTime"));
			Date end = Endpoints.parseTime(r.param("endTime"));
			if (begin != null && end != null && begin.after(end)) {
				return Reply.code(Endpoints.FAILED);
			}
			String channel = Endpoints.trim(r.param("channelType"));
			List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
			for (int i = company.history.size() - 1; i >= 0; i--) {
				Dialog d = company.history.get(i);
				if ((channel == null || CHANNEL_PC.equals(channel)) && matches(d, begin, end, r)) {
					rows.add(row(d));
				}
			}
			Integer pageNo = Endpoints.toInteger(r.param("pageNO"));
			Integer maxSize = Endpoints.toInteger(r.param("maxSize"));
			int page = pageNo == null || pageNo.intValue() < 1 ? 1 : pageNo.intValue();
			int size = maxSize == null || maxSize.intValue() < 1 ? 20 : maxSize.intValue();
			QueryResult<HashMap<String, Object>> result = new QueryResult<HashMap<String, Object>>();
			result.setCurPage(Integer.valueOf(page));
			result.setPageSize(Integer.valueOf(size));
			result.setTotalrecord(Integer.valueOf(rows.size()));
			result.setTotalPage(Integer.valueOf((rows.size() + size - 1) / size));
			int from = Math.min(rows.size(), (page - 1) * size);
			result.setResultlist(new ArrayList<HashMap<String, Object>>(rows.subList(from, Math.min(rows.size(), from + size))));
			return Reply.message(Endpoints.OK, result);
		}
	}

	/** 查询条件：对话开始时间在起止之间；给出的每个条件都要满足（名称、网址、关键词为包含） */
	private static boolean matches(Dialog d, Date begin, Date end, Request r) {
		TdVisitorInfoMobileForm v = d.visitor;
		Integer customer = Endpoints.toInteger(r.param("customer"));
		return (begin == null || !d.start.before(begin)) && (end == null || !d.start.after(end))
				&& equal(r.param("siteId"), v.getSiteId()) && equal(r.param("sourceType"), v.getSourceType())
				&& equal(r.param("terminalType"), v.getTerminalType()) && equal(r.param("dialogType"), d.dialogType)
				&& equal(r.param("requestType"), d.requestType) && contains(v.getVisitorName(), r.param("visitorName"))
				&& contains(d.sourceUrl, r.param("sourceUrl")) && contains(v.getKeyword(), r.param("keyword"))
				&& (customer == null || d.csIds.contains(customer));
	}

	/** 没有给出条件，或与值相同 */
	private static boolean equal(String param, Object value) {
		String p = Endpoints.trim(param);
		return p == null || (value != null && p.equals(String.valueOf(value)));
	}

	private static boolean contains(String value, String param) {
		String p = Endpoints.trim(param);
		return p == null || (value != null && value.contains(p));
	}

	/** 列表的一行：访客、对话时间、参与接待的客服（§ 分隔）、对话与请求类型、双方消息数 */
	private static HashMap<String, Object> row(Dialog d) {
		TdVisitorInfoMobileForm v = d.visitor;
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		StringBuilder csIds = new StringBuilder();
		for (Integer id : d.csIds) {
			csIds.append(csIds.length() == 0 ? "" : "§").append(id);
		}
		HashMap<String, Object> row = new HashMap<String, Object>();
		row.put("recId", v.getRecId());
		row.put("visitorId", v.getVisitorId());
		row.put("visitorName", v.getVisitorName());
		row.put("siteId", v.getSiteId());
		row.put("sourceType", v.getSourceType());
		row.put("sourceUrl", d.sourceUrl);
		row.put("keyword", v.getKeyword());
		row.put("terminalType", v.getTerminalType());
		row.put("sourceIp", v.getSourceIp());
		row.put("sourceProvince", v.getSourceProvince());
		row.put("curEnterTime", fmt.format(v.getCurEnterTime()));
		row.put("diaStartTime", fmt.format(d.start));
		row.put("diaEndTime", fmt.format(d.end));
		row.put("joinCsIds", csIds.toString());
		row.put("dialogType", d.dialogType);
		row.put("requestType", d.requestType);
		row.put("visitorNum", Integer.valueOf(d.visitorNum));
		row.put("customerNum", Integer.valueOf(d.customerNum));
		return row;
	}

	private static OcHdDialogRecordForm toHdRecord(TdDialogRecordForm record, TdVisitorInfoMobileForm v) {
		OcHdDialogRecordForm form = new OcHdDialogRecordForm();
		form.setId(record.getId());
		form.setRecId(record.getRecId());
		form.setSiteId(v != null ? v.getSiteId() : null);
		form.setRecType(record.getRecType());
		form.setMsgType(record.getMsgType());
		form.setSender(record.getSender());
		form.setRecContent(record.getRecContent());
		form.setAddTime(record.getAddTime());
		form.setCustomerId(record.getCustomerId());
		return form;
	}
}
