package android.jalsavel.localdb.dialog;

import android.comm.enums.ChannelTypeEnum;
import android.jalsavel.db.CustomerDbHelper;

import cn.jalsavel.web.form.android.AndroidLoginForm;
import cn.jalsavel.web.form.base.LastVisitorForm;
import cn.jalsavel.web.form.crm.CrmClientTypeForm;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.managecenter.McCompanySiteInfoForm;
import cn.jalsavel.web.form.managecenter.McDepartmentInfoForm;
import cn.jalsavel.web.form.managecenter.McMonitorCustomerForm;
import cn.jalsavel.web.form.managecenter.McVisitorCardColumnForm;
import cn.jalsavel.web.form.managecenter.McVisitorCardColumnSubForm;
import cn.jalsavel.web.form.onlinecs.OcCsVoiceInfoForm;
import cn.jalsavel.web.form.onlinecs.OcCustomerSiteAndAreaForm;
import cn.jalsavel.web.form.onlinecs.OnlineCsVersionForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoMobileForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoSubForm;
import cn.jalsavel.web.form.sdk.SdkAppCfgForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoSubForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 会话期内存数据：登录信息、当前客服与同事、手机/网页、微信、SDK 三类访客及其标识绑定。
 * 由 ServiceManager.getSyncService() 提供（实现：VisitorManager）。
 * 记录ID（recId）是各类访客的主键；访客标识（visitorId / wxId）通过绑定找到记录ID。
 */
public interface ChatSession {

	// ---------- 登录与当前客服 ----------

	void setDbHelper(CustomerDbHelper session);

	CustomerDbHelper getDbHelper();

	/** 保存登录结果，并由它初始化当前客服、部门、同事、监控客服、权限、特性和声纹信息 */
	void setLoginForm(AndroidLoginForm loginForm);

	AndroidLoginForm getLoginForm();

	/** 当前登录的客服 */
	PcCustomerInfo getCurrentCustomer();

	void setCurrentCustomer(PcCustomerInfo currentUser);

	/** 是否具备某项权限（ResponseType 名称） */
	boolean hasPermission(String response);

	/** 是否开启某项特性（FeatureFlag 名称） */
	boolean hasFeature(String feature);

	// ---------- 手机/网页访客 ----------

	void setMobileVisitors(List<TdVisitorInfoMobileForm> mobileVisitors);

	/** 保存一个访客；同一 visitorId 换了新 recId 时返回旧 recId，否则 null */
	Long saveMobileVisitor(TdVisitorInfoMobileForm visitor);

	TdVisitorInfoMobileForm updateMobileVisitor(TdVisitorInfoSubForm visitorInfo);

	/** 访客列表，不含已移出列表（removeVisitors）的访客 */
	List<TdVisitorInfoMobileForm> getMobileVisitors();

	List<TdVisitorInfoMobileForm> getActiveMobileVisitors();

	Map<Long, TdVisitorInfoMobileForm> getMobileVisitorMap();

	List<TdVisitorInfoMobileForm> getMobileVisitorsByStatus(Integer status);

	TdVisitorInfoMobileForm getMobileVisitor(Long recId);

	/** 访客标识对应的记录ID */
	Long getVisitorRecId(String visitorId);

	/** 访客标识对应的对话颜色（颜色资源ID），未设置时为 null */
	Integer getDialogColor(String visitorId);

	void setDialogColor(String visitorId, Integer color);

	/** 记录ID -> 对话颜色 */
	Map<Long, Integer> getDialogColorMap();

	/** 设置访客备注，空备注即删除 */
	void setVisitorRemark(Long recId, String remark);

	/** 访客备注 */
	String getVisitorRemark(Long recId);

	/** 把这些访客移出访客列表 */
	void removeVisitors(List<Long> recIds);

	/** 访客是否已移出访客列表 */
	boolean isVisitorRemoved(Long recId);

	/** 访客显示名称：有备注用备注，否则用访客名称；id 可为访客标识或 wxId */
	String getVisitorDisplayName(String visitorId);

	// ---------- 微信访客 ----------

	void setWxDialogs(List<WxVisitorDialogForm> wxDialogs);

	/** 保存一个微信对话；同一 wxId 换了新 recId 时返回旧 recId，否则 null */
	Long saveWxVisitor(WxVisitorDialogForm wxDialog);

	List<WxVisitorDialogForm> getWxDialogs();

	List<WxVisitorDialogForm> getWxDialogsByStatus(Integer status);

	List<WxVisitorDialogForm> getActiveWxDialogs();

	WxVisitorDialogForm getWxDialog(Long recId);

	WxVisitorDialogForm getWxDialogByWxId(String wxId);

	Map<Long, WxVisitorDialogForm> getWxDialogMap();

	Long getWxRecId(String wxId);

	void removeWxDialog(Long recId);

	void setLinkedRecId(Long oldRecId, Long newRecId);

	/** 对应的记录ID，没有时为 -1 */
	Long getLinkedRecId(Long recId);

	/** 清空"微信对话记录已下载"的标记 */
	void clearWxRecordsLoaded();

	/** 标记该记录ID的微信对话记录已下载 */
	void markWxRecordLoaded(Long recId);

	/** 该记录ID的微信对话记录是否已下载 */
	boolean isWxRecordLoaded(Long recId);

