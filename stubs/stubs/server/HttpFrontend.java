/*
 * Replacement server for local runs and tests (not part of the app): the HTTP side, on
 * com.sun.net.httpserver at 127.0.0.1. One host plays the core, bs, file, cfs, coreHis and center
 * roles (each under its own context path). Requests are POSTs with a form-urlencoded or multipart
 * body; answers are Java-serialised KsMessage (Content-Type exactly application/octet-stream) or
 * text JSON.
 */
package stubs.server;

import cn.jalsavel.comm.KsMessage;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP 服务：解析请求，交给 Endpoints，写回答复。
 */
public class HttpFrontend implements HttpHandler {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	/** 请求：去掉上下文后的路径、参数（查询串和表单合并）、上传的文件 */
	public static class Request {
		final String path;
		final Map<String, String> params = new LinkedHashMap<String, String>();
		/** 部件名 -> 文件内容 */
		final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		/** 部件名 -> 上传时的文件名 */
		final Map<String, String> fileNames = new LinkedHashMap<String, String>();

		Request(String path) {
			this.path = path;
		}

		String param(String name) {
			return params.get(name);
		}

		/** 第一个上传的文件，没有时为 null */
		byte[] firstFile() {
			return files.isEmpty() ? null : files.values().iterator().next();
		}

		/** 第一个上传的文件的文件名 */
		String firstFileName() {
			return fileNames.isEmpty() ? null : fileNames.values().iterator().next();
		}
	}

	/** 答复：KsMessage（Java 序列化）或文字 */
	public static class Reply {
		final int status;
		final KsMessage message;
		final String text;
		final String contentType;
		/** 二进制内容（图片等），有时代替 text */
		byte[] bytes;

		private Reply(int status, KsMessage message, String text, String contentType) {
			this.status = status;
			this.message = message;
			this.text = text;
			this.contentType = contentType;
		}

		static Reply message(int code, Object bean) {
			return new Reply(200, new KsMessage(code, bean), null, null);
		}

		static Reply code(int code) {
			return new Reply(200, new KsMessage(code), null, null);
		}

		static Reply json(String json) {
			return new Reply(200, null, json, "application/json;charset=UTF-8");
		}

		static Reply html(String html) {
			return new Reply(200, null, html, "text/html;charset=UTF-8");
		}

		static Reply text(String text) {
			return new Reply(200, null, text, "text/plain;charset=UTF-8");
		}

		static Reply content(String text, String contentType) {
			return new Reply(200, null, text, contentType);
		}

		static Reply bytes(byte[] data, String contentType) {
			Reply reply = new Reply(200, null, null, contentType);
			reply.bytes = data;
			return reply;
		}

		static Reply status(int status, String text) {
			return new Reply(status, null, text, "text/plain;charset=UTF-8");
		}
	}

	private final Endpoints endpoints;
	private HttpServer server;
	private ExecutorService executor;

	HttpFrontend(Endpoints endpoints) {
		this.endpoints = endpoints;
	}

	/** 在 127.0.0.1:port 上启动（0 为任一空闲端口），返回实际端口 */
	int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.start();
		return server.getAddress().getPort();
	}

	void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
	}

	public void handle(HttpExchange exchange) throws IOException {
		Reply reply;
		String rawPath = exchange.getRequestURI().getPath();
		try {
			byte[] body = readAll(exchange.getRequestBody());
			Request request = new Request(UrlTable.stripContext(rawPath));
			parseUrlEncoded(exchange.getRequestURI().getRawQuery(), request.params);
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			if (contentType != null && contentType.toLowerCase().startsWith("multipart/")) {
				parseMultipart(contentType, body, request);
			} else if (body.length > 0) {
				parseUrlEncoded(new String(body, UTF8), request.params);
			}
			reply = endpoints.dispatch(request);
		} catch (Throwable e) {
			log("处理 " + rawPath + " 出错：" + e);
			e.printStackTrace();
			reply = Reply.status(500, "服务器内部错误：" + e);
		}
		write(exchange, reply);
	}

	private void write(HttpExchange exchange, Reply reply) throws IOException {
		byte[] out;
		if (reply.message != null) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bytes);
			oos.writeObject(reply.message);
			oos.close();
			out = bytes.toByteArray();
			// 客户端只认这个值，带 charset 就不会反序列化
			exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		} else if (reply.bytes != null) {
			out = reply.bytes;
			exchange.getResponseHeaders().set("Content-Type", reply.contentType);
		} else {
			out = (reply.text == null ? "" : reply.text).getBytes(UTF8);
			exchange.getResponseHeaders().set("Content-Type", reply.contentType);
		}
		exchange.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
		OutputStream os = exchange.getResponseBody();
		try {
			os.write(out);
		} finally {
			os.close();
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	static void parseUrlEncoded(String text, Map<String, String> params) throws UnsupportedEncodingException {
		if (text == null || text.length() == 0) {
			return;
		}
		for (String pair : text.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			params.put(name, value);
		}
	}

	/**
	 * multipart/form-data：带 filename 的部件是文件，其它是文字参数。
	 */
	static void parseMultipart(String contentType, byte[] body, Request request) {
		String boundary = null;
		for (String part : contentType.split(";")) {
			String t = part.trim();
			if (t.toLowerCase().startsWith("boundary=")) {
				boundary = t.substring("boundary=".length());
				if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
					boundary = boundary.substring(1, boundary.length() - 1);
				}
			}
		}
		if (boundary == null) {
			return;
		}
		byte[] delimiter = ("--" + boundary).getBytes(UTF8);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			// 结束标记 "--"
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start = skipLineEnd(body, start);
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				break;
			}
			int headerEnd = indexOf(body, new byte[] { '\r', '\n', '\r', '\n' }, start);
			if (headerEnd < 0 || headerEnd > next) {
				pos = next;
				continue;
			}
			String headers = new String(body, start, headerEnd - start, UTF8);
			int contentStart = headerEnd + 4;
			int contentEnd = next;
			// 部件内容后的 CRLF 属于分隔符
			if (contentEnd - 2 >= contentStart && body[contentEnd - 2] == '\r' && body[contentEnd - 1] == '\n') {
				contentEnd -= 2;
			}
			byte[] content = new byte[contentEnd - contentStart];
			System.arraycopy(body, contentStart, content, 0, content.length);
			String name = headerParam(headers, "name");
			String fileName = headerParam(headers, "filename");
			if (name != null) {
				if (fileName != null) {
					request.files.put(name, content);
					request.fileNames.put(name, fileName);
				} else {
					request.params.put(name, new String(content, UTF8));
				}
			}
			pos = next;
		}
	}

	private static int skipLineEnd(byte[] body, int pos) {
		if (pos < body.length && body[pos] == '\r') {
			pos++;
		}
		if (pos < body.length && body[pos] == '\n') {
			pos++;
		}
		return pos;
	}

	/** Content-Disposition 中的 name="..." / filename="..." */
	private static String headerParam(String headers, String param) {
		for (String line : headers.split("\r\n")) {
			if (!line.toLowerCase().startsWith("content-disposition:")) {
				continue;
			}
			for (String item : line.substring(line.indexOf(':') + 1).split(";")) {
				String t = item.trim();
				int eq = t.indexOf('=');
				if (eq > 0 && t.substring(0, eq).trim().equalsIgnoreCase(param)) {
					String v = t.substring(eq + 1).trim();
					if (v.startsWith("\"") && v.endsWith("\"") && v.length() > 1) {
						v = v.substring(1, v.length() - 1);
					}
					return v;
				}
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static void log(String text) {
		System.out.println("[http] " + text);
	}
}
