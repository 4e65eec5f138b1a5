/*
 * Replacement server for local runs and tests (not part of the app): the leave-word side. A
 * visitor's leave-word is kept in its company's state (the visitor control endpoint makes one, and
 * the socket pushes action 3 / type 54 to the company's agents); the keyed calls oc_lw_queryByPage,
 * oc_lw_query, oc_lw_detail, oc_lw_deal and oc_lw_delete page, show, deal and delete them.
 */
package stubs.server;

import cn.jalsavel.comm.QueryResult;
import cn.jalsavel.web.form.onlinecs.OcLeavewordDealCsForm;
import cn.jalsavel.web.form.onlinecs.OcLeavewordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoMobileForm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import stubs.server.HttpFrontend.Reply;
import stubs.server.HttpFrontend.Request;

/**
 * 留言：状态 0 未处理，1 已处理。查询、详情、处理要有查看留言的权限，删除要有删除留言的权限。
 * 调用方持有公司的锁（synchronized (company)）。
 */
class LeaveWordSide {

	static final int UNDONE = 0;
	static final int DONE = 1;

	private final ServerData data;

	LeaveWordSide(ServerData data) {
		this.data = data;
	}

	/**
	 * 访客留言（leaveTopic, leaveContent；username 不给时为访客名，phone, email, qq 可选）：
	 * 记入公司的留言（未处理），返回新留言。
	 */
	static OcLeavewordForm leave(ServerData data, Company company, TdVisitorInfoMobileForm v, Request r) {
		OcLeavewordForm word = new OcLeavewordForm();
		word.setLeaveId(data.nextId());
		word.setRecId(v.getRecId());
		word.setSiteId(v.getSiteId());
		word.setVisitorId(v.getVisitorId());
		word.setSourceIp(v.getSourceIp());
		word.setSourceProvince(v.getSourceProvince());
		word.setLeaveTime(new Date());
		word.setLeaveTopic(Endpoints.trim(r.param("leaveTopic")));
		word.setLeaveContent(Endpoints.trim(r.param("leaveContent")));
		String name = Endpoints.trim(r.param("username"));
		word.setUsername(name != null ? name : v.getVisitorName());
		word.setPhone(Endpoints.trim(r.param("phone")));
		word.setEmail(Endpoints.trim(r.param("email")));
		word.setQq(r.param("qq"));
		word.setStatus(Integer.valueOf(UNDONE));
		word.setDeals(new ArrayList<OcLeavewordDealCsForm>());
		company.leaveWords.add(word);
		return word;
	}

	/** oc_lw_* 接口 */
	Reply handle(String key, Agent agent, Request r) {
		boolean delete = "oc_lw_delete".equals(key);
		if (!Endpoints.hasPrivilege(agent, delete ? "RE_OCLEAVEWORD_DELETE" : "RE_OCLEAVEWORD_QUERY")) {
			return Reply.code(Endpoints.NO_PERMISSION);
		}
		Company company = agent.company;
		if ("oc_lw_queryByPage".equals(key)) {
			return Reply.message(Endpoints.OK, page(company, r));
		}
		if ("oc_lw_query".equals(key)) {
			HashMap<String, Object> bean = new HashMap<String, Object>();
			List<OcLeavewordForm> list = matching(company, r);
			bean.put("pageList", new ArrayList<OcLeavewordForm>(list));
			bean.put("totalrecord", Integer.valueOf(list.size()));
			return Reply.message(Endpoints.OK, bean);
		}
		if (delete) {
			return delete(company, Endpoints.idSet(r.param("leaveIds")));
		}
		OcLeavewordForm word = find(company, Endpoints.toLong(r.param("leaveId")));
		if (word == null) {
			return Reply.code(Endpoints.FAILED);
		}
		if ("oc_lw_deal".equals(key)) {
			deal(agent, word, r.param("dealContent"));
		}
		return Reply.message(Endpoints.OK, word);
	}

