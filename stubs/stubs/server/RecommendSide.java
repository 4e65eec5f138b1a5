/*
 * Replacement server for local runs and tests (not part of the app): the recommended apps. Their
 * list page by page (/tongue/my/recommends.htm?curPage=N, JSON {statusCode:8, result:{curPage,
 * totalPage, curPageDatas:[{appName, appImage, appDesc, appLink}]}}), each app's page that the
 * app opens (/tongue/app/<id>.htm) and its icon (/tongue/icon/<id>.png, one solid colour each).
 * The apps come from the data file: recommend.<id>=名称|简介.
 */
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import stubs.server.HttpFrontend.Reply;
import stubs.server.HttpFrontend.Request;

/**
 * 应用推荐：按 ID 排序，每页 PAGE_SIZE 个。
 */
public class RecommendSide {

	static final String PREFIX = "/tongue/";
	static final int PAGE_SIZE = 4;

	private final ReplacementServer server;
	private final ServerData data;

	RecommendSide(ReplacementServer server, ServerData data) {
		this.server = server;
		this.data = data;
	}

	/** 读数据文件的 recommend.&lt;ID&gt;=名称|简介（ID 为数字） */
	static void read(Properties p, TreeMap<Integer, String[]> apps) {
		for (String name : p.stringPropertyNames()) {
			if (name.startsWith("recommend.")) {
				apps.put(Integer.valueOf(name.substring("recommend.".length())), p.getProperty(name).split("\\|", 2));
			}
		}
	}

	Reply handle(Request r) throws IOException {
		String path = r.path.substring(PREFIX.length());
		if (path.equals("my/recommends.htm")) {
			Integer curPage = Endpoints.toInteger(r.param("curPage"));
			return page(curPage == null || curPage.intValue() < 1 ? 1 : curPage.intValue());
		}
		Integer id = Endpoints.toInteger(path.replaceAll("^(app|icon)/|\\.(htm|png)$", ""));
		String[] app = id == null ? null : data.recommends.get(id);
		if (app == null) {
			return Reply.status(404, "没有这个应用：" + r.path);
		}
		if (path.startsWith("app/")) {
			return Reply.html("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + app[0] + "</title></head><body><h1>"
					+ app[0] + "</h1><p>" + app[1] + "</p></body></html>");
		}
		BufferedImage icon = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = icon.createGraphics();
		g.setColor(Color.getHSBColor(id.intValue() * 0.13f, 0.6f, 0.85f));
		g.fillRect(0, 0, 48, 48);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(icon, "png", png);
		return Reply.bytes(png.toByteArray(), "image/png");
	}

	/** 第 curPage 页；图标给相对地址（客户端加上它的地址），应用页给完整地址 */
	private Reply page(int curPage) {
		List<Integer> ids = new ArrayList<Integer>(data.recommends.keySet());
		JSONArray items = new JSONArray();
		for (int i = (curPage - 1) * PAGE_SIZE; i < Math.min(ids.size(), curPage * PAGE_SIZE); i++) {
			String[] app = data.recommends.get(ids.get(i));
			JSONObject item = new JSONObject();
			item.put("appName", app[0]);
			item.put("appDesc", app.length > 1 ? app[1] : "");
			item.put("appImage", "tongue/icon/" + ids.get(i) + ".png");
			item.put("appLink", server.getCoreUrl() + PREFIX + "app/" + ids.get(i) + ".htm");
			items.add(item);
		}
		JSONObject result = new JSONObject();
		result.put("curPage", Integer.valueOf(curPage));
		result.put("totalPage", Integer.valueOf((ids.size() + PAGE_SIZE - 1) / PAGE_SIZE));
		result.put("curPageDatas", items);
		JSONObject json = new JSONObject();
		json.put("statusCode", Integer.valueOf(Endpoints.OK));
		json.put("result", result);
		return Reply.json(json.toJSONString());
	}
}
