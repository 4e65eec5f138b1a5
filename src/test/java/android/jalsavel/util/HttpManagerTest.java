package android.jalsavel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import cn.jalsavel.comm.KsMessage;

/** HttpManager against a local HTTP server: form posts, host and key resolution, serialised answers. */
@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {

	private HttpServer server;
	private String base;
	private final List<String> requests = new ArrayList<String>();

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::answer);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		HttpManager.setProperties(null);
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** Echoes what it got: a serialised KsMessage for /core (a File for /file), plain text for /text, 500 for /fail. */
	private void answer(HttpExchange ex) throws java.io.IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
		String uri = ex.getRequestURI().toString();
		requests.add(uri + " " + URLDecoder.decode(body, "UTF-8"));
		byte[] out;
		if (uri.startsWith("/fail")) {
			ex.sendResponseHeaders(500, -1);
			ex.close();
			return;
		} else if (uri.startsWith("/text")) {
			ex.getResponseHeaders().set("Content-Type", "text/plain");
			out = ("got " + body).getBytes("UTF-8");
		} else {
			Map<String, Object> bean = new HashMap<String, Object>();
			bean.put("path", ex.getRequestURI().getPath());
			bean.put("query", ex.getRequestURI().getQuery());
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bytes);
			oos.writeObject(uri.startsWith("/file") ? new java.io.File(uri) : new KsMessage(8, bean));
			oos.close();
			ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
			out = bytes.toByteArray();
		}
		ex.sendResponseHeaders(200, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	@Test
	public void postsFormAndReadsSerialisedMessageBeforeLogin() throws Exception {
		HttpManager.configHosts(base + "/core", null, null, null, null, null);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("compId", 1001);
		params.put("loginName", "张三");
		KsMessage msg = (KsMessage) HttpManager.callCoreDirect("/android/login_http.do", params);
		assertEquals(8, msg.getCode());
		assertEquals("/core/android/login_http.do", ((Map<?, ?>) msg.getBean()).get("path"));
		assertTrue(requests.get(0), requests.get(0).contains("compId=1001"));
		assertTrue(requests.get(0), requests.get(0).contains("loginName=张三"));
	}

	@Test
	public void resolvesPropertyKeysToTheirHostAndAddsLoginQuery() throws Exception {
		HttpManager.configHosts(base + "/core", base + "/bs", null, null, null, null);
		Properties props = new Properties();
		props.setProperty("oc_lw_delete", "{urlBs}/onlinecs/ocLeaveword/delete.do");
		props.setProperty("plain_key", "/text/plain.do");
		HttpManager.setProperties(props);
		HttpManager.setLoginInfo("code9", "agent", 1001);

		Map<?, ?> bean = (Map<?, ?>) ((KsMessage) HttpManager.callBs("oc_lw_delete", null)).getBean();
		assertEquals("/bs/onlinecs/ocLeaveword/delete.do", bean.get("path"));
		assertEquals("ksLoginCode=code9&ksLoginName=agent&ksCompId=1001", bean.get("query"));

		// a key without a {host} prefix goes to the core host; a text answer comes back as text
		HttpManager.configHosts(base, null, null, null, null, null);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("a", "b");
		assertEquals("got a=b", String.valueOf(HttpManager.callCoreWithParams("plain_key", params)).trim());
	}

	@Test
	public void refusesAnswersOtherThan200OrOtherClasses() throws Exception {
		HttpManager.configHosts(base + "/fail", null, null, null, null, null);
		try {
			HttpManager.callCoreDirect("/android/login_http.do", null);
			fail("a 500 answer must not pass");
		} catch (RuntimeException e) {
			assertEquals("请求失败", e.getMessage());
		}
		// a serialised object of a class outside java.lang/util and the forms is not read back
		HttpManager.configHosts(base + "/file", null, null, null, null, null);
		try {
			HttpManager.callCoreDirect("/android/login_http.do", null);
			fail("a serialised File must not pass");
		} catch (org.apache.http.HttpException e) {
			assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof java.io.InvalidClassException);
		}
	}
}
