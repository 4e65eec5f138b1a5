/*
 * Replacement server for local runs and tests (not part of the app): the HTTP endpoints. The
 * log-in steps (getLoginUrlUnify, updateversion, login_http, soundVerify, logout) and the keyed
 * calls the client makes once logged in; every answer is computed from ServerData.
 */
package stubs.server;

import cn.jalsavel.socket.common.SocketConstant;
import cn.jalsavel.web.form.android.AndroidCsCustomeForm;
import cn.jalsavel.web.form.android.AndroidLoginForm;
import cn.jalsavel.web.form.auth.ClientJwt;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.crm.CrmClientTypeForm;
import cn.jalsavel.web.form.forum.ForumSoundForm;
import cn.jalsavel.web.form.generalmanage.GmCsErrorLogForm;
import cn.jalsavel.web.form.generalmanage.GmServerMgrForm;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.managecenter.McCompanySiteInfoForm;
import cn.jalsavel.web.form.managecenter.McDepartmentInfoForm;
import cn.jalsavel.web.form.managecenter.McVisitorCardColumnForm;
import cn.jalsavel.web.form.managecenter.McVisitorCardColumnSubForm;
import cn.jalsavel.web.form.n6.mc.McCustInfoForm;
import cn.jalsavel.web.form.onlinecs.OcColleagueDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.OcCsVoiceInfoForm;
import cn.jalsavel.web.form.onlinecs.OcCustomerSiteAndAreaForm;
import cn.jalsavel.web.form.onlinecs.OnlineCsVersionForm;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoMobileForm;
import cn.jalsavel.web.form.sdk.SdkAppCfgForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import stubs.server.HttpFrontend.Reply;
import stubs.server.HttpFrontend.Request;

/**
 * HTTP 接口。结果码（res/raw/zh）：8 成功，1250 公司不存在，1251 用户名不存在，1252 密码错误，1253 账号停用，
 * 1257 版本过低，1259 没有权限，1260 登录已失效，1262 动态密码错误，1263 请输入动态密码，
 * 1701 声纹验证失败，1702 尚未注册声纹，14 操作失败。
 */
public class Endpoints {

	public static final int OK = 8;
	public static final int FAILED = 14;
	public static final int COMPANY_NOT_FOUND = 1250;
	public static final int USER_NOT_FOUND = 1251;
	public static final int WRONG_PASSWORD = 1252;
	public static final int ACCOUNT_DISABLED = 1253;
	public static final int VERSION_INVALID = 1257;
	public static final int NO_PERMISSION = 1259;
	public static final int LOGIN_INVALID = 1260;
	public static final int WRONG_DYNAMIC_PASSWORD = 1262;
	public static final int DYNAMIC_PASSWORD_REQUIRED = 1263;
	public static final int VOICE_FAILED = 1701;
	public static final int VOICE_NOT_REGISTERED = 1702;

	/** 访客状态：已离开 */
	private static final int VISITOR_LEFT = 6;

	private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/** 本服务器实现了的接口键（其余键有地址，但答复 501） */
	private static final Set<String> IMPLEMENTED = new HashSet<String>();
	static {
		String[] keys = { "logout_http", "core_updateversion", "ms_detect_login_pc", "cs_check_lc", "cs_cus_errorlog",
				"pc_ci_update", "android_syndl_down", "android_syndl_down_mobile", "cs_syndl_down_sdk", "cs_syndl_down_wx",
				"down_visitorinfo", "down_visitorinfo_mobile", "down_visitorinfo_refresh", "down_visitorinfo_reconn",
				"get_visitorRecord", "get_lastvisitors", "commonword_down", "oc_lw_query", "oc_lw_queryByPage",
				"oc_lw_delete", "oc_lw_detail", "oc_lw_deal", "sound_register", "sound_remove", "down_colleagueinfo_refresh",
				"oc_vc_sendimg", "oc_vc_sendvoice", "oc_msg_revoke" };
		Collections.addAll(IMPLEMENTED, keys);
		Collections.addAll(IMPLEMENTED, VisitorDetails.KEYS);
		Collections.addAll(IMPLEMENTED, HistorySide.KEYS);
		Collections.addAll(IMPLEMENTED, WeixinSide.KEYS);
		Collections.addAll(IMPLEMENTED, SdkSide.KEYS);
	}

	private final ReplacementServer server;
	private final ServerData data;
	private final CfsStats stats;
	private final CommonWordSide words;
	private final VisitorDetails visitorDetails;
	private final AgentSettings settings;
	final LeaveWordSide leaveWords;
	private final RecommendSide recommends;
	private final HistorySide history = new HistorySide();
	private final Date startTime = new Date();

