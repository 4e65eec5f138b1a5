/*
 * Replacement server for local runs and tests (not part of the app): one agent (客服) account of a
 * company, read from the data file, with its live session (login code, status, voiceprint).
 */
package stubs.server;

import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.n6.mc.McCustInfoForm;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 客服账号。账号部分来自数据文件，会话部分（登录码、状态、声纹）由服务器运行时维护；
 * 改动都在所属公司的锁（Company 对象）下进行。
 */
public class Agent {

	/** 在线状态：1 在线 2 忙碌 3 离开 4 离线 */
	public static final int STATUS_ONLINE = 1;
	public static final int STATUS_OFFLINE = 4;

	final Company company;
	final String loginName;
	final Integer customerId;
	String password;
	String userName;
	String nickName;
	String signature;
	Integer deptId;
	Integer userType;
	/** 已绑定的动态密码；null 表示没有绑定 */
	String dynamicNumber;
	/** 账号停用 */
	boolean disabled;
	String[] privileges = new String[0];
	/** 监控的同事（登录名）；公司开了 AF_OC_MONITORDIA 才生效 */
	List<String> monitors = new ArrayList<String>();

	// ---------- 会话 ----------
	/** 本次登录的登录码（login_http 或声纹登录生成），null 表示没有登录 */
	String loginCode;
	Date loginTime;
	/** 电脑端状态（本服务器没有电脑端，保持离线，或由 csType=PC 的 socket 登录设置） */
	int status = STATUS_OFFLINE;
	/** 手机端状态 */
	int mobileStatus = STATUS_OFFLINE;
	/** 手机端类型（SocketConstant.OnlineCsType 的序号） */
	Integer mobileType;
	/** 曾以电脑端（csType=PC）登录过 socket */
	boolean loggedInOnPc;

	// ---------- 声纹 ----------
	boolean voiceprint;
	byte[] voiceSample;
	Date voiceTime;
	/** 注册中的录音片段 */
	final List<byte[]> pendingClips = new ArrayList<byte[]>();

	Agent(Company company, String loginName, Integer customerId) {
		this.company = company;
		this.loginName = loginName;
		this.customerId = customerId;
	}

	public String getLoginName() {
		return loginName;
	}

	public Integer getCustomerId() {
		return customerId;
	}

	public String getPassword() {
		return password;
	}

	public Company getCompany() {
		return company;
	}

	public String getLoginCode() {
		return loginCode;
	}

	public String getDisplayName() {
		return nickName != null && nickName.length() > 0 ? nickName : (userName != null ? userName : loginName);
	}

	/** 手机端或电脑端在线（非离线） */
	boolean isOnline() {
		return mobileStatus != STATUS_OFFLINE || status != STATUS_OFFLINE;
	}

	/** 同事看到的状态：电脑端离线时取手机端状态 */
	int effectiveStatus() {
		return status != STATUS_OFFLINE ? status : mobileStatus;
	}

	PcCustomerInfo toPcCustomerInfo(boolean withSecret) {
		PcCustomerInfo info = new PcCustomerInfo();
		info.setCustomerId(customerId);
		info.setCompId(company.compId);
		info.setDeptId(deptId);
		info.setLoginName(loginName);
		info.setUserName(userName);
		info.setNickName(nickName);
		info.setSignature(signature);
		info.setUserType(userType);
		info.setStatus(Integer.valueOf(effectiveStatus()));
		info.setMobileStatus(Integer.valueOf(mobileStatus));
		info.setMobileType(mobileType);
		if (withSecret) {
			// 客户端 socket 登录时把登录码和密码带回来
			info.setLoginCode(loginCode);
			info.setPassword(password);
		}
		return info;
	}

	McCustInfoForm toMcCustInfo(boolean withSecret) {
		McCustInfoForm info = new McCustInfoForm();
		info.setCustId(customerId);
		info.setCompId(company.compId);
		info.setLoginName(loginName);
		info.setUserName(userName);
		info.setNickName(nickName);
		info.setSignature(signature);
		info.setStatus(Integer.valueOf(effectiveStatus()));
		info.setMobileStatus(Integer.valueOf(mobileStatus));
		info.setMobileType(mobileType);
		if (withSecret) {
			info.setLoginCode(loginCode);
			info.setPassword(password);
		}
		return info;
	}

	/** 录音内容的摘要，用来认出同一段声纹 */
	static String digest(byte[] data) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			byte[] d = md.digest(data);
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
