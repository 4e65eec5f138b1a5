package cn.jalsavel.enums;

/**
 * 客户端和访客端用户安全相关枚举类.<br/>
 */
public enum UserSafeType {
	/**
	 * Append new types at the end so that the existing ordinal() values stay stable.
	 */
	DEFLOGINNAME,					// 登录名为默认登录名
	PWDOVERTIME,					// 密码超期
	PWDTOOSIMPLE,					// 密码过于简单
	REMOTELOGIN,					// 登录异地
	NOAGREEMENT;					// 未阅读须知
	
	/**
	 * 客户端和访客端用户安全相关动作枚举类.<br/>
	 */
	public enum UserSafeAction {
		UPDATELOGINNAME,			// 修改登录名
		UPDATEPWD,					// 修改密码
		VIEWAGREEMENT				// 查看用户使用协议
	}
}
