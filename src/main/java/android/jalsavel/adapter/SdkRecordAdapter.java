package android.jalsavel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.jalsavel.R;
import android.jalsavel.VoicePlayer;
import android.jalsavel.chat.DialogController;
import android.jalsavel.chat.ServiceManager;
import android.jalsavel.dialog.FrameDialog;
import android.jalsavel.localdb.dialog.ChatSession;
import android.jalsavel.model.SdkDialogItem;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.HtmlImageGetter;
import android.jalsavel.util.HtmlUtils;
import android.jalsavel.util.MessageUtil;
import android.jalsavel.zap.activity.KSShowPhotoActivity;
import android.jalsavel.zap.customui.SdkMessageMenuDialog;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.sdk.SdkTdDialogRecordForm;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * SDK（APP）访客的对话记录列表（SdkDialogPageList 用）：访客、客服、系统三种气泡，图片显示缩略图（点开大图），
 * 语音点击播放，长按打开消息菜单（复制、拨号、重发）。
 * 可以只显示含某些文字的记录（setFilterText），并把关键字标出来（setQuery / highlightText）。
 */
public class SdkRecordAdapter extends BaseAdapter {

	/** 记录类型：访客 / 客服 / 系统 */
	private static final int REC_VISITOR = 1;
	private static final int REC_SYSTEM = 3;
	/** 本地消息状态：发送中 */
	private static final int LOCAL_SENDING = 10;
	/** 发送中超过这个时长（毫秒）还没有回执，显示重发按钮 */
	private static final long RESEND_AFTER = 15000L;
	/** 两条消息相隔超过这个时长（毫秒）时，在后一条上面显示时间 */
	private static final long TIME_LABEL_GAP = 5 * 60 * 1000L;

	private static final int VIEW_HE = 0;
	private static final int VIEW_HE_IMG = 1;
	private static final int VIEW_ME = 2;
	private static final int VIEW_ME_IMG = 3;
	private static final int VIEW_SYS = 4;

	private final Context context;
	private final LayoutInflater inflater;
	/** 全部记录（调用方的列表，按时间先后） */
	private final List<SdkTdDialogRecordForm> records;
	/** 当前显示的记录（有过滤文字时为其中一部分） */
	private List<SdkTdDialogRecordForm> shownRecords;
	private final SdkDialogItem dialogItem;
	/** true 为聊天窗口（可长按、可重发），false 为只读的记录浏览 */
	private final boolean normal;

	/** 要标出的关键字 */
	private String query;
	/** 过滤文字（空白或逗号分开的几段，含其中任一段的记录显示） */
	private String filterText;
	/** 被定位的一行（搜索结果），-1 为没有 */
	private int highlightPosition = -1;

	/** 重发过的消息：本地ID → 重发时间，按它重新计算是否超时 */
	private final Map<String, Long> resendTimes = new HashMap<String, Long>();

	private VoicePlayer voicePlayer;
	private final DisplayImageOptions imageOptions;
	private final int textSize;

