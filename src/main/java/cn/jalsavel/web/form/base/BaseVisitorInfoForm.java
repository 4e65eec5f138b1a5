/*
 * Serializable data holder describing one visitor in a chat session: the client identifier,
 * current and previous dialog ids, the serving agent and timing, where the visitor came from
 * (site, terminal, keyword, source type, IP), total visit time, social-app profile fields, the
 * last message sent and whether a robot is handling it. Each field is read and written only
 * through its own getter and setter, with no validation or derived values, so any field stays null
 * until something sets it. It declares no serialVersionUID, so the JVM computes one from the class
 * shape, and adding or removing a member changes that id.
 */
package cn.jalsavel.web.form.base;

import java.io.Serializable;
import java.util.Date;

/**
 * 客户信息
 */
public class BaseVisitorInfoForm implements Serializable {
	private String baseVisitorId;				//客户端标识id
	/**
	 * Long, while the agent ids such as baseCurCsId are Integer; basePreRecId holds the dialog id
	 * before this one in the same Long type.
	 */
	private Long baseRecId;						//本地对话流水号--对话id
	private String baseVisitorName;
	private Integer baseCurStatus;			//当前状态
	private Integer baseCurCsId;				//当前接待客服
	private Date baseStatusTime;				//开始等待时间
	private Integer baseSiteId;					//站点Id
	private Integer baseCusTypeId;			//顾客分组
	private String baseTerminalType;		//终端类型
	private String baseKeyword;				//搜索关键字
	private Integer baseSourceType;			//来源方式
	/**
	 * Boxed Integer that stays null until set, so arithmetic on the getter's result must check for
	 * null before unboxing.
	 */
	private Integer baseTotalVisitTime;		//累计访问网站时间 单位为s
	private Integer basePreCsId;				//上次客服id
	private Long basePreRecId;					//上次会话id
	private Date baseLeaveTime;				//离开时间
	private String baseSourceIp;
	/**
	 * Declared public, unlike most fields here, so it can be read or written directly as well as
	 * through getBaseRobotId and setBaseRobotId.
	 */
	public String baseRobotId;//机器人id
	//微信相关信息
	private String baseWxNick;				//微信昵称
	private String baseWxCity;				//微信城市
	private Integer baseWxSex;				//微信性别
	private String baseRealName;				//真实姓名
	
	/**
	 * Nothing here links it to baseStatusTime; each is written only through its own setter, so the
	 * two can hold different times.
	 */
	private Date baseBeginWaitTime;//进入该客服的等待时间
	
	private String baseLastWord;	//上次发送内容
	/**
	 * Kept as a String, unlike the Date fields such as baseLeaveTime, so whatever text the caller
	 * writes is stored as given with no parsing or format check.
	 */
	private String baseLastTime;	//上次发送时间
	
	/**
	 * Held as a single String while basePreCsId is an Integer; no parsing or splitting happens in
	 * this class.
	 */
	private String baseLastCsIds;	//上次会话客服id

	/**
	 * This field, channelType and threeSource are public, so they can be changed directly as well
	 * as through their accessors.
	 */
	public Long dialogClassification;
	
	public String channelType;
	public Integer threeSource;
	
	//是否机器人接待
	private Boolean baseIsRobotReceive;
	
	/**
	 * String of earlier dialog ids kept beside the single Long basePreRecId; this class does not
	 * keep the two consistent with each other.
	 */
	private String preRecIds;
	