	Endpoints(ReplacementServer server, ServerData data) {
		this.server = server;
		this.data = data;
		this.stats = new CfsStats();
		this.words = new CommonWordSide(data);
		this.visitorDetails = new VisitorDetails(server);
		this.settings = new AgentSettings(server, data);
		this.leaveWords = new LeaveWordSide(data);
		this.recommends = new RecommendSide(server, data);
	}

	Reply dispatch(Request r) throws Exception {
		String path = r.path;
		Reply own = settings.dispatch(r, this);
		if (own != null) {
			return own;
		}
		if ("/manage/getLoginUrlUnify.do".equals(path)) {
			return getLoginUrl(r);
		}
		if ("/onlinecs/updateversion.do".equals(path)) {
			return Reply.message(OK, versionForm(r.param("version")));
		}
		if ("/android/login_http.do".equals(path)) {
			return loginHttp(r);
		}
		if ("/android/soundVerify.do".equals(path)) {
			return soundVerify(r);
		}
		if ("/android/logout.do".equals(path)) {
			return logout(r);
		}
		if (path.endsWith("/statinstall.php")) {
			return statInstall(r);
		}
		if (VisitorDetails.SHIELD_PATH.equals(path)) {
			return visitorDetails.shield(sessionAgent(r), r);
		}
		if (path.startsWith(WeixinSide.FILE_PATH)) {
			return server.getSocket().weixin.file(path);
		}
		if (path.startsWith(SdkSide.FILE_PATH)) {
			return server.getSocket().sdk.file(path);
		}
		if (path.startsWith(VisitorControl.PREFIX)) {
			return server.getSocket().visitors.handle(path.substring(VisitorControl.PREFIX.length()), r);
		}
		if (path.startsWith(ChatSide.UPLOAD_PATH)) {
			return server.getChat().file(path);
		}
		if (path.startsWith("/mobile/")) {
			return stats.handle(path, sessionAgent(r));
		}
		if ("/stat/stat.html".equals(path)) {
			return Reply.html(CfsStats.CHART_PAGE);
		}
		if (path.startsWith(RecommendSide.PREFIX)) {
			return recommends.handle(r);
		}
		if (path.startsWith("/commonword/")) {
			return words.control(r);
		}
		String key = UrlTable.keyOf(path);
		if (key != null) {
			if (!IMPLEMENTED.contains(key)) {
				HttpFrontend.log("未实现的接口：" + key);
				return Reply.status(501, "未实现的接口：" + key);
			}
			return callKey(key, r);
		}
		HttpFrontend.log("未知路径：" + r.path);
		return Reply.status(404, "未知路径：" + r.path);
	}

	// =====================================================================================
	// 登录步骤
	// =====================================================================================

	/** 1. 按公司编号给出各服务器地址 */
	private Reply getLoginUrl(Request r) {
		Company company = data.getCompany(toInteger(r.param("compId")));
		if (company == null) {
			return Reply.code(COMPANY_NOT_FOUND);
		}
		HashMap<String, Object> bean = new HashMap<String, Object>();
		bean.put("loginCompId", company.compId);
		bean.put("loginForm", serverForm());
		bean.put("centerDomain", server.getHttpUrl() + UrlTable.CTX_CENTER);
		return Reply.message(OK, bean);
	}

	GmServerMgrForm serverForm() {
		String base = server.getHttpUrl();
		GmServerMgrForm form = new GmServerMgrForm();
		form.setServerId(Integer.valueOf(1));
		form.setServerName("本地替换服务器");
		form.setStatus(Integer.valueOf(1));
		form.setLoginDomain(base + UrlTable.CTX_CORE);
		form.setChatDomain(base + UrlTable.CTX_BS);
		form.setFileDomain(base + UrlTable.CTX_FILE);
		form.setCfsDomain(base + UrlTable.CTX_CFS);
		form.setUrlCoreHis(base + UrlTable.CTX_CORE_HIS);
		form.setHisDomain(base + UrlTable.CTX_CORE_HIS);
		form.setUrlCore(base + UrlTable.CTX_CORE);
		form.setUrlBs(base + UrlTable.CTX_BS);
		form.setUrlFile(base + UrlTable.CTX_FILE);
		form.setUrlCfs(base + UrlTable.CTX_CFS);
		// 没有备用主机
		form.setSpareHostDomain("");
		form.setSocketServerIp(server.getHost());
		form.setSocketServerPort(Integer.valueOf(server.getSocketPort()));
		form.setUrlSocket(server.getHost() + ":" + server.getSocketPort());
		return form;
	}

