/*
 * Replacement server for local runs and tests (not part of the app): what the agent sets for
 * himself from the Myself tab. Editing his info (mc_customerInfo_updateOnly), binding devices to
 * dynamic passwords and their codes (oc_dypsw_*, getBindInfo.do; login_http checks the code),
 * advice received (give_advice), and the files the app opens from here: the terms and privacy
 * pages, and the update package that the version answer links to.
 */
package stubs.server;

import cn.jalsavel.web.form.onlinecs.OcDynamicPasswordBindsForm;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import stubs.server.HttpFrontend.Reply;
import stubs.server.HttpFrontend.Request;

/**
 * 客服自己的设置：个人信息、动态密码绑定、意见反馈，以及客户端打开的本地网页和安装包。
 */
public class AgentSettings {

	/** 动态口令：30 秒一步，6 位（RFC 6238，HMAC-SHA1） */
	private static final int STEP_SECONDS = 30;
	private static final int DIGITS = 6;
	private static final String BASE32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

	/** 本地网页：路径 -> 标题 */
	private static final Map<String, String> PAGES = new LinkedHashMap<String, String>();
	static {
		PAGES.put("/member_terms.html", "会员服务条款");
		PAGES.put("/privacy_policy.html", "法律声明及隐私权政策");
	}

	/** 安装包在文件服务器上的路径前缀 */
	private static final String APK_PATH = "/apk/";

	/** 一台设备在一个公司的绑定 */
	private static class Bind {
		final Agent agent;
		final String deviceId;
		final String key;

		Bind(Agent agent, String deviceId, String key) {
			this.agent = agent;
			this.deviceId = deviceId;
			this.key = key;
		}
	}

	private final ReplacementServer server;
	private final ServerData data;
	private final SecureRandom random = new SecureRandom();
	/** 公司ID/设备ID -> 绑定 */
	private final Map<String, Bind> binds = new LinkedHashMap<String, Bind>();
	/** 收到的意见反馈：每条为 {compId, customerId, content, contact, version, time} */
	private final List<Map<String, Object>> advices = new ArrayList<Map<String, Object>>();

	AgentSettings(ReplacementServer server, ServerData data) {
		this.server = server;
		this.data = data;
	}

	/** 本类的请求的答复；不是本类的请求时为 null */
	Reply dispatch(Request r, Endpoints endpoints) {
		String path = r.path;
		if ("/onlinecs/dynamicpassword/getBindInfo.do".equals(path)) {
			return bindInfo(r);
		}
		if (PAGES.containsKey(path)) {
			return page(path);
		}
		if (path.startsWith(APK_PATH) && path.endsWith(".apk")) {
			return updatePackage(path.substring(APK_PATH.length(), path.length() - 4));
		}
		String key = UrlTable.keyOf(path);
		boolean mine = "mc_customerInfo_updateOnly".equals(key) || "give_advice".equals(key)
				|| (key != null && key.startsWith("oc_dypsw_"));
		if (!mine) {
			return null;
		}
		Agent agent = endpoints.sessionAgent(r);
		if (agent == null) {
			return Reply.code(Endpoints.LOGIN_INVALID);
		}
		if ("mc_customerInfo_updateOnly".equals(key)) {
			return updateInfo(agent, r.param("key"), r.param("value"));
		}
		if ("give_advice".equals(key)) {
			return advice(agent, r);
		}
		String deviceId = Endpoints.trim(r.param("deviceId"));
		Integer compId = Endpoints.toInteger(r.param("compId"));
		if (deviceId == null || (compId != null && !compId.equals(agent.company.compId))) {
			return Reply.code(Endpoints.FAILED);
		}
		if ("oc_dypsw_bind".equals(key)) {
			return bind(agent, deviceId, r.param("deviceName"));
		}
		if ("oc_dypsw_unbind".equals(key)) {
			synchronized (binds) {
				Bind bind = binds.get(bindKey(agent.company, deviceId));
				if (bind != null && bind.agent != agent) {
					return Reply.code(Endpoints.NO_PERMISSION);
				}
				binds.remove(bindKey(agent.company, deviceId));
			}
			return Reply.code(Endpoints.OK);
		}
		if ("oc_dypsw_syncTime".equals(key)) {
			return Reply.message(Endpoints.OK, new Date());
		}
		if ("oc_dypsw_getCode".equals(key)) {
			Bind bind;
			synchronized (binds) {
				bind = binds.get(bindKey(agent.company, deviceId));
			}
			if (bind == null || bind.agent != agent) {
				return Reply.code(Endpoints.FAILED);
			}
			return Reply.message(Endpoints.OK, code(bind.key, System.currentTimeMillis() / 1000L / STEP_SECONDS));
		}
		return Reply.status(501, "未实现的接口：" + key);
	}

