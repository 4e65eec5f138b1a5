package android.jalsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.jalsavel.OnlineTab.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.jalsavel.activity.SdkDialogPageList;
import android.jalsavel.chat.ServiceManager;
import android.jalsavel.util.AppInitializer;
import android.jalsavel.zap.MainActivity2014;
import android.jalsavel.zap.activity.DialogSdkActivity;
import android.jalsavel.zap.sdk.SdkTransActivity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.socket.common.SocketConstant;
import cn.jalsavel.web.form.sdk.SdkTdDialogRecordForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoSubForm;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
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

/** App (SDK) visitors: accepted from the waiting page, their chat page (records, text and images both ways, end), transfer. */
@RunWith(RobolectricTestRunner.class)
public class SdkVisitorTest {

	private static final String COMP = "800001";
	/** 1x1 PNG */
	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";
	private ReplacementServer server;
	private MainActivity2014 main;
	private Long xiaoming;

	@Before
	public void login() throws Exception {
		// what the privacy consent at the first start sets up, the image loader among it
		AppInitializer.initialize(RuntimeEnvironment.getApplication());
		server = new ReplacementServer();
		server.start(0, 0);
		// 小明 asks for a chat before the agent logs in: the main screen's data sync (1.5 s after it opens)
		// brings him, and a push the sync's older answer could undo comes only after it
		xiaoming = Long.valueOf(VisitorControlClient.step(server, "arrive", "compId", COMP, "kind", "app", "name", "小明"));
		step("request", xiaoming);
		step("message", xiaoming, "text", "在吗");
		main = AgentSession.login(server, COMP, "kf01", "kf01pass");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		awaitRow(WAITING, "小明");
	}

	@After
	public void stop() {
		main.finish();
		AgentSession.stop(server);
	}

	private String step(String step, Long recId, String... more) throws Exception {
		return VisitorControlClient.visitorStep(server, COMP, recId, step, more);
	}

	private void awaitState(Long recId, String state) throws Exception {
		VisitorControlClient.awaitState(server, COMP, recId, state);
	}

	private void awaitRow(final int[] page, final String text) throws Exception {
		AgentSession.await(text + " shown", new Callable<Boolean>() {
			public Boolean call() {
				ExpandableListView list = list(main, page);
				ExpandableListAdapter adapter = list.getExpandableListAdapter();
				StringBuilder sb = new StringBuilder();
				for (int c = 0; adapter.getGroupCount() > 0 && c < adapter.getChildrenCount(0); c++) {
					sb.append(AgentSession.textOf(adapter.getChildView(0, c, false, null, list)));
				}
				return sb.toString().contains(text);
			}
		});
	}

