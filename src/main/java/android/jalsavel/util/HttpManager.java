/*
 * Sends the app's HTTP calls and keeps the server base addresses they go to, plus a login query
 * string added to most request URLs. configHosts and setLoginInfo fill that shared static state,
 * and loadHostConfig adds backup host lists and starts a periodic reachability check. When that
 * check fails, the core or bs address is replaced with the first backup that answers. Callers pass
 * a key; resolveUrl maps it through the properties table to a base address plus path, the request
 * is posted, and the reply is read as a serialized object or as text.
 */
package android.jalsavel.util;

import android.jalsavel.ui.ProgressMultipartEntity;
import android.jalsavel.ui.ProgressMultipartEntity.ProgressListener;
import android.os.AsyncTask;

import cn.jalsavel.comm.KsMessage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * http调用接口类。
 */
public class HttpManager {

	/**
	 * Key-to-URL table used by resolveUrl and by the fallback URL building in the call methods;
	 * null until setProperties is called.
	 */
	private static Properties properties;

	private static String coreUrl;

	private static String bsUrl;

	private static String fileUrl;

	private static String centerUrl;

	private static String cfsUrl;

	private static String coreHisUrl;

	/**
	 * Same list object stored in hostBackups for the core host, with that host itself at index 0,
	 * so a change here also shows through getBackupHosts.
	 */
	private static List<String> coreBackups;

	private static List<String> bsBackups;

	private static final String UTF8_NAME = "UTF-8";

	/**
	 * Created lazily by getSharedClient; stays null if building it threw, so the next call tries
	 * again.
	 */
	private static HttpClient sharedClient;

	private static final String UTF8_ENCODING = "UTF-8";

	/**
	 * At most one check is scheduled, because scheduleHealthCheck cancels the old task before
	 * making a new one.
	 */
	private static TimerTask healthCheckTask;

	private HttpManager() {
	}

	/**
	 * 配置静态路径变量
	 */
	public static void configHosts(String core, String bs, String file, String cfs, String coreHis, String center) {
		CommonUtil.logInfo("http", "初始化设置HttpHost core:" + core + "  bs:" + bs + "  file:" + file + " cfs:" + cfs + "  center:" + center);
		// An empty argument keeps the address set before, but centerUrl below is always
		// overwritten, even with null.
		if (CommonUtil.isNotEmpty(core)) {
			coreUrl = core;
		}
		if (CommonUtil.isNotEmpty(bs)) {
			bsUrl = bs;
		}
		if (CommonUtil.isNotEmpty(file)) {
			fileUrl = file;
		}
		if (CommonUtil.isNotEmpty(cfs)) {
			cfsUrl = cfs;
		}
		if (CommonUtil.isNotEmpty(coreHis)) {
			coreHisUrl = coreHis;
		}
		centerUrl = center;
	}

	/**
	 * URL-encoded login query added to request URLs; stays empty until setLoginInfo runs, and
	 * getCfsStringWithParams refuses to post while it is empty.
	 */
	private static String validateQuery = "";

	private static String validateQueryRaw = "";

	/**
	 * When true, getClient hands out the one pooled client; when false, each call builds a new
	 * client.
	 */
	private static boolean useSharedClient = true;

	/**
	 * Maps a master "host[:port]" to its backup hosts, filled from each "master|backups" line of
	 * loadHostConfig.
	 */
	private static Map<String, List<String>> hostBackups = new HashMap<String, List<String>>();

	public static void loadHostConfig(String config) {
		if (CommonUtil.isEmpty(config)) {
			return;
		}
		String[] configs = config.split("\n");
		for (int i = 0, len = configs.length; i < len; i++) {
			String tempConfigs = configs[i];
			// Removes all whitespace, so a line such as " h1:8080 | h2:8080 " becomes
			// "h1:8080|h2:8080" before it is split.
			tempConfigs = tempConfigs.replaceAll("\\s*|\t|\r|\n", "");
			if (CommonUtil.isEmpty(tempConfigs)) {
				continue;
			}

			String[] tmpHostBackup = tempConfigs.split("\\|");
			// Lines without a "|" are ignored. A later line with the same master replaces the
			// earlier list.
			if (tmpHostBackup.length > 1) {
				String tmpMaster = tmpHostBackup[0];
				String tmpSlaves = tmpHostBackup[1];

				hostBackups.put(tmpMaster, CommonUtil.splitToList(tmpSlaves));
			}
		}
		String coreHost = coreUrl.substring("http://".length(), coreUrl.lastIndexOf("/"));
		coreBackups = hostBackups.get(coreHost);
		// Puts the master first, so switchToBackup also probes the master again and may keep it.
		if (coreBackups != null && !coreBackups.contains(coreHost)) {
			coreBackups.add(0, coreHost);
		}
		String bsHost = bsUrl.substring("http://".length(), bsUrl.lastIndexOf("/"));
		bsBackups = hostBackups.get(bsHost);
		if (bsBackups != null && !bsBackups.contains(bsHost)) {
			bsBackups.add(0, bsHost);
		}

		scheduleHealthCheck();
	}

