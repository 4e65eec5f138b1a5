package android.jalsavel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.jalsavel.activity.CommonWordActivity;
import android.jalsavel.activity.VisitorRecordActivity;
import android.jalsavel.activity2013.VisitorListDialogPage;
import android.jalsavel.chat.DialogController;
import android.jalsavel.customui.gallery.KSGalleryActivity;
import android.jalsavel.util.StorageUtil;
import android.jalsavel.zap.MainActivity2014;
import android.jalsavel.zap.activity.KSShowPhotoActivity;
import android.jalsavel.zap.activity.OLTransferDiaActivity;
import android.jalsavel.zap.listview.OLMessageListView;
import android.jalsavel.zap.pullrefresh.OLMessageRefreshView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.web.form.commoncfg.CcCommonLangForm;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoMobileForm;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.ReplacementServer;

/** The chat page with a web visitor: messages both ways, emotions, image, voice, revoke, end, transfer, records. */
@RunWith(RobolectricTestRunner.class)
public class ChatPageTest {

	private static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

	private ReplacementServer server;
	private MainActivity2014 main;
	private Long recId;
	private ActivityController<VisitorListDialogPage> pageController;
	private VisitorListDialogPage page;

	@Before
	public void openChat() throws Exception {
		server = new ReplacementServer();
		server.start(0, 0);
		main = AgentSession.login(server, "800001", "kf01", "kf01pass");
		recId = VisitorControlClient.arrive(server, "800001", "张三");
		visitor("take", "as", "kf01");
		final OLMessageListView list = (OLMessageListView) ((OLMessageRefreshView) main.findViewById(R.id.messageRefreshView)).getRefreshableView();
		AgentSession.await("the dialog opens from my dialogs", () -> {
			list.openDialogDetail(recId);
			return shadowOf(main).peekNextStartedActivity() != null;
		});
		pageController = Robolectric.buildActivity(VisitorListDialogPage.class, shadowOf(main).getNextStartedActivity()).setup();
		page = pageController.get();
	}

	@After
	public void stop() {
		AgentSession.stop(server);
	}

	/** One step of the control endpoint for this visitor. */
	private String visitor(String step, String... params) throws Exception {
		return VisitorControlClient.visitorStep(server, "800001", recId, step, params);
	}

	private ListView list() {
		return (ListView) page.findViewById(R.id.msgContentView);
	}

	private View row(int position) {
		return page.getDialogAdapter().getView(position, null, list());
	}

