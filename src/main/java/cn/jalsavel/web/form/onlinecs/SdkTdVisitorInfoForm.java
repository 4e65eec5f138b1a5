/*
 * Holds one visitor's reception record for app/SDK clients: the current dialog and its status, the
 * agents involved, app and device details, source, timings and the previous round's links. Most
 * members are plain getters and setters over private fields. The Base-prefixed overrides let code
 * written against BaseVisitorInfoForm reach a subset of these fields under generic names. They go
 * through the local accessors, so a value set either way is seen both ways, except that two base
 * getters substitute defaults for null. Because the class is Serializable, any field added must
 * also be serializable, or writing an instance fails with NotSerializableException.
 */
package cn.jalsavel.web.form.onlinecs;

import cn.jalsavel.web.form.base.BaseVisitorInfoForm;

import java.io.Serializable;
import java.util.Date;

/**
 * <p/>
 * 功能说明：客户端接待信息
 * <p/>
 */
public class SdkTdVisitorInfoForm extends BaseVisitorInfoForm implements Serializable {

	/**
	 * Fixed explicitly so previously serialized instances stay readable after edits to the class;
	 * changing it makes those instances fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -2767125474130944724L;
	
	/**
	 * Wrapper types are used throughout so null can mean a value was never set; the base getters
	 * for visitorName and curStatus depend on that null check.
	 */
	private Long recId;                                    //     '当前对话ID',
	private String visitorId;                         //     '访客ID',
	private String visitorName;                       //     '访客名称',
	/**
	 * Stored as given, including null; only getBaseCurStatus replaces a null, and it does so
	 * without writing back, so getCurStatus keeps returning null.
	 */
	private Integer curStatus;                      //     '访客当前状态',
	private Integer compId;                         //     '所属企业',
	
	private String appId;							//appId
	
	private String appEdition;						//版本号
	private String appName;							//应用名称
	private String appVersion;						//系统版本
	private String requestType;						//请求类型
	
	private String endType;							//会话结束类型
	private String dialogType;                      //     '会话类型',
	
	private Date firstVisitTime;                   //     '初次接入时间',
	private Date curVisitTime;                     //     '当前接待时间',
	private Date curEndTime;                       //     当前结束时间,
	private Integer firstCsId;                      //     '首次接待客服ID',
	/**
	 * Exposed to the base class as BaseCurCsId; firstCsId and preCsId have no base counterpart, so
	 * base-typed callers see only the current agent.
	 */
	private Integer curCsId;                        //     '当前接待客服ID',
	/**
	 * The base accessors read and write this under the name LastCsIds; it is one String, and any
	 * separator between the IDs is left to callers.
	 */
	private String joinCsIds;                    //     '历史参与客服IDS',
	
	private String sourceProvince;                    //     '来源省份',
	private String sourceIp;                    //     '来源IP',
	
	/**
	 * Stored as given; nothing in this class computes it from the visit and end times.
	 */
	private Integer totalVisitTime;                    //     '服务时长',
	
	private String questionId;                    //     '问题ID',
	private String groupId;                    //     '接待分组组ID',
	
	/**
	 * Exposed to the base class as BasePreRecId; the other previous-round fields below have no
	 * base accessor.
	 */
	private Long preRecId;                    //     '上轮会话ID',
	private String preDialogId;       //     '上轮会话编号',
	private Date preVisitTime;       //     '上轮接入时间',
	private Date preDialogTime;       //     '上轮对话时间',
	private Integer preCsId;            //     '上轮接待客服ID',
	private String serviceEvaluate;                    //     '服务评价',
	private Integer cusTypeId;                    //     '访客类型',
	
	private String appSys;                     // 接入平台
	private String appDevice;                     // 接入设备
	
	private String remark;                     // 备注
	
	private Integer visitorSendNum;         //     '访客消息总数',
	private Integer csSendNum;              //     '客服消息总数',
	
	/**
	 * Exposed to the base class under the name BaseStatusTime.
	 */
	private Date curStatusTime;       //     '当前状态时间',
	
	private String userAgent;				   //   浏览器UA
	
	private Long vipId;         //      VIP记录ID
	
	/**
	 * Unlike the other fields this one is public, so it can be written without setRobotId;
	 * getRobotId and getBaseRobotId both read the field itself, so either path sees such writes.
	 */
	public String robotId;         //      机器人ID

