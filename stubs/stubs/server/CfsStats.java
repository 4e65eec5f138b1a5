/*
 * Replacement server for local runs and tests (not part of the app): the CFS traffic statistics
 * (/mobile/flow/*.htm), answered as text JSON {returnCode, msg, returnObject, result:[rows]} and
 * counted from the company's visitors, their pages and dialog records; and the 7-day page's chart
 * (/stat/stat.html).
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import stubs.server.HttpFrontend.Reply;

/**
 * 流量统计。每行 {userName（行名：时段、日期或分组）, clickNum 浏览次数（访问的页面数）, visitIp 独立IP,
 * visitNum 访客数, dhCount 对话数（正在对话或有访客、客服消息的访问）, outRate 跳出率（只看了一个页面的访问占比，
 * 如 "35.2%"）, avgLong 平均停留秒数（到离开或现在）}。
 * count 页：[本期, 对比期]；bytime/bysearch/bysource/byterminal：第 0 行为合计，其后为各组；
 * 7day/bydate：最近 7 天各一行。
 */
public class CfsStats {

	/** 来源方式（OcConstant.TD_VT_SOURCETYPE_*）的名称 */
	private static final String[] SOURCE_NAMES = { "其他来源", "本站链接", "搜索引擎", "博客", "论坛", "友情链接", "直接访问",
			"未知来源", "电子邮件", "微信", "微博" };