	/**
	 * Runs the task after 35 s and then every 35 s. Each run probes core and bs only when a backup
	 * list has more than one host.
	 */
	private static void scheduleHealthCheck() {
		if (healthCheckTask != null) {
			healthCheckTask.cancel();
			healthCheckTask = null;
		}
		healthCheckTask = new TimerTask() {
			@Override
			public void run() {
				if (coreBackups != null && coreBackups.size() > 1) {
					new AsyncTask<Void, Void, Boolean>() {
						@Override
						protected Boolean doInBackground(Void... params) {
							Boolean result = false;
							try {
								CommonUtil.logInfo("http", "检测core主:" + coreUrl + " 开始");
								result = checkUrlReachable(coreUrl);
							} catch (Exception e) {
								CommonUtil.logError("检测core主出错！url:" + coreUrl, e);
							}
							return result;
						}

						@Override
						protected void onPostExecute(Boolean result) {
							super.onPostExecute(result);
							CommonUtil.logInfo("http", "检测core主:" + coreUrl + " 结果:" + result);
							// onPostExecute runs on the Android main thread, so the switch starts
							// from there.
							if (!result) {
								switchToBackup(coreUrl);
							}
						}
					}.execute();
				}
				if (bsBackups != null && bsBackups.size() > 1) {
					new AsyncTask<Void, Void, Boolean>() {
						@Override
						protected Boolean doInBackground(Void... params) {
							Boolean result = false;
							try {
								CommonUtil.logInfo("http", "检测bs主:" + bsUrl + " 开始");
								result = checkUrlReachable(bsUrl);
							} catch (Exception e) {
								CommonUtil.logError("检测bs主出错！url:" + bsUrl, e);
							}

							return result;
						}

						@Override
						protected void onPostExecute(Boolean result) {
							super.onPostExecute(result);
							CommonUtil.logInfo("http", "检测bs主:" + bsUrl + " 结果:" + result);
							if (!result) {
								switchToBackup(bsUrl);
							}
						}
					}.execute();
				}
			}
		};
		CommonUtil.getTimer().schedule(healthCheckTask, 35000, 35000);
	}

	/**
	 * Probes every host in the list at the same time, one AsyncTask each. The first probe to
	 * report success, in the order the onPostExecute callbacks run, sets the new base URL. okHosts
	 * is read and written only in onPostExecute, so only that first success changes the field. If
	 * no probe succeeds, the address stays unchanged.
	 */
	private static void switchToBackup(String url) {
		if (url.equals(coreUrl)) {
			final List<String> okHosts = new ArrayList<String>();
			for (String temp : coreBackups) {
				// Backup URLs always use the fixed "/OnlineCore" path, whatever path coreUrl had
				// before.
				final String url2 = "http://" + temp + "/OnlineCore";// 为检测准备。
				new AsyncTask<Void, Void, Boolean>() {
					@Override
					protected Boolean doInBackground(Void... params) {
						Boolean result = false;
						try {
							result = checkUrlReachable(url2);
						} catch (Exception e) {
							CommonUtil.logError("检测core备用出错！url:" + url2, e);
						}
						return result;
					}

					@Override
					protected void onPostExecute(Boolean result) {
						super.onPostExecute(result);
						CommonUtil.logInfo("http", "检测core备用:" + url2 + " result:" + result);
						if (result) {
							if (okHosts.size() == 0) {
								coreUrl = url2;
								CommonUtil.logInfo("http", "检测core备用结果：" + coreUrl);
							}
							okHosts.add(url2);
						}
					}
				}.execute();
			}
		} else if (url.equals(bsUrl)) {
			final List<String> okHosts = new ArrayList<String>();
			for (String temp : bsBackups) {
				final String url2 = "http://" + temp + "/bs";// 为检测准备。
				new AsyncTask<Void, Void, Boolean>() {
					@Override
					protected Boolean doInBackground(Void... params) {
						Boolean result = false;
						try {
							result = checkUrlReachable(url2);
						} catch (Exception e) {
							CommonUtil.logError("检测bs备用出错！url:" + url2, e);
						}
						return result;
					}

					@Override
					protected void onPostExecute(Boolean result) {
						super.onPostExecute(result);
						CommonUtil.logInfo("http", "检测bs备用:" + url2 + " result:" + result);
						if (result) {
							if (okHosts.size() == 0) {
								bsUrl = url2;
								CommonUtil.logInfo("http", "检测bs备用结果：" + bsUrl);
							}
							okHosts.add(url2);
						}
					}
				}.execute();
			}
		}
	}

