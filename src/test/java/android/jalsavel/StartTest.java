package android.jalsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.jalsavel.activity.SplashPrivacyActivity;
import android.jalsavel.zap.LoginActivity;
import android.jalsavel.zap.MainActivity2014;
import android.jalsavel.zap.activity.WebActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Start-up: the consent dialog (its policy links) on first start, then the main screen, which sends a logged-out user to log in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartAsksConsentThenLeadsToLogin() {
		SplashPrivacyActivity splash = Robolectric.buildActivity(SplashPrivacyActivity.class).setup().get();
		Dialog consent = ShadowDialog.getLatestDialog();
		assertTrue(consent.isShowing());
		// its privacy policy link opens the policy page
		TextView content = (TextView) consent.findViewById(R.id.content);
		((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class)[1].onClick(content);
		Intent policy = shadowOf(splash).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), policy.getComponent().getClassName());
		assertTrue(policy.getExtras().toString(), policy.getExtras().toString().contains("privacy_policy.html"));
		consent.findViewById(R.id.btn_confirm).performClick();

		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity2014.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		MainActivity2014 main = Robolectric.buildActivity(MainActivity2014.class, next).setup().get();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// the next start skips the dialog and opens the main screen directly
		ShadowDialog.reset();
		SplashPrivacyActivity again = Robolectric.buildActivity(SplashPrivacyActivity.class).setup().get();
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(MainActivity2014.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}