	public String getPreRecIds() {
		return preRecIds;
	}
	public void setPreRecIds(String preRecIds) {
		this.preRecIds = preRecIds;
	}
	public Long getBaseRecId() {
		return baseRecId;
	}
	public void setBaseRecId(Long baseRecId) {
		this.baseRecId = baseRecId;
	}
	public String getBaseVisitorId() {
		return baseVisitorId;
	}
	public void setBaseVisitorId(String baseVisitorId) {
		this.baseVisitorId = baseVisitorId;
	}
	public String getBaseVisitorName() {
		return baseVisitorName;
	}
	public void setBaseVisitorName(String baseVisitorName) {
		this.baseVisitorName = baseVisitorName;
	}
	public Integer getBaseCurStatus() {
		return baseCurStatus;
	}
	public void setBaseCurStatus(Integer baseCurStatus) {
		this.baseCurStatus = baseCurStatus;
	}
	public Integer getBaseCurCsId() {
		return baseCurCsId;
	}
	public void setBaseCurCsId(Integer baseCurCsId) {
		this.baseCurCsId = baseCurCsId;
	}
	public Date getBaseStatusTime() {
		return baseStatusTime;
	}
	public void setBaseStatusTime(Date baseStatusTime) {
		this.baseStatusTime = baseStatusTime;
	}
	public Integer getBaseSiteId() {
		return baseSiteId;
	}
	public void setBaseSiteId(Integer baseSiteId) {
		this.baseSiteId = baseSiteId;
	}
	public Integer getBaseCusTypeId() {
		return baseCusTypeId;
	}
	public void setBaseCusTypeId(Integer baseCusTypeId) {
		this.baseCusTypeId = baseCusTypeId;
	}
	public String getBaseTerminalType() {
		return baseTerminalType;
	}
	public void setBaseTerminalType(String baseTerminalType) {
		this.baseTerminalType = baseTerminalType;
	}
	public String getBaseKeyword() {
		return baseKeyword;
	}
	public void setBaseKeyword(String baseKeyword) {
		this.baseKeyword = baseKeyword;
	}
	public Integer getBaseSourceType() {
		return baseSourceType;
	}
	public void setBaseSourceType(Integer baseSourceType) {
		this.baseSourceType = baseSourceType;
	}
	public Integer getBaseTotalVisitTime() {
		return baseTotalVisitTime;
	}
	public void setBaseTotalVisitTime(Integer baseTotalVisitTime) {
		this.baseTotalVisitTime = baseTotalVisitTime;
	}
	public Integer getBasePreCsId() {
		return basePreCsId;
	}
	public void setBasePreCsId(Integer basePreCsId) {
		this.basePreCsId = basePreCsId;
	}
	public Long getBasePreRecId() {
		return basePreRecId;
	}
	public void setBasePreRecId(Long basePreRecId) {
		this.basePreRecId = basePreRecId;
	}
	public String getBaseSourceIp() {
		return baseSourceIp;
	}
	public void setBaseSourceIp(String baseSourceIp) {
		this.baseSourceIp = baseSourceIp;
	}
	public String getBaseWxNick() {
		return baseWxNick;
	}
	public void setBaseWxNick(String baseWxNick) {
		this.baseWxNick = baseWxNick;
	}
	public String getBaseWxCity() {
		return baseWxCity;
	}
	public void setBaseWxCity(String baseWxCity) {
		this.baseWxCity = baseWxCity;
	}
	public Integer getBaseWxSex() {
		return baseWxSex;
	}
	public void setBaseWxSex(Integer baseWxSex) {
		this.baseWxSex = baseWxSex;
	}
	public String getBaseRealName() {
		return baseRealName;
	}
	public void setBaseRealName(String baseRealName) {
		this.baseRealName = baseRealName;
	}
	public Date getBaseLeaveTime() {
		return baseLeaveTime;
	}
	public void setBaseLeaveTime(Date baseLeaveTime) {
		this.baseLeaveTime = baseLeaveTime;
	}
	public Date getBaseBeginWaitTime() {
		return baseBeginWaitTime;
	}
	public void setBaseBeginWaitTime(Date baseBeginWaitTime) {
		this.baseBeginWaitTime = baseBeginWaitTime;
	}
	public String getBaseLastWord() {
		return baseLastWord;
	}
	public void setBaseLastWord(String baseLastWord) {
		this.baseLastWord = baseLastWord;
	}
	public String getBaseLastTime() {
		return baseLastTime;
	}
	public void setBaseLastTime(String baseLastTime) {
		this.baseLastTime = baseLastTime;
	}
	public String getBaseLastCsIds() {
		return baseLastCsIds;
	}
	public void setBaseLastCsIds(String baseLastCsIds) {
		this.baseLastCsIds = baseLastCsIds;
	}
	public Long getDialogClassification() {
		return dialogClassification;
	}
	public void setDialogClassification(Long dialogClassification) {
		this.dialogClassification = dialogClassification;
	}
	public String getChannelType() {
		return channelType;
	}
	public void setChannelType(String channelType) {
		this.channelType = channelType;
	}
	public Integer getThreeSource() {
		return threeSource;
	}
	public void setThreeSource(Integer threeSource) {
		this.threeSource = threeSource;
	}
	public Boolean getBaseIsRobotReceive() {
		return baseIsRobotReceive;
	}
	public void setBaseIsRobotReceive(Boolean baseIsRobotReceive) {
		this.baseIsRobotReceive = baseIsRobotReceive;
	}
	public String getBaseRobotId() {
		return baseRobotId;
	}
	public void setBaseRobotId(String baseRobotId) {
		this.baseRobotId = baseRobotId;
	}
}
