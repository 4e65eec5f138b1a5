package android.comm.exception;

/**
 * 客户端本地出错（读取配置等），包装原始异常用于记录日志。
 */
public class ClientException extends Exception {

	private static final long serialVersionUID = -2650378436212840865L;

	public ClientException(Throwable cause) {
		super(cause);
	}
}
