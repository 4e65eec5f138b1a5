package android.jalsavel;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import stubs.server.ReplacementServer;

/**
 * Test helper: one step of the replacement server's visitor control endpoint (README, "Control endpoint"),
 * e.g. {@code step(server, "arrive", "compId", "800001", "name", "张三")} answers the new visitor's recId.
 */
public final class VisitorControlClient {

	private VisitorControlClient() {
	}

	/** POSTs the name/value pairs to /visitor/&lt;step&gt; and returns the answer; fails on any status but 200. */
	public static String step(ReplacementServer server, String step, String... params) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i + 1 < params.length; i += 2) {
			body.append(body.length() == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection http = (HttpURLConnection) new URL(server.getHttpUrl() + "/visitor/" + step).openConnection();
		http.setDoOutput(true);
		http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = http.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		int status = http.getResponseCode();
		InputStream in = status == 200 ? http.getInputStream() : http.getErrorStream();
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; in != null && (n = in.read(buf)) > 0;) {
			text.write(buf, 0, n);
		}
		if (status != 200) {
			throw new IllegalStateException("/visitor/" + step + " answered " + status + ": " + text.toString("UTF-8"));
		}
		return text.toString("UTF-8");
	}

	/** One step for one visitor of the company: compId and recId, then the name/value pairs. */
	public static String visitorStep(ReplacementServer server, String compId, Object recId, String step, String... params)
			throws Exception {
		String[] all = new String[params.length + 4];
		System.arraycopy(new String[] { "compId", compId, "recId", String.valueOf(recId) }, 0, all, 0, 4);
		System.arraycopy(params, 0, all, 4, params.length);
		return step(server, step, all);
	}

	/** Waits until the server's step "state" answers the given state for the visitor. */
	public static void awaitState(ReplacementServer server, String compId, Object recId, String state) throws Exception {
		AgentSession.await("visitor " + state, () -> state.equals(visitorStep(server, compId, recId, "state")));
	}

	/** A visitor of the company arrives at its first site; returns its recId. */
	public static Long arrive(ReplacementServer server, String compId, String name) throws Exception {
		return Long.valueOf(step(server, "arrive", "compId", compId, "name", name, "url", "http://www.example.com/", "title", "首页"));
	}
}
