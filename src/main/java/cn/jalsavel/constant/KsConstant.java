package cn.jalsavel.constant;

/**
 * 客户端类型常量
 */
public class KsConstant {

	/** 检查版本更新时提交的客户端版本类型 */
	public enum OnlineVersionType {
		ONLINEANDROID // 安卓客服端
	}

	/** 客服端类型，随 Socket 消息发送（csType） */
	public enum OnlineCsType {
		Android2 // 安卓客服端
	}
}
