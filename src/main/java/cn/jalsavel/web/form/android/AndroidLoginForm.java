/*
 * Carries the login data for an Android client: queue limits, the agent's own record and
 * colleagues, site lists, URL properties, privilege and feature codes, connection settings and SDK
 * configs. Most members only store and return a field. Two getters are different: when the
 * features array contains "AF_WEB2016", getPcCustomerInfo and getColleagues build their results
 * from webPcCustomerInfo and webColleagues through convertCustomerInfo. They then overwrite the
 * stored field, which discards whatever the matching setter had stored. For this reason features
 * and both web fields must be set before either of those getters is read, including reads made by
 * a serializer.
 */
package cn.jalsavel.web.form.android;

import cn.jalsavel.web.form.auth.ClientJwt;
import cn.jalsavel.web.form.crm.CrmClientTypeForm;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.managecenter.McCompanySiteInfoForm;
import cn.jalsavel.web.form.managecenter.McDepartmentInfoForm;
import cn.jalsavel.web.form.managecenter.McMonitorCustomerForm;
import cn.jalsavel.web.form.managecenter.McVisitorCardColumnForm;
import cn.jalsavel.web.form.managecenter.McVisitorCardColumnSubForm;
import cn.jalsavel.web.form.n6.mc.McCustInfoForm;
import cn.jalsavel.web.form.onlinecs.OcCsVoiceInfoForm;
import cn.jalsavel.web.form.onlinecs.OcCustomerSiteAndAreaForm;
import cn.jalsavel.web.form.onlinecs.OnlineCsVersionForm;
import cn.jalsavel.web.form.sdk.SdkAppCfgForm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class AndroidLoginForm implements Serializable{

	/**
	 * Fixed stream version id; changing it makes instances serialized under the old id fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 6013131077327461720L;
	
	/**iv坐席排队饱和的会话数**/
	private Integer ivNumIngMax;
	
	/**iv访客队列中最多计次数**/
	private Integer ivNumDiaMax;
	
	/**iv一个访客多次咨询间隔时间s**/
	private Integer ivTimeRefuse;
	
	/**iv一个坐席一个访客多条进线不分配坐席间隔s**/
	private Integer ivTimeSame;
	
	/**iv一个坐席停留客户数s**/
	private Integer ivTimeStay;

	/**语音包**/
	private OcCsVoiceInfoForm voiceInfo;

	private ClientJwt clientJwt;

	private PcCustomerInfo pcCustomerInfo;

	/**
	 * Source record for getPcCustomerInfo when "AF_WEB2016" is among the features; otherwise only
	 * its own getter returns it.
	 */
	private McCustInfoForm webPcCustomerInfo;

	//客户站点关联集合
	private List<OcCustomerSiteAndAreaForm> ocCustomerSiteAndAreaForms;
	
	//客服有权限的客户站点集合
	private List<McCompanySiteInfoForm> mcCompanySiteInfoForm;
	
	/**
	 * Held by reference: the setter stores the given instance and the getter returns that same
	 * instance.
	 */
	private Properties urlProperties;
	
	private String[] privileges;
	
	/**
	 * Feature codes; when this is null, or has no "AF_WEB2016", getPcCustomerInfo and
	 * getColleagues return whatever their setters stored.
	 */
	private String[] features;
	
	//系统支持的终端类型
	private List<CrmClientTypeForm> clientTypeForms;
	
	private Map<String,Object> defCode;
	
	/**
	 * The reference may be null, but once set its own getters apply their fallbacks for any fields
	 * left unset.
	 */
	private AndroidCsCustomeForm csCustomeForm;
	
	private OnlineCsVersionForm onlineCsVersionForm;
	
	private List<McDepartmentInfoForm> depts;
	
	private List<PcCustomerInfo> colleagues;


	/**
	 * Source list for getColleagues under "AF_WEB2016"; it must be non-null then, because the loop
	 * iterates it directly.
	 */
	private List<McCustInfoForm> webColleagues;
	
	private List<McMonitorCustomerForm> mcMonitorCustomerForms;

	private List<McVisitorCardColumnForm> mcVisitorCardColumnForms;
	
	private List<McVisitorCardColumnSubForm> mcVisitorCardColumnSubForms;

	private List<Long> wxAccounts; //微信账户


	//SDK使用
	private List<SdkAppCfgForm> sdkAppCfgs;
	//微服务标志
	private Boolean microService;
	
	
	public Integer getIvNumIngMax() {
		return ivNumIngMax;
	}

	public void setIvNumIngMax(Integer ivNumIngMax) {
		this.ivNumIngMax = ivNumIngMax;
	}

	public Integer getIvNumDiaMax() {
		return ivNumDiaMax;
	}

	public void setIvNumDiaMax(Integer ivNumDiaMax) {
		this.ivNumDiaMax = ivNumDiaMax;
	}

	public Integer getIvTimeRefuse() {
		return ivTimeRefuse;
	}

	public void setIvTimeRefuse(Integer ivTimeRefuse) {
		this.ivTimeRefuse = ivTimeRefuse;
	}

	public Integer getIvTimeSame() {
		return ivTimeSame;
	}

	public void setIvTimeSame(Integer ivTimeSame) {
		this.ivTimeSame = ivTimeSame;
	}

	public Integer getIvTimeStay() {
		return ivTimeStay;
	}

	public void setIvTimeStay(Integer ivTimeStay) {
		this.ivTimeStay = ivTimeStay;
	}

	public OcCsVoiceInfoForm getVoiceInfo() {
		return voiceInfo;
	}

	public void setVoiceInfo(OcCsVoiceInfoForm voiceInfo) {
		this.voiceInfo = voiceInfo;
	}

	public PcCustomerInfo getPcCustomerInfo() {

		// The null check must come first, since Arrays.asList fails on a null array; asList only
		// wraps the array so contains can test membership.
		if (features != null && Arrays.asList(features).contains("AF_WEB2016")) {
			// Rebuilt and assigned on every call under the flag, so the value from
			// setPcCustomerInfo is lost after the first read; webPcCustomerInfo must be non-null
			// here because the conversion reads its properties directly.
			pcCustomerInfo = convertCustomerInfo(webPcCustomerInfo);
		}
		return pcCustomerInfo;
	}

	/**
	 * Copies eleven values from the web record into a new PcCustomerInfo: custId becomes
	 * customerId and the other ten keep their names; any further PcCustomerInfo properties keep
	 * whatever a new instance starts with.
	 */
	private PcCustomerInfo convertCustomerInfo(McCustInfoForm webPcCustomerInfo) {
		PcCustomerInfo pcCustomerInfo = new PcCustomerInfo();
		pcCustomerInfo.setCustomerId(webPcCustomerInfo.getCustId());
		pcCustomerInfo.setLoginName(webPcCustomerInfo.getLoginName());
		pcCustomerInfo.setLoginCode(webPcCustomerInfo.getLoginCode());
		pcCustomerInfo.setPassword(webPcCustomerInfo.getPassword());
		pcCustomerInfo.setUserName(webPcCustomerInfo.getUserName());
		pcCustomerInfo.setNickName(webPcCustomerInfo.getNickName());
		pcCustomerInfo.setCompId(webPcCustomerInfo.getCompId());
		pcCustomerInfo.setSignature(webPcCustomerInfo.getSignature());
		pcCustomerInfo.setStatus(webPcCustomerInfo.getStatus());
		pcCustomerInfo.setMobileStatus(webPcCustomerInfo.getMobileStatus());
		pcCustomerInfo.setMobileType(webPcCustomerInfo.getMobileType());
		return pcCustomerInfo;
	}

	public void setPcCustomerInfo(PcCustomerInfo pcCustomerInfo) {
		this.pcCustomerInfo = pcCustomerInfo;
	}

	public List<OcCustomerSiteAndAreaForm> getOcCustomerSiteAndAreaForms() {
		return ocCustomerSiteAndAreaForms;
	}

	public void setOcCustomerSiteAndAreaForms(List<OcCustomerSiteAndAreaForm> ocCustomerSiteAndAreaForms) {
		this.ocCustomerSiteAndAreaForms = ocCustomerSiteAndAreaForms;
	}

	public List<McCompanySiteInfoForm> getMcCompanySiteInfoForm() {
		return mcCompanySiteInfoForm;
	}

	public void setMcCompanySiteInfoForm(List<McCompanySiteInfoForm> mcCompanySiteInfoForm) {
		this.mcCompanySiteInfoForm = mcCompanySiteInfoForm;
	}

	public Properties getUrlProperties() {
		return urlProperties;
	}

	public void setUrlProperties(Properties urlProperties) {
		this.urlProperties = urlProperties;
	}

	public String[] getPrivileges() {
		return privileges;
	}

	public void setPrivileges(String[] privileges) {
		this.privileges = privileges;
	}

	public String[] getFeatures() {
		return features;
	}

	public void setFeatures(String[] features) {
		this.features = features;
	}

	public List<CrmClientTypeForm> getClientTypeForms() {
		return clientTypeForms;
	}

	public void setClientTypeForms(List<CrmClientTypeForm> clientTypeForms) {
		this.clientTypeForms = clientTypeForms;
	}

	public AndroidCsCustomeForm getCsCustomeForm() {
		return csCustomeForm;
	}

	public void setCsCustomeForm(AndroidCsCustomeForm csCustomeForm) {
		this.csCustomeForm = csCustomeForm;
	}

	public OnlineCsVersionForm getOnlineCsVersionForm() {
		return onlineCsVersionForm;
	}

	public void setOnlineCsVersionForm(OnlineCsVersionForm onlineCsVersionForm) {
		this.onlineCsVersionForm = onlineCsVersionForm;
	}

	public List<McDepartmentInfoForm> getDepts() {
		return depts;
	}

	public void setDepts(List<McDepartmentInfoForm> depts) {
		this.depts = depts;
	}

	public List<PcCustomerInfo> getColleagues() {

		// Same feature test as getPcCustomerInfo, with the same null-first ordering.
		if (features != null && Arrays.asList(features).contains("AF_WEB2016")) {
			// A fresh list is built on every call, so repeated reads create new converted objects
			// instead of reusing earlier ones. Example: features {"AF_WEB2016"} and two web
			// colleagues yield a new two-element list; with features null, the method returns
			// whatever setColleagues stored, possibly null.
			colleagues = new ArrayList<>();
			// Output order follows webColleagues, and an empty source gives an empty list, not
			// null.
			for (McCustInfoForm webColleague : webColleagues) {
				PcCustomerInfo vPcCustomerInfo = convertCustomerInfo(webColleague);
				colleagues.add(vPcCustomerInfo);
			}

		}
		return colleagues;
	}

	public void setColleagues(List<PcCustomerInfo> colleagues) {
		this.colleagues = colleagues;
	}


	public List<McMonitorCustomerForm> getMcMonitorCustomerForms() {
		return mcMonitorCustomerForms;
	}

	public void setMcMonitorCustomerForms(List<McMonitorCustomerForm> mcMonitorCustomerForms) {
		this.mcMonitorCustomerForms = mcMonitorCustomerForms;
	}

	public List<McVisitorCardColumnForm> getMcVisitorCardColumnForms() {
		return mcVisitorCardColumnForms;
	}

	public void setMcVisitorCardColumnForms(
			List<McVisitorCardColumnForm> mcVisitorCardColumnForms) {
		this.mcVisitorCardColumnForms = mcVisitorCardColumnForms;
	}

	public List<McVisitorCardColumnSubForm> getMcVisitorCardColumnSubForms() {
		return mcVisitorCardColumnSubForms;
	}

	public void setMcVisitorCardColumnSubForms(
			List<McVisitorCardColumnSubForm> mcVisitorCardColumnSubForms) {
		this.mcVisitorCardColumnSubForms = mcVisitorCardColumnSubForms;
	}

	public Map<String, Object> getDefCode() {
		return defCode;
	}

	public void setDefCode(Map<String, Object> defCode) {
		this.defCode = defCode;
	}

	public List<Long> getWxAccounts() {
		return wxAccounts;
	}

	public void setWxAccounts(List<Long> wxAccounts) {
		this.wxAccounts = wxAccounts;
	}

	public McCustInfoForm getWebPcCustomerInfo() {
		return webPcCustomerInfo;
	}

	public void setWebPcCustomerInfo(McCustInfoForm webPcCustomerInfo) {
		this.webPcCustomerInfo = webPcCustomerInfo;
	}

	public List<McCustInfoForm> getWebColleagues() {
		return webColleagues;
	}

	public void setWebColleagues(List<McCustInfoForm> webColleagues) {
		this.webColleagues = webColleagues;
	}

	public List<SdkAppCfgForm> getSdkAppCfgs() {
		return sdkAppCfgs;
	}

	public void setSdkAppCfgs(List<SdkAppCfgForm> sdkAppCfgs) {
		this.sdkAppCfgs = sdkAppCfgs;
	}

	public Boolean getMicroService() {
		return microService;
	}

	public void setMicroService(Boolean microService) {
		this.microService = microService;
	}

	public ClientJwt getClientJwt() {
		return clientJwt;
	}

	public void setClientJwt(ClientJwt clientJwt) {
		this.clientJwt = clientJwt;
	}
}
