package cn.jalsavel.web.form.onlinecs;

import cn.jalsavel.web.form.base.BaseVisitorInfoForm;

import java.io.Serializable;
import java.util.Date;

public class TdVisitorInfoMobileForm extends BaseVisitorInfoForm implements Serializable {

	/**
	 * Fixed serialization version, so instances serialized before fields change still load, with
	 * any field absent from the stream left null.
	 */
	private static final long serialVersionUID = -1427197854237882359L;

	/** 竞价词 */
	private String bidWord;
	
	/**
	 * Same Long type as recId in TdVisitorInfoForm, so record IDs copy between the two forms
	 * without conversion.
	 */
	private Long recId;

	/** 访客标识 */
	private String visitorId;

	/** 访客显示名称 */
	private String visitorName;

	/** 当前客服ID */
	private Integer curCsId;

	/** 前一次对话的客服ID */
	private Integer preCsId;

	/** 当前进入时间 */
	private Date curEnterTime;

	/** 总时长 */
	private Integer totalVisitTime;

	/** 来源省份 */
	private String sourceProvince;

	/** 来源IP */
	private String sourceIp;

	/** 来源IP段查询信息 */
	private String sourceIpInfo;

	/** 访问来源 （0、搜索引擎 1、外部链接 2、直接访问） */
	private Integer sourceType;

	/** 当前查看页面 */
	private String curViewPage;

	/** 查看页面标题 */
	private String curViewPageTitle;

	/** 搜索引擎关键字 */
	private String keyword;

	/** 当前状态(等待、对话、离开) */
	private Integer curStatus;
	
	/** 当前状态对应的时间（离开、邀请的时间） */
	private Date curStatusTime;

	/** 站点ID */
	private Integer siteId;

	/** 离开时间 */
	private Date leaveTime;

	/** 搜索引擎 */
	private String searchEngine;

	/** 终端类型 */
	private String terminalType;

	/** 浏览器语言 */
	private String language;

	/** 客户类型ID */
	private Integer cusTypeId;

	/** 上次咨询的记录ID */
	private Long preRecId;

	/** 上次咨询时间 */
	private Date preDiaTime;

	/** 来访方式：0-人工，1-机器人 */
	private Boolean isRobotReceive;

	/** 客服组ID */
	private String groupId;
	
	/**以逗号分割的历史客服id*/
	private String lastCsIds;

	public String getBidWord() {
		return bidWord;
	}

	public void setBidWord(String bidWord) {
		this.bidWord = bidWord;
	}

	public Long getRecId(){
		return this.recId;
	}
	
	public void setRecId(Long recId){
		this.recId = recId;
	}
	
	public String getVisitorId(){
		return this.visitorId;
	}
	
	public void setVisitorId(String visitorId){
		this.visitorId = visitorId;
	}
	
	public String getVisitorName(){
		return this.visitorName;
	}
	
	public void setVisitorName(String visitorName){
		this.visitorName = visitorName;
	}
	
	public Integer getCurCsId(){
		return this.curCsId;
	}
	
	public void setCurCsId(Integer curCsId){
		this.curCsId = curCsId;
	}
	
	public Integer getPreCsId(){
		return this.preCsId;
	}
	
	public void setPreCsId(Integer preCsId){
		this.preCsId = preCsId;
	}
	
	public Date getCurEnterTime(){
		return this.curEnterTime;
	}
	
	public void setCurEnterTime(Date curEnterTime){
		this.curEnterTime = curEnterTime;
	}
	
	public Integer getTotalVisitTime(){
		return this.totalVisitTime;
	}
	
	public void setTotalVisitTime(Integer totalVisitTime){
		this.totalVisitTime = totalVisitTime;
	}
	
	public String getSourceProvince(){
		return this.sourceProvince;
	}
	
	public void setSourceProvince(String sourceProvince){
		this.sourceProvince = sourceProvince;
	}
	
	public String getSourceIp(){
		return this.sourceIp;
	}
	
