package android.jalsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.jalsavel.activity.edite.WeixinTextEditeActivity;
import android.jalsavel.activity.setting.ChangeStatusActivity;
import android.jalsavel.chat.ServerConfig;
import android.jalsavel.tools.activity.ResetPasswordActivity;
import android.jalsavel.zap.MainActivity2014;
import android.jalsavel.zap.activity.PcCustomerInfoActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.web.form.android.AndroidLoginForm;
import cn.jalsavel.web.form.individual.PcCustomerInfo;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import java.io.ObjectInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Agent;
import stubs.server.ReplacementServer;

/** The Myself tab and the screens it opens, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class MyselfTabTest {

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

	/** Taps a row of the Myself tab (its tag is its title) and builds the screen it starts. */
	private static <T extends Activity> T openRow(MainActivity2014 main, int titleRes, Class<T> type) {
		main.findViewById(R.id.button4).performClick();
		main.findViewById(R.id.setting).findViewWithTag(titleRes).performClick();
		return started(main, type);
	}

	private static <T extends Activity> T started(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from, intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The clickable row that shows the text. */
	private static View rowOf(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			while (!view.isClickable()) {
				view = (View) view.getParent();
			}
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = rowOf(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A form POST to the server, answered with a serialised KsMessage. */
	private static KsMessage post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.getCoreUrl() + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		ObjectInputStream in = new ObjectInputStream(c.getInputStream());
		try {
			return (KsMessage) in.readObject();
		} finally {
			in.close();
		}
	}

	@Test
	public void changedStatusReachesColleaguesAndMyInfoIsEdited() throws Exception {
		MainActivity2014 main = AgentSession.login(server, "800001", "kf01", "kf01pass");
		final ChangeStatusActivity status = openRow(main, R.string.setting_changeStatus, ChangeStatusActivity.class);
		status.getWindow().getDecorView().findViewWithTag(2).performClick();
		AgentSession.await("the server's confirm closes the status screen", new Callable<Boolean>() {
			public Boolean call() {
				return status.isFinishing();
			}
		});
		// a colleague logging in now sees kf01 busy
		KsMessage colleague = post("/android/login_http.do", "compId=800001&loginName=kf03&password=kf03pass");
		Integer seen = null;
		for (PcCustomerInfo info : ((AndroidLoginForm) colleague.getBean()).getColleagues()) {
			if (info.getCustomerId().intValue() == 100001) {
				seen = info.getStatus();
			}
		}
		assertEquals(Integer.valueOf(2), seen);

		PcCustomerInfoActivity info = openRow(main, R.string.ap_personalinfo, PcCustomerInfoActivity.class);
		rowOf(info.getWindow().getDecorView(), "昵称").performClick();
		Intent edit = shadowOf(info).peekNextStartedActivityForResult().intent;
		final WeixinTextEditeActivity editor = started(info, WeixinTextEditeActivity.class);
		((EditText) editor.findViewById(R.id.editView)).setText("明明");
		editor.onOptionsItemSelected(new ActionMenuItem(editor, 0, 0, 0, 0, "保存"));
		AgentSession.await("the editor saves and closes", new Callable<Boolean>() {
			public Boolean call() {
				return editor.isFinishing();
			}
		});
		shadowOf(info).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		assertTrue(AgentSession.textOf(info.getWindow().getDecorView()).contains("明明\n"));
		assertEquals("明明", server.getData().getCompany(800001).getAgent("kf01").getDisplayName());
	}

	/** Fills the password screen, saves, and returns the toast it shows. */
	private static String savePassword(ResetPasswordActivity reset, String old, String password1, String password2) throws Exception {
		((EditText) reset.findViewById(R.id.oldPassword)).setText(old);
		((EditText) reset.findViewById(R.id.password1)).setText(password1);
		((EditText) reset.findViewById(R.id.password2)).setText(password2);
		ShadowToast.reset();
		reset.onOptionsItemSelected(new ActionMenuItem(reset, 0, 2, 0, 0, "保存"));
		AgentSession.await("a toast", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void passwordChangeIsRefusedOnAWrongOldPasswordOrTwoDifferentNewOnes() throws Exception {
		MainActivity2014 main = AgentSession.login(server, "800001", "kf01", "kf01pass");
		ResetPasswordActivity reset = openRow(main, R.string.ap_resetpassword, ResetPasswordActivity.class);
		Agent agent = server.getData().getCompany(800001).getAgent("kf01");
		assertEquals(ServerConfig.getInstance().getProperty("1252"), savePassword(reset, "wrong", "new1pass", "new1pass"));
		assertEquals("两次输入的新密码不一致", savePassword(reset, "kf01pass", "new1pass", "new2pass"));
		assertEquals("kf01pass", agent.getPassword());
		assertEquals("密码修改成功", savePassword(reset, "kf01pass", "new1pass", "new1pass"));
		assertEquals("new1pass", agent.getPassword());
		// back to the data file's password for the other tests
		post("/android/api/pc_ci_update.do?ksCompId=800001&ksLoginName=kf01&ksLoginCode=" + agent.getLoginCode(),
				"oldPassword=new1pass&password1=kf01pass&password2=kf01pass");
	}
}
