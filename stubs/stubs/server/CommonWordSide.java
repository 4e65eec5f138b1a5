/*
 * Replacement server for local runs and tests (not part of the app): the canned replies (常用语)
 * of each company and agent with their types and change times. They start from the data file;
 * commonword_down hands them to the client, and a control endpoint (/commonword/save.do,
 * /commonword/delete.do) changes them as the platform's PC side would.
 */
package stubs.server;

import cn.jalsavel.web.form.commoncfg.CcCommonLangForm;
import cn.jalsavel.web.form.commoncfg.CcCommonLangTypeForm;

import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import stubs.server.HttpFrontend.Reply;
import stubs.server.HttpFrontend.Request;

/**
 * 常用语。分类和常用语的所属：belongType 1 为公司（compCsId=公司ID），0 为个人（compCsId=客服ID）；
 * 常用语随所在分类的所属。每次改动记一个修改时间（按秒，严格递增），客户端同步时带上次拿到的
 * updateTime，只收到此后改过的常用语。
 */
public class CommonWordSide {

	private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	private final ServerData data;

	CommonWordSide(ServerData data) {
		this.data = data;
	}

	/**
	 * 读数据文件：commonword.&lt;公司&gt;.types=分类ID:名称[@客服ID],...（带 @ 的是该客服的个人分类），
	 * commonword.&lt;公司&gt;.&lt;常用语ID&gt;=分类ID|语言|标题|内容
	 */
	static void read(Properties p, Company company) {
		String prefix = "commonword." + company.compId + ".";
		int index = 0;
		for (String text : ServerData.split(p.getProperty(prefix + "types"))) {
			String[] pair = text.split(":", 2);
			String[] nameAndOwner = (pair.length > 1 ? pair[1] : pair[0]).split("@", 2);
			CcCommonLangTypeForm type = new CcCommonLangTypeForm();
			type.setTypeId(Integer.valueOf(pair[0].trim()));
			type.setContent(nameAndOwner[0].trim());
			type.setCompId(company.compId);
			type.setIndexNo(Integer.valueOf(index++));
			type.setLevelNo(Integer.valueOf(1));
			boolean personal = nameAndOwner.length > 1;
			type.setBelongType(Integer.valueOf(personal ? 0 : 1));
			type.setCompCsId(personal ? Integer.valueOf(nameAndOwner[1].trim()) : company.compId);
			company.wordTypes.add(type);
		}
		Date stamp = nextStamp(company);
		for (String name : p.stringPropertyNames()) {
			if (!name.startsWith(prefix) || name.equals(prefix + "types")) {
				continue;
			}
			String[] parts = p.getProperty(name).split("\\|", 4);
			CcCommonLangForm word = new CcCommonLangForm();
			word.setId(Long.valueOf(name.substring(prefix.length())));
			fill(company, word, Integer.valueOf(parts[0].trim()), parts[1].trim(), parts[2].trim(), parts[3].trim());
			company.words.add(word);
			company.wordTimes.put(word.getId(), stamp);
		}
	}

	private static void fill(Company company, CcCommonLangForm word, Integer typeId, String language, String title, String content) {
		CcCommonLangTypeForm type = typeOf(company, typeId);
		word.setTypeId(typeId);
		word.setTypeNmName(type.getContent());
		word.setBelongType(type.getBelongType());
		word.setCompCsId(type.getCompCsId());
		word.setLanguageType(language);
		word.setTitle(title);
		word.setContent(content);
	}

	private static CcCommonLangTypeForm typeOf(Company company, Integer typeId) {
		for (CcCommonLangTypeForm type : company.wordTypes) {
			if (type.getTypeId().equals(typeId)) {
				return type;
			}
		}
		throw new IllegalArgumentException("没有常用语分类 " + typeId);
	}

	/** 新的修改时间：当前时间按秒取整，不早于上一次的修改时间加一秒 */
	private static Date nextStamp(Company company) {
		long now = System.currentTimeMillis() / 1000 * 1000;
		long last = company.wordsUpdateTime.getTime() / 1000 * 1000;
		company.wordsUpdateTime = new Date(Math.max(now, last + 1000));
		return company.wordsUpdateTime;
	}

