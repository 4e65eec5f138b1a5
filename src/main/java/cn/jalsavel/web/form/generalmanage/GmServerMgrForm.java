/*
 * Serializable bean describing one server's settings: site capacity counts, status, assorted
 * domains, a socket host and port, and fixed short-link URLs. The first group of fields is public,
 * so code can read or write them directly as well as through the accessors; the later group is
 * private and reachable only through getters and setters. Most accessors pass values straight
 * through. getBsLocalDomain falls back to the chat domain, and the microservice property always
 * reads false.
 */
package cn.jalsavel.web.form.generalmanage;

import java.io.Serializable;

public class GmServerMgrForm implements Serializable{

	private static final long serialVersionUID = -5701361084065010965L;
	
	/**
	 * These fields are public, so a direct write skips the setter; each setter here only assigns,
	 * so the stored result is the same either way.
	 */
	public Integer maxSites;
	
	public Integer curSites;
	
	public String totenInfo;
	
	/**
	 * serverId is an Integer, so an unset id reads null rather than 0.
	 */
	public Integer serverId;
	
	public String serverName;
	
	public String netType;
	
	public Integer status;
	
	public String cfsDomain;
	
	public String fileDomain;
	
	public String spareHostDomain;
	
	public String socketServerIp;
	
	public Integer socketServerPort;
	
	public String chatDomain;
	
	public String loginDomain;
	
	public String roomAddr;
	
	public String serverInfo;

	public String miniUrl;

	private String freePhoneDomain;

	private String hisDomain;

	private String gmDomain;

	private String smsDomain;

	//b/s内网IP或域名
	private String bsLocalDomain;

	private String n6CoreDomain;

	//固定短链接URL-后端内核核心业务
	private String urlCore;

	//固定短链接URL-网站聊天运营
	private String urlBs;

	//固定短链接URL-网站聊天客服
	private String urlSocket;

	//固定短链接URL-Rest
	private String urlCfs;

	//固定短链接URL-文件上传下载
	private String urlFile;

	//固定短链接URL-后端内核查询业务
	private String urlCoreHis;
	
	/**
	 * Always reports false; setMicroService ignores its argument, so a bound value of true is not
	 * kept and this getter still returns false.
	 */
	public boolean isMicroService() {
		return false;
	}
	
	public void setMicroService(boolean microService) {}

	public Integer getServerId() {
		return serverId;
	}

	public void setServerId(Integer serverId) {
		this.serverId = serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getNetType() {
		return netType;
	}

	public void setNetType(String netType) {
		this.netType = netType;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getCfsDomain() {
		return cfsDomain;
	}

	public void setCfsDomain(String cfsDomain) {
		this.cfsDomain = cfsDomain;
	}

	public String getFileDomain() {
		return fileDomain;
	}

	public void setFileDomain(String fileDomain) {
		this.fileDomain = fileDomain;
	}

	public String getSpareHostDomain() {
		return spareHostDomain;
	}

	public void setSpareHostDomain(String spareHostDomain) {
		this.spareHostDomain = spareHostDomain;
	}

	public String getSocketServerIp() {
		return socketServerIp;
	}

	public void setSocketServerIp(String socketServerIp) {
		this.socketServerIp = socketServerIp;
	}

	public Integer getSocketServerPort() {
		return socketServerPort;
	}

	public void setSocketServerPort(Integer socketServerPort) {
		this.socketServerPort = socketServerPort;
	}

	public String getChatDomain() {
		return chatDomain;
	}

	public void setChatDomain(String chatDomain) {
		this.chatDomain = chatDomain;
	}

	public String getLoginDomain() {
		return loginDomain;
	}

	public void setLoginDomain(String loginDomain) {
		this.loginDomain = loginDomain;
	}

	public String getRoomAddr() {
		return roomAddr;
	}

	public void setRoomAddr(String roomAddr) {
		this.roomAddr = roomAddr;
	}

	public String getServerInfo() {
		return serverInfo;
	}

	public void setServerInfo(String serverInfo) {
		this.serverInfo = serverInfo;
	}

	public Integer getMaxSites() {
		return maxSites;
	}

	public void setMaxSites(Integer maxSites) {
		this.maxSites = maxSites;
	}

	public Integer getCurSites() {
		return curSites;
	}

	public void setCurSites(Integer curSites) {
		this.curSites = curSites;
	}

	public String getTotenInfo() {
		return totenInfo;
	}

	public void setTotenInfo(String totenInfo) {
		this.totenInfo = totenInfo;
	}


	public String getMiniUrl() {
		return miniUrl;
	}

	public void setMiniUrl(String miniUrl) {
		this.miniUrl = miniUrl;
	}

	public String getFreePhoneDomain(){
		return freePhoneDomain;
	}

	public void setFreePhoneDomain(String freePhoneDomain){
		this.freePhoneDomain = freePhoneDomain;
	}

	public String getHisDomain(){
		return hisDomain;
	}

	public void setHisDomain(String hisDomain){
		this.hisDomain = hisDomain;
	}

	public String getGmDomain(){
		return gmDomain;
	}

	public void setGmDomain(String gmDomain){
		this.gmDomain = gmDomain;
	}

	public String getSmsDomain(){
		return smsDomain;
	}

	public void setSmsDomain(String smsDomain){
		this.smsDomain = smsDomain;
	}

	// 未配置时使用聊天域名
	public String getBsLocalDomain(){
		// A null value or one that trims to empty, such as "  ", counts as unset and returns
		// getChatDomain(), which can itself be null. Any other value, e.g. " host ", is returned
		// untrimmed. The field is not overwritten, so getBsLocalDomain and the raw field can
		// differ.
		if(bsLocalDomain == null || bsLocalDomain.trim().length() == 0) {
			return getChatDomain();
		}
		return bsLocalDomain;
	}

	/**
	 * Stores the value as given, blank included; the fallback happens only on read, so setting
	 * chatDomain later still changes what getBsLocalDomain returns for a blank value.
	 */
	public void setBsLocalDomain(String bsLocalDomain){
		this.bsLocalDomain = bsLocalDomain;
	}

	public String getN6CoreDomain(){
		return n6CoreDomain;
	}

	public void setN6CoreDomain(String n6CoreDomain){
		this.n6CoreDomain = n6CoreDomain;
	}

	/**
	 * The six url fields are independent of the domain fields: no getter derives one from another,
	 * so each must be set on its own.
	 */
	public String getUrlCore(){
		return urlCore;
	}

	public void setUrlCore(String urlCore){
		this.urlCore = urlCore;
	}

	public String getUrlBs(){
		return urlBs;
	}

	public void setUrlBs(String urlBs){
		this.urlBs = urlBs;
	}

	public String getUrlSocket(){
		return urlSocket;
	}

	public void setUrlSocket(String urlSocket){
		this.urlSocket = urlSocket;
	}

	public String getUrlCfs(){
		return urlCfs;
	}

	public void setUrlCfs(String urlCfs){
		this.urlCfs = urlCfs;
	}

	public String getUrlFile(){
		return urlFile;
	}

	public void setUrlFile(String urlFile){
		this.urlFile = urlFile;
	}

	public String getUrlCoreHis(){
		return urlCoreHis;
	}

	public void setUrlCoreHis(String urlCoreHis){
		this.urlCoreHis = urlCoreHis;
	}
}
