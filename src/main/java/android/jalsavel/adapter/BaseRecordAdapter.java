package android.jalsavel.adapter;

import android.comm.util.SharedPrefsUtil;
import android.content.Context;
import android.content.Intent;
import android.jalsavel.R;
import android.jalsavel.VoicePlayer;
import android.jalsavel.chat.ServiceManager;
import android.jalsavel.dialog.MessageDialog;
import android.jalsavel.localdb.dialog.ChatSession;
import android.jalsavel.task.ImageDownloadTask;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.HtmlImageGetter;
import android.jalsavel.util.HtmlUtils;
import android.jalsavel.util.StorageUtil;
import android.jalsavel.zap.activity.KSShowPhotoActivity;
import android.jalsavel.zap.activity.PcCustomerInfoActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jalsavel.web.form.individual.PcCustomerInfo;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 聊天记录列表（微信、APP、在线历史）共用的适配器。
 * <p>
 * 每条记录按类型选布局：1 访客（zap_ol_messagehe），2、5、7 客服（zap_ol_messageme），3 系统消息
 * （zap_ol_messagesys），图片消息用 *_img 布局。与上一条显示了时间的记录相隔一分钟以上时显示时间标签。
 * 文字消息按 HTML 显示（表情为本地图片，网址可点），图片显示缩略图、点开看大图，语音点击播放。
 * 本地状态 10（发送中）的消息发出后 10 秒内显示进度，之后显示重发按钮。
 * <p>
 * 可以按文字筛选（只显示含该文字的记录）和高亮关键字。列表按引用保存，调用方改了列表后调用
 * refreshData 再 notifyDataSetChanged。
 *
 * @param <T> 记录类型
 */
public abstract class BaseRecordAdapter<T> extends BaseAdapter implements View.OnClickListener {

	/** 本地状态：发送中（未确认） */
	protected static final int LOCAL_PENDING = 10;
	/** 本地状态：发送失败 */
	protected static final int LOCAL_FAILED = 11;

	private static final long SENDING_MILLIS = 10 * 1000L;
	private static final long LABEL_GAP_MILLIS = 60 * 1000L;
	private static final int KEYWORD_COLOR = 0xFFFFE082;
	private static final int FOCUS_COLOR = 0xFFFFB300;

	protected final Context context;
	protected final List<T> records;
	/** 头像是否可点（历史记录里为 false） */
	protected final boolean clickable;
	private final LayoutInflater inflater;
	private final int textSize;
	private final int imgDownMode;

	/** 当前显示的记录在 records 中的位置（按筛选文字过滤后） */
	private final List<Integer> visible = new ArrayList<Integer>();
	/** 显示位置 → 时间标签 */
	private final Map<Integer, String> timeLabels = new HashMap<Integer, String>();
	/** 发送中（本地状态 10）的记录，按本地ID */
	private final Map<Object, T> pendingRecords = new HashMap<Object, T>();
	/** 刚发出、还在等待确认的本地ID（显示进度条） */
	private final Set<Object> sendingIds = new HashSet<Object>();

	private String filterText;
	private String keyword;
	/** 重点高亮的记录（显示位置），-1 为没有 */
	private int focusPosition = -1;

	private VoicePlayer voicePlayer;
	private ChatSession session;
	private PcCustomerInfo myInfo;

	protected BaseRecordAdapter(Context context, List<T> records, boolean clickable) {
		this.context = context;
		this.records = records != null ? records : new ArrayList<T>();
		this.clickable = clickable;
		this.inflater = LayoutInflater.from(context);
		this.textSize = AppUtil.getWordSize(context);
		this.imgDownMode = SharedPrefsUtil.getValue(context, "img_downMode", 2);
		rebuild();
	}

	// ------------------------------------------------------------------ 记录的字段（子类实现）

	/** 记录类型：1 访客，2 客服，3 系统，5 机器人，7 客服（其它端） */
	protected abstract int getRecType(T record);

	/** 原始内容 */
	protected abstract String getContent(T record);