	// ---------- 个人信息 ----------

	/** 修改一个字段（key, value）；昵称不能为空 */
	private Reply updateInfo(Agent agent, String field, String value) {
		String text = value == null ? "" : value.trim();
		synchronized (agent.company) {
			if ("nickName".equals(field) && text.length() > 0) {
				agent.nickName = text;
			} else if ("signature".equals(field)) {
				agent.signature = text.length() == 0 ? null : text;
			} else {
				return Reply.code(Endpoints.FAILED);
			}
		}
		HttpFrontend.log("个人信息 " + agent.loginName + " " + field + "=" + text);
		return Reply.code(Endpoints.OK);
	}

	// ---------- 意见反馈 ----------

	private Reply advice(Agent agent, Request r) {
		String content = Endpoints.trim(r.param("content"));
		if (content == null) {
			return Reply.code(Endpoints.FAILED);
		}
		Map<String, Object> advice = new HashMap<String, Object>();
		advice.put("compId", agent.company.compId);
		advice.put("customerId", agent.customerId);
		advice.put("content", content);
		advice.put("contact", Endpoints.trim(r.param("contact")));
		advice.put("version", r.param("version"));
		advice.put("time", new Date());
		synchronized (advices) {
			advices.add(advice);
			HttpFrontend.log("意见反馈（第 " + advices.size() + " 条）来自 " + agent.loginName + "：" + content);
		}
		return Reply.code(Endpoints.OK);
	}

	// ---------- 动态密码 ----------

	private static String bindKey(Company company, String deviceId) {
		return company.compId + "/" + deviceId;
	}

	/** 绑定本设备：新的口令密钥（Base32）；设备已被同事绑定时不行 */
	private Reply bind(Agent agent, String deviceId, String deviceName) {
		byte[] secret = new byte[20];
		random.nextBytes(secret);
		Bind bind = new Bind(agent, deviceId, base32(secret));
		synchronized (binds) {
			Bind old = binds.get(bindKey(agent.company, deviceId));
			if (old != null && old.agent != agent) {
				return Reply.code(Endpoints.FAILED);
			}
			binds.put(bindKey(agent.company, deviceId), bind);
		}
		HttpFrontend.log("动态密码绑定 " + agent.loginName + " 设备 " + deviceId + "（" + deviceName + "）");
		return Reply.message(Endpoints.OK, bindForm(agent.company, bind));
	}

	private static OcDynamicPasswordBindsForm bindForm(Company company, Bind bind) {
		OcDynamicPasswordBindsForm form = new OcDynamicPasswordBindsForm();
		form.setCompId(company.compId);
		form.setDeviceId(bind.deviceId);
		form.setDynamicKey(bind.key);
		return form;
	}

	/** 设备的绑定信息（compId, deviceId），没有绑定时为空表单 */
	private Reply bindInfo(Request r) {
		Company company = data.getCompany(Endpoints.toInteger(r.param("compId")));
		String deviceId = Endpoints.trim(r.param("deviceId"));
		if (company == null) {
			return Reply.code(Endpoints.COMPANY_NOT_FOUND);
		}
		Bind bind;
		synchronized (binds) {
			bind = binds.get(bindKey(company, deviceId));
		}
		return Reply.message(Endpoints.OK, bind == null ? new OcDynamicPasswordBindsForm() : bindForm(company, bind));
	}

