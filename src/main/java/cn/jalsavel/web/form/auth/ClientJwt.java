package cn.jalsavel.web.form.auth;

import java.io.Serializable;

/**
 * 登录时服务器发放给客户端的令牌。
 */
public class ClientJwt implements Serializable {

	private static final long serialVersionUID = -1228541932781562083L;

	/** 令牌内容 */
	private String token;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
