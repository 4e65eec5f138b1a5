package android.jalsavel;

import static android.jalsavel.VisitorControlClient.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.jalsavel.activity.WeixinDialogPage;
import android.jalsavel.activity.edite.WeixinInsertNumActivity;
import android.jalsavel.socket.SocketClient;
import android.jalsavel.zap.MainActivity2014;
import android.jalsavel.zap.dialog.OnlineFragment;
import android.jalsavel.zap.dialog.WeixinVisitorFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ReplacementServer;

/** WeChat visitors: the WeChat tab's lists, the chat, the profile, the records, the reception limit and transfers. */
@RunWith(RobolectricTestRunner.class)
public class WeixinTest {

	private ReplacementServer server;
	private MainActivity2014 main;

	@Before
	public void login() throws Exception {
		// the image loader the lists' avatars use, set up as the first start's consent does
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
		}
		server = new ReplacementServer();
		server.start(0, 0);
		main = AgentSession.login(server, "800002", "wx01", "wx01pass");
		main.findViewById(R.id.button2).performClick();
	}

	@After
	public void stop() {
		// the app closes its socket first (as logging out does), so the server's going starts no reconnect
		main.finish();
		SocketClient.getInstance().close();
		server.stop();
	}

	/** The view of the main screen's fragment of that class (the Online and WeChat tabs share view ids). */
	private View tab(Class<?> type) {
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return fragment.getView();
			}
		}
		return null;
	}

	/** The texts the rows of a list show (its pull-to-refresh view id; WeChat's, or Online's wait list). */
	private String rows(int refreshViewId) {
		Class<?> type = refreshViewId == R.id.waitRefreshView ? OnlineFragment.class : WeixinVisitorFragment.class;
		ExpandableListView list = ((PullToRefreshExpandableListView) tab(type).findViewById(refreshViewId)).getRefreshableView();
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
	public void waitListFollowsFanWritingAndLeaving() throws Exception {
		tab(WeixinVisitorFragment.class).findViewById(R.id.tabWaitVisitor).performClick();
		String wxId = step(server, "follow", "compId", "800002", "nick", "微信张三");
		assertTrue(step(server, "write", "compId", "800002", "wxId", wxId, "text", "你好").startsWith("waiting"));
		awaitRow(R.id.waitVisitor, "微信张三", true);
		// also on the Online tab's wait list
		main.findViewById(R.id.button1).performClick();
		tab(OnlineFragment.class).findViewById(R.id.tabVisitorList).performClick();
		awaitRow(R.id.waitRefreshView, "微信张三", true);
		main.findViewById(R.id.button2).performClick();
		step(server, "leave", "compId", "800002", "wxId", wxId);
		awaitRow(R.id.waitVisitor, "微信张三", false);
	}

	/** The row of a WeChat list that shows the text. */
	private View row(int refreshViewId, String text) {
		ExpandableListView list = ((PullToRefreshExpandableListView) tab(WeixinVisitorFragment.class).findViewById(refreshViewId)).getRefreshableView();
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int c = 0; c < adapter.getChildrenCount(0); c++) {
			View row = adapter.getChildView(0, c, false, null, list);
			if (AgentSession.textOf(row).contains(text)) {
				return row;
			}
		}
		return null;
	}

	/** A fan writes; the agent accepts him from the wait list (the page it opens accepts by itself). */
	private WeixinDialogPage accept(String nick, String text) throws Exception {
		String wxId = step(server, "follow", "compId", "800002", "nick", nick);
		step(server, "write", "compId", "800002", "wxId", wxId, "text", text);
		tab(WeixinVisitorFragment.class).findViewById(R.id.tabWaitVisitor).performClick();
		awaitRow(R.id.waitVisitor, nick, true);
		row(R.id.waitVisitor, nick).findViewById(R.id.childOper).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		final WeixinDialogPage page = Robolectric.buildActivity(WeixinDialogPage.class, next).setup().get();
		this.wxId = wxId;
		return page;
	}

	private String wxId;

	@Test
	public void acceptedFanChatsBothWaysUntilTheDialogEnds() throws Exception {
		final WeixinDialogPage page = accept("微信李四", "在吗");
		AgentSession.await("accepted", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return step(server, "state", "compId", "800002", "wxId", wxId).startsWith("dialog wx01");
			}
		});
		awaitRow(R.id.visitorList, "微信李四", true);
		AgentSession.await("fan's message on the page", new Callable<Boolean>() {
			public Boolean call() {
				return AgentSession.textOf(page.findViewById(R.id.msgContentLayout)).contains("在吗");
			}
		});
		((TextView) page.findViewById(R.id.msgBottomInput)).setText("您好，请讲");
		page.findViewById(R.id.msgBottomSend).performClick();
		AgentSession.await("agent's message at the fan", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return step(server, "sent", "compId", "800002", "wxId", wxId).contains("您好，请讲");
			}
		});
		step(server, "write", "compId", "800002", "wxId", wxId, "kind", "voice", "text", "想问价格");
		AgentSession.await("fan's voice on the page", new Callable<Boolean>() {
			public Boolean call() {
				return AgentSession.textOf(page.findViewById(R.id.msgContentLayout)).contains("[语音] 想问价格");
			}
		});
		// an emotion from the face panel, sent as text
		page.findViewById(R.id.msgBottomFace).performClick();
		AgentSession.idle();
		((GridView) page.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
		final String emotion = ((TextView) page.findViewById(R.id.msgBottomInput)).getText().toString();
		assertTrue(emotion.length() > 0);
		page.findViewById(R.id.msgBottomSend).performClick();
		// an image from the gallery the function panel opens
		page.findViewById(R.id.msgBottomFunction).performClick();
		AgentSession.idle();
		page.findViewById(R.id.function_image).performClick();
		File image = File.createTempFile("photo", ".jpg");
		Files.write(image.toPath(), new byte[] { 1, 2, 3 });
		shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("singlepath", image.getPath()));
		AgentSession.await("emotion and image at the fan", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				String sent = step(server, "sent", "compId", "800002", "wxId", wxId);
				return sent.contains(emotion) && sent.contains(".jpg");
			}
		});
		// the page's menu: 关闭对话, confirmed
		page.findViewById(R.id.item_right_image).performClick();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
		menu.performItemClick(null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.diaAlertOkBtn).performClick();
		AgentSession.await("dialog ended", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return page.isFinishing();
			}
		});
		assertEquals("following", step(server, "state", "compId", "800002", "wxId", wxId));
		tab(WeixinVisitorFragment.class).findViewById(R.id.tabVisitorList).performClick();
		awaitRow(R.id.visitorList, "微信李四", false);
		tab(WeixinVisitorFragment.class).findViewById(R.id.tabLastVisitor).performClick();
		awaitRow(R.id.lastVisitor, "微信李四", true);
	}

	@Test
	public void receptionLimitIsSavedUpToTheCompanysMaximumAndTakesFansDirectly() throws Exception {
		main.onOptionsItemSelected(new ActionMenuItem(main, 0, 2, 0, 0, main.getString(R.string.weixin_insernum)));
		final WeixinInsertNumActivity limit = Robolectric.buildActivity(WeixinInsertNumActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		AgentSession.await("limits offered", new Callable<Boolean>() {
			public Boolean call() {
				return limit.findViewById(R.id.choiceLay).findViewWithTag("30") != null;
			}
		});
		// above the company's maximum (20): refused, the screen stays
		limit.findViewById(R.id.choiceLay).findViewWithTag("30").performClick();
		AgentSession.await("refused", new Callable<Boolean>() {
			public Boolean call() {
				return String.valueOf(ShadowToast.getTextOfLatestToast()).contains("[14]");
			}
		});
		assertTrue(!limit.isFinishing());
		limit.findViewById(R.id.choiceLay).findViewWithTag("10").performClick();
		AgentSession.await("saved", new Callable<Boolean>() {
			public Boolean call() {
				return limit.isFinishing();
			}
		});
		// with room under the limit, a writing fan's dialog is given to the agent at once
		String wxId = step(server, "follow", "compId", "800002", "nick", "微信王五");
		assertTrue(step(server, "write", "compId", "800002", "wxId", wxId, "text", "你好").startsWith("dialog wx01"));
		awaitRow(R.id.visitorList, "微信王五", true);
	}
}
