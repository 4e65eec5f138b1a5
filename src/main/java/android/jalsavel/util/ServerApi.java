package android.jalsavel.util;

import android.comm.exception.ServerException;

import cn.jalsavel.comm.KsMessage;

import java.util.Map;

/**
 * 按接口键访问服务器的简写，包在 HttpManager 外面。
 * <p>
 * 键在登录返回的 urlProperties 中查地址（"{urlBs}/path" 这类写法指定服务器）；没有写服务器时，
 * request 用 core、post / uploadFile 用 bs（对话服务器）、query 用历史查询服务器。
 * 返回值是服务器的 KsMessage：结果码 8 为成功，其它结果码抛出 ServerException(结果码)；
 * 还没有服务器地址时 HttpManager 给出的空消息结果码为 0，同样抛出。
 */
public class ServerApi {

	/** 响应不是 KsMessage 时使用的错误码（客户端默认错误码） */
	private static final int UNEXPECTED_RESPONSE = 14;

	/**
	 * core 服务器，无参数。
	 */
	public static Object request(String key) throws Exception {
		return request(key, null);
	}

	/**
	 * core 服务器。
	 */
	public static Object request(String key, Map<String, Object> params) throws Exception {
		return checked(key, HttpManager.callCoreWithParams(key, params));
	}

	/**
	 * bs（对话）服务器。
	 */
	public static Object post(String key, Map<String, Object> params) throws Exception {
		return checked(key, HttpManager.callBs(key, params));
	}

	/**
	 * 历史查询服务器。
	 */
	public static Object query(String key, Map<String, Object> params) throws Exception {
		return checked(key, HttpManager.callCoreHis(key, params));
	}

	/**
	 * 上传文件到 bs 服务器（multipart，文件部分名为 file）。
	 */
	public static Object uploadFile(String key, String filePath, Map<String, Object> params) throws Exception {
		return checked(key, HttpManager.uploadBs(key, filePath, params));
	}

	/**
	 * 直接向完整地址提交表单。
	 */
	public static Object postForm(String url, Map<String, Object> params) throws Exception {
		return checked(url, HttpManager.postForObject(url, params));
	}

	/**
	 * core 服务器地址（登录后才有）。
	 */
	public static String getServerUrl() {
		return HttpManager.getCoreUrl();
	}

	/**
	 * 登录校验参数 "?ksLoginCode=..&ksLoginName=..&ksCompId=.."，未登录时为 ""。
	 */
	public static String getUrlParams() {
		return CommonUtil.toStr(HttpManager.getValidateString());
	}

	/**
	 * 文件（图片、图标）的完整地址：相对地址接在文件服务器后面。
	 */
	public static String getFileUrl(Object path) {
		return HttpManager.toFullUrl(path);
	}

	private static Object checked(String key, Object result) throws ServerException {
		if (!(result instanceof KsMessage)) {
			CommonUtil.logInfo("http", "接口 " + key + " 的响应不是KsMessage：" + result);
			throw new ServerException(UNEXPECTED_RESPONSE, new IllegalStateException("unexpected response of " + key));
		}
		KsMessage message = (KsMessage) result;
		if (message.getCode() != 8) {
			throw new ServerException(message.getCode());
		}
		return message;
	}
}
