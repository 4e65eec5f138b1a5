package android.jalsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.jalsavel.activity.HelpAboutusActivity;
import android.jalsavel.activity.setting.AdviceActivity;
import android.jalsavel.viewpager.KSNewFeatureActivity;
import android.jalsavel.zap.activity.WebActivity;
import android.webkit.WebView;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.jalsavel.activity.setting.AvoidDisturbActivity;
import android.jalsavel.activity.setting.SystemSettingActivity;
import android.jalsavel.chat.DialogController;
import android.jalsavel.tools.activity.DisplayNameSettingActivity;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.os.Vibrator;
import cn.jalsavel.socket.common.MessageBean;
import android.comm.util.SharedPrefsSysUtil;
import android.comm.util.SharedPrefsUtil;
import android.jalsavel.activity.setting.AutoResponseActivity;
import android.jalsavel.activity.setting.VoiceprintEditeActivity;
import android.jalsavel.zap.LoginActivity;
import android.jalsavel.zap.activity.DynamicPasswordBindActivity;
import android.jalsavel.zap.activity.DynamicPasswordManagerActivity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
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

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Scanner;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Agent;
import stubs.server.ReplacementServer;
import stubs.server.ServerData;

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

	/** The first view of the type under root. */
	private static <T extends View> T firstOf(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = firstOf(((ViewGroup) root).getChildAt(i), type);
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

	/** The code the server's login_http answers for kf01 with this dynamic number (null: none given). */
	private static int loginCode(String dynamicNumber) throws Exception {
		return post("/android/login_http.do", "compId=800001&loginName=kf01&password=kf01pass"
				+ (dynamicNumber == null ? "" : "&dynamicNumber=" + dynamicNumber)).getCode();
	}

	@Test
	public void boundDynamicPasswordIsRequiredAtLoginUntilUnboundAndAutoResponseIsSaved() throws Exception {
		// this device once met a login that asked for a dynamic password, so the tab offers binding
		SharedPrefsSysUtil.putValue(RuntimeEnvironment.getApplication(), "isDypsw", true);
		MainActivity2014 main = AgentSession.login(server, "800001", "kf01", "kf01pass");

		AutoResponseActivity auto = openRow(main, R.string.setting_autoResponse, AutoResponseActivity.class);
		((EditText) rowOf(auto.getWindow().getDecorView(), auto.getString(R.string.ar_busyResponseDefault))).setText("稍等，马上回来");
		rowOf(auto.getWindow().getDecorView(), "保存").performClick();
		assertEquals("稍等，马上回来", SharedPrefsUtil.getValue(auto, "ar_busyResponse", ""));

		final DynamicPasswordBindActivity bind = openRow(main, R.string.setting_dypsw, DynamicPasswordBindActivity.class);
		rowOf(bind.getWindow().getDecorView(), "绑定本机").performClick();
		AgentSession.await("bound", new Callable<Boolean>() {
			public Boolean call() {
				return bind.isFinishing();
			}
		});
		DynamicPasswordManagerActivity manager = started(bind, DynamicPasswordManagerActivity.class);
		String code = AgentSession.textOf(manager.getWindow().getDecorView()).split("\n")[1];
		// the codes go by the clock: the app's (Robolectric's, which stands still) is set to the server's,
		// not in the last seconds of a 30-second step
		while (new Date().getTime() % 30000 > 27000) {
			Thread.sleep(100);
		}
		SystemClock.setCurrentTimeMillis(new Date().getTime());
		rowOf(manager.getWindow().getDecorView(), "校验动态密码").performClick();
		AgentSession.await("the server's code is the screen's", new Callable<Boolean>() {
			public Boolean call() {
				return AgentSession.textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("动态密码正确");
			}
		});
		ShadowDialog.getLatestDialog().dismiss();
		// login now asks for it (a right one would start a new session and end this one)
		assertEquals(1263, loginCode(null));
		assertEquals(1262, loginCode("000000".equals(code) ? "111111" : "000000"));

		rowOf(manager.getWindow().getDecorView(), "解除绑定").performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.diaAlertOkBtn).performClick();
		AgentSession.await("unbound", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return loginCode(null) == 8;
			}
		});
	}

	/** The microphone hears 0.3 s of silence, 1.5 s of a 440 Hz tone, then silence. */
	private static void speak() {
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
	}

	private static void hold(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	@Test
	public void registeredVoiceprintShowsOnTheTabAndLogsMeInByVoice() throws Exception {
		SharedPrefsSysUtil.putValue(RuntimeEnvironment.getApplication(), "isDypsw", true);
		MainActivity2014 main = AgentSession.login(server, "800001", "kf01", "kf01pass");
		final View row = main.findViewById(R.id.setting).findViewWithTag(R.string.voiceprint_reul);
		assertTrue(AgentSession.textOf(row).contains("未注册"));
		final VoiceprintEditeActivity voice = openRow(main, R.string.voiceprint_reul, VoiceprintEditeActivity.class);
		final TextView info = (TextView) voice.findViewById(R.id.registerInfo);
		try {
			for (final String step : new String[] { "1", "2", "声纹注册成功" }) {
				speak();
				hold(voice.findViewById(R.id.holdLay));
				AgentSession.await("recording " + step, new Callable<Boolean>() {
					public Boolean call() {
						return info.getText().toString().contains(step);
					}
				});
			}
			voice.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, shadowOf(voice).getResultCode(), shadowOf(voice).getResultIntent());
			assertEquals(View.GONE, ((ViewGroup) row).getChildAt(2).getVisibility());

			final String before = server.getData().getCompany(800001).getAgent("kf01").getLoginCode();
			speak();
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			((TextView) login.findViewById(R.id.login_edit_companyId)).setText("800001");
			hold(login.findViewById(R.id.holdLay));
			AgentSession.await("kf01 logged in again by voice", new Callable<Boolean>() {
				public Boolean call() {
					return !before.equals(server.getData().getCompany(800001).getAgent("kf01").getLoginCode());
				}
			});
		} finally {
			ShadowAudioRecord.clearSource();
		}
	}

	@Test
	public void fontSizeAndDisplayNameAreSavedAndReadByTheCodeThatUsesThem() throws Exception {
		MainActivity2014 main = AgentSession.login(server, "800001", "kf01", "kf01pass");
		SystemSettingActivity settings = openRow(main, R.string.setting, SystemSettingActivity.class);
		View decor = settings.getWindow().getDecorView();
		assertEquals(16, AppUtil.getWordSize(settings));
		decor.findViewWithTag(R.string.setting_wordSize).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.data4).performClick();
		assertTrue(AgentSession.textOf(decor).contains(settings.getString(R.string.comm_size_xlarge)));
		assertEquals(20, AppUtil.getWordSize(settings));

		assertEquals("李红", CommonUtil.getDisplayName(100002));
		decor.findViewWithTag(R.string.setting_displayName).performClick();
		DisplayNameSettingActivity names = started(settings, DisplayNameSettingActivity.class);
		names.getWindow().getDecorView().findViewWithTag(R.string.setting_display_name_nick).performClick();
		assertEquals("小李", CommonUtil.getDisplayName(100002));
	}

	private static void pickTime(Activity quiet, String row, int hour, int minute) {
		quiet.getWindow().getDecorView().findViewWithTag(row).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Colleague kf02 writes to me. */
	private static MessageBean colleagueMessage() {
		MessageBean bean = new MessageBean();
		bean.setActionType(1);
		bean.setMsgType(11);
		bean.setSenderId(100002);
		bean.setSenderName("小李");
		bean.setMsgContent("在吗？");
		return bean;
	}

	@Test
	public void quietHoursSilenceTheAlertOfAColleaguesMessage() throws Exception {
		MainActivity2014 main = AgentSession.login(server, "800001", "kf01", "kf01pass");
		SystemSettingActivity settings = openRow(main, R.string.setting, SystemSettingActivity.class);
		settings.getWindow().getDecorView().findViewWithTag(R.string.setting_avoidDisturb).performClick();
		AvoidDisturbActivity quiet = started(settings, AvoidDisturbActivity.class);
		quiet.getWindow().getDecorView().findViewWithTag("open").performClick();
		pickTime(quiet, "begin", 0, 0);
		pickTime(quiet, "end", 23, 59);
		Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
		assertFalse(shadowOf(vibrator).isVibrating());
		DialogController.getInstance().showMessageToMe(colleagueMessage());
		assertFalse(shadowOf(vibrator).isVibrating());

		quiet.getWindow().getDecorView().findViewWithTag("open").performClick();
		DialogController.getInstance().showMessageToMe(colleagueMessage());
		assertTrue(shadowOf(vibrator).isVibrating());
	}

	@Test
	public void aboutGivesAdviceShowsNewFeaturesAndOpensTheServersPages() throws Exception {
		MainActivity2014 main = AgentSession.login(server, "800001", "kf01", "kf01pass");
		HelpAboutusActivity about = openRow(main, R.string.help_aboutUs, HelpAboutusActivity.class);
		View decor = about.getWindow().getDecorView();

		decor.findViewWithTag(R.string.help_advice).performClick();
		final AdviceActivity advice = started(about, AdviceActivity.class);
		firstOf(advice.getWindow().getDecorView(), EditText.class).setText("希望能按部门筛选同事");
		ShadowToast.reset();
		rowOf(advice.getWindow().getDecorView(), "提交").performClick();
		AgentSession.await("the server takes the advice", new Callable<Boolean>() {
			public Boolean call() {
				return advice.isFinishing();
			}
		});
		assertEquals("提交成功，感谢您的反馈！", ShadowToast.getTextOfLatestToast());

		decor.findViewWithTag(R.string.help_newFeature).performClick();
		KSNewFeatureActivity features = started(about, KSNewFeatureActivity.class);
		assertTrue(AgentSession.textOf(features.getWindow().getDecorView()).contains("在线访客一目了然"));

		decor.findViewWithTag(R.string.help_privacy_policy).performClick();
		WebActivity web = started(about, WebActivity.class);
		String url = shadowOf(firstOf(web.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
		assertEquals(server.getCoreUrl() + "/privacy_policy.html", url);
		Scanner page = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A");
		assertTrue(page.next().contains("<h1>法律声明及隐私权政策</h1>"));
	}

	@Test
	public void aboutOffersTheServersNewerVersion() throws Exception {
		byte[] data = (new String(Files.readAllBytes(Paths.get(ServerData.DEFAULT_FILE)), "UTF-8") + "\nversion.latest=9.9\n").getBytes("UTF-8");
		ReplacementServer newer = new ReplacementServer(ServerData.load(new ByteArrayInputStream(data)));
		newer.start(0, 0);
		try {
			AgentSession.reset();
			SharedPrefsSysUtil.putValue(RuntimeEnvironment.getApplication(), "lastCore", newer.getCoreUrl());
			final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			((TextView) login.findViewById(R.id.login_edit_companyId)).setText("800001");
			((TextView) login.findViewById(R.id.login_edit_userName)).setText("kf01");
			((TextView) login.findViewById(R.id.login_edit_passWord)).setText("kf01pass");
			login.findViewById(R.id.login_view).performClick();
			AgentSession.await("the login offers the update", new Callable<Boolean>() {
				public Boolean call() {
					return ShadowDialog.getLatestDialog() != null && AgentSession.textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("9.9");
				}
			});
			// later: the login goes on
			ShadowDialog.getLatestDialog().findViewById(R.id.diaAlertCancelBtn).performClick();
			AgentSession.await("main screen", new Callable<Boolean>() {
				public Boolean call() {
					return shadowOf(login).peekNextStartedActivity() != null;
				}
			});
			MainActivity2014 main = started(login, MainActivity2014.class);
			AgentSession.idle();
			View aboutRow = main.findViewById(R.id.setting).findViewWithTag(R.string.help_aboutUs);
			assertTrue(AgentSession.textOf(aboutRow).contains(main.getString(R.string.comm_new)));

			HelpAboutusActivity about = openRow(main, R.string.help_aboutUs, HelpAboutusActivity.class);
			about.getWindow().getDecorView().findViewWithTag(R.string.help_checkUpdate).performClick();
			AgentSession.await("the server's version answer", new Callable<Boolean>() {
				public Boolean call() {
					return AgentSession.textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("发现新版本[9.9]");
				}
			});
			main.finish();
		} finally {
			AgentSession.stop(newer);
		}
	}
}
