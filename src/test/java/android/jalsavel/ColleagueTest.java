package android.jalsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.jalsavel.chat.ServerConfig;
import android.jalsavel.dialog.ExitDialog;
import android.jalsavel.activity2013.VisitorListDialogPage;
import android.jalsavel.chat.ServiceManager;
import android.jalsavel.model.DialogItem;
import android.jalsavel.model.GroupItem;
import android.jalsavel.zap.LoginActivity;
import android.jalsavel.zap.MainActivity2014;
import android.jalsavel.zap.activity.OLMonitorDialogActivity;
import android.jalsavel.zap.activity.VisitorModeActivity;
import android.jalsavel.zap.dialog.OnlineFragment;
import android.jalsavel.zap.pullrefresh.OLMonitorRefreshView;
import android.jalsavel.zap.listview.OLDiscoverView;
import android.content.Intent;
import android.jalsavel.activity.ColleagueRecordActivity;
import android.jalsavel.activity2013.ColleagueListDialogPage;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalsavel.socket.common.SocketConstant;
import cn.jalsavel.web.form.onlinecs.OcColleagueDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoMobileForm;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.ReplacementServer;
import stubs.server.ServerData;

/** Colleagues: the Discover tab's list, colleague chat, monitoring colleagues' dialogs, visitor mode. */
@RunWith(RobolectricTestRunner.class)
public class ColleagueTest {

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

	private MainActivity2014 main;
	private ColleagueClient wang;

