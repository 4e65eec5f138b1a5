/*
 * Turns a list of chat records into list rows. Each row's layout and content depend on the
 * record's type code and on a message type that HtmlUtils derives from the record's content. It
 * handles plain and HTML text, voice, video, images, article lists and several JSON cards. The
 * adapter also tracks which locally sent records are still sending, failed, or uploading an image.
 * This state lives in localRecords, sendingIds, progressMap and progressViews, so progress and
 * failure callbacks can update rows that are already on screen. Time labels are worked out ahead
 * of time by position, so any change to the records list must be followed by refreshTimeLabels, or
 * by addRecord's own update.
 */
package android.jalsavel.message;

import android.annotation.SuppressLint;
import cn.jalsavel.utils.NumberUtils;
import android.comm.util.SharedPrefsUtil;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.comm.enums.ChannelTypeEnum;
import android.jalsavel.BaseActivity;
import android.jalsavel.R;
import android.jalsavel.VideoPlayer;
import android.jalsavel.VoicePlayer;
import android.jalsavel.activity.WeixinDatumActivity;
import android.jalsavel.chat.DialogController;
import android.jalsavel.chat.ServiceManager;
import android.jalsavel.dialog.MessageDialog;
import android.jalsavel.model.ChildItem;
import android.jalsavel.localdb.dialog.ChatSession;
import android.jalsavel.task.ImageDownloadTask;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.HtmlImageGetter;
import android.jalsavel.util.HtmlUtils;
import android.jalsavel.util.MessageUtil;
import android.jalsavel.util.StorageUtil;
import android.jalsavel.zap.activity.KSShowPhotoActivity;
import android.jalsavel.zap.activity.PcCustomerInfoActivity;
import android.jalsavel.zap.activity.VisitorDataActivity;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.Html.ImageGetter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.weixin.WxDialogRecordForm;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the adapter and also as the shared click listener for resend buttons and avatar icons.
 * onClick tells these apart by view class and id, and reads the view's tag.
 */
public class MessageAdapter2 extends BaseAdapter implements OnClickListener {
	/**
	 * Records with a non-zero localId and localStatus 10, keyed by localId. Nothing removes
	 * entries; setRecords adds to the map without clearing it.
	 */
	private Map<Long, WxDialogRecordForm> localRecords = new HashMap<Long, WxDialogRecordForm>();
	
	/**
	 * Local ids whose rows show a progress bar instead of a resend button. addSending puts an id
	 * here and removes it 10 s later; markSendFailed removes it 1 s after it is called.
	 */
	private Set<Long> sendingIds = new HashSet<Long>();
	
	private Context context;
	
	/**
	 * Scratch view fields overwritten on every getView call. They only refer to the row currently
	 * being built, and the image getters created inside getView read rowLayout lazily.
	 */
	LinearLayout rowLayout;
	
	ImageButton resendButton;
	
	LinearLayout messageLayout;
	
	LayoutInflater inflater;
	
	private List<WxDialogRecordForm> records;
	
	private ChildItem visitor;
	
	private boolean clickable;
	
	/**
	 * Upload percentage keyed by image path, or by whatever key markUploading received. getView
	 * treats a present key as "upload in progress", so callers must use the same key that
	 * HtmlUtils.getImagePath produces for the record.
	 */
	private Map<String, Integer> progressMap;
	
	/**
	 * Progress overlay of the most recently drawn row for each image path. It is filled in getView
	 * and lets updateProgress and clearProgress change an on-screen row without a full redraw.
	 */
	private Map<String, LinearLayout> progressViews;
	
	private VoicePlayer voicePlayer;
	
	private VideoPlayer videoPlayer;
	
	/**
	 * Image auto-download policy, read once from preferences: 1 downloads always, 2 only on Wi-Fi,
	 * and any other value never starts a download task.
	 */
	private int downMode;
	
	/**
	 * Text size from AppUtil.getWordSize, applied to every row's message text view.
	 */
	private int textSize;
	
	/**
	 * Maps a list position to the formatted time shown above that row. Only positions that start a
	 * new time group have an entry.
	 */
	private Map<Integer,String> timeLabels;
	
	/**
	 * Send time of the last record that received a time label. refreshTimeLabels and addRecord
	 * both continue from it, so appended records are grouped against the existing list.
	 */
	private Date lastTime;
	
	/**
	 * Defaults to clickable avatars.
	 */
	public MessageAdapter2(Context context, List<WxDialogRecordForm> records, ChildItem visitor) {
		this(context, records, visitor, true);
	}
	
	/**
	 * setRecords runs before progressMap and the inflater are assigned. It only indexes records
	 * and builds time labels, so nothing it calls may touch those fields.
	 */
	public MessageAdapter2(Context context, List<WxDialogRecordForm> records, ChildItem visitor, boolean clickable) {
		this.context = context;
		this.visitor = visitor;
		this.clickable = clickable;
		setRecords(records);
		this.inflater = LayoutInflater.from(context);
		progressMap = new HashMap<String, Integer>();
		progressViews = new HashMap<String, LinearLayout>();
		// Default 2 means images download automatically only on Wi-Fi until the user changes the
		// setting.
		downMode = SharedPrefsUtil.getValue(this.context, "img_downMode", 2);
		textSize = AppUtil.getWordSize(this.context);
	}
	
	/**
	 * Replaces the list reference itself, not a copy, so later prependRecords, addRecord and
	 * clearRecords change the caller's list. Labels and the local index are rebuilt before the
	 * redraw so getView never sees stale positions.
	 */
	@SuppressLint("UseSparseArrays")
    public void setRecords(List<WxDialogRecordForm> records) {
		this.records = records;
		indexLocalRecords();
		refreshTimeLabels();
		notifyDataSetChanged();
	}
	
	/**
	 * Adds an entry at 0 %. For an image row with localStatus 10, getView then hides the resend
	 * button and shows the overlay while the key stays present.
	 */
	public void markUploading(String md5) {
		progressMap.put(md5, 0);
	}

	
	/**
	 * Records the percentage even when no row is on screen, so the next getView shows the right
	 * value. If a row is registered, only its text is updated, with no notifyDataSetChanged.
	 */
	public void updateProgress(String imagePath, int progress) {
		progressMap.put(imagePath, progress);
		
		LinearLayout progressview = progressViews.get(imagePath);
		if (progressview != null) {
			TextView textview = (TextView)progressview.findViewById(R.id.messagedetail_row_progresstext);
			if (textview != null) {
				textview.setText(progress + "%");
			}
		}
	}
	
	/**
	 * Hides the overlay and forgets the key in both maps. After this, an image row with
	 * localStatus 10 shows its resend button again on the next redraw.
	 */
	public void clearProgress(String fileName) {
		LinearLayout progressview = progressViews.get(fileName);
		if (progressview != null) {
			progressview.setVisibility(View.GONE);
		}
		progressMap.remove(fileName);
		progressViews.remove(fileName);
	}
	
