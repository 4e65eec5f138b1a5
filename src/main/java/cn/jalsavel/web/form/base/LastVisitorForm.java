/*
 * Plain bean, not Serializable, summarising a visitor's latest activity: the last message and its
 * time, visitor and source details, app identity, message counts for each side, total visit time,
 * and the current and previous dialog and agent ids. All ids here are Strings, while
 * BaseVisitorInfoForm holds the matching ids as Long or Integer, so copying values between the two
 * needs a conversion by the caller.
 */
package cn.jalsavel.web.form.base;

import java.util.Map;

public class LastVisitorForm {
	
	private String lastWord;
	/**
	 * A String like BaseVisitorInfoForm.baseLastTime, so the stored text keeps whatever format the
	 * caller used.
	 */
	private String lastTime;
	private String type;
	private String visitorName;
	private String sourceIp;
	private String sourceProvince;
	private String appId;
	private String appName;
	private String appEdition;
	private String appVersion;
	/**
	 * Primitive ints, so an unset count reads as 0 rather than null, and a real count of 0 cannot
	 * be told apart from one never set.
	 */
	private int csSendNum;
	private int visitorSendNum;
	/**
	 * Primitive int, while BaseVisitorInfoForm.baseTotalVisitTime is a boxed Integer; copying a
	 * null from there into this setter throws NullPointerException on unboxing.
	 */
	private int totalVisitTime;
	private String recId;
	private String preRecId;
	private String visitorId;
	private String preCsId;
	
	
	public String getLastTime() {
		return lastTime;
	}
	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}
	public String getAppVersion() {
		return appVersion;
	}
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
	public String getLastWord() {
		return lastWord;
	}
	public void setLastWord(String lastWord) {
		this.lastWord = lastWord;
	}
	public String getAppEdition() {
		return appEdition;
	}
	public void setAppEdition(String appEdition) {
		this.appEdition = appEdition;
	}
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getVisitorName() {
		return visitorName;
	}
	public void setVisitorName(String visitorName) {
		this.visitorName = visitorName;
	}
	public String getSourceIp() {
		return sourceIp;
	}
	public void setSourceIp(String sourceIp) {
		this.sourceIp = sourceIp;
	}
	public String getSourceProvince() {
		return sourceProvince;
	}
	public void setSourceProvince(String sourceProvince) {
		this.sourceProvince = sourceProvince;
	}
	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public int getCsSendNum() {
		return csSendNum;
	}
	public void setCsSendNum(int csSendNum) {
		this.csSendNum = csSendNum;
	}
	public int getVisitorSendNum() {
		return visitorSendNum;
	}
	public void setVisitorSendNum(int visitorSendNum) {
		this.visitorSendNum = visitorSendNum;
	}
	public int getTotalVisitTime() {
		return totalVisitTime;
	}
	public void setTotalVisitTime(int totalVisitTime) {
		this.totalVisitTime = totalVisitTime;
	}
	public String getRecId() {
		return recId;
	}
	public void setRecId(String recId) {
		this.recId = recId;
	}
	public String getPreRecId() {
		return preRecId;
	}
	public void setPreRecId(String preRecId) {
		this.preRecId = preRecId;
	}
	public String getVisitorId() {
		return visitorId;
	}
	public void setVisitorId(String visitorId) {
		this.visitorId = visitorId;
	}
	public String getPreCsId() {
		return preCsId;
	}
	public void setPreCsId(String preCsId) {
		this.preCsId = preCsId;
	}

	public void setAll(LastVisitorForm lastVisitorForm, Map visitor) {

	}
}
