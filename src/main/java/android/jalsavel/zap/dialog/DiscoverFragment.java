/*
 * Colleague tab of the main screen: it wraps an OLDiscoverView from its layout and reacts to
 * colleague message records by marking senders read, forwarding handler messages and raising
 * notifications. Each incoming record goes to MainHandler as two messages: what 68 carrying the
 * sender id, then what 69 carrying the record. After that the view's alerts are updated.
 * Read-state and alert changes are broadcast with the customer id. Leave-word deletion runs its
 * server call in an AsyncTask and broadcasts a reload on success. Most methods use discoverView,
 * which is set only in onActivityCreated.
 */
package android.jalsavel.zap.dialog;

import android.comm.constant.AndroidConstant;
import android.comm.exception.ServerException;
import android.content.Context;
import android.content.Intent;
import android.jalsavel.activity2013.ColleagueListDialogPage;
import android.jalsavel.R;
import android.jalsavel.alert.MainHandler;
import android.jalsavel.alert.NotificationHelper;
import android.jalsavel.alert.TreeHandler;
import android.jalsavel.dialog.ToastHelper;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.HtmlUtils;
import android.jalsavel.util.HttpManager;
import android.jalsavel.zap.listview.OLDiscoverView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.web.form.onlinecs.OcColleagueDialogRecordForm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 在线 同事列表
 * 
 */
public class DiscoverFragment extends BaseFragment {

	private OLDiscoverView discoverView;

	public DiscoverFragment() {
		// Tells BaseFragment.onCreateView which layout to inflate.
		layoutId = R.layout.zap_mainpage_discover;
	}

