package cn.jalsavel.comm;

import java.io.Serializable;

/**
 * 服务器 HTTP 接口的返回消息（Java 序列化传输）。
 * code 为结果码，8 表示成功，其它为错误码；bean 为返回的数据：表单、Map、List 或 QueryResult。
 */
public class KsMessage implements Serializable {

	private static final long serialVersionUID = -3518946232840117613L;

	/** 结果码：8 成功 */
	private int code;

	/** 返回数据 */
	private Object bean;

	public KsMessage() {
	}

	public KsMessage(int code) {
		this.code = code;
	}

	public KsMessage(int code, Object bean) {
		this.code = code;
		this.bean = bean;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public Object getBean() {
		return bean;
	}

	public void setBean(Object bean) {
		this.bean = bean;
	}
}