	/** 微信账号是否属于当前客服（账号为空或没有账号列表时视为属于） */
	boolean hasWeixinAccount(Long accountId);

	/** 本公司/本客服是否启用了该渠道（PC 总是启用；微信类渠道看 AF_MXCS；APP 看是否配置了 SDK 应用） */
	boolean isChannelEnabled(ChannelTypeEnum channel);

	/** 客服能否接待该渠道的访客（转接目标筛选用）；channel 为 null 时不限 */
	boolean hasChannelRight(ChannelTypeEnum channel, Integer customerId);

	// ---------- SDK 访客 ----------

	void setSdkVisitors(List<SdkTdVisitorInfoForm> sdkVisitors);

	/** 保存一个 SDK 访客；同一 visitorId 换了新 recId 时返回旧 recId，否则 null */
	Long saveSdkVisitor(SdkTdVisitorInfoForm sdkVisitor);

	SdkTdVisitorInfoForm updateSdkVisitor(SdkTdVisitorInfoSubForm visitorInfo);

	List<SdkTdVisitorInfoForm> getSdkVisitors();

	List<SdkTdVisitorInfoForm> getSdkVisitorsByStatus(Integer status);

	List<SdkTdVisitorInfoForm> getActiveSdkVisitors();

	SdkTdVisitorInfoForm getSdkVisitor(Long recId);

	SdkTdVisitorInfoForm getSdkVisitorByVisitorId(String visitorId);

	Map<Long, SdkTdVisitorInfoForm> getSdkVisitorMap();

	Long getSdkRecId(String visitorId);

	/** 清空"SDK 对话记录已下载"的标记 */
	void clearSdkRecordsLoaded();

	/** 标记该记录ID的 SDK 对话记录已下载 */
	void markSdkRecordLoaded(Long recId);

	/** 该记录ID的 SDK 对话记录是否已下载 */
	boolean isSdkRecordLoaded(Long recId);

	/** 设置访客备注名称，空值即删除 */
	void setSdkVisitorRemark(Long recId, String remark);

	/** 访客备注名称 */
	String getSdkVisitorRemark(Long recId);

	/** SDK 应用配置（按 appId） */
	SdkAppCfgForm getAppCfg(String appId);

	/** SDK 应用图标，没有时为"" */
	String getAppIcon(String appId);

	// ---------- 网站、客户类型、名片 ----------

	List<McCompanySiteInfoForm> getCompanySites();

	/** 历史记录筛选配置：{"siteCode":[{"siteId","siteName"},...]}，默认站点在前；还没有站点数据时为空对象 */
	JSONObject getFilterConfig();

	McCompanySiteInfoForm getDefaultCompanySite();

	McCompanySiteInfoForm getCompanySiteById(Integer siteId);

	List<OcCustomerSiteAndAreaForm> getOnlineCsSiteAreas();

	List<CrmClientTypeForm> getCrmClientTypes();

	CrmClientTypeForm getCrmClientTypeById(Integer typeid);

	List<McVisitorCardColumnForm> getVisitorCardColumns();

	void setVisitorCardColumns(List<McVisitorCardColumnForm> visitorCardColumns);

	List<McVisitorCardColumnSubForm> getVisitorCardSubColumns();

	void setVisitorCardSubColumns(List<McVisitorCardColumnSubForm> visitorCardSubColumns);

	// ---------- 部门与同事 ----------

	List<McDepartmentInfoForm> getDepartments();

	void setDepartments(List<McDepartmentInfoForm> departments);

	/** 同事列表，按状态 1、2、3、其他 分组排序（新列表） */
	List<PcCustomerInfo> getSortedCustomers();

	/** 可见的同事（按部门；有 AF_WEB2016 时为全部），新列表 */
	List<PcCustomerInfo> getVisibleCustomers();

	void setCustomers(List<PcCustomerInfo> customers);

	/** 按客服ID找同事 */
	PcCustomerInfo getCustomerById(Integer customerId);

	/** "账号[昵称]" */
	String getCustomerDisplayName(Integer customerId);

	String getCurrentDisplayName();

	List<McMonitorCustomerForm> getMonitorCustomerForms();

	/** 被监控的客服；未开启监控特性时为 null */
	List<PcCustomerInfo> getMonitorCustomers();

	void clearMonitorCustomers();

	void setMonitorCustomers(List<McMonitorCustomerForm> customerForms);

	/** 有未读消息的同事ID（addUnreadColleague 加入，markRead 移除） */
	Set<Integer> getUnreadColleagueIds();

	/** 记下有未读消息的同事 */
	void addUnreadColleague(Integer csId);

	/** 同事的消息标为已读，返回仍有未读消息的同事数 */
	int markRead(Integer customerId);

	// ---------- 其他 ----------

	/** 退出登录时清空会话数据 */
	void clearAll();

	/** 注销后释放登录时打开的客服数据库 */
	void release();

	/** 客服声纹信息 */
	OcCsVoiceInfoForm getVoiceInfo();

	void setVoiceInfo(OcCsVoiceInfoForm voiceInfo);

	OnlineCsVersionForm getCsVersion();

	/** 系统的默认常用消息 */
	Map<String, Object> getAppConfigMap();

	void setLastVisitors(List<LastVisitorForm> lastVisitors);

	/** 上次接待的访客 */
	List<LastVisitorForm> getLastVisitors();
}
