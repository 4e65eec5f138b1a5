package android.jalsavel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.jalsavel.zap.MainActivity2014;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ReplacementServer;

/** The Online tab: visitors arriving, waiting and leaving, invitations, accepting, refusing and transfers. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTabTest {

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
		AgentSession.stop(server);
	}

	/** The texts the rows of one page's list show (the page's pull-to-refresh view id). */
	private String rows(int refreshViewId) {
		ExpandableListView list = ((PullToRefreshExpandableListView) main.findViewById(refreshViewId)).getRefreshableView();
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		StringBuilder sb = new StringBuilder();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				View row = adapter.getChildView(g, c, c == adapter.getChildrenCount(g) - 1, null, list);
				sb.append(AgentSession.textOf(row));
			}
		}
		return sb.toString();
	}

	private void awaitRow(final int refreshViewId, final String text, final boolean shown) throws Exception {
		AgentSession.await(text + (shown ? " shown" : " gone"), new Callable<Boolean>() {
			public Boolean call() {
				return rows(refreshViewId).contains(text) == shown;
			}
		});
	}

	@Test
	public void visitorArrivingShowsOnBrowsingPageAndLeavingRemovesIt() throws Exception {
		Long recId = VisitorControlClient.arrive(server, "800001", "张三");
		awaitRow(R.id.visitorRefreshView, "张三", true);
		VisitorControlClient.step(server, "leave", "compId", "800001", "recId", String.valueOf(recId));
		awaitRow(R.id.visitorRefreshView, "张三", false);
	}
}
