/*
 * Carries a narrower login data set than AndroidLoginForm. The agent record and colleagues stay
 * typed as McCustInfoForm, and the getters convert nothing based on features. There are no queue
 * limits, site-and-area list, department or monitoring lists, JWT, WeChat or SDK fields. Every
 * member only stores or returns its field, so the order in which setters are called does not
 * matter.
 */
package cn.jalsavel.web.form.android;

import cn.jalsavel.web.form.crm.CrmClientTypeForm;
import cn.jalsavel.web.form.managecenter.McCompanySiteInfoForm;
import cn.jalsavel.web.form.managecenter.McVisitorCardColumnForm;
import cn.jalsavel.web.form.managecenter.McVisitorCardColumnSubForm;
import cn.jalsavel.web.form.n6.mc.McCustInfoForm;
import cn.jalsavel.web.form.onlinecs.OcCsVoiceInfoForm;
import cn.jalsavel.web.form.onlinecs.OnlineCsVersionForm;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class AndroidLoginFormN6 implements Serializable{

	/**
	 * Fixed stream version id; changing it makes instances serialized under the old id fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -7634601124955589655L;

	/**语音包**/
	private OcCsVoiceInfoForm voiceInfo;

	/**
	 * Same name as in AndroidLoginForm but typed McCustInfoForm, and the getter returns it exactly
	 * as stored.
	 */
	private McCustInfoForm pcCustomerInfo;
	
	//客服有权限的客户站点集合
	private List<McCompanySiteInfoForm> mcCompanySiteInfoForm;
	
	/**
	 * Held by reference: the setter stores the given instance and the getter returns that same
	 * instance.
	 */
	private Properties urlProperties;
	
	private String[] privileges;
	
	/**
	 * Only stored and returned here; unlike AndroidLoginForm, no getter in this class checks these
	 * codes.
	 */
	private String[] features;
	
	//系统支持的终端类型
	private List<CrmClientTypeForm> clientTypeForms;
	
	/**
	 * Values are typed Object, so readers must cast each entry to the type they expect.
	 */
	private Map<String,Object> defCode;
	
	/**
	 * Its getters fill in fallbacks for unset settings, but this reference itself may still be
	 * null.
	 */
	private AndroidCsCustomeForm csCustomeForm;
	
	private OnlineCsVersionForm onlineCsVersionForm;

	private List<McCustInfoForm> colleagues;

	private List<McVisitorCardColumnForm> mcVisitorCardColumnForms;
	
	private List<McVisitorCardColumnSubForm> mcVisitorCardColumnSubForms;

	public OcCsVoiceInfoForm getVoiceInfo() {
		return voiceInfo;
	}

	public void setVoiceInfo(OcCsVoiceInfoForm voiceInfo) {
		this.voiceInfo = voiceInfo;
	}

	public McCustInfoForm getPcCustomerInfo() {
		return pcCustomerInfo;
	}

	public void setPcCustomerInfo(McCustInfoForm pcCustomerInfo) {
		this.pcCustomerInfo = pcCustomerInfo;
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

	/**
	 * Returns the list given to setColleagues; changes made through the returned list show up in
	 * this form.
	 */
	public List<McCustInfoForm> getColleagues() {
		return colleagues;
	}

	public void setColleagues(List<McCustInfoForm> colleagues) {
		this.colleagues = colleagues;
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
}
