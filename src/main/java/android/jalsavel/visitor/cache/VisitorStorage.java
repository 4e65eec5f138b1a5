package android.jalsavel.visitor.cache;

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
import cn.jalsavel.web.form.sdk.SdkAppCfgForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 访客缓存（VisitorManager 之下的存储层，实现：VisitorCache）。
 */
public interface VisitorStorage {

	// ---------- 登录信息 ----------

	/** 保存登录信息，并从中取出当前客服、部门、同事、监控客服、权限、特性和声纹信息 */
	void setLoginForm(AndroidLoginForm loginForm);

	AndroidLoginForm getLoginForm();

	PcCustomerInfo getCurrentCustomer();

	void setCurrentCustomer(PcCustomerInfo pcCustomer);

	/** 是否有某项权限 */
	boolean hasPermission(String privilege);

	/** 是否有某个特性标识 */
	boolean hasFeature(String feature);

	/** 访客名称的序号后缀，如 "-3"；每次调用加一，clearAll 后从 1 重新开始 */
	String getVisitorNameSuffix();

	// ---------- 手机/网页访客 ----------

	void setMobileVisitors(List<TdVisitorInfoMobileForm> list);

	void saveMobileVisitor(TdVisitorInfoMobileForm info);

	/** 访客列表，不含 markRemovedFromList 移出的记录ID */
	List<TdVisitorInfoMobileForm> getMobileVisitors();

	Map<Long, TdVisitorInfoMobileForm> getMobileVisitorMap();

	TdVisitorInfoMobileForm getMobileVisitor(Long recId);

	void removeMobileVisitor(Long recId);

	void putVisitorRecId(String visitorId, Long recId);

	Long getVisitorRecId(String visitorId);

	/** 把记录ID移出访客列表 */
	void markRemovedFromList(Long recId);

	/** 记录ID重新回到访客列表（保存或更新访客时调用） */
	void restoreToList(Long recId);

	/** 记录ID是否已移出访客列表 */
	boolean isRemovedFromList(Long recId);

	/** 访客标识对应的颜色资源ID */
	Integer getDialogColor(String visitorId);

	void setDialogColor(String visitorId, Integer color);

	/** 记录ID -> 颜色资源ID */
	Map<Long, Integer> getDialogColorMap();

	/** 访客备注，空备注即删除 */
	void setVisitorRemark(Long recId, String remark);

	String getVisitorRemark(Long recId);

	// ---------- 微信访客 ----------

	void setWxDialogs(List<WxVisitorDialogForm> list);

	void saveWxDialog(WxVisitorDialogForm info);

	List<WxVisitorDialogForm> getWxDialogs();

	WxVisitorDialogForm getWxDialog(Long recId);

	Map<Long, WxVisitorDialogForm> getWxDialogMap();

	Long getWxRecId(String wxId);

	void putWxRecId(String wxId, Long recId);

	void removeWxDialog(Long recId);

	void setLinkedRecId(Long mainRecId, Long linkedRecId);

	/** 对应的记录ID，不存在时返回 -1 */
	Long getLinkedRecId(Long mainRecId);

	/** 清空"微信对话记录已下载"的记录ID */
	void clearWxRecordsLoaded();

	/** 记下微信对话记录已下载的记录ID */
	void markWxRecordLoaded(Long recId);

	/** 微信对话记录是否已下载 */
	boolean isWxRecordLoaded(Long recId);

	/** 微信账号是否属于当前客服 */
	boolean hasWeixinAccount(Long wxAccountId);

	// ---------- SDK 访客 ----------

	void setSdkVisitors(List<SdkTdVisitorInfoForm> list);

	void saveSdkVisitor(SdkTdVisitorInfoForm info);

	List<SdkTdVisitorInfoForm> getSdkVisitors();

	SdkTdVisitorInfoForm getSdkVisitor(Long recId);

	/** 按访客标识逐个查找 */
	SdkTdVisitorInfoForm findSdkVisitor(String visitorId);

	Map<Long, SdkTdVisitorInfoForm> getSdkVisitorMap();

	Long getSdkRecId(String visitorId);

	void putSdkRecId(String visitorId, Long recId);

	/** 删除 SDK 访客 */
	void discardSdkVisitor(Long recId);

	/** 清空"SDK 对话记录已下载"的记录ID */
	void clearSdkRecordsLoaded();

	/** 记下 SDK 对话记录已下载的记录ID */
	void markSdkRecordLoaded(Long recId);

	/** SDK 对话记录是否已下载 */
	boolean isSdkRecordLoaded(Long recId);

	/** 访客备注名称，空值即删除 */
	void setSdkVisitorRemark(Long recId, String note);

	String getSdkVisitorRemark(Long recId);

	SdkAppCfgForm getAppCfg(String appId);

	// ---------- 登录信息中的列表 ----------

	List<McCompanySiteInfoForm> getCompanySites();

	List<OcCustomerSiteAndAreaForm> getOnlineCsSiteAreas();

	List<CrmClientTypeForm> getCrmClientTypes();

	List<McVisitorCardColumnForm> getVisitorCardColumns();

	void setVisitorCardColumns(List<McVisitorCardColumnForm> columns);

	List<McVisitorCardColumnSubForm> getVisitorCardSubColumns();

	void setVisitorCardSubColumns(List<McVisitorCardColumnSubForm> columnSubForms);

	List<McDepartmentInfoForm> getDepartments();

	void setDepartments(List<McDepartmentInfoForm> departments);

	/** 同事列表 */
	List<PcCustomerInfo> getCustomers();

	void setCustomers(List<PcCustomerInfo> colleagues);

	List<McMonitorCustomerForm> getMonitorCustomerForms();

	void setMonitorCustomers(List<McMonitorCustomerForm> monitorCustomers);

	// ---------- 有未读消息的同事 ----------

	Set<Integer> getUnreadColleagueIds();

	void addUnreadColleague(Integer csId);

	/** 移除该同事ID，返回剩余数量 */
	int markColleagueRead(Integer csId);

	// ---------- 其他 ----------

	/** 清空登录信息与手机访客相关缓存 */
	void clearAll();

	OcCsVoiceInfoForm getVoiceInfo();

	void setVoiceInfo(OcCsVoiceInfoForm voiceInfo);

	OnlineCsVersionForm getCsVersion();

	/** 系统的默认常用消息 */
	Map<String, Object> getAppConfigMap();

	void setLastVisitors(List<LastVisitorForm> founds);

	List<LastVisitorForm> getLastVisitors();
}
