/*
 * Maintains a RecyclerView of visitor dialogs from three sources: web visitors (MobileDialogItem),
 * SDK visitors (SdkDialogItem) and the account-typed channels served by the wx forms (ChildItem).
 * All rows live in the shared items list and are mirrored in firstNodes, secondNodes and
 * thirdNodes, keyed by record ID. addTdVisitor, addSdkVisitor and addWxVisitor build rows, taking
 * summary text and time from the local database, the form's own last word or the in-memory
 * session; updateDialogList, the on*RecordChanged methods and reloadVisitorList move, refresh or
 * rebuild them. Alert and status flags sit in two string sets keyed by a channel letter plus
 * record ID. Most visible changes end in notifyDataChanged, which debounces, re-sorts by last time
 * and refreshes the adapter, and many then persist the list through saveVisitorList so
 * reloadVisitorList can restore it.
 */
package android.jalsavel.zap.recycleView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.comm.enums.ChannelTypeEnum;
import android.comm.util.SharedPrefsSysUtil;
import android.comm.util.SharedPrefsUtil;
import android.comm.util.StringUtil;
import android.content.Context;
import android.jalsavel.R;
import android.jalsavel.chat.DialogController;
import android.jalsavel.alert.MainHandler;
import android.jalsavel.alert.NotificationHelper;
import android.jalsavel.alert.SoundPlayer;
import android.jalsavel.alert.VibratorHelper;
import android.jalsavel.socket.SocketClient;
import android.jalsavel.model.MobileDialogItem;
import android.jalsavel.model.DialogItem;
import android.jalsavel.model.SdkDialogItem;
import android.jalsavel.model.ChildItem;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.AntiShakeUtil;
import android.jalsavel.util.FeatureFlag;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.MessageUtil;
import android.jalsavel.util.ServerApi;
import android.jalsavel.zap.activity.DialogSdkActivity;
import android.jalsavel.activity2013.VisitorListDialogPage;
import android.jalsavel.activity.WeixinDialogPage;
import android.jalsavel.zap.activity.VisitorShieldActivity;
import android.jalsavel.zap.recycleadapter.RecycleAdapter;
import android.os.AsyncTask;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoMobileForm;
import cn.jalsavel.web.form.sdk.SdkTdDialogRecordForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxDialogRecordForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import com.huawei.secure.android.common.util.LogsUtil;

import android.jalsavel.localdb.dialog.ChatSession;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * 当前聊天列表
 */
public class OLMessageRecycleView extends BaseRecycleView implements RecycleAdapter.OnItemClickListener{
	/**
	 * Record IDs carrying a new-message alert, stored as a channel letter plus the ID ("o" web,
	 * "s" SDK, "w" wx), so record 42 on the web channel is "o42"; the add*Visitor methods read it
	 * to set each row's alert flag.
	 */
	private Set<String> alertKeys;
	/**
	 * Record IDs with a status mark, using the same letter-plus-ID keys as alertKeys; entries are
	 * added when a row is placed at the head and removed when updateDialogList sees the dialog is
	 * no longer in progress.
	 */
	private Set<String> statusKeys;

	public OLMessageRecycleView(@NonNull Context context) {
		super(context);
	}

