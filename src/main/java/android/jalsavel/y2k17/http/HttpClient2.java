package android.jalsavel.y2k17.http;

import android.app.Activity;
import android.jalsavel.KSApplication;
import android.jalsavel.chat.ServerConfig;
import android.jalsavel.dialog.ToastHelper;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.HttpManager;
import android.jalsavel.util.JsonUtil;
import android.os.AsyncTask;

import cn.jalsavel.comm.KsMessage;

import java.io.ObjectInputStream;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * y2k17 代码的异步 HTTP 客户端（基于 HttpUtil）。
 * <p>
 * 每个请求都是表单 POST，在后台线程执行，结果在主线程回调。响应体：
 * <ul>
 * <li>Content-Type 为 application/octet-stream 时按 Java 序列化读出对象。KsMessage 的结果码 8 为成功，
 * 回调它的 bean；其它结果码按失败回调（errorCode 即结果码）。</li>
 * <li>其它响应按文本 JSON 读：带 "code" 字段的是 {code, bean, msg} 信封，规则同上；
 * 不带的整个 JSON 对象就是结果。</li>
 * </ul>
 */
public class HttpClient2 {

	private static final int SUCCESS_CODE = 8;
	private static final Pattern KEY_URL = Pattern.compile("\\{(.+?)\\}(.+)");

	/**
	 * 地址属于哪台服务器：没有在 urlProperties 里用 {urlXxx} 指明时，按它选主机。
	 */
	public enum ConfigScope {
		/** 登录服务器（core） */
		LOGIN,
		/** 对话服务器（bs） */
		BS
	}

	/**
	 * 请求结果回调，两个方法都在主线程执行。
	 */
	public interface ResponseCallback<T> {
		void onSuccess(T data);

		void onFailure(RequestError error);
	}

	/**
	 * 按键取地址：urlProperties 里写成 "{urlBs}/path" 的按所写的主机；只写路径的接在 scope 的主机后；
	 * 还没有 urlProperties（未登录）时键本身当路径。不带登录校验参数。
	 */
	public static String getUrl(String key, ConfigScope scope) {
		Properties properties = HttpManager.getProperties();
		String value = properties != null ? properties.getProperty(key) : null;
		if (value == null) {
			return hostOf(scope) + key;
		}
		Matcher matcher = KEY_URL.matcher(value);
		if (matcher.find()) {
			String host = HttpManager.resolveUrl(key);
			if (host != null) {
				return host;
			}
			value = matcher.group(2);
		}
		return hostOf(scope) + value;
	}

	/**
	 * 同 getUrl，另外带上登录后的校验参数（?ksLoginCode=..&ksLoginName=..&ksCompId=..）。
	 */
	public static String buildUrl(String key, ConfigScope scope) {
		return getUrl(key, scope) + CommonUtil.toStr(HttpManager.getValidateString());
	}

	private static String hostOf(ConfigScope scope) {
		String host = scope == ConfigScope.BS ? HttpManager.getBsUrl() : HttpManager.getCoreUrl();
		return CommonUtil.toStr(host);
	}

	/**
	 * 发送请求，成功时回调结果对象（KsMessage 的 bean，或 JSON 结果）。
	 */
	public static void post(String url, Map params, ResponseCallback<Object> callback) {
		execute(url, params, Object.class, callback);
	}

	/**
	 * 发送请求，成功时回调结果对象。
	 */
	public static void requestObject(String url, Map params, ResponseCallback<Object> callback) {
		execute(url, params, Object.class, callback);
	}

	/**
	 * 发送请求，结果必须是 Map（JSON 对象或 bean 为 Map 的 KsMessage），否则按失败回调。
	 */
	public static void requestMap(String url, Map params, ResponseCallback<Map> callback) {
		execute(url, params, Map.class, callback);
	}

	/**
	 * 默认的失败处理：记录日志，并在当前界面提示错误。
	 */
	public static void handleError(RequestError error) {
		if (error == null) {
			return;
		}
		CommonUtil.logError("http请求出错 code:" + error.getCode() + " errorCode:" + error.getErrorCode(), error);
		Activity activity = KSApplication.getCurrentActivity();
		if (activity != null && !activity.isFinishing()) {
			String msg = getErrorMessage(error);
			ToastHelper.showToast(activity, CommonUtil.isEmpty(msg) ? "请求失败[" + error.getErrorCode() + "]" : msg);
		}
	}

	/**
	 * 错误的说明文字：服务器给出的说明优先，其次是错误码在多语言资源中的文字；都没有时为 ""。
	 */
	public static String getErrorMessage(RequestError error) {
		if (error == null) {
			return "";
		}
		if (CommonUtil.isNotEmpty(error.getServerMessage())) {
			return error.getServerMessage();
		}
		return ServerConfig.getInstance().getProperty(String.valueOf(error.getErrorCode()));
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static <T> void execute(final String url, final Map params, final Class<T> resultType, final ResponseCallback<T> callback) {
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... args) {
				try {
					Object result = doRequest(url, params);
					if (result != null && !resultType.isInstance(result)) {
						throw new IllegalStateException("响应类型不符: " + result.getClass().getName());
					}
					return result;
				} catch (RequestError e) {
					return e;
				} catch (Throwable e) {
					return RequestError.fromException(e);
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				if (callback == null) {
					return;
				}
				if (result instanceof RequestError) {
					callback.onFailure((RequestError) result);
				} else {
					callback.onSuccess((T) result);
				}
			}
		}.execute();
	}

	@SuppressWarnings("rawtypes")
	private static Object doRequest(String url, Map params) throws Exception {
		CommonUtil.logInfo("http", "HttpClient2 url:" + url + "  params:" + params);
		HttpResponse response = HttpUtil.executeRequest(HttpUtil.HttpMethod.POST, url, params, HttpUtil.getClient(), false);
		int status = response.getStatusLine().getStatusCode();
		if (status != HttpStatus.SC_OK) {
			if (response.getEntity() != null) {
				response.getEntity().consumeContent();
			}
			throw new HttpException2("HTTP请求错误", HttpException2.ErrorType.HttpError, status);
		}
		HttpEntity entity = response.getEntity();
		if (entity == null) {
			return null;
		}
		Header type = entity.getContentType();
		if (type != null && type.getValue() != null && type.getValue().startsWith("application/octet-stream")) {
			ObjectInputStream ois = HttpManager.openObjectStream(entity.getContent());
			Object obj;
			try {
				obj = ois.readObject();
			} finally {
				ois.close();
			}
			if (obj instanceof KsMessage) {
				KsMessage message = (KsMessage) obj;
				if (message.getCode() != SUCCESS_CODE) {
					Object bean = message.getBean();
					throw RequestError.fromServer(status, message.getCode(), bean instanceof String ? (String) bean : null);
				}
				return message.getBean();
			}
			return obj;
		}
		String text = EntityUtils.toString(entity, "UTF-8");
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		Map<String, Object> map = JsonUtil.jsonToMap(new JSONObject(text.trim()));
		if (map.containsKey("code")) {
			int code = CommonUtil.intValueOfObject(map.get("code"));
			if (code != SUCCESS_CODE) {
				throw RequestError.fromServer(status, code, map.get("msg") != null ? CommonUtil.toStr(map.get("msg")) : null);
			}
			return map.get("bean");
		}
		return map;
	}
}
