package android.jalsavel;

import static android.jalsavel.VisitorControlClient.step;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.jalsavel.zap.activity.StatDetailLiuliangActivity;
import android.jalsavel.zap.activity.StatPageLiuliangActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.ReplacementServer;

/** Traffic statistics counted by the replacement server from the visits made through its control endpoint. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

	private ReplacementServer server;

	@Before
	public void login() throws Exception {
		server = new ReplacementServer();
		server.start(0, 0);
		AgentSession.login(server, "800001", "kf01", "kf01pass");
	}

	@After
	public void stop() {
		AgentSession.stop(server);
	}

	/** Today: a visitor from a search engine who views two pages, one who chats with kf02; yesterday at this time: one visit. */
	private void visits() throws Exception {
		String earlier = String.valueOf(System.currentTimeMillis() - 24L * 3600 * 1000 - 10000);
		String old = step(server, "arrive", "compId", "800001", "ip", "10.0.0.9", "at", earlier, "url", "http://www.example.com/");
		step(server, "leave", "compId", "800001", "recId", old);
		String a = step(server, "arrive", "compId", "800001", "ip", "10.0.0.1", "keyword", "鞋", "searchEngine", "baidu",
				"terminal", "tt_mb", "url", "http://www.example.com/");
		step(server, "browse", "compId", "800001", "recId", a, "url", "http://www.example.com/price");
		String b = step(server, "arrive", "compId", "800001", "ip", "10.0.0.2", "url", "http://www.example.com/");
		step(server, "take", "compId", "800001", "recId", b, "as", "kf02");
		step(server, "message", "compId", "800001", "recId", b, "text", "你好");
	}

	/** The row's value, change and percent on the today page. */
	private static String row(StatPageLiuliangActivity page, int id) {
		View row = page.findViewById(id);
		return ((TextView) row.findViewById(R.id.num1)).getText() + " " + ((TextView) row.findViewById(R.id.num2)).getText() + " "
				+ ((TextView) row.findViewById(R.id.num3)).getText();
	}

	@Test
	public void todayComparedWithYesterdayAndTheHourlyDetail() throws Exception {
		visits();
		final StatPageLiuliangActivity page = Robolectric.buildActivity(StatPageLiuliangActivity.class).setup().get();
		AgentSession.await("today's figures", new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) page.findViewById(R.id.data1).findViewById(R.id.num1)).getText().length() > 0;
			}
		});
		assertEquals("3 2↑ +200.00%", row(page, R.id.data1)); // pages viewed
		assertEquals("2 1↑ +100.00%", row(page, R.id.data2)); // IPs
		assertEquals("2 1↑ +100.00%", row(page, R.id.data3)); // visitors
		assertEquals("1 1↑ -", row(page, R.id.data4)); // dialogs
		assertEquals("50.0% -50.00%↓ -50.00%", row(page, R.id.data5)); // single-page visits

		page.findViewById(R.id.detail).performClick();
		Intent open = shadowOf(page).getNextStartedActivity();
		StatDetailLiuliangActivity detail = Robolectric.buildActivity(StatDetailLiuliangActivity.class, open).setup().get();
		assertEquals(3, pageViews("hourly rows", (ListView) detail.findViewById(R.id.listView)));
	}

	@Test
	public void metricTappedBeforeTheSevenDaysHaveLoaded() throws Exception {
		StatPageLiuliangActivity page = Robolectric.buildActivity(StatPageLiuliangActivity.class).setup().get();
		page.findViewById(R.id.tabLast7day).performClick();
		// the looper has not run, so the seven days' summary has not come back yet
		page.findViewById(R.id.tab2).performClick();
		AgentSession.idle();
	}

	@Test
	public void yesterdayPickedWhileTodayLoadsGetsItsRows() throws Exception {
		visits();
		StatPageLiuliangActivity page = Robolectric.buildActivity(StatPageLiuliangActivity.class).setup().get();
		page.findViewById(R.id.detail).performClick();
		ActivityController<StatDetailLiuliangActivity> opening = Robolectric.buildActivity(StatDetailLiuliangActivity.class,
				shadowOf(page).getNextStartedActivity()).create();
		// today's rows are on their way (the looper has not run yet) when yesterday is picked
		opening.get().findViewById(R.id.tab2).performClick();
		ListView hours = (ListView) opening.start().postCreate(null).resume().visible().get().findViewById(R.id.listView);
		assertEquals(1, pageViews("yesterday's hourly rows", hours)); // yesterday's one page view, not today's three
	}

	/** Waits for the detail's 24 hourly rows and adds up their page views. */
	private static int pageViews(String what, final ListView hours) throws Exception {
		AgentSession.await(what, new Callable<Boolean>() {
			public Boolean call() {
				return hours.getAdapter().getCount() == 24;
			}
		});
		int pages = 0;
		for (int h = 0; h < 24; h++) {
			pages += Integer.parseInt(((String[]) hours.getAdapter().getItem(h))[1]);
		}
		return pages;
	}
}