	/**
	 * Only this constructor creates the key sets, the items list and the adapter, then registers
	 * this view as the item click listener and attaches a vertical LinearLayoutManager before
	 * setting the adapter.
	 */
	public OLMessageRecycleView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		alertKeys = new HashSet<>();
		statusKeys = new HashSet<>();
		items = new ArrayList<>();
		adapter = new RecycleAdapter(context, items);
		adapter.setOnItemClickListener(this);
		setLayoutManager(new LinearLayoutManager(context));
		setAdapter(adapter);
	}

	public OLMessageRecycleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * 判断item的记录ID是否等于recId
	 * @param recId 记录id
	 * @param item 基础对话节点
	 * @return bool
	 */
	private static boolean isSameRecId(Long recId, Object item) {
		// Casts the element to DialogItem, so any other element type throws ClassCastException;
		// Objects.equals makes a null recId match only rows whose own recId is null.
		return Objects.equals(((DialogItem)item).getRecId(), recId);
	}

	/**
	 * 判断item的记录ID是否等于recId
	 * @param recId 记录id
	 * @param item 基础对话节点
	 * @return bool
	 */
	private static boolean isSameVisitorRecId(Long recId, Object item) {
		// Same comparison as isSameRecId; addTdVisitor uses it to drop an earlier row for the
		// record before inserting the new one at the head.
		return Objects.equals(((DialogItem)item).getRecId(), recId);
	}

	/**
	 * 判断item的记录ID是否等于recId
	 * @param recId 记录id
	 * @param item 基础对话节点
	 * @return bool
	 */
	private static boolean isSameSdkRecId(Long recId, Object item) {
		// Same comparison as isSameRecId; addSdkVisitor uses it to drop the previous SDK row for
		// the record.
		return Objects.equals(((DialogItem)item).getRecId(), recId);
	}

	/**
	 * 判断item的记录ID是否等于recId
	 * @param recId 记录id
	 * @param item 基础对话节点
	 * @return bool
	 */
	private static boolean isSameWxRecId(Long recId, Object item) {
		// Same comparison as isSameRecId; addWxVisitor uses it to drop the previous wx row for the
		// record.
		return Objects.equals(((DialogItem)item).getRecId(), recId);
	}

	/**
	 * 按时间倒序比较，没有时间的排在后面
	 * @param item1 第一个item
	 * @param item2 第二个item
	 * @return int 比较结果
	 */
	private static int compareByTime(DialogItem item1, DialogItem item2) {
		// The same object, or equal times (including both null), compare as 0; a null time on one
		// side sorts that side after the dated one, giving newest first and undated last.
		if (Objects.equals(item1, item2) || Objects.equals(item1.getLastTime(), item2.getLastTime())) {
			return 0;
		} else if (item2.getLastTime() != null && item1.getLastTime() == null) {
			return 1;
		} else if (item1.getLastTime() != null && item2.getLastTime() == null) {
			return -1;
		}
		// The fixed-width pattern makes string order match time order, so the swapped compareTo
		// yields descending order: item1 at 10:00 and item2 at 11:00 give a positive result,
		// placing item1 after item2.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		return dateFormat.format(item2.getLastTime()).compareTo(dateFormat.format(item1.getLastTime()));
	}

	/**
	 * 将item插入到正确的位置
	 * @param item 要操作的item
	 */
	private void insertSorted(DialogItem item) {
		// 先移除item
		items.remove(item);
		// The item is removed first, so it is not matched against itself and is never listed twice
		// after re-insertion.
		Date time = item.getLastTime();
		if (time != null) {
			int index = 0;
			// Rows flagged as my dialog push the insertion point past themselves; for other rows
			// the point moves to that row and the scan stops at the first undated or older one.
			// With [my A, B t=5, C t=3] and a new time 4, the item lands at index 2, between B and
			// C.
			for (int i = 0; i < items.size(); i++) {
				DialogItem tempNode = items.get(i);
				if (tempNode.isMyDialog()) {
					index = i + 1;
				} else {
					Date tempTime = tempNode.getLastTime();
					index = i;
					if (tempTime == null || time.getTime() > tempTime.getTime()) {
						break;
					}
				}
			}
			items.add(index, item);
		} else {
			// An item without a time goes to the end, matching compareByTime's undated-last rule.
			items.add(item);
		}
		// notifyDataChanged re-sorts the whole list by time unless the debounce check skips it, so
		// the final order can differ from the slot chosen above.
		notifyDataChanged();
	}

	/**
	 * 保存聊天中的访客列表
	 */
	private void saveVisitorList() {
		List<BaseVisitorInfoForm> visitors = new ArrayList<>();
		for (DialogItem item : items) {
			// Each row's form must be a BaseVisitorInfoForm; the row's displayed name is written
			// back into its form so the persisted copy keeps names changed through
			// updateVisitorItem.
			BaseVisitorInfoForm visitor = (BaseVisitorInfoForm) item.getForm();
			visitor.setBaseVisitorName(item.getName());
			visitors.add(visitor);
		}
		getFileService().saveOnlineVisitorsLastContact(context, visitors);
	}

	/**
	 * 重新排序
	 */
	private void sortItems() {
		try {
			// A failing sort is logged, not thrown, so notifyDataChanged still goes on to refresh
			// the adapter.
			Collections.sort(items, OLMessageRecycleView::compareByTime);
		} catch (Exception e) {
			LogsUtil.e("访客消息列表", "访客列表排序失败", e);
		}
	}

	/**
	 * 获取对话 记录更新数据
	 *
	 * @param recId 记录ID
	 */
	private void fetchSdkRecord(final Long recId) {
		// Skips the download when the session already reports this record loaded, so repeated
		// calls do not start duplicate background tasks.
		if (getMemoryService().isSdkRecordLoaded(recId)) {
			return;
		}
		// 后台同步记录后刷新对话项
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				// The download runs on the AsyncTask worker thread; the result flag is always
				// true, so onPostExecute runs the refresh whether or not anything new arrived.
				DialogController.getInstance().downloadSdkDialogRecords(recId);
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// onPostExecute runs on the main thread, so reading the latest stored record and
				// updating the row through onSdkRecordChanged is safe for the adapter.
				SdkTdDialogRecordForm sdkRecordForm = getDbService().findLastSdkRecord(recId);
				onSdkRecordChanged(sdkRecordForm);
			}
		}.execute();
	}

	private void fetchWxRecord(final Long recId) {
		// Same flow as fetchSdkRecord for wx records: skip if already loaded, download in the
		// background, then refresh the row from the newest stored record through
		// onWxRecordChanged.
		if (getMemoryService().isWxRecordLoaded(recId)) {
			return;
		}
		// 后台同步记录后刷新对话项
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				DialogController.getInstance().downloadWxDialogRecords(recId);
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				WxDialogRecordForm record = getDbService().findLastWxRecord(recId);
				onWxRecordChanged(record);
			}
		}.execute();
	}

	/**
	 * 删除访客
	 *
	 * @param recId 记录ID
	 */
	private void removeVisitor(Long recId) {
		if (recId == null) {
			return;
		}
		try {
			// removeNode clears the base-class bookkeeping before the list rows with the same
			// recId are dropped; any exception is logged and the method returns normally.
			removeNode(recId);
			items.removeIf(item -> isSameRecId(recId, item));
		} catch (Exception e) {
			CommonUtil.logError("移除访客失败recId:" + recId, e);
		}
	}

	/**
	 * 移除聊天列表中相同访客编码的记录
	 *
	 * @param visitorId 访客ID
	 */
	private void removeVisitorByVisitorId(String visitorId) {
		if (CommonUtil.isEmpty(visitorId)) {
			return;
		}
		// The explicit iterator allows removal during the scan; only the first row with the
		// visitor ID is removed, along with its node entry.
		Iterator<DialogItem> iter = items.iterator();
		while (iter.hasNext()) {
			DialogItem item = iter.next();
			if (visitorId.equals(item.getVisitorId())) {
				iter.remove();
				removeNode(item.getRecId());
				break;
			}
		}
	}

	/**
	 * 检测App后台状态
	 * @param mContext 上下文，需为Activity
	 * @return 是否在后台
	 */
	public static boolean isAppBackground(Context mContext) {
		// The context must be an Activity or this cast throws ClassCastException; callers in this
		// class pass the view's own context.
		Activity context = (Activity) mContext;
		ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		String packageDame = context.getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos = activityManager.getRunningAppProcesses();
		// A null process list is treated as background, so no foreground alert sound is played.
		if (runningAppProcessInfos == null) {
			return true;
		}
		for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcessInfos) {
			// The app counts as foreground only when a process with this package name reports
			// IMPORTANCE_FOREGROUND; any other importance leaves the result true.
			if (runningAppProcessInfo.processName.equals(packageDame) && runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 添加访客到对话列表
	 *
	 * @param visitor 访客信息
	 * @param addTdHead  true 追加到列表末尾，false 替换旧项并置于头部
	 * @param isFirst 是否为我的对话
	 */
	public void addTdVisitor(final TdVisitorInfoMobileForm visitor, Boolean addTdHead, Boolean isFirst) {
		// A form without a record ID cannot be keyed in firstNodes or matched by recId, so it is
		// ignored.
		Long recId = visitor.getRecId();
		if (recId == null) {
			return;
		}
		// 获取最后一条消息的内容和时间
		String content;
		Date time;
		// Summary precedence: the newest stored message for the visitor ID first, then the form's
		// last word and last time when both are non-empty, else a source description with the
		// current-status time.
		TdDialogRecordForm lastVisitorRec = getDbService().findLastMessage(visitor.getVisitorId());
		if (lastVisitorRec != null) {
			time = lastVisitorRec.getAddTime();
			// Record type 5 holds JSON link content, so its display text is extracted; other types
			// show the raw record content.
			content = NumberUtils.isEqualsInt(lastVisitorRec.getRecType(), 5) ?
					MessageUtil.parseJsonLinkText(lastVisitorRec.getRecContent()) : lastVisitorRec.getRecContent();
		} else if (!CommonUtil.isEmpty(visitor.getBaseLastTime()) && !CommonUtil.isEmpty(visitor.getBaseLastWord())) {
			content = visitor.getBaseLastWord();
			time = CommonUtil.parseDateTime(visitor.getBaseLastTime());
		} else {
			content = CommonUtil.getSourceDescription(context, visitor);
			time = visitor.getCurStatusTime();
		}
		// If every source left the time null, the session's copy of the visitor supplies its last
		// time; if that is also missing the row stays undated and sorts last.
		if (time == null) {
			BaseVisitorInfoForm temp = getMemoryService().getMobileVisitor(recId);
			if (temp != null) {
				time = CommonUtil.parseDateTime(temp.getBaseLastTime());
			}
		}
		String name = visitor.getVisitorName(); // 取访客名称
		MobileDialogItem node = new MobileDialogItem();
		node.setRecId(recId);
		node.setStatus(visitor.getCurStatus());
		node.setVisitorId(visitor.getVisitorId());
		node.setSourceIcon(CommonUtil.getSourceIconByState(visitor, isFirst));
		node.setName(name);
		node.setContent(content);
		node.setCsId(visitor.getCurCsId());
		node.setIconRes(R.drawable.icon_source_web);
		node.setTimeText(CommonUtil.formatTime(time));
		node.setLastTime(time);
		node.setMyDialog(isFirst);
		node.setForm(visitor);
		// The row's alert flag is rebuilt from alertKeys, so an alert set before the row was
		// rebuilt survives, e.g. key "o42" for record 42.
		node.setAlert(alertKeys.contains("o" + recId));
		node.setChannel(ChannelTypeEnum.N6_CHANNEL_PC);
		// Bulk loads pass true and append without notifying; live updates pass false, replacing
		// any row with the same recId and putting the new one at index 0.
		if (addTdHead) {
			items.add(node);
		} else {
			items.removeIf(item -> isSameVisitorRecId(recId, item));
			items.add(0, node);
		}
		// Replaces any earlier node stored for this recId, so firstNodes holds the newest object
		// and refresh methods update what is displayed.
		firstNodes.put(recId, node);
		setVisibility(VISIBLE);
		// 更新节点
		if (!addTdHead) {
			// Only the single-row path refreshes the display and adds the "o" status key; bulk
			// callers notify once after all rows are added.
			notifyDataChanged();
			addVisitorStatus(recId);
		}
		// 排序
		Collections.sort(items, new Comparator<DialogItem>() {
			@Override
			public int compare(DialogItem item1, DialogItem item2) {
				if (item1.getLastTime() != null && item2.getLastTime() != null) {
					return Long.compare(item2.getLastTime().getTime(), item1.getLastTime().getTime());
				}
				return item1.getLastTime() != null ? -1 : (item2.getLastTime() != null ? 1 : 0);
			}
		});
	}

	/**
	 * 添加SDK访客到对话列表
	 *
	 * @param visitor 访客信息
	 * @param addTdHead  true 追加到列表末尾，false 替换旧项并置于头部
	 * @param isFirst 是否为我的对话
	 */
	public void addSdkVisitor(SdkTdVisitorInfoForm visitor, Boolean addTdHead, Boolean isFirst) {
		Long recId = visitor.getRecId();
		if (recId == null) {
			return;
		}
		// 获取最后一条消息的内容和时间
		String content = "";
		Date time;
		// The stored SDK record is looked up by visitor ID; whether one exists decides which of
		// the two branches below builds the summary.
		SdkTdDialogRecordForm lastVisitorRec = getDbService().findLastSdkRecord(visitor.getVisitorId());
		if (lastVisitorRec == null) {
			if (!CommonUtil.isEmpty(visitor.getBaseLastTime()) && !CommonUtil.isEmpty(visitor.getBaseLastWord())) {
				content = visitor.getBaseLastWord();
				// Media and form messages are shown as bracketed labels instead of raw payload;
				// any other type keeps the last word as text.
				String msgType = MessageUtil.getSdkMsgType(content, 1);
				if ("voice".equalsIgnoreCase(msgType)) {
					content = "[语音]";
				} else if ("video".equalsIgnoreCase(msgType)) {
					content = "[视频]";
				} else if ("image".equalsIgnoreCase(msgType)) {
					content = "[图片]";
				} else if ("robotForm".equalsIgnoreCase(msgType)) {
					content = "[表单]";
				}
				// Of the status-change time and the last-word time, the later one is used: a
				// status time before the last-word time yields the parsed last-word time,
				// otherwise the status time.
				if (visitor.getCurStatusTime() != null) {
					if (CommonUtil.isBefore(visitor.getCurStatusTime(), visitor.getBaseLastTime())) {
						time = CommonUtil.parseDateTime(visitor.getBaseLastTime());
					} else {
						time = visitor.getCurStatusTime();
					}
				} else {
					time = CommonUtil.parseDateTime(visitor.getBaseLastTime());
				}
			} else {
				// Without any message history the row shows app name and version, e.g. name "Demo"
				// and version "2.1" give "Demo,v2.1".
				content = visitor.getAppName() + ",v" + visitor.getAppVersion();
				time = visitor.getCurStatusTime();
			}
		} else {
			// With a stored record but no last word on the form, the record's own summary and add
			// time are used.
			if (visitor.getBaseLastWord() == null) {
				content = MessageUtil.getSdkRecordSummary(lastVisitorRec);
				time = lastVisitorRec.getAddTime();
			} else {
				String lastWord = visitor.getBaseLastWord();
				if (lastVisitorRec.getAddTime() != null) {
					// The newer of the stored record and the form's last word wins: a record added
					// before the form's last time yields the last word and its parsed time.
					if (CommonUtil.isBefore(lastVisitorRec.getAddTime(), visitor.getBaseLastTime())) {
						content = lastWord;
						time = CommonUtil.parseDateTime(visitor.getBaseLastTime());
					} else {
						content = lastVisitorRec.getRecContent();
						time = lastVisitorRec.getAddTime();
					}
				} else {
					content = lastWord;
					time = CommonUtil.parseDateTime(visitor.getBaseLastTime());
				}
				// The winning text is mapped to a bracketed label by message type; this mapping
				// also covers files.
				String msgType = MessageUtil.getSdkMsgType(content, 1);
				if ("voice".equalsIgnoreCase(msgType)) {
					content = "[语音]";
				} else if ("video".equalsIgnoreCase(msgType)) {
					content = "[视频]";
				} else if ("image".equalsIgnoreCase(msgType)) {
					content = "[图片]";
				} else if ("robotForm".equalsIgnoreCase(msgType)) {
					content = "[表单]";
				} else if ("file".equalsIgnoreCase(msgType)) {
					content = "[文件]";
				}
			}

		}
		if (time == null) {
			BaseVisitorInfoForm temp = getMemoryService().getSdkVisitor(recId);
			if (temp != null) {
				time = CommonUtil.parseDateTime(temp.getBaseLastTime());
			}
		}
		String name = visitor.getVisitorName(); // 取访客名称
		SdkDialogItem node = new SdkDialogItem();
		node.setRecId(recId);
		node.setStatus(visitor.getCurStatus());
		node.setVisitorId(visitor.getVisitorId());
		// The row icon is the file URL of the icon the session holds for the visitor's app ID.
		node.setIcon(ServerApi.getFileUrl(getMemoryService().getAppIcon(visitor.getAppId())));
		node.setName(name);
		node.setContent(content);
		node.setCsId(visitor.getCurCsId());
		node.setIconRes(R.drawable.icon_source_sdk);
		node.setTimeText(CommonUtil.formatTime(time));
		node.setLastTime(time);
		node.setMyDialog(isFirst);
		node.setForm(visitor);
		// The alert flag uses the "s" prefix, e.g. "s42" for record 42.
		node.setAlert(alertKeys.contains("s" + recId));
		node.setChannel(ChannelTypeEnum.N6_CHANNEL_SDK);
		// Same placement rules as addTdVisitor: append on bulk load, otherwise replace the row for
		// this recId and insert it at the head.
		if (addTdHead) {
			items.add(node);
		} else {
			items.removeIf(item -> isSameSdkRecId(recId, item));
			items.add(0, node);
		}
		// thirdNodes tracks SDK rows by recId; refreshSdkSummaries walks it to update their text.
		thirdNodes.put(recId, node);
		setVisibility(VISIBLE);
		// 更新节点
		if (!addTdHead) {
			notifyDataChanged();
			// The single-row path refreshes the list and marks the record with an "s" status key.
			addSdkStatus(recId);
		}
		// 排序
		Collections.sort(items, new Comparator<DialogItem>() {
			@Override
			public int compare(DialogItem item1, DialogItem item2) {
				if (item1.getLastTime() != null && item2.getLastTime() != null) {
					return Long.compare(item2.getLastTime().getTime(), item1.getLastTime().getTime());
				}
				return item1.getLastTime() != null ? -1 : (item2.getLastTime() != null ? 1 : 0);
			}
		});
	}

	/**
	 * 添加微信访客到对话列表
	 *
	 * @param visitor 访客信息
	 * @param addTdHead  true 追加到列表末尾，false 替换旧项并置于头部
	 * @param isFirst 是否为我的对话
	 */
	public void addWxVisitor(WxVisitorDialogForm visitor, Boolean addTdHead, Boolean isFirst) {
		// wx rows are keyed by the form's last record ID rather than a record ID field.
		Long recId = visitor.getLastRecId();
		// Forms whose account type maps to a disabled channel produce no row at all, as do forms
		// without a last record ID.
		boolean isWxOn = getMemoryService().isChannelEnabled(ChannelTypeEnum.getChannelByAccountType(visitor.getAccountType()));// 该账号类型是否启用
		if (recId == null || !isWxOn) {
			return;
		}
		// 获取最后一条消息的内容和时间
		String content = "";
		Date time;
		WxDialogRecordForm lastVisitorRec = getDbService().findLastWxRecord(visitor.getWxId());
		// Account types 4 and 5 set the isWxMp and isWeWorkCrm flags, which change how the summary
		// helpers render content.
		boolean isWxMp = visitor.getAccountType() != null && visitor.getAccountType() == 4;
		boolean isWeWorkCrm = visitor.getAccountType() != null && visitor.getAccountType() == 5;
		if (lastVisitorRec == null) {
			if (!CommonUtil.isEmpty(visitor.getBaseLastTime()) && !CommonUtil.isEmpty(visitor.getBaseLastWord())) {
				content = visitor.getBaseLastWord();
				String msgType = MessageUtil.getWxMsgType(content, 1);
				// XML payloads are parsed and their Content element used as the text; plain text
				// is used as-is.
				String value = content.startsWith("<xml>") ? (String) MessageUtil.parseXml(content).get("Content") : content;
				if ("voice".equalsIgnoreCase(msgType)) {
					content = "[语音]";
				} else if ("video".equalsIgnoreCase(msgType)) {
					content = "[视频]";
				} else if ("image".equalsIgnoreCase(msgType)) {
					content = "[图片]";
				} else if ("mpnews".equalsIgnoreCase(msgType)) {
					content = "[图文]";
				} else if ("robotForm".equalsIgnoreCase(msgType)) {
					content = "[表单]";
				} else if ("messageCard_h5_json".equalsIgnoreCase(msgType) || "messageCard_questionList_json".equalsIgnoreCase(msgType)) {
					content = "[消息卡片]";
				} else if ("xiaohongshu_card_json".equalsIgnoreCase(msgType)) {
					content = "[笔记卡片]";
				} else if ("meituanKDB_goods_json".equalsIgnoreCase(msgType)) {
					content = "[商品卡片]";
				} else if ("kuaishou_market_tool_json".equalsIgnoreCase(msgType)) {
					content = "[留资卡片]";
				} else {
					// Hidden div blocks styled display:none are stripped before building the
					// summary, so invisible markup does not reach the row text.
					value = value.replaceAll("<div[^>]*style[^>]*=[^>]*[\"']display:none[\"'][^>]*>.*</div>","");
					content = MessageUtil.getWxContentSummary(value, CommonUtil.parseDateTime(visitor.getBaseLastTime()), isWxMp,isWeWorkCrm);
				}
				// Same rule as the SDK path: the later of status-change time and last-word time
				// becomes the row time.
				if (visitor.getCurStatusTime() != null) {
					if (CommonUtil.isBefore(visitor.getCurStatusTime(), visitor.getBaseLastTime())) {
						time = CommonUtil.parseDateTime(visitor.getBaseLastTime());
					} else {
						time = visitor.getCurStatusTime();
					}
				} else {
					time = CommonUtil.parseDateTime(visitor.getBaseLastTime());
				}
			} else {
				// Without any message history the row shows the visitor's city, paired with the
				// status-change time.
				content = visitor.getWxCity();
				time = visitor.getCurStatusTime();
			}
		} else {
			// An empty last word means the stored record alone supplies summary and send time.
			if (StringUtil.isEmpty(visitor.getBaseLastWord())) {
				content = MessageUtil.getWxRecordSummary(lastVisitorRec, isWxMp,isWeWorkCrm);
				time = lastVisitorRec.getSendTime();
			} else {
				String lastWord = visitor.getBaseLastWord();
				if (lastVisitorRec.getSendTime() != null) {
					// The newer of stored record and form last word wins, compared by the record's
					// send time against the form's last time.
					if (CommonUtil.isBefore(lastVisitorRec.getSendTime(), visitor.getBaseLastTime())) {
						content = lastWord;
						time = CommonUtil.parseDateTime(visitor.getBaseLastTime());
					} else {
						content = lastVisitorRec.getContent();
						time = lastVisitorRec.getSendTime();
					}
				} else {
					content = lastWord;
					time = CommonUtil.parseDateTime(visitor.getBaseLastTime());
				}
				// The chosen text is reduced to a label or summary by the same type mapping used
				// in the no-record branch.
				String msgType = MessageUtil.getWxMsgType(content, 1);
				String value = content.startsWith("<xml>") ? (String) MessageUtil.parseXml(content).get("Content") : content;
				if ("voice".equalsIgnoreCase(msgType)) {
					content = "[语音]";
				} else if ("video".equalsIgnoreCase(msgType)) {
					content = "[视频]";
				} else if ("image".equalsIgnoreCase(msgType)) {
					content = "[图片]";
				} else if ("mpnews".equalsIgnoreCase(msgType)) {
					content = "[图文]";
				} else if ("robotForm".equalsIgnoreCase(msgType)) {
					content = "[表单]";
				} else if ("messageCard_h5_json".equalsIgnoreCase(msgType) || "messageCard_questionList_json".equalsIgnoreCase(msgType)) {
					content = "[消息卡片]";
				} else if ("xiaohongshu_card_json".equalsIgnoreCase(msgType)) {
					content = "[笔记卡片]";
				} else if ("meituanKDB_goods_json".equalsIgnoreCase(msgType)) {
					content = "[商品卡片]";
				} else if ("kuaishou_market_tool_json".equalsIgnoreCase(msgType)) {
					content = "[留资卡片]";
				} else {
					value = value.replaceAll("<div[^>]*style[^>]*=[^>]*[\"']display:none[\"'][^>]*>.*</div>","");
					content = MessageUtil.getWxContentSummary(value, CommonUtil.parseDateTime(visitor.getBaseLastTime()), isWxMp,isWeWorkCrm);
				}
			}
		}
		// Falls back to the session's copy of the wx dialog for the time when no other source gave
		// one.
		if (time == null) {
			BaseVisitorInfoForm temp = getMemoryService().getWxDialog(recId);
			if (temp != null) {
				time = CommonUtil.parseDateTime(temp.getBaseLastTime());
			}
		}
		String nick = visitor.getWxNick();
		String name = visitor.getRealName();
		// A non-empty real name is shown with the nickname in parentheses: real name A and
		// nickname b give "A(b)".
		if (CommonUtil.isNotEmpty(name)) {
			nick = name + "(" + nick + ")";
		}
		ChildItem node = new ChildItem();
		node.setRecId(recId);
		// Dialog status is converted with intValueOfObject, because the wx form does not expose it
		// as an Integer.
		node.setStatus(CommonUtil.intValueOfObject(visitor.getDialogStatus()));
		node.setVisitorId(visitor.getWxId());
		node.setIcon(visitor.getWxIcon());
		node.setName(nick);
		node.setContent(content);
		node.setCsId(visitor.getCurCusId());
		node.setTimeText(CommonUtil.formatTime(time));
		node.setLastTime(time);
		node.setMyDialog(isFirst);
		node.setForm(visitor);
		node.setAlert(alertKeys.contains("w" + recId));
		// The placeholder icon and channel both come from the channel matching the account type,
		// so one ChildItem type serves every account-typed channel.
		node.setIconRes(ChannelTypeEnum.getChannelByAccountType(visitor.getAccountType()).getPlaceholderIcon());
		node.setChannel(ChannelTypeEnum.getChannelByAccountType(visitor.getAccountType()));
		// Same placement rules as the other add methods, matching on the wx last record ID.
		if (addTdHead) {
			items.add(node);
		} else {
			items.removeIf(item -> isSameWxRecId(recId, item));
			items.add(0, node);
		}
		// secondNodes tracks wx rows by recId for refreshWxSummaries and updateDialogList.
		secondNodes.put(recId, node);
		setVisibility(VISIBLE);
		// 更新节点
		if (!addTdHead) {
			notifyDataChanged();
			// The single-row path refreshes the list and adds a "w" status key.
			addWxStatus(recId);
		}
		// 排序
		Collections.sort(items, new Comparator<DialogItem>() {
			@Override
			public int compare(DialogItem item1, DialogItem item2) {
				if (item1.getLastTime() != null && item2.getLastTime() != null) {
					return Long.compare(item2.getLastTime().getTime(), item1.getLastTime().getTime());
				}
				return item1.getLastTime() != null ? -1 : (item2.getLastTime() != null ? 1 : 0);
			}
		});
	}

	/**
	 * 打开访客聊天框
	 *
	 * @param recId 记录ID
	 */
	public void openVisitorDialog(Long recId) {
		// Nothing opens when the record is unknown or has no row in the list.
		if (recId == null) {
			return;
		}
		DialogItem item = this.findNodeById(recId);
		if (item == null) {
			return;
		}
		// The active record is set in the shared session before the page starts, so the dialog
		// page and message handling see which conversation is open.
		DialogController.getInstance().getSession().setActiveRecId(recId);
		Map<String, Object> data = new HashMap<>();
		// Web rows open VisitorListDialogPage with the row, isHis set to true and the extra flag
		// value 262144; the other row types open their own pages with no flags.
		if (item instanceof MobileDialogItem) {
			data.put("item", item);
			data.put("isHis", true);
			List<Integer> flags = new ArrayList<>();
			flags.add(262144);
			AppUtil.startActivityWithFlags(context, data, flags, VisitorListDialogPage.class);
		} else if (item instanceof ChildItem) {
			// wx rows use the "wxItem" key while web and SDK rows use "item", so the target page
			// must read the matching key.
			data.put("wxItem", item);
			AppUtil.startActivityWithData(context, data, WeixinDialogPage.class);
		} else if (item instanceof SdkDialogItem) {
			data.put("item", item);
			AppUtil.startActivityWithData(context, data, DialogSdkActivity.class);
		}
	}

	/**
	 * 播放新消息提醒（免打扰时段内不提醒）
	 *
	 * @param prompt 提示音标识
	 */
	public void playNewMessageAlert(final String prompt) {
		// Do-not-disturb applies only when enabled and the current time lies within the saved
		// range, which defaults to 23:00 to 08:00; inside it neither vibration nor sound runs.
		boolean shutoff = SharedPrefsUtil.getValue(context, "ad_isOpen", false);
		String startTime = SharedPrefsUtil.getValue(context, "ad_beginTime", "23:00");
		String endTime = SharedPrefsUtil.getValue(context, "ad_endTime", "08:00");
		if (shutoff && CommonUtil.isInTimeRange(startTime, endTime) == true) {
			return;
		}
		// Vibration and sound each default to on and are independent, so either one can play
		// without the other; 1000 is passed as the vibration duration.
		boolean shaker = SharedPrefsUtil.getValue(context, "sas_shakeAlert", true);
		boolean sound = SharedPrefsUtil.getValue(context, "sas_soundAlert", true);
		if (shaker) {
			VibratorHelper.vibrate(context, 1000);
		}
		if (sound) {
			SoundPlayer.getInstance().play(prompt);
		}
	}

	/**
	 * 移除网页访客的提醒标记
	 *
	 * @param recId 记录ID
	 */
	public void removeVisitorAlert(Long recId) {
		// Removes only the "o" key; a record with the same ID on another channel keeps its own
		// alert.
		alertKeys.remove("o" + recId);
	}

	/**
	 * 移除SDK访客的提醒标记
	 *
	 * @param recId 记录ID
	 */
	public void removeSdkAlert(Long recId) {
		alertKeys.remove("s" + recId);
	}

	/**
	 * 移除微信访客的提醒标记
	 *
	 * @param recId 记录ID
	 */
	public void removeWxAlert(Long recId) {
		alertKeys.remove("w" + recId);
	}

	/**
	 * 移除指定访客对话
	 *
	 * @param recId 记录ID
	 */
	public void removeVisitorItem(Long recId) {
		// The row is removed before the refresh and the persisted list is rewritten afterwards, so
		// a later reload does not bring the visitor back.
		removeVisitor(recId);
		notifyDataChanged();
		saveVisitorList();
	}

	/**
	 * 移除网页访客的状态标记
	 *
	 * @param recId 记录ID
	 */
	public void removeVisitorStatus(Long recId) {
		statusKeys.remove("o" + recId);
	}

	/**
	 * 移除SDK访客的状态标记
	 *
	 * @param recId 记录ID
	 */
	public void removeSdkStatus(Long recId) {
		statusKeys.remove("s" + recId);
	}

	/**
	 * 移除微信访客的状态标记
	 *
	 * @param recId 记录ID
	 */
	public void removeWxStatus(Long recId) {
		statusKeys.remove("w" + recId);
	}

	/**
	 * 刷新网页访客的最后消息
	 */
	public void refreshTdSummaries() {
		// Updates only the summary text of each web row from its newest stored message; row times
		// and order are left as they were.
		for (Long key : firstNodes.keySet()) {
			MobileDialogItem node = firstNodes.get(key);
			TdVisitorInfoMobileForm rf = (TdVisitorInfoMobileForm) node.getForm();
			String id = node.getVisitorId();
			TdDialogRecordForm lastVisitorRec = getDbService().findLastMessage(id);
			if (lastVisitorRec != null) {
				node.setContent(NumberUtils.isEqualsInt(lastVisitorRec.getRecType(), 5) ?
						MessageUtil.parseJsonLinkText(lastVisitorRec.getRecContent()) : lastVisitorRec.getRecContent());
			} else {
				node.setContent(CommonUtil.getSourceDescription(context, rf));
			}
			// notifyDataChanged runs once per row; the debounce in notifyDataChanged can turn
			// later calls into no-ops, so the last text change may wait for a later refresh.
			notifyDataChanged();
		}
	}

	/**
	 * 刷新SDK访客的最后消息
	 */
	public void refreshSdkSummaries() {
		// Same refresh for SDK rows, falling back to "appName,vVersion" when the visitor has no
		// stored record.
		for (Long key : thirdNodes.keySet()) {
			SdkDialogItem node = thirdNodes.get(key);
			SdkTdVisitorInfoForm rf = (SdkTdVisitorInfoForm) node.getForm();
			String id = node.getVisitorId();
			SdkTdDialogRecordForm lastVisitorRec = getDbService().findLastSdkRecord(id);
			if (lastVisitorRec != null) {
				node.setContent(MessageUtil.getSdkRecordSummary(lastVisitorRec));
			} else {
				String description = rf.getAppName() + ",v" + rf.getAppVersion();
				node.setContent(description);
			}
			notifyDataChanged();
		}
	}

	/**
	 * 刷新微信访客的最后消息
	 */
	public void refreshWxSummaries() {
		// Same refresh for wx rows, falling back to the visitor's city when no stored record
		// exists.
		for (Long recId : secondNodes.keySet()) {
			ChildItem node = secondNodes.get(recId);
			WxVisitorDialogForm visitor = (WxVisitorDialogForm) node.getForm();
			String wxId = node.getVisitorId();
			WxDialogRecordForm lastVisitorRec = getDbService().findLastWxRecord(wxId);
			String lastWord = "";
			// Account types 4 and 5 drive the isWxMp and isWeWorkCrm flags exactly as in
			// addWxVisitor, so refreshed text matches the text built at insertion.
			boolean isWxMp = visitor.getAccountType() != null && visitor.getAccountType() == 4;
			boolean isWeWorkCrm = visitor.getAccountType() != null && visitor.getAccountType() == 5;
			if (lastVisitorRec == null) {
				lastWord = visitor.getWxCity();
			} else {
				lastWord = MessageUtil.getWxRecordSummary(lastVisitorRec, isWxMp,isWeWorkCrm);
			}
			node.setContent(lastWord);
			notifyDataChanged();
		}
	}

	public void onPageShown() {

	}

	public void onPageHidden() {

	}

	/**
	 * 网页自动响应新消息
	 *
	 * @param recId 记录ID
	 * @throws InterruptedException
	 */
	public void autoResponseTd(final Long recId) throws InterruptedException {
		if (getMemoryService().hasFeature(FeatureFlag.AF_WEB2016.name())) {
			return;
		}
		TdVisitorInfoMobileForm visitor = getMemoryService().getMobileVisitor(recId);
		if (visitor == null) {
			return;
		}
		if (!NumberUtils.isEqualsInt(getMyId(), visitor.getCurCsId()) || !NumberUtils.isEqualsInt(visitor.getCurStatus(), 1)) {
			return;
		}
		SharedPrefsUtil.getValue(context, "ar_autoResponse_on", true); // 读取自动响应开关
	}

	/**
	 * SDK自动响应新消息
	 *
	 * @param recId 记录ID
	 * @throws InterruptedException
	 */
	public void autoResponseSdk(final Long recId, final String content)
			throws InterruptedException {
		if (getMemoryService().hasFeature(FeatureFlag.AF_WEB2016.name())) {
			return;
		}
		SdkTdVisitorInfoForm visitor = getMemoryService().getSdkVisitor(recId);
		if (visitor == null) {
			return;
		}
		if (!NumberUtils.isEqualsInt(getMyId(), visitor.getCurCsId()) || !NumberUtils.isEqualsInt(visitor.getCurStatus(), 1)) {
			return;
		}
		SharedPrefsUtil.getValue(context, "ar_autoResponse_on", true); // 读取自动响应开关
	}

	/**
	 * 微信自动响应新消息
	 *
	 * @param recId 记录ID
	 * @throws InterruptedException
	 */
	public void autoResponseWx(Long recId, final String wxId) throws InterruptedException {
		if (getMemoryService().hasFeature(FeatureFlag.AF_WEB2016.name())) {
			return;
		}
		SharedPrefsUtil.getValue(context, "ar_autoResponse_on", true); // 读取自动响应开关
	}

	/**
	 * 网页繁忙自动回复
	 *
	 * @param recId 记录ID
	 * @throws InterruptedException
	 */
	public void busyResponseTd(Long recId) throws InterruptedException {
		TdVisitorInfoMobileForm visitor = getMemoryService().getMobileVisitor(recId);
		if (visitor == null) {
			return;
		}

		// The busy reply is sent only when the agent status is 2 or 3, the agent is the visitor's
		// current agent and the visitor status is 1; any other combination sends nothing.
		Integer agentStatus = getMyInfo().getStatus();
		if ((NumberUtils.isEqualsInt(agentStatus, 2) || NumberUtils.isEqualsInt(agentStatus, 3))
				&& NumberUtils.isEqualsInt(getMyInfo().getCustomerId(), visitor.getCurCsId())
				&& NumberUtils.isEqualsInt(visitor.getCurStatus(), 1)) {
			// The switch defaults to on, so a missing preference still allows the reply.
			boolean busyResponseOn = SharedPrefsUtil.getValue(this.context, "ar_busyResponse_on", true); // 判断繁忙自动回复开关是否打开
			if (busyResponseOn) {
				// Sleeps 800 ms on the calling thread before sending, so this must not run on the
				// main thread.
				Thread.sleep(800);
				// The reply text defaults to the ar_busyResponseDefault string; a blank saved text
				// suppresses the reply.
				String busyResponseText = SharedPrefsUtil.getValue(this.context, "ar_busyResponse", this.context.getString(R.string.ar_busyResponseDefault)); // 获取繁忙自动回复内容
				if (CommonUtil.isBlank(busyResponseText)) {
					return;
				}
				TdDialogRecordForm newRecord = DialogController.getInstance().sendVisitorMessage(recId, busyResponseText);
				// The sent record is handed to MainHandler with what=52, so the main thread can
				// display it.
				Message msgTemp = new Message();
				msgTemp.what = 52;
				msgTemp.obj = newRecord;
				MainHandler.getInstance().sendMessage(msgTemp);
			}
		}
	}

	/**
	 * SDK繁忙状态自动回复
	 *
	 * @param recId 记录ID
	 * @throws InterruptedException
	 */
	public void busyResponseSdk(Long recId, final String content) throws InterruptedException {
		// SDK variant of busyResponseTd with the same status, owner and preference checks; the
		// original message content is passed along to sendSdkMessage.
		SdkTdVisitorInfoForm visitor = getMemoryService().getSdkVisitor(recId);
		if (visitor == null) {
			return;
		}

		Integer agentStatus = getMyInfo().getStatus();
		if ((NumberUtils.isEqualsInt(agentStatus, 2) || NumberUtils.isEqualsInt(agentStatus, 3))
				&& NumberUtils.isEqualsInt(getMyInfo().getCustomerId(), visitor.getCurCsId())
				&& NumberUtils.isEqualsInt(visitor.getCurStatus(), 1)) {
			boolean busyResponseOn = SharedPrefsUtil.getValue(this.context, "ar_busyResponse_on", true); // 判断繁忙自动回复开关是否打开
			if (busyResponseOn) {
				Thread.sleep(800);
				String busyResponseText = SharedPrefsUtil.getValue(this.context, "ar_busyResponse", this.context.getString(R.string.ar_busyResponseDefault)); // 获取繁忙自动回复内容
				if (CommonUtil.isBlank(busyResponseText)) {
					return;
				}
				SdkTdDialogRecordForm newRecord = DialogController.getInstance().sendSdkMessage(recId, content, busyResponseText);
				// The new SDK record is broadcast under the "wxRecord" key on
				// "action.sdk.newRecord" instead of going through MainHandler.
				Map<String, Object> data = new HashMap<>();
				data.put("wxRecord", newRecord);
				AppUtil.sendBroadcastWithData(this.context, "action.sdk.newRecord", data);
			}
		}
	}

	/**
	 * 微信繁忙状态自动回复
	 *
	 * @param recId 记录ID
	 * @throws InterruptedException
	 */
	public void busyResponseWx(Long recId, final String content, final ChannelTypeEnum channelType)
			throws InterruptedException {
		// The wx variant checks only the agent status: no visitor lookup and no ownership or
		// dialog-status check happen before replying.
		Integer agentStatus = getMyInfo().getStatus();
		if (NumberUtils.isEqualsInt(agentStatus, 2)
				|| NumberUtils.isEqualsInt(agentStatus, 3)) {
			boolean busyResponseOn = SharedPrefsUtil.getValue(this.context, "ar_busyResponse_on", true); // 判断繁忙自动回复开关是否打开
			if (busyResponseOn) {
				Thread.sleep(800);
				String busyResponseText = SharedPrefsUtil.getValue(this.context, "ar_busyResponse", this.context.getString(R.string.ar_busyResponseDefault)); // 获取繁忙自动回复内容
				if (CommonUtil.isBlank(busyResponseText)) {
					return;
				}
				WxDialogRecordForm newRecord = DialogController.getInstance().sendWxMessage(recId, content, busyResponseText, channelType);
				Map<String, Object> data = new HashMap<>();
				data.put("wxRecord", newRecord);
				// The record is broadcast on "action.wx.newRecordOnlyPage" under the "wxRecord"
				// key.
				AppUtil.sendBroadcastWithData(this.context, "action.wx.newRecordOnlyPage", data);
			}
		}
	}

	@Override
	public void notifyDataChanged() {
		Log.i("OLMessageListView", "notifyDataSetChanged");
		// When AntiShakeUtil.check returns true for this tag and 200, the call returns without
		// sorting or refreshing, so rapid repeated calls are collapsed.
		if (AntiShakeUtil.check("OLMessageListView", 200)) {
			Log.i("OLMessageListView", "AntiShakeUtil.check");
			return;
		}
		// Sorting here uses compareByTime, which looks only at lastTime, so rows flagged as my
		// dialog are not kept ahead of the others by this step.
		sortItems();
		super.notifyDataChanged();
	}

	/**
	 * 打开访客屏蔽页面
	 *
	 * @param recId 记录ID
	 */
	public void openVisitorShield(Long recId) {
		if (recId == null) {
			return;
		}
		// Nothing opens when the record has no row; the row's channel is captured for the "type"
		// extra.
		DialogItem item = this.findNodeById(recId);
		if (item == null) {
			return;
		}
		Map<String, Object> baseData = new HashMap<>();
		Map<String, Object> data = new HashMap<>();
		ChannelTypeEnum channelType = item.getChannel();
		// For each row type the live form from the session is preferred and the form stored on the
		// row is used only when the session has none.
		if (item instanceof MobileDialogItem) {
			TdVisitorInfoMobileForm visitor = getMemoryService().getMobileVisitor(recId);
			data.put("data", visitor == null ? (TdVisitorInfoMobileForm) item.getForm() : visitor);
		} else if (item instanceof ChildItem) {
			ChildItem node = (ChildItem) item;
			WxVisitorDialogForm visitor = getMemoryService().getWxDialog(recId);
			data.put("data", visitor == null ? (WxVisitorDialogForm) item.getForm() : visitor);
		} else if (item instanceof SdkDialogItem) {
			SdkTdVisitorInfoForm visitor = getMemoryService().getSdkVisitor(recId);
			data.put("data", visitor == null ? (SdkTdVisitorInfoForm) item.getForm() : visitor);
		}
		// The shield page also receives a title, tag=true and the channel type alongside the
		// visitor form.
		data.put("title", context.getString(R.string.visitor_shield));
		data.put("tag", true);
		data.put("type", channelType);
		AppUtil.startActivityWithData(context, data, VisitorShieldActivity.class);
	}

	/**
	 * 打开被点击访客的聊天页面
	 * @param item 对话节点
	 * @param view 点击的view
	 * @param position 位置
	 */
	@Override
	public void onItemClick(DialogItem item, View view, int position) {
		Long recId = item.getRecId();
		// The row is marked read before navigation, whichever page opens.
		item.markRead();
		// Web rows go through openVisitorDialog, which sets the session's active record; wx and
		// SDK rows start their pages directly without setting it.
		if (item instanceof MobileDialogItem) {
			openVisitorDialog(recId);
		} else if (item instanceof ChildItem) {
			Map<String, Object> data = new HashMap<>();
			data.put("wxItem", item);
			AppUtil.startActivityWithData(context, data, WeixinDialogPage.class);
		} else if (item instanceof SdkDialogItem) {
			Map<String, Object> data = new HashMap<>();
			data.put("item", item);
			AppUtil.startActivityWithData(context, data, DialogSdkActivity.class);
		}
	}

	/**
	 * 查看新转入的访客消息，并且显示在聊天列表
	 *
	 * @param records [新记录ID, 旧记录ID]
	 */
	@SuppressLint("ResourceAsColor")
	public void updateDialogList(Long[] records) {
		// records must hold at least two entries, new ID first and old ID second; a shorter array
		// throws inside the try and is only logged.
		try {
			Set<Long> newRecs = getFileService().getOnlineVisitorsChatted(context);
			Long newRecId = records[0];
			Long oldRecId = records[1];
			// 被转移的访客rec_id是否存在，若存在则更改recId
			if (oldRecId != null && oldRecId != 0L) {
				// A transfer keeps the existing row object and re-keys it under the new record ID,
				// so its summary and position carry over.
				DialogItem oldNode = this.findNodeById(oldRecId);
				if (oldNode != null) {
					// The old alert keys are dropped under all three prefixes because the row's
					// channel is not checked here.
					oldNode.setRecId(newRecId);
					oldNode.setAlert(false);
					// 清除旧记录的提醒标记
					this.removeVisitorAlert(oldRecId);
					this.removeWxAlert(oldRecId);
					this.removeSdkAlert(oldRecId);
					// 更新3个hashmap列表中的数据
					if (oldNode instanceof MobileDialogItem) {
						// The node is stored under the new ID in the map matching its type and
						// then removed from all three maps under the old ID.
						firstNodes.put(newRecId, (MobileDialogItem) oldNode);
					} else if (oldNode instanceof ChildItem) {
						secondNodes.put(newRecId, (ChildItem) oldNode);
					} else if (oldNode instanceof SdkDialogItem) {
						thirdNodes.put(newRecId, (SdkDialogItem) oldNode);
					}
					// 删除历史的recId,3个hashmap列表
					firstNodes.remove(oldRecId);
					secondNodes.remove(oldRecId);
					thirdNodes.remove(oldRecId);
					// 更新fileservice中的recId列表
					newRecs.remove(oldRecId);
					// Refresh after the re-key so the adapter shows the row under its new ID
					// before the status handling below.
					notifyDataChanged();
				}
			}
			// Forms are checked in order web, wx, SDK; the first one found for the new ID decides
			// the branch and the others are ignored.
			TdVisitorInfoMobileForm tdForm = getMemoryService().getMobileVisitor(newRecId);
			WxVisitorDialogForm wxForm = getMemoryService().getWxDialog(newRecId);
			SdkTdVisitorInfoForm sdkForm = getMemoryService().getSdkVisitor(newRecId);
			if (tdForm != null) {
				String visitorId = tdForm.getVisitorId();
				Integer curStatus = tdForm.getCurStatus();
				Integer curCsId = tdForm.getCurCsId();
				// Status 1 is the in-progress case in this method; the owner check then decides
				// between my dialog and a colleague's dialog.
				if (NumberUtils.isEqualsInt(curStatus, 1)) {
					if (this.isMyId(curCsId)) {
						// The record joins the persisted set of records chatted in, saved at the
						// end of the method.
						newRecs.add(newRecId);
						getMemoryService().setDialogColor(visitorId, R.color.mydialog);
						// The running counter in system preferences is read, incremented and
						// written back, so 3 becomes 4.
						int myDialogs = SharedPrefsSysUtil.getValue(context, "myDialogs", 0);
						myDialogs += 1;
						SharedPrefsSysUtil.putValue(context, "myDialogs", myDialogs);
						// 我的对话
						removeVisitorByVisitorId(visitorId);
						// Any older row for the same visitor ID is removed first, then the form is
						// added at the head as my dialog, replacing rather than duplicating the
						// visitor.
						this.addTdVisitor(tdForm, false, true);
						// The sound and vibration alert plays only when the app is in the
						// foreground; the notification below is shown regardless.
						if (!this.isAppBackground(context)) {
							this.playNewMessageAlert("newDia");
						}
						NotificationHelper.getInstance().showMessageNotification(context, newRecId, "您有一个新到对话 ", 1);
						saveVisitorList();
					} else {
						// A dialog owned by another agent leaves the chatted set, and its existing
						// row is updated in place and moved by insertSorted as not mine.
						newRecs.remove(newRecId);
						DialogItem node = this.findNodeByKey(visitorId);
						if (node != null) {
							MobileDialogItem tdNode = (MobileDialogItem) node;
							tdNode.setName(tdForm.getVisitorName());
							tdNode.setStatus(tdForm.getCurStatus());
							tdNode.setSourceIcon(CommonUtil.getSourceIconByState(tdForm, false));
							tdNode.setCsId(tdForm.getCurCsId());
							tdNode.setMyDialog(false);
							tdNode.setForm(tdForm);
							insertSorted(tdNode);
							saveVisitorList();
						}
						// The colleague color is set only when the visitor has no color yet, so an
						// earlier my-dialog color is kept.
						if (getMemoryService().getDialogColor(visitorId) == null) {
							getMemoryService().setDialogColor(visitorId, R.color.colldialog);
						}
						int collDialogs = SharedPrefsSysUtil.getValue(context, "collDialogs", 0);
						collDialogs += 1;
						SharedPrefsSysUtil.putValue(context, "collDialogs", collDialogs);
					}
				} else {
					// 对话已不在进行中
					newRecs.remove(newRecId);
					// A dialog no longer in progress loses its record and status key, and any
					// existing row is refreshed from the form and repositioned as not mine.
					this.removeVisitorStatus(newRecId);
					DialogItem node = this.findNodeByKey(visitorId);
					if (node != null) {
						MobileDialogItem tdNode = (MobileDialogItem) node;
						tdNode.setName(tdForm.getVisitorName());
						tdNode.setStatus(tdForm.getCurStatus());
						tdNode.setSourceIcon(CommonUtil.getSourceIconByState(tdForm, false));
						tdNode.setCsId(tdForm.getCurCsId());
						tdNode.setMyDialog(false);
						tdNode.setForm(tdForm);
						insertSorted(tdNode);
						saveVisitorList();
					}
				}
			} else if (wxForm != null) {
				// The wx branch follows the web branch but reads dialog status and agent through
				// the wx form fields.
				String wxId = wxForm.getWxId();
				Integer dialogStatus = CommonUtil.intValueOfObject(wxForm.getDialogStatus());
				Integer curCusId = wxForm.getCurCusId();
				if (NumberUtils.isEqualsInt(dialogStatus, 1)) { // 是否为会话中
					if (this.isMyId(curCusId)) { // 是否是我的
						newRecs.add(newRecId);
						getMemoryService().setDialogColor(wxId, R.color.mydialog);
						int myDialogs = SharedPrefsSysUtil.getValue(context, "myDialogs", 0);
						myDialogs += 1;
						SharedPrefsSysUtil.putValue(context, "myDialogs", myDialogs);
						// 我的对话
						removeVisitorByVisitorId(wxId);
						this.addWxVisitor(wxForm, false, true);
						if (!this.isAppBackground(context)) {
							this.playNewMessageAlert("newDia");
						}
						// Only the wx branch calls its auto-response method when a dialog becomes
						// mine.
						this.autoResponseWx(newRecId, wxId); // 自动回复
						NotificationHelper.getInstance().showMessageNotification(context, newRecId, "您有一个新到对话 ", 1);
						saveVisitorList();
					} else {
						newRecs.remove(newRecId);
						if (getMemoryService().getDialogColor(wxId) == null) {
							getMemoryService().setDialogColor(wxId, R.color.colldialog);
						}
						int collDialogs = SharedPrefsSysUtil.getValue(context, "collDialogs", 0);
						collDialogs += 1;
						SharedPrefsSysUtil.putValue(context, "collDialogs", collDialogs);
						// For another agent's wx dialog only the existing row's time is updated,
						// to the status-change time; name and other fields stay unchanged.
						DialogItem node = this.findNodeByKey(wxId);
						if (node != null) {
							node.setLastTime(wxForm.getCurStatusTime());
						}
					}
				} else {
					// 对话已不在进行中
					newRecs.remove(newRecId);
					this.removeWxStatus(newRecId);
					DialogItem node = this.findNodeByKey(wxId);
					if (node != null) {
						// A finished wx dialog's row gets the real-name(nickname) display name and
						// the form's icon before being repositioned.
						ChildItem tdNode = (ChildItem) node;
						String nick = wxForm.getWxNick();
						String name = wxForm.getRealName();
						if (CommonUtil.isNotEmpty(name)) {
							nick = name + "(" + nick + ")";
						}
						tdNode.setName(nick);
						tdNode.setStatus(CommonUtil.intValueOfObject(wxForm.getDialogStatus()));
						tdNode.setIcon(CommonUtil.toStr(wxForm.getWxIcon()));
						tdNode.setCsId(wxForm.getCurCusId());
						tdNode.setMyDialog(false);
						tdNode.setForm(wxForm);
						insertSorted(tdNode);
						saveVisitorList();
					}
				}
			} else if (sdkForm != null) {
				String visitorId = sdkForm.getVisitorId();
				Integer curStatus = sdkForm.getCurStatus();
				Integer curCsId = sdkForm.getCurCsId();
				if (NumberUtils.isEqualsInt(curStatus, 1)) {
					if (this.isMyId(curCsId)) { // 是否是我的
						newRecs.add(newRecId);
						getMemoryService().setDialogColor(visitorId, R.color.mydialog);
						int myDialogs = SharedPrefsSysUtil.getValue(context, "myDialogs", 0);
						myDialogs += 1;
						SharedPrefsSysUtil.putValue(context, "myDialogs", myDialogs);
						// 我的对话
						removeVisitorByVisitorId(visitorId);
						this.addSdkVisitor(sdkForm, false, true);
						if (!this.isAppBackground(context)) {
							this.playNewMessageAlert("newDia");
						}
						NotificationHelper.getInstance().showMessageNotification(context, newRecId, "您有一个新到对话 ", 1);
						saveVisitorList();
					} else {
						// For another agent's SDK dialog only the existing row's name is updated.
						DialogItem node = this.findNodeByKey(visitorId);
						if (node != null) {
							node.setName(sdkForm.getVisitorName());
						}
						newRecs.remove(newRecId);
						if (getMemoryService().getDialogColor(visitorId) == null) {
							getMemoryService().setDialogColor(visitorId, R.color.colldialog);
						}
						int collDialogs = SharedPrefsSysUtil.getValue(context, "collDialogs", 0);
						collDialogs += 1;
						SharedPrefsSysUtil.putValue(context, "collDialogs", collDialogs);
					}
				} else {
					// A finished SDK dialog is handled like the web case: removed from the set,
					// status key cleared, row refreshed and repositioned.
					newRecs.remove(newRecId);
					this.removeSdkStatus(newRecId);
					DialogItem node = this.findNodeByKey(visitorId);
					if (node != null) {
						SdkDialogItem tdNode = (SdkDialogItem) node;
						tdNode.setName(sdkForm.getVisitorName());
						tdNode.setStatus(sdkForm.getCurStatus());
						tdNode.setCsId(sdkForm.getCurCsId());
						tdNode.setMyDialog(false);
						tdNode.setForm(sdkForm);
						insertSorted(tdNode);
						saveVisitorList();
					}
				}
			}
			// The chatted-record set is written back once, after whichever branch ran.
			getFileService().saveOnlineVisitorsChatted(context, newRecs);
		} catch (Exception e) {
			CommonUtil.logError("对话列表更新访客出错", e);
		}
	}

	/**
	 * Returns the live set, so callers that modify it change the flags read when rows are rebuilt.
	 */
	public Set<String> getAlertSet() {
		return alertKeys;
	}

	public int getAlertSize() {
		return alertKeys.size();
	}

	public Set<String> getStatusSet() {
		return statusKeys;
	}

	public int getStatusSize() {
		return statusKeys.size();
	}

	/**
	 * 添加网页访客的新消息到对话列表
	 *
	 * @param record 聊天记录实体
	 */
	public void onTdRecordChanged(TdDialogRecordForm record) {
		// Updates stop silently for a null record, missing record ID, empty content, unknown
		// visitor or a visitor without a row.
		if (record == null) {
			return;
		}
		Long recId = record.getRecId();
		if (recId == null || CommonUtil.isEmpty(record.getRecContent())) {
			return;
		}
		TdVisitorInfoMobileForm visitor = getMemoryService().getMobileVisitor(recId);
		if (visitor == null) {
			return;
		}
		DialogItem tdItem = this.findNodeByKey(visitor.getVisitorId());
		if (tdItem == null) {
			return;
		}
		int msgType = CommonUtil.intValueOfObject(record.getRecType());
		// Only record types 1, 2 and 5 change the row; other types leave summary and time
		// untouched.
		if (msgType == 2 || msgType == 1 || msgType == 5) {
			// Local status 10 sets the row's local mark; any other value clears it, so each update
			// resets the flag.
			if (NumberUtils.isEqualsInt(record.getLocalStatus(), 10)) {
				tdItem.setLocalMark(true);
			} else {
				tdItem.setLocalMark(false);
			}
			String showContent = record.getRecContent();
			// Type 5 shows the parsed link text; other types show raw content unless getMsgType
			// reports a file, which shows "[文件]".
			if (msgType == 5) {
				showContent = MessageUtil.parseJsonLinkText(record.getRecContent());
			} else {
				String type = MessageUtil.getMsgType(record.getRecContent());
				if ("file".equals(type)) {
					showContent = "[文件]";
				}
			}
			tdItem.setContent(showContent);
			// The row takes the record's add time, and the refresh below moves it by that time.
			tdItem.setLastTime(record.getAddTime());
			tdItem.setTimeText(CommonUtil.formatTime(record.getAddTime()));
			notifyDataChanged();
		}
	}

	/**
	 * 标记网页访客有新消息提醒
	 *
	 * @param recId 记录ID
	 */
	public void addVisitorAlert(Long recId) {
		// Uses the "o" prefix, matching the key addTdVisitor reads to set the row's alert flag.
		alertKeys.add("o" + recId);
	}

	/**
	 * 添加SDK访客的新消息到对话列表
	 *
	 * @param record 聊天记录实体
	 */
	public void onSdkRecordChanged(SdkTdDialogRecordForm record) {
		if (record == null) {
			return;
		}
		Long recId = record.getRecId();
		if (recId == null) {
			return;
		}
		// The row is refreshed from the newest stored record for this record ID, not from the
		// record passed in.
		SdkTdDialogRecordForm dialog = getDbService().findLastSdkRecord(recId);
		SdkTdVisitorInfoForm visitor = getMemoryService().getSdkVisitor(recId);
		if (dialog == null || visitor == null) {
			return;
		}
		DialogItem sdkItem = this.findNodeByKey(visitor.getVisitorId());
		if (sdkItem == null) {
			return;
		}
		// As in the web case, only types 1, 2 and 5 change the row, and local status 10 sets the
		// mark.
		int msgType = dialog.getRecType();
		if (msgType == 2 || msgType == 1 || msgType == 5) {
			if (NumberUtils.isEqualsInt(dialog.getLocalStatus(), 10)) {
				sdkItem.setLocalMark(true);
			} else {
				sdkItem.setLocalMark(false);
			}
			sdkItem.setLastTime(dialog.getAddTime());
			sdkItem.setTimeText(CommonUtil.formatTime(dialog.getAddTime()));
			sdkItem.setContent(MessageUtil.getSdkRecordSummary(dialog));
			notifyDataChanged();
		}
	}

	/**
	 * 标记SDK访客有新消息提醒
	 *
	 * @param recId 记录ID
	 */
	public void addSdkAlert(Long recId) {
		// Uses the "s" prefix read by addSdkVisitor.
		alertKeys.add("s" + recId);
	}

	/**
	 * 添加微信访客的新消息到对话列表
	 *
	 * @param record 聊天记录实体
	 */
	public void onWxRecordChanged(WxDialogRecordForm record) {
		if (record == null) {
			return;
		}
		try {
			Long recId = record.getRecId();// 记录ID
			if (recId == null) {
				return;
			}
			// An empty wx ID on the record falls back to the record ID as text for the
			// stored-record lookup.
			String wxId = StringUtil.isEmpty(record.getWxId()) ? recId.toString() : record.getWxId();
			WxDialogRecordForm dialog = getDbService().findLastWxRecord(CommonUtil.toStr(wxId));
			WxVisitorDialogForm visitor = getMemoryService().getWxDialog(recId);
			if (visitor == null) {
				return;
			}
			DialogItem wxItem = this.findNodeByKey(visitor.getWxId());
			if (wxItem != null) {
				if (dialog == null) {
					return;
				}
				// The local mark comes from the record passed in, while content and time come from
				// the newest stored record.
				if (NumberUtils.isEqualsInt(10, record.getLocalStatus())) {
					wxItem.setLocalMark(true);
				} else {
					wxItem.setLocalMark(false);
				}
				boolean isWxMp = visitor.getAccountType() != null && visitor.getAccountType() == 4;
				boolean isWeWorkCrm = visitor.getAccountType() != null && visitor.getAccountType() == 5;

				// Summary and time are both taken from the stored record, so the row shows what
				// the database now holds as newest.
				wxItem.setContent(MessageUtil.getWxRecordSummary(dialog,isWxMp,isWeWorkCrm));
				wxItem.setLastTime(dialog.getSendTime());
				wxItem.setTimeText(CommonUtil.formatTime(dialog.getSendTime()));
				notifyDataChanged();
			}
		} catch (Exception e) {
			CommonUtil.logError("更新微信对话访客item出错！", e);
		}
	}

	/**
	 * 标记微信访客有新消息提醒
	 *
	 * @param recId 记录ID
	 */
	public void addWxAlert(Long recId) {
		// Uses the "w" prefix read by addWxVisitor.
		alertKeys.add("w" + recId);
	}

	/**
	 * 标记网页访客的状态
	 *
	 * @param recId 记录ID
	 */
	public void addVisitorStatus(Long recId) {
		// Status keys share the letter-plus-ID scheme of the alert keys, so "o42" can exist in
		// both sets independently.
		statusKeys.add("o" + recId);
	}

	/**
	 * 标记SDK访客的状态
	 *
	 * @param recId 记录ID
	 */
	public void addSdkStatus(Long recId) {
		statusKeys.add("s" + recId);
	}

	/**
	 * 标记微信访客的状态
	 *
	 * @param recId 记录ID
	 */
	public void addWxStatus(Long recId) {
		statusKeys.add("w" + recId);
	}

	/**
	 * 更新访客列表显示姓名（昵称）
	 *
	 * @param recId 记录ID
	 * @param visitorId 访客ID
	 * @param visitorName 访客名称
	 */
	public void updateVisitorItem(Long recId, String visitorId, String visitorName) {
		// 网页访客、微信访客、SDK访客需要更新列表中item的数据
		DialogItem node = null;
		// The record ID is tried first; the visitor ID is used only when the record ID is null.
		if (recId != null) {
			node = findNodeById(recId);
		} else if (StringUtil.isNotEmpty(visitorId)) {
			node = findNodeByKey(visitorId);
		}
		if (node != null) {
			// An empty name leaves the current name, but the row is still refreshed and persisted.
			if (CommonUtil.isNotEmpty(visitorName)) {
				node.setName(visitorName);
			}
			// 网页访客需要更新接待模式
			if (node instanceof MobileDialogItem) {
				// Web rows also get their source icon recomputed: the my-dialog style when the
				// visitor is in status 1 and assigned to this agent.
				TdVisitorInfoMobileForm visitor = getMemoryService().getMobileVisitor(recId);
				if (visitor != null) {
					MobileDialogItem n = (MobileDialogItem) node;
					if (NumberUtils.isEqualsInt(visitor.getCurStatus(), 1)
							&& this.isMyId(visitor.getCurCsId())) { // 属于自己的在线对话
						n.setSourceIcon(CommonUtil.getSourceIconByState(visitor, true));
					} else {
						n.setSourceIcon(CommonUtil.getSourceIconByState(visitor, false));
					}
				}
			}
			notifyDataChanged();
			saveVisitorList();
		} else {
			// When no row matched directly, the session forms for the record ID are checked in
			// order web, wx, SDK and the row is located by visitor key instead.
			TdVisitorInfoMobileForm tdVisitor = getMemoryService().getMobileVisitor(recId);
			WxVisitorDialogForm wxVisitor = getMemoryService().getWxDialog(recId);
			SdkTdVisitorInfoForm sdkVisitor = getMemoryService().getSdkVisitor(recId);
			if (tdVisitor != null) {
				DialogItem tdItem = findNodeByKey(tdVisitor.getVisitorId());
				if (tdItem != null) {
					if (CommonUtil.isNotEmpty(visitorName)) {
						tdItem.setName(visitorName);
					}
					MobileDialogItem n = (MobileDialogItem) tdItem;
					if (NumberUtils.isEqualsInt(tdVisitor.getCurStatus(), 1)
							&& this.isMyId(tdVisitor.getCurCsId())) { // 属于自己的在线对话
						n.setSourceIcon(CommonUtil.getSourceIconByState(tdVisitor, true));
					} else {
						n.setSourceIcon(CommonUtil.getSourceIconByState(tdVisitor, false));
					}
					notifyDataChanged();
					saveVisitorList();
				}
			} else if (wxVisitor != null) {
				DialogItem wxItem = findNodeByKey(wxVisitor.getWxId());
				if (wxItem != null) {
					if (CommonUtil.isNotEmpty(visitorName)) {
						wxItem.setName(visitorName);
					}
					notifyDataChanged();
					saveVisitorList();
				}
			} else if (sdkVisitor != null) {
				DialogItem sdkItem = findNodeByKey(sdkVisitor.getVisitorId());
				if (sdkItem != null) {
					if (CommonUtil.isNotEmpty(visitorName)) {
						sdkItem.setName(visitorName);
					}
					notifyDataChanged();
					saveVisitorList();
				}
			}
		}
	}

	/**
	 * 从对话列表中删除不属于我的对话的item
	 */
	public void removeOfflineItems() {
		// Rows are collected first and removed afterwards, so the list is not modified while being
		// iterated.
		List<DialogItem> removeList = new ArrayList<>();
		for (DialogItem item : items) {
			// Any row not flagged as my dialog is dropped from the list and from all three maps,
			// whatever its channel.
			if (!CommonUtil.isTrue(item.isMyDialog())) {
				firstNodes.remove(item.getRecId());
				secondNodes.remove(item.getRecId());
				thirdNodes.remove(item.getRecId());
				removeList.add(item);
			}
		}
		// The list is refreshed and the persisted copy rewritten, so a reload shows only my
		// dialogs until new ones arrive.
		items.removeAll(removeList);
		notifyDataChanged();
		saveVisitorList();
	}

	/**
	 * 清空提醒标记
	 */
	public void clearAlerts() {
		alertKeys.clear();
	}

	/**
	 * 清空对话列表
	 */
	public void clearItems() {
		// The adapter is not notified here, so the view keeps showing old rows until
		// notifyDataChanged runs.
		firstNodes.clear();
		secondNodes.clear();
		thirdNodes.clear();
		items.clear();
	}

	/**
	 * 清空状态标记
	 */
	public void clearStatuses() {
		statusKeys.clear();
	}

	/**
	 * 清空对话列表后从文件重新加载访客
	 */
	public void reloadVisitorList() {
		// Everything, including alert and status flags, is reset before rebuilding, so flags from
		// before the reload are lost.
		this.firstNodes.clear();
		this.secondNodes.clear();
		this.thirdNodes.clear();
		this.alertKeys.clear();
		this.statusKeys.clear();
		this.items.clear();
		List<Object> filterKeys = new ArrayList<>();
		// The saved list is read through the application context first and, if empty, through the
		// view's context.
		List<BaseVisitorInfoForm> visitorList = getFileService().getOnlineVisitorsLastContact(context.getApplicationContext());
		if (visitorList.size() == 0) {
			visitorList = getFileService().getOnlineVisitorsLastContact(context); // 为空时改用当前上下文读取
		}
		// First pass: in-progress dialogs assigned to this agent are appended as my dialogs and
		// their visitor keys recorded, so the second pass skips them.
		for (BaseVisitorInfoForm visitor : visitorList) {
			if (visitor instanceof TdVisitorInfoMobileForm) {
				TdVisitorInfoMobileForm localForm = (TdVisitorInfoMobileForm) visitor;
				Integer curStatus = localForm.getCurStatus();
				Integer curCsId = localForm.getCurCsId();
				if (NumberUtils.isEqualsInt(curStatus, 1) && this.isMyId(curCsId)) {
					// 我的对话
					this.addTdVisitor(localForm, true, true);
					filterKeys.add(localForm.getVisitorId());
				}
			} else if (visitor instanceof WxVisitorDialogForm) {
				WxVisitorDialogForm localForm = (WxVisitorDialogForm) visitor;
				Integer dialogStatus = CommonUtil.intValueOfObject(localForm.getDialogStatus());
				Integer curCusId = localForm.getCurCusId();
				if (NumberUtils.isEqualsInt(dialogStatus, 1) && this.isMyId(curCusId)) { // 判断微信是否是会话状态
					// 我的对话
					this.addWxVisitor(localForm, true, true);
					filterKeys.add(localForm.getWxId());
				}
			} else if (visitor instanceof SdkTdVisitorInfoForm) {
				SdkTdVisitorInfoForm localForm = (SdkTdVisitorInfoForm) visitor;
				Integer curStatus = localForm.getCurStatus();
				Integer curCsId = localForm.getCurCsId();
				if (NumberUtils.isEqualsInt(curStatus, 1) && this.isMyId(curCsId)) {
					// 我的对话
					this.addSdkVisitor(localForm, true, true);
					filterKeys.add(localForm.getVisitorId());
				}
			}
		}
		// Second pass: remaining saved visitors are appended as not mine after their agent is
		// cleared and status set to 6.
		for (BaseVisitorInfoForm visitor : visitorList) {
			String visitorId = null;
			if (visitor instanceof TdVisitorInfoMobileForm) {
				TdVisitorInfoMobileForm localForm = (TdVisitorInfoMobileForm) visitor;
				visitorId = localForm.getVisitorId();
			} else if (visitor instanceof WxVisitorDialogForm) {
				WxVisitorDialogForm localForm = (WxVisitorDialogForm) visitor;
				visitorId = localForm.getWxId();
			} else if (visitor instanceof SdkTdVisitorInfoForm) {
				SdkTdVisitorInfoForm localForm = (SdkTdVisitorInfoForm) visitor;
				visitorId = localForm.getVisitorId();
			}
			if (StringUtil.isEmpty(visitorId)) {
				continue;
			}
			// A visitor already added as my dialog is skipped so it does not appear twice.
			if (filterKeys.contains(visitorId)) {
				continue;
			}
			// When the session knows a record for the visitor and holds a web visitor under it,
			// that visitor's current name replaces the saved one.
			Long recId = getMemoryService().getVisitorRecId(visitorId);
			if (recId != null) {
				TdVisitorInfoMobileForm tfm = getMemoryService().getMobileVisitor(recId);
				if (tfm != null) {
					visitor.setBaseVisitorName(tfm.getVisitorName());
				}
			}
			visitor.setBaseCurCsId(null);
			visitor.setBaseCurStatus(6);
			if (visitor instanceof TdVisitorInfoMobileForm) {
				this.addTdVisitor((TdVisitorInfoMobileForm) visitor, true, false);
			} else if (visitor instanceof WxVisitorDialogForm) {
				// wx visitors of disabled channels are skipped here; addWxVisitor would reject
				// them too.
				ChatSession memoryService = getMemoryService();
				ChannelTypeEnum channelType = ChannelTypeEnum.getChannelByAccountType(((WxVisitorDialogForm) visitor).getAccountType()); // 渠道未启用则跳过
				if (!memoryService.isChannelEnabled(channelType)) {
					continue;
				}
				this.addWxVisitor((WxVisitorDialogForm) visitor, true, false);
			} else if (visitor instanceof SdkTdVisitorInfoForm) {
				this.addSdkVisitor((SdkTdVisitorInfoForm) visitor, true, false);
			}
		}
		// The rebuilt list is persisted and refreshed once, because every add above used the
		// append path without notifying.
		saveVisitorList(); // 更新缓存
		this.notifyDataChanged(); // 更新对话列表
	}

	/**
	 * 从内存中加载访客列表
	 */
	@Deprecated
	public void reloadAllFromMemory() {
		// Unlike reloadVisitorList, this rebuild leaves alertKeys and statusKeys untouched.
		this.firstNodes.clear();
		this.secondNodes.clear();
		this.thirdNodes.clear();
		this.items.clear();
		List<Object> filterKeys = new ArrayList<>();
		// In-progress dialogs come from the session lists for status 1, and each is re-checked for
		// this agent before being added as my dialog.
		List<TdVisitorInfoMobileForm> tdList = getMemoryService().getMobileVisitorsByStatus(1);
		List<WxVisitorDialogForm> wxList = getMemoryService().getWxDialogsByStatus(1);
		List<SdkTdVisitorInfoForm> sdkList = getMemoryService().getSdkVisitorsByStatus(1);
		List<BaseVisitorInfoForm> filterList = new ArrayList<>();
		Set<Long> newSet = new HashSet<>(); // 我的对话的记录ID
		for (TdVisitorInfoMobileForm visitor : tdList) {
			Integer curStatus = visitor.getCurStatus();
			Integer curCsId = visitor.getCurCsId();
			if (NumberUtils.isEqualsInt(curStatus, 1) && this.isMyId(curCsId)) {
				// 我的对话
				this.addTdVisitor(visitor, true, true);
				filterKeys.add(visitor.getVisitorId());
				filterList.add(visitor);
				newSet.add(visitor.getRecId());
			}
		}
		for (WxVisitorDialogForm visitor : wxList) {
			Integer dialogStatus = CommonUtil.intValueOfObject(visitor.getDialogStatus());
			Integer curCusId = visitor.getCurCusId();
			if (NumberUtils.isEqualsInt(dialogStatus, 1) && this.isMyId(curCusId)) { // 判断微信是否是会话状态
				// 我的对话
				this.addWxVisitor(visitor, true, true);
				filterKeys.add(visitor.getWxId());
				filterList.add(visitor);
				newSet.add(visitor.getLastRecId());
			}
		}
		for (SdkTdVisitorInfoForm visitor : sdkList) {
			Integer curStatus = visitor.getCurStatus();
			Integer curCsId = visitor.getCurCsId();
			if (NumberUtils.isEqualsInt(curStatus, 1) && this.isMyId(curCsId)) {
				// 我的对话
				this.addSdkVisitor(visitor, true, true);
				filterKeys.add(visitor.getVisitorId());
				filterList.add(visitor);
				newSet.add(visitor.getRecId());
			}
		}
		// 保存记录ID集合
		getFileService().saveOnlineVisitorsChatted(SocketClient.getContext(), newSet);
		// The record IDs of my dialogs are saved as the chatted set before the saved list is read,
		// so other saved visitors are added below as not mine.
		List<BaseVisitorInfoForm> visitorList = getFileService().getOnlineVisitorsLastContact(this.context); // 从文件中获取
		for (BaseVisitorInfoForm visitor : visitorList) {
			String visitorId = null;
			if (visitor instanceof TdVisitorInfoMobileForm) {
				TdVisitorInfoMobileForm localForm = (TdVisitorInfoMobileForm) visitor;
				visitorId = localForm.getVisitorId();
			} else if (visitor instanceof WxVisitorDialogForm) {
				WxVisitorDialogForm localForm = (WxVisitorDialogForm) visitor;
				visitorId = localForm.getWxId();
			} else if (visitor instanceof SdkTdVisitorInfoForm) {
				SdkTdVisitorInfoForm localForm = (SdkTdVisitorInfoForm) visitor;
				visitorId = localForm.getVisitorId();
			}
			if (StringUtil.isEmpty(visitorId)) {
				continue;
			}
			if (filterKeys.contains(visitorId)) {
				continue;
			}
			Long recId = getMemoryService().getVisitorRecId(visitorId);
			if (recId != null) {
				TdVisitorInfoMobileForm tfm = getMemoryService().getMobileVisitor(recId);
				if (tfm != null) {
					visitor.setBaseVisitorName(tfm.getVisitorName());
				}
			}
			// Saved visitors not active for this agent lose their agent and get status 6 before
			// being appended, as in reloadVisitorList.
			visitor.setBaseCurCsId(null);
			visitor.setBaseCurStatus(6);
			if (visitor instanceof TdVisitorInfoMobileForm) {
				this.addTdVisitor((TdVisitorInfoMobileForm) visitor, true, false);
			} else if (visitor instanceof WxVisitorDialogForm) {
				this.addWxVisitor((WxVisitorDialogForm) visitor, true, false);
			} else if (visitor instanceof SdkTdVisitorInfoForm) {
				this.addSdkVisitor((SdkTdVisitorInfoForm) visitor, true, false);
			}
			filterList.add(visitor);
		}
		// One save and one refresh finish the rebuild, since the append path does not notify.
		saveVisitorList(); // 更新缓存
		this.notifyDataChanged(); // 更新对话列表
	}

}
