/*
 * Replacement server for local runs and tests (not part of the app): the CFS traffic statistics
 * (/mobile/flow/*.htm), answered as text JSON {returnCode, msg, returnObject, result:[rows]} and
 * counted from the company's visitors and dialog records.
 */
package stubs.server;

import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoMobileForm;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import stubs.server.HttpFrontend.Reply;

/**
 * 流量统计。每行 {userName（行名：时段、日期或分组）, clickNum 浏览次数, visitIp 独立IP, visitNum 访客数,
 * dhCount 对话数, outRate 跳出率（没有对话的访问占比，如 "35.2%"）, avgLong 平均停留秒数}。
 * count 页：[本期, 对比期]；bytime/bysearch/bysource/byterminal：第 0 行为合计，其后为各组；
 * 7day/bydate：最近 7 天各一行。
 */
public class CfsStats {

	Reply handle(String path, Agent agent) {
		if (agent == null) {
			return fail("登录已失效，请重新登录");
		}
		Company company = agent.company;
		Date now = new Date();
		Date today = startOfDay(now, 0);
		Date yesterday = startOfDay(now, -1);
		Date tomorrow = startOfDay(now, 1);
		List<TdVisitorInfoMobileForm> visitors;
		Set<Long> dialogIds = new HashSet<Long>();
		synchronized (company) {
			visitors = new ArrayList<TdVisitorInfoMobileForm>(company.visitors.values());
			for (TdDialogRecordForm record : company.records) {
				if (record.getRecId() != null) {
					dialogIds.add(record.getRecId());
				}
			}
			for (TdVisitorInfoMobileForm visitor : visitors) {
				if (visitor.getCurCsId() != null || visitor.getPreCsId() != null) {
					dialogIds.add(visitor.getRecId());
				}
			}
		}
		SimpleDateFormat full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		JSONArray rows = new JSONArray();
		String returnObject;
		boolean isToday = path.startsWith("/mobile/flow/today/");
		boolean isYesterday = path.startsWith("/mobile/flow/yesterday/");
		if (path.equals("/mobile/flow/7day/bydate.htm")) {
			returnObject = full.format(now);
			for (int i = -6; i <= 0; i++) {
				Date from = startOfDay(now, i);
				Date to = startOfDay(now, i + 1);
				rows.add(row(day.format(from), inRange(visitors, from, to), dialogIds));
			}
		} else if (isToday || isYesterday) {
			Date from = isToday ? today : yesterday;
			Date to = isToday ? tomorrow : today;
			returnObject = isToday ? full.format(now) : day.format(yesterday) + " 23:59:59";
			List<TdVisitorInfoMobileForm> period = inRange(visitors, from, to);
			String kind = path.substring(path.lastIndexOf('/') + 1);
			if (kind.equals("count.htm")) {
				// 今天与昨天同一时刻比，昨天与前天比
				long span = isToday ? now.getTime() - today.getTime() : 24L * 3600 * 1000;
				Date cmpFrom = startOfDay(from, -1);
				Date cmpTo = new Date(cmpFrom.getTime() + span);
				rows.add(row(day.format(from), period, dialogIds));
				rows.add(row(day.format(cmpFrom), inRange(visitors, cmpFrom, cmpTo), dialogIds));
			} else if (kind.equals("bytime.htm")) {
				rows.add(row("合计", period, dialogIds));
				for (int h = 0; h < 24; h++) {
					Date hFrom = new Date(from.getTime() + h * 3600L * 1000);
					Date hTo = new Date(hFrom.getTime() + 3600L * 1000);
					rows.add(row(String.format(Locale.US, "%02d:00", Integer.valueOf(h)), inRange(period, hFrom, hTo), dialogIds));
				}
			} else if (kind.equals("bysearch.htm") || kind.equals("bysource.htm") || kind.equals("byterminal.htm")) {
				rows.add(row("合计", period, dialogIds));
				Map<String, List<TdVisitorInfoMobileForm>> groups = new LinkedHashMap<String, List<TdVisitorInfoMobileForm>>();
				for (TdVisitorInfoMobileForm v : period) {
					String name;
					if (kind.equals("bysearch.htm")) {
						name = v.getSearchEngine() != null && v.getSearchEngine().length() > 0 ? v.getSearchEngine() : "直接访问";
					} else if (kind.equals("bysource.htm")) {
						name = v.getSourceType() != null ? String.valueOf(v.getSourceType()) : "未知来源";
					} else {
						name = v.getTerminalType() != null && v.getTerminalType().length() > 0 ? v.getTerminalType() : "未知终端";
					}
					List<TdVisitorInfoMobileForm> group = groups.get(name);
					if (group == null) {
						group = new ArrayList<TdVisitorInfoMobileForm>();
						groups.put(name, group);
					}
					group.add(v);
				}
				for (Map.Entry<String, List<TdVisitorInfoMobileForm>> e : groups.entrySet()) {
					rows.add(row(e.getKey(), e.getValue(), dialogIds));
				}
			} else {
				return fail("不支持的统计：" + path);
			}
		} else {
			return fail("不支持的统计：" + path);
		}
		JSONObject json = new JSONObject();
		json.put("returnCode", "ok");
		json.put("msg", "");
		json.put("returnObject", returnObject);
		json.put("result", rows);
		return Reply.json(json.toJSONString());
	}

	private static Reply fail(String msg) {
		JSONObject json = new JSONObject();
		json.put("returnCode", "fail");
		json.put("msg", msg);
		return Reply.json(json.toJSONString());
	}

	private static JSONObject row(String name, List<TdVisitorInfoMobileForm> visits, Set<Long> dialogIds) {
		Set<String> ips = new HashSet<String>();
		Set<String> visitorIds = new HashSet<String>();
		int dialogs = 0;
		long totalSeconds = 0;
		for (TdVisitorInfoMobileForm v : visits) {
			if (v.getSourceIp() != null) {
				ips.add(v.getSourceIp());
			}
			visitorIds.add(v.getVisitorId() != null ? v.getVisitorId() : String.valueOf(v.getRecId()));
			if (dialogIds.contains(v.getRecId())) {
				dialogs++;
			}
			if (v.getTotalVisitTime() != null) {
				totalSeconds += v.getTotalVisitTime().intValue();
			}
		}
		int n = visits.size();
		JSONObject row = new JSONObject();
		row.put("userName", name);
		row.put("clickNum", Integer.valueOf(n));
		row.put("visitIp", Integer.valueOf(ips.size()));
		row.put("visitNum", Integer.valueOf(visitorIds.size()));
		row.put("dhCount", Integer.valueOf(dialogs));
		row.put("outRate", String.format(Locale.US, "%.1f%%", Double.valueOf(n == 0 ? 0.0 : (n - dialogs) * 100.0 / n)));
		row.put("avgLong", Long.valueOf(n == 0 ? 0L : totalSeconds / n));
		return row;
	}

	private static List<TdVisitorInfoMobileForm> inRange(List<TdVisitorInfoMobileForm> visitors, Date from, Date to) {
		List<TdVisitorInfoMobileForm> list = new ArrayList<TdVisitorInfoMobileForm>();
		for (TdVisitorInfoMobileForm v : visitors) {
			Date t = v.getCurEnterTime();
			if (t != null && !t.before(from) && t.before(to)) {
				list.add(v);
			}
		}
		return list;
	}

	private static Date startOfDay(Date base, int dayOffset) {
		Calendar c = Calendar.getInstance();
		c.setTime(base);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, dayOffset);
		return c.getTime();
	}
}