	public SdkRecordAdapter(Context context, List<SdkTdDialogRecordForm> records, SdkDialogItem dialogItem, boolean normal) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.records = records != null ? records : new ArrayList<SdkTdDialogRecordForm>();
		this.shownRecords = this.records;
		this.dialogItem = dialogItem;
		this.normal = normal;
		this.imageOptions = AppUtil.createImageOptions(R.drawable.placeholder_image);
		this.textSize = AppUtil.getWordSize(context);
	}

	// ------------------------------------------------------------------ 数据

	/**
	 * 加一条新记录到末尾；本地ID相同的记录（自己发出的消息收到回执）替换原来那条
	 */
	public void addRecord(SdkTdDialogRecordForm record) {
		if (record == null) {
			return;
		}
		String localId = record.getLocalId();
		boolean replaced = false;
		if (CommonUtil.isNotEmpty(localId)) {
			for (int i = 0; i < records.size(); i++) {
				if (localId.equals(records.get(i).getLocalId())) {
					records.set(i, record);
					replaced = true;
					break;
				}
			}
		}
		if (!replaced) {
			records.add(record);
		}
		applyFilter();
		notifyDataSetChanged();
	}

	/**
	 * 加入更早的一批记录（下拉加载），放在最前面
	 */
	public void addRecords(List<SdkTdDialogRecordForm> older) {
		if (older == null || older.isEmpty()) {
			return;
		}
		records.addAll(0, older);
		if (highlightPosition >= 0) {
			highlightPosition += older.size();
		}
		applyFilter();
		notifyDataSetChanged();
	}

	/**
	 * 标出关键字（不区分大小写），空值取消
	 */
	public void setQuery(String query) {
		this.query = CommonUtil.isEmpty(query) ? null : query.trim();
		notifyDataSetChanged();
	}

	/**
	 * 只显示含过滤文字的记录，空值显示全部
	 */
	public void setFilterText(String filterTexts) {
		this.filterText = CommonUtil.isEmpty(filterTexts) ? null : filterTexts.trim();
		highlightPosition = -1;
		applyFilter();
		notifyDataSetChanged();
	}

	/**
	 * 定位到搜索结果：标出关键字，并把第 position 行（当前显示的行号）的底色标出
	 */
	public void highlightText(String searchText, int position) {
		this.query = CommonUtil.isEmpty(searchText) ? null : searchText.trim();
		this.highlightPosition = position;
		notifyDataSetChanged();
	}

	/** 播放语音用的播放器（整个列表共用一个） */
	public VoicePlayer getVoicePlayer() {
		if (voicePlayer == null) {
			voicePlayer = new VoicePlayer(context);
		}
		return voicePlayer;
	}

	private void applyFilter() {
		if (filterText == null) {
			shownRecords = records;
			return;
		}
		String[] parts = filterText.toLowerCase(Locale.ROOT).split("[\\s,，]+");
		List<SdkTdDialogRecordForm> matched = new ArrayList<SdkTdDialogRecordForm>();
		for (SdkTdDialogRecordForm record : records) {
			String text = plainText(record).toLowerCase(Locale.ROOT);
			for (String part : parts) {
				if (part.length() > 0 && text.contains(part)) {
					matched.add(record);
					break;
				}
			}
		}
		shownRecords = matched;
	}

	// ------------------------------------------------------------------ BaseAdapter

	@Override
	public int getCount() {
		return shownRecords.size();
	}

	@Override
	public Object getItem(int position) {
		if (position < 0 || position >= shownRecords.size()) {
			return null;
		}
		return shownRecords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 5;
	}

	@Override
	public int getItemViewType(int position) {
		SdkTdDialogRecordForm record = shownRecords.get(position);
		int recType = CommonUtil.intValueOfObject(record.getRecType());
		boolean image = isImage(record);
		if (recType == REC_SYSTEM) {
			return VIEW_SYS;
		} else if (recType == REC_VISITOR) {
			return image ? VIEW_HE_IMG : VIEW_HE;
		}
		return image ? VIEW_ME_IMG : VIEW_ME;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);
		View row = convertView;
		if (row == null) {
			row = inflater.inflate(layoutOf(viewType), parent, false);
		}
		final SdkTdDialogRecordForm record = shownRecords.get(position);
		try {
			bindTime(row, position, record);
			bindName(row, viewType, record);
			bindIcon(row, viewType);
			bindStatus(row, record);
			if (viewType == VIEW_HE_IMG || viewType == VIEW_ME_IMG) {
				bindImage(row, record);
			} else {
				bindText(row, viewType, record);
			}
			View messageLayout = row.findViewById(R.id.messageLayout);
			if (messageLayout != null) {
				messageLayout.setOnLongClickListener(normal ? new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						showMenu(record);
						return true;
					}
				} : null);
				messageLayout.setLongClickable(normal);
			}
			row.setBackgroundColor(position == highlightPosition ? Color.argb(0x40, 0xFF, 0xCC, 0x00) : Color.TRANSPARENT);
		} catch (Throwable e) {
			CommonUtil.logError("显示SDK对话记录出错", e);
		}
		return row;
	}

	private int layoutOf(int viewType) {
		switch (viewType) {
			case VIEW_HE_IMG:
				return R.layout.zap_ol_messagehe_img;
			case VIEW_ME:
				return R.layout.zap_ol_messageme;
			case VIEW_ME_IMG:
				return R.layout.zap_ol_messageme_img;
			case VIEW_SYS:
				return R.layout.zap_ol_messagesys;
			default:
				return R.layout.zap_ol_messagehe;
		}
	}

	// ------------------------------------------------------------------ 各部分

	/** 第一条，以及与上一条相隔较久的记录，上面显示时间 */
	private void bindTime(View row, int position, SdkTdDialogRecordForm record) {
		TextView timeView = (TextView) row.findViewById(R.id.messageTimes);
		if (timeView == null) {
			return;
		}
		Date time = record.getAddTime();
		Date previous = position > 0 ? shownRecords.get(position - 1).getAddTime() : null;
		boolean show = time != null && (previous == null || time.getTime() - previous.getTime() > TIME_LABEL_GAP);
		if (show) {
			timeView.setVisibility(View.VISIBLE);
			timeView.setText(CommonUtil.friendlyDateLabel(time));
		} else {
			timeView.setVisibility(View.GONE);
		}
	}

	/** 访客消息显示访客名；客服消息是我发的不显示名字，同事发的显示同事名 */
	private void bindName(View row, int viewType, SdkTdDialogRecordForm record) {
		TextView nameView = (TextView) row.findViewById(R.id.messagedetail_row_name);
		if (nameView == null) {
			return;
		}
		String name;
		if (viewType == VIEW_HE || viewType == VIEW_HE_IMG) {
			name = CommonUtil.toStr(record.getSenderName());
			if (CommonUtil.isEmpty(name) && dialogItem != null) {
				name = CommonUtil.toStr(dialogItem.getName());
			}
		} else {
			Integer senderId = CommonUtil.toInteger(record.getSenderId());
			if (senderId == null) {
				// 本地库读出的记录没有发送人ID，客服消息的发送人就是当时接待的客服
				senderId = record.getCurCsId();
			}
			PcCustomerInfo me = session() != null ? session().getCurrentCustomer() : null;
			if (senderId != null && me != null && senderId.equals(me.getCustomerId())) {
				name = "";
			} else {
				name = senderId != null ? CommonUtil.toStr(CommonUtil.getDisplayName(senderId)) : "";
				if (CommonUtil.isEmpty(name)) {
					name = CommonUtil.toStr(record.getSenderName());
				}
			}
		}
		nameView.setVisibility(CommonUtil.isEmpty(name) ? View.GONE : View.VISIBLE);
		nameView.setText(name);
	}

	/** 访客头像：应用图标 */
	private void bindIcon(View row, int viewType) {
		if (viewType != VIEW_HE && viewType != VIEW_HE_IMG) {
			return;
		}
		ImageView iconView = (ImageView) row.findViewById(R.id.visitor_row_icon);
		if (iconView == null || dialogItem == null) {
			return;
		}
		if (CommonUtil.isNotEmpty(dialogItem.getIcon())) {
			ImageLoader.getInstance().displayImage(dialogItem.getIcon(), iconView, AppUtil.createImageOptions(R.drawable.sdk_placeholder));
		} else if (dialogItem.getIconRes() != 0) {
			iconView.setImageResource(dialogItem.getIconRes());
		}
	}

	/** 自己发出、还没有回执的消息：先转圈，过一会还没有回执时显示重发按钮 */
	private void bindStatus(View row, final SdkTdDialogRecordForm record) {
		ProgressBar progressBar = (ProgressBar) row.findViewById(R.id.progressBar);
		ImageButton resendButton = (ImageButton) row.findViewById(R.id.resend);
		View readView = row.findViewById(R.id.isRead);
		if (readView != null) {
			readView.setVisibility(View.GONE);
		}
		View uploadView = row.findViewById(R.id.uploadImg);
		if (uploadView != null) {
			uploadView.setVisibility(View.GONE);
		}
		boolean sending = CommonUtil.isNotEmpty(record.getLocalId()) && CommonUtil.intValueOfObject(record.getLocalStatus()) == LOCAL_SENDING;
		long sentAt = record.getAddTime() != null ? record.getAddTime().getTime() : 0L;
		Long resentAt = sending ? resendTimes.get(record.getLocalId()) : null;
		if (resentAt != null && resentAt.longValue() > sentAt) {
			sentAt = resentAt.longValue();
		}
		boolean overdue = sending && sentAt > 0L && System.currentTimeMillis() - sentAt > RESEND_AFTER;
		if (progressBar != null) {
			progressBar.setVisibility(sending && !overdue ? View.VISIBLE : View.GONE);
		}
		if (resendButton != null) {
			if (normal && overdue) {
				resendButton.setVisibility(View.VISIBLE);
				resendButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmResend(record);
					}
				});
			} else {
				resendButton.setVisibility(View.GONE);
				resendButton.setOnClickListener(null);
			}
		}
	}

	private void confirmResend(final SdkTdDialogRecordForm record) {
		new FrameDialog(context, "重新发送", "确认重发此消息") {
			@Override
			public void onOkClick() {
				super.onOkClick();
				ChatSession cs = session();
				DialogController.getInstance().resendSdkMessage(cs != null ? cs.getSdkVisitor(record.getRecId()) : null,
						record.getAddTime(), record.getRecContent(), record.getLocalId());
				// 重发后重新等待回执
				resendTimes.put(record.getLocalId(), Long.valueOf(System.currentTimeMillis()));
				notifyDataSetChanged();
			}
		};
	}

	/** 图片消息：缩略图，点开看大图（本对话的全部图片，可左右翻） */
	private void bindImage(View row, SdkTdDialogRecordForm record) {
		ImageView imageView = (ImageView) row.findViewById(R.id.messagedetail_row_image);
		View progressView = row.findViewById(R.id.messagedetail_row_progressview);
		if (progressView != null) {
			progressView.setVisibility(View.GONE);
		}
		if (imageView == null) {
			return;
		}
		final String url = imageUrl(record);
		String uri = url;
		if (url.startsWith("/")) {
			// 刚选好、还在上传的本地图片
			uri = "file://" + url;
		} else if (url.startsWith("http")) {
			// 服务器按 size 参数给缩略图
			uri = url + (url.contains("?") ? "&" : "?") + "size=200x200";
		}
		ImageLoader.getInstance().displayImage(uri, imageView, imageOptions);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPhotos(url);
			}
		});
	}

	private void openPhotos(String url) {
		ArrayList<String[]> images = new ArrayList<String[]>();
		int index = 0;
		for (SdkTdDialogRecordForm r : shownRecords) {
			if (!isImage(r)) {
				continue;
			}
			String u = imageUrl(r);
			if (u.equals(url)) {
				index = images.size();
			}
			images.add(new String[] { u, CommonUtil.toStr(r.getSenderName()), CommonUtil.formatDateTime(r.getAddTime()) });
		}
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("content", images);
		data.put("curIndex", Integer.valueOf(index));
		AppUtil.startActivityWithData(context, data, KSShowPhotoActivity.class);
	}

	/** 文字（含表情、链接）；语音消息显示 [语音]，点击播放 */
	private void bindText(View row, int viewType, final SdkTdDialogRecordForm record) {
		final TextView textView = (TextView) row.findViewById(R.id.messagedetail_row_text);
		if (textView == null) {
			return;
		}
		textView.setTextSize(textSize);
		View playButton = row.findViewById(R.id.vClick);
		if (playButton != null) {
			playButton.setVisibility(View.GONE);
		}
		int recType = CommonUtil.intValueOfObject(record.getRecType());
		String content = CommonUtil.toStr(record.getRecContent());
		String msgType = HtmlUtils.getSdkMsgType(content, recType);
		final View messageLayout = row.findViewById(R.id.messageLayout);

		if ("voice".equalsIgnoreCase(msgType) && CommonUtil.isNotEmpty(HtmlUtils.getVoicePath(content))) {
			final String voicePath = HtmlUtils.getVoicePath(content);
			final int mode = viewType == VIEW_ME ? 2 : 1;
			textView.setText("[语音]");
			textView.setMovementMethod(null);
			if (messageLayout != null) {
				messageLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getVoicePlayer().play(mode, textView, voicePath, "[语音]");
					}
				});
			}
			return;
		}
		if (messageLayout != null) {
			messageLayout.setOnClickListener(null);
		}

		Spanned spanned;
		if (recType == 5) {
			// 机器人问题列表等，按纯文字显示
			spanned = new SpannableStringBuilder(HtmlUtils.toPlainText(content));
		} else {
			String html = MessageUtil.formatContent(content, Integer.valueOf(recType), record.getAddTime());
			html = HtmlUtils.parseLinks(html, textView)[1];
			LinearLayout container = row instanceof LinearLayout ? (LinearLayout) row : null;
			spanned = Html.fromHtml(html, new HtmlImageGetter(textView, context, container), null);
		}
		textView.setText(markQuery(spanned));
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/** 关键字加底色 */
	private CharSequence markQuery(Spanned spanned) {
		if (query == null) {
			return trimEnd(spanned);
		}
		SpannableStringBuilder sb = new SpannableStringBuilder(trimEnd(spanned));
		String text = sb.toString().toLowerCase(Locale.ROOT);
		String key = query.toLowerCase(Locale.ROOT);
		int from = 0;
		int at;
		while ((at = text.indexOf(key, from)) >= 0) {
			sb.setSpan(new BackgroundColorSpan(Color.YELLOW), at, at + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			from = at + key.length();
		}
		return sb;
	}

	/** Html.fromHtml 在块级标签后留下的换行去掉 */
	private static CharSequence trimEnd(CharSequence s) {
		int end = s.length();
		while (end > 0 && Character.isWhitespace(s.charAt(end - 1))) {
			end--;
		}
		return s.subSequence(0, end);
	}

	private void showMenu(SdkTdDialogRecordForm record) {
		String title = dialogItem != null ? CommonUtil.toStr(dialogItem.getName()) : "";
		new SdkMessageMenuDialog(context, record, title, null).show();
	}

	// ------------------------------------------------------------------ 工具

	private static boolean isImage(SdkTdDialogRecordForm record) {
		String content = record.getRecContent();
		return "image".equalsIgnoreCase(HtmlUtils.getSdkMsgType(content, record.getRecType()))
				&& CommonUtil.isNotEmpty(imageUrl(record));
	}

	/** 图片消息的图片地址（JSON 或 HTML 内容都可以），没有时为空串 */
	private static String imageUrl(SdkTdDialogRecordForm record) {
		String html = MessageUtil.formatContent(record.getRecContent(), record.getRecType(), record.getAddTime());
		return CommonUtil.toStr(HtmlUtils.getImagePath(html));
	}

	/** 用来过滤的纯文字 */
	private static String plainText(SdkTdDialogRecordForm record) {
		return HtmlUtils.toPlainText(MessageUtil.formatContent(record.getRecContent(), record.getRecType(), record.getAddTime()));
	}

	private static ChatSession session() {
		return ServiceManager.getInstance().getSyncService();
	}
}
