package android.jalsavel.y2k17.http;

import android.comm.exception.ServerException;
import android.jalsavel.util.ErrorReporter;

/**
 * HttpClient2 请求失败的描述。
 * <ul>
 * <li>code：HTTP 状态码；请求没有得到响应（连接失败、超时）时为 -1。</li>
 * <li>errorCode：错误码。服务器返回了非 8 的 KsMessage 时就是那个结果码；其它失败按异常类型取
 * ErrorReporter 的客户端错误码（10 连接失败、9411 超时……，默认 14）。</li>
 * </ul>
 * 继承 ServerException，异常信息就是 errorCode 的文本，所以按异常显示错误（showError(Throwable)）
 * 时同样能查到错误码对应的提示。
 */
public class RequestError extends ServerException {

	private static final long serialVersionUID = -3329120637408722137L;

	private final int code;
	private final int errorCode;
	/** 服务器随错误一起返回的说明文字，没有为 null */
	private final String serverMessage;

	public RequestError(int code, int errorCode, String serverMessage, Throwable cause) {
		super(errorCode, cause);
		this.code = code;
		this.errorCode = errorCode;
		this.serverMessage = serverMessage;
	}

	/**
	 * 服务器返回了非成功结果码。
	 */
	public static RequestError fromServer(int httpCode, int resultCode, String serverMessage) {
		return new RequestError(httpCode, resultCode, serverMessage, null);
	}

	/**
	 * 请求过程中出错：HttpException2 带有 HTTP 状态码，其它异常状态码为 -1。
	 */
	public static RequestError fromException(Throwable ex) {
		int httpCode = -1;
		Throwable cause = ex;
		if (ex instanceof HttpException2) {
			httpCode = ((HttpException2) ex).getStatusCode();
			// HttpException2 只是包装，错误码按里面的原始异常判断（连接失败、超时等）
			if (ex.getCause() != null) {
				cause = ex.getCause();
			}
		}
		int errorCode;
		if (cause instanceof ServerException) {
			errorCode = parseCode(cause.getMessage(), 14);
		} else {
			errorCode = parseCode(ErrorReporter.errorCodeOf(cause), 14);
		}
		return new RequestError(httpCode, errorCode, null, ex);
	}

	private static int parseCode(String text, int defCode) {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return defCode;
		}
	}

	public int getCode() {
		return code;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getServerMessage() {
		return serverMessage;
	}
}
