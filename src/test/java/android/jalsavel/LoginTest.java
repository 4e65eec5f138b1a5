package android.jalsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.comm.util.SharedPrefsSysUtil;
import android.content.Intent;
import android.jalsavel.zap.LoginActivity;
import android.jalsavel.zap.MainActivity2014;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.ReplacementServer;

/** Log-in against the replacement server: the form, the HTTP steps, the socket login, the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private static ReplacementServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new ReplacementServer();
		server.start(0, 0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void pointAtServer() {
		SharedPrefsSysUtil.putValue(RuntimeEnvironment.getApplication(), "lastCore", server.getCoreUrl());
	}

	private LoginActivity fillAndLogin(String compId, String user, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.login_edit_companyId)).setText(compId);
		((TextView) login.findViewById(R.id.login_edit_userName)).setText(user);
		((TextView) login.findViewById(R.id.login_edit_passWord)).setText(password);
		login.findViewById(R.id.login_view).performClick();
		return login;
	}

	/** The texts a dialog shows, joined. */
	private static String textOf(View view) {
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

	/** Runs the main looper until the login screen starts another screen or shows a dialog. */
	private Intent awaitOutcome(LoginActivity login) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(login).peekNextStartedActivity();
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (next != null || (dialog != null && dialog.isShowing())) {
				return next;
			}
			Thread.sleep(50);
		}
		return null;
	}

	@Test
	public void agentLogsInAndReachesMainScreen() throws Exception {
		LoginActivity login = fillAndLogin("800001", "kf01", "kf01pass");
		Intent next = awaitOutcome(login);
		assertNotNull("no screen after login", next);
		assertEquals(MainActivity2014.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void wrongPasswordIsRefusedWithServerMessage() throws Exception {
		LoginActivity login = fillAndLogin("800001", "kf01", "nope");
		Intent next = awaitOutcome(login);
		assertEquals(null, next);
		String shown = textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertTrue(shown, shown.contains("[1252]"));
	}
}
