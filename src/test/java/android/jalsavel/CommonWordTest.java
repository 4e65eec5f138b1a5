package android.jalsavel;

import static android.jalsavel.AgentSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.jalsavel.activity.CommonWordActivity;
import android.jalsavel.activity.CommonWordDetailActivity;
import android.jalsavel.zap.activity.CommonWordSearchActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import cn.jalsavel.web.form.commoncfg.CcCommonLangForm;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.ReplacementServer;

/** Canned replies: sync from the replacement server into the local database, search and edit them. */
@RunWith(RobolectricTestRunner.class)
public class CommonWordTest {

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

	@Before
	public void login() throws Exception {
		AgentSession.login(server, "800001", "kf01", "kf01pass");
	}

	/** The PC side's change of a canned reply, through the server's control endpoint. */
	static String post(ReplacementServer server, String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.getHttpUrl() + path).openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		String reply = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return reply;
	}

	/** The titles and contents of the canned replies a list holds. */
	private static String shown(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof CcCommonLangForm) {
				sb.append(((CcCommonLangForm) item).getTitle()).append(':').append(((CcCommonLangForm) item).getContent()).append('\n');
			}
		}
		return sb.toString();
	}

	private static void awaitText(String what, final ListView list, final String text) throws Exception {
		await(what, new Callable<Boolean>() {
			public Boolean call() {
				return shown(list).contains(text);
			}
		});
	}

	@Test
	public void firstOpenSyncsAndSyncBringsServerChanges() throws Exception {
		CommonWordActivity words = Robolectric.buildActivity(CommonWordActivity.class).setup().get();
		ListView list = (ListView) words.findViewById(R.id.main_commonlang_list);
		awaitText("first sync", list, "结束语");
		String shown = shown(list);
		assertTrue(shown, shown.contains("欢迎语") && shown.contains("退换货") && shown.contains("稍等"));
		assertFalse("English words stay out of the Chinese list", shown.contains("Welcome"));

		post(server, "/commonword/save.do", "compId=800001&id=1002&typeId=11&language=zh_CN&title=告别语&content=再见");
		post(server, "/commonword/save.do", "compId=800001&typeId=12&language=zh_CN&title=发货时间&content=下单后48小时内发货");
		syncFromMenu(words);
		awaitText("second sync", list, "发货时间");
		shown = shown(list);
		assertTrue(shown, shown.contains("告别语") && !shown.contains("结束语") && shown.contains("欢迎语"));
	}

	@Test
	public void searchFindsAWordAndALocalEditOutlastsTheNextSync() throws Exception {
		post(server, "/commonword/save.do", "compId=800001&typeId=13&language=zh_CN&title=快递单号&content=您的快递单号是顺丰123");
		CommonWordActivity words = Robolectric.buildActivity(CommonWordActivity.class).setup().get();
		ListView list = (ListView) words.findViewById(R.id.main_commonlang_list);
		awaitText("sync", list, "快递单号");

		CommonWordSearchActivity search = Robolectric.buildActivity(CommonWordSearchActivity.class).setup().get();
		((EditText) search.findViewById(R.id.searchText)).setText("顺丰");
		search.findViewById(R.id.searchButton).performClick();
		ListView found = (ListView) search.findViewById(R.id.commonwordList);
		awaitText("search", found, "快递单号");
		assertEquals(1, found.getAdapter().getCount());

		// open it from the list, edit and save it on this device
		CommonWordDetailActivity detail = openDetail(words, list, "快递单号");
		EditText content = findEdit(detail.findViewById(R.id.setting));
		assertEquals("您的快递单号是顺丰123", content.getText().toString());
		content.setText("您的快递单号是顺丰456");
		detail.onOptionsItemSelected(new ActionMenuItem(detail, 0, 0, 0, 0, "保存"));
		assertTrue(detail.isFinishing());
		search.findViewById(R.id.searchButton).performClick();
		awaitText("search after edit", found, "顺丰456");

		// a sync brings only what changed on the server since the last one
		post(server, "/commonword/save.do", "compId=800001&id=1005&typeId=13&language=zh_CN&title=请稍等&content=请稍等片刻");
		syncFromMenu(words);
		awaitText("sync after edit", list, "请稍等");
		search.findViewById(R.id.searchButton).performClick();
		awaitText("search after sync", found, "顺丰456");
	}

	@Test
	public void tappingTheLoadMoreFooterOfAFullPageOpensNothing() throws Exception {
		// a full page of 20 words in traditional Chinese, a language the other tests leave alone
		for (int i = 0; i < 20; i++) {
			post(server, "/commonword/save.do", "compId=800001&typeId=11&language=zh_TW&title=問候" + i + "&content=您好" + i);
		}
		CommonWordActivity words = Robolectric.buildActivity(CommonWordActivity.class).setup().get();
		ListView list = (ListView) words.findViewById(R.id.main_commonlang_list);
		awaitText("first sync", list, "欢迎语");
		words.findViewById(R.id.languageValue).performClick();
		ListView languages = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.diaFrameList);
		languages.performItemClick(languages.getAdapter().getView(1, null, languages), 1, 0);
		awaitText("traditional-Chinese sync", list, "問候19");
		assertEquals(View.VISIBLE, list.getAdapter().getView(20, null, list).getVisibility());
		list.performItemClick(null, 20, 0); // the footer, below the 20 words
		assertNull(shadowOf(words).getNextStartedActivity());
	}

	@Test
	public void aWordsLineBreakOutlastsOpeningAndSavingIt() throws Exception {
		post(server, "/commonword/save.do", "compId=800001&typeId=12&language=zh_CN&title=营业时间&content=周一至周五%0A周末休息");
		CommonWordActivity words = Robolectric.buildActivity(CommonWordActivity.class).setup().get();
		ListView list = (ListView) words.findViewById(R.id.main_commonlang_list);
		awaitText("sync", list, "营业时间");
		CommonWordDetailActivity detail = openDetail(words, list, "营业时间");
		assertEquals("周一至周五\n周末休息", findEdit(detail.findViewById(R.id.setting)).getText().toString());
		detail.onOptionsItemSelected(new ActionMenuItem(detail, 0, 0, 0, 0, "保存"));
		words.findViewById(R.id.searchButton).performClick();
		awaitText("saved word", list, "营业时间:周一至周五\n周末休息");
	}

	/** Taps the word with this title in the list and opens the detail screen it starts. */
	private static CommonWordDetailActivity openDetail(CommonWordActivity words, ListView list, String title) {
		int position = 0;
		while (!title.equals(((CcCommonLangForm) list.getAdapter().getItem(position)).getTitle())) {
			position++;
		}
		list.performItemClick(null, position, 0);
		return Robolectric.buildActivity(CommonWordDetailActivity.class, shadowOf(words).getNextStartedActivity()).setup().get();
	}

	/** The screen's operations menu, first row: sync from the PC side. */
	private static void syncFromMenu(CommonWordActivity words) {
		words.onOptionsItemSelected(new ActionMenuItem(words, 0, 0, 0, 0, "操作"));
		findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
	}

	private static ListView findList(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView list = findList(((ViewGroup) view).getChildAt(i));
			if (list != null) {
				return list;
			}
		}
		return null;
	}

	private static EditText findEdit(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			EditText edit = findEdit(((ViewGroup) view).getChildAt(i));
			if (edit != null) {
				return edit;
			}
		}
		return null;
	}
}
