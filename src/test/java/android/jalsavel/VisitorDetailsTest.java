package android.jalsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.jalsavel.zap.MainActivity2014;
import android.jalsavel.zap.activity.PcCustomerInfoActivity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ReplacementServer;

/** A visitor's data, card, trail and shield, and an agent's info, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class VisitorDetailsTest {

	private ReplacementServer server;
	private MainActivity2014 main;

	@Before
	public void login() throws Exception {
		server = new ReplacementServer();
		server.start(0, 0);
		main = AgentSession.login(server, "800001", "kf01", "kf01pass");
	}

	@After
	public void stop() {
		// a main screen left open would keep the next test's login from opening its own
		main.finish();
		server.stop();
	}

	/** The first view under root whose tag is the given value. */
	private static View findTagged(View root, Object tag) {
		if (tag.equals(root.getTag())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = findTagged(((ViewGroup) root).getChildAt(i), tag);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Builds the activity the given one started last. */
	private static <T extends android.app.Activity> T started(android.app.Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	@Test
	public void myInfoFromTheMyselfTab() throws Exception {
		main.findViewById(R.id.button4).performClick();
		AgentSession.idle();
		findTagged(main.getWindow().getDecorView(), Integer.valueOf(R.string.ap_personalinfo)).performClick();
		PcCustomerInfoActivity info = started(main, PcCustomerInfoActivity.class);
		String text = AgentSession.textOf(info.getWindow().getDecorView());
		assertTrue(text, text.contains("kf01") && text.contains("张明") && text.contains("售前客服") && text.contains("有问题随时找我"));
	}
}