	/**
	 * Inserting at index 0 shifts every position, so all time labels are rebuilt. Prepended
	 * records are not added to localRecords.
	 */
	public void prependRecords(List<WxDialogRecordForm> records) {
		this.records.addAll(0, records);
		refreshTimeLabels();
		notifyDataSetChanged();
	}
	
	/**
	 * Appends one record and updates the label map in place instead of rebuilding it. This relies
	 * on timeLabels and lastTime already describing the earlier records.
	 */
	public void addRecord(WxDialogRecordForm record) {
		this.records.add(record);
		
		Long localId = record.getLocalId();
		Integer localStatus = record.getLocalStatus();
		// Only records that are pending local sends, with a non-zero localId and localStatus 10,
		// are tracked. They are shown as sending for the next 10 s.
		if (localId != null && localId != 0 && localStatus!=null && localStatus == 10) {
			localRecords.put(localId, record);
			addSending(localId);
		}
		
		Date curDate = record.getSendTime();
		// lastTime is null only when the list had no records when labels were last built, so the
		// first appended record always gets a label.
		if(lastTime==null) {
			lastTime = curDate;
			timeLabels.put(records.size() - 1, formatTime(lastTime));
		} else {
			// Uses the same 60-second rule as refreshTimeLabels. For example, if the last label
			// was at 10:00:00, a record at 10:00:59 gets no label and one at 10:01:00 does.
			if(curDate.getTime() - lastTime.getTime()>=1000*60l) {
				lastTime = curDate;
				timeLabels.put(records.size() - 1, formatTime(lastTime));
			}
		}
		
		notifyDataSetChanged();
	}

	/**
	 * Walks the list once. Position 0 always gets a label, and any later record at least 60 s
	 * after the last labelled record starts a new group. For example, send times 10:00:00,
	 * 10:00:30 and 10:01:05 give labels at positions 0 and 2, because 10:01:05 is 65 s after
	 * 10:00:00.
	 */
	public void refreshTimeLabels() {
		timeLabels = new HashMap<Integer,String>();
		for(int i=0;i<records.size();i++) {
			WxDialogRecordForm ite = records.get(i);
			Date curDate = ite.getSendTime();
			if(i==0) {
				lastTime = curDate;
				timeLabels.put(i, formatTime(lastTime));
				continue;
			}
			if(curDate.getTime() - lastTime.getTime()>=1000*60l) {
				lastTime = curDate;
				timeLabels.put(i, formatTime(lastTime));
			}
		}
	}

