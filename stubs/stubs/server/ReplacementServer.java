/*
 * Replacement server for local runs and tests (not part of the app): a small working stand-in for
 * the chat platform's servers, on the JVM at 127.0.0.1. One HTTP port serves the core, bs, file,
 * cfs, coreHis and center roles; one socket port serves the Netty socket. Companies and agents
 * come from agents.properties beside this class.
 *
 * Start: java stubs.server.ReplacementServer [httpPort [socketPort]]  (defaults 18080, 18081),
 * then point the app at it with its own setting lastCore = the printed core URL.
 */
package stubs.server;

import java.io.IOException;

/**
 * 替换服务器：HTTP + socket。测试里用 start(0, 0) 取任意空闲端口，结束时 stop()。
 */
public class ReplacementServer {

	public static final int DEFAULT_HTTP_PORT = 18080;
	public static final int DEFAULT_SOCKET_PORT = 18081;

	/** 只在本机回环地址上服务 */
	private static final String HOST = "127.0.0.1";

	private final ServerData data;
	private HttpFrontend http;
	private SocketFrontend socket;
	private ChatSide chat;
	private int httpPort = -1;
	private int socketPort = -1;

	/** 用默认数据文件（见 ServerData.loadDefault） */
	public ReplacementServer() throws IOException {
		this(ServerData.loadDefault());
	}

	public ReplacementServer(ServerData data) {
		this.data = data;
	}

	/** 启动；端口为 0 时取任一空闲端口 */
	public synchronized void start(int httpPort, int socketPort) throws IOException {
		if (http != null) {
			throw new IllegalStateException("已经启动");
		}
		socket = new SocketFrontend(data);
		chat = new ChatSide(this, data);
		socket.chat = chat;
		this.socketPort = socket.start(socketPort);
		http = new HttpFrontend(new Endpoints(this, data));
		try {
			this.httpPort = http.start(httpPort);
		} catch (IOException e) {
			socket.stop();
			socket = null;
			http = null;
			throw e;
		}
	}

	public synchronized void stop() {
		if (http != null) {
			http.stop();
			http = null;
		}
		if (socket != null) {
			socket.stop();
			socket = null;
		}
	}

	/** HTTP 根地址，如 http://127.0.0.1:18080 */
	public String getHttpUrl() {
		return "http://" + HOST + ":" + httpPort;
	}

	/** 核心服务器地址：客户端设置 lastCore 用它（登录第一步 POST 到它后面的 /manage/getLoginUrlUnify.do） */
	public String getCoreUrl() {
		return getHttpUrl() + UrlTable.CTX_CORE;
	}

	public int getHttpPort() {
		return httpPort;
	}

	public int getSocketPort() {
		return socketPort;
	}

	public String getHost() {
		return HOST;
	}

	public ServerData getData() {
		return data;
	}

	SocketFrontend getSocket() {
		return socket;
	}

	ChatSide getChat() {
		return chat;
	}

	public static void main(String[] args) throws Exception {
		int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_HTTP_PORT;
		int socketPort = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_SOCKET_PORT;
		final ReplacementServer server = new ReplacementServer();
		server.start(httpPort, socketPort);
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				server.stop();
			}
		});
		System.out.println("替换服务器已启动（只在本机 " + HOST + "）");
		System.out.println("  HTTP   " + server.getHttpUrl());
		System.out.println("  socket " + HOST + ":" + server.getSocketPort());
		System.out.println("  客户端设置 lastCore = " + server.getCoreUrl());
		for (Company company : server.getData().getCompanies()) {
			StringBuilder sb = new StringBuilder();
			for (Agent agent : company.getAgents()) {
				sb.append(sb.length() == 0 ? "" : ", ").append(agent.getLoginName());
			}
			System.out.println("  公司 " + company.getCompId() + " " + company.getName() + "：" + sb);
		}
		System.out.println("按 Ctrl+C 结束。");
		Thread.currentThread().join();
	}
}