	/**
	 * 最近 7 天页的曲线图（/stat/stat.html）：客户端取到数据后调用 refreshView(日期[], 数值[], 标题)
	 */
	static final String CHART_PAGE = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\">"
			+ "<meta name=\"viewport\" content=\"width=device-width\"></head>"
			+ "<body style=\"margin:0\"><canvas id=\"c\" style=\"width:100%;height:180px\"></canvas><script>\n"
			+ "function refreshView(x, y, title) {\n"
			+ " var c = document.getElementById('c'), g = c.getContext('2d');\n"
			+ " c.width = c.clientWidth; c.height = c.clientHeight;\n"
			+ " var w = c.width, h = c.height, pad = 30, max = 0, n = y.length;\n"
			+ " for (var i = 0; i < n; i++) if (y[i] > max) max = y[i];\n"
			+ " max = max || 1; g.font = '12px sans-serif'; g.fillStyle = '#333'; g.fillText(title, pad, 14);\n"
			+ " g.strokeStyle = '#ccc'; g.beginPath(); g.moveTo(pad, h - pad); g.lineTo(w - 10, h - pad); g.stroke();\n"
			+ " g.strokeStyle = '#2a7fd4'; g.beginPath();\n"
			+ " for (var i = 0; i < n; i++) {\n"
			+ "  var px = pad + (w - pad - 10) * (n > 1 ? i / (n - 1) : 0.5), py = h - pad - (h - 2 * pad) * (y[i] || 0) / max;\n"
			+ "  if (i == 0) g.moveTo(px, py); else g.lineTo(px, py);\n"
			+ "  g.fillText(x[i], px - 12, h - 10); g.fillText(String(y[i]), px - 6, py - 6);\n"
			+ " }\n"
			+ " g.stroke();\n"
			+ "}\n"
			+ "</script></body></html>";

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
		Map<Long, Integer> pages = new HashMap<Long, Integer>();
		synchronized (company) {
			visitors = new ArrayList<TdVisitorInfoMobileForm>(company.visitors.values());
			for (TdDialogRecordForm record : company.records) {
				if (record.getRecId() != null && !Integer.valueOf(3).equals(record.getRecType())) {
					dialogIds.add(record.getRecId());
				}
			}
			for (TdVisitorInfoMobileForm visitor : visitors) {
				Integer status = visitor.getCurStatus();
				if (status != null && (status.intValue() == VisitorControl.DIALOG || status.intValue() == VisitorControl.TRANSFERRING)) {
					dialogIds.add(visitor.getRecId());
				}
				List<TdDialogRecordForm> trail = company.trails.get(visitor.getRecId());
				pages.put(visitor.getRecId(), Integer.valueOf(trail == null ? 1 : Math.max(1, trail.size())));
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
				rows.add(row(day.format(from), inRange(visitors, from, to), dialogIds, pages, now));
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
				rows.add(row(day.format(from), period, dialogIds, pages, now));
				rows.add(row(day.format(cmpFrom), inRange(visitors, cmpFrom, cmpTo), dialogIds, pages, now));
			} else if (kind.equals("bytime.htm")) {
				rows.add(row("合计", period, dialogIds, pages, now));
				for (int h = 0; h < 24; h++) {
					Date hFrom = new Date(from.getTime() + h * 3600L * 1000);
					Date hTo = new Date(hFrom.getTime() + 3600L * 1000);
					rows.add(row(String.format(Locale.US, "%02d:00", Integer.valueOf(h)), inRange(period, hFrom, hTo), dialogIds, pages, now));
				}
			} else if (kind.equals("bysearch.htm") || kind.equals("bysource.htm") || kind.equals("byterminal.htm")) {
				rows.add(row("合计", period, dialogIds, pages, now));
				Map<String, List<TdVisitorInfoMobileForm>> groups = new LinkedHashMap<String, List<TdVisitorInfoMobileForm>>();
				for (TdVisitorInfoMobileForm v : period) {
					String name;
					if (kind.equals("bysearch.htm")) {
						// 只列从搜索引擎来的访问
						if (v.getSearchEngine() == null || v.getSearchEngine().length() == 0) {
							continue;
						}
						name = v.getSearchEngine();
					} else if (kind.equals("bysource.htm")) {
						int type = v.getSourceType() == null ? 0 : v.getSourceType().intValue();
						name = SOURCE_NAMES[type > 0 && type < SOURCE_NAMES.length ? type : 0];
					} else {
						String t = v.getTerminalType() == null ? "" : v.getTerminalType();
						name = t.equals("tt_mb") ? "手机" : t.equals("tt_ppc") ? "平板" : t.equals("tt_pc") || t.equals("PC") ? "电脑" : "未知终端";
					}
					List<TdVisitorInfoMobileForm> group = groups.get(name);
					if (group == null) {
						group = new ArrayList<TdVisitorInfoMobileForm>();
						groups.put(name, group);
					}
					group.add(v);
				}
				for (Map.Entry<String, List<TdVisitorInfoMobileForm>> e : groups.entrySet()) {
					rows.add(row(e.getKey(), e.getValue(), dialogIds, pages, now));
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

	private static JSONObject row(String name, List<TdVisitorInfoMobileForm> visits, Set<Long> dialogIds,
			Map<Long, Integer> pages, Date now) {
		Set<String> ips = new HashSet<String>();
		Set<String> visitorIds = new HashSet<String>();
		int clicks = 0;
		int dialogs = 0;
		int bounces = 0;
		long totalSeconds = 0;
		for (TdVisitorInfoMobileForm v : visits) {
			if (v.getSourceIp() != null) {
				ips.add(v.getSourceIp());
			}
			visitorIds.add(v.getVisitorId() != null ? v.getVisitorId() : String.valueOf(v.getRecId()));
			if (dialogIds.contains(v.getRecId())) {
				dialogs++;
			}
			int viewed = pages.get(v.getRecId()).intValue();
			clicks += viewed;
			if (viewed == 1) {
				bounces++;
			}
			Date end = v.getLeaveTime() != null ? v.getLeaveTime() : now;
			totalSeconds += Math.max(0L, (end.getTime() - v.getCurEnterTime().getTime()) / 1000);
		}
		int n = visits.size();
		JSONObject row = new JSONObject();
		row.put("userName", name);
		row.put("clickNum", Integer.valueOf(clicks));
		row.put("visitIp", Integer.valueOf(ips.size()));
		row.put("visitNum", Integer.valueOf(visitorIds.size()));
		row.put("dhCount", Integer.valueOf(dialogs));
		row.put("outRate", String.format(Locale.US, "%.1f%%", Double.valueOf(n == 0 ? 0.0 : bounces * 100.0 / n)));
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
