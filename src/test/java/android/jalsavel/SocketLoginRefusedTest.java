package android.jalsavel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.jalsavel.chat.DialogController;
import android.jalsavel.zap.LoginActivity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The socket server refusing the login (its reply carries an error code) leaves the agent on the login screen with that code's message. */
@RunWith(RobolectricTestRunner.class)
public class SocketLoginRefusedTest {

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

	@Test
	public void refusedSocketLoginShowsTheServerCode() {
		DialogController.getInstance().setChatActivity(null); // no main screen open yet
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// what SocketMessageHandler does with a login reply {"fail", "", "1253"}
		DialogController.getInstance().onLoginFailed("1253");
		shadowOf(Looper.getMainLooper()).idle();
		String shown = textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertTrue(shown, shown.contains("[1253]"));
		assertTrue(!login.isFinishing());
	}
}
