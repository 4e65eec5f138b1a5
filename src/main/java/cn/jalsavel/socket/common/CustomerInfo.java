package cn.jalsavel.socket.common;

import java.io.Serializable;

/**
 * Socket 登录消息（actionType 1 / msgType 6）的内容：登录的客服账号。
 */
public class CustomerInfo implements Serializable {

	private static final long serialVersionUID = 1843392645037120771L;

	/** 公司ID */
	private Integer compId;

	/** 登录名 */
	private String loginName;

	/** 登录码 */
	private String loginCode;

	/** 密码 */
	private String password;

	/** 客户端IP，由客户端留空 */
	private String ip;

	/** 登录后的在线状态，null 表示按服务器默认 */
	private Integer status;

	public CustomerInfo() {
	}

	public CustomerInfo(Integer compId, String loginName, String loginCode, String password, String ip) {
		this(compId, loginName, loginCode, password, ip, null);
	}

	public CustomerInfo(Integer compId, String loginName, String loginCode, String password, String ip,
			Integer status) {
		this.compId = compId;
		this.loginName = loginName;
		this.loginCode = loginCode;
		this.password = password;
		this.ip = ip;
		this.status = status;
	}

	public Integer getCompId() {
		return compId;
	}

	public void setCompId(Integer compId) {
		this.compId = compId;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getLoginCode() {
		return loginCode;
	}

	public void setLoginCode(String loginCode) {
		this.loginCode = loginCode;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}
}