	public void refreshView() {
		if (discoverView != null) {
			discoverView.refresh();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Looked up here because the view hierarchy exists only after onCreateView.
		discoverView = (OLDiscoverView) getView().findViewById(R.id.content);
	}

	/**
	 * Records with a null sender are skipped. Every other record marks its sender read, so a
	 * sender that appears twice is marked twice.
	 */
	public void handleColleagueRecords(List<OcColleagueDialogRecordForm> records) {
		for (OcColleagueDialogRecordForm form : records) {
			Integer senderId = form.getSenderId();
			if (senderId != null) {
				markSenderRead(senderId);
			}
		}
	}

	/**
	 * Updates the stored read state first, then the view, then broadcasts the sender id under the
	 * colleague message action.
	 */
	public void markSenderRead(Integer senderId) {
		getCustomerManager().markRead(senderId);
		discoverView.updateReadState();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("customerId", senderId);
		AppUtil.sendBroadcastWithData(getHostActivity(), "action.ol.colleague.message", params);
	}

	public void clearDiscover() {
		discoverView.clear();
	}

	/** 删除留言 **/
	public void deleteLeaveWord(final Context context, final Long leaveId) {
		// A null id does nothing. Otherwise the delete runs off the UI thread and its result is
		// handled in onPostExecute.
		if (leaveId != null) {
			new AsyncTask<Long, Void, Boolean>() {

				@Override
				protected Boolean doInBackground(Long... params) {
					return deleteLeaveWords(params);
				}

				@Override
				protected void onPostExecute(Boolean result) {
					onDeleteResult(result);
				}

				protected Boolean deleteLeaveWords(Long... params) {
					try {
						CommonUtil.sleep(1000L);
						CommonUtil.logInfo("在线留言", "删除留言的记录");

						Map<String, Object> inputParams = new HashMap<String, Object>();
						// Only the single id passed to execute is sent, under the key leaveIds.
						inputParams.put("leaveIds", params[0]);

						KsMessage ksMessage = (KsMessage) HttpManager.callCoreWithParams(
								"oc_lw_delete", inputParams);

						// Result code 8 counts as success, and the task returns true only if the
						// host activity is not finishing. Any other code becomes a
						// ServerException, which the catch below turns into an error dialog and a
						// log entry.
						if (ksMessage.getCode() != 8) {
							throw new ServerException(ksMessage.getCode());
						} else {
							return !getHostActivity().isFinishing();
						}
					} catch (Throwable e) {
						showErrorDialog(context, e);
						CommonUtil.logError("删除在线留言出错", e);
					} finally {
						// Runs on every exit path, so the progress dialog is hidden after both
						// success and failure unless the activity is finishing.
						if (!getHostActivity().isFinishing()) {
							showDeleteProgress(false);
						}
					}
					return false;
				}

				protected void onDeleteResult(Boolean result) {
					super.onPostExecute(result);
					// The success toast goes to the given context when there is one, else to the
					// fragment's own activity; either way a leave-word reload broadcast follows.
					if (CommonUtil.isTrue(result)) {
						if (context != null) {
							ToastHelper.showToastCentered(context, "删除成功!");
						} else {
							showDeleteSuccess();
						}

						AppUtil.sendBroadcastWithData(getHostActivity(),
								"action.ol.leaveWord.reload", null);
					}
				}
			}.execute(leaveId);
		}
	}

	public void stopLoading() {
		discoverView.stopLoading();
	}

	/**
	 * The whole list is dispatched to TreeHandler first, even when it is null or empty, and only
	 * then does the method return early if there is nothing to process.
	 */
	public void onReconnectRecords(List<OcColleagueDialogRecordForm> records) {
		Message msg = new Message();
		msg.what = AndroidConstant.WHAT_INITCOLLEAGUEMSG;
		msg.obj = records;
		TreeHandler.getInstance().dispatchMessage(msg);

		if (records == null || records.size() == 0) {
			return;
		}
		try {
			OcColleagueDialogRecordForm record = null;
			// Each non-null record is forwarded. record ends up as the last non-null entry, and
			// only that entry feeds the single notification shown after the loop.
			for (OcColleagueDialogRecordForm r : records) {
				if (r != null) {
					handleSenderMessage(r);
					record = r;
				}
			}
			discoverView.updateAlerts();

			// The notification text is the record content converted from HTML to plain text.
			NotificationHelper.getInstance().showMessageNotification(getHostActivity(),
					record.getSenderId(),
					HtmlUtils.toPlainText(record.getRecContent()), 3);
		} catch (Exception e) {
			CommonUtil.logError("处理断线重连后，新下载的同事记录出错", e);
		}
	}

	/**
	 * Sends the sender id as message 68 and then the record as message 69 to MainHandler. Records
	 * with no sender send nothing, and any error is logged without reaching the caller.
	 */
	private void handleSenderMessage(OcColleagueDialogRecordForm record) {
		try {
			Integer senderId = record.getSenderId();
			if (senderId != null) {
				Message msg = new Message();
				msg.what = 68;
				msg.obj = senderId;
				MainHandler.getInstance().dispatchMessage(msg);

				Message msg2 = new Message();
				msg2.what = 69;
				msg2.obj = record;
				MainHandler.getInstance().dispatchMessage(msg2);
			}

		} catch (Throwable e) {
			CommonUtil.logError("处理访客发给我的消息", e);
		}
	}

	/**
	 * Sends the same message pair as handleSenderMessage for a single live message, then updates
	 * the alerts and shows a notification for that message right away.
	 */
	public void handleIncomingMessage(OcColleagueDialogRecordForm record, int colleagueCount) {
		try {
			Integer senderId = record.getSenderId();
			if (senderId != null) {
				CommonUtil.logInfo("msg", "处理同事发给我的消息 senderId:" + senderId);

				Message msg = new Message();
				msg.what = 68;
				msg.obj = senderId;
				MainHandler.getInstance().dispatchMessage(msg);

				Message msg2 = new Message();
				msg2.what = 69;
				msg2.obj = record;
				MainHandler.getInstance().dispatchMessage(msg2);
				discoverView.updateAlerts();

				NotificationHelper.getInstance().showMessageNotification(getHostActivity(),
						senderId, HtmlUtils.toPlainText(record.getRecContent(), false), 3);
			}
		} catch (Throwable e) {
			CommonUtil.logError("处理访客发给我的消息", e);
		}
	}

	/**
	 * Removes the sender's alert from the view and broadcasts the id under the removeAlert action.
	 */
	public void removeAlert(Integer senderCustomerId) {
		discoverView.removeAlert(senderCustomerId);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("customerId", senderCustomerId);
		AppUtil.sendBroadcastWithData(getHostActivity(), "action.ol.colleague.removeAlert",
				params);
	}

	/**
	 * 打开与某同事的对话，customerId 为同事的客服ID
	 */
	public void openDialog(Context context, Long customerId) {
		// A null id opens nothing, and a null context falls back to the host activity. The Long id
		// goes into the customerId extra as an Integer built from intValue, so only its low 32
		// bits are kept.
		if (customerId == null) {
			return;
		}
		if (context == null) {
			context = getHostActivity();
		}
		Intent intent = new Intent(context, ColleagueListDialogPage.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.putExtra("customerId", Integer.valueOf(customerId.intValue()));
		context.startActivity(intent);
	}

	/**
	 * True while the view holds at least one alert.
	 */
	public boolean hasAlert() {
		return discoverView.getAlertSize() > 0;
	}
}
