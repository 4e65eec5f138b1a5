package cn.jalsavel.web.form.onlinecs;

import cn.jalsavel.web.form.base.BaseVisitorInfoForm;

import java.io.Serializable;
import java.util.Date;

/**
 * No field here is computed from another: each setter stores its argument as given, and each
 * getter returns the stored value, so any consistency between related fields rests with the
 * caller.
 */
public class TdVisitorInfoForm extends BaseVisitorInfoForm implements Serializable {

	/**
	 * Fixed serialization version, so instances serialized before fields are added or removed
	 * still deserialize, with any field absent from the stream left null. Changing this number
	 * makes earlier serialized instances fail to load with InvalidClassException.
	 */
	private static final long serialVersionUID = -8621346394667045066L;
	
	/** 记录ID */
	private Long recId;

	/** 访问文本 */
	private String sourceText;

	/** 访客标识 */
	private String visitorId;

	/** 访客显示名称 */
	private String visitorName;

	/** 首次服务的客服ID */
	private Integer firstCsId;

	/** 当前客服ID */
	private Integer curCsId;

	/** 首次访问时间 */
	private Date firstVisitTime;

	/** 前一次访问时间 */
	private Date preVisitTime;

	/** 当前进入时间 */
	private Date curEnterTime;

	/** 首字时间--当前客服（客服说话时间-访客开始等待时长） */
	private Integer curStayTime;

	/** 总时长 */
	private Integer totalVisitTime;

	/** 上次对话总页数 */
	private Integer preVisitPages;

	/** 当前对话总页数 */
	private Integer curVisitorPages;

	/** 访客发送总句数 */
	private Integer visitorSendNum;

	/** 客服发送总句数 */
	private Integer csSendNum;

	/** 来源省份 */
	private String sourceProvince;

	/** 来源IP */
	private String sourceIp;

	/** 来源URL */
	private String sourceUrl;

	/** 访问来源 （0、搜索引擎 1、外部链接 2、直接访问） */
	private Integer sourceType;

	/** 来源域名 */
	private String sourceDomain;

	/** 用户输入的关键词 */
	private String keyword;

	/** 分辨率 */
	private String resolution;

	/** 显示色彩 */
	private String displayColor;

	/** 浏览器语言 */
	private String language;

	/** 操作系统 */
	private String operatingSystem;

	/** 浏览器类型 */
	private String browser;

	/** 服务评价（1：非常满意、2：基本满意、3可改进、4非常差、5 未评价） */
	private String serviceEvaluate;

	/** 请求类型（商机、转化、非转化：WEB、WAP、网页、在线问答） */
	private String requestType;

	/** 结束方式 */
	private String endType;

	/** 前一次对话的客服ID */
	private Integer preCsId;

	/** 对话形式(邀请聊天、非邀、插入咨询、转移客服) */
	private String dialogType;

	/** 是否是一次性邀请(0一次性,1持续邀请) */
	private Boolean onceInvite;

	/** 是否机器人接待（0人工） */
	private Boolean isRobotReceive;

	/** 接收邀请总次数(call id) */
	private Integer acceptInvite;

	/** 拒绝邀请总次数(decline id) */
	private Integer refuseInvite;

	/** 当前查看页面 */
	private String curViewPage;

	/** 查看页面标题 */
	private String curViewPageTitle;

	/** 当前状态(等待、对话) */
	private Integer curStatus;

	/** 站点ID */
	private Integer siteId;

	/** 来源IP段查询信息 */
	private String sourceIpInfo;

	/** ip信息 */
	private String info;

	/** 客服组ID */
	private String groupId;

	/** 离开时间 */
	private Date leaveTime;

	/** 搜索引擎 */
	private String searchEngine;

	/** 是否可以查看 */
	private Integer viewFlag;

	/** 首次客服回复时间-客服首次说话时间-邀请时间-首次接触时间 */
	private Long csEnterTime;

	/** 是否有敏感词 */
	private Boolean ifKeyword;