	/** 分页（curPage 从 1 起，pageSize 默认 20） */
	private QueryResult<OcLeavewordForm> page(Company company, Request r) {
		List<OcLeavewordForm> all = matching(company, r);
		int curPage = Math.max(1, intOr(r.param("curPage"), 1));
		int pageSize = Math.max(1, intOr(r.param("pageSize"), 20));
		int from = Math.min((curPage - 1) * pageSize, all.size());
		int to = Math.min(from + pageSize, all.size());
		QueryResult<OcLeavewordForm> result = new QueryResult<OcLeavewordForm>();
		result.setCurPage(Integer.valueOf(curPage));
		result.setPageSize(Integer.valueOf(pageSize));
		result.setTotalrecord(Integer.valueOf(all.size()));
		result.setTotalPage(Integer.valueOf((all.size() + pageSize - 1) / pageSize));
		result.setResultlist(new ArrayList<OcLeavewordForm>(all.subList(from, to)));
		return result;
	}

	/** 符合条件的留言，新的在前：status（0 / 1，不传为全部），留言时间在 beginTime..endTime 内（各自可不传） */
	private List<OcLeavewordForm> matching(Company company, Request r) {
		Integer status = Endpoints.toInteger(r.param("status"));
		Date begin = Endpoints.parseTime(r.param("beginTime"));
		Date end = Endpoints.parseTime(r.param("endTime"));
		List<OcLeavewordForm> list = new ArrayList<OcLeavewordForm>();
		for (OcLeavewordForm word : company.leaveWords) {
			Date t = word.getLeaveTime();
			boolean inRange = (begin == null || (t != null && !t.before(begin))) && (end == null || (t != null && !t.after(end)));
			if (inRange && (status == null || status.equals(word.getStatus()))) {
				list.add(word);
			}
		}
		Collections.sort(list, new Comparator<OcLeavewordForm>() {
			public int compare(OcLeavewordForm a, OcLeavewordForm b) {
				int c = Endpoints.compareDates(b.getLeaveTime(), a.getLeaveTime());
				return c != 0 ? c : b.getLeaveId().compareTo(a.getLeaveId());
			}
		});
		return list;
	}

	/** 处理：记下处理人和处理结果，留言变为已处理 */
	private void deal(Agent agent, OcLeavewordForm word, String content) {
		OcLeavewordDealCsForm deal = new OcLeavewordDealCsForm();
		deal.setId(data.nextId());
		deal.setLeaveId(word.getLeaveId());
		deal.setDealTime(new Date());
		deal.setDealCs(agent.getDisplayName());
		deal.setCustomerId(agent.customerId);
		deal.setDealContent(content == null ? "" : content);
		List<OcLeavewordDealCsForm> deals = new ArrayList<OcLeavewordDealCsForm>();
		if (word.getDeals() != null) {
			deals.addAll(word.getDeals());
		}
		deals.add(deal);
		word.setDeals(deals);
		word.setDealTime(deal.getDealTime());
		word.setStatus(Integer.valueOf(DONE));
	}

	/** 删除（leaveIds 逗号分隔） */
	private Reply delete(Company company, Set<Long> ids) {
		if (ids == null || ids.isEmpty()) {
			return Reply.code(Endpoints.FAILED);
		}
		for (Iterator<OcLeavewordForm> it = company.leaveWords.iterator(); it.hasNext();) {
			if (ids.contains(it.next().getLeaveId())) {
				it.remove();
			}
		}
		return Reply.code(Endpoints.OK);
	}

	private static OcLeavewordForm find(Company company, Long leaveId) {
		for (OcLeavewordForm word : company.leaveWords) {
			if (word.getLeaveId().equals(leaveId)) {
				return word;
			}
		}
		return null;
	}

	private static int intOr(String text, int def) {
		Integer v = Endpoints.toInteger(text);
		return v == null ? def : v.intValue();
	}
}