	protected abstract Date getTime(T record);

	/** 记录上的发送人名称 */
	protected abstract String getSenderName(T record);

	/** 发送消息的客服ID，访客和系统消息为 null */
	protected abstract Integer getCustomerId(T record);

	/** 本地消息ID，不是本机发出的为 null */
	protected abstract Object getLocalId(T record);

	protected abstract Integer getLocalStatus(T record);

	protected abstract void setLocalStatus(T record, Integer status);

	/** 消息类型：text、image、voice、video…… */
	protected abstract String getMsgType(T record);

	/** 显示用 HTML（表情为本地资源图片） */
	protected abstract String getDisplayHtml(T record);

	/**
	 * 重发一条发送中的消息。只有本机发出、本地状态为 10 的记录才会显示重发按钮；
	 * 历史记录没有本地ID，不会走到这里。
	 */
	protected void resendRecord(T record) {
		CommonUtil.logInfo("msg", "此类记录不能重发");
	}

	/** 点了访客头像 */
	protected abstract void openVisitorInfo();

	/** 访客头像地址和占位图，没有头像时返回 null */
	protected String getVisitorIcon() {
		return null;
	}

	protected int getVisitorPlaceholder() {
		return R.drawable.type_normal;
	}

	/** 访客的名称（访客消息没有发送人名称时显示） */
	protected String getVisitorName() {
		return "";
	}

	/** 显示在时间标签位置的额外说明（例如会话分隔），没有时为 null */
	protected String getExtraLabel(int recordIndex) {
		return null;
	}

	/** 图片消息的图片地址 */
	protected String getImageUrl(T record) {
		return HtmlUtils.getImagePath(getDisplayHtml(record));
	}

	/** 语音消息的语音地址，没有时为空串 */
	protected String getVoiceUrl(T record) {
		return HtmlUtils.getVoicePath(getContent(record));
	}

	/** 用于筛选和搜索的纯文本 */
	protected String getPlainText(T record) {
		return HtmlUtils.toPlainText(getDisplayHtml(record), false) + " " + CommonUtil.toStr(getSenderName(record));
	}

	// ------------------------------------------------------------------ 数据

	/**
	 * 列表内容变了（调用方直接改了列表）：重新收集发送中的记录、筛选和时间标签。
	 */
	public void refreshData() {
		rebuild();
	}

	/**
	 * 追加一条记录；本地ID相同的记录已在列表里时替换它（例如发送确认后的记录）。
	 */
	public void addRecord(T record) {
		if (record == null) {
			return;
		}
		Object localId = getLocalId(record);
		int index = indexOfLocalId(localId);
		if (index >= 0) {
			records.set(index, record);
		} else {
			records.add(record);
		}
		if (isPending(record)) {
			pendingRecords.put(localId, record);
			markSending(localId);
		} else if (localId != null) {
			pendingRecords.remove(localId);
			sendingIds.remove(localId);
		}
		rebuild();
		notifyDataSetChanged();
	}

	/**
	 * 在最前面插入更早的记录（下拉加载）。
	 */
	public void addRecords(List<T> older) {
		if (older == null || older.isEmpty()) {
			return;
		}
		records.addAll(0, older);
		rebuild();
		notifyDataSetChanged();
	}

	/**
	 * 更新本地ID（或记录ID）为 num 的记录的本地状态；不再是发送中时去掉进度和重发按钮。
	 */
	public void updateStatus(String num, int status) {
		if (CommonUtil.isEmpty(num)) {
			return;
		}
		for (T record : records) {
			Object localId = getLocalId(record);
			if (localId != null && num.equals(localId.toString())) {
				setLocalStatus(record, status);
				if (status == LOCAL_PENDING) {
					pendingRecords.put(localId, record);
				} else {
					pendingRecords.remove(localId);
					sendingIds.remove(localId);
				}
			}
		}
		notifyDataSetChanged();
	}