	/**
	 * Boxed so null can mean undecided; because its accessors are named
	 * getIsRobotReceive/setIsRobotReceive, bean tooling sees a property called isRobotReceive
	 * rather than robotReceive.
	 */
	private Boolean isRobotReceive;    //是否机器人接待

	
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

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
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

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getRequestType() {
		return requestType;
	}

	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}

	public String getEndType() {
		return endType;
	}

	public void setEndType(String endType) {
		this.endType = endType;
	}

	public String getDialogType() {
		return dialogType;
	}

	public void setDialogType(String dialogType) {
		this.dialogType = dialogType;
	}

	/**
	 * This and the other Date getters return the stored instance itself, so a caller that mutates
	 * the returned Date changes the form's stored time.
	 */
	public Date getFirstVisitTime() {
		return firstVisitTime;
	}

	public void setFirstVisitTime(Date firstVisitTime) {
		this.firstVisitTime = firstVisitTime;
	}

	public Date getCurVisitTime() {
		return curVisitTime;
	}

	public void setCurVisitTime(Date curVisitTime) {
		this.curVisitTime = curVisitTime;
	}

	public Date getCurEndTime() {
		return curEndTime;
	}

	public void setCurEndTime(Date curEndTime) {
		this.curEndTime = curEndTime;
	}

	public Integer getFirstCsId() {
		return firstCsId;
	}

	public void setFirstCsId(Integer firstCsId) {
		this.firstCsId = firstCsId;
	}

	public Integer getCurCsId() {
		return curCsId;
	}

	public void setCurCsId(Integer curCsId) {
		this.curCsId = curCsId;
	}

	public String getJoinCsIds() {
		return joinCsIds;
	}

	public void setJoinCsIds(String joinCsIds) {
		this.joinCsIds = joinCsIds;
	}

	public String getSourceProvince() {
		return sourceProvince;
	}

	public void setSourceProvince(String sourceProvince) {
		this.sourceProvince = sourceProvince;
	}

	public String getSourceIp() {
		return sourceIp;
	}

	public void setSourceIp(String sourceIp) {
		this.sourceIp = sourceIp;
	}

	public Integer getTotalVisitTime() {
		return totalVisitTime;
	}

	public void setTotalVisitTime(Integer totalVisitTime) {
		this.totalVisitTime = totalVisitTime;
	}

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getGroupId() {
		return groupId;
	}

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

	/**
	 * Every Base accessor except getBaseRobotId delegates to the matching local getter or setter
	 * instead of touching the field, so logic added to those local accessors also applies to
	 * base-typed callers.
	 */
	@Override
	public Long getBaseRecId() {
		return getRecId();
	}

	@Override
	public void setBaseRecId(Long recId) {
		setRecId(recId);
	}

	@Override
	public String getBaseVisitorId() {
		return getVisitorId();
	}

	@Override
	public void setBaseVisitorId(String visitorId) {
		setVisitorId(visitorId);
	}

	@Override
	public String getBaseVisitorName() {
		// A null name comes back as an empty string so base-typed callers can use it without a
		// null check; the field stays null and getVisitorName still returns null.
		String visitorName = getVisitorName();
		return visitorName == null ? "" : visitorName;
	}

	@Override
	public void setBaseVisitorName(String visitorName) {
		setVisitorName(visitorName);
	}

	@Override
	public Integer getBaseCurStatus() {
		// 未设置状态时默认返回 6
		Integer curStatus = getCurStatus();
		// Example: a form whose status was never set answers 6 here and null from getCurStatus;
		// after setCurStatus(2), both return 2.
		return curStatus == null ? Integer.valueOf(6) : curStatus;
	}

	@Override
	public void setBaseCurStatus(Integer curStatus) {
		setCurStatus(curStatus);
	}

	@Override
	public Integer getBaseCurCsId() {
		return getCurCsId();
	}

	@Override
	public void setBaseCurCsId(Integer curCsId) {
		setCurCsId(curCsId);
	}

	@Override
	public Date getBaseStatusTime() {
		return getCurStatusTime();
	}

	@Override
	public void setBaseStatusTime(Date curStatusTime) {
		setCurStatusTime(curStatusTime);
	}

	@Override
	public Long getBasePreRecId() {
		return getPreRecId();
	}

	@Override
	public void setBasePreRecId(Long preRecId) {
		setPreRecId(preRecId);
	}

	/**
	 * The base name LastCsIds maps onto joinCsIds, so setBaseLastCsIds replaces the whole joined
	 * list rather than appending to it.
	 */
	@Override
	public String getBaseLastCsIds() {
		return getJoinCsIds();
	}

	@Override
	public void setBaseLastCsIds(String joinCsIds) {
		setJoinCsIds(joinCsIds);
	}

	/**
	 * Has no base accessor, so only code holding this concrete type can read or set the VIP record
	 * ID.
	 */
	public Long getVipId() {
		return vipId;
	}

	public void setVipId(Long vipId) {
		this.vipId = vipId;
	}

	/**
	 * Passes null through unchanged; unlike the name and status base getters, no default is
	 * substituted here.
	 */
	@Override
	public Boolean getBaseIsRobotReceive() {
		return getIsRobotReceive();
	}

	@Override
	public void setBaseIsRobotReceive(Boolean baseIsRobotReceive) {
		setIsRobotReceive(baseIsRobotReceive);
	}

	public Boolean getIsRobotReceive() {
		return isRobotReceive;
	}

	public void setIsRobotReceive(Boolean isRobotReceive) {
		this.isRobotReceive = isRobotReceive;
	}

	/**
	 * Reads the public field directly instead of calling getRobotId; the two agree only while
	 * getRobotId stays a plain field read.
	 */
	@Override
	public String getBaseRobotId() {
		return robotId;
	}

	@Override
	public void setBaseRobotId(String baseRobotId) {
		setRobotId(baseRobotId);
	}

	public String getRobotId() {
		return robotId;
	}

	public void setRobotId(String robotId) {
		this.robotId = robotId;
	}
}