	/** 2. 版本检查：1 继续，2 有新版本，3 版本已作废 */
	OnlineCsVersionForm versionForm(String version) {
		OnlineCsVersionForm form = new OnlineCsVersionForm();
		int type = data.isBelowMinimum(version) ? 3 : (data.isBelowLatest(version) ? 2 : 1);
		form.setVersionRespType(Integer.valueOf(type));
		form.setVersionName(data.latestVersion != null ? data.latestVersion : version);
		form.setUpdateLink(settings.updateLink());
		form.setUpdateInfo(data.updateInfo);
		form.setInstallLink(settings.updateLink());
		form.setPubDate(startTime);
		form.setIsPublish(Boolean.TRUE);
		form.setIfUpdateAll(Boolean.valueOf(data.minVersion != null));
		return form;
	}

	/** 3. 用户名密码登录 */
	private Reply loginHttp(Request r) {
		Company company = data.getCompany(toInteger(r.param("compId")));
		if (company == null) {
			return Reply.code(COMPANY_NOT_FOUND);
		}
		synchronized (company) {
			Agent agent = company.getAgent(trim(r.param("loginName")));
			if (agent == null) {
				return Reply.code(USER_NOT_FOUND);
			}
			if (agent.disabled) {
				return Reply.code(ACCOUNT_DISABLED);
			}
			if (!agent.password.equals(r.param("password") == null ? "" : r.param("password"))) {
				return Reply.code(WRONG_PASSWORD);
			}
			if (data.isBelowMinimum(r.param("curVersion"))) {
				return Reply.code(VERSION_INVALID);
			}
			int dynamicCode = settings.checkDynamicNumber(agent, trim(r.param("dynamicNumber")));
			if (dynamicCode != 0) {
				return Reply.code(dynamicCode);
			}
			startSession(agent);
			HttpFrontend.log("登录成功 " + company.compId + "/" + agent.loginName + " loginCode=" + agent.loginCode);
			return Reply.message(OK, loginForm(agent, r.param("curVersion")));
		}
	}

	private void startSession(Agent agent) {
		agent.loginCode = data.newLoginCode();
		agent.loginTime = new Date();
	}

	/** 声纹登录：上传录音，认出是哪位客服 */
	private Reply soundVerify(Request r) {
		byte[] clip = r.firstFile();
		if (clip == null || clip.length == 0) {
			return Reply.code(VOICE_FAILED);
		}
		Agent agent = findVoiceOwner(clip);
		if (agent == null) {
			return Reply.code(anyVoiceprint() ? VOICE_FAILED : VOICE_NOT_REGISTERED);
		}
		synchronized (agent.company) {
			if (agent.disabled) {
				return Reply.code(ACCOUNT_DISABLED);
			}
			startSession(agent);
			HashMap<String, Object> bean = new HashMap<String, Object>();
			bean.put("GmServerMgrForm", serverForm());
			bean.put("AndroidLoginForm", loginForm(agent, r.param("curVersion")));
			HttpFrontend.log("声纹登录成功 " + agent.company.compId + "/" + agent.loginName);
			return Reply.message(OK, bean);
		}
	}

	/**
	 * 录音的主人：与某位客服注册时的录音完全相同的，就是他；否则全服务器只有一位客服注册了声纹时是他；
	 * 分不出来时为 null。
	 */
	private Agent findVoiceOwner(byte[] clip) {
		String digest = Agent.digest(clip);
		List<Agent> registered = new ArrayList<Agent>();
		for (Company company : data.getCompanies()) {
			synchronized (company) {
				for (Agent agent : company.agents.values()) {
					if (!agent.voiceprint) {
						continue;
					}
					if (agent.voiceSample != null && digest.equals(Agent.digest(agent.voiceSample))) {
						return agent;
					}
					registered.add(agent);
				}
			}
		}
		return registered.size() == 1 ? registered.get(0) : null;
	}

