/*
 * Holds one visitor session record for the SDK channel as a plain serializable bean: visitor
 * identity, status, app and device details, timing, assigned service ids, links to a previous
 * session and message counters. It extends BaseVisitorInfoForm and implements that type's "Base"
 * accessors by delegating to its own getters and setters, so code that works through the base type
 * reads and writes these same fields. Only two base getters change a value on the way out,
 * replacing a null name with an empty string and a null status with 6. Setters store whatever they
 * receive, with no checks.
 */
package cn.jalsavel.web.form.sdk;

import cn.jalsavel.web.form.base.BaseVisitorInfoForm;

import java.io.Serializable;
import java.util.Date;

public class SdkTdVisitorInfoForm extends BaseVisitorInfoForm implements Serializable{
	/**
	 * Fixed version id for Java serialization; changing it makes previously serialized instances
	 * fail to deserialize into this class.
	 */
	private static final long serialVersionUID = -2767125474130944724L;
	/**
	 * Ten fields are also reachable through the base view: recId, visitorId, visitorName,
	 * curStatus, curCsId, curStatusTime, preRecId, joinCsIds, isRobotReceive and robotId. The
	 * rest, vipId included, are only reachable through this class's own accessors.
	 */
	private Long recId;
	private String visitorId;
	private String visitorName;
	private Integer curStatus;
	private Integer compId;
	private String appId; 
	private String appEdition; // 版本
	private String appName;
	private String appVersion;
	private String requestType;  // 广告入口
	private String endType;
	private String dialogType;
	private Date firstVisitTime;
	private Date curVisitTime;
	private Date curEndTime;
	private Integer firstCsId;
	private Integer curCsId;
	/**
	 * Exposed to the base type under the name "LastCsIds", so both accessor pairs share this
	 * single value.
	 */
	private String joinCsIds;
	private String sourceProvince;
	private String sourceIp;
	private Integer totalVisitTime;
	private String questionId;
	private String groupId;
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
	/**
	 * Separate from curVisitTime and curEndTime; this is the field the base view reports as its
	 * status time.
	 */
	private Date curStatusTime;
	private String userAgent;
	private Long vipId;
	/**
	 * Boxed, so it has three states: true, false, or null when never set, and the base getter
	 * passes null through as is.
	 */
	private Boolean isRobotReceive; //true机器人接管
	/**
	 * Both counters are boxed and start as null, not 0, so callers doing arithmetic must handle an
	 * unset value.
	 */
	private Integer visitorSendNum; // 客户发送信息条数
	private Integer csSendNum; // 客服发送信息条数
	/**
	 * Unlike the other fields this one is public, so code can assign it without going through
	 * setRobotId or setBaseRobotId.
	 */
	public String robotId;
	
	public Integer getVisitorSendNum() {
		return visitorSendNum;
	}
	public void setVisitorSendNum(Integer visitorSendNum) {
		this.visitorSendNum = visitorSendNum;
	}
	public Integer getCsSendNum() {
		return csSendNum;
	}
	public void setCsSendNum(Integer csSendNum) {
		this.csSendNum = csSendNum;
	}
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
	
	
	public Date getCurStatusTime() {
		return curStatusTime;
	}
	public void setCurStatusTime(Date curStatusTime) {
		this.curStatusTime = curStatusTime;
	}
	public String getUserAgent() {
		return userAgent;
	}
	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}
	
	/*************** 基本参数 ***************/
	@Override
	public Long getBaseRecId(){
		// Each base accessor calls the named getter or setter instead of touching the field, so a
		// subclass that overrides, say, getRecId also changes what the base view returns.
		return getRecId();
	}
	@Override
	public void setBaseRecId(Long recId){
		this.setRecId(recId);
	}
	@Override
	public String getBaseVisitorId(){
		return getVisitorId();
	}
	@Override
	public void setBaseVisitorId(String visitorId){
		this.setVisitorId(visitorId);
	}
	@Override
	public String getBaseVisitorName(){
		// Substitutes an empty string for a null name, so base-type callers never receive null
		// here; getVisitorName on the same object still returns null, and the field itself is not
		// changed.
		String visitorName = getVisitorName();
		return visitorName==null ? "" : visitorName;
	}
	@Override
	public void setBaseVisitorName(String visitorName){
		this.setVisitorName(visitorName);
	}
	@Override
	public Integer getBaseCurStatus(){
		// When no status has been set, the base view reports 6 while the stored field stays null
		// until setBaseCurStatus or setCurStatus is called; a set value, for example 2, is
		// returned unchanged.
		Integer curStatus = getCurStatus();
		return curStatus==null ? Integer.valueOf(6) : curStatus;
	}
	@Override
	public void setBaseCurStatus(Integer curStatus){
		this.setCurStatus(curStatus);
	}
	@Override
	public Integer getBaseCurCsId(){
		// No default here, unlike name and status: an unassigned curCsId reaches base-type callers
		// as null.
		return getCurCsId();
	}
	@Override
	public void setBaseCurCsId(Integer curCsId){
		this.setCurCsId(curCsId);
	}
	@Override
	public Date getBaseStatusTime(){
		// The base "status time" maps onto curStatusTime, not onto curVisitTime or curEndTime.
		return getCurStatusTime();
	}
	@Override
	public void setBaseStatusTime(Date curStatusTime){
		this.setCurStatusTime(curStatusTime);
	}
	@Override
	public Long getBasePreRecId(){
		// Exposes only the previous record id; preDialogId, preVisitTime, preDialogTime and
		// preCsId have no base counterpart.
		return getPreRecId();
	}
	@Override
	public void setBasePreRecId(Long preRecId){
		this.setPreRecId(preRecId);
	}
	@Override
	public String getBaseLastCsIds(){
		// Returns the joinCsIds string as it is stored, without splitting or reformatting it.
		return getJoinCsIds();
	}
	@Override
	public void setBaseLastCsIds(String joinCsIds){
		this.setJoinCsIds(joinCsIds);
	}
	/**
	 * vipId has no base accessor, so code holding only the base type cannot read or set it.
	 */
	public Long getVipId() {
		return vipId;
	}
	public void setVipId(Long vipId) {
		this.vipId = vipId;
	}
	@Override
	public Boolean getBaseIsRobotReceive() {
		// Goes through getIsRobotReceive, so a null flag reaches base-type callers as null rather
		// than false.
		return getIsRobotReceive();
	}
	@Override
	public void setBaseIsRobotReceive(Boolean isRobotReceive) {
		this.setIsRobotReceive(isRobotReceive);
	}
	public Boolean getIsRobotReceive() {
		return isRobotReceive;
	}
	public void setIsRobotReceive(Boolean isRobotReceive) {
		this.isRobotReceive = isRobotReceive;
	}
	@Override
	public String getBaseRobotId() {
		// Reads the field directly while the base setter goes through setRobotId; both paths use
		// the same field because getRobotId only returns it.
		return robotId;
	}
	@Override
	public void setBaseRobotId(String robotId) {
		this.setRobotId(robotId);
	}
	public String getRobotId() {
		return robotId;
	}
	public void setRobotId(String robotId) {
		this.robotId = robotId;
	}
}