	/** Builds the screen the activity started last, of the given class. */
	private static <T extends Activity> T started(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull(type.getSimpleName() + " started", next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** Waits until the chat page lists a record with this content (its text or image address). */
	private static void awaitRecord(final DialogSdkActivity page, final String content) throws Exception {
		final SdkDialogPageList list = (SdkDialogPageList) page.findViewById(R.id.sdkRecordList);
		AgentSession.await("record " + content, new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < list.getCount(); i++) {
					if (((SdkTdDialogRecordForm) list.getAdapterItem(i)).getRecContent().contains(content)) {
						return true;
					}
				}
				return false;
			}
		});
	}

	private void awaitSent(final Long recId, final String content) throws Exception {
		AgentSession.await("sent " + content, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return step("sent", recId).contains(content);
			}
		});
	}

	/** Accepts 小明 from the waiting page; returns the chat page the program opens. */
	private DialogSdkActivity accept() throws Exception {
		choose(main, WAITING, "小明", "接受对话");
		awaitState(xiaoming, "dialog kf01");
		return started(main, DialogSdkActivity.class);
	}

	@Test
	public void appVisitorAcceptedChattedWithBothWaysAndEnded() throws Exception {
		Long recId = xiaoming;
		DialogSdkActivity page = accept();
		// what the visitor wrote before the agent logged in comes from the server's records
		awaitRecord(page, "在吗");
		awaitRow(MINE, "小明");

		((TextView) page.findViewById(R.id.sdkInput)).setText("您好");
		page.findViewById(R.id.sdkSend).performClick();
		awaitSent(recId, "您好");
		step("message", recId, "text", "有优惠吗");
		awaitRecord(page, "有优惠吗");

		step("file", recId, "name", "a.png", "data", PNG);
		awaitRecord(page, ".png\"/>");
		File picked = File.createTempFile("pick", ".png");
		picked.deleteOnExit();
		FileOutputStream out = new FileOutputStream(picked);
		out.write(java.util.Base64.getDecoder().decode(PNG));
		out.close();
		page.findViewById(R.id.sdkImage).performClick();
		Intent gallery = shadowOf(page).getNextStartedActivity();
		shadowOf(page).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("singlepath", picked.getPath()));
		awaitSent(recId, "<img");
		awaitRecord(page, ".jpg\"/>");

		page.onOptionsItemSelected(new ActionMenuItem(page, 0, 2, 0, 0, "结束对话"));
		ShadowDialog.getLatestDialog().findViewById(R.id.diaAlertOkBtn).performClick();
		awaitState(recId, "left");
		page.finish();
	}

	@Test
	public void messageWrittenWhileWaitingIsListedOnceAfterTheRecordsLoad() throws Exception {
		// the visitor writes before the program has handled the arrival: the message is pushed and also
		// in the records the program downloads for the new visitor
		final Long li = Long.valueOf(VisitorControlClient.step(server, "arrive", "compId", COMP, "kind", "app", "name", "小李"));
		step("request", li);
		step("message", li, "text", "有人吗");
		awaitRow(WAITING, "小李");
		AgentSession.await("records downloaded", () -> ServiceManager.getInstance().getSyncService().isSdkRecordLoaded(li));
		choose(main, WAITING, "小李", "接受对话");
		DialogSdkActivity page = started(main, DialogSdkActivity.class);
		SdkDialogPageList list = (SdkDialogPageList) page.findViewById(R.id.sdkRecordList);
		assertEquals(1, list.getCount());
		assertEquals("有人吗", ((SdkTdDialogRecordForm) list.getAdapterItem(0)).getRecContent());
		page.finish();
	}

	@Test
	public void transferOffersOnlineColleaguesOnlyAndOnlyInMyDialog() throws Exception {
		DialogSdkActivity page = accept();
		page.onOptionsItemSelected(new ActionMenuItem(page, 0, 1, 0, 0, "转接对话"));
		SdkTransActivity trans = started(page, SdkTransActivity.class);
		// no colleague is logged in
		assertTrue(AgentSession.textOf(trans.findViewById(R.id.content)).contains("暂无可转接的客服！"));
		trans.finish();

		step("end", xiaoming);
		AgentSession.await("dialog ended on the page", new Callable<Boolean>() {
			public Boolean call() {
				return "已离开：此访客已离开".equals(((TextView) page.findViewById(R.id.sdkStatusText)).getText().toString());
			}
		});
		page.onOptionsItemSelected(new ActionMenuItem(page, 0, 1, 0, 0, "转接对话"));
		AgentSession.idle();
		assertEquals("访客状态不为对话中，或者该访客由其他同事接待中！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(page).getNextStartedActivity());
		page.finish();
	}

	@Test
	public void dialogTransferredToAColleagueWhoAcceptsIt() throws Exception {
		ColleagueClient wang = ColleagueClient.login(server, COMP, "kf03", "kf03pass");
		try {
			final DialogSdkActivity page = accept();
			page.onOptionsItemSelected(new ActionMenuItem(page, 0, 1, 0, 0, "转接对话"));
			SdkTransActivity trans = started(page, SdkTransActivity.class);
			ViewGroup rows = (ViewGroup) ((ViewGroup) trans.findViewById(R.id.content)).getChildAt(0);
			for (int i = 0; i < rows.getChildCount(); i++) {
				if (AgentSession.textOf(rows.getChildAt(i)).equals("王刚\n")) {
					rows.getChildAt(i).performClick();
				}
			}
			trans.onOptionsItemSelected(new ActionMenuItem(trans, 0, 0, 0, 0, "确定"));
			awaitState(xiaoming, "transferring kf03");
			// 王刚 is offered the dialog and accepts it
			SdkTdVisitorInfoSubForm offer;
			do {
				offer = (SdkTdVisitorInfoSubForm) wang.next(SocketConstant.ACTION_SDK, SocketConstant.TYPE_SDK_VISITOR_INFOSUB).getMsgContent();
			} while (offer.getCurStatus() != 2 || !offer.getCurCsId().equals(wang.me.getCustomerId()));
			MessageBean accept = new MessageBean();
			accept.setActionType(SocketConstant.ACTION_SDK);
			accept.setMsgType(SocketConstant.TYPE_SDK_ACCEPT_TRAN);
			accept.setReceiverIds(offer.getRecId() + "," + offer.getVisitorId());
			wang.send(accept);
			awaitState(xiaoming, "dialog kf03");
			AgentSession.await("the page shows 王刚 in the dialog", new Callable<Boolean>() {
				public Boolean call() {
					return "对话中：此访客正与[王刚]对话".equals(((TextView) page.findViewById(R.id.sdkStatusText)).getText().toString());
				}
			});
			page.finish();
		} finally {
			wang.close();
		}
	}
}