	/** 只显示内容（或发送人）含 text 的记录；空为全部 */
	protected void applyFilter(String text) {
		this.filterText = CommonUtil.isEmpty(text) ? null : text.trim();
		focusPosition = -1;
		rebuild();
		notifyDataSetChanged();
	}

	/** 高亮内容里的 text；空为不高亮 */
	protected void applyKeyword(String text) {
		this.keyword = CommonUtil.isEmpty(text) ? null : text;
		if (keyword == null) {
			focusPosition = -1;
		}
		notifyDataSetChanged();
	}

	/** 高亮 text，并把显示位置 position 的记录作为当前的一条突出显示 */
	protected void applyFocus(String text, int position) {
		this.keyword = CommonUtil.isEmpty(text) ? null : text;
		this.focusPosition = keyword == null ? -1 : position;
		notifyDataSetChanged();
	}

	public VoicePlayer getVoicePlayer() {
		return voicePlayer;
	}

	private void rebuild() {
		for (T record : records) {
			if (isPending(record)) {
				pendingRecords.put(getLocalId(record), record);
			}
		}
		visible.clear();
		String filter = filterText == null ? null : filterText.toLowerCase(Locale.ROOT);
		for (int i = 0; i < records.size(); i++) {
			if (filter == null || getPlainText(records.get(i)).toLowerCase(Locale.ROOT).contains(filter)) {
				visible.add(i);
			}
		}
		timeLabels.clear();
		Date labelTime = null;
		for (int pos = 0; pos < visible.size(); pos++) {
			Date time = getTime(records.get(visible.get(pos)));
			if (time == null) {
				continue;
			}
			if (labelTime == null || Math.abs(time.getTime() - labelTime.getTime()) >= LABEL_GAP_MILLIS) {
				timeLabels.put(pos, formatTime(time));
				labelTime = time;
			}
		}
	}

	private boolean isPending(T record) {
		Object localId = getLocalId(record);
		Integer status = getLocalStatus(record);
		return localId != null && !"0".equals(localId.toString()) && status != null && status == LOCAL_PENDING;
	}

	private int indexOfLocalId(Object localId) {
		if (localId == null || "0".equals(localId.toString())) {
			return -1;
		}
		for (int i = 0; i < records.size(); i++) {
			if (localId.equals(getLocalId(records.get(i)))) {
				return i;
			}
		}
		return -1;
	}

