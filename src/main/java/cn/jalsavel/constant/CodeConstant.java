package cn.jalsavel.constant;

/**
 * 错误码常量
 */
public class CodeConstant {

	/**
	 * 需要上报服务器的客户端错误码（已排序，供 Arrays.binarySearch 使用）：
	 * 9000 空指针异常，9408 HttpClient错误，9411 HTTP请求超时(无法连接)，9600 数组越界异常。
	 */
	public static final int[] ERROR_CODE_SEND = { 9000, 9408, 9411, 9600 };
}