	/**
	 * 登录时的动态密码：客服绑定了设备时，须是其中一台当前（前后各一步内）的口令；没有绑定而数据文件
	 * 给了固定的动态密码时须是它。返回 0 表示通过，否则为结果码（1263 没填，1262 不对）。
	 */
	int checkDynamicNumber(Agent agent, String number) {
		List<String> keys = new ArrayList<String>();
		synchronized (binds) {
			for (Bind bind : binds.values()) {
				if (bind.agent == agent) {
					keys.add(bind.key);
				}
			}
		}
		if (keys.isEmpty() && agent.dynamicNumber == null) {
			return 0;
		}
		if (number == null) {
			return Endpoints.DYNAMIC_PASSWORD_REQUIRED;
		}
		if (keys.isEmpty()) {
			return agent.dynamicNumber.equals(number) ? 0 : Endpoints.WRONG_DYNAMIC_PASSWORD;
		}
		long counter = System.currentTimeMillis() / 1000L / STEP_SECONDS;
		for (String key : keys) {
			for (long c = counter - 1; c <= counter + 1; c++) {
				if (code(key, c).equals(number)) {
					return 0;
				}
			}
		}
		return Endpoints.WRONG_DYNAMIC_PASSWORD;
	}

	/** 第 counter 步的口令 */
	static String code(String key, long counter) {
		byte[] message = new byte[8];
		for (int i = 7; i >= 0; i--) {
			message[i] = (byte) (counter & 0xff);
			counter >>>= 8;
		}
		byte[] hash;
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(unbase32(key), "HmacSHA1"));
			hash = mac.doFinal(message);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		int offset = hash[hash.length - 1] & 0x0f;
		int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
				| ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
		String otp = String.valueOf(binary % 1000000);
		while (otp.length() < DIGITS) {
			otp = "0" + otp;
		}
		return otp;
	}

	private static String base32(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		int buffer = 0;
		int bits = 0;
		for (byte b : bytes) {
			buffer = (buffer << 8) | (b & 0xff);
			bits += 8;
			while (bits >= 5) {
				sb.append(BASE32.charAt((buffer >> (bits - 5)) & 31));
				bits -= 5;
			}
		}
		if (bits > 0) {
			sb.append(BASE32.charAt((buffer << (5 - bits)) & 31));
		}
		return sb.toString();
	}

	private static byte[] unbase32(String text) {
		byte[] out = new byte[text.length() * 5 / 8];
		int buffer = 0;
		int bits = 0;
		int index = 0;
		for (char c : text.toCharArray()) {
			buffer = (buffer << 5) | BASE32.indexOf(c);
			bits += 5;
			if (bits >= 8) {
				out[index++] = (byte) (buffer >> (bits - 8));
				bits -= 8;
			}
		}
		return out;
	}

	// ---------- 网页和安装包 ----------

	/** 本服务器上的一页说明，写明它来自哪里 */
	private Reply page(String path) {
		String title = PAGES.get(path);
		StringBuilder html = new StringBuilder();
		html.append("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>").append(title).append("</title></head><body>");
		html.append("<h1>").append(title).append("</h1>");
		html.append("<p>本页由本地替换服务器 ").append(server.getHttpUrl()).append(" 提供，适用于它的");
		html.append(data.getCompanies().size()).append(" 个测试公司：");
		for (Company company : data.getCompanies()) {
			html.append(" ").append(company.getName()).append("（").append(company.getCompId()).append("）");
		}
		html.append("。</p></body></html>");
		return Reply.content(html.toString(), "text/html;charset=UTF-8");
	}

	/** 版本答复里的下载地址：数据文件给了就用它，否则是本服务器上最新版本的安装包 */
	String updateLink() {
		if (data.updateLink != null) {
			return data.updateLink;
		}
		return data.latestVersion == null ? null
				: server.getHttpUrl() + UrlTable.CTX_FILE + APK_PATH + "client-" + data.latestVersion + ".apk";
	}

	/** 安装包：只有最新版本的 */
	private Reply updatePackage(String name) {
		if (data.latestVersion == null || !name.equals("client-" + data.latestVersion)) {
			return Reply.status(404, "没有这个安装包：" + name);
		}
		String text = "本地替换服务器的安装包，版本 " + data.latestVersion + "：" + (data.updateInfo == null ? "" : data.updateInfo);
		return Reply.content(text, "application/vnd.android.package-archive");
	}
}
