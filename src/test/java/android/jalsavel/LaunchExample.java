package android.jalsavel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.comm.util.SharedPrefsSysUtil;
import android.content.Intent;
import android.jalsavel.activity.SplashPrivacyActivity;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as Android would, hosted by Robolectric: the launcher activity, its consent dialog,
 * the main screen, the login screen and, with -Dlaunch.company/user/password, the login itself.
 * Nothing is preset but the app's own lastCore setting, taken from -Dlaunch.lastCore (the server).
 * Run: mvn -B test -Dtest=LaunchExample -Dsurefire.failIfNoSpecifiedTests=false -Dlaunch.lastCore=http://127.0.0.1:18080/OnlineCore
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {

	@Test
	public void launch() throws Exception {
		SharedPrefsSysUtil.putValue(RuntimeEnvironment.getApplication(), "lastCore", System.getProperty("launch.lastCore", ""));
		Activity current = Robolectric.buildActivity(SplashPrivacyActivity.class).setup().get();
		Dialog consent = ShadowDialog.getLatestDialog();
		if (consent != null && consent.isShowing()) {
			System.out.println("consent dialog shown: confirming");
			consent.findViewById(R.id.btn_confirm).performClick();
		}
		String company = System.getProperty("launch.company");
		for (int step = 0; step < 6; step++) {
			Intent next = null;
			for (int i = 0; i < 600 && next == null; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				next = shadowOf(current).getNextStartedActivity();
				Thread.sleep(50);
			}
			if (next == null) {
				break;
			}
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			System.out.println("screen: " + type.getSimpleName());
			current = Robolectric.buildActivity(type, next).setup().get();
			if (type == android.jalsavel.zap.LoginActivity.class && company != null) {
				((TextView) current.findViewById(R.id.login_edit_companyId)).setText(company);
				((TextView) current.findViewById(R.id.login_edit_userName)).setText(System.getProperty("launch.user", ""));
				((TextView) current.findViewById(R.id.login_edit_passWord)).setText(System.getProperty("launch.password", ""));
				current.findViewById(R.id.login_view).performClick();
				company = null;
			}
		}
		System.out.println("last screen: " + current.getClass().getSimpleName());
	}
}
