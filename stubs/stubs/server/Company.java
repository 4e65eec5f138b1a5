/*
 * Replacement server for local runs and tests (not part of the app): one company with its sites,
 * departments, agents and the live data the client asks for (visitors, dialogs, records,
 * leave-words, canned replies). Everything starts from the data file; the live lists
 * start empty and change only through the server's own endpoints.
 */
package stubs.server;

import cn.jalsavel.web.form.commoncfg.CcCommonLangForm;
import cn.jalsavel.web.form.commoncfg.CcCommonLangTypeForm;
import cn.jalsavel.web.form.managecenter.McCompanySiteInfoForm;
import cn.jalsavel.web.form.managecenter.McDepartmentInfoForm;
import cn.jalsavel.web.form.onlinecs.OcColleagueDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.OcLeavewordForm;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoMobileForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 公司及其数据。读写都在本对象的锁下进行（synchronized (company)）。
 */
public class Company {

	final Integer compId;
	String name;
	final List<McCompanySiteInfoForm> sites = new ArrayList<McCompanySiteInfoForm>();
	final List<McDepartmentInfoForm> depts = new ArrayList<McDepartmentInfoForm>();
	String[] features = new String[0];
	/** 登录名 -> 客服（保持数据文件中的顺序） */
	final Map<String, Agent> agents = new LinkedHashMap<String, Agent>();

	// ---------- 运行数据（数据文件不提供，初始为空） ----------
	/** 网页/手机访客会话 recId -> 访客 */
	final Map<Long, TdVisitorInfoMobileForm> visitors = new LinkedHashMap<Long, TdVisitorInfoMobileForm>();
	/** 微信会话 recId -> 会话 */
	final Map<Long, WxVisitorDialogForm> wxDialogs = new LinkedHashMap<Long, WxVisitorDialogForm>();
	/** APP(SDK) 会话 recId -> 访客 */
	final Map<Long, SdkTdVisitorInfoForm> sdkVisitors = new LinkedHashMap<Long, SdkTdVisitorInfoForm>();
	/** 网页访客的浏览轨迹：recId -> 打开过的页面（内容为标题和地址） */
	final Map<Long, List<TdDialogRecordForm>> trails = new LinkedHashMap<Long, List<TdDialogRecordForm>>();
	/** 与访客的对话记录 */
	final List<TdDialogRecordForm> records = new ArrayList<TdDialogRecordForm>();
	/** 进行中的对话：recId -> 对话（HistorySide） */
	final Map<Long, HistorySide.Dialog> dialogs = new HashMap<Long, HistorySide.Dialog>();
	/** 已结束的对话（历史记录），先结束的在前 */
	final List<HistorySide.Dialog> history = new ArrayList<HistorySide.Dialog>();
	/** 同事之间的消息（经 socket 转发的都记在这里） */
	final List<OcColleagueDialogRecordForm> colleagueRecords = new ArrayList<OcColleagueDialogRecordForm>();
	/** 同事离线时发给他的消息（811），他下次 socket 登录时送达 */
	final List<OcColleagueDialogRecordForm> offlineMessages = new ArrayList<OcColleagueDialogRecordForm>();
	/** 留言 */
	final List<OcLeavewordForm> leaveWords = new ArrayList<OcLeavewordForm>();
	/** 常用语分类和常用语 */
	final List<CcCommonLangTypeForm> wordTypes = new ArrayList<CcCommonLangTypeForm>();
	final List<CcCommonLangForm> words = new ArrayList<CcCommonLangForm>();
	/** 常用语最后修改时间（启动时间起算） */
	Date wordsUpdateTime = new Date();
	/** 常用语ID -> 修改时间 */
	final Map<Long, Date> wordTimes = new HashMap<Long, Date>();
	/** 访客名片的栏目（数据文件的 cardColumns，写法见 VisitorDetails） */
	String cardColumns;
	/** 访客名片：访客ID -> 栏目名称 -> 值 */
	final Map<String, Map<String, String>> cards = new HashMap<String, Map<String, String>>();
	/** 屏蔽名单："id:访客ID" 或 "ip:地址" -> 到期时间 */
	final Map<String, Date> shields = new HashMap<String, Date>();
	/** 微信：粉丝、记录、分组、标签、接待上限（WeixinSide） */
	final WeixinSide.Data weixin = new WeixinSide.Data();

	Company(Integer compId) {
		this.compId = compId;
	}

	public Integer getCompId() {
		return compId;
	}

	public String getName() {
		return name;
	}

	public Agent getAgent(String loginName) {
		return loginName == null ? null : agents.get(loginName);
	}

	public Agent getAgentById(Integer customerId) {
		if (customerId == null) {
			return null;
		}
		for (Agent agent : agents.values()) {
			if (customerId.equals(agent.customerId)) {
				return agent;
			}
		}
		return null;
	}

	public List<Agent> getAgents() {
		return new ArrayList<Agent>(agents.values());
	}

	/** 站点是否属于本公司 */
	boolean hasSite(Integer siteId) {
		if (siteId == null) {
			return false;
		}
		for (McCompanySiteInfoForm site : sites) {
			if (siteId.equals(site.getSiteId())) {
				return true;
			}
		}
		return false;
	}
}