	/** 公司的和 belong 这位客服的 */
	private static boolean ownedBy(Company company, Integer belongType, Integer compCsId, Integer belong) {
		return Integer.valueOf(1).equals(belongType) ? company.compId.equals(compCsId)
				: compCsId != null && compCsId.equals(belong);
	}

	/**
	 * commonword_down（language, belong, updateTime）：{updateTime, types, words}。types 为公司和 belong 的全部分类，
	 * words 为其中该语言、在 updateTime 之后改过的常用语（没有 updateTime 时全部）；updateTime 为其中最新的修改时间。
	 */
	HashMap<String, Object> down(Company company, String language, Integer belong, String updateTime) {
		Date since = null;
		try {
			since = updateTime == null ? null : new SimpleDateFormat(TIME_PATTERN).parse(updateTime);
		} catch (ParseException e) {
			// 认不出的时间当作没有同步过
		}
		ArrayList<CcCommonLangTypeForm> types = new ArrayList<CcCommonLangTypeForm>();
		for (CcCommonLangTypeForm type : company.wordTypes) {
			if (ownedBy(company, type.getBelongType(), type.getCompCsId(), belong)) {
				types.add(type);
			}
		}
		Date latest = since;
		ArrayList<CcCommonLangForm> words = new ArrayList<CcCommonLangForm>();
		for (CcCommonLangForm word : company.words) {
			Date changed = company.wordTimes.get(word.getId());
			if (!ownedBy(company, word.getBelongType(), word.getCompCsId(), belong) || !word.getLanguageType().equals(language)) {
				continue;
			}
			if (latest == null || changed.after(latest)) {
				latest = changed;
			}
			if (since == null || changed.after(since)) {
				words.add(word);
			}
		}
		HashMap<String, Object> bean = new HashMap<String, Object>();
		bean.put("updateTime", new SimpleDateFormat(TIME_PATTERN).format(latest != null ? latest : company.wordsUpdateTime));
		bean.put("types", types);
		bean.put("words", words);
		return bean;
	}

	/**
	 * 控制接口（电脑端对常用语的改动）：/commonword/save.do（compId, id 不给为新增, typeId, language, title, content）
	 * 和 /commonword/delete.do（compId, id），答复 {returnCode, id, updateTime}
	 */
	Reply control(Request r) {
		Company company = data.getCompany(Endpoints.toInteger(r.param("compId")));
		Long id = Endpoints.toLong(r.param("id"));
		JSONObject json = new JSONObject();
		boolean save = r.path.endsWith("/save.do");
		if (!save && !r.path.endsWith("/delete.do")) {
			return Reply.status(404, "未知路径：" + r.path);
		}
		if (company == null) {
			json.put("returnCode", "fail");
			json.put("msg", "公司不存在");
			return Reply.json(json.toJSONString());
		}
		synchronized (company) {
			CcCommonLangForm word = null;
			for (Iterator<CcCommonLangForm> it = company.words.iterator(); it.hasNext();) {
				CcCommonLangForm w = it.next();
				if (w.getId().equals(id)) {
					word = w;
					if (!save) {
						it.remove();
						company.wordTimes.remove(id);
					}
				}
			}
			if (save) {
				if (word == null) {
					word = new CcCommonLangForm();
					word.setId(id != null ? id : data.nextId());
					company.words.add(word);
				}
				fill(company, word, Endpoints.toInteger(r.param("typeId")), r.param("language") != null ? r.param("language") : "zh_CN", r.param("title"), r.param("content"));
				company.wordTimes.put(word.getId(), nextStamp(company));
			} else if (word == null) {
				json.put("returnCode", "fail");
				json.put("msg", "常用语不存在");
				return Reply.json(json.toJSONString());
			}
			json.put("returnCode", "ok");
			json.put("id", word.getId());
			json.put("updateTime", new SimpleDateFormat(TIME_PATTERN).format(company.wordsUpdateTime));
		}
		return Reply.json(json.toJSONString());
	}
}
