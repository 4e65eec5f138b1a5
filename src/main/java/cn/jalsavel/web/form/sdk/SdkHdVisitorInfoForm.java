package cn.jalsavel.web.form.sdk;

import java.io.Serializable;
import java.util.Date;

/**
 * This is a plain serializable bean with no base class. Many fields share names with
 * SdkTdVisitorInfoForm, but nothing in this class keeps the two forms in step.
 */
public class SdkHdVisitorInfoForm implements Serializable{
	/**
	 * The id is fixed so that serialized instances stay readable after compatible edits. Change it
	 * only to reject older serialized data.
	 */
	private static final long serialVersionUID = -1158094891028934541L;
	private Long recId;
	private String visitorId;
	private String visitorName;
	private Integer curStatus;
	private Integer compId;
	/**
	 * appEdition, appName, appVersion, appSys and appDevice are free text. This class applies no
	 * length or format limits to them.
	 */
	private String appId; 
	private String appEdition; // 版本
	private String appName;
	private String appVersion;
	private String requestType;  // 广告入口
	private String endType;
	private String dialogType;
	/**
	 * The Date setters keep the caller's object itself, and the getters hand out that same object.
	 * Mutating a Date obtained either way alters this form's value.
	 */
	private Date firstVisitTime;
	private Date curVisitTime;
	private Date curEndTime;
	private Integer firstCsId;
	private Integer curCsId;
	/**
	 * joinCsIds is a single String, while firstCsId and curCsId are single Integers. No format is
	 * parsed or checked here.
	 */
	private String joinCsIds;
	private String sourceProvince;
	private String sourceIp;
	/**
	 * totalVisitTime, responseTime and diaLong are Integers with no unit conversion in this class.
	 * A null means unset, not zero, so sums must check for null before unboxing.
	 */
	private Integer totalVisitTime;
	private String questionId;
	private String groupId;
	/**
	 * The pre* fields are set one by one with no cross-check. Any of them can be null while the
	 * others are filled.
	 */
	private Long preRecId;
	private String preDialogId;
	private Date preVisitTime;
	private Date preDialogTime;
	private Integer preCsId;
	private String serviceEvaluate;
	private Integer cusTypeId;
	private String appSys;
	private String appDevice;
	private String remark;
	private Integer responseTime; // 平均响应时间(秒)
	/**
	 * Both counters start as null rather than 0. Check for null before adding or comparing them as
	 * numbers.
	 */
	private Integer visitorSendNum; // 客户发送信息条数
	private Integer csSendNum; // 客服发送信息条数
	private Integer diaLong;
	private String userAgent;