	/**
	 * Marks a local id as sending and schedules its removal after 10 s. After that, getView shows
	 * the resend button again, unless the record's status changed.
	 */
	private void addSending(final Long sendingId) {
		sendingIds.add(sendingId);
		
		// new Handler() binds to the calling thread's Looper, so this must be called on a thread
		// that has one, normally the UI thread. The runnable then also runs there, next to
		// getView.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				sendingIds.remove(sendingId);
				
				// Only tracked records need a redraw, because only their rows switch from progress
				// bar to resend button.
				if (localRecords.containsKey(sendingId)) {
					notifyDataSetChanged();
				}
			}
		}, 10000);
	}
	
	/**
	 * Adds matching records to the map without clearing it, so entries from an earlier list stay
	 * in place.
	 */
	private void indexLocalRecords() {
		for (WxDialogRecordForm record : records) {
			Long localId = record.getLocalId();
			Integer localStatus = record.getLocalStatus();
			if (localId != null && localId != 0 &&localStatus!=null && localStatus==10) {
				localRecords.put(localId, record);
			}
		}
	}

	/**
	 * Empties the shared list only. It does not reset timeLabels, lastTime or the tracking maps,
	 * and it does not notify the list.
	 */
	public void clearRecords() {
		this.records.clear();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	/**
	 * After 1 s the id leaves sendingIds. A tracked record stays tracked with localStatus 10, so
	 * getView shows its resend button. Unknown or null ids only leave sendingIds.
	 */
	public void markSendFailed(final Long sendingId) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				sendingIds.remove(sendingId);

				if (sendingId != null) {
					WxDialogRecordForm record = localRecords.get(sendingId);
					if (record != null) {
						record.setLocalStatus(10);
						notifyDataSetChanged();
					}
				}
			}
		}, 1000);
	}
	
	/**
	 * 收集图片Url
	 */
	private List<String[]> collectImageUrls() {
		List<String[]> imageUrls = new ArrayList<String[]>();
		for(WxDialogRecordForm record:records) {
			int recType = record.getRecType();
			String content = record.getContent();
			Date sendTime = record.getSendTime();
			String msgType = HtmlUtils.getWxMsgType(content, recType);
			// Uses the same message-type test as getView, so the viewer's image list lines up with
			// the image rows.
			if("image".equalsIgnoreCase(msgType)) {
				String imagePath = HtmlUtils.getImagePath(MessageUtil.formatContent(content, recType, sendTime));
				if(CommonUtil.isNotEmpty(imagePath)) {
					// Each entry is {image path, sender as text, formatted send time}, in list
					// order. The image click handler finds the clicked row by comparing against
					// element 0.
					imageUrls.add(new String[]{imagePath,CommonUtil.toStr(record.getSender()),formatTime(record.getSendTime())});
				}
			}
		}
		return imageUrls;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public int getCount() {
		return this.records.size();
	}

	/**
	 * Returns null for a null or empty list. Otherwise the position must be in range, or List.get
	 * throws.
	 */
	@Override
	public Object getItem(int position) {
		if (records == null || records.size() == 0) {
			return null;
		}
		return records.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		return position;
	}
	
	/**
	 * Builds a new row container on every call and inflates the chosen layout into it. Each
	 * message type then fills in or adds its own views. Any exception is caught below, so one bad
	 * record cannot stop the list from drawing.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			rowLayout= null;
			final WxDialogRecordForm record = records.get(position);
			int recType = record.getRecType();
			final String msgType = HtmlUtils.getWxMsgType(record.getContent(), recType);
			String sender = record.getSender();
			final Date sendDate = record.getSendTime();
			Integer customerId = record.getCustomerId();
			int layoutResId;
			int textColor = R.color.gray;
			// Type 1 rows use the "he" layouts, types 2, 5, 7 and 12 use the "me" layouts with a
			// different name colour, and type 3 uses the system layout with a fixed sender label.
			// Unknown types fall back to the "he" text layout.
			switch (recType) {
			case 1:
				if ("image".equalsIgnoreCase(msgType)) {
					layoutResId = R.layout.zap_ol_messagehe_img;
				} else {
					layoutResId = R.layout.zap_ol_messagehe;
				}
				break;
			case 2:
			case 5:
			case 7:
			case 12:
				textColor = R.color.gray7;
				if ("image".equalsIgnoreCase(msgType)) {
					layoutResId = R.layout.zap_ol_messageme_img;
				} else if("robotForm".equalsIgnoreCase(msgType)) {
					layoutResId = R.layout.zap_ol_messageme_robot_form;
				} else {
					layoutResId = R.layout.zap_ol_messageme;
				}
				break;	
			case 3:
				layoutResId = R.layout.zap_ol_messagesys;
				textColor = R.color.white;
				sender = "系统消息";
				break;
			default:
				layoutResId = R.layout.zap_ol_messagehe;
				break;
			}
			
			if (rowLayout == null) {
				rowLayout = new LinearLayout(context);
			}
			// attachToRoot is true, so the inflated layout becomes a child of rowLayout and all
			// later findViewById calls search inside it.
			inflater.inflate(layoutResId, rowLayout, true);
			// Every layout chosen above must contain messageTimes, because it is used without a
			// null check.
			final TextView messageTimes = (TextView)rowLayout.findViewById(R.id.messageTimes);
			if(timeLabels.containsKey(position)) {//只在特定位置显示时间
				messageTimes.setVisibility(View.VISIBLE);
				String content = timeLabels.get(position);
				messageTimes.setText(content);
			} else {//否则，隐藏
				messageTimes.setVisibility(View.GONE);
			}
			
			// Only layouts that have a resend view go through send-state handling. Incoming and
			// system layouts skip it when they have no such view.
			resendButton = (ImageButton)rowLayout.findViewById(R.id.resend);
			if (resendButton != null) {
				Long localId = record.getLocalId();
				Integer localStatus = record.getLocalStatus();
				// The resend button appears only for a tracked pending record that is not inside
				// its 10-second sending window.
				if (localId != null && localId != 0 &&localStatus!=null && localStatus==10 && !sendingIds.contains(localId)) {
					// For an image being uploaded, the overlay shows progress, so the resend
					// button stays hidden until clearProgress removes the key.
					if (layoutResId == R.layout.zap_ol_messageme_img) {
						final String imagePath = HtmlUtils.getImagePath(MessageUtil.formatContent(record.getContent(), recType, sendDate));
						if (progressMap.containsKey(imagePath)) {
							resendButton.setVisibility(View.GONE);
						} else {
							resendButton.setVisibility(View.VISIBLE);
							resendButton.setTag(record);
							resendButton.setOnClickListener(this);
						}
					} else {
						resendButton.setVisibility(View.VISIBLE);
						resendButton.setTag(record);
						resendButton.setOnClickListener(this);
					}
				} else {
					resendButton.setVisibility(View.GONE);
					// The progress bar follows sendingIds alone. A record that is not pending, or
					// has a null id, shows no spinner.
					ProgressBar progressBar = (ProgressBar)rowLayout.findViewById(R.id.progressBar);
					if (progressBar != null) {
						if (sendingIds.contains(localId)) {
							progressBar.setVisibility(View.VISIBLE);
						} else {
							progressBar.setVisibility(View.GONE);
						}
					}
				}
			}
			
			// The visitor's avatar is loaded from its icon URL, with a placeholder picked by the
			// weapp flag.
			if (1 == recType) {// 访客图标
				ImageView visitorIcon = (ImageView)rowLayout.findViewById(R.id.visitor_row_icon);
				ImageLoader.getInstance().displayImage(visitor.getIcon(), visitorIcon, AppUtil.createImageOptions(visitor.isWeapp() ? R.drawable.weapp_placeholder : R.drawable.wx_placeholder));
			}

			TextView nickname = (TextView)rowLayout.findViewById(R.id.messagedetail_row_name);
			if (nickname != null) {
				// Rows with no customer id, with id 0, or of type 5 show the record's own sender
				// text. Rows from a known customer show that customer's profile name instead.
				if (customerId == null || customerId==0 || recType==5) {
					if (CommonUtil.isEmpty(sender)) {
						nickname.setVisibility(View.GONE);
					} else {
						nickname.setVisibility(View.VISIBLE);
						nickname.setTextColor(context.getResources().getColor(textColor));
						nickname.setText(sender);
					}
				} else {
					// The current user's own messages hide the name.
					if (customerId.equals(this.currentCustomerId())) {
						nickname.setVisibility(View.GONE);
					} else {
						PcCustomerInfo customer = getSession().getCustomerById(customerId);
						if (customer != null) {
							String name = CommonUtil.toStr(customer.getUserName());
							String nick = CommonUtil.toStr(customer.getNickName());
							// Setting 0 shows the user name, 1 shows the nickname, and any other
							// value shows "name[nick]". For example, user name "u1" with nickname
							// "N" gives "u1[N]", and an empty nickname leaves just "u1".
							int displayMode = SharedPrefsUtil.getValue(context,"setting_display_name", 0);
							if (displayMode != 0) {
								if (displayMode == 1) {
									name = nick;
								} else if (!nick.isEmpty()) {
									name += ("[" + nick + "]");
								}
							}
							nickname.setVisibility(View.VISIBLE);
							nickname.setText(name);
							nickname.setTextColor(context.getResources().getColor(textColor));
						} else {
							nickname.setVisibility(View.GONE);
						}
					}
				}
				
				final View customerIcon = (View)rowLayout.findViewById(R.id.customer_row_icon);
				// Customer avatars open a profile only in clickable mode and only for type 2 rows.
				// The tag carries the customer id that onClick reads.
				if (customerIcon != null && customerId != null && clickable && recType == 2) {
					customerIcon.setOnClickListener(this);
					customerIcon.setTag(customerId);
				}
			} else {
				// Layouts without a name view are treated as visitor rows, and their avatar opens
				// the visitor's details.
				final View visitorIcon = (View)rowLayout.findViewById(R.id.visitor_row_icon);
				if (visitorIcon != null && clickable) {
					visitorIcon.setOnClickListener(this);
					visitorIcon.setTag(visitor);
				}
			}
			
			final TextView contentView = (TextView)rowLayout.findViewById(R.id.messagedetail_row_text);
			if(contentView!=null) {
				contentView.setTextSize(textSize);
			}
			// System messages have their tags replaced using the record's customer id, are
			// formatted, and are then rendered as HTML without images.
			if (3 == recType) {
				String content = record.getContent();
				if (3 == recType) {
					content = CommonUtil.replaceMessageTags(content, record.getCustomerId() != null ? record.getCustomerId().toString() : null);
				}
				content = MessageUtil.formatContent(content, recType, sendDate);
				Spanned spanned = Html.fromHtml(content);
				contentView.setText(spanned);
			} else {
				if ("voice".equalsIgnoreCase(msgType)) {
					// Element 0 is the audio path and element 1 is the "Recognition" text from the
					// XML content. Missing text becomes an empty string through toStr.
					final String[] voiceResults = {HtmlUtils.getVoicePath(record.getContent()), (String) HtmlUtils.parseXml(record.getContent()).get("Recognition")};
					final String voicePath = voiceResults[0];
					final String voiceText = CommonUtil.toStr(voiceResults[1]);
					// The empty img tag makes Html.fromHtml call this getter once, so a voice icon
					// is placed in front of the recognised text.
					Spanned contentSpanned = Html.fromHtml("<img src=\"\"/>" + voiceText, new ImageGetter() {
						@Override
						public Drawable getDrawable(String source) {
							Drawable drawable = null;
							try {
								int iconId = R.drawable.voice_node_playing003;
								Bitmap bitmap = BitmapFactory.decodeResource(rowLayout.getResources(), iconId);
								// Type 2 rows rotate the icon by 180 degrees, so it points the
								// other way in the sender's own bubble. If decoding fails, the
								// getter returns null.
								if (recType == 2) {
									int width = bitmap.getWidth();
									int height = bitmap.getHeight();
									Matrix matrix = new Matrix();
									matrix.postRotate(180);
									Bitmap reverseBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
									drawable = new BitmapDrawable(rowLayout.getResources(), reverseBitmap);
								} else {
									drawable = new BitmapDrawable(rowLayout.getResources(), bitmap);
								}
								drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
							} catch(Exception e) {

							}
							return drawable;
						}
					}, null);
					contentView.setText(contentSpanned);
					// The text view is made non-clickable so taps fall through to messageLayout,
					// which starts playback.
					contentView.setClickable(false);
					
					final ImageButton voiceButton = (ImageButton)rowLayout.findViewById(R.id.vClick);
					messageLayout = (LinearLayout)rowLayout.findViewById(R.id.messageLayout);
					messageLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// One VoicePlayer is created the first time a voice row is tapped and
							// is shared by all rows. getVoicePlayer returns null until then.
							if (voicePlayer == null) {
								voicePlayer = new VoicePlayer(context);
							}
							voicePlayer.play(recType, contentView, voicePath, voiceText);
							if (voiceButton != null) {
								voiceButton.setVisibility(View.GONE);
							}
						}
					});
					
					// The download-hint button shows only for a non-empty audio path that has no
					// local copy yet. It applies to visitor messages and to type 2 messages from a
					// customer other than the current user.
					if (CommonUtil.isNotEmpty(voicePath) && voiceButton != null && (1 == recType || (2 == recType && !this.currentCustomerId().equals(customerId)))) {
						// The local copy's name is the part after the last '/'. For example,
						// "a/b/c.amr" becomes "c.amr" in StorageUtil's video directory.
						String fileName = voicePath.substring(voicePath.lastIndexOf("/") + 1);
						String localPath = StorageUtil.getVideoDir() + fileName;
						if (!new File(localPath).exists()) {
							voiceButton.setVisibility(View.VISIBLE);
						} else {
							voiceButton.setVisibility(View.GONE);
						}
					} else {
						if (voiceButton != null) {
							voiceButton.setVisibility(View.GONE);
						}
					}
				} else if ("video".equalsIgnoreCase(msgType)) {
					final String videoPath = HtmlUtils.getVideoPath(record.getContent());
					// As with voice, the empty img tag pulls in a single video mask icon. A tap on
					// the bubble plays the video through one shared, lazily created VideoPlayer.
					Spanned contentSpanned = Html.fromHtml("<img src=\"\"/>", new ImageGetter() {
						@Override
						public Drawable getDrawable(String source) {
							Drawable drawable = null;
							try {
								// Scales the icon to 30 dp in pixels. At a density of 3, for
								// example, that is a 90x90 px square.
								int size = AppUtil.dpToPx(context, 30);
								drawable =  rowLayout.getResources().getDrawable(R.drawable.video_mask);
								drawable.setBounds(0, 0, size, size);
							} catch(Exception e) {
								drawable = null;
							}
							return drawable;
						}
					}, null);
					contentView.setText(contentSpanned);
					contentView.setClickable(false);
					
					messageLayout = (LinearLayout)rowLayout.findViewById(R.id.messageLayout);
					messageLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (videoPlayer == null) {
								videoPlayer = new VideoPlayer(context);
							}
							videoPlayer.playVideo(videoPath);
						}
					});
				} else if ("image".equalsIgnoreCase(msgType)) {
					// The path comes from the formatted HTML, the same way collectImageUrls
					// derives it, so the click lookup below can match it.
					final String imagePath = HtmlUtils.getImagePath(MessageUtil.formatContent(record.getContent(), recType, sendDate));
					final ImageView imageView = (ImageView)rowLayout.findViewById(R.id.messagedetail_row_image);
					final LinearLayout progressView = (LinearLayout)rowLayout.findViewById(R.id.messagedetail_row_progressview);
					imageView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Finds the clicked image's index in the viewer list. For example, if
							// it is the third image, the index is 2. If no entry matches, the
							// index ends up equal to the list size.
							List<String[]> list = collectImageUrls();
							int index = 0;
							for(String[] item:list) {
								String url = CommonUtil.toStr(item[0]);
								if(imagePath.equals(url)) {
									break;
								}
								index++;
							}
							Map<String, Object> data = new HashMap<String, Object>();
							data.put("content", list);
							data.put("curIndex", index);
							AppUtil.startActivityWithData(context, data, KSShowPhotoActivity.class);
						}
					});
					// Looks for the image in three places in turn: the path as a local file (a
					// freshly sent image), then the local cache copy, then a remote load.
					File tmpImage = new File(imagePath);
					if (tmpImage.exists()) {
						Bitmap bitmap = AppUtil.decodeSampledBitmap(tmpImage.getPath(), 200, 200);
						imageView.setImageBitmap(bitmap);
						
						Integer localStatus = record.getLocalStatus();
						
						// Shows the overlay only while an upload is tracked for this path and the
						// record is still pending. Registering the view lets updateProgress change
						// its text later.
						if (progressMap.get(imagePath) != null && NumberUtils.isEqualsInt(localStatus,10)) {
							TextView progressText = (TextView)progressView.findViewById(R.id.messagedetail_row_progresstext);
							progressText.setText(String.valueOf(progressMap.get(imagePath)) + "%");
							progressViews.put(imagePath, progressView);
							progressView.setVisibility(View.VISIBLE);
						} else {
							progressView.setVisibility(View.GONE);
						}
					} else {
						// When the cache copy is missing, a smaller remote version is shown
						// through ImageLoader, and the full image may be downloaded into the cache
						// depending on downMode.
						tmpImage = new File(StorageUtil.cacheFilePath(imagePath));
						if (tmpImage.exists()) {
							Bitmap bitmap = AppUtil.decodeSampledBitmap(tmpImage.getPath(), 200, 200);
							imageView.setImageBitmap(bitmap);
						} else {
							ImageLoader.getInstance().displayImage(imagePath + "?size=200x200", imageView, AppUtil.createImageOptions(R.drawable.placeholder_image));
							switch (downMode) {
							case 1:
								new ImageDownloadTask(context, imagePath, StorageUtil.getCacheDir()).execute();
								break;
							case 2:
								if (CommonUtil.isWifiAvailable(context)) {
									new ImageDownloadTask(context, imagePath, StorageUtil.getCacheDir()).execute();
								}
								break;
							}
						}
						
						if (progressView != null) {
							progressView.setVisibility(View.GONE);
						}
					}
				} else if ("mpnews".equalsIgnoreCase(msgType)) {
					// Each element of the "mpnews" array becomes a block with its thumb_url image,
					// title and content. Html.fromHtml keeps the text and img tags, but not most
					// of the inline CSS.
					JSONArray list = JSON.parseObject(record.getContent()).getJSONArray("mpnews");
					StringBuffer contentSb  = new StringBuffer();
					int size = list.size();
					if(size>0) {
						for(int i=0;i<size;i++) {
							JSONObject ite = (JSONObject)list.getJSONObject(i);
							contentSb.append("<div style=\"cursor: pointer;border-radius: 4px; border: 1px solid rgb(240, 240, 240); border-image: none; width: 370px; color: rgb(0, 0, 0); overflow: hidden; font-size: 13px; margin-top: 5px; position: relative; background-color: rgb(247, 247, 247);\">");
							contentSb.append("<img style=\"width:100%;cursor: pointer;display: inline-block;\" src=\"").append(ite.get("thumb_url")).append("\" >");
							contentSb.append("<div style=\"margin: 9px 10px 6px;color: rgb(0, 0, 0);overflow: hidden;text-overflow: ellipsis;display: -webkit-box;-webkit-line-clamp: 2;-webkit-box-orient: vertical;\">").append(ite.get("title")).append(" </div>");
							contentSb.append("<div style=\"margin: 0px 10px 10px;color: #a2a3a5;max-height: 54px;overflow: hidden;;text-overflow: ellipsis;display: -webkit-box;-webkit-line-clamp: 1;-webkit-box-orient: vertical;\">").append(ite.get("content")).append("</div>");
							contentSb.append(" </div>");
						}
					}
					// HtmlImageGetter supplies the drawables for the thumbnail img tags.
					// LinkMovementMethod makes any links inside the text respond to taps.
					contentView.setText(Html.fromHtml(contentSb.toString(), new HtmlImageGetter(contentView,context,rowLayout), null));
					contentView.setClickable(true);
					contentView.setMovementMethod(LinkMovementMethod.getInstance());
				} else if("robotForm".equals(msgType)  ) {
					// This local shadows the messageLayout field, so the field keeps whatever an
					// earlier row left in it.
					LinearLayout messageLayout = (LinearLayout) rowLayout.findViewById(R.id.messageLayout);
					final LinearLayout formLayout = new LinearLayout(context);
					formLayout.setOrientation(LinearLayout.VERTICAL);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AppUtil.dpToPx(context,260),
							ViewGroup.LayoutParams.WRAP_CONTENT);
					formLayout.setLayoutParams(layoutParams);
					messageLayout.addView(formLayout);
					String content = record.getContent();
					// The JSON payload sits in a hidden div. The loop keeps the last match on the
					// content, and without DOTALL the dot does not cross line breaks, so the
					// payload must be on one line.
					Pattern pattern = Pattern.compile("<div style='display:none'>(.*)</div>", Pattern.CASE_INSENSITIVE);
					String jsonStr = "";
	        		Matcher matcher = pattern.matcher(content);
	        		while (matcher.find()) {
	        			try{
		        			String values = matcher.group(1);
		        			if(values !=null) {
		        				jsonStr = values;
		        			}
	        			}catch(Exception e){
	        			}
	        		}
	        		// If no payload is found, the form stays empty and only the layout's own views
	        		// show.
	        		if(!"".equals(jsonStr)) {
	        			JSONObject contentObj = JSONObject.parseObject(jsonStr);
	        			String faqContent = contentObj.getString("content");
	        			String tipTitle = contentObj.getString("tipTitle");
	        			String tipDescLong = contentObj.getString("tipDescLong");
	        			JSONArray relateList = contentObj.getJSONArray("relateList");
	        			String faqId = contentObj.getString("faqId");
	        			String isFeedBack = contentObj.getString("isFeedBack");
	        			// The flags go through CommonUtil.isTrue, while the presence test further
	        			// down uses the raw isFeedBack string. A value such as "0" can therefore
	        			// produce a feedback row with no "already sent" state.
	        			boolean isArtificial = CommonUtil.isTrue(contentObj.get("isArtificial"));
	        			boolean feedback = CommonUtil.isTrue(contentObj.get("isFeedBack"));
	        			if(!CommonUtil.isEmpty(faqContent)) {
	        				// The order matters: existing newlines are flattened to spaces first,
	        				// so only <br/> tags produce line breaks, and then every remaining tag
	        				// is removed.
	        				faqContent = faqContent.replace("\n", " ");
    						faqContent = faqContent.replace("<br/>", "\n");
    						faqContent = faqContent.replaceAll("<[.[^>]]*>","");
    						TextView textView = new TextView(context);
    						textView.setText(faqContent);
    						textView.setTextSize(14f);
    						textView.setPadding(15, 15, 15, 15);
    						textView.setTextColor(context.getResources().getColor(R.color.white));
    						textView.setMaxWidth(AppUtil.dpToPx(context,260));					
    						formLayout.addView(textView);
	        			}
	        			
	        			if(!CommonUtil.isEmpty(tipTitle)) {
	        				
	        				TextView fm = new TextView(context);
	        				fm.setMaxWidth(AppUtil.dpToPx(context,260));
	        				// A 1 px-high TextView with a coloured background acts as a divider
	        				// line. The same pattern is repeated before each later section.
	        				fm.setHeight(1);
	        				fm.setBackgroundColor(context.getResources().getColor(R.color.green_line));
	        				fm.setLeft(5);
	        				fm.setRight(5);
	        				fm.setTop(5);
	        				fm.setBottom(5);
	        				formLayout.addView(fm);
	        				
	    					TextView textView = new TextView(context);
	    					textView.setText(tipTitle);
	    					textView.setTextSize(12f);
	    					textView.setTextColor(context.getResources().getColor(R.color.green_line));
	    					textView.setPadding(15, 15,15, 10);
	    					textView.setMaxWidth(AppUtil.dpToPx(context,260));
	    					formLayout.addView(textView);
	        			}
	        			
	        			if(relateList != null && relateList.size() > 0) {
	        				// The related-question list only draws its own divider when no tip
	        				// title was shown, because the tip-title branch already drew one.
	        				if(CommonUtil.isEmpty(tipTitle)) {
	        					TextView fm = new TextView(context);
	        					fm.setMaxWidth(AppUtil.dpToPx(context,260));
	        					fm.setHeight(1);
	        					fm.setBackgroundColor(context.getResources().getColor(R.color.green_line));
	        					fm.setLeft(5);
	        					fm.setRight(5);
	        					fm.setTop(5);
	        					fm.setBottom(5);
	            				formLayout.addView(fm);
	        				}
	        				LinearLayout relateLayout = new LinearLayout(context);
	        				relateLayout.setOrientation(LinearLayout.VERTICAL);
	        				for(int j=0;j<relateList.size();j++) {
	        					String relate = relateList.getString(j);
	        					TextView textView = new TextView(context);
	        					textView.setText(relate);
	        					textView.setTextSize(14f);
	        					textView.setTextColor(context.getResources().getColor(R.color.white));
	        					textView.setPadding(5, 5,5, 5);
	        					relateLayout.addView(textView);
	        				}
	        				relateLayout.setPadding(15,0,15,0);
	        				formLayout.addView(relateLayout);
	        			}
	        			if(!CommonUtil.isEmpty(tipDescLong)) {
	        				TextView textView = new TextView(context);
	        				textView.setText(tipDescLong);
	        				textView.setTextSize(12f);
	        				textView.setTextColor(context.getResources().getColor(R.color.green_line));
	        				textView.setMaxWidth(AppUtil.dpToPx(context,260));
	        				textView.setPadding(15, 10, 15, 15);
	        				formLayout.addView(textView);
	        			}
	        			
	        			// A feedback row appears when either a faq id or a feedback flag string is
	        			// present. It shows a single fixed label once feedback is given, and
	        			// otherwise two labelled choices with icons.
	        			if(!CommonUtil.isEmpty(faqId) || !CommonUtil.isEmpty(isFeedBack)) {
	        				LinearLayout linearLayout = new LinearLayout(context);
	        				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
	        				linearLayout.setPadding(15, 15, 15, 15);
	        				
	        				TextView fm = new TextView(context);
	        				fm.setMaxWidth(AppUtil.dpToPx(context,260));
	        				fm.setHeight(1);
	        				fm.setBackgroundColor(context.getResources().getColor(R.color.green_line));
	        				fm.setLeft(5);
	        				fm.setRight(5);
	        				fm.setTop(5);
	        				fm.setBottom(5);
	        				formLayout.addView(fm);
	        				if(feedback) {
	        					TextView textView = new TextView(context);
	            				textView.setTextSize(14f);
	            				textView.setWidth(AppUtil.dpToPx(context,260));
	            				textView.setText("已反馈");
	            				textView.setGravity(Gravity.CENTER);
	            				textView.setTextColor(context.getResources().getColor(R.color.green_line));
	            				textView.setPadding(0, 10, 0, 0);
	            				linearLayout.addView(textView);
	        				}else {
	        					TextView textView = new TextView(context);
	            				Drawable drawable = context.getResources().getDrawable(R.drawable.resolved);
	            				textView.setTextSize(14f);
	            				textView.setWidth(AppUtil.dpToPx(context,120));
	            				// The icon side is 1.2 times the text size in pixels, and the icon
	            				// is shifted right by 80 px. For example, a 42 px text size gives
	            				// a 50x50 icon that spans x = 80 to 130.
	            				drawable.setBounds(80, 0, (int) (textView.getTextSize()*1.2)
	            						+ 80, (int) (textView.getTextSize()*1.2));
	            				textView.setTextColor(context.getResources().getColor(R.color.green_line));
	            				textView.setText("解决");
	            				textView.setGravity(Gravity.CENTER);
	            				textView.setPadding(0, 10, 0, 0);
	            				textView.setCompoundDrawables(drawable, null, null, null);
	            				
	            				TextView textView2 = new TextView(context);
	            				Drawable dd = context.getResources().getDrawable(R.drawable.unresolved);
	            				textView2.setTextSize(14f);
	            				textView2.setWidth(AppUtil.dpToPx(context,120));
	            				dd.setBounds(70, 0, (int) (textView2.getTextSize()*1.2)
	            						+ 70, (int) (textView2.getTextSize()*1.2));
	            				textView2.setTextColor(context.getResources().getColor(R.color.green_line));
	            				textView2.setText("未解决");
	            				textView2.setGravity(Gravity.CENTER);
	            				textView2.setPadding(0, 10, 0, 0);
	            				textView2.setCompoundDrawables(dd, null, null, null);
	            				linearLayout.addView(textView);
	            				linearLayout.addView(textView2);
	        				}
	        				
	        				formLayout.addView(linearLayout);
	        			}
	        			
	        			if(isArtificial) {
	        				TextView fm = new TextView(context);
	        				fm.setMaxWidth(AppUtil.dpToPx(context,260));
	        				fm.setHeight(1);
	        				fm.setBackgroundColor(context.getResources().getColor(R.color.green_line));
	        				fm.setLeft(5);
	        				fm.setRight(5);
	        				fm.setTop(5);
	        				fm.setBottom(5);
	        				formLayout.addView(fm);
	        				
	        				TextView textView = new TextView(context);
		        			Drawable drawable = context.getResources().getDrawable(R.drawable.switch_artificial);
		        			textView.setTextColor(context.getResources().getColor(R.color.green_line));
		        			textView.setGravity(Gravity.CENTER);
		        			textView.setPadding(0, 10, 0, 0);
		        			// getTextSize is read before setTextSize(14f) on the lines below, so
		        			// the icon size follows the view's default text size. The 240 px
		        			// offset moves the icon to the right.
		        			drawable.setBounds(240, 0, (int) (textView.getTextSize()*1.2)
		        					+ 240, (int) (textView.getTextSize()*1.2));
		        			textView.setText("转人工");
		        			textView.setTextSize(14f);
		        			textView.setCompoundDrawables(drawable, null, null, null);
		        			
		        			formLayout.addView(textView);
	        			}
	        		}
				}  else if("messageCard_h5_json".equals(msgType)) {
					// This card hides the default text label and builds the image, description,
					// divider and link label inside a fixed 260 dp column.
					LinearLayout messageLayout = (LinearLayout) rowLayout.findViewById(R.id.messageLayout);
					final LinearLayout formLayout = new LinearLayout(context);
					formLayout.setOrientation(LinearLayout.VERTICAL);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AppUtil.dpToPx(context,260),
							ViewGroup.LayoutParams.WRAP_CONTENT);
					formLayout.setLayoutParams(layoutParams);
					formLayout.setPadding(20, 12, 12, 12);
					final TextView messageLabel = (TextView) rowLayout.findViewById(R.id.messagedetail_row_text);
					messageLabel.setVisibility(View.GONE);
					messageLayout.addView(formLayout);
					String content = record.getContent();
					// Extracts the card JSON with the same last-match, single-line rule as the
					// robot form. The fields read from it are image_url, link_url and text.
					Pattern pattern = Pattern.compile("<div class=\"douyin_messageCard_h5_json\" style = \"display:none\">(.*)</div>", Pattern.CASE_INSENSITIVE);
					String jsonStr = "";
	        		Matcher matcher = pattern.matcher(content);
	        		while (matcher.find()) {
	        			try{
		        			String values = matcher.group(1);
		        			if(values !=null) {
		        				jsonStr = values;
		        			}
	        			}catch(Exception e){
	        			}
	        		}
	        		if(!"".equals(jsonStr)) {
	        			JSONObject h5Obj = JSONObject.parseObject(jsonStr);
	        			String imgPath = h5Obj.getString("image_url");
	        			final String link = h5Obj.getString("link_url");
	        			String descript = h5Obj.getString("text");
	        			
	        			LinearLayout h5Layout = new LinearLayout(context);
	        			h5Layout.setOrientation(LinearLayout.HORIZONTAL);
	        			ImageView picImageView = new ImageView(context);
	        			// The image is looked up the same way as an image message: local file,
	        			// then cache, then a remote load with a download that follows downMode.
	        			// Only the first two paths are cropped and given rounded corners.
	        			File tmpImage = new File(imgPath);
	        			if(tmpImage.exists()) {
	        				Bitmap bitmap = AppUtil.decodeSampledBitmap(tmpImage.getPath(), 200, 200);
	        				// On API 19 and later, both branches crop the bitmap to a square of its
	        				// shorter side; for example, 200x150 becomes 150x150 before the corners
	        				// are rounded.
	        				if(Build.VERSION.SDK_INT >= 19) {
	        					if(bitmap.getHeight()>bitmap.getWidth()){
		        					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getWidth());
		        				}else {
		        					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getHeight(), bitmap.getHeight());
		        				}
	        				}
	        				Integer localStatus = record.getLocalStatus();
	        				bitmap = AppUtil.toRoundedCorners(bitmap,5f);
	        				picImageView.setImageBitmap(bitmap);
	        			} else {
	        				
							tmpImage = new File(StorageUtil.cacheFilePath(imgPath));
							if (tmpImage.exists()) {
								Bitmap bitmap = AppUtil.decodeSampledBitmap(tmpImage.getPath(), 200, 200);
								if(Build.VERSION.SDK_INT >= 19) {
		        					if(bitmap.getHeight()>bitmap.getWidth()){
			        					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getWidth());
			        				}else {
			        					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getHeight(), bitmap.getHeight());
			        				}
		        				}
								bitmap = AppUtil.toRoundedCorners(bitmap,5f);
								picImageView.setImageBitmap(bitmap);
								
							} else {
								ImageLoader.getInstance().displayImage(imgPath + "?size=200x200", picImageView, AppUtil.createImageOptions(R.drawable.placeholder_image));
								switch (downMode) {
								case 1:
									new ImageDownloadTask(context, imgPath, StorageUtil.getCacheDir()).execute();
									break;
								case 2:
									if (CommonUtil.isWifiAvailable(context)) {
										new ImageDownloadTask(context, imgPath, StorageUtil.getCacheDir()).execute();
									}
									break;
								}
							}
							
						}
	        			
	        			
	        			TextView linkTextView = new TextView(context);
	        			linkTextView.setMaxLines(2);
	        			linkTextView.setTextColor(Color.WHITE);
	        			linkTextView.setEllipsize(TextUtils.TruncateAt.END);
	        			linkTextView.setText(descript);
	        			linkTextView.setPadding(20, 0, 20, 0);
	        			h5Layout.addView(picImageView);
	        			h5Layout.addView(linkTextView);
	        			formLayout.addView(h5Layout);
	        			// A white rule 0.5 dp high separates the preview from the link label.
	        			LinearLayout fmLayout = new LinearLayout(context);
	        			 LinearLayout.LayoutParams lllParams = new LinearLayout.LayoutParams(AppUtil.dpToPx(context,260)
		        					,AppUtil.dpToPx(context,0.5f));
	        			lllParams.setMargins(0, 30, 0, 10);
	        			fmLayout.setLayoutParams(lllParams);
	        			fmLayout.setBackgroundColor(Color.WHITE);
	        			
	        			formLayout.addView(fmLayout);
	        			TextView linkAddress = new TextView(context);
	        			linkAddress.setText("站外链接");
	        			linkAddress.setTextSize(12f);
	        			linkAddress.setTextColor(Color.WHITE);
	        			// Tapping anywhere on the card opens link_url through AppUtil.openUrl.
	        			formLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								AppUtil.openUrl(context, link);
							}
	        			});
	        			formLayout.addView(linkAddress);
	        			
	        		}
				}  else if("messageCard_questionList_json".equals(msgType)) {
					LinearLayout messageLayout = (LinearLayout) rowLayout.findViewById(R.id.messageLayout);
					final LinearLayout formLayout = new LinearLayout(context);
					formLayout.setOrientation(LinearLayout.VERTICAL);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					formLayout.setPadding(20, 12, 12, 12);
					formLayout.setLayoutParams(layoutParams);
					messageLayout.addView(formLayout);
					final TextView messageLabel = (TextView) rowLayout.findViewById(R.id.messagedetail_row_text);
					messageLabel.setVisibility(View.GONE);
					String content = record.getContent();
					// Shows the card's text in white above one yellow line per entry of the
					// "questions" array, using each entry's "name". These lines have no click
					// handling.
					Pattern pattern = Pattern.compile("<div class=\"douyin_messageCard_questionList_json\" style = \"display:none\">(.*)</div>", Pattern.CASE_INSENSITIVE);
					String jsonStr = "";
	        		Matcher matcher = pattern.matcher(content);
	        		while (matcher.find()) {
	        			try{
		        			String values = matcher.group(1);
		        			if(values !=null) {
		        				jsonStr = values;
		        			}
	        			}catch(Exception e){
	        			}
	        		}
	        		if(!"".equals(jsonStr)) {
	        			JSONObject obj = JSONObject.parseObject(jsonStr);
	        			JSONArray questions = obj.getJSONArray("questions");
	        			String text = obj.getString("text");
	        			TextView textVie = new TextView(context);
	        			textVie.setTextColor(Color.WHITE);
	        			textVie.setText(text);
	        			
	        			LinearLayout qusestionLayout = new LinearLayout(context);
	        			qusestionLayout.setOrientation(LinearLayout.VERTICAL);
	        			for(int i=0; i<questions.size();i++) {
	        				final TextView tx = new TextView(context);
	        				final JSONObject question = questions.getJSONObject(i);
	        				String question_text = question.getString("name");
	        				tx.setText(question_text);
	        				tx.setTextColor(Color.parseColor("#fffd5d"));
	        				qusestionLayout.addView(tx);
	        			}
	        			formLayout.addView(textVie);
	        			formLayout.addView(qusestionLayout);
	        			
	        		}
				} else {
					String content = record.getContent();
					// Type 12 text records store JSON, and only the digest of their "text" object
					// is displayed.
					if (12 == recType && "text".equals(msgType)) {
						content = JSON.parseObject(content).getJSONObject("text").getString("digest");
					}
					
					// The channel flags let formatContent handle the two channel types passed here
					// differently.
					content = MessageUtil.formatContent(content, recType, sendDate, visitor.getChannel() == ChannelTypeEnum.N6_CHANNEL_MICROBLOG, visitor.getChannel() == ChannelTypeEnum.N6_CHANNEL_DOUYIN);

					// Image links in the content are rewritten using a string resource before
					// rendering.
					content = HtmlUtils.replaceImageLinks(content, context.getString(R.string.html_img_link_dis));
					
					Spanned spanned = Html.fromHtml(content, new ImageGetter() {
						@Override
						public Drawable getDrawable(String source) {
							Drawable drawable = null;
							try {
								// Each img src is turned into a drawable resource id through
								// CommonUtil.getDrawableId. Any failure gives a null drawable,
								// which leaves the image out.
								int iconId = CommonUtil.getDrawableId(source);
								drawable =  rowLayout.getResources().getDrawable(iconId);
								drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
							} catch(Exception e) {
								drawable = null;
							}
							
							return drawable;
						}
					}, null);
					contentView.setText(spanned);
					contentView.setClickable(true);
					contentView.setMovementMethod(LinkMovementMethod.getInstance());
				}
			}
		} catch(Throwable t) {
			// Logs and carries on with whatever part of the row was built before the failure.
			CommonUtil.logError("显示微信聊天记录adapter getView", t);
		}
		// The row is always returned as a new container, so list recycling never reuses an old
		// row.
		return rowLayout;
	}
	
	/**
	 * A null date is formatted as now. Dates in another year keep the full string from
	 * CommonUtil.formatDateTime. Within the same year the string is shortened according to the
	 * day-of-year difference.
	 */
	private String formatTime(Date date) {
		if(date==null) date = new Date();
		Calendar today = Calendar.getInstance();
		Calendar cal2=Calendar.getInstance();
		cal2.setTime(date);
		String timeStr = CommonUtil.formatDateTime(date);
		if(today.get(Calendar.YEAR)==cal2.get(Calendar.YEAR)) {
			int day = today.get(Calendar.DAY_OF_YEAR)-cal2.get(Calendar.DAY_OF_YEAR);
			// A difference of 2 or more days drops the first 5 characters. Exactly 1 day adds a
			// fixed prefix to the part from index 10. Today, or a later date that gives a negative
			// difference, keeps the part from index 11. Dec 31 seen on Jan 1 is in another year
			// and keeps the full string.
			if(day>1) {
				timeStr = timeStr.substring(5);
			} else if(day==1) {
				timeStr = "昨天"+timeStr.substring(10);
			} else {
				timeStr = timeStr.substring(11);
			}
		}
		return timeStr;
	}
	
	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Handles resend buttons and both kinds of avatar.
	 */
	@Override
	public void onClick(View arg0) {
		// ImageButton extends ImageView, so this check must come before the ImageView branch, or
		// resend taps would fall into the avatar switch.
		if (arg0 instanceof ImageButton) {
			final ImageButton resendBtn = (ImageButton)arg0;
			final WxDialogRecordForm sendingItem = (WxDialogRecordForm)resendBtn.getTag();
			if (sendingItem != null) {
				final Long localId = sendingItem.getLocalId();
				// Records without a local id cannot be resent, so the tap does nothing.
				if (localId != null) {
					final String msgType = HtmlUtils.getWxMsgType(sendingItem.getContent(), sendingItem.getRecType());
					String message = "";
					if ("image".equalsIgnoreCase(msgType)) {
						message = "图片发送失败，是否重新发送？";
					} else {
						message = "消息可能发送失败，是否重新发送？";
					}
					// The dialog text depends on whether the record is an image. The choice of
					// action is made only inside the OK handler.
					new MessageDialog(context, "重新发送", message) {
						@Override
						public void onOkClick() {
							super.onOkClick();
							if ("image".equalsIgnoreCase(msgType)) {
								Map<String, Object> params = new HashMap<String, Object>();
								params.put("wxRecord", sendingItem);
								// Images are not resent here. A broadcast carrying the record asks
								// another component to upload the image again.
								AppUtil.sendBroadcastWithData(context, "action.wx.reUpload", params);
							} else {
								// Text is resent through DialogController using the record's
								// dialog, time, content and local id. The row then shows the
								// spinner again for another 10 s.
								DialogController.getInstance().resendWxMessage(getSession().getWxDialog(sendingItem.getRecId()), sendingItem.getSendTime(), sendingItem.getContent(), localId);
								addSending(localId);
								notifyDataSetChanged();
							}
						}
					};
				}
			}
		} else if (arg0 instanceof ImageView) {
			final ImageView imageView = (ImageView)arg0;
			switch (imageView.getId()) {
			case R.id.visitor_row_icon:
				Map<String, Object> map = new HashMap<String, Object>();
				if (this.visitor.isWebVisitor()) {
					map.put("item", this.visitor);
					BaseActivity.openActivity(context, map, VisitorDataActivity.class);
				} else {
					map.put("wxItem", this.visitor);
					BaseActivity.openActivity(context, map, WeixinDatumActivity.class);
				}
				break;
			// The tag holds the customer id set in getView. A missing tag or an id of 0 opens
			// nothing.
			case R.id.customer_row_icon:
				Object obj = imageView.getTag();
				if (obj != null && CommonUtil.intValueOfObject(obj) != 0) {
					Integer userId = CommonUtil.toInteger(obj.toString());
					Intent intent = new Intent(context, PcCustomerInfoActivity.class);
					// The current user's own avatar passes a null id extra. Another customer's
					// avatar passes that customer's id.
					intent.putExtra("customerId", userId.equals(this.currentCustomerId()) ? null : userId);
					context.startActivity(intent);
				}
				break;
			default:
				break;
			}
		}
	}
	
	private PcCustomerInfo currentCustomer;
	
	/**
	 * Caches the first non-null current customer from the session. Until one exists, each call
	 * asks again and returns 0, which never equals a real customer id used in the comparisons
	 * above.
	 */
	protected Integer currentCustomerId() {
		if (currentCustomer == null) {
			currentCustomer  = this.getSession().getCurrentCustomer();
		}
		return currentCustomer != null ? currentCustomer.getCustomerId() : Integer.valueOf(0);
	}
	
	private ChatSession session;
	
	/**
	 * Fetches the sync service once and then reuses it for name lookups and resends.
	 */
	protected ChatSession getSession() {
		if (session == null) {
			session = ServiceManager.getInstance().getSyncService();
		}
		return session;
	}
	
	/**
	 * Returns null until a voice message has been tapped, because the player is created on first
	 * use.
	 */
	public VoicePlayer getVoicePlayer() {
		return this.voicePlayer;
	}
}
