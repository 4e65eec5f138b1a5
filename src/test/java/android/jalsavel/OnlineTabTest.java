package android.jalsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static android.jalsavel.OnlineTab.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.jalsavel.activity2013.VisitorListDialogPage;
import android.jalsavel.socket.SocketClient;
import android.jalsavel.zap.MainActivity2014;
import android.jalsavel.zap.dialog.OnlineFragment;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.ReplacementServer;

/** The Online tab: visitors arriving, waiting and leaving, invitations, accepting, refusing and transfers. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTabTest {

	private static final String COMP = "800001";
	private ReplacementServer server;
	private MainActivity2014 main;

	@Before
	public void login() throws Exception {
		server = new ReplacementServer();
		server.start(0, 0);
		VisitorControlClient.arrive(server, COMP, "早到的访客");
		main = AgentSession.login(server, COMP, "kf01", "kf01pass");
		// the main screen starts its data sync (and the lists' rights) 1.5 s after it opens; the visitor
		// who came before the login shows once it is done
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		awaitRow(BROWSING, "早到的访客", true);
	}

	@After
	public void stop() {
		// a main screen left open would keep the next test's login from opening its own
		main.finish();
		AgentSession.stop(server);
	}

	/** The texts of one page's list (its pull-to-refresh view id): group titles and rows. */
	private String rows(int[] page) {
		ExpandableListView list = list(main, page);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		StringBuilder sb = new StringBuilder();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			sb.append(AgentSession.textOf(adapter.getGroupView(g, true, null, list)));
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				sb.append(AgentSession.textOf(adapter.getChildView(g, c, false, null, list)));
			}
		}
		return sb.toString();
	}

	private void awaitRow(final int[] page, final String text, final boolean shown) throws Exception {
		AgentSession.await(text + (shown ? " shown" : " gone"), new Callable<Boolean>() {
			public Boolean call() {
				return rows(page).contains(text) == shown;
			}
		});
	}

	private void awaitState(Long recId, String state) throws Exception {
		VisitorControlClient.awaitState(server, COMP, recId, state);
	}

	private String step(String step, Long recId, String... more) throws Exception {
		return VisitorControlClient.visitorStep(server, COMP, recId, step, more);
	}

	/** Presses OK on the confirmation the program shows. */
	private static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.diaAlertOkBtn).performClick();
		AgentSession.idle();
	}

	/** The chat page the program started shows the visitor. */
	private void assertChatPageOpened(String name) {
		Intent next = shadowOf(main).getNextStartedActivity();
		assertNotNull("chat page started", next);
		assertEquals(VisitorListDialogPage.class.getName(), next.getComponent().getClassName());
		VisitorListDialogPage page = Robolectric.buildActivity(VisitorListDialogPage.class, next).setup().get();
		AgentSession.idle();
		assertTrue(AgentSession.textOf(page.getWindow().getDecorView()).contains(name));
		page.finish();
	}

	@Test
	public void visitorsArriveOnTheBrowsingPageWithTheirCountAndLeave() throws Exception {
		Long recId = VisitorControlClient.arrive(server, COMP, "张三");
		VisitorControlClient.arrive(server, COMP, "王五");
		awaitRow(BROWSING, "浏览网站的访客[3]", true);
		awaitRow(BROWSING, "张三", true);
		step("leave", recId);
		awaitRow(BROWSING, "张三", false);
		awaitRow(BROWSING, "浏览网站的访客[2]", true);
	}

	@Test
	public void invitedVisitorAcceptsAndShowsInMyDialogs() throws Exception {
		Long recId = VisitorControlClient.arrive(server, COMP, "张三");
		choose(main, BROWSING, "张三", "邀请对话");
		awaitState(recId, "inviting kf01");
		awaitRow(BROWSING, "邀请中", true);
		step("answer", recId, "accept", "true");
		awaitRow(MINE, "张三", true);
		awaitRow(BROWSING, "张三", false);
		// a live visit's name has the title colour (an ended one's is muted)
		ExpandableListView mine = list(main, MINE);
		View row = mine.getExpandableListAdapter().getChildView(0, 0, false, null, mine);
		assertEquals(main.getResources().getColor(R.color.listitem_title), ((TextView) row.findViewById(R.id.childTitle)).getCurrentTextColor());
	}

	@Test
	public void directChatOpensTheChatPage() throws Exception {
		Long recId = VisitorControlClient.arrive(server, COMP, "张三");
		choose(main, BROWSING, "张三", "发起对话");
		awaitState(recId, "dialog kf01");
		assertChatPageOpened("张三");
		awaitRow(MINE, "张三", true);
	}

	@Test
	public void waitingVisitorAcceptedOpensTheChatPage() throws Exception {
		Long recId = VisitorControlClient.arrive(server, COMP, "李四");
		step("request", recId);
		awaitRow(WAITING, "李四", true);
		choose(main, WAITING, "李四", "接受对话");
		awaitState(recId, "dialog kf01");
		assertChatPageOpened("李四");
		awaitRow(MINE, "李四", true);
		awaitRow(WAITING, "李四", false);
	}

	@Test
	public void waitingVisitorRefusedGoesBackToBrowsing() throws Exception {
		Long recId = VisitorControlClient.arrive(server, COMP, "李四");
		step("request", recId);
		choose(main, WAITING, "李四", "拒绝对话");
		confirm();
		awaitState(recId, "browsing");
		awaitRow(WAITING, "李四", false);
		awaitRow(BROWSING, "李四", true);
	}

	@Test
	public void pullToRefreshShowsWhatTheSocketMissed() throws Exception {
		SocketClient.getInstance().close();
		Long recId = VisitorControlClient.arrive(server, COMP, "赵六");
		((PullToRefreshExpandableListView) online(main).getView().findViewById(R.id.visitorRefreshView)).setRefreshing();
		awaitRow(BROWSING, "赵六", true);
		step("leave", recId);
		((PullToRefreshExpandableListView) online(main).getView().findViewById(R.id.visitorRefreshView)).setRefreshing();
		awaitRow(BROWSING, "赵六", false);
	}

	@Test
	public void visitorMessageShowsAsLatestInMyDialogsWithUnreadMarks() throws Exception {
		Long recId = VisitorControlClient.arrive(server, COMP, "孙七");
		step("request", recId);
		choose(main, WAITING, "孙七", "接受对话");
		awaitState(recId, "dialog kf01");
		list(main, BROWSING);
		step("message", recId, "text", "请问有货吗");
		AgentSession.await("message tab marked", new Callable<Boolean>() {
			public Boolean call() {
				return online(main).getView().findViewById(R.id.tabMessageAlert).getVisibility() == View.VISIBLE;
			}
		});
		awaitRow(MINE, "请问有货吗", true);
	}

	@Test
	public void invitationRefusedOrTimedOutLeavesTheVisitorBrowsing() throws Exception {
		Long recId = VisitorControlClient.arrive(server, COMP, "周八");
		choose(main, BROWSING, "周八", "邀请对话");
		awaitState(recId, "inviting kf01");
		step("answer", recId, "accept", "false");
		awaitRow(BROWSING, "邀请中", false);
		choose(main, BROWSING, "周八", "邀请对话");
		awaitRow(BROWSING, "邀请中", true);
		// the client's own 180 s countdown, run to its end
		countdowns("inviteCountdowns").put(recId, Integer.valueOf(0));
		awaitState(recId, "browsing");
		awaitRow(BROWSING, "邀请中", false);
	}

	@Test
	public void transferFromAColleagueAccepted() throws Exception {
		Long recId = VisitorControlClient.arrive(server, COMP, "吴九");
		step("take", recId, "as", "kf02");
		step("transfer", recId, "to", "kf01");
		awaitRow(WAITING, "[转接]", true);
		choose(main, WAITING, "吴九", "接受转移");
		awaitState(recId, "dialog kf01");
		awaitRow(MINE, "吴九", true);
		awaitRow(WAITING, "吴九", false);
	}

	@Test
	public void transferRejectedOrLeftToTheCountdown() throws Exception {
		Long recId = VisitorControlClient.arrive(server, COMP, "郑十");
		step("take", recId, "as", "kf02");
		step("transfer", recId, "to", "kf01");
		choose(main, WAITING, "郑十", "拒绝转移");
		confirm();
		awaitState(recId, "dialog kf02");
		awaitRow(WAITING, "郑十", false);
		step("transfer", recId, "to", "kf01");
		awaitRow(WAITING, "郑十", true);
		// the client's own 60 s countdown, run to its end: the visitor waits for any agent
		countdowns("transferCountdowns").put(recId, Integer.valueOf(0));
		awaitState(recId, "waiting");
	}

	@Test
	public void newWaitingVisitorVibratesAndMarksTheWaitingTab() throws Exception {
		Long recId = VisitorControlClient.arrive(server, COMP, "冯十一");
		step("request", recId);
		AgentSession.await("waiting tab marked", new Callable<Boolean>() {
			public Boolean call() {
				return online(main).getView().findViewById(R.id.tabVisitorAlert).getVisibility() == View.VISIBLE;
			}
		});
		Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		awaitRow(WAITING, "冯十一", true);
	}

	/** One of the online page's countdowns (recId -> seconds left). */
	@SuppressWarnings("unchecked")
	private Map<Long, Integer> countdowns(String field) throws Exception {
		Field f = OnlineFragment.class.getDeclaredField(field);
		f.setAccessible(true);
		return (Map<Long, Integer>) f.get(online(main));
	}
}