	public Long getRecId() {
		return recId;
	}
	public void setRecId(Long recId) {
		this.recId = recId;
	}
	public String getVisitorId() {
		return visitorId;
	}
	public void setVisitorId(String visitorId) {
		this.visitorId = visitorId;
	}
	public String getVisitorName() {
		return visitorName;
	}
	public void setVisitorName(String visitorName) {
		this.visitorName = visitorName;
	}
	public Integer getCurStatus() {
		return curStatus;
	}
	public void setCurStatus(Integer curStatus) {
		this.curStatus = curStatus;
	}
	public Integer getCompId() {
		return compId;
	}
	public void setCompId(Integer compId) {
		this.compId = compId;
	}
	/**
	 * @return the appId
	 */
	public String getAppId() {
		return appId;
	}
	/**
	 * @param appId the appId to set
	 */
	public void setAppId(String appId) {
		this.appId = appId;
	}
	/**
	 * @return the appEdition
	 */
	public String getAppEdition() {
		return appEdition;
	}
	/**
	 * @param appEdition the appEdition to set
	 */
	public void setAppEdition(String appEdition) {
		this.appEdition = appEdition;
	}
	/**
	 * @return the appName
	 */
	public String getAppName() {
		return appName;
	}
	/**
	 * @param appName the appName to set
	 */
	public void setAppName(String appName) {
		this.appName = appName;
	}
	/**
	 * @return the appVersion
	 */
	public String getAppVersion() {
		return appVersion;
	}
	/**
	 * @param appVersion the appVersion to set
	 */
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
	public String getRequestType() {
		return requestType;
	}
	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}
	
	/**
	 * @return the endType
	 */
	public String getEndType() {
		return endType;
	}
	/**
	 * @param endType the endType to set
	 */
	public void setEndType(String endType) {
		this.endType = endType;
	}
	/**
	 * @return the dialogType
	 */
	public String getDialogType() {
		return dialogType;
	}
	/**
	 * @param dialogType the dialogType to set
	 */
	public void setDialogType(String dialogType) {
		this.dialogType = dialogType;
	}
	/**
	 * @return the firstVisitTime
	 */
	public Date getFirstVisitTime() {
		return firstVisitTime;
	}
	/**
	 * @param firstVisitTime the firstVisitTime to set
	 */
	public void setFirstVisitTime(Date firstVisitTime) {
		this.firstVisitTime = firstVisitTime;
	}
	/**
	 * @return the curVisitTime
	 */
	public Date getCurVisitTime() {
		return curVisitTime;
	}
	/**
	 * @param curVisitTime the curVisitTime to set
	 */
	public void setCurVisitTime(Date curVisitTime) {
		this.curVisitTime = curVisitTime;
	}
	/**
	 * @return the curEndTime
	 */
	public Date getCurEndTime() {
		return curEndTime;
	}
	/**
	 * @param curEndTime the curEndTime to set
	 */
	public void setCurEndTime(Date curEndTime) {
		this.curEndTime = curEndTime;
	}
	/**
	 * @return the firstCsId
	 */
	public Integer getFirstCsId() {
		return firstCsId;
	}
	/**
	 * @param firstCsId the firstCsId to set
	 */
	public void setFirstCsId(Integer firstCsId) {
		this.firstCsId = firstCsId;
	}
	/**
	 * @return the curCsId
	 */
	public Integer getCurCsId() {
		return curCsId;
	}
	/**
	 * @param curCsId the curCsId to set
	 */
	public void setCurCsId(Integer curCsId) {
		this.curCsId = curCsId;
	}
	/**
	 * @return the joinCsIds
	 */
	public String getJoinCsIds() {
		return joinCsIds;
	}
	/**
	 * @param joinCsIds the joinCsIds to set
	 */
	public void setJoinCsIds(String joinCsIds) {
		this.joinCsIds = joinCsIds;
	}

	public String getSourceProvince() {
		return sourceProvince;
	}
	public void setSourceProvince(String sourceProvince) {
		this.sourceProvince = sourceProvince;
	}
	/**
	 * @return the sourceIp
	 */
	public String getSourceIp() {
		return sourceIp;
	}
	/**
	 * @param sourceIp the sourceIp to set
	 */
	public void setSourceIp(String sourceIp) {
		this.sourceIp = sourceIp;
	}
	/**
	 * @return the totalVisitTime
	 */
	public Integer getTotalVisitTime() {
		return totalVisitTime;
	}
	/**
	 * @param totalVisitTime the totalVisitTime to set
	 */
	public void setTotalVisitTime(Integer totalVisitTime) {
		this.totalVisitTime = totalVisitTime;
	}
	/**
	 * @return the questionId
	 */
	public String getQuestionId() {
		return questionId;
	}
	/**
	 * @param questionId the questionId to set
	 */
	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}
	/**
	 * @return the groupId
	 */
	public String getGroupId() {
		return groupId;
	}
	/**
	 * @param groupId the groupId to set
	 */
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public Long getPreRecId() {
		return preRecId;
	}
	public void setPreRecId(Long preRecId) {
		this.preRecId = preRecId;
	}
	public String getPreDialogId() {
		return preDialogId;
	}
	public void setPreDialogId(String preDialogId) {
		this.preDialogId = preDialogId;
	}
	public Date getPreVisitTime() {
		return preVisitTime;
	}
	public void setPreVisitTime(Date preVisitTime) {
		this.preVisitTime = preVisitTime;
	}
	public Date getPreDialogTime() {
		return preDialogTime;
	}
	public void setPreDialogTime(Date preDialogTime) {
		this.preDialogTime = preDialogTime;
	}
	public Integer getPreCsId() {
		return preCsId;
	}
	public void setPreCsId(Integer preCsId) {
		this.preCsId = preCsId;
	}
	public String getServiceEvaluate() {
		return serviceEvaluate;
	}
	public void setServiceEvaluate(String serviceEvaluate) {
		this.serviceEvaluate = serviceEvaluate;
	}
	public Integer getCusTypeId() {
		return cusTypeId;
	}
	public void setCusTypeId(Integer cusTypeId) {
		this.cusTypeId = cusTypeId;
	}
	
	public String getAppSys() {
		return appSys;
	}
	public void setAppSys(String appSys) {
		this.appSys = appSys;
	}
	public String getAppDevice() {
		return appDevice;
	}
	public void setAppDevice(String appDevice) {
		this.appDevice = appDevice;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	/**
	 * @return the responseTime
	 */
	public Integer getResponseTime() {
		return responseTime;
	}
	/**
	 * @param responseTime the responseTime to set
	 */
	public void setResponseTime(Integer responseTime) {
		this.responseTime = responseTime;
	}
	/**
	 * @return the visitorSendNum
	 */
	public Integer getVisitorSendNum() {
		return visitorSendNum;
	}
	/**
	 * @param visitorSendNum the visitorSendNum to set
	 */
	public void setVisitorSendNum(Integer visitorSendNum) {
		this.visitorSendNum = visitorSendNum;
	}
	/**
	 * @return the csSendNum
	 */
	public Integer getCsSendNum() {
		return csSendNum;
	}
	/**
	 * @param csSendNum the csSendNum to set
	 */
	public void setCsSendNum(Integer csSendNum) {
		this.csSendNum = csSendNum;
	}
	/**
	 * @return the diaLong
	 */
	public Integer getDiaLong() {
		return diaLong;
	}
	/**
	 * @param diaLong the diaLong to set
	 */
	public void setDiaLong(Integer diaLong) {
		this.diaLong = diaLong;
	}
	/**
	 * @return the userAgent
	 */
	public String getUserAgent() {
		return userAgent;
	}
	/**
	 * @param userAgent the userAgent to set
	 */
	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}
	
}