	/** 发出后 10 秒内显示进度，之后还没确认的显示重发按钮 */
	private void markSending(final Object localId) {
		sendingIds.add(localId);
		new android.os.Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				sendingIds.remove(localId);
				if (pendingRecords.containsKey(localId)) {
					notifyDataSetChanged();
				}
			}
		}, SENDING_MILLIS);
	}

	// ------------------------------------------------------------------ Adapter

	@Override
	public int getCount() {
		return visible.size();
	}

	/**
	 * 显示位置上的记录，没有记录时为 null，超出末尾时为最后一条。
	 */
	@Override
	public Object getItem(int position) {
		if (visible.isEmpty() || position < 0) {
			return null;
		}
		int pos = Math.min(position, visible.size() - 1);
		return records.get(visible.get(pos));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 每行按记录新建（行的布局随消息类型变），不复用 convertView。
	 */
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final LinearLayout row = new LinearLayout(context);
		try {
			final T record = records.get(visible.get(position));
			final int recType = getRecType(record);
			final String msgType = recType == 3 ? "text" : CommonUtil.toStr(getMsgType(record));
			boolean isImage = "image".equalsIgnoreCase(msgType) && CommonUtil.isNotEmpty(getImageUrl(record));
			int layoutId;
			int nameColor;
			if (recType == 1) {
				layoutId = isImage ? R.layout.zap_ol_messagehe_img : R.layout.zap_ol_messagehe;
				nameColor = R.color.gray;
			} else if (recType == 3) {
				layoutId = R.layout.zap_ol_messagesys;
				nameColor = R.color.white;
			} else {
				layoutId = isImage ? R.layout.zap_ol_messageme_img : R.layout.zap_ol_messageme;
				nameColor = R.color.gray7;
			}
			inflater.inflate(layoutId, row, true);

			bindTimeLabel(row, position);
			bindSendState(row, record);
			bindName(row, record, recType, nameColor);
			bindIcons(row, record, recType);

			View.OnLongClickListener longClick = new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return forwardLongClick(parent, row, position);
				}
			};
			LinearLayout messageLayout = (LinearLayout) row.findViewById(R.id.messageLayout);
			if (messageLayout != null) {
				messageLayout.setOnLongClickListener(longClick);
				if (position == focusPosition) {
					messageLayout.setBackgroundColor(FOCUS_COLOR);
				}
			}
			TextView contentText = (TextView) row.findViewById(R.id.messagedetail_row_text);
			if (contentText != null) {
				contentText.setTextSize(textSize);
				contentText.setOnLongClickListener(longClick);
			}

			if (isImage) {
				bindImage(row, record);
			} else if ("voice".equalsIgnoreCase(msgType) && CommonUtil.isNotEmpty(getVoiceUrl(record))) {
				bindVoice(row, messageLayout, contentText, record, recType);
			} else if (contentText != null) {
				bindText(row, contentText, record, recType);
			}
			ImageView uploadIcon = (ImageView) row.findViewById(R.id.uploadImg);
			if (uploadIcon != null) {
				uploadIcon.setVisibility(View.GONE);
			}
		} catch (Throwable e) {
			CommonUtil.logError("显示聊天记录 getView", e);
		}
		return row;
	}

	/** 行里的长按交给列表的长按监听（行内控件会吃掉列表自己的长按） */
	private boolean forwardLongClick(ViewGroup parent, View row, int position) {
		if (parent instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) parent;
			AdapterView.OnItemLongClickListener listener = list.getOnItemLongClickListener();
			if (listener != null) {
				int headers = list instanceof android.widget.ListView ? ((android.widget.ListView) list).getHeaderViewsCount() : 0;
				return listener.onItemLongClick(list, row, position + headers, position);
			}
		}
		return false;
	}

	private void bindTimeLabel(View row, int position) {
		TextView timeView = (TextView) row.findViewById(R.id.messageTimes);
		if (timeView == null) {
			return;
		}
		String label = timeLabels.get(position);
		String extra = getExtraLabel(visible.get(position));
		if (CommonUtil.isNotEmpty(extra)) {
			label = CommonUtil.isEmpty(label) ? extra : extra + "  " + label;
		}
		if (CommonUtil.isEmpty(label)) {
			timeView.setVisibility(View.GONE);
		} else {
			timeView.setVisibility(View.VISIBLE);
			timeView.setText(label);
		}
	}

	/** 发送中显示进度，超过 10 秒未确认显示重发按钮 */
	private void bindSendState(View row, T record) {
		ImageButton resendButton = (ImageButton) row.findViewById(R.id.resend);
		ProgressBar progressBar = (ProgressBar) row.findViewById(R.id.progressBar);
		Object localId = getLocalId(record);
		boolean pending = isPending(record);
		boolean sending = pending && sendingIds.contains(localId);
		if (progressBar != null) {
			progressBar.setVisibility(sending ? View.VISIBLE : View.GONE);
		}
		if (resendButton != null) {
			if (pending && !sending) {
				resendButton.setVisibility(View.VISIBLE);
				resendButton.setTag(record);
				resendButton.setOnClickListener(this);
			} else {
				resendButton.setVisibility(View.GONE);
			}
		}
	}

	private void bindName(View row, T record, int recType, int nameColor) {
		TextView nameView = (TextView) row.findViewById(R.id.messagedetail_row_name);
		if (nameView == null) {
			return;
		}
		String name = CommonUtil.toStr(getSenderName(record));
		Integer customerId = getCustomerId(record);
		if (recType == 1) {
			if (CommonUtil.isEmpty(name)) {
				name = CommonUtil.toStr(getVisitorName());
			}
		} else if (customerId != null && customerId != 0 && recType != 5) {
			if (customerId.equals(getMyCustomerId())) {
				// 自己发的消息不显示名字
				name = "";
			} else if (getSession() != null && getSession().getCustomerById(customerId) != null) {
				name = CommonUtil.getDisplayName(customerId);
			}
		}
		if (CommonUtil.isEmpty(name)) {
			nameView.setVisibility(View.GONE);
		} else {
			nameView.setVisibility(View.VISIBLE);
			nameView.setTextColor(context.getResources().getColor(nameColor));
			nameView.setText(name);
		}
	}

	private void bindIcons(View row, T record, int recType) {
		ImageView visitorIcon = (ImageView) row.findViewById(R.id.visitor_row_icon);
		if (visitorIcon != null) {
			String iconUrl = getVisitorIcon();
			if (CommonUtil.isNotEmpty(iconUrl)) {
				ImageLoader.getInstance().displayImage(iconUrl, visitorIcon, AppUtil.createImageOptions(getVisitorPlaceholder()));
			}
			if (clickable) {
				visitorIcon.setOnClickListener(this);
			}
		}
		View customerIcon = row.findViewById(R.id.customer_row_icon);
		Integer customerId = getCustomerId(record);
		if (customerIcon != null && clickable && customerId != null && customerId != 0 && recType == 2) {
			customerIcon.setTag(customerId);
			customerIcon.setOnClickListener(this);
		}
	}

	private void bindText(View row, TextView contentText, T record, int recType) {
		String html = getDisplayHtml(record);
		if (recType == 3) {
			html = CommonUtil.replaceMessageTags(html, getCustomerId(record) != null ? getCustomerId(record).toString() : null);
		}
		String[] links = HtmlUtils.parseLinks(html, contentText);
		Spanned spanned = Html.fromHtml(links[1], new HtmlImageGetter(contentText, context, (LinearLayout) row), null);
		CharSequence text = HtmlImageGetter.trimTrailingWhitespace(spanned);
		if (CommonUtil.isNotEmpty(links[0])) {
			contentText.setMovementMethod(LinkMovementMethod.getInstance());
		}
		contentText.setText(highlight(text));
	}

	/** 关键字加底色 */
	private CharSequence highlight(CharSequence text) {
		if (keyword == null || text == null) {
			return text;
		}
		String lower = text.toString().toLowerCase(Locale.ROOT);
		String key = keyword.toLowerCase(Locale.ROOT);
		int index = lower.indexOf(key);
		if (index < 0) {
			return text;
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		while (index >= 0) {
			builder.setSpan(new BackgroundColorSpan(KEYWORD_COLOR), index, index + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			index = lower.indexOf(key, index + key.length());
		}
		return builder;
	}

	private void bindVoice(View row, LinearLayout messageLayout, final TextView contentText, T record, final int recType) {
		final String url = getVoiceUrl(record);
		if (contentText != null) {
			contentText.setText(Html.fromHtml("<img src=\"voice_node_playing003\"/>", new HtmlImageGetter(contentText, context, (LinearLayout) row), null));
		}
		View target = messageLayout != null ? messageLayout : contentText;
		if (target != null) {
			target.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (voicePlayer == null) {
						voicePlayer = new VoicePlayer(context);
					}
					voicePlayer.play(recType, contentText, url, "");
				}
			});
		}
		// 本地还没有的语音显示下载标记
		View downloadMark = row.findViewById(R.id.vClick);
		if (downloadMark != null) {
			String fileName = url.substring(url.lastIndexOf('/') + 1);
			downloadMark.setVisibility(new File(StorageUtil.getVideoDir() + fileName).exists() ? View.GONE : View.VISIBLE);
		}
	}

	private void bindImage(View row, T record) {
		final String url = getImageUrl(record);
		ImageView imageView = (ImageView) row.findViewById(R.id.messagedetail_row_image);
		View progressView = row.findViewById(R.id.messagedetail_row_progressview);
		if (progressView != null) {
			progressView.setVisibility(View.GONE);
		}
		if (imageView == null) {
			return;
		}
		File local = new File(url);
		File cached = new File(StorageUtil.cacheFilePath(url));
		if (local.exists()) {
			imageView.setImageBitmap(AppUtil.decodeSampledBitmap(local.getPath(), 200, 200));
		} else if (cached.exists()) {
			imageView.setImageBitmap(AppUtil.decodeSampledBitmap(cached.getPath(), 100, 100));
		} else {
			ImageLoader.getInstance().displayImage(url, imageView, AppUtil.createImageOptions(R.drawable.placeholder_image));
			// 1 总是下载到本地，2 仅 Wi-Fi 下载
			if (imgDownMode == 1 || (imgDownMode == 2 && CommonUtil.isWifiAvailable(context))) {
				new ImageDownloadTask(context, url, StorageUtil.getCacheDir()).execute();
			}
		}
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPhotos(url);
			}
		});
	}

	/** 看大图：所有图片消息，从点的这张开始 */
	private void showPhotos(String url) {
		List<String[]> images = new ArrayList<String[]>();
		int index = 0;
		for (T record : records) {
			if (!"image".equalsIgnoreCase(getMsgType(record))) {
				continue;
			}
			String imageUrl = getImageUrl(record);
			if (CommonUtil.isEmpty(imageUrl)) {
				continue;
			}
			if (imageUrl.equals(url)) {
				index = images.size();
			}
			images.add(new String[]{imageUrl, CommonUtil.toStr(getSenderName(record)), formatTime(getTime(record))});
		}
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("content", images);
		data.put("curIndex", index);
		AppUtil.startActivityWithData(context, data, KSShowPhotoActivity.class);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.visitor_row_icon) {
			openVisitorInfo();
		} else if (id == R.id.customer_row_icon) {
			Integer customerId = CommonUtil.toInteger(v.getTag());
			if (customerId != null && customerId != 0) {
				Intent intent = new Intent(context, PcCustomerInfoActivity.class);
				// 自己的资料不带 customerId
				intent.putExtra("customerId", customerId.equals(getMyCustomerId()) ? null : customerId);
				context.startActivity(intent);
			}
		} else if (id == R.id.resend) {
			final T record = (T) v.getTag();
			if (record == null) {
				return;
			}
			String tip = "image".equalsIgnoreCase(getMsgType(record)) ? "图片发送失败，是否重新发送？" : "消息可能发送失败，是否重新发送？";
			new MessageDialog(context, "重新发送", tip) {
				@Override
				public void onOkClick() {
					super.onOkClick();
					resendRecord(record);
					Object localId = getLocalId(record);
					if (localId != null) {
						markSending(localId);
					}
					notifyDataSetChanged();
				}
			};
		}
	}

	// ------------------------------------------------------------------ 工具

	protected ChatSession getSession() {
		if (session == null) {
			session = ServiceManager.getInstance().getSyncService();
		}
		return session;
	}

	/** 当前登录客服的ID，未登录时为 0 */
	protected Integer getMyCustomerId() {
		if (myInfo == null && getSession() != null) {
			myInfo = getSession().getCurrentCustomer();
		}
		return myInfo != null ? myInfo.getCustomerId() : Integer.valueOf(0);
	}

	/**
	 * 时间标签：今天只显示时间，昨天为“昨天 时间”，今年更早的不显示年份，往年显示完整日期。
	 */
	protected String formatTime(Date date) {
		if (date == null) {
			date = new Date();
		}
		Calendar today = Calendar.getInstance();
		Calendar time = Calendar.getInstance();
		time.setTime(date);
		String text = CommonUtil.formatDateTime(date);
		if (today.get(Calendar.YEAR) == time.get(Calendar.YEAR) && text.length() > 11) {
			int days = today.get(Calendar.DAY_OF_YEAR) - time.get(Calendar.DAY_OF_YEAR);
			if (days > 1) {
				text = text.substring(5);
			} else if (days == 1) {
				text = "昨天" + text.substring(10);
			} else {
				text = text.substring(11);
			}
		}
		return text;
	}
}