	/** 是否疑似攻击 */
	private Boolean ifAttack;

	/** 客户类型ID */
	private Integer cusTypeId;

	/** 客户重要程度 */
	private String priceLevel;

	/** 终端类型 */
	private String terminalType;

	/** 上次记录ID */
	private Long preRecId;

	/** 上次咨询时间 */
	private Date preDiaTime;

	/** 是否有免费插件 */
	private Boolean hasFreePhone;

	/**
	 * No base-class override reaches this value; it is read and written only through getCodeId and
	 * setCodeId.
	 */
	private Integer codeId;

	/**
	 * Boolean, so besides true and false it is null when never set; like codeId it has no
	 * base-class accessor.
	 */
	private Boolean isMobileGC;

	/** 是否有多个订单 */
	private Boolean hasMoreOrder;

	/** 等待开始时间 */
	private Date beginWaitTime;

	/** 当前状态对应的时间 */
	private Date curStatusTime;

	/** 当前对话页面前一页 */
	private String diaPage;
	
	/**
	 * Only the plain getVipId/setVipId pair touches this value; it is not part of the base
	 * contract.
	 */
	private Long vipId;
	
	/**以逗号分割的历史客服id*/
	private String lastCsIds;

	/** 修正后的IP归属地 */
	private String reviseIpInfo;

	/** 备注 */
	private String reviseRemark;

	/** userAgent标头 */
	private String userAgent;

	/** 敏感词列表 */
	private String sensitiveWords;
	
	/** 访客点击的竞价词 */
	private String bidWord;
	
	/** 访客标识 */
	private String xstCookie;
	
	/** 对话内容关键字 */
	private String keywordDialog;
	
	/** 全局搜索关键字 */
	private String keywordAll;
	
	/** 恶意类型 */
	private String maliciousStyle;
	
	/** 租户ID */
	private Long accountId;
	
	/**
	 * Read and written only through getWxId and setWxId.
	 */
	private String wxId;
	
	/**
	 * Declared public, so it can be assigned directly as well as through setRobotId or
	 * setBaseRobotId. Both getRobotId and getBaseRobotId read this field, so every one of those
	 * write paths is visible to both readers.
	 */
	public String robotId;
	
	/**
	 * Kept apart from isRobotReceive: that flag is reported through getBaseIsRobotReceive, while
	 * this one has no base-class accessor.
	 */
	private Boolean fromRobot;

	/**
	 * recId is what the base contract treats as the record ID, because getBaseRecId and
	 * setBaseRecId delegate to this pair.
	 */
	public Long getRecId(){
		return this.recId;
	}
	
	public void setRecId(Long recId){
		this.recId = recId;
	}
	
	public String getSourceText(){
		return this.sourceText;
	}
	
