package cn.jalsavel.enums;

/**
 * 客户绑定类型枚举类.<br/>
 */
public enum CustomerBindType {
	/**
	 * Inserting or reordering constants changes the ordinal() of every later entry.
	 */
	BAIDU,			// 百度
	WEIBO,			// 微博
	WEIXIN,			// 微信
	EMAIL,			// 电子邮箱
	MOBILE,			// 手机号码
	QQ,				// 腾讯QQ
	BAMA
}
