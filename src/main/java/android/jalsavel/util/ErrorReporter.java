/*
 * Turns a throwable into a numeric error code and, only when that code is in
 * CodeConstant.ERROR_CODE_SEND, posts it to the server on a new background thread. The report
 * holds the app version, the caller's description, the root cause's stack trace and a device
 * remark. errorCodeOf picks the code from the exception type. reportError converts that code to
 * int and builds the upload thread, but starts it only after the list check. stackTraceOf supplies
 * the trace of the innermost cause.
 */
package android.jalsavel.util;

import android.comm.exception.ServerException;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.constant.CodeConstant;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * App错误发生后进行错误上报
 */
public class ErrorReporter {
	
	/**
	 * 上报错误
	 * @param errorSrc 错误说明
	 * @param throwable 异常信息
	 */
	public static void reportError(final String errorSrc,final Throwable throwable){
		
		// The code is worked out before the empty-description check. For example, a
		// NullPointerException gives "9000", and its int form is both the value sent and the value
		// searched below.
		final int errorCode = CommonUtil.intValueOfObject(errorCodeOf(throwable));
		
		// An empty description ends the call with nothing sent, even when the code is in the send
		// list.
		if(CommonUtil.isEmpty(errorSrc)){
			return;
		}

		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					boolean rslt =false;
					
					String remark = deviceRemark();
					// 异常全路径   
					String stackInfo = stackTraceOf(throwable);
					// Keeps the first 3500 characters, so a 5000-character trace is sent as
					// characters 0 to 3499.
					if(CommonUtil.isNotEmpty(stackInfo) && stackInfo.length()>3500){
						stackInfo = stackInfo.substring(0, 3500);
					}
					
					Map<String, Object> params = new HashMap<String, Object>();
					
					params.put("csVersion", CommonUtil.versionName);
					params.put("errorSrc",errorSrc);
					params.put("stackInfo",stackInfo);
					params.put("errorCode",errorCode);
					params.put("remark",remark);

					KsMessage rs = (KsMessage) HttpManager.postForObject("", params);
					// The reply code 8 counts as success, the same value as
					// KsConstants.SUCCESS_CODE.
					if(rs.getCode()==8){
						rslt = true;
					}
					
					if(!rslt){
						CommonUtil.logInfo("","ErrorUtil----发送日志失败---------");
					}else{
						CommonUtil.logInfo("","ErrorUtil----发送日志成功---------");
					}
				} catch (Throwable e) {
					// Catching Throwable keeps a failed post, a failed cast or a null reply inside
					// this thread, where it is only logged.
					CommonUtil.logError("ErrorUtil----向服务器发送日志时出错---------", e);
				}
			}
		});
		
		// 只有白名单中的关键异常日志才需要发给服务器
		int index = Arrays.binarySearch(CodeConstant.ERROR_CODE_SEND, errorCode);
		// Arrays.binarySearch gives a defined result only when ERROR_CODE_SEND is sorted in
		// ascending order.
		if(index>=0){
			thread.start();
		}
	}
	/**
	 * Follows getCause to the innermost throwable, then writes its toString and one line per stack
	 * frame. A null throwable gives "".
	 */
	private static String stackTraceOf(Throwable throwable) {
		if(throwable==null){
			return "";
		}
		Throwable cause = throwable;
		while(cause.getCause()!=null){
			cause = cause.getCause();
		}
		StringBuilder buffer = new StringBuilder(cause + "\n");
		StackTraceElement[] trace = cause.getStackTrace();
		for (StackTraceElement ste : trace) {
			buffer.append(ste.toString()).append('\n');
		}
		return buffer.toString();
	}
	/**
	 * 客服错误类型定义：<br>
	 * 9408: HttpClient错误<br>
	 * 9411: HTTP请求超时(无法连接)<br>
	 * 9600: 数组越界异常[ArrayIndexOutOfBoundsException]<br>
	 * 9000: 空指针异常
	 */
	public static String errorCodeOf(Throwable ex){
		// Any throwable that matches no branch, including null (instanceof is false for null),
		// keeps code "14".
		String errorCode="14"; // 14: 默认错误码
		
		// 根据异常,设置客服错误类型
		if(ex instanceof NullPointerException){
			errorCode = "9000";
		}else if(ex instanceof java.net.ConnectException){
			errorCode = "10";
		}else if(ex instanceof java.io.EOFException){
			errorCode = "11";
		}else if(ex instanceof java.io.StreamCorruptedException){
			errorCode = "12";
		}else if(ex instanceof java.net.SocketException){
			errorCode = "13";
		}else if(ex instanceof ConnectTimeoutException){
			errorCode =  "9411";
		}else if(ex instanceof org.apache.http.HttpException){
			errorCode =  "9408";
		}else if(ex instanceof ArrayIndexOutOfBoundsException){
			errorCode =  "9600";
		}else if(ex instanceof ServerException && ex.getMessage()!=null){
			errorCode =  ex.getMessage();
		}
		
		return errorCode;
	}
	
	private static String deviceRemark(){
		return "";
	}
}
