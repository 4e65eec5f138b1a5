package android.jalsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.comm.util.SharedPrefsSysUtil;
import android.content.Intent;
import android.jalsavel.dialog.ToastHelper;
import android.jalsavel.socket.SocketClient;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.zap.ActivityStack;
import android.jalsavel.zap.LoginActivity;
import android.jalsavel.zap.MainActivity2014;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ReplacementServer;

/** Test helper: an agent logged in through the program's own login screen, on the main screen it starts. */
public final class AgentSession {

	private AgentSession() {
	}

	/** Points the app's own lastCore setting at the server, logs in with the form, and builds the main screen. */
	public static MainActivity2014 login(ReplacementServer server, String compId, String user, String password) throws Exception {
		reset();
		SharedPrefsSysUtil.putValue(RuntimeEnvironment.getApplication(), "lastCore", server.getCoreUrl());
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.login_edit_companyId)).setText(compId);
		((TextView) login.findViewById(R.id.login_edit_userName)).setText(user);
		((TextView) login.findViewById(R.id.login_edit_passWord)).setText(password);
		login.findViewById(R.id.login_view).performClick();
		await("main screen after login", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(login).peekNextStartedActivity() != null;
			}
		});
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity2014.class.getName(), next.getComponent().getClassName());
		MainActivity2014 main = Robolectric.buildActivity(MainActivity2014.class, next).setup().get();
		idle();
		return main;
	}

	/** Clears what earlier tests left in the app's statics. */
	public static void reset() throws Exception {
		// the app's statics outlive a test: a main screen an earlier test left open, or its socket's
		// reconnect flag, would keep this login from opening its own main screen; a toast kept from an
		// earlier test's application can't be shown in this one
		ActivityStack.getInstance().finishActivity(MainActivity2014.class);
		stopReconnects();
		SocketClient.setSendFlag(Boolean.FALSE);
		Field toast = ToastHelper.class.getDeclaredField("toast");
		toast.setAccessible(true);
		toast.set(null, null);
	}

	/**
	 * A test that stopped its server without closing the app's socket leaves a reconnect running
	 * (SocketClient.reconnect, one try every few seconds, for minutes); it would take over the next login to
	 * a new server. Interrupting its sleep ends it (SocketMessageHandler.reconnect gives up on the exception).
	 */
	private static void stopReconnects() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : thread.getValue()) {
				if (frame.getClassName().equals(SocketClient.class.getName()) && frame.getMethodName().endsWith("reconnect")) {
					thread.getKey().interrupt();
					break;
				}
			}
		}
	}

	/**
	 * Closes the app's socket as its log-off does (so it starts no reconnect that a later test would meet;
	 * the shared timer's tasks are cancelled too, so no pending reconnect timeout restarts a heartbeat on the
	 * closed socket), then stops the server.
	 */
	public static void stop(ReplacementServer server) {
		CommonUtil.cancelTimer();
		SocketClient.getInstance().close();
		server.stop();
	}

	/** Runs the main looper until the condition holds (20 s at most); fails with the message otherwise. */
	public static void await(String what, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 400; i++) {
			idle();
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			Thread.sleep(50);
		}
		assertNotNull("timed out waiting for: " + what, null);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts a view tree shows, one per line. */
	public static String textOf(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "\n";
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(textOf(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