	private boolean anyVoiceprint() {
		for (Company company : data.getCompanies()) {
			synchronized (company) {
				for (Agent agent : company.agents.values()) {
					if (agent.voiceprint) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/** 登出（compId, customerId）：客服离线，关闭他的 socket 连接 */
	private Reply logout(Request r) {
		Integer compId = toInteger(r.param("compId"));
		Company company = data.getCompany(compId);
		if (company == null) {
			return Reply.code(COMPANY_NOT_FOUND);
		}
		Agent agent;
		synchronized (company) {
			agent = company.getAgentById(toInteger(r.param("customerId")));
		}
		if (agent == null) {
			return Reply.code(USER_NOT_FOUND);
		}
		endSession(agent);
		return Reply.code(OK);
	}

	private void endSession(Agent agent) {
		synchronized (agent.company) {
			agent.loginCode = null;
		}
		server.getSocket().logoutAgent(agent);
		HttpFrontend.log("登出 " + agent.company.compId + "/" + agent.loginName);
	}

	/** 登录结果：客户端登录后需要的全部数据 */
	AndroidLoginForm loginForm(Agent agent, String curVersion) {
		Company company = agent.company;
		AndroidLoginForm form = new AndroidLoginForm();
		form.setPcCustomerInfo(agent.toPcCustomerInfo(true));
		form.setWebPcCustomerInfo(agent.toMcCustInfo(true));
		List<PcCustomerInfo> colleagues = new ArrayList<PcCustomerInfo>();
		List<McCustInfoForm> webColleagues = new ArrayList<McCustInfoForm>();
		for (Agent other : company.agents.values()) {
			if (other != agent && !other.disabled) {
				colleagues.add(other.toPcCustomerInfo(false));
				webColleagues.add(other.toMcCustInfo(false));
			}
		}
		form.setColleagues(colleagues);
		form.setWebColleagues(webColleagues);
		form.setDepts(new ArrayList<McDepartmentInfoForm>(company.depts));
		List<McCompanySiteInfoForm> sites = new ArrayList<McCompanySiteInfoForm>(company.sites);
		form.setMcCompanySiteInfoForm(sites);
		List<OcCustomerSiteAndAreaForm> siteLinks = new ArrayList<OcCustomerSiteAndAreaForm>();
		for (McCompanySiteInfoForm site : sites) {
			OcCustomerSiteAndAreaForm link = new OcCustomerSiteAndAreaForm();
			link.setCustomerId(agent.customerId);
			link.setSiteId(site.getSiteId());
			siteLinks.add(link);
		}
		form.setOcCustomerSiteAndAreaForms(siteLinks);
		form.setUrlProperties(UrlTable.buildProperties());
		form.setPrivileges(agent.privileges.clone());
		form.setFeatures(company.features.clone());
		form.setCsCustomeForm(customeForm());
		form.setOnlineCsVersionForm(versionForm(curVersion));
		form.setMcMonitorCustomerForms(ColleagueSide.monitorForms(agent));
		form.setMcVisitorCardColumnForms(new ArrayList<McVisitorCardColumnForm>());
		form.setMcVisitorCardColumnSubForms(new ArrayList<McVisitorCardColumnSubForm>());
		form.setClientTypeForms(new ArrayList<CrmClientTypeForm>());
		form.setDefCode(new HashMap<String, Object>());
		form.setSdkAppCfgs(new ArrayList<SdkAppCfgForm>());
		// 微信会话不带公众号ID，不按公众号区分
		form.setWxAccounts(new ArrayList<Long>());
		if (agent.voiceprint) {
			OcCsVoiceInfoForm voice = new OcCsVoiceInfoForm();
			voice.setUpdateTime(agent.voiceTime);
			form.setVoiceInfo(voice);
		}
		ClientJwt jwt = new ClientJwt();
		jwt.setToken(agent.loginCode);
		form.setClientJwt(jwt);
		form.setMicroService(Boolean.FALSE);
		return form;
	}

	/** socket 心跳与重连设置 */
	private AndroidCsCustomeForm customeForm() {
		AndroidCsCustomeForm form = new AndroidCsCustomeForm();
		form.setHbSecondsPerTime(Integer.valueOf(20000));
		form.setHbMissTimesReconnect(Integer.valueOf(3));
		form.setHbReadTimeoutOpen(Boolean.FALSE);
		form.setHbReadTimeoutSecond(Integer.valueOf(65));
		form.setHbIsSendErrorToHttp(Boolean.FALSE);
		form.setHbAutoCloseChannel(Boolean.TRUE);
		form.setReAutoConnectTimes(Integer.valueOf(53));
		form.setReConnectePerSecond(Integer.valueOf(3));
		form.setReIncreSecondPerWave(Integer.valueOf(0));
		form.setReReconnTimeOut(Integer.valueOf(20000));
		form.setSynEnabled(Boolean.FALSE);
		form.setSynRequestRate(Integer.valueOf(180000));
		form.setMsgCTVTimeOutSeconds(Integer.valueOf(5));
		form.setMsgCTVTimeOutSecondsTol(Integer.valueOf(35));
		form.setMsgCTVTimeOutShowEnabled(Boolean.FALSE);
		return form;
	}

	/** 安装统计：按设备 MAC 记一次 */
	private Reply statInstall(Request r) {
		int count;
		synchronized (data) {
			String mac = trim(r.param("mac"));
			if (mac != null) {
				data.installs.add(mac);
			}
			count = data.installs.size();
		}
		JSONObject json = new JSONObject();
		json.put("returnCode", "ok");
		json.put("count", Integer.valueOf(count));
		return Reply.json(json.toJSONString());
	}

	// =====================================================================================
	// 登录后的接口（地址带 ?ksLoginCode=..&ksLoginName=..&ksCompId=..）
	// =====================================================================================

	/** 由登录校验参数找到已登录的客服，登录码不对时为 null */
	Agent sessionAgent(Request r) {
		Company company = data.getCompany(toInteger(r.param("ksCompId")));
		String code = r.param("ksLoginCode");
		if (company == null || code == null) {
			return null;
		}
		synchronized (company) {
			Agent agent = company.getAgent(r.param("ksLoginName"));
			return agent != null && code.equals(agent.loginCode) ? agent : null;
		}
	}

	private Reply callKey(String key, Request r) throws Exception {
		Agent agent = sessionAgent(r);
		if ("cs_cus_errorlog".equals(key)) {
			return errorLog(agent, r);
		}
		if (agent == null) {
			return Reply.code(LOGIN_INVALID);
		}
		if (VisitorDetails.handles(key)) {
			return visitorDetails.handle(key, agent, r);
		}
		if (HistorySide.handles(key)) {
			return history.handle(key, agent, r);
		}
		if (WeixinSide.handles(key)) {
			return server.getSocket().weixin.handle(key, agent, r);
		}
		if (SdkSide.handles(key)) {
			return server.getSocket().sdk.handle(key, agent, r);
		}
		Company company = agent.company;
		if ("logout_http".equals(key)) {
			endSession(agent);
			return Reply.code(OK);
		}
		if ("cs_check_lc".equals(key)) {
			return Reply.code(OK);
		}
		if ("core_updateversion".equals(key)) {
			return Reply.message(OK, versionForm(r.param("version")));
		}
		if ("pc_ci_update".equals(key)) {
			return changePassword(agent, r);
		}
		if ("ms_detect_login_pc".equals(key)) {
			HashMap<String, Object> bean = new HashMap<String, Object>();
			synchronized (company) {
				bean.put("loginedPc", Boolean.valueOf(agent.loggedInOnPc));
			}
			return Reply.message(OK, bean);
		}
		if ("sound_register".equals(key)) {
			return soundRegister(agent, r);
		}
		if ("oc_vc_sendimg".equals(key) || "oc_vc_sendvoice".equals(key)) {
			return server.getChat().upload(agent, r, "oc_vc_sendvoice".equals(key));
		}
		if ("oc_msg_revoke".equals(key)) {
			return server.getChat().revoke(agent, r);
		}
		if ("sound_remove".equals(key)) {
			synchronized (company) {
				agent.voiceprint = false;
				agent.voiceSample = null;
				agent.voiceTime = null;
				agent.pendingClips.clear();
			}
			return Reply.code(OK);
		}
		synchronized (company) {
			if ("down_visitorinfo_refresh".equals(key)) {
				return Reply.message(OK, visitorSnapshot(agent));
			}
			if ("down_colleagueinfo_refresh".equals(key)) {
				return Reply.message(OK, ColleagueSide.colleagues(agent));
			}
			if ("down_visitorinfo".equals(key) || "android_syndl_down".equals(key)) {
				return Reply.message(OK, activeList(company.visitors, null));
			}
			if ("down_visitorinfo_mobile".equals(key) || "android_syndl_down_mobile".equals(key)) {
				return Reply.message(OK, activeList(company.visitors, idSet(r.param("recIds"))));
			}
			if ("cs_syndl_down_wx".equals(key)) {
				return Reply.message(OK, activeList(company.wxDialogs, idSet(r.param("recIds"))));
			}
			if ("cs_syndl_down_sdk".equals(key)) {
				return Reply.message(OK, activeList(company.sdkVisitors, idSet(r.param("recIds"))));
			}
			if ("down_visitorinfo_reconn".equals(key)) {
				return Reply.message(OK, missedRecords(agent, parseTime(r.param("lastTime"))));
			}
			if ("get_visitorRecord".equals(key)) {
				return Reply.message(OK, recordsOf(company, toLong(r.param("recId"))));
			}
			if ("get_lastvisitors".equals(key)) {
				return Reply.json(lastVisitors(agent).toJSONString());
			}
			if ("commonword_down".equals(key)) {
				return Reply.message(OK, words.down(company, r.param("language"), toInteger(r.param("belong")), r.param("updateTime")));
			}
			if (key.startsWith("oc_lw_")) {
				return leaveWords.handle(key, agent, r);
			}
		}
		return Reply.status(501, "未实现的接口：" + key);
	}

	/** 客户端错误日志：登录前上传的也收下 */
	private Reply errorLog(Agent agent, Request r) {
		GmCsErrorLogForm log = new GmCsErrorLogForm();
		log.setId(data.nextId());
		if (agent != null) {
			log.setCompId(agent.company.compId);
			log.setCustomerId(agent.customerId);
		}
		log.setCsType(r.param("csType"));
		log.setCsVersion(r.param("csVersion"));
		log.setStackInfo(r.param("stackInfo"));
		log.setErrorCode(toInteger(r.param("errorCode")));
		log.setErrorSrc(r.param("errorSrc"));
		log.setRemark(r.param("remark"));
		log.setErrorTime(new Date());
		synchronized (data) {
			data.errorLogs.add(log);
		}
		HttpFrontend.log("客户端错误日志 errorCode=" + log.getErrorCode());
		return Reply.code(OK);
	}

	/** 修改密码（oldPassword, password1, password2） */
	private Reply changePassword(Agent agent, Request r) {
		String oldPassword = r.param("oldPassword");
		String password1 = r.param("password1");
		String password2 = r.param("password2");
		synchronized (agent.company) {
			if (!agent.password.equals(oldPassword == null ? "" : oldPassword)) {
				return Reply.code(WRONG_PASSWORD);
			}
			if (password1 == null || password1.length() == 0 || !password1.equals(password2)) {
				return Reply.code(FAILED);
			}
			agent.password = password1;
		}
		return Reply.code(OK);
	}

	/**
	 * 声纹注册：每次上传一段录音，带 canRegiest=true 的一段完成注册。
	 * 答复 {soundInfo: ForumSoundForm}：speechCode 0 表示录音可用，registerCode 0 表示注册成功，
	 * oldName 为已用同一段声音注册的另一位客服。
	 */
	private Reply soundRegister(Agent agent, Request r) {
		byte[] clip = r.firstFile();
		ForumSoundForm sound = new ForumSoundForm();
		boolean usable = clip != null && clip.length > 0;
		sound.setSpeechCode(Integer.valueOf(usable ? 0 : 1));
		sound.setPersonCode(Integer.valueOf(usable ? 0 : 1));
		if (usable) {
			Agent owner = findExactVoiceOwner(clip);
			if (owner != null && owner != agent) {
				sound.setOldName(owner.getDisplayName());
			}
		}
		synchronized (agent.company) {
			if (usable) {
				agent.pendingClips.add(clip);
			}
			boolean finish = "true".equalsIgnoreCase(trim(r.param("canRegiest")));
			if (finish && usable) {
				agent.voiceprint = true;
				agent.voiceSample = clip;
				agent.voiceTime = new Date();
				agent.pendingClips.clear();
				sound.setRegisterCode(Integer.valueOf(0));
				sound.setVerify(Boolean.TRUE);
				sound.setUpdateTime(agent.voiceTime);
			} else {
				sound.setRegisterCode(Integer.valueOf(1));
			}
		}
		HashMap<String, Object> bean = new HashMap<String, Object>();
		bean.put("soundInfo", sound);
		return Reply.message(OK, bean);
	}

	private Agent findExactVoiceOwner(byte[] clip) {
		String digest = Agent.digest(clip);
		for (Company company : data.getCompanies()) {
			synchronized (company) {
				for (Agent agent : company.agents.values()) {
					if (agent.voiceprint && agent.voiceSample != null && digest.equals(Agent.digest(agent.voiceSample))) {
						return agent;
					}
				}
			}
		}
		return null;
	}

	// ---------- 访客与对话 ----------

	/**
	 * down_visitorinfo_refresh：{TdVisitorInfoForm, WxVisitorDialogForm, SdkVisitorInfoForm: recId -> 属性表,
	 * McMonitorCustomerForm: 监控关系}，只含没有离开的会话。
	 */
	private HashMap<String, Object> visitorSnapshot(Agent agent) {
		Company company = agent.company;
		HashMap<String, Object> bean = new HashMap<String, Object>();
		bean.put("TdVisitorInfoForm", propertyMaps(company.visitors));
		bean.put("WxVisitorDialogForm", propertyMaps(company.wxDialogs));
		bean.put("SdkVisitorInfoForm", propertyMaps(company.sdkVisitors));
		bean.put("McMonitorCustomerForm", ColleagueSide.monitorForms(agent));
		return bean;
	}

	private <T extends BaseVisitorInfoForm> HashMap<Long, HashMap<String, Object>> propertyMaps(Map<Long, T> forms) {
		HashMap<Long, HashMap<String, Object>> result = new HashMap<Long, HashMap<String, Object>>();
		for (Map.Entry<Long, T> entry : forms.entrySet()) {
			if (isActive(entry.getValue())) {
				result.put(entry.getKey(), toPropertyMap(entry.getValue()));
			}
		}
		return result;
	}

	private <T extends BaseVisitorInfoForm> ArrayList<T> activeList(Map<Long, T> forms, Set<Long> ids) {
		ArrayList<T> list = new ArrayList<T>();
		for (Map.Entry<Long, T> entry : forms.entrySet()) {
			if (ids == null ? isActive(entry.getValue()) : ids.contains(entry.getKey())) {
				list.add(entry.getValue());
			}
		}
		return list;
	}

	private static boolean isActive(BaseVisitorInfoForm form) {
		Integer status = null;
		if (form instanceof TdVisitorInfoMobileForm) {
			status = ((TdVisitorInfoMobileForm) form).getCurStatus();
		} else if (form instanceof SdkTdVisitorInfoForm) {
			status = ((SdkTdVisitorInfoForm) form).getCurStatus();
		} else if (form instanceof WxVisitorDialogForm) {
			status = form.getBaseCurStatus();
		}
		return status == null || status.intValue() != VISITOR_LEFT;
	}

	/** 表单的可读属性（不含 class），值为 null 的也放进去 */
	static HashMap<String, Object> toPropertyMap(Object bean) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		try {
			BeanInfo info = Introspector.getBeanInfo(bean.getClass(), Object.class);
			for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
				Method getter = pd.getReadMethod();
				if (getter != null) {
					map.put(pd.getName(), getter.invoke(bean));
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("读取 " + bean.getClass().getName() + " 的属性出错", e);
		}
		return map;
	}

	/** 断线期间：本客服对话中 lastTime 之后的记录，同事在 lastTime 之后发给他的消息 */
	private HashMap<String, Object> missedRecords(Agent agent, Date since) {
		Company company = agent.company;
		ArrayList<TdDialogRecordForm> records = new ArrayList<TdDialogRecordForm>();
		for (TdDialogRecordForm record : company.records) {
			if (isAfter(record.getAddTime(), since) && isAgentDialog(company, agent, record)) {
				records.add(record);
			}
		}
		ArrayList<OcColleagueDialogRecordForm> colleagues = new ArrayList<OcColleagueDialogRecordForm>();
		for (OcColleagueDialogRecordForm record : company.colleagueRecords) {
			if (agent.customerId.equals(record.getReceiverId()) && isAfter(record.getSendTime(), since)) {
				colleagues.add(record);
			}
		}
		HashMap<String, Object> bean = new HashMap<String, Object>();
		bean.put("TdDialogRecordForm", records);
		bean.put("OcColleagueDialogRecordForm", colleagues);
		return bean;
	}

	private static boolean isAfter(Date time, Date since) {
		return since == null || (time != null && time.after(since));
	}

	private static boolean isAgentDialog(Company company, Agent agent, TdDialogRecordForm record) {
		if (agent.customerId.equals(record.getCustomerId())) {
			return true;
		}
		TdVisitorInfoMobileForm visitor = company.visitors.get(record.getRecId());
		return visitor != null && agent.customerId.equals(visitor.getCurCsId());
	}

	private ArrayList<TdDialogRecordForm> recordsOf(Company company, Long recId) {
		ArrayList<TdDialogRecordForm> list = new ArrayList<TdDialogRecordForm>();
		if (recId == null) {
			return list;
		}
		for (TdDialogRecordForm record : company.records) {
			if (recId.equals(record.getRecId())) {
				list.add(record);
			}
		}
		Collections.sort(list, new Comparator<TdDialogRecordForm>() {
			public int compare(TdDialogRecordForm a, TdDialogRecordForm b) {
				return compareDates(a.getAddTime(), b.getAddTime());
			}
		});
		return list;
	}

	/**
	 * 最近联系过的访客（JSON 列表）：本客服对话过的会话，各取最后一条记录，最近的在前。
	 */
	private JSONArray lastVisitors(Agent agent) {
		Company company = agent.company;
		Map<Long, TdDialogRecordForm> last = new LinkedHashMap<Long, TdDialogRecordForm>();
		Map<Long, int[]> counts = new HashMap<Long, int[]>();
		for (TdDialogRecordForm record : company.records) {
			if (record.getRecId() == null || !isAgentDialog(company, agent, record)) {
				continue;
			}
			TdDialogRecordForm prev = last.get(record.getRecId());
			if (prev == null || compareDates(record.getAddTime(), prev.getAddTime()) >= 0) {
				last.put(record.getRecId(), record);
			}
			int[] n = counts.get(record.getRecId());
			if (n == null) {
				n = new int[2];
				counts.put(record.getRecId(), n);
			}
			// recType 1 访客发的，2 客服发的
			if (record.getRecType() != null && record.getRecType().intValue() == 1) {
				n[1]++;
			} else if (record.getRecType() != null && record.getRecType().intValue() == 2) {
				n[0]++;
			}
		}
		List<TdDialogRecordForm> ordered = new ArrayList<TdDialogRecordForm>(last.values());
		Collections.sort(ordered, new Comparator<TdDialogRecordForm>() {
			public int compare(TdDialogRecordForm a, TdDialogRecordForm b) {
				return compareDates(b.getAddTime(), a.getAddTime());
			}
		});
		SimpleDateFormat fmt = new SimpleDateFormat(TIME_PATTERN);
		JSONArray array = new JSONArray();
		for (TdDialogRecordForm record : ordered) {
			TdVisitorInfoMobileForm visitor = company.visitors.get(record.getRecId());
			JSONObject json = new JSONObject();
			json.put("recId", String.valueOf(record.getRecId()));
			json.put("visitorId", visitor != null ? visitor.getVisitorId() : record.getVisitorId());
			json.put("visitorName", visitor != null ? visitor.getVisitorName() : null);
			json.put("sourceIp", visitor != null ? visitor.getSourceIp() : null);
			json.put("sourceProvince", visitor != null ? visitor.getSourceProvince() : null);
			json.put("lastWord", record.getRecContent());
			json.put("lastTime", record.getAddTime() != null ? fmt.format(record.getAddTime()) : null);
			json.put("type", "web");
			int[] n = counts.get(record.getRecId());
			json.put("csSendNum", Integer.valueOf(n[0]));
			json.put("visitorSendNum", Integer.valueOf(n[1]));
			json.put("totalVisitTime", Integer.valueOf(visitor != null && visitor.getTotalVisitTime() != null
					? visitor.getTotalVisitTime().intValue() : 0));
			if (visitor != null && visitor.getPreCsId() != null) {
				json.put("preCsId", String.valueOf(visitor.getPreCsId()));
			}
			array.add(json);
		}
		return array;
	}

	static boolean hasPrivilege(Agent agent, String name) {
		for (String p : agent.privileges) {
			if (p.equals(name)) {
				return true;
			}
		}
		return false;
	}

	// =====================================================================================
	// 工具
	// =====================================================================================

	static int compareDates(Date a, Date b) {
		if (a == null) {
			return b == null ? 0 : -1;
		}
		return b == null ? 1 : a.compareTo(b);
	}

	/** 逗号分隔的编号，空时为 null */
	static Set<Long> idSet(String text) {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		Set<Long> ids = new HashSet<Long>();
		for (String part : ServerData.split(text)) {
			Long id = toLong(part);
			if (id != null) {
				ids.add(id);
			}
		}
		return ids;
	}

	/** 时间：毫秒数、yyyy-MM-dd HH:mm:ss(.S)、yyyy-MM-dd 或 Date.toString() 的格式；认不出为 null */
	static Date parseTime(String text) {
		String t = trim(text);
		if (t == null) {
			return null;
		}
		if (t.matches("\\d{10,}")) {
			return new Date(Long.parseLong(t));
		}
		String[] patterns = { "yyyy-MM-dd HH:mm:ss.S", TIME_PATTERN, "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };
		for (String pattern : patterns) {
			try {
				SimpleDateFormat fmt = new SimpleDateFormat(pattern);
				fmt.setLenient(false);
				return fmt.parse(t);
			} catch (ParseException e) {
				// 试下一种
			}
		}
		try {
			return new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(t);
		} catch (ParseException e) {
			return null;
		}
	}

	static String trim(String text) {
		return ServerData.trimToNull(text);
	}

	static Integer toInteger(String text) {
		String t = trim(text);
		if (t == null) {
			return null;
		}
		try {
			return Integer.valueOf(t);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static Long toLong(String text) {
		String t = trim(text);
		if (t == null) {
			return null;
		}
		try {
			return Long.valueOf(t);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static int intOr(String text, int def) {
		Integer v = toInteger(text);
		return v == null ? def : v.intValue();
	}

	/** SocketConstant.OnlineCsType 的序号，认不出为 null */
	static Integer csTypeOrdinal(String csType) {
		if (csType == null) {
			return null;
		}
		try {
			return Integer.valueOf(SocketConstant.OnlineCsType.valueOf(csType).ordinal());
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
