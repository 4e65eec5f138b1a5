package android.comm.exception;

/**
 * 服务器返回了非成功的结果码（或与服务器交互失败）。
 * 错误码作为异常信息保存：getMessage() 返回错误码的文本，错误上报按它取错误码。
 */
public class ServerException extends Exception {

	private static final long serialVersionUID = 4913386071529377201L;

	public ServerException(int code) {
		super(String.valueOf(code));
	}

	public ServerException(int code, Throwable cause) {
		super(String.valueOf(code), cause);
	}
}
