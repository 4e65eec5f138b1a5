package android.jalsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.comm.enums.ChannelTypeEnum;
import android.content.Intent;
import android.jalsavel.activity2013.VisitorListDialogPage;
import android.jalsavel.activity2013.VisitorTrailActivity;
import android.jalsavel.chat.DialogController;
import android.jalsavel.zap.MainActivity2014;
import android.jalsavel.zap.activity.PcCustomerInfoActivity;
import android.jalsavel.zap.activity.VisitorCardActivity;
import android.jalsavel.zap.activity.VisitorDataActivity;
import android.jalsavel.zap.activity.VisitorShieldActivity;
import android.jalsavel.zap.listview.OLMessageListView;
import android.jalsavel.zap.pullrefresh.OLMessageRefreshView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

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
		// a main screen left open would keep the next test's login from opening its own; the app
		// closes its socket first (as logging out does), so the server's going starts no reconnect
		main.finish();
		AgentSession.stop(server);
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
	private static <T extends Activity> T started(final Activity from, Class<T> type) throws Exception {
		AgentSession.await("a screen started", () -> shadowOf(from).peekNextStartedActivity() != null);
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	private static void awaitText(final Activity activity, final String text) throws Exception {
		AgentSession.await(text, () -> AgentSession.textOf(activity.getWindow().getDecorView()).contains(text));
	}

	/** One step of the control endpoint for a visitor of company 800001. */
	private String visitor(Long recId, String step, String... params) throws Exception {
		return VisitorControlClient.visitorStep(server, "800001", recId, step, params);
	}

	private Long arrive(String name, String ip) throws Exception {
		return Long.valueOf(VisitorControlClient.step(server, "arrive", "compId", "800001", "name", name, "ip", ip,
				"url", "http://www.example.com/", "title", "首页"));
	}

	/** The row of the Online tab's browsing page that shows the text, null while there is none. */
	private View browsingRow(String text) {
		ExpandableListView list = ((PullToRefreshExpandableListView) main.findViewById(R.id.visitorRefreshView)).getRefreshableView();
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				View row = adapter.getChildView(g, c, false, null, list);
				if (AgentSession.textOf(row).contains(text)) {
					return row;
				}
			}
		}
		return null;
	}

	/** Taps the visitor's icon on the browsing page: its data screen. */
	private VisitorDataActivity openData(final String name) throws Exception {
		AgentSession.await(name + " on the browsing page", () -> browsingRow(name) != null);
		browsingRow(name).findViewById(R.id.childIcon).performClick();
		return started(main, VisitorDataActivity.class);
	}

	/** The visitor's card, opened from its data screen's menu, once its columns show. */
	private VisitorCardActivity openCard(String name) throws Exception {
		VisitorDataActivity data = openData(name);
		shadowOf(data).clickMenuItem(2);
		VisitorCardActivity card = started(data, VisitorCardActivity.class);
		awaitText(card, "姓名 *");
		return card;
	}

	/** The card's text inputs, in column order (姓名, 电话, 备注). */
	private static List<EditText> inputs(View root, List<EditText> found) {
		if (root instanceof EditText) {
			found.add((EditText) root);
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				inputs(((ViewGroup) root).getChildAt(i), found);
			}
		}
		return found;
	}

	private static List<EditText> inputs(VisitorCardActivity card) {
		return inputs(card.findViewById(R.id.cardContent), new ArrayList<EditText>());
	}

	@Test
	public void visitorDataFromTheBrowsingPage() throws Exception {
		Long recId = arrive("李四", "10.1.2.3");
		visitor(recId, "browse", "url", "http://www.example.com/price", "title", "价格");
		VisitorDataActivity data = openData("李四");
		awaitText(data, "本次浏览页数\n2\n");
		assertTrue(AgentSession.textOf(data.getWindow().getDecorView()).contains("10.1.2.3"));
	}

	@Test
	public void cardSavedIsReadBack() throws Exception {
		arrive("王五", "10.1.2.4");
		VisitorCardActivity card = openCard("王五");
		inputs(card).get(0).setText("王五五");
		inputs(card).get(1).setText("13800000000");
		shadowOf(card).clickMenuItem(1);
		AgentSession.await("saved", () -> "名片已保存".equals(ShadowToast.getTextOfLatestToast()));
		card.finish();

		VisitorCardActivity again = openCard("王五");
		AgentSession.await("the saved card", () -> "13800000000".equals(inputs(again).get(1).getText().toString()));
		assertEquals("王五五", inputs(again).get(0).getText().toString());
	}

	@Test
	public void requiredCardColumnLeftEmptyIsRefused() throws Exception {
		arrive("赵六", "10.1.2.5");
		VisitorCardActivity card = openCard("赵六");
		inputs(card).get(1).setText("13900000000");
		shadowOf(card).clickMenuItem(1);
		AgentSession.idle();
		assertEquals("姓名不能为空！", ShadowToast.getTextOfLatestToast());
		card.finish();

		VisitorCardActivity again = openCard("赵六");
		AgentSession.idle();
		assertEquals("", inputs(again).get(1).getText().toString());
	}

	@Test
	public void trailFromTheChatPageListsThePagesBrowsed() throws Exception {
		final Long recId = arrive("孙七", "10.1.2.6");
		visitor(recId, "browse", "url", "http://www.example.com/price", "title", "价格");
		visitor(recId, "take", "as", "kf01");
		final OLMessageListView list = (OLMessageListView) ((OLMessageRefreshView) main.findViewById(R.id.messageRefreshView)).getRefreshableView();
		AgentSession.await("the dialog opens from my dialogs", () -> {
			list.openDialogDetail(recId);
			return shadowOf(main).peekNextStartedActivity() != null;
		});
		VisitorListDialogPage page = started(main, VisitorListDialogPage.class);
		page.findViewById(R.id.msgBottomPop).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.msg_toolbar_btn_trail).performClick();
		final VisitorTrailActivity trail = started(page, VisitorTrailActivity.class);
		final ListView pages = (ListView) trail.findViewById(R.id.vistorTrail_list);
		AgentSession.await("two pages", () -> pages.getAdapter().getCount() - pages.getFooterViewsCount() == 2);
		String second = AgentSession.textOf(pages.getAdapter().getView(1, null, pages));
		assertTrue(second, second.contains("价格") && second.contains("http://www.example.com/price"));
	}

	/** Shields from the shield screen, opened with the web visitor's form as the program opens it. */
	private void shield(Long recId, boolean byIp) throws Exception {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("title", main.getString(R.string.visitor_shield));
		data.put("data", DialogController.getInstance().getVisitorDao().getMobileVisitor(recId));
		data.put("type", ChannelTypeEnum.N6_CHANNEL_PC);
		VisitorShieldActivity shield = Robolectric.buildActivity(VisitorShieldActivity.class,
				new Intent(main, VisitorShieldActivity.class).putExtra("data", data)).setup().get();
		if (byIp) {
			shield.findViewById(R.id.radiobutton2).performClick();
		}
		((TextView) shield.findViewById(R.id.shield_time)).setText("2");
		shadowOf(shield).clickMenuItem(0);
		AgentSession.await("shielded", () -> "屏蔽访客成功！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void shieldByIdRemovesThatVisitorOnly() throws Exception {
		Long first = arrive("周一", "10.9.9.9");
		arrive("周二", "10.9.9.9");
		AgentSession.await("both browsing", () -> browsingRow("周一") != null && browsingRow("周二") != null);
		shield(first, false);
		AgentSession.await("周一 gone", () -> browsingRow("周一") == null);
		assertTrue(browsingRow("周二") != null);
	}

	@Test
	public void shieldByIpRemovesEveryVisitorFromThatIp() throws Exception {
		Long first = arrive("吴一", "10.8.8.8");
		arrive("吴二", "10.8.8.8");
		arrive("吴三", "10.7.7.7");
		AgentSession.await("all browsing", () -> browsingRow("吴一") != null && browsingRow("吴二") != null && browsingRow("吴三") != null);
		shield(first, true);
		AgentSession.await("吴一 and 吴二 gone", () -> browsingRow("吴一") == null && browsingRow("吴二") == null);
		assertTrue(browsingRow("吴三") != null);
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
