package cn.jalsavel.comm;

import cn.jalsavel.web.form.auth.ClientJwt;

import java.io.Serializable;

/**
 * 本机保存的登录用户信息（登录界面的公司/用户下拉列表、记住密码、自动登录、当前登录用户）。
 * compId 是登录界面输入的公司ID文本，loginCompId 是登录后得到的数字公司ID。
 * 以 Java 序列化存入本地文件。
 */
public class LoginUserInfo implements Serializable {

	private static final long serialVersionUID = 5170436628810325847L;

	/** 输入的公司ID */
	private String compId;

	/** 登录后的公司ID */
	private Integer loginCompId;

	/** 客服ID */
	private Integer customerId;

	/** 登录名 */
	private String userName;

	/** 密码（不记住密码时为空） */
	private String passWord;

	/** 确认密码 */
	private String repassWord;

	/** 昵称 */
	private String nickName;

	/** 个性签名 */
	private String sign;

	/** 在线状态 */
	private Integer status;

	/** 是否记住密码 */
	private boolean savePsw;

	/** 是否自动登录 */
	private boolean autoLogin;

	/** 登录时服务器发放的令牌 */
	private ClientJwt clientJwt;

	public String getCompId() {
		return compId;
	}

	public void setCompId(String compId) {
		this.compId = compId;
	}

	public Integer getLoginCompId() {
		return loginCompId;
	}

	public void setLoginCompId(Integer loginCompId) {
		this.loginCompId = loginCompId;
	}

	public Integer getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public String getRepassWord() {
		return repassWord;
	}

	public void setRepassWord(String repassWord) {
		this.repassWord = repassWord;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public boolean isSavePsw() {
		return savePsw;
	}

	public void setSavePsw(boolean savePsw) {
		this.savePsw = savePsw;
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public ClientJwt getClientJwt() {
		return clientJwt;
	}

	public void setClientJwt(ClientJwt clientJwt) {
		this.clientJwt = clientJwt;
	}
}
