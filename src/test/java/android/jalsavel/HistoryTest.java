package android.jalsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.comm.exception.ServerException;
import android.content.Intent;
import android.jalsavel.activity.history.HistoryDialogueActivity;
import android.jalsavel.activity.history.HistoryRecordActivity;
import android.jalsavel.activity.history.HistoryRecordQueryActivity;
import android.jalsavel.tools.activity.HistoryMessageActivity;
import android.jalsavel.tools.activity.MessageLogActivity;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.ServerApi;
import android.jalsavel.zap.MainActivity2014;
import android.jalsavel.zap.activity.VisitorDataActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.comm.QueryResult;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.google.android.material.tabs.TabLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.ReplacementServer;

/** History records: the query form, the result list and a record's dialogue, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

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
		main.finish();
		AgentSession.stop(server);
	}

	/** A visitor of company 800001 arrives with the given extra parameters; returns its recId. */
	private String arrive(String name, String... params) throws Exception {
		List<String> all = new ArrayList<String>(List.of("compId", "800001", "name", name, "url", "http://www.example.com/", "title", "首页"));
		all.addAll(List.of(params));
		return VisitorControlClient.step(server, "arrive", all.toArray(new String[0]));
	}

	private void visitor(String recId, String step, String... params) throws Exception {
		VisitorControlClient.visitorStep(server, "800001", recId, step, params);
	}

	/** 张三 asks for a chat, kf01 takes it, 张三 says 你好 and ends it. */
	private String zhangSan() throws Exception {
		String recId = arrive("张三", "ip", "10.1.2.3");
		visitor(recId, "request");
		visitor(recId, "take", "as", "kf01");
		visitor(recId, "message", "text", "你好");
		visitor(recId, "end");
		return recId;
	}

	/** 李四 comes to the shop site from a search on a phone; kf02 takes it; nobody writes; it leaves. */
	private String liSi() throws Exception {
		String recId = arrive("李四", "siteId", "9002", "terminal", "tt_mb", "keyword", "手机", "url", "http://shop.example.com/");
		visitor(recId, "take", "as", "kf02");
		visitor(recId, "leave");
		return recId;
	}

	private static <T extends Activity> T started(Activity from, Class<T> type) throws Exception {
		AgentSession.await("a screen started", () -> shadowOf(from).peekNextStartedActivity() != null);
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	private static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			sb.append(AgentSession.textOf(list.getAdapter().getView(i, null, list))).append('|');
		}
		return sb.toString();
	}

	/** The form's defaults (its clear item), queried: the result list as the form's answer opens it. */
	private HistoryRecordActivity queryDefaults() throws Exception {
		HistoryRecordQueryActivity form = Robolectric.buildActivity(HistoryRecordQueryActivity.class).setup().get();
		shadowOf(form).clickMenuItem(0);
		form.findViewById(R.id.query).performClick();
		assertEquals(1300, shadowOf(form).getResultCode());
		Intent intent = new Intent(main, HistoryRecordActivity.class).putExtras(shadowOf(form).getResultIntent());
		return Robolectric.buildActivity(HistoryRecordActivity.class, intent).setup().get();
	}

	@Test
	public void queryFormFindsEndedDialogAndRestoresItsQuery() throws Exception {
		zhangSan();
		liSi();
		final HistoryRecordActivity list = queryDefaults();
		final ListView rows = (ListView) list.findViewById(R.id.history_list);
		// the form's default site is the first (公司官网): 李四 was on the shop
		AgentSession.await("张三's record", () -> rows(rows).contains("张三"));
		assertTrue(rows(rows), rows(rows).contains("参与接待：小张") && !rows(rows).contains("李四"));

		list.findViewById(R.id.chatLay).performClick();
		Intent asked = shadowOf(list).peekNextStartedActivity();
		HistoryRecordQueryActivity form = started(list, HistoryRecordQueryActivity.class);
		assertEquals("公司官网", ((TextView) form.findViewById(R.id.site)).getText().toString());
		assertEquals(CommonUtil.getCurrentDate() + " 23:59:59", ((TextView) form.findViewById(R.id.endTime)).getText().toString());
		((EditText) form.findViewById(R.id.visitorName)).setText("李");
		form.findViewById(R.id.query).performClick();
		shadowOf(list).receiveResult(asked, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		AgentSession.await("no 张三", () -> !rows(rows).contains("张三"));
		assertEquals(View.VISIBLE, list.findViewById(R.id.noRecord).getVisibility());
	}

	@Test
	public void recordOpensItsDialogueAndTheVisitorsData() throws Exception {
		zhangSan();
		final HistoryRecordActivity list = queryDefaults();
		final ListView rows = (ListView) list.findViewById(R.id.history_list);
		AgentSession.await("张三's record", () -> rows(rows).contains("张三"));
		rows.performItemClick(null, 0, 0);
		HistoryDialogueActivity dialogue = started(list, HistoryDialogueActivity.class);
		AgentSession.await("张三's message", () -> AgentSession.textOf(dialogue.getWindow().getDecorView()).contains("你好"));

		shadowOf(dialogue).clickMenuItem(0);
		VisitorDataActivity data = started(dialogue, VisitorDataActivity.class);
		AgentSession.await("张三's data", () -> AgentSession.textOf(data.getWindow().getDecorView()).contains("10.1.2.3"));
	}

	@Test
	public void tappingTheNextPageFooterOpensNothing() throws Exception {
		for (int i = 0; i < 21; i++) {
			zhangSan();
		}
		final HistoryRecordActivity list = queryDefaults();
		final ListView rows = (ListView) list.findViewById(R.id.history_list);
		AgentSession.await("the first page", () -> rows.getAdapter().getCount() == 21);
		assertEquals(View.VISIBLE, rows.getAdapter().getView(20, null, rows).getVisibility());
		rows.performItemClick(null, 20, 0); // the footer, below the page of 20
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void messageLogListsEndedDialogAndOpensItsMessages() throws Exception {
		zhangSan();
		ActivityController<MessageLogActivity> controller = Robolectric.buildActivity(MessageLogActivity.class).setup();
		MessageLogActivity log = controller.get();
		final ListView web = ((PullToRefreshListView) ((ViewPager) log.findViewById(R.id.pager_content)).getChildAt(0)).getRefreshableView();
		AgentSession.await("张三 in the web channel", () -> rows(web).contains("张三"));
		assertEquals("网站", ((TabLayout) log.findViewById(R.id.container_segmentedControl)).getTabAt(0).getText().toString());
		web.performItemClick(null, web.getHeaderViewsCount(), 0);
		HistoryMessageActivity messages = started(log, HistoryMessageActivity.class);
		AgentSession.await("张三's message", () -> AgentSession.textOf(messages.getWindow().getDecorView()).contains("你好"));
		// the filter dialog, open while the screen is recreated (a rotation), takes nothing down
		log.onOptionsItemSelected(new ActionMenuItem(log, 0, 2, 0, 0, log.getString(R.string.acbutton_filter)));
		AgentSession.idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		controller.recreate();
	}

	/** oc_his_list as the result list sends it: the time range of the last seven days and the filter given. */
	@SuppressWarnings("unchecked")
	private static QueryResult<Map<String, Object>> query(String filter, Object value, int page, int size) throws Exception {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("beginTime", CommonUtil.getDateByOffset(-6) + " 00:00:00");
		param.put("endTime", CommonUtil.getCurrentDate() + " 23:59:59");
		if (filter != null) {
			param.put(filter, value);
		}
		param.put("pageNO", page);
		param.put("maxSize", size);
		KsMessage message = (KsMessage) ServerApi.request("oc_his_list", param);
		assertEquals(8, message.getCode());
		return (QueryResult<Map<String, Object>>) message.getBean();
	}

	private static String names(QueryResult<Map<String, Object>> result) {
		StringBuilder sb = new StringBuilder();
		for (Map<String, Object> row : result.getResultlist()) {
			sb.append(sb.length() == 0 ? "" : ",").append(row.get("visitorName"));
		}
		return sb.toString();
	}

	@Test
	public void eachFilterNarrowsTheRecords() throws Exception {
		zhangSan();
		liSi();
		assertEquals("李四,张三", names(query(null, null, 1, 20)));
		Object[][] filters = { { "siteId", 9002, "李四" }, { "visitorName", "张", "张三" }, { "sourceType", 2, "李四" },
				{ "customer", 100001, "张三" }, { "sourceUrl", "shop", "李四" }, { "keyword", "手机", "李四" },
				{ "terminalType", "tt_mb", "李四" }, { "dialogType", "dt_c_nm", "张三" }, { "requestType", "rt_v", "张三" } };
		for (Object[] f : filters) {
			assertEquals(String.valueOf(f[0]), f[2], names(query((String) f[0], f[1], 1, 20)));
		}
		assertEquals("", names(query("beginTime", CommonUtil.formatDateTime(new Date(System.currentTimeMillis() + 1000)), 1, 20)));
	}

	@Test
	public void recordsComeInPages() throws Exception {
		zhangSan();
		liSi();
		zhangSan();
		QueryResult<Map<String, Object>> first = query(null, null, 1, 2);
		QueryResult<Map<String, Object>> second = query(null, null, 2, 2);
		assertEquals(3, first.getTotalrecord().intValue());
		assertEquals("张三,李四", names(first));
		assertEquals("张三", names(second));
		assertEquals(2, second.getCurPage().intValue());
	}

	@Test
	public void refusedTimeRanges() throws Exception {
		// the form: a begin more than seven days before the end
		HistoryRecordQueryActivity form = Robolectric.buildActivity(HistoryRecordQueryActivity.class).setup().get();
		shadowOf(form).clickMenuItem(0);
		((TextView) form.findViewById(R.id.beginTime)).setText(CommonUtil.getDateByOffset(-7) + " 23:59:59");
		form.findViewById(R.id.query).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(!form.isFinishing());
		// the server: a begin after the end
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("beginTime", CommonUtil.getCurrentDate() + " 23:59:59");
		param.put("endTime", CommonUtil.getCurrentDate() + " 00:00:00");
		try {
			ServerApi.request("oc_his_list", param);
			assertTrue("a begin after the end is refused", false);
		} catch (ServerException e) {
			assertEquals("14", e.getMessage());
		}
	}
}
