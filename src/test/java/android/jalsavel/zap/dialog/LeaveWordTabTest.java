package android.jalsavel.zap.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.jalsavel.AgentSession;
import android.jalsavel.R;
import android.jalsavel.VisitorControlClient;
import android.jalsavel.activity.LeaveWordDetailActivity;
import android.jalsavel.zap.MainActivity2014;
import android.jalsavel.zap.listview.OLLeavewordListView;
import android.jalsavel.zap.pullrefresh.OLLeavewordRefreshView;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import cn.jalsavel.web.form.onlinecs.OcLeavewordForm;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.ReplacementServer;

/** The leave-word tab (WeChat off): leave-words a visitor leaves, by status and page; detail and deal; delete. */
@RunWith(RobolectricTestRunner.class)
public class LeaveWordTabTest {

	private ReplacementServer server;
	private MainActivity2014 main;

	@Before
	public void start() throws Exception {
		server = new ReplacementServer();
		server.start(0, 0);
	}

	@After
	public void stop() {
		if (main != null) {
			main.finish();
		}
		AgentSession.stop(server);
	}

	/** A visitor arrives and leaves a leave-word through the control endpoint. */
	private void leave(String topic) throws Exception {
		Long recId = VisitorControlClient.arrive(server, "800001", "张三");
		VisitorControlClient.step(server, "leaveword", "compId", "800001", "recId", String.valueOf(recId), "leaveTopic", topic,
				"leaveContent", topic + "的内容");
	}

	private void openTab(String user) throws Exception {
		main = AgentSession.login(server, "800001", user, user + "pass");
		main.findViewById(R.id.button2).performClick();
	}

	/** Selects a status tab and answers its page's list (0 all, 1 undone, 2 done). */
	private OLLeavewordListView page(int index, int tabId) {
		main.findViewById(tabId).performClick();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof LeaveWordFragment) {
				OLLeavewordRefreshView refresh = (OLLeavewordRefreshView) ((LeaveWordFragment) f).pageViews.get(index)
						.findViewById(R.id.leavewordRefreshView);
				return (OLLeavewordListView) refresh.getRefreshableView();
			}
		}
		throw new AssertionError("no leave-word tab");
	}

	private static String topic(OLLeavewordListView list, int row) {
		return ((OcLeavewordForm) list.getItemAtPosition(list.getHeaderViewsCount() + row)).getLeaveTopic();
	}

	private static void awaitSize(final OLLeavewordListView list, final int size) throws Exception {
		AgentSession.await("a list of " + size, new Callable<Boolean>() {
			public Boolean call() {
				return list.getSize() == size;
			}
		});
	}

	/** Waits, moving the main looper's clock on: the delete waits a second, its error dialog opens a moment later. */
	private static void awaitAfterDelete(String what, final Callable<Boolean> condition) throws Exception {
		AgentSession.await(what, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				return condition.call();
			}
		});
	}

	@Test
	public void listPagesByTwentyAndShowsAPushedLeaveWordFirst() throws Exception {
		for (int i = 1; i <= 21; i++) {
			leave("留言" + i);
		}
		openTab("kf01");
		final OLLeavewordListView all = page(0, R.id.leaveAll);
		awaitSize(all, 20);
		assertEquals("留言21", topic(all, 0));
		AgentSession.await("the next page", new Callable<Boolean>() {
			public Boolean call() {
				// pulling up while the tab is still loading does nothing; pull again
				all.loadMore(null, main);
				return all.getSize() == 21;
			}
		});

		leave("新留言");
		AgentSession.await("the pushed leave-word", new Callable<Boolean>() {
			public Boolean call() {
				return all.getSize() > 0 && "新留言".equals(topic(all, 0));
			}
		});
	}

	@Test
	public void dealingOneOpenedFromUndoneMovesItToDone() throws Exception {
		leave("咨询价格");
		leave("预约上门");
		openTab("kf01");
		OLLeavewordListView undone = page(1, R.id.leaveUndo);
		awaitSize(undone, 2);

		undone.performItemClick(null, undone.getHeaderViewsCount() + 1, 0);
		final LeaveWordDetailActivity detail = Robolectric
				.buildActivity(LeaveWordDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		final TextView text = (TextView) detail.findViewById(R.id.leaveDetail);
		assertTrue(text.getText().toString().contains("咨询价格的内容"));
		((TextView) detail.findViewById(R.id.dealView)).setText("已电话回复");
		detail.findViewById(R.id.dealBtn).performClick();
		AgentSession.await("the deal shown", new Callable<Boolean>() {
			public Boolean call() {
				return text.getText().toString().contains("已处理") && text.getText().toString().contains("已电话回复");
			}
		});
		detail.finish();

		awaitSize(undone, 1);
		assertEquals("预约上门", topic(undone, 0));
		OLLeavewordListView done = page(2, R.id.leaveDone);
		awaitSize(done, 1);
		assertEquals("咨询价格", topic(done, 0));
	}

	/** Long-press offers delete; confirming it deletes on the server and the list reloads without it. */
	private OLLeavewordListView deleteFirst(String user) throws Exception {
		leave("广告");
		openTab(user);
		OLLeavewordListView all = page(0, R.id.leaveAll);
		awaitSize(all, 1);
		all.getOnItemLongClickListener().onItemLongClick(all, null, all.getHeaderViewsCount(), 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.diaAlertOkBtn).performClick();
		return all;
	}

	@Test
	public void deletedLeaveWordLeavesTheList() throws Exception {
		final OLLeavewordListView all = deleteFirst("kf01");
		// the list drops it only when it reloads from the server
		awaitAfterDelete("the list reloaded", new Callable<Boolean>() {
			public Boolean call() {
				return all.getSize() == 0;
			}
		});
	}

	@Test
	public void agentWithoutDeleteRightIsRefused() throws Exception {
		OLLeavewordListView all = deleteFirst("kf03");
		awaitAfterDelete("the refusal", new Callable<Boolean>() {
			public Boolean call() {
				return AgentSession.textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("[1259]");
			}
		});
		assertEquals(1, all.getSize());
	}
}
