package android.jalsavel.y2k17.store;

import android.content.Context;
import android.jalsavel.KSApplication;
import android.jalsavel.alert.TreeHandler;
import android.jalsavel.chat.DialogController;
import android.jalsavel.localdb.dialog.ChatRepository;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.y2k17.flux.Action;
import android.jalsavel.y2k17.flux.BindFlxAction;
import android.jalsavel.y2k17.flux.EventEmitterImpl;
import android.jalsavel.y2k17.flux.FluxStore;
import android.jalsavel.y2k17.http.EventNames;
import android.jalsavel.y2k17.http.HttpClient2;
import android.jalsavel.y2k17.http.RequestError;
import android.os.Message;

import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 手动下载访客和对话记录（TestActivity 的三个按钮）。
 * <ul>
 * <li>DownloadVisitorAction：下载访客信息（down_visitorinfo，带 curVersion）。已经下载过时不再请求，
 * 直接再发一次完成事件；</li>
 * <li>ReDownloadVisitorAction：丢掉已下载的访客信息，重新下载；</li>
 * <li>DownloadDialogAction：下载对话记录（down_dialogrecord），存入本地记录库。</li>
 * </ul>
 * 访客信息是 {TdVisitorInfoForm, WxVisitorDialogForm, SdkVisitorInfoForm: Map&lt;recId, Map&gt;, ...}，
 * 下载后交给主界面比对本地访客（TreeHandler 71，与刷新访客相同），并在全局事件上发
 * EventNames.visitorChange。本 store 的事件：DownloadVisitorCompleteEvent（参数为访客信息 Map）、
 * DownloadDialogCompleteEvent（参数为记录条数 Integer）、DownloadErrorEvent（参数为 RequestError）。
 * 同一种下载同时只发一个请求。
 */
public class DownloaderStore extends FluxStore {

	public static final String DOWNLOAD_VISITOR_ACTION = "DownloadVisitorAction";
	public static final String RE_DOWNLOAD_VISITOR_ACTION = "ReDownloadVisitorAction";
	public static final String DOWNLOAD_DIALOG_ACTION = "DownloadDialogAction";
	public static final String DOWNLOAD_VISITOR_COMPLETE_EVENT = "DownloadVisitorCompleteEvent";
	public static final String DOWNLOAD_DIALOG_COMPLETE_EVENT = "DownloadDialogCompleteEvent";
	public static final String DOWNLOAD_ERROR_EVENT = "DownloadErrorEvent";

	private static final String VISITOR_KEY = "down_visitorinfo";
	private static final String DIALOG_KEY = "down_dialogrecord";

	/** 最近一次下载到的访客信息，没有下载过时为 null */
	private Map<String, Object> visitorData;
	private boolean visitorLoading;
	private boolean dialogLoading;

	@BindFlxAction(actionName = DOWNLOAD_VISITOR_ACTION)
	public void downloadVisitor(Action<Object> action) {
		if (visitorData != null) {
			getEventEmitter().emit(DOWNLOAD_VISITOR_COMPLETE_EVENT, visitorData);
			return;
		}
		requestVisitors();
	}

	@BindFlxAction(actionName = RE_DOWNLOAD_VISITOR_ACTION)
	public void reDownloadVisitor(Action<Object> action) {
		visitorData = null;
		requestVisitors();
	}

	@BindFlxAction(actionName = DOWNLOAD_DIALOG_ACTION)
	public void downloadDialog(Action<Object> action) {
		if (dialogLoading) {
			return;
		}
		dialogLoading = true;
		String url = HttpClient2.buildUrl(DIALOG_KEY, HttpClient2.ConfigScope.LOGIN);
		HttpClient2.post(url, new HashMap<String, Object>(), new HttpClient2.ResponseCallback<Object>() {
			@Override
			public void onSuccess(Object data) {
				dialogLoading = false;
				List<TdDialogRecordForm> records = recordsOf(data);
				ChatRepository repo = DialogController.getInstance().getRecordDao();
				if (repo != null && !records.isEmpty()) {
					repo.saveRecords(records);
				}
				CommonUtil.logInfo("download", "下载对话记录 " + records.size() + " 条");
				getEventEmitter().emit(DOWNLOAD_DIALOG_COMPLETE_EVENT, Integer.valueOf(records.size()));
			}

			@Override
			public void onFailure(RequestError error) {
				dialogLoading = false;
				onError(error);
			}
		});
	}

	/**
	 * 最近一次下载到的访客信息，没有时为 null。
	 */
	public Map<String, Object> getVisitorData() {
		return visitorData;
	}

	private void requestVisitors() {
		if (visitorLoading) {
			return;
		}
		visitorLoading = true;
		Map<String, Object> params = new HashMap<String, Object>();
		Context context = KSApplication.getAppContext();
		if (context != null) {
			params.put("curVersion", AppUtil.getAppVersionName(context));
		}
		String url = HttpClient2.buildUrl(VISITOR_KEY, HttpClient2.ConfigScope.LOGIN);
		HttpClient2.requestMap(url, params, new HttpClient2.ResponseCallback<Map>() {
			@Override
			@SuppressWarnings("unchecked")
			public void onSuccess(Map data) {
				visitorLoading = false;
				visitorData = data != null ? (Map<String, Object>) data : new HashMap<String, Object>();
				// 与刷新访客相同：交给主界面比对本地访客
				Message msg = Message.obtain();
				msg.what = 71;
				msg.obj = visitorData;
				TreeHandler.getInstance().send(msg);
				EventEmitterImpl.getInstance().emit(EventNames.visitorChange, visitorData);
				getEventEmitter().emit(DOWNLOAD_VISITOR_COMPLETE_EVENT, visitorData);
			}

			@Override
			public void onFailure(RequestError error) {
				visitorLoading = false;
				onError(error);
			}
		});
	}

	private void onError(RequestError error) {
		HttpClient2.handleError(error);
		getEventEmitter().emit(DOWNLOAD_ERROR_EVENT, error);
	}

	/**
	 * 结果可以是记录列表，也可以是 {TdDialogRecordForm: 列表} 的 Map；列表里不是记录表单的项丢掉。
	 */
	private static List<TdDialogRecordForm> recordsOf(Object data) {
		Object list = data;
		if (data instanceof Map) {
			list = ((Map<?, ?>) data).get("TdDialogRecordForm");
		}
		List<TdDialogRecordForm> records = new ArrayList<TdDialogRecordForm>();
		if (list instanceof List) {
			for (Object item : (List<?>) list) {
				if (item instanceof TdDialogRecordForm) {
					records.add((TdDialogRecordForm) item);
				}
			}
		}
		return records;
	}
}