	/**
	 * Uses a separate client with 8 s connect and read timeouts, so a dead host cannot hold up the
	 * shared pool. It sends an empty form POST and counts 200, 301 or 302 as reachable. Network
	 * errors propagate to the caller.
	 */
	private static boolean checkUrlReachable(String url) throws Exception {
		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 8000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 8000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		try {
			HttpPost httpPost = new HttpPost(url);
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps, UTF8_ENCODING);
			httpPost.setEntity(entity);
			HttpResponse httpResp = httpClient.execute(httpPost);
			int stateCode = httpResp.getStatusLine().getStatusCode();
			CommonUtil.logInfo("http", "检测地址:" + url + " statusCode:" + stateCode);
			if (stateCode == 200 || stateCode == 301 || stateCode == 302) {
				return true;
			} else {
				return false;
			}
		} finally {
			// Shutting down frees this probe client's sockets; the client is used only once.
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * @param key
	 *            配置文件中配置的host服务器地址“/”之前的部分
	 */
	public static List<String> getBackupHosts(String key) {
		// Returns a new empty list for unknown keys. For known keys it returns the live stored
		// list, which loadHostConfig may have changed by putting the master first.
		return hostBackups.containsKey(key) ? hostBackups.get(key) : new ArrayList<String>();
	}

	public static void setProperties(Properties properties) {
		HttpManager.properties = properties;
	}

	/**
	 * The encoded form turns a login name "a b" into "a+b". The raw form keeps "a b". The login
	 * code and compId are added as they are in both forms.
	 */
	public static void setLoginInfo(String loginCode, String loginName, Integer compId) {
		try {
			validateQuery = "?ksLoginCode=" + loginCode + "&ksLoginName=" + URLEncoder.encode(loginName, "utf-8") + "&ksCompId=" + compId;
			validateQueryRaw = "?ksLoginCode=" + loginCode + "&ksLoginName=" + loginName + "&ksCompId=" + compId;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		CommonUtil.logInfo("http", "初始化设置validateString:" + validateQuery);
	}

	/**
	 * 获取共享的HttpClient对象(首次调用时创建，之后复用)
	 */
	public static synchronized HttpClient getSharedClient() {
		// synchronized makes concurrent first calls share one instance. The pool waits up to 20 s
		// for a free connection; connecting and reading each time out after 30 s.
		if (sharedClient == null) {
			final HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
			HttpProtocolParams.setUseExpectContinue(params, true);
			ConnManagerParams.setTimeout(params, 20 * 1000);
			HttpConnectionParams.setConnectionTimeout(params, 30 * 1000);
			HttpConnectionParams.setSoTimeout(params, 30 * 1000);
			try {
				KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
				// Loading with null creates an empty key store for the socket factory.
				trustStore.load(null, null);
				SSLSocketFactory sf = new KeyStoreSocketFactory(trustStore);
				sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
				final SchemeRegistry schemeRegistry = new SchemeRegistry();
				schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
				schemeRegistry.register(new Scheme("https", sf, 443));
				sharedClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemeRegistry), params);
				((DefaultHttpClient) sharedClient).getParams().setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);// 支持重定向。
			} catch (Exception e) {
				CommonUtil.logError("添加https支持出错！", e);
			}
		}
		return sharedClient;
	}

	/**
	 * getClient方法作用：
	 * 
	 * 获取HttpClient对象
	 */
	public static HttpClient getClient() {
		// The other branch gives each caller its own client with a 30 s connect and 60 s read
		// timeout.
		if (useSharedClient) {
			return getSharedClient();
		}
		BasicHttpParams httpParameters = new BasicHttpParams();
		// 设置连接超时时间
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
		// 设置读取超时时间
		HttpConnectionParams.setSoTimeout(httpParameters, 60000);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
		return httpClient;
	}

	/**
	 * Returns null when the reply has no body. A non-200 status leaves executePost as a
	 * RuntimeException, which is not wrapped here.
	 */
	public static Object postForObject(String url, Map<String, Object> map) throws Exception {
		Object object = null;
		HttpClient httpClient = null;
		HttpEntity responseEntity = null;
		try {
			CommonUtil.logInfo("http", "执行http url:" + url + "  params:" + map);
			httpClient = getClient();
			// 执行POST请求
			responseEntity = executePost(url, map, httpClient);
			if (responseEntity == null) {
				return null;
			}
			// 如果返回是序列化的java对象
			if (responseEntity.getContentType() != null && "application/octet-stream".equals(responseEntity.getContentType().getValue())) {
				ObjectInputStream ois = openObjectStream(responseEntity.getContent());
				object = ois.readObject();
				ois.close();
			} else {
				// 如果返回是纯文本，则需要转换
				InputStream content = responseEntity.getContent();
				BufferedReader in = new BufferedReader(new InputStreamReader(content, "UTF-8"));
				StringBuilder buffer = new StringBuilder();
				String line = "";
				while ((line = in.readLine()) != null) {
					// A separator is added after every line, including the last, so "a\nb" comes
					// back as "a" + sep + "b" + sep.
					buffer.append(line + System.getProperty("line.separator"));

				}
				object = buffer.toString();
				in.close();
			}
		} catch (UnsupportedEncodingException e) {
			throw new HttpException("UnsupportedEncodingException", e);
		} catch (ClientProtocolException e) {
			throw new HttpException("ClientProtocolException", e);
		} catch (ClassNotFoundException e) {
			throw new HttpException("ClassNotFoundException", e);
		} catch (ConnectTimeoutException e) {
			throw e;
		} catch (IOException e) {
			throw new HttpException("IOException", e);
		} finally {
			// Draining the body returns the connection to the pool. Closing expired connections
			// trims idle sockets without touching the shared client's live ones.
			consumeQuietly(responseEntity);
			if (httpClient != null) {
				httpClient.getConnectionManager().closeExpiredConnections();// 关闭超时连接
			}
		}
		return object;
	}

	private static HttpClient createProxyClient(String url) {
		try {
			HttpClient httpClient;
			String subUrl = url.substring(url.indexOf("//") + 2, url.length());
			subUrl = subUrl.substring(0, subUrl.indexOf("/"));
			String[] array = subUrl.split(":");
			String proxy = null;
			int port = 0;
			if (array.length == 1) {
				proxy = InetAddress.getByName(array[0]).getHostAddress();
				port = 80;
			} else if (array.length == 2) {
				proxy = InetAddress.getByName(array[0]).getHostAddress();
				port = CommonUtil.intValueOfObject(array[1]);
			}
			System.err.println("============UnknownHostException ip:" + proxy + "  port:" + port);
			if (CommonUtil.isNotEmpty(proxy) && port != 0) {
				// 设置代理
				HttpHost host = new HttpHost(proxy, port);
				httpClient = getClient();
				// getClient may return the shared client, and its params are shared, so this proxy
				// then applies to later requests made through it.
				httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, host);
				return httpClient;
			}
			return null;
		} catch (Exception e2) {
			e2.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads the body line by line like the text branch of postForObject, but never deserializes.
	 * The content stream is closed in finally, even on error.
	 */
	public static String postForString(String url, Map<String, Object> map) throws Exception {
		String result = null;
		InputStream content = null;
		HttpClient httpClient = null;
		try {
			CommonUtil.logInfo("http", "执行http url:" + url + "  params:" + map);
			httpClient = getClient();
			HttpEntity responseEntity = executePost(url, map, httpClient);
			if (responseEntity == null) {
				return null;
			}
			content = responseEntity.getContent();
			BufferedReader in = new BufferedReader(new InputStreamReader(content, "UTF-8"));
			StringBuilder buffer = new StringBuilder();
			String line;
			while ((line = in.readLine()) != null) {
				buffer.append(line + System.getProperty("line.separator"));
			}
			result = buffer.toString();
			in.close();
		} catch (UnsupportedEncodingException e) {
			throw new HttpException("UnsupportedEncodingException", e);
		} catch (ClientProtocolException e) {
			throw new HttpException("ClientProtocolException", e);
		} catch (ConnectTimeoutException e) {
			throw e;
		} catch (IOException e) {
			throw new HttpException("IOException", e);
		} finally {
			if (content != null) {
				try {
					content.close();
				} catch (IOException ignore) {
				}
			}
			if (httpClient != null) {
				httpClient.getConnectionManager().closeExpiredConnections();// 关闭超时连接
			}
		}
		return result;
	}

	/**
	 * 获取post请求返回的文本信息。
	 */
	public static String postForText(String url, Map<String, Object> map) throws Exception {
		// EntityUtils uses UTF-8 only when the reply declares no charset, and keeps the body's
		// line breaks as sent.
		String result = null;
		HttpClient httpClient = null;
		try {
			CommonUtil.logInfo("http", "执行http url:" + url + "  params:" + map);
			httpClient = getClient();
			// 执行POST请求
			HttpEntity responseEntity = executePost(url, map, httpClient);
			if (responseEntity == null) {
				return null;
			}
			result = EntityUtils.toString(responseEntity, UTF8_ENCODING);
		} catch (UnsupportedEncodingException e) {
			throw new HttpException("UnsupportedEncodingException", e);
		} catch (ClientProtocolException e) {
			throw new HttpException("ClientProtocolException", e);
		} catch (ConnectTimeoutException e) {
			throw e;
		} catch (IOException e) {
			throw new HttpException("IOException", e);
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().closeExpiredConnections();// 关闭超时连接
			}
		}
		return result;
	}

	/**
	 * 执行post请求。返回HttpEntity对象。
	 */
	private static HttpEntity executePost(String url, Map<String, Object> map, HttpClient httpClient) throws ClientProtocolException, IOException {
		// 创建一个发送POST数据用的Entity
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// Null values are sent as empty strings. Fields go in the map's key iteration order.
		if (map != null) {
			for (String key : map.keySet()) {
				Object value = map.get(key);
				list.add(new BasicNameValuePair(key, (value == null ? "" : value.toString())));
			}
		}
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list, UTF8_ENCODING);
		// 给POST请求添加数据实体
		HttpPost httpPost = new HttpPost(url);
		httpPost.setEntity(entity);
		// 执行POST请求
		HttpResponse httpResponse = httpClient.execute(httpPost);
		// Drains the error body before throwing, so the pooled connection is not left holding an
		// unread reply.
		if (httpResponse.getStatusLine().getStatusCode() != 200) {
			if (httpResponse.getEntity() != null) {
				httpResponse.getEntity().consumeContent();
			}
			throw new RuntimeException("请求失败");
		}
		HttpEntity responseEntity = httpResponse.getEntity();
		return responseEntity;
	}

	/**
	 * 下载文件。
	 */
	public static void downloadFile(String url, String filePath) throws Exception {
		// Only a 200 reply writes the file. Any other status returns normally without creating or
		// changing the file.
		HttpGet get = new HttpGet(url);
		get.setHeader("Referer", "http://www.vendor.example/");
		get.setHeader("Referrer", "http://www.vendor.example/");
		HttpResponse res = getClient().execute(get);
		HttpEntity resEntity = res.getEntity();
		try {
			if (res.getStatusLine().getStatusCode() == 200) {
				File file = StorageUtil.ensureFile(filePath);
				FileOutputStream fos = new FileOutputStream(file);
				try {
					InputStream is = resEntity.getContent();
					// 读取反馈
					byte[] temp = new byte[1024];
					int i = 0;
					// Copies in 1 KB chunks until end of stream.
					while ((i = is.read(temp)) != -1) {
						fos.write(temp, 0, i);
					}
					fos.flush();
				} finally {
					fos.close();
				}
			}
		} finally {
			// Runs even when writing fails, so the connection is always released.
			consumeQuietly(resEntity);
		}
	}

	/** 服务器应答的序列化对象只还原 java.lang / java.util / java.math / java.sql 与本项目表单（cn.jalsavel、android.comm）的类 */
	public static ObjectInputStream openObjectStream(InputStream in) throws IOException {
		// Name check examples: "[[Lcn.jalsavel.X;" becomes "cn.jalsavel.X;" and passes. "[I"
		// becomes "I", which is one character and passes as a primitive array. Any other package
		// prefix is rejected before the class is loaded.
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				String name = desc.getName().replaceFirst("^\\[+L?", "");
				if (name.length() > 1 && !name.matches("(java\\.(lang|util|math|sql)|cn\\.jalsavel|android\\.comm)\\..*")) {
					throw new InvalidClassException(desc.getName(), "不允许反序列化的类");
				}
				return super.resolveClass(desc);
			}
		};
	}

	/** 读完并丢弃应答内容，把连接还给连接池；实体为空或读取出错时什么也不做 */
	public static void consumeQuietly(HttpEntity entity) {
		if (entity != null) {
			try {
				entity.consumeContent();
			} catch (IOException ignore) {
			}
		}
	}

	/**
	 * A property value such as "{urlCore}/a/b" becomes coreUrl + "/a/b". The lazy group ends at
	 * the first "}". Returns null when key or properties is null, when the key is missing, when
	 * the value has no "{…}" prefix or an empty part, or when the name inside the braces is not
	 * one of the six listed.
	 */
	public static String resolveUrl(String key) {
		String url = null;
		if ((key != null) && (properties != null)) {
			String _url = properties.getProperty(key);
			if (_url != null) {
				Pattern pattern = Pattern.compile("\\{(.+?)\\}(.+)");
				Matcher matcher = pattern.matcher(_url);
				if (matcher.find()) {
					String resolve = matcher.group(1);
					String _url_part = matcher.group(2);
					if ((resolve != null) && (_url_part != null) && (!resolve.equals("")) && (!_url_part.equals(""))) {
						if (resolve.equals("urlCore")) {
							url = coreUrl + _url_part;
						} else if (resolve.equals("urlBs")) {
							url = bsUrl + _url_part;
						} else if (resolve.equals("urlCfs")) {
							url = cfsUrl + _url_part;
						} else if (resolve.equals("urlFile")) {
							url = fileUrl + _url_part;
						} else if (resolve.equals("urlCoreHis")) {
							url = coreHisUrl + _url_part;
						} else if (resolve.equals("urlCenter")) {
							url = centerUrl + _url_part;
						}
					}
				}
			}
		}

		return url;
	}

	/**
	 * Posts with no form fields.
	 */
	public static Object callCore(String key) throws Exception {
		return callCoreWithParams(key, null);
	}

	/**
	 * Adds the login query to the URL. With no resolvable key it builds coreUrl plus the raw
	 * property value, or coreUrl plus the key when there are no properties. With no coreUrl it
	 * makes no request and returns emptyMessage.
	 */
	public static Object callCoreWithParams(String key, Map<String, Object> map) throws Exception {
		Object _obj = null;
		String url = resolveUrl(key);
		if (url != null) {
			_obj = postForObject(url + validateQuery, map);
		} else {
			if (coreUrl == null) {
				_obj = emptyMessage(key, map);
			} else {
				_obj = postForObject((properties != null) ? (coreUrl + properties.getProperty(key) + validateQuery) : (coreUrl + key), map);
			}
		}
		return _obj;
	}

	/**
	 * Like callCoreWithParams but never adds the login query, and its fallback always adds the key
	 * itself as the path after coreUrl.
	 */
	public static Object callCoreDirect(String key, Map<String, Object> map) throws Exception {
		Object _obj = null;
		String url = resolveUrl(key);
		if (url != null) {
			_obj = postForObject(url, map);
		} else {
			if (coreUrl == null) {
				_obj = emptyMessage(key, map);
			} else {
				_obj = postForObject(coreUrl + key, map);
			}
		}
		return _obj;
	}

	/**
	 * 调用核心查询服务器不带参数的方法。
	 */
	public static Object callCoreDirectNoParams(String key) throws Exception {
		return callCoreHis(key, null);
	}

	/**
	 * 调用历史查询服务器不带参数的方法。
	 */
	public static Object callCoreHisNoParams(String key) throws Exception {
		return callCoreHis(key, null);
	}

	/**
	 * Same resolution order as callCoreWithParams, but the fallback base is coreHisUrl.
	 */
	public static Object callCoreHis(String key, Map<String, Object> map) throws Exception {
		Object _obj = null;
		String url = resolveUrl(key);
		if (url != null) {
			_obj = postForObject(url + validateQuery, map);
		} else {
			if (coreHisUrl == null) {
				_obj = emptyMessage(key, map);
			} else {
				_obj = postForObject((properties != null) ? (coreHisUrl + properties.getProperty(key) + validateQuery) : (coreHisUrl + key), map);
			}
		}
		return _obj;
	}

	/**
	 * Fallback base is bsUrl. Properties.get reads only this table's own entries, not a defaults
	 * table.
	 */
	public static Object callBs(String key, Map<String, Object> map) throws Exception {
		Object _obj = null;
		String url = resolveUrl(key);
		if (url != null) {
			_obj = postForObject(url + validateQuery, map);
		} else {
			if (bsUrl == null) {
				_obj = emptyMessage(key, map);
			} else {
				_obj = postForObject((properties != null) ? (bsUrl + properties.get(key) + validateQuery) : (bsUrl + key), map);
			}
		}
		return _obj;
	}

	public static String getCfsString(String key) throws Exception {
		return getCfsStringWithParams(key, null);
	}

	/**
	 * Returns "" without a request when cfsUrl is null. It also returns a fixed fail message
	 * without a request until setLoginInfo has filled validateQuery, so setLoginInfo must run
	 * first.
	 */
	public static String getCfsStringWithParams(String key, Map<String, Object> map) throws Exception {
		String _obj = "";
		if (cfsUrl == null) {
			_obj = "";
		} else {
			if (CommonUtil.isNotEmpty(validateQuery)) {
				String url = resolveUrl(key);
				if (url != null) {
					_obj = postForText(url + validateQuery, map);
				} else {
					_obj = postForText(cfsUrl + key + validateQuery, map);
				}

			} else {
				_obj = "{msg:数据初始化中，请稍后再试,returnCode:fail}";
			}
		}
		return _obj;
	}

	public static String getBsUrl() {
		return bsUrl;
	}

	public static String getCoreUrl() {
		return coreUrl;
	}

	public static String getFileUrl() {
		return fileUrl;
	}

	public static String getCenterUrl() {
		return centerUrl;
	}

	/**
	 * Resolves the URL as callCoreWithParams does, then sends the file and fields as a multipart
	 * upload.
	 */
	public static Object uploadCore(String key, String filePath, Map<String, Object> map) throws Exception {
		Object _obj = null;
		String url = resolveUrl(key);
		if (url != null) {
			_obj = postMultipart(url + validateQuery, filePath, map);
		} else {
			if (coreUrl == null) {
				_obj = emptyMessage(key, map);
			} else {
				_obj = postMultipart((properties != null) ? (coreUrl + properties.getProperty(key) + validateQuery) : (coreUrl + key), filePath, map);
			}
		}
		return _obj;
	}

	/**
	 * Builds the same URL callCoreWithParams would post to, without sending anything. When coreUrl
	 * is null it returns the key unchanged.
	 */
	public static String resolveFullUrl(String key) {
		String url = resolveUrl(key);
		if (url != null) {
			url = url + validateQuery;
		} else {
			if (coreUrl == null) {
				// 直接使用原编码键值。
				url = key;
			} else {
				url = (properties != null) ? (coreUrl + properties.getProperty(key) + validateQuery) : (coreUrl + key);
			}
		}
		return url;
	}

	/**
	 * 上传大文件。
	 */
	public static Object postFileWithProgress(String key, File file, Map<String, Object> map, ProgressListener listener) throws Exception {
		// Resolves like callBs, then uploads through uploadBsWithProgress so the listener sees the
		// bytes sent.
		Object _obj = null;
		String url = resolveUrl(key);
		if (url != null) {
			_obj = uploadBsWithProgress(url + validateQuery, file, map, listener);
		} else {
			if (bsUrl == null) {
				_obj = emptyMessage(key, map);
			} else {
				_obj = uploadBsWithProgress((properties != null) ? (bsUrl + properties.get(key) + validateQuery) : (bsUrl + key), file, map, listener);
			}
		}
		return _obj;
	}

	/**
	 * Resolves like callBs and sends a multipart upload whose file part is named "file".
	 */
	public static Object uploadBs(String key, String fileName, Map<String, Object> map) throws Exception {
		Object _obj = null;
		String url = resolveUrl(key);
		if (url != null) {
			_obj = postMultipart(url + validateQuery, fileName, map);
		} else {
			if (bsUrl == null) {
				_obj = emptyMessage(key, map);
			} else {
				_obj = postMultipart((properties != null) ? (bsUrl + properties.get(key) + validateQuery) : (bsUrl + key), fileName, map);
			}
		}
		return _obj;
	}

	/** 上传大文件。 **/
	public static Object uploadBsWithProgress(String url, File file, Map<String, Object> map, ProgressListener listener) throws Exception {
		// The file part is named by the file's absolute path. The total size goes to the listener
		// before execute, so progress reports have a known total.
		Object _obj = null;
		CommonUtil.logInfo("http", "执行http url:" + url + "  params:" + map);
		HttpClient httpclient = getClient();
		HttpPost httppost = new HttpPost(url);
		ProgressMultipartEntity mpEntity = new ProgressMultipartEntity(listener);
		FileBody fb = new FileBody(file);
		mpEntity.addPart(file.getAbsolutePath(), fb);
		Charset charset = Charset.forName(UTF8_NAME);
		if (map != null) {
			for (String key : map.keySet()) {
				Object value = map.get(key);
				mpEntity.addPart(key, new StringBody((value == null ? "" : value.toString()), charset));
			}
		}
		if (listener != null) {
			listener.setTotalSize(mpEntity.getContentLength());
		}
		httppost.setEntity(mpEntity);
		HttpResponse response = httpclient.execute(httppost);
		int stateCode = response.getStatusLine().getStatusCode();
		CommonUtil.logInfo("执行http ", "  执行http statusCode: " + stateCode);
		// A non-200 status throws before the body is read. A 200 reply is read back as one
		// serialized object.
		if (stateCode != 200) {
			throw new RuntimeException("请求失败");
		}
		HttpEntity resEntity = response.getEntity();
		if (resEntity != null) {
			ObjectInputStream ois = new ObjectInputStream(resEntity.getContent());
			_obj = ois.readObject();
			ois.close();
		}
		return _obj;
	}

	/** 上传文件。 **/
	public static Object postMultipart(String url, String fileName, Map<String, Object> map) throws Exception {
		// StorageUtil.ensureFile supplies the File for the path. The text fields are encoded in
		// UTF-8.
		Object _obj = null;
		CommonUtil.logInfo("http", "执行http url:" + url + "  params:" + map);
		HttpClient httpclient = getClient();
		HttpPost httppost = new HttpPost(url);
		File file = StorageUtil.ensureFile(fileName);
		MultipartEntity mpEntity = new MultipartEntity();
		FileBody fb = new FileBody(file);
		mpEntity.addPart("file", fb);
		Charset charset = Charset.forName(UTF8_NAME);
		if (map != null) {
			for (String key : map.keySet()) {
				Object value = map.get(key);
				mpEntity.addPart(key, new StringBody((value == null ? "" : value.toString()), charset));
			}
		}
		httppost.setEntity(mpEntity);
		HttpResponse response = httpclient.execute(httppost);
		int stateCode = response.getStatusLine().getStatusCode();
		CommonUtil.logInfo("执行http ", "  执行http statusCode: " + stateCode);
		if (stateCode != 200) {
			throw new RuntimeException("请求失败");
		}
		HttpEntity resEntity = response.getEntity();
		if (resEntity != null) {
			ObjectInputStream ois = new ObjectInputStream(resEntity.getContent());
			_obj = ois.readObject();
			ois.close();
		}
		return _obj;
	}

	/**
	 * Used by the call methods when their base URL is unset, so a missing server address gives a
	 * KsMessage built with 0 instead of an exception.
	 */
	public static KsMessage emptyMessage(String url, Map<String, Object> map) {
		CommonUtil.logInfo("http", "Http emptyMessage url:" + url + "  params:" + map);
		return new KsMessage(0);
	}

	public static String toFullUrl(Object value) {
		String url = CommonUtil.toStr(value);
		if (CommonUtil.isEmpty(url)) {
			url = "";
		} else {
			if (url.indexOf("http") == -1) {
				url = fileUrl + "/" + url;
			}
		}
		return url;
	}

	/**
	 * Returns the encoded query, which is empty before setLoginInfo runs.
	 */
	public static String getValidateString() {
		return validateQuery;
	}

	public static Properties getProperties() {
		return properties;
	}

	public static String getCfsUrl() {
		return cfsUrl;
	}

	public static String getCoreHisUrl() {
		return coreHisUrl;
	}

	/**
	 * 获取带有原生登陆信息的查询字符串。
	 */
	public static String getRawLoginQuery() {
		// Unencoded twin of validateQuery, for callers that encode the query themselves or need
		// the login name as typed.
		return validateQueryRaw;
	}

}
