package android.jalsavel;

import static android.jalsavel.VisitorControlClient.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.jalsavel.activity.WeixinDialogPage;
import android.jalsavel.activity.WeixinChatQueryActivity;
import android.jalsavel.activity.WeixinChatRecordActivity;
import android.jalsavel.activity.WeixinDatumActivity;
import android.jalsavel.activity.WeixinTransActivity;
import android.jalsavel.activity.edite.WeixinChoiceActivity;
import android.jalsavel.activity.edite.WeixinInsertNumActivity;
import android.jalsavel.activity.edite.WeixinSelReceiveActivity;
import android.jalsavel.activity.edite.WeixinTextEditeActivity;
import android.jalsavel.zap.MainActivity2014;
import android.jalsavel.zap.dialog.OnlineFragment;
import android.jalsavel.zap.dialog.WeixinVisitorFragment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.socket.common.SocketConstant;

import java.io.File;
import java.io.ObjectInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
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
		// as a device does: a page the manifest doesn't declare can't be started
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		main.findViewById(R.id.button2).performClick();
	}

	@After
	public void stop() {
		// the app closes its socket first (as logging out does), so the server's going starts no reconnect
		main.finish();
		AgentSession.stop(server);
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
		try {
			AgentSession.await(text + (shown ? " shown" : " gone"), new Callable<Boolean>() {
				public Boolean call() {
					return rows(refreshViewId).contains(text) == shown;
				}
			});
		} catch (AssertionError e) {
			throw new AssertionError(e.getMessage() + "; the list shows: " + rows(refreshViewId));
		}
	}

	@Test
	public void waitListFollowsFanWritingAndLeaving() throws Exception {
		String wxId = step(server, "follow", "compId", "800002", "nick", "微信张三");
		assertTrue(step(server, "write", "compId", "800002", "wxId", wxId, "text", "你好").startsWith("waiting"));
		tab(WeixinVisitorFragment.class).findViewById(R.id.tabWaitVisitor).performClick();
		awaitRow(R.id.waitVisitor, "微信张三", true);
		// on the wait page, a fan writing is pushed to it
		String other = step(server, "follow", "compId", "800002", "nick", "微信周八");
		step(server, "write", "compId", "800002", "wxId", other, "text", "在吗");
		awaitRow(R.id.waitVisitor, "微信周八", true);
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

	/** A fan (a new one when wxId is null) follows and writes; the agent accepts him from the wait list (the page it opens accepts by itself). */
	private WeixinDialogPage accept(String wxId, String nick, String text) throws Exception {
		wxId = step(server, "follow", "compId", "800002", "nick", nick, "wxId", wxId == null ? "" : wxId);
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
		final WeixinDialogPage page = accept(null, "微信李四", "在吗");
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
		// both stay on the page: the records it reloads once it has accepted don't drop them
		AgentSession.await("fan's voice on the page, under the agent's message", new Callable<Boolean>() {
			public Boolean call() {
				String shown = AgentSession.textOf(page.findViewById(R.id.msgContentLayout));
				return shown.contains("您好，请讲") && shown.contains("[语音] 想问价格");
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

	/** Taps a row of the profile; the editor it opens changes the value (the edit) and hands its answer back. */
	private void edit(WeixinDatumActivity datum, int rowId, Edit edit) throws Exception {
		datum.findViewById(rowId).performClick();
		Intent intent = shadowOf(datum).getNextStartedActivityForResult().intent;
		Class<? extends BaseNotifyActivity> type = intent.getComponent().getClassName().endsWith("ChoiceActivity")
				? WeixinChoiceActivity.class : WeixinTextEditeActivity.class;
		final BaseNotifyActivity editor = Robolectric.buildActivity(type, intent).setup().get();
		AgentSession.await("editor loaded", new Callable<Boolean>() {
			public Boolean call() {
				View choices = editor.findViewById(R.id.choiceLay);
				return choices == null || ((ViewGroup) choices).getChildCount() > 0;
			}
		});
		edit.on(editor);
		AgentSession.await("saved", new Callable<Boolean>() {
			public Boolean call() {
				return editor.isFinishing();
			}
		});
		shadowOf(datum).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
	}

	private interface Edit {
		void on(BaseNotifyActivity editor) throws Exception;
	}

	/** The row of a choice screen that shows the text. */
	private static View choice(BaseNotifyActivity editor, String text) {
		ViewGroup choices = (ViewGroup) editor.findViewById(R.id.choiceLay);
		for (int i = 0; i < choices.getChildCount(); i++) {
			if (AgentSession.textOf(choices.getChildAt(i)).contains(text)) {
				return choices.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void profileEditsNameGroupTagsAndIndustry() throws Exception {
		tab(WeixinVisitorFragment.class).findViewById(R.id.tabWaitVisitor).performClick();
		String wxId = step(server, "follow", "compId", "800002", "nick", "微信赵六", "city", "杭州");
		step(server, "write", "compId", "800002", "wxId", wxId, "text", "你好");
		awaitRow(R.id.waitVisitor, "微信赵六", true);
		row(R.id.waitVisitor, "微信赵六").findViewById(R.id.childIcon).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		final WeixinDatumActivity datum = Robolectric.buildActivity(WeixinDatumActivity.class, open).setup().get();
		AgentSession.await("profile", new Callable<Boolean>() {
			public Boolean call() {
				return AgentSession.textOf(datum.findViewById(R.id.wxDatum)).contains("杭州");
			}
		});
		edit(datum, R.id.realNameLay, new Edit() {
			public void on(BaseNotifyActivity editor) {
				((TextView) editor.findViewById(R.id.editView)).setText("赵先生");
				editor.onOptionsItemSelected(new ActionMenuItem(editor, 0, 0, 0, 0, "保存"));
			}
		});
		edit(datum, R.id.groupIdLay, new Edit() {
			public void on(BaseNotifyActivity editor) {
				choice(editor, "合作伙伴").performClick();
			}
		});
		edit(datum, R.id.tagsLay, new Edit() {
			public void on(BaseNotifyActivity editor) {
				choice(editor, "VIP").performClick();
				choice(editor, "待回访").performClick();
				editor.onOptionsItemSelected(new ActionMenuItem(editor, 0, 0, 0, 0, "保存"));
			}
		});
		edit(datum, R.id.industryLay, new Edit() {
			public void on(BaseNotifyActivity editor) {
				choice(editor, "教育").performClick();
			}
		});
		String shown = AgentSession.textOf(datum.findViewById(R.id.wxDatum));
		assertTrue(shown, shown.contains("赵先生") && shown.contains("合作伙伴") && shown.contains("VIP,待回访") && shown.contains("教育"));
		// the new name on the wait list
		awaitRow(R.id.waitVisitor, "赵先生(微信赵六)", true);
		// kept by the server: the profile opened again shows them
		final WeixinDatumActivity again = Robolectric.buildActivity(WeixinDatumActivity.class, open).setup().get();
		AgentSession.await("saved profile", new Callable<Boolean>() {
			public Boolean call() {
				String text = AgentSession.textOf(again.findViewById(R.id.wxDatum));
				return text.contains("赵先生") && text.contains("合作伙伴") && text.contains("VIP,待回访") && text.contains("教育");
			}
		});
	}

	@Test
	public void chatRecordSyncsEarlierDialogsAndIsSearched() throws Exception {
		// an earlier dialog the agent never had: the fan wrote, waited and unfollowed
		final String wxId = step(server, "follow", "compId", "800002", "nick", "微信孙七");
		step(server, "write", "compId", "800002", "wxId", wxId, "text", "第一次咨询");
		step(server, "leave", "compId", "800002", "wxId", wxId);
		final WeixinDialogPage page = accept(wxId, "微信孙七", "第二次咨询");
		AgentSession.await("accepted", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return step(server, "state", "compId", "800002", "wxId", wxId).startsWith("dialog wx01")
						&& AgentSession.textOf(page.findViewById(R.id.msgContentLayout)).contains("第二次咨询");
			}
		});
		page.findViewById(R.id.msgBottomFunction).performClick();
		AgentSession.idle();
		page.findViewById(R.id.function_record).performClick();
		final Intent open = shadowOf(page).getNextStartedActivity();
		final WeixinChatRecordActivity[] opened = new WeixinChatRecordActivity[1];
		// the page keeps this dialog's records once it has accepted it
		AgentSession.await("this dialog's record", new Callable<Boolean>() {
			public Boolean call() {
				opened[0] = Robolectric.buildActivity(WeixinChatRecordActivity.class, open).setup().get();
				return AgentSession.textOf(opened[0].findViewById(R.id.msgContentView)).contains("第二次咨询");
			}
		});
		final WeixinChatRecordActivity record = opened[0];
		assertFalse(AgentSession.textOf(record.findViewById(R.id.msgContentView)).contains("第一次咨询"));
		// 漫游: the fan's other dialogs from the server
		record.onOptionsItemSelected(new ActionMenuItem(record, 0, 0, 0, 0, record.getString(R.string.chath_cruise)));
		AgentSession.await("earlier dialog synced", new Callable<Boolean>() {
			public Boolean call() {
				return AgentSession.textOf(record.findViewById(R.id.msgContentView)).contains("第一次咨询");
			}
		});
		// the local search
		record.findViewById(R.id.chatLay).performClick();
		final WeixinChatQueryActivity query = Robolectric.buildActivity(WeixinChatQueryActivity.class,
				shadowOf(record).getNextStartedActivityForResult().intent).setup().get();
		EditText search = (EditText) query.findViewById(R.id.searchText);
		search.setText("第一次");
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		AgentSession.await("found", new Callable<Boolean>() {
			public Boolean call() {
				ListView results = (ListView) query.findViewById(R.id.recordList);
				return results.getAdapter().getCount() > 1 && AgentSession.textOf(results).contains("第一次咨询");
			}
		});
	}

	/** A keyed call of the colleague's (his login code), over HTTP as the app makes it; answers the KsMessage. */
	private KsMessage call(ColleagueClient colleague, String key, String body) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(server.getCoreUrl() + "/android/api/" + key + ".do?ksLoginCode="
				+ colleague.me.getLoginCode() + "&ksLoginName=" + colleague.me.getLoginName() + "&ksCompId=800002").openConnection();
		http.setDoOutput(true);
		http.getOutputStream().write(body.getBytes("UTF-8"));
		ObjectInputStream in = new ObjectInputStream(http.getInputStream());
		try {
			return (KsMessage) in.readObject();
		} finally {
			in.close();
		}
	}

	/** The dialog page's transfer screen (its menu's 转接对话). */
	private WeixinTransActivity openTransfer(WeixinDialogPage page) {
		page.findViewById(R.id.item_right_image).performClick();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
		menu.performItemClick(null, 0, 0);
		return Robolectric.buildActivity(WeixinTransActivity.class, shadowOf(page).getNextStartedActivityForResult().intent).setup().get();
	}

	private void awaitState(final String wxId, final String state) throws Exception {
		AgentSession.await(state, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return step(server, "state", "compId", "800002", "wxId", wxId).startsWith(state);
			}
		});
	}

	@Test
	public void dialogTransfersToAnOnlineColleagueAndIsTakenBackByForce() throws Exception {
		ColleagueClient wx02 = ColleagueClient.login(server, "800002", "wx02", "wx02pass");
		try {
			final WeixinDialogPage page = accept(null, "微信吴九", "转人工");
			awaitState(wxId, "dialog wx01");
			final WeixinTransActivity transfer = openTransfer(page);
			AgentSession.await("wx02 offered", new Callable<Boolean>() {
				public Boolean call() {
					return transfer.findViewById(R.id.content).findViewWithTag(Integer.valueOf(200003)) != null;
				}
			});
			transfer.findViewById(R.id.content).findViewWithTag(Integer.valueOf(200003)).performClick();
			((TextView) transfer.findViewById(R.id.desc)).setText("请跟进");
			transfer.onOptionsItemSelected(new ActionMenuItem(transfer, 0, 0, 0, 0, "确定"));
			awaitState(wxId, "transferring wx02");
			assertEquals(wxId, String.valueOf(wx02.next(SocketConstant.ACTION_WEIXIN, SocketConstant.TYPE_WXNEW_WAITTRANS).getReceiverIds()).split(",")[1]);
			// the colleague accepts the transfer: the dialog leaves this agent's list
			String recId = step(server, "state", "compId", "800002", "wxId", wxId).split(" ")[2];
			assertEquals(1, ((List<?>) call(wx02, "wx_requestMessageBean", "actionType=1&msgType=407&receiverIds=" + recId + "," + wxId).getBean()).size());
			awaitState(wxId, "dialog wx02");
			tab(WeixinVisitorFragment.class).findViewById(R.id.tabVisitorList).performClick();
			awaitRow(R.id.visitorList, "微信吴九", false);
			// 最近访客 offers 抢接 for it: confirmed, the page it opens takes the dialog back
			tab(WeixinVisitorFragment.class).findViewById(R.id.tabLastVisitor).performClick();
			awaitRow(R.id.lastVisitor, "抢接", true);
			row(R.id.lastVisitor, "微信吴九").findViewById(R.id.childOper).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.diaAlertOkBtn).performClick();
			Robolectric.buildActivity(WeixinDialogPage.class, shadowOf(main).getNextStartedActivity()).setup();
			awaitState(wxId, "dialog wx01");
			// 最近访客 of every agent (its header's 接待客服: 全部) also has a fan only the colleague took
			String other = step(server, "follow", "compId", "800002", "nick", "微信钱一");
			String waiting = step(server, "write", "compId", "800002", "wxId", other, "text", "你好");
			call(wx02, "wx_requestMessageBean", "actionType=1&msgType=404&receiverIds=" + waiting.split(" ")[1] + "," + other);
			awaitState(other, "dialog wx02");
			ExpandableListView last = ((PullToRefreshExpandableListView) tab(WeixinVisitorFragment.class).findViewById(R.id.lastVisitor)).getRefreshableView();
			last.performItemClick(null, 0, 0);
			Intent choose = shadowOf(main).getNextStartedActivityForResult().intent;
			WeixinSelReceiveActivity receiver = Robolectric.buildActivity(WeixinSelReceiveActivity.class, choose).setup().get();
			choice(receiver, main.getString(R.string.comm_whole)).performClick();
			shadowOf(main).receiveResult(choose, shadowOf(receiver).getResultCode(), shadowOf(receiver).getResultIntent());
			awaitRow(R.id.lastVisitor, "微信钱一", true);
			// its search box narrows it to the names holding the text; 取消 empties the box
			((TextView) tab(WeixinVisitorFragment.class).findViewById(R.id.searchInput)).setText("钱");
			tab(WeixinVisitorFragment.class).findViewById(R.id.searchButton).performClick();
			awaitRow(R.id.lastVisitor, "微信吴九", false);
			assertTrue(rows(R.id.lastVisitor).contains("微信钱一"));
			tab(WeixinVisitorFragment.class).findViewById(R.id.cancleButton).performClick();
			awaitRow(R.id.lastVisitor, "微信吴九", true);
		} finally {
			wx02.close();
		}
	}

	@Test
	public void transferOffersOnlyOnlineColleaguesAndIsRefusedOnceTheColleagueLeft() throws Exception {
		final WeixinDialogPage page = accept(null, "微信郑十", "你好");
		awaitState(wxId, "dialog wx01");
		// wx02 offline, admin not offered (userType 1)
		WeixinTransActivity none = openTransfer(page);
		assertTrue(AgentSession.textOf(none.findViewById(R.id.content)).contains("暂无可转接的客服"));
		ColleagueClient wx02 = ColleagueClient.login(server, "800002", "wx02", "wx02pass");
		final WeixinTransActivity[] opened = new WeixinTransActivity[1];
		AgentSession.await("wx02 offered once online", new Callable<Boolean>() {
			public Boolean call() {
				opened[0] = openTransfer(page);
				return opened[0].findViewById(R.id.content).findViewWithTag(Integer.valueOf(200003)) != null;
			}
		});
		opened[0].findViewById(R.id.content).findViewWithTag(Integer.valueOf(200003)).performClick();
		wx02.close();
		AgentSession.await("wx02 gone", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return AgentSession.textOf(openTransfer(page).findViewById(R.id.content)).contains("暂无可转接的客服");
			}
		});
		opened[0].onOptionsItemSelected(new ActionMenuItem(opened[0], 0, 0, 0, 0, "确定"));
		AgentSession.await("refused", new Callable<Boolean>() {
			public Boolean call() {
				return String.valueOf(ShadowToast.getTextOfLatestToast()).contains("[14]");
			}
		});
		assertFalse(opened[0].isFinishing());
		assertTrue(step(server, "state", "compId", "800002", "wxId", wxId).startsWith("dialog wx01"));
	}
}