	public void setSourceText(String sourceText){
		this.sourceText = sourceText;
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
	
	/**
	 * firstCsId has no base accessor, while curCsId and preCsId are also exposed through
	 * getBaseCurCsId and getBasePreCsId; the three agent IDs are stored independently and never
	 * copied into each other here.
	 */
	public Integer getFirstCsId(){
		return this.firstCsId;
	}
	
	public void setFirstCsId(Integer firstCsId){
		this.firstCsId = firstCsId;
	}
	
	public Integer getCurCsId(){
		return this.curCsId;
	}
	
	public void setCurCsId(Integer curCsId){
		this.curCsId = curCsId;
	}
	
	public Date getFirstVisitTime(){
		return this.firstVisitTime;
	}
	
	public void setFirstVisitTime(Date firstVisitTime){
		this.firstVisitTime = firstVisitTime;
	}
	
	public Date getPreVisitTime(){
		return this.preVisitTime;
	}
	
	public void setPreVisitTime(Date preVisitTime){
		this.preVisitTime = preVisitTime;
	}
	
	public Date getCurEnterTime(){
		return this.curEnterTime;
	}
	
	public void setCurEnterTime(Date curEnterTime){
		this.curEnterTime = curEnterTime;
	}
	
	public Integer getCurStayTime(){
		return this.curStayTime;
	}
	
	public void setCurStayTime(Integer curStayTime){
		this.curStayTime = curStayTime;
	}
	
	public Integer getTotalVisitTime(){
		return this.totalVisitTime;
	}
	
	public void setTotalVisitTime(Integer totalVisitTime){
		this.totalVisitTime = totalVisitTime;
	}
	
	public Integer getPreVisitPages(){
		return this.preVisitPages;
	}
	
	public void setPreVisitPages(Integer preVisitPages){
		this.preVisitPages = preVisitPages;
	}
	
	public Integer getCurVisitorPages(){
		return this.curVisitorPages;
	}
	
	public void setCurVisitorPages(Integer curVisitorPages){
		this.curVisitorPages = curVisitorPages;
	}
	
	public Integer getVisitorSendNum(){
		return this.visitorSendNum;
	}
	
	public void setVisitorSendNum(Integer visitorSendNum){
		this.visitorSendNum = visitorSendNum;
	}
	
	public Integer getCsSendNum(){
		return this.csSendNum;
	}
	
	public void setCsSendNum(Integer csSendNum){
		this.csSendNum = csSendNum;
	}
	
	public String getSourceProvince(){
		return this.sourceProvince;
	}
	
	public void setSourceProvince(String sourceProvince){
		this.sourceProvince = sourceProvince;
	}
	
	/**
	 * The raw IP is stored as given; sourceIpInfo, info and reviseIpInfo are separate text fields
	 * that this class never fills from it.
	 */
	public String getSourceIp(){
		return this.sourceIp;
	}
	
	public void setSourceIp(String sourceIp){
		this.sourceIp = sourceIp;
	}
	
	public String getSourceUrl(){
		return this.sourceUrl;
	}
	
	public void setSourceUrl(String sourceUrl){
		this.sourceUrl = sourceUrl;
	}
	
	/**
	 * No range check is applied, so any Integer, including values outside 0 to 2 or null, is
	 * stored and later returned by getBaseSourceType unchanged.
	 */
	public Integer getSourceType(){
		return this.sourceType;
	}
	
	public void setSourceType(Integer sourceType){
		this.sourceType = sourceType;
	}
	
	public String getSourceDomain(){
		return this.sourceDomain;
	}
	
	public void setSourceDomain(String sourceDomain){
		this.sourceDomain = sourceDomain;
	}
	
	public String getKeyword(){
		return this.keyword;
	}
	
	public void setKeyword(String keyword){
		this.keyword = keyword;
	}
	
	public String getResolution(){
		return this.resolution;
	}
	
	public void setResolution(String resolution){
		this.resolution = resolution;
	}
	
	public String getDisplayColor(){
		return this.displayColor;
	}
	
	public void setDisplayColor(String displayColor){
		this.displayColor = displayColor;
	}
	
	public String getLanguage(){
		return this.language;
	}
	
	public void setLanguage(String language){
		this.language = language;
	}
	
	public String getOperatingSystem(){
		return this.operatingSystem;
	}
	
	public void setOperatingSystem(String operatingSystem){
		this.operatingSystem = operatingSystem;
	}
	
	public String getBrowser(){
		return this.browser;
	}
	
	public void setBrowser(String browser){
		this.browser = browser;
	}
	
	/**
	 * The evaluation codes listed in the field's Javadoc are kept as text, so callers compare
	 * against "1" through "5" as strings; nothing here rejects other values.
	 */
	public String getServiceEvaluate(){
		return this.serviceEvaluate;
	}
	
	public void setServiceEvaluate(String serviceEvaluate){
		this.serviceEvaluate = serviceEvaluate;
	}
	
	public String getRequestType(){
		return this.requestType;
	}
	
	public void setRequestType(String requestType){
		this.requestType = requestType;
	}
	
	public String getEndType(){
		return this.endType;
	}
	
	public void setEndType(String endType){
		this.endType = endType;
	}
	
	public Integer getPreCsId(){
		return this.preCsId;
	}
	
	public void setPreCsId(Integer preCsId){
		this.preCsId = preCsId;
	}
	
	public String getDialogType(){
		return this.dialogType;
	}
	
	public void setDialogType(String dialogType){
		this.dialogType = dialogType;
	}
	
	public Boolean getOnceInvite(){
		return this.onceInvite;
	}
	
	public void setOnceInvite(Boolean onceInvite){
		this.onceInvite = onceInvite;
	}
	
	public Boolean getIsRobotReceive(){
		return this.isRobotReceive;
	}
	
	public void setIsRobotReceive(Boolean isRobotReceive){
		this.isRobotReceive = isRobotReceive;
	}
	
	public Integer getAcceptInvite(){
		return this.acceptInvite;
	}
	
	public void setAcceptInvite(Integer acceptInvite){
		this.acceptInvite = acceptInvite;
	}
	
	public Integer getRefuseInvite(){
		return this.refuseInvite;
	}
	
	public void setRefuseInvite(Integer refuseInvite){
		this.refuseInvite = refuseInvite;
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
	
	/**
	 * Returns the raw field, including null. Only getBaseCurStatus substitutes a default, so the
	 * two getters can disagree for the same instance.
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
	
	public String getSourceIpInfo(){
		return this.sourceIpInfo;
	}
	
	public void setSourceIpInfo(String sourceIpInfo){
		this.sourceIpInfo = sourceIpInfo;
	}
	
	public String getInfo(){
		return this.info;
	}
	
	public void setInfo(String info){
		this.info = info;
	}
	
	public String getGroupId(){
		return this.groupId;
	}
	
	public void setGroupId(String groupId){
		this.groupId = groupId;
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
	
	public Integer getViewFlag(){
		return this.viewFlag;
	}
	
	public void setViewFlag(Integer viewFlag){
		this.viewFlag = viewFlag;
	}
	
	/**
	 * csEnterTime is a Long, while the other duration fields such as curStayTime and
	 * totalVisitTime are Integer, so copying between them needs an explicit conversion.
	 */
	public Long getCsEnterTime(){
		return this.csEnterTime;
	}
	
	public void setCsEnterTime(Long csEnterTime){
		this.csEnterTime = csEnterTime;
	}
	
	public Boolean getIfKeyword(){
		return this.ifKeyword;
	}
	
	public void setIfKeyword(Boolean ifKeyword){
		this.ifKeyword = ifKeyword;
	}
	
	public Boolean getIfAttack(){
		return this.ifAttack;
	}
	
	public void setIfAttack(Boolean ifAttack){
		this.ifAttack = ifAttack;
	}
	
	public Integer getCusTypeId(){
		return this.cusTypeId;
	}
	
	public void setCusTypeId(Integer cusTypeId){
		this.cusTypeId = cusTypeId;
	}
	
	public String getPriceLevel(){
		return this.priceLevel;
	}
	
	public void setPriceLevel(String priceLevel){
		this.priceLevel = priceLevel;
	}
	
	public String getTerminalType(){
		return this.terminalType;
	}
	
	public void setTerminalType(String terminalType){
		this.terminalType = terminalType;
	}
	
	/**
	 * preRecId also reaches the base contract through getBasePreRecId and setBasePreRecId, while
	 * preDiaTime stays local to this class.
	 */
	public Long getPreRecId(){
		return this.preRecId;
	}
	
	public void setPreRecId(Long preRecId){
		this.preRecId = preRecId;
	}
	
	public Date getPreDiaTime(){
		return this.preDiaTime;
	}
	
	public void setPreDiaTime(Date preDiaTime){
		this.preDiaTime = preDiaTime;
	}
	
	public Boolean getHasFreePhone(){
		return this.hasFreePhone;
	}
	
	public void setHasFreePhone(Boolean hasFreePhone){
		this.hasFreePhone = hasFreePhone;
	}
	
	public Integer getCodeId(){
		return this.codeId;
	}
	
	public void setCodeId(Integer codeId){
		this.codeId = codeId;
	}
	
	public Boolean getIsMobileGC(){
		return this.isMobileGC;
	}
	
	public void setIsMobileGC(Boolean isMobileGC){
		this.isMobileGC = isMobileGC;
	}
	
	public Boolean getHasMoreOrder(){
		return this.hasMoreOrder;
	}
	
	public void setHasMoreOrder(Boolean hasMoreOrder){
		this.hasMoreOrder = hasMoreOrder;
	}
	
	public Date getBeginWaitTime(){
		return this.beginWaitTime;
	}
	
	public void setBeginWaitTime(Date beginWaitTime){
		this.beginWaitTime = beginWaitTime;
	}
	
	/**
	 * The base contract's StatusTime maps onto this field, not onto leaveTime or beginWaitTime.
	 */
	public Date getCurStatusTime(){
		return this.curStatusTime;
	}
	
	public void setCurStatusTime(Date curStatusTime){
		this.curStatusTime = curStatusTime;
	}
	
	public String getDiaPage(){
		return this.diaPage;
	}
	
	public void setDiaPage(String diaPage){
		this.diaPage = diaPage;
	}

	public Long getVipId() {
		return vipId;
	}

	public void setVipId(Long vipId) {
		this.vipId = vipId;
	}

	/**
	 * Stores the comma-separated history string as given. Unlike the setter of the same name in
	 * TdVisitorInfoMobileForm, it does not also pass the value to setBaseLastCsIds.
	 */
	public String getLastCsIds() {
		return lastCsIds;
	}

	public void setLastCsIds(String lastCsIds) {
		this.lastCsIds = lastCsIds;
	}
	
	/**
	 * The overrides from here on meet the base contract by delegating to this class's own
	 * accessors. As a result, a value written through a setBase method is the same one read back
	 * by the matching plain getter, and the reverse also holds.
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
		return getVisitorName();
	}

	@Override
	public void setBaseVisitorName(String visitorName) {
		setVisitorName(visitorName);
	}

	/**
	 * For example, a form whose status was never set yields null from getCurStatus but 6 here, so
	 * code working through the base type never sees a null status. A status explicitly set to 0 is
	 * returned unchanged, because only null is replaced.
	 */
	@Override
	public Integer getBaseCurStatus() {
		Integer curStatus = getCurStatus();
		if(curStatus == null){
			curStatus = 6;	//在线离开
		}
		return curStatus;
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
	public Integer getBaseSiteId() {
		return getSiteId();
	}

	@Override
	public void setBaseSiteId(Integer siteId) {
		setSiteId(siteId);
	}

	@Override
	public Integer getBaseCusTypeId() {
		return getCusTypeId();
	}

	@Override
	public void setBaseCusTypeId(Integer cusTypeId) {
		setCusTypeId(cusTypeId);
	}

	@Override
	public String getBaseTerminalType() {
		return getTerminalType();
	}

	@Override
	public void setBaseTerminalType(String terminalType) {
		setTerminalType(terminalType);
	}

	@Override
	public String getBaseKeyword() {
		return getKeyword();
	}

	@Override
	public void setBaseKeyword(String keyword) {
		setKeyword(keyword);
	}

	@Override
	public Integer getBaseSourceType() {
		return getSourceType();
	}

	@Override
	public void setBaseSourceType(Integer sourceType) {
		setSourceType(sourceType);
	}

	@Override
	public Integer getBaseTotalVisitTime() {
		return getTotalVisitTime();
	}

	@Override
	public void setBaseTotalVisitTime(Integer totalVisitTime) {
		setTotalVisitTime(totalVisitTime);
	}

	@Override
	public Integer getBasePreCsId() {
		return getPreCsId();
	}

	@Override
	public void setBasePreCsId(Integer preCsId) {
		setPreCsId(preCsId);
	}

	@Override
	public Long getBasePreRecId() {
		return getPreRecId();
	}

	@Override
	public void setBasePreRecId(Long preRecId) {
		setPreRecId(preRecId);
	}

	@Override
	public String getBaseSourceIp() {
		return getSourceIp();
	}

	@Override
	public void setBaseSourceIp(String sourceIp) {
		setSourceIp(sourceIp);
	}

	/**
	 * Reads the field directly instead of calling getLeaveTime. Both return the same reference,
	 * but a subclass overriding getLeaveTime would not change what this method returns.
	 */
	@Override
	public Date getBaseLeaveTime() {
		return leaveTime;
	}

	@Override
	public void setBaseLeaveTime(Date leaveTime) {
		setLeaveTime(leaveTime);
	}

	/**
	 * Same direct field read as getBaseLeaveTime, returning beginWaitTime without going through
	 * getBeginWaitTime.
	 */
	@Override
	public Date getBaseBeginWaitTime() {
		return beginWaitTime;
	}

	@Override
	public void setBaseBeginWaitTime(Date beginWaitTime) {
		setBeginWaitTime(beginWaitTime);
	}

	/**
	 * Passes the Boolean through unchanged, so a null isRobotReceive reaches base callers as null;
	 * no default is applied as it is for the status.
	 */
	@Override
	public Boolean getBaseIsRobotReceive() {
		return getIsRobotReceive();
	}

	@Override
	public void setBaseIsRobotReceive(Boolean isRobotReceive) {
		setIsRobotReceive(isRobotReceive);
	}

	public String getReviseIpInfo() {
		return reviseIpInfo;
	}

	public void setReviseIpInfo(String reviseIpInfo) {
		this.reviseIpInfo = reviseIpInfo;
	}

	public String getReviseRemark() {
		return reviseRemark;
	}

	public void setReviseRemark(String reviseRemark) {
		this.reviseRemark = reviseRemark;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public String getSensitiveWords() {
		return sensitiveWords;
	}

	public void setSensitiveWords(String sensitiveWords) {
		this.sensitiveWords = sensitiveWords;
	}

	public String getBidWord() {
		return bidWord;
	}

	public void setBidWord(String bidWord) {
		this.bidWord = bidWord;
	}

	public String getXstCookie() {
		return xstCookie;
	}

	public void setXstCookie(String xstCookie) {
		this.xstCookie = xstCookie;
	}

	public String getKeywordDialog() {
		return keywordDialog;
	}

	public void setKeywordDialog(String keywordDialog) {
		this.keywordDialog = keywordDialog;
	}

	public String getKeywordAll() {
		return keywordAll;
	}

	public void setKeywordAll(String keywordAll) {
		this.keywordAll = keywordAll;
	}

	public String getMaliciousStyle() {
		return maliciousStyle;
	}

	public void setMaliciousStyle(String maliciousStyle) {
		this.maliciousStyle = maliciousStyle;
	}

	public Long getAccountId() {
		return accountId;
	}

	public void setAccountId(Long accountId) {
		this.accountId = accountId;
	}

	public String getWxId() {
		return wxId;
	}

	public void setWxId(String wxId) {
		this.wxId = wxId;
	}

	/**
	 * Returns the public robotId field directly, so a value assigned to the field without any
	 * setter is still reported here.
	 */
	@Override
	public String getBaseRobotId() {
		return robotId;
	}

	@Override
	public void setBaseRobotId(String robotId) {
		setRobotId(robotId);
	}

	public String getRobotId() {
		return robotId;
	}

	public void setRobotId(String robotId) {
		this.robotId = robotId;
	}

	/**
	 * fromRobot is independent of robotId and isRobotReceive; setting any one of them leaves the
	 * others untouched.
	 */
	public Boolean getFromRobot() {
		return fromRobot;
	}

	public void setFromRobot(Boolean fromRobot) {
		this.fromRobot = fromRobot;
	}
	
}
