package android.jalsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.jalsavel.util.AppInitializer;
import android.jalsavel.zap.activity.KSRecommendActivity;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ReplacementServer;

/** The recommended apps, page by page from the replacement server, and one of them opened. */
@RunWith(RobolectricTestRunner.class)
public class RecommendTest {

	private ReplacementServer server;

	@Before
	public void login() throws Exception {
		server = new ReplacementServer();
		server.start(0, 0);
		AgentSession.login(server, "800001", "kf01", "kf01pass");
		// what the privacy consent at the first start sets up, the image loader among it
		AppInitializer.initialize(RuntimeEnvironment.getApplication());
	}

	@After
	public void stop() {
		AgentSession.stop(server);
	}

	@Test
	public void firstPageShowsAndAnAppOpens() throws Exception {
		KSRecommendActivity recommend = Robolectric.buildActivity(KSRecommendActivity.class).setup().get();
		final PullToRefreshListView refresh = (PullToRefreshListView) recommend.findViewById(R.id.pullToRefreshListView);
		final ListView list = refresh.getRefreshableView();
		AgentSession.await("first page", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 4;
			}
		});
		assertEquals("a second page is there to pull up", Mode.BOTH, refresh.getMode());

		View row = list.getAdapter().getView(1, null, list);
		assertTrue(AgentSession.textOf(row), AgentSession.textOf(row).contains("微信接待"));
		row.findViewById(R.id.buttonDown).performClick();
		Intent open = shadowOf(recommend).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		InputStream in = new URL(open.getDataString()).openStream();
		String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		assertTrue(page, page.contains("<h1>微信接待</h1>"));
	}
}
