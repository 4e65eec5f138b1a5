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
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.ReplacementServer;
import stubs.server.ServerData;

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
		AgentSession.stop(server);
	}

	@Before
	public void pointAtServer() throws Exception {
		AgentSession.reset();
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

		// the main screen stays (the login is valid) and shows its four tabs
		MainActivity2014 main = Robolectric.buildActivity(MainActivity2014.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Intent stay = shadowOf(main).getNextStartedActivity(); // the socket's login reply may bring the main screen forward
		assertTrue(stay == null || MainActivity2014.class.getName().equals(stay.getComponent().getClassName()));
		for (int id : new int[] { R.id.button1, R.id.button2, R.id.button3, R.id.button4 }) {
			assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
		}
		assertTrue(main.getSupportFragmentManager().getFragments().size() >= 4);

		logOut(main);
	}

	/** Logs out from the Myself tab: the exit dialog's log-out button leads back to the login screen. */
	private static void logOut(MainActivity2014 main) throws InterruptedException {
		main.findViewById(R.id.button4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		new android.jalsavel.dialog.ExitDialog(main).findViewById(R.id.cancelView).performClick();
		Intent back = null;
		for (int i = 0; i < 200 && back == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			back = shadowOf(main).peekNextStartedActivity();
			Thread.sleep(50);
		}
		assertNotNull("no login screen after logout", back);
		assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
	}

	@Test
	public void voiceLoginRecordsSpeechAndLogsInTheAgentWithAVoiceprint() throws Exception {
		// the microphone hears 0.3 s of silence, 1.5 s of a 440 Hz tone, then silence
		final int[] position = { 0 };
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++, position[0]++) {
					boolean speech = position[0] > 2400 && position[0] < 14400;
					data[offset + i] = speech ? (short) (8000 * Math.sin(position[0] * 2 * Math.PI * 440 / 8000)) : 0;
				}
				return size;
			}
		});
		try {
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			((TextView) login.findViewById(R.id.login_edit_companyId)).setText("800001");
			View hold = login.findViewById(R.id.holdLay);
			long now = SystemClock.uptimeMillis();
			hold.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
			// the recording popup is a dialog too: wait for the next screen only
			final LoginActivity voice = login;
			AgentSession.await("main screen after voice login", new java.util.concurrent.Callable<Boolean>() {
				public Boolean call() {
					return shadowOf(voice).peekNextStartedActivity() != null;
				}
			});
			Intent next = shadowOf(login).getNextStartedActivity();
			assertNotNull("no screen after voice login", next);
			assertEquals(MainActivity2014.class.getName(), next.getComponent().getClassName());
			// the voice login saved the company, so the server hears the logout
			MainActivity2014 main = Robolectric.buildActivity(MainActivity2014.class, next).setup().get();
			assertNotNull(server.getData().getCompany(800001).getAgent("kf03").getLoginCode());
			logOut(main);
			AgentSession.await("logout at the server", () -> server.getData().getCompany(800001).getAgent("kf03").getLoginCode() == null);
		} finally {
			ShadowAudioRecord.clearSource();
		}
	}

	@Test
	public void dynamicPasswordIsAskedForWhenTheServerWantsOne() throws Exception {
		LoginActivity login = fillAndLogin("800001", "kf02", "kf02pass");
		assertEquals(null, awaitOutcome(login));
		String shown = textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertTrue(shown, shown.contains("[1263]"));
		assertTrue(SharedPrefsSysUtil.getValue(login, "isDypsw", false));
	}

	@Test
	public void tooOldClientMustUpdate() throws Exception {
		byte[] data = (new String(Files.readAllBytes(Paths.get(ServerData.DEFAULT_FILE)), "UTF-8") + "\nversion.min=9.9\nversion.latest=9.9\n").getBytes("UTF-8");
		ReplacementServer newer = new ReplacementServer(ServerData.load(new ByteArrayInputStream(data)));
		newer.start(0, 0);
		try {
			SharedPrefsSysUtil.putValue(RuntimeEnvironment.getApplication(), "lastCore", newer.getCoreUrl());
			LoginActivity login = fillAndLogin("800001", "kf01", "kf01pass");
			assertEquals(null, awaitOutcome(login));
			String shown = textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView());
			assertTrue(shown, shown.contains("立即更新"));
		} finally {
			AgentSession.stop(newer);
		}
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