	private String rows() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < page.getDialogAdapter().getCount(); i++) {
			sb.append(AgentSession.textOf(row(i)));
		}
		return sb.toString();
	}

	private TdDialogRecordForm last() {
		return (TdDialogRecordForm) page.getDialogAdapter().getItem(page.getDialogAdapter().getCount() - 1);
	}

	private void awaitSent(String text) throws Exception {
		AgentSession.await("the visitor got " + text, () -> visitor("sent").contains(text));
		AgentSession.await("confirmed", () -> Integer.valueOf(11).equals(last().getLocalStatus()));
	}

	private void type(String text) {
		((EditText) page.findViewById(R.id.msgBottomInput)).setText(text);
		page.findViewById(R.id.msgBottomSend).performClick();
	}

	/** Opens the operator menu and clicks the entry with this title; returns the titles offered. */
	private String operate(String title) {
		page.findViewById(R.id.operator).performClick();
		PopupWindow popup = ReflectionHelpers.getField(page, "operatorPopup");
		ListView items = (ListView) popup.getContentView().findViewById(R.id.listView);
		String titles = "";
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			String t = String.valueOf(((Map<?, ?>) items.getAdapter().getItem(i)).get("title"));
			titles += t + ";";
			if (t.equals(title)) {
				items.performItemClick(null, i, i);
				return titles;
			}
		}
		popup.dismiss();
		return titles;
	}

	private void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.diaAlertOkBtn).performClick();
	}

	@Test
	public void textBothWaysInOrderWithPreviewAndConfirmation() throws Exception {
		visitor("message", "text", "你好");
		AgentSession.await("visitor's message shown", () -> rows().contains("你好"));
		type("在的，请问有什么可以帮您");
		awaitSent("在的，请问有什么可以帮您");
		visitor("message", "text", "想问价格");
		AgentSession.await("second message shown", () -> rows().contains("想问价格"));
		String shown = rows();
		assertTrue(shown, shown.indexOf("你好") < shown.indexOf("在的") && shown.indexOf("在的") < shown.indexOf("想问价格"));
		assertEquals(3, page.getDialogAdapter().getCount());
		visitor("typing", "text", "多少钱");
		AgentSession.await("preview shown", () -> ((TextView) page.findViewById(R.id.msgContentInfoText)).getText().toString().contains("访客正在输入：多少钱"));
	}

	@Test
	public void emotionIsSentAsItsImage() throws Exception {
		page.findViewById(R.id.msgBottomFace).performClick();
		GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.GridViewEmotion);
		grid.getAdapter().getView(10, null, grid).performClick();
		assertEquals("[f012]", ((EditText) page.findViewById(R.id.msgBottomInput)).getText().toString());
		page.findViewById(R.id.msgBottomSend).performClick();
		awaitSent("/images/emote/12.gif");
	}

	@Test
	public void imageFromGalleryIsUploadedAndServedBack() throws Exception {
		page.findViewById(R.id.msgBottomImage).performClick();
		Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(KSGalleryActivity.class.getName(), pick.getComponent().getClassName());
		File picked = File.createTempFile("photo", ".png");
		Files.write(picked.toPath(), PNG);
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("singlepath", picked.getPath()));
		awaitSent("<img src=\"" + server.getHttpUrl() + "/file/upload/");
		String url = last().getRecContent().replaceAll(".*src=\"([^\"]+)\".*", "$1");
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(PNG, in.readAllBytes());
		}
	}

	@Test
	public void voiceHeldIsRecordedAndSent() throws Exception {
		View voice = page.findViewById(R.id.msgBottomVoice);
		long now = SystemClock.uptimeMillis();
		voice.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		File[] clips = new File(StorageUtil.getVideoDir()).listFiles((dir, name) -> name.endsWith(".amr"));
		assertEquals(1, clips.length);
		// Robolectric's recorder writes nothing: the clip stands in for the microphone
		Files.write(clips[0].toPath(), new byte[] { '#', '!', 'A', 'M', 'R', '\n', 1, 2, 3 });
		voice.dispatchTouchEvent(MotionEvent.obtain(now, now + 2000, MotionEvent.ACTION_UP, 0, 0, 0));
		awaitSent("<audio src=\"" + server.getHttpUrl() + "/file/upload/");
	}

	@Test
	public void visitorsImageOpensThePhotoViewAndVoicePlaysAfterDownload() throws Exception {
		visitor("file", "name", "p.png", "data", Base64.getEncoder().encodeToString(PNG));
		AgentSession.await("image row", () -> page.getDialogAdapter().getCount() == 1);
		row(0).findViewById(R.id.messagedetail_row_image).performClick();
		Intent photo = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(KSShowPhotoActivity.class.getName(), photo.getComponent().getClassName());
		List<?> images = (List<?>) ((Map<?, ?>) photo.getSerializableExtra("data")).get("content");
		assertTrue(((String[]) images.get(0))[0].startsWith(server.getHttpUrl() + "/file/upload/"));

		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		byte[] clip = { '#', '!', 'A', 'M', 'R', '\n', 9 };
		visitor("file", "name", "v.amr", "data", Base64.getEncoder().encodeToString(clip));
		AgentSession.await("voice row", () -> page.getDialogAdapter().getCount() == 2);
		String url = last().getRecContent().replaceAll(".*src=\"([^\"]+)\".*", "$1");
		row(1).findViewById(R.id.messageLayout).performClick();
		File local = new File(StorageUtil.getVideoDir() + url.substring(url.lastIndexOf('/') + 1));
		AgentSession.await("voice downloaded to play", () -> local.exists() && local.length() == clip.length);
	}

	@Test
	public void ownMessageRevokedOnceWithinTheMenu() throws Exception {
		visitor("message", "text", "在吗");
		AgentSession.await("visitor's message shown", () -> rows().contains("在吗"));
		type("说错了");
		awaitSent("说错了");
		assertFalse("no revoke for the visitor's message", menuOf(0).contains("撤回"));
		ShadowDialog.getLatestDialog().dismiss();
		assertTrue(menuOf(1).contains("撤回"));
		clickMenu(ShadowDialog.getLatestDialog(), "撤回");
		AgentSession.await("revoked at the visitor", () -> !visitor("sent").contains("说错了"));
		AgentSession.await("revoke shown", () -> last().getRecContent().startsWith("┣msg_content_undo§"));
		assertTrue(rows(), rows().contains("张明撤回了一条消息") && !rows().contains("msg_content_undo"));
		// the server refuses a second revoke of the same message
		TdDialogRecordForm revoked = new TdDialogRecordForm();
		revoked.setRecId(recId);
		revoked.setLocalId(last().getLocalId());
		revoked.setCustomerId(last().getCustomerId());
		revoked.setAddTime(last().getAddTime());
		android.jalsavel.y2k17.helper.MessageRevoker.revokeMessage(revoked, DialogController.getInstance().getVisitorDao().getMobileVisitor(recId));
		// the error dialog opens from a task delayed by 1 ms
		AgentSession.await("refusal shown", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
			return AgentSession.textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("消息不存在或已撤回");
		});
	}

	private String menuOf(int position) {
		list().getOnItemLongClickListener().onItemLongClick(list(), row(position), position, position);
		return AgentSession.textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	private static void clickMenu(Dialog menu, String text) {
		ViewGroup items = (ViewGroup) menu.findViewById(R.id.countView);
		for (int i = 0; i < items.getChildCount(); i++) {
			if (AgentSession.textOf(items.getChildAt(i)).contains(text)) {
				items.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no menu item " + text);
	}

	@Test
	public void endedFromTheMenuAndByTheVisitor() throws Exception {
		operate("结束对话");
		confirm();
		AgentSession.await("visitor browsing again", () -> visitor("state").startsWith("browsing"));
		TextView status = (TextView) page.findViewById(R.id.msgContentInfoText);
		AgentSession.await("page shows it", () -> status.getText().toString().startsWith("浏览中"));
		visitor("take", "as", "kf01");
		AgentSession.await("in dialog again", () -> status.getText().toString().startsWith("对话中"));
		visitor("end");
		AgentSession.await("visitor's end shown", () -> status.getText().toString().startsWith("浏览中"));
	}

	@Test
	public void transferredToAColleagueWhoGetsTheOffer() throws Exception {
		ColleagueClient kf03 = ColleagueClient.login(server, "800001", "kf03", "kf03pass");
		try {
			AgentSession.await("colleague online", () -> DialogController.getInstance().getVisitorDao().getCustomerById(100003).getStatus() == 1);
			operate("转接对话");
			Intent intent = shadowOf(page).getNextStartedActivity();
			OLTransferDiaActivity transfer = Robolectric.buildActivity(OLTransferDiaActivity.class, intent).setup().get();
			View colleagueRow = transfer.getWindow().getDecorView().findViewWithTag(Integer.valueOf(100003));
			assertEquals("王刚\n", AgentSession.textOf(colleagueRow));
			colleagueRow.performClick();
			transfer.transferVisitor();
			MessageBean offer = kf03.next(3, 45);
			TdVisitorInfoMobileForm offered = (TdVisitorInfoMobileForm) offer.getMsgContent();
			assertEquals(Integer.valueOf(2), offered.getCurStatus());
			assertEquals(Integer.valueOf(100003), offered.getCurCsId());
			assertEquals("transferring kf03", visitor("state"));
			// while the transfer is pending the page offers no end
			AgentSession.await("pending transfer shown", () -> ((TextView) page.findViewById(R.id.msgContentInfoText)).getText().toString().startsWith("转接中"));
			assertFalse(operate("").contains("结束对话"));
		} finally {
			kf03.close();
		}
	}

	private void toolbar(int button) {
		page.findViewById(R.id.msgBottomPop).performClick();
		((View) ReflectionHelpers.getField(page, "toolbarView")).findViewById(button).performClick();
	}

	@Test
	public void cannedReplyLongPressedIsSentIntoTheOpenChat() throws Exception {
		toolbar(R.id.msg_toolbar_btn_commlang);
		CommonWordActivity words = Robolectric.buildActivity(CommonWordActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
		ListView list = (ListView) words.findViewById(R.id.main_commonlang_list);
		AgentSession.await("canned replies synced", () -> list.getAdapter().getCount() > 1);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object word = list.getAdapter().getItem(i);
			if (word instanceof CcCommonLangForm && "欢迎语".equals(((CcCommonLangForm) word).getTitle())) {
				words.onItemLongClick(list, null, i, 0);
			}
		}
		pageController.newIntent(shadowOf(words).getNextStartedActivity());
		awaitSent("您好，欢迎光临，请问有什么可以帮您？");
	}

	@Test
	public void visitorRecordListsTheDialogsMessages() throws Exception {
		visitor("message", "text", "你好");
		AgentSession.await("visitor's message shown", () -> rows().contains("你好"));
		type("您好");
		awaitSent("您好");
		toolbar(R.id.msg_toolbar_btn_record);
		Intent intent = shadowOf(page).getNextStartedActivity();
		VisitorRecordActivity record = Robolectric.buildActivity(VisitorRecordActivity.class, intent).setup().get();
		ListView list = (ListView) record.findViewById(R.id.main_virecord_list);
		String text = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			text += AgentSession.textOf(list.getAdapter().getView(i, null, list));
		}
		assertTrue(text, text.contains("你好") && text.contains("您好"));
	}
}
