/*
 * Renders a chat transcript of OcHdDialogRecordForm records in a list. Each getView call picks a
 * layout from the record type and the content type parsed by HtmlUtils, inflates it into a new
 * LinearLayout and fills it as a voice, image or rich-text message. A map from position to time
 * label decides which rows show a timestamp. updateTimeLabels rebuilds that map whenever records
 * are set, prepended or added. Clicks open visitor details, voice playback or a photo viewer, and
 * MessageLinkSpan sends link taps to a web page or a phone menu; the adapter edits the list it was
 * given in place.
 */
package android.jalsavel.adapter;

import android.comm.util.SharedPrefsUtil;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.jalsavel.R;
import android.jalsavel.VoicePlayer;
import android.jalsavel.chat.ServiceManager;
import android.jalsavel.model.MobileDialogItem;
import android.jalsavel.localdb.dialog.ChatSession;
import android.jalsavel.task.ImageDownloadTask;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.HtmlUtils;
import android.jalsavel.util.StorageUtil;
import android.jalsavel.activity2013.VisitorListDialogPage;
import android.jalsavel.zap.activity.VisitorDataActivity;
import android.jalsavel.zap.activity.KSShowPhotoActivity;
import android.jalsavel.zap.activity.WebActivity;
import android.jalsavel.zap.customui.MessageMenuDialog;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.onlinecs.OcHdDialogRecordForm;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageListAdapter extends BaseAdapter implements OnClickListener, OnLongClickListener {

	/**
	 * Held by reference: setRecords, prependRecords and addRecord all mutate the list passed to
	 * the constructor.
	 */
	private List<OcHdDialogRecordForm> records;
	private Context context;
	/**
	 * Created on the first voice click and reused for every later one.
	 */
	private VoicePlayer messageDialog;
	LayoutInflater inflater;
	ImageButton resendButton;
	LinearLayout rowLayout;
	LinearLayout messageLayout;
	TextView statusView;
	TextView hintView;
	TextView nameView;
	private Map<String, Object> visitorParams;
	/**
	 * Maps a row position to the formatted time shown above that row; positions without a key show
	 * no time.
	 */
	private Map<Integer, String> timeLabels = null;
	private ChatSession accountInfo;
	private PcCustomerInfo customerInfo;

	/**
	 * Read once from the "img_downMode" preference, default 2: 1 downloads images always, 2 only
	 * when Wi-Fi is available, any other value never.
	 */
	private int imgDownMode;// 图片下载模式

	public MessageListAdapter(Context context, List<OcHdDialogRecordForm> records, Map<String, Object> visitorParams) {
		this.records = records;
		this.context = context;
		this.visitorParams = visitorParams;
		this.timeLabels = new HashMap<Integer, String>();
		inflater = LayoutInflater.from(context);
		imgDownMode = SharedPrefsUtil.getValue(context, "img_downMode", 2);
	}

	public void setRecords(List<OcHdDialogRecordForm> records) {
		// Clears first, so a null argument leaves the list empty.
		this.records.clear();
		if (records != null) {
			this.records.addAll(records);
			updateTimeLabels();
		}
		this.notifyDataSetChanged();
	}

	public void prependRecords(List<OcHdDialogRecordForm> records) {
		// Inserting at the front shifts every position, so the labels must be rebuilt before the
		// view is notified.
		this.records.addAll(0, records);
		updateTimeLabels();
		this.notifyDataSetChanged();
	}

	public void addRecord(OcHdDialogRecordForm record) {
		this.records.add(record);
		updateTimeLabels();
		this.notifyDataSetChanged();
	}

	/**
	 * 显示时，是否显示消息的时间标签
	 */
	public void updateTimeLabels() {
		// Each gap is measured from the last labelled record, not the previous one, because short
		// gaps carry lastDate forward. For times 10:00:00, 10:00:40 and 10:01:10 the first row is
		// labelled, the second (40 s) is not, and the third is, being 70 s after the anchor.
		Date lastDate = null;
		timeLabels.clear();
		int index = 0;
		for (OcHdDialogRecordForm record : records) {
			Date currentDate = record.getAddTime();
			if (lastDate == null) {// 该序号的列表项目需要显示时间标签
				String timeStr = formatTime(currentDate);
				CommonUtil.logInfo("msg", "  add  timeStr:  " + timeStr + " index: " + index);
				timeLabels.put(index, timeStr);
			}
			else if (Math.abs(currentDate.getTime() - lastDate.getTime()) >= 60 * 1000) {// 超过一分钟
				String timeStr = formatTime(currentDate);
				CommonUtil.logInfo("msg", "  add  timeStr:  " + timeStr + "  index: " + index);
				timeLabels.put(index, timeStr);
			}
			else {
				// Keeps the anchor at the last labelled time.
				currentDate = lastDate;
			}

			index++;
			lastDate = currentDate;
		}
	}

	/**
	 * Gathers {url, sender, formatted time} for each image record with a non-empty path, in list
	 * order, for the photo viewer.
	 */
	private List<String[]> collectImages() {

		List<String[]> list = new ArrayList<String[]>();
		for (OcHdDialogRecordForm record : records) {
			String content = record.getRecContent();
			if ("image".equalsIgnoreCase(HtmlUtils.getMsgType(content))) {
				String url = HtmlUtils.getImagePath(content);
				if (CommonUtil.isNotEmpty(url)) {
					list.add(new String[] { url, CommonUtil.toStr(record.getSender()), formatTime(record.getAddTime()) });
				}
			}
		}
		return list;
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		// A position past the end returns the last record instead of throwing; an empty list gives
		// null.
		Object ret = null;
		int messageHeCount = records.size();
		if (messageHeCount < 1) {
			ret = null;
		}
		else if (position >= messageHeCount) {// 获取最后一条记录
			ret = records.get(messageHeCount - 1);
		}
		else {
			ret = records.get(position);
		}
		return ret;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Any failure below is logged, and whatever row has been built so far is returned.
		try {
			// convertView is never reused: each call builds a fresh LinearLayout, and the
			// ImageGetter callbacks below read this field while Html.fromHtml runs.
			rowLayout = null;

			final OcHdDialogRecordForm record = records.get(position);
			final int recType = record.getRecType();
			final String recContentType = HtmlUtils.getMsgType(record.getRecContent());

			int layout = R.layout.zap_ol_messagehe;
			final String sender = record.getSender();
			// Types 1, 2/5/7 and 3 choose the messagehe, messageme and messagesys layouts, with
			// the _img variants for image content; any other type keeps the default
			// zap_ol_messagehe.
			switch (recType) {

				case 1:
					if ("image".equalsIgnoreCase(recContentType)) {// 图片
						layout = R.layout.zap_ol_messagehe_img;
					}
					else {// 文字、表情
						layout = R.layout.zap_ol_messagehe;
					}
					break;

				case 2:
				case 5:
				case 7:
					if ("image".equalsIgnoreCase(recContentType)) {// 图片
						layout = R.layout.zap_ol_messageme_img;
					}
					else {// 文字、表情
						layout = R.layout.zap_ol_messageme;
					}
					break;

				case 3:
					layout = R.layout.zap_ol_messagesys;
					break;
			}
			if (rowLayout == null) {
				rowLayout = new LinearLayout(context);
			}
			inflater.inflate(layout, rowLayout, true);

			TextView showTimeView = (TextView) rowLayout.findViewById(R.id.messageTimes);
			CommonUtil.logInfo("msg", "  show  timeStr:  showTimeMap :" + timeLabels);
			if (showTimeView != null) {
				// Only positions that updateTimeLabels keyed get a visible time.
				String timeStr = timeLabels.get(position);
				CommonUtil.logInfo("msg", "  show  timeStr:  " + timeStr + "  position: " + position);
				if (CommonUtil.isEmpty(timeStr)) {
					showTimeView.setVisibility(View.GONE);
				}
				else {
					showTimeView.setVisibility(View.VISIBLE);
					showTimeView.setText(timeStr);
				}
			}

			if ((resendButton = (ImageButton) rowLayout.findViewById(R.id.resend)) != null) {
				// The resend button is hidden on every row.
				resendButton.setVisibility(View.GONE);
			}

			TextView nickNameTextView = (TextView) rowLayout.findViewById(R.id.messagedetail_row_name);
			if (nickNameTextView != null) {
				if (CommonUtil.toStr(record.getSender()).matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
					nickNameTextView.setVisibility(View.GONE);
				}
				else {
					nickNameTextView.setVisibility(View.VISIBLE);
					nickNameTextView.setText(record.getSender());
				}
			}
			else {
				// Only layouts without a name view get the click handler on the visitor icon.
				View visitor_row_icon = (View) rowLayout.findViewById(R.id.visitor_row_icon);
				if (visitor_row_icon != null) {
					visitor_row_icon.setOnClickListener(this);
				}
			}

			View messagedetail_row_icon = (View) rowLayout.findViewById(R.id.messagedetail_row_icon);
			if (messagedetail_row_icon != null) {
				// onClick handles only visitor_row_icon, so a tap on this icon reaches the default
				// branch and does nothing.
				messagedetail_row_icon.setOnClickListener(this);
			}

			messageLayout = (LinearLayout) rowLayout.findViewById(R.id.messageLayout);
			if (messageLayout != null) {
				// onLongClick returns false, so long presses are not consumed.
				messageLayout.setOnLongClickListener(this);
			}

			final TextView textView = (TextView) rowLayout.findViewById(R.id.messagedetail_row_text);
			// Type 5 is shown as plain text whatever its content type.
			if (5 == recType) {
				String replyContent = HtmlUtils.toPlainText(record.getRecContent());
				textView.setText(replyContent);
			}
			else if ("voice".equalsIgnoreCase(recContentType)) {

				final String path = HtmlUtils.getVoicePath(record.getRecContent());

				// The markup holds one img tag, so the getter runs once and the voice icon becomes
				// the whole text; the source string is ignored.
				textView.setText(Html.fromHtml("<img src=\"\"/>", new Html.ImageGetter() {
					@Override
					public Drawable getDrawable(String source) {
						Drawable drawable = null;
						try {
							Bitmap bitmap = BitmapFactory
									.decodeResource(rowLayout.getResources(), R.drawable.voice_node_playing003);
							// For type 2 the icon is rotated 180 degrees; if decoding fails the
							// exception is swallowed and the img gets no drawable.
							if (recType == 2) {
								int w = bitmap.getWidth();
								int h = bitmap.getHeight();
								Matrix matrix = new Matrix();
								matrix.postRotate(180);
								Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
								drawable = new BitmapDrawable(rowLayout.getResources(), rotateBitmap);
							}
							else {
								drawable = new BitmapDrawable(rowLayout.getResources(), bitmap);
							}
							// 设置图片的显示范围
							drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth()), (int) (drawable.getIntrinsicHeight()));
						}
						catch (Exception e) {
						}
						return drawable;
					}
				}, null));
				textView.setClickable(false);

				final ImageButton voiceButton = (ImageButton) rowLayout.findViewById(R.id.vClick);
				messageLayout = (LinearLayout) rowLayout.findViewById(R.id.messageLayout);
				// The whole message bubble is the click target, and playing also hides the
				// download button.
				messageLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (messageDialog == null) {
							messageDialog = new VoicePlayer(MessageListAdapter.this.context);
						}
						messageDialog.play(recType, textView, path, "");
						if (voiceButton != null) {
							voiceButton.setVisibility(View.GONE);
						}
					}
				});

				// 如果声音文件不存在，那么就显示
				if (CommonUtil.isNotEmpty(path) && voiceButton != null) {
					// The button shows only when the path is non-empty and no file exists at
					// StorageUtil.cacheFilePath(path).
					String fileName = StorageUtil.cacheFilePath(path);
					File file = new File(fileName);
					if (!file.exists()) {
						voiceButton.setVisibility(View.VISIBLE);
					}
					else {
						voiceButton.setVisibility(View.GONE);
					}
				}
				else if (voiceButton != null) {
					voiceButton.setVisibility(View.GONE);
				}

			}
			else if ("image".equals(recContentType)) {

				final String fileUrl = HtmlUtils.getImagePath(record.getRecContent());
				ImageView imgView = (ImageView) rowLayout.findViewById(R.id.messagedetail_row_image);
				LinearLayout progressLayout = (LinearLayout) rowLayout.findViewById(R.id.messagedetail_row_progressview);

				imgView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// The list is rebuilt on each click, so it includes records added since
						// the row was drawn. If fileUrl is not in it, index ends equal to the list
						// size.
						List<String[]> images = collectImages();
						int index = 0;
						for (String[] tmp : images) {
							String imgSrc = CommonUtil.toStr(tmp[0]);
							if (fileUrl.equals(imgSrc)) {
								break;
							}
							index++;
						}
						Map<String, Object> paramMap = new HashMap<String, Object>();
						paramMap.put("content", images);
						paramMap.put("curIndex", index);
						AppUtil.startActivityWithData(context, paramMap, KSShowPhotoActivity.class);
					}
				});

				// Lookup order: fileUrl as a local file, then its cache file, then a remote load
				// with "?size=200x200" through ImageLoader plus an optional full download.
				File file = new File(fileUrl);
				if (file.exists()) {
					imgView.setImageBitmap(AppUtil.decodeSampledBitmap(file.getPath(), 200, 200));
					progressLayout.setVisibility(View.GONE);
				}
				else {
					String fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
					file = new File(StorageUtil.cacheFilePath(fileUrl));
					if (file.exists()) {
						imgView.setImageBitmap(AppUtil.decodeSampledBitmap(file.getPath(), 200, 200));
					}
					else {

						ImageLoader.getInstance().displayImage(fileUrl + "?size=200x200", imgView,
								AppUtil.createImageOptions(R.drawable.placeholder_image));

						boolean willDownLoadImg = false;
						// Case 2 falls through to default, which only breaks, so without Wi-Fi
						// nothing is downloaded.
						switch (imgDownMode) {
							case 1:
								willDownLoadImg = true;
								break;

							case 2:
								if (CommonUtil.isWifiAvailable(context)) {
									willDownLoadImg = true;
								}
							default:
								break;
						}

						if (willDownLoadImg) {
							new ImageDownloadTask(context, fileUrl, StorageUtil.getCacheDir()).execute();
						}
					}
					if (progressLayout != null) {
						progressLayout.setVisibility(View.GONE);
					}
				}
			}
			else {// 文字、表情

				// parseLinks returns {GIF marker, content}; when the marker is empty the parsed
				// content is discarded and the formatted html is used as is.
				String html = HtmlUtils.formatContent(record.getRecContent(), recType);
				String[] arr = HtmlUtils.parseLinks(html, textView);

				String msgGIF = arr[0];
				String msgContent = arr[1];
				boolean hasImageSpan = false;
				if (CommonUtil.isNotEmpty(msgGIF)) {
					hasImageSpan = true;
				}
				else {
					msgContent = html;
				}

				CommonUtil.logInfo("msg", "  文字、表情、图片msgContent:" + msgContent);
				Spanned newText = Html.fromHtml(msgContent, new Html.ImageGetter() {
					@Override
					public Drawable getDrawable(String source) {
						Drawable drawable = null;
						try {
							// Each img source is turned into a drawable through
							// CommonUtil.getDrawableId; any exception here is swallowed and leaves
							// that image without a drawable.
							int drawableId = CommonUtil.getDrawableId(source);
							drawable = rowLayout.getResources().getDrawable(drawableId);
							drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth()), (int) (drawable.getIntrinsicHeight()));
						}
						catch (Exception e) {
						}
						return drawable;
					}
				}, null);

				textView.setClickable(true);
				// LinkMovementMethod lets the URL spans respond to taps.
				textView.setMovementMethod(LinkMovementMethod.getInstance());

				if (hasImageSpan) {

					// 绑定超链接动作
					textView.setTag(record);

					ImageSpan[] imgs = newText.getSpans(0, newText.length(), ImageSpan.class);
					CommonUtil.logInfo("msg", "  文字、表情、图片  imgs:" + imgs.length);

					URLSpan[] urls = newText.getSpans(0, newText.length(), URLSpan.class);
					SpannableStringBuilder style = new SpannableStringBuilder(newText);
					// The copy keeps the text but loses every span; only URL spans, rewrapped as
					// MessageLinkSpan, and image spans are put back at their old offsets, so other
					// styling from the html is dropped.
					style.clearSpans(); // should clear old spans
					if (urls != null && urls.length > 0) {
						for (URLSpan url : urls) {
							CommonUtil.logInfo("msg", "  文字、表情、图片 2 url:" + url.getURL());
							MessageLinkSpan myURLSpan = new MessageLinkSpan(context, url.getURL(),
									CommonUtil.toStr(visitorParams.get("visitorName")));
							style.setSpan(myURLSpan, newText.getSpanStart(url), newText.getSpanEnd(url),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}

					if (imgs != null && imgs.length > 0) {
						for (ImageSpan span : imgs) {
							style.setSpan(span, newText.getSpanStart(span), newText.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}
					CommonUtil.logInfo("msg", "  文字、表情、图片 2 style:" + style);
					textView.setText(style);
				}
				else {
					// Without the GIF marker the plain URLSpans stay, so taps use the standard
					// URLSpan action instead of MessageLinkSpan.
					textView.setText(newText);
				}
			}

		}
		catch (Throwable e) {
			CommonUtil.logError("显示访客聊天记录adapter getView", e);
		}
		return rowLayout;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.visitor_row_icon:

				// 查看访客信息
				MobileDialogItem item = new MobileDialogItem();
				// recId must be stored as a Long in visitorParams, or this cast throws
				// ClassCastException.
				item.setRecId((Long) this.visitorParams.get("recId"));
				item.setName(CommonUtil.toStr(this.visitorParams.get("visitorName")));
				item.setVisitorId(CommonUtil.toStr(this.visitorParams.get("visitorId")));
				item.setIconRes(R.drawable.type_normal);

				Map<String, Object> paramMap = new HashMap<String, Object>();
				paramMap.put("item", item);
				AppUtil.startActivityWithData(context, paramMap, VisitorDataActivity.class);
				break;

			default:
				break;
		}
	}

	/**
	 * Both getters cache their result in a field; a missing customer gives 0 rather than null.
	 */
	private Integer getCustomerId() {
		if (customerInfo == null) {
			customerInfo = getAccountInfo().getCurrentCustomer();
		}
		return customerInfo != null ? customerInfo.getCustomerId() : Integer.valueOf(0);
	}

	private ChatSession getAccountInfo() {
		if (accountInfo == null) {
			accountInfo = ServiceManager.getInstance().getSyncService();
		}
		return accountInfo;
	}

	@Override
	public boolean onLongClick(final View v) {
		return false;
	}

	/**
	 * Link span drawn blue without underline that routes a tap by what the url text looks like;
	 * title carries the visitorName value passed in from getView.
	 */
	private static class MessageLinkSpan extends ClickableSpan {

		private Context context;
		private String url;
		private String title;

		MessageLinkSpan(Context context, String u, String title) {
			this.context = context;
			this.url = u;
			this.title = title;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(context.getResources().getColor(R.color.blue));
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			CommonUtil.logInfo("msg", " MyURLSpan: " + url);
			// The static flag in VisitorListDialogPage suppresses all link handling.
			if (!CommonUtil.isEmpty(url) && !VisitorListDialogPage.linkClickDisabled) {

				String regex = "(((ht|f)tps?://)?([\\w.]+((\\.(com|en|org|net))|(:[\\d.]+)))(:\\d+)?(/[\\w._-]*)*([?#].*)?)";
				Pattern pattern = Pattern.compile(regex);
				Matcher matcher = pattern.matcher(url);
				if (matcher.find()) {
					// 单击是网址，那么就打开url网页
					Map<String, Object> paramMap = new HashMap<String, Object>();
					paramMap.put("title", title);
					paramMap.put("url", url);
					AppUtil.startActivityWithData(context, paramMap, WebActivity.class);
				}
				else {

					// A digit, at least five digits or hyphens, then a digit, so at least 7
					// characters: "010-1234567" matches, "12345" does not.
					regex = "\\d[-\\d]{5,}\\d";
					pattern = Pattern.compile(regex);
					matcher = pattern.matcher(url);
					if (matcher.find()) {
						// 单击的是电话号码，弹出操作菜单
						OcHdDialogRecordForm record = (OcHdDialogRecordForm) widget.getTag();
						new MessageMenuDialog(context, null, title, url).show();
					}
					// 如果没有找到，那么什么都不做
				}

			}
		}
	}

	/**
	 * Shortens the CommonUtil.formatDateTimeNullable string by how far the date is from now; a
	 * null date is formatted as the current time.
	 */
	public String formatTime(Date date) {
		if (date == null)
			date = new Date();

		Calendar calendar = Calendar.getInstance();
		Calendar calendarTarget = Calendar.getInstance();
		calendarTarget.setTime(date);
		String timeStr = CommonUtil.formatDateTimeNullable(date);
		// Only same-year dates are shortened: more than one day back drops the first 5 characters,
		// exactly one day back becomes 昨天 plus the text from index 10, and today or a later day
		// keeps the text from index 11. Dates in another year, including yesterday across New
		// Year, keep the full string.
		if (calendar.get(Calendar.YEAR) == calendarTarget.get(Calendar.YEAR)) {
			int dayDiff = calendar.get(Calendar.DAY_OF_YEAR) - calendarTarget.get(Calendar.DAY_OF_YEAR);
			if (dayDiff > 1) {
				timeStr = timeStr.substring(5);
			}
			else if (dayDiff == 1) {
				timeStr = "昨天" + timeStr.substring(10);
			}
			else {
				timeStr = timeStr.substring(11);
			}
		}
		return timeStr;
	}

}