	/** The agent logs out through the exit dialog (the program's own logout): the next test starts with kf01 offline. */
	@After
	public void logOut() throws Exception {
		if (wang != null) {
			wang.close();
		}
		new ExitDialog(main).findViewById(R.id.cancelView).performClick();
		AgentSession.await("login screen after logout", new Callable<Boolean>() {
			public Boolean call() {
				for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null;) {
					if (LoginActivity.class.getName().equals(next.getComponent().getClassName())) {
						return true;
					}
				}
				return false;
			}
		});
	}

	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The Discover list's rows: "title:on|off[*]" for each colleague, in order. */
	static String rows(OLDiscoverView view) {
		ExpandableListAdapter adapter = view.getExpandableListAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getChildrenCount(0); i++) {
			Map<?, ?> row = (Map<?, ?>) adapter.getChild(0, i);
			sb.append(row.get("title")).append(':').append(((Integer) row.get("icon")) == R.drawable.colleague_online ? "on" : "off")
					.append(Boolean.TRUE.equals(row.get("new")) ? "*" : "").append(' ');
		}
		return sb.toString().trim();
	}

	static void awaitRows(final OLDiscoverView list, final String expected) throws Exception {
		try {
			AgentSession.await("discover rows " + expected, new Callable<Boolean>() {
				public Boolean call() {
					return rows(list).equals(expected);
				}
			});
		} catch (AssertionError e) {
			assertEquals(expected, rows(list));
		}
	}

	@Test
	public void colleaguesShowWithLiveStatus() throws Exception {
		main = AgentSession.login(server, "800001", "kf01", "kf01pass");
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		main.findViewById(R.id.button3).performClick();
		OLDiscoverView list = find(main.getWindow().getDecorView(), OLDiscoverView.class);
		awaitRows(list, "小李:off 小王:off");
		wang = ColleagueClient.login(server, "800001", "kf03", "kf03pass");
		awaitRows(list, "小王:on 小李:off");
		wang.send(29, null, null);
		awaitRows(list, "小李:off 小王:off");
	}

	/** The records a list of colleague messages shows: "content" for each, joined by " | ". */
	static String records(ListAdapter adapter) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			sb.append(sb.length() == 0 ? "" : " | ").append(item instanceof Map ? ((Map<?, ?>) item).get("content") : ((OcColleagueDialogRecordForm) item).getRecContent());
		}
		return sb.toString();
	}

	@Test
	public void chatWithColleagueBothWays() throws Exception {
		main = AgentSession.login(server, "800001", "kf01", "kf01pass");
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		wang = ColleagueClient.login(server, "800001", "kf03", "kf03pass");
		main.findViewById(R.id.button3).performClick();
		OLDiscoverView list = find(main.getWindow().getDecorView(), OLDiscoverView.class);
		awaitRows(list, "小王:on 小李:off");

		wang.send(SocketConstant.TYPE_CTC, Integer.valueOf(100001), "你好");
		awaitRows(list, "小王:on* 小李:off");
		assertEquals(View.VISIBLE, main.findViewById(R.id.alert3).getVisibility());

		list.performItemClick(new View(main), 1, 0);
		AgentSession.idle();
		assertEquals("小王:on 小李:off", rows(list));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.alert3).getVisibility());
		Intent open = shadowOf(main).getNextStartedActivity();
		final ColleagueListDialogPage page = Robolectric.buildActivity(ColleagueListDialogPage.class, open).setup().get();
		final ListView messages = (ListView) page.findViewById(R.id.msgContentView);
		assertEquals("你好", records(messages.getAdapter()));

		((TextView) page.findViewById(R.id.msgBottomInput)).setText("收到");
		page.findViewById(R.id.msgBottomSend).performClick();
		assertEquals("收到", wang.next(SocketConstant.ACTION_CLIENT, SocketConstant.TYPE_CTC).getMsgContent());

		wang.send(SocketConstant.TYPE_FLITTER_CTC, Integer.valueOf(100001), null);
		final String chat = "你好 | 收到 | " + ServerConfig.getInstance().getProperty("msg_content_flitter");
		AgentSession.await("screen flash in the chat", new Callable<Boolean>() {
			public Boolean call() {
				return records(messages.getAdapter()).equals(chat);
			}
		});

		// the record page orders by send time in seconds: messages of one second come in any order
		Intent record = new Intent(page, ColleagueRecordActivity.class).putExtra("item", Integer.valueOf(100003));
		ColleagueRecordActivity recordPage = Robolectric.buildActivity(ColleagueRecordActivity.class, record).setup().get();
		String[] shown = records(((ListView) recordPage.findViewById(R.id.main_virecord_list)).getAdapter()).split(" \\| ");
		String[] sent = chat.split(" \\| ");
		Arrays.sort(shown);
		Arrays.sort(sent);
		assertEquals(Arrays.asList(sent), Arrays.asList(shown));
	}

	@Test
	public void messagesToAnOfflineColleagueWaitForHisLogin() throws Exception {
		wang = ColleagueClient.login(server, "800001", "kf03", "kf03pass");
		wang.send(SocketConstant.TYPE_CTC, Integer.valueOf(100001), "下班前回我");
		wang.send(SocketConstant.TYPE_EXIT, null, null);
		wang.close();

		main = AgentSession.login(server, "800001", "kf01", "kf01pass");
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		main.findViewById(R.id.button3).performClick();
		OLDiscoverView list = find(main.getWindow().getDecorView(), OLDiscoverView.class);
		awaitRows(list, "小李:off 小王:off*");
		list.performItemClick(new View(main), 2, 0);
		ColleagueListDialogPage page = Robolectric.buildActivity(ColleagueListDialogPage.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("下班前回我", records(((ListView) page.findViewById(R.id.msgContentView)).getAdapter()));
		((TextView) page.findViewById(R.id.msgBottomInput)).setText("好的");
		page.findViewById(R.id.msgBottomSend).performClick();

		wang = ColleagueClient.login(server, "800001", "kf03", "kf03pass");
		assertEquals("好的", wang.next(SocketConstant.ACTION_CLIENT, SocketConstant.TYPE_OFFLINE_RECORD_CTV).getMsgContent());
	}

	/** The monitor list: "group: content of each child" for each monitored colleague, joined by " | ". */
	static String monitored(ExpandableListView list) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		StringBuilder sb = new StringBuilder();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			sb.append(g == 0 ? "" : " | ").append(((GroupItem) adapter.getGroup(g)).getTitle()).append(':');
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				DialogItem item = (DialogItem) adapter.getChild(g, c);
				sb.append(' ').append(item.getContent());
			}
		}
		return sb.toString();
	}

	static void awaitMonitored(final ExpandableListView list, final String expected) throws Exception {
		try {
			AgentSession.await("monitor list " + expected, new Callable<Boolean>() {
				public Boolean call() {
					return monitored(list).equals(expected);
				}
			});
		} catch (AssertionError e) {
			assertEquals(expected, monitored(list));
		}
	}

	@Test
	public void monitorAColleaguesVisitorDialog() throws Exception {
		wang = ColleagueClient.login(server, "800001", "kf03", "kf03pass");
		main = AgentSession.login(server, "800001", "kf01", "kf01pass");
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		awaitRows(find(main.getWindow().getDecorView(), OLDiscoverView.class), "小王:on 小李:off"); // the login's sync is done
		final String recId = VisitorControlClient.arrive(server, "800001", "张三").toString();
		VisitorControlClient.step(server, "take", "compId", "800001", "recId", recId, "as", "kf03");
		AgentSession.await("kf03's dialog known", new Callable<Boolean>() {
			public Boolean call() {
				TdVisitorInfoMobileForm v = ServiceManager.getInstance().getSyncService().getMobileVisitor(Long.valueOf(recId));
				return v != null && Integer.valueOf(100003).equals(v.getCurCsId());
			}
		});

		MenuBuilder menu = new MenuBuilder(main);
		main.onCreateOptionsMenu(menu);
		assertEquals(main.getString(R.string.acbutton_monitor), menu.getItem(0).getTitle());
		main.onOptionsItemSelected(menu.getItem(0));
		OLMonitorDialogActivity monitor = Robolectric.buildActivity(OLMonitorDialogActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ExpandableListView list = ((OLMonitorRefreshView) monitor.findViewById(R.id.monitorRefreshView)).getRefreshableView();
		awaitMonitored(list, "王刚: 来源：本站链接  正在浏览：首页 | 李红:");

		VisitorControlClient.step(server, "message", "compId", "800001", "recId", recId, "text", "有人吗");
		awaitMonitored(list, "王刚: 有人吗 | 李红:");
		VisitorControlClient.step(server, "say", "compId", "800001", "recId", recId, "text", "在的");
		awaitMonitored(list, "王刚: 在的 | 李红:");

		list.expandGroup(0);
		list.performItemClick(new View(monitor), 1, 0);
		assertEquals(VisitorListDialogPage.class.getName(), shadowOf(monitor).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void monitoringNeedsTheCompanyFeature() throws Exception {
		byte[] data = (new String(Files.readAllBytes(Paths.get(ServerData.DEFAULT_FILE)), "UTF-8") + "\ncompany.800001.features=AF_OC_TRANSFERDIA\n").getBytes("UTF-8");
		ReplacementServer plain = new ReplacementServer(ServerData.load(new ByteArrayInputStream(data)));
		plain.start(0, 0);
		try {
			main = AgentSession.login(plain, "800001", "kf01", "kf01pass");
			MenuBuilder menu = new MenuBuilder(main);
			main.onCreateOptionsMenu(menu);
			assertEquals(0, menu.size());
			assertNull(ServiceManager.getInstance().getSyncService().getMonitorCustomers());
		} finally {
			AgentSession.stop(plain);
		}
	}

	@Test
	public void visitorModePicksTheOnlinePage() throws Exception {
		main = AgentSession.login(server, "800001", "kf01", "kf01pass");
		main.findViewById(R.id.button3).performClick();
		MenuBuilder menu = new MenuBuilder(main);
		main.onCreateOptionsMenu(menu);
		main.onOptionsItemSelected(menu.getItem(0));
		((ListView) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView)).performItemClick(new View(main), 0, 0);
		Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
		VisitorModeActivity mode = Robolectric.buildActivity(VisitorModeActivity.class, open).setup().get();
		mode.getWindow().getDecorView().findViewWithTag(Integer.valueOf(VisitorModeActivity.RESULT_DIALOG)).performClick();
		assertTrue(mode.isFinishing());
		shadowOf(main).receiveResult(open, shadowOf(mode).getResultCode(), shadowOf(mode).getResultIntent());
		AgentSession.idle();
		assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			assertEquals(fragment instanceof OnlineFragment, !fragment.isHidden());
		}
	}
}