	public void setSourceIp(String sourceIp){
		this.sourceIp = sourceIp;
	}
	
	public String getSourceIpInfo(){
		return this.sourceIpInfo;
	}
	
	public void setSourceIpInfo(String sourceIpInfo){
		this.sourceIpInfo = sourceIpInfo;
	}
	
	public Integer getSourceType(){
		return this.sourceType;
	}
	
	public void setSourceType(Integer sourceType){
		this.sourceType = sourceType;
	}
	
	public String getCurViewPage(){
		return this.curViewPage;
	}
	
	public void setCurViewPage(String curViewPage){
		this.curViewPage = curViewPage;
	}
	
	public String getCurViewPageTitle(){
		return this.curViewPageTitle;
	}
	
	public void setCurViewPageTitle(String curViewPageTitle){
		this.curViewPageTitle = curViewPageTitle;
	}
	
	public String getKeyword(){
		return this.keyword;
	}
	
	public void setKeyword(String keyword){
		this.keyword = keyword;
	}
	
	/**
	 * Returns the raw status, so a never-set status is null here. This class declares no override
	 * that applies the null-to-6 default used by TdVisitorInfoForm.getBaseCurStatus.
	 */
	public Integer getCurStatus(){
		return this.curStatus;
	}
	
	public void setCurStatus(Integer curStatus){
		this.curStatus = curStatus;
	}
	
	public Integer getSiteId(){
		return this.siteId;
	}
	
	public void setSiteId(Integer siteId){
		this.siteId = siteId;
	}
	
	public Date getLeaveTime(){
		return this.leaveTime;
	}
	
	public void setLeaveTime(Date leaveTime){
		this.leaveTime = leaveTime;
	}
	
	public String getSearchEngine(){
		return this.searchEngine;
	}
	
	public void setSearchEngine(String searchEngine){
		this.searchEngine = searchEngine;
	}
	
	public String getLanguage(){
		return this.language;
	}
	
	public void setLanguage(String language){
		this.language = language;
	}
	
	/**
	 * A Boolean despite the numeric description in the field's Javadoc, so null is returned when
	 * the value was never set.
	 */
	public Boolean getIsRobotReceive(){
		return this.isRobotReceive;
	}
	
	public void setIsRobotReceive(Boolean isRobotReceive){
		this.isRobotReceive = isRobotReceive;
	}
	
	public String getGroupId(){
		return this.groupId;
	}
	
	public void setGroupId(String groupId){
		this.groupId = groupId;
	}

	public Long getPreRecId() {
		return preRecId;
	}

	public void setPreRecId(Long preRecId) {
		this.preRecId = preRecId;
	}

	public Date getPreDiaTime() {
		return preDiaTime;
	}

	public void setPreDiaTime(Date preDiaTime) {
		this.preDiaTime = preDiaTime;
	}

	public Integer getCusTypeId() {
		return cusTypeId;
	}

	public void setCusTypeId(Integer cusTypeId) {
		this.cusTypeId = cusTypeId;
	}

	public String getTerminalType() {
		return terminalType;
	}

	public void setTerminalType(String terminalType) {
		this.terminalType = terminalType;
	}

	/**
	 * curStatusTime and leaveTime are separate fields; setting one does not update the other, even
	 * though the Javadoc ties the status time to leaving.
	 */
	public Date getCurStatusTime() {
		return curStatusTime;
	}

	public void setCurStatusTime(Date curStatusTime) {
		this.curStatusTime = curStatusTime;
	}

	/**
	 * Reads only the local field, so it returns whatever setLastCsIds last stored here.
	 */
	public String getLastCsIds() {
		return lastCsIds;
	}

	/**
	 * Hands the same string to setBaseLastCsIds as well, so both receive identical values. A call
	 * to setBaseLastCsIds alone leaves this class's field unchanged, because this class does not
	 * override that method.
	 */
	public void setLastCsIds(String lastCsIds) {
		this.lastCsIds = lastCsIds;
		this.setBaseLastCsIds(lastCsIds);
	}

}
