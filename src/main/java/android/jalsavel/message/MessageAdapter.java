/*
 * Turns a list of chat records into row views for a ListView, and tracks the send state of each
 * record. setRecords, prependRecords and addRecord feed the list and keep timeLabels up to date: a
 * time label goes on the first record and then on any record that is 60 s or more after the last
 * labelled one. getView chooses a layout from the record type and the content kind (image, voice,
 * video, robotForm or plain HTML text), inflates it into a new LinearLayout and fills it in.
 * Resend state lives in pendingForms and sendingIds, which markSending, markSendFailed and the
 * resend dialog change through Handler timers. Upload progress is kept in progressMap and
 * progressLayouts, keyed by the image path, so startProgress, updateProgress and removeProgress
 * reach rows that getView registered.
 */
package android.jalsavel.message;

import android.annotation.SuppressLint;
import cn.jalsavel.utils.NumberUtils;
import android.comm.util.SharedPrefsUtil;
import android.comm.util.StringUtil;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.jalsavel.R;
import android.jalsavel.VideoPlayer;
import android.jalsavel.VoicePlayer;
import android.jalsavel.chat.DialogController;
import android.jalsavel.chat.ServiceManager;
import android.jalsavel.dialog.MessageDialog;
import android.jalsavel.model.SdkDialogItem;
import android.jalsavel.localdb.dialog.ChatSession;
import android.jalsavel.task.ImageDownloadTask;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.HtmlUtils;
import android.jalsavel.util.MessageUtil;
import android.jalsavel.util.StorageUtil;
import android.jalsavel.zap.activity.KSShowPhotoActivity;
import android.jalsavel.zap.activity.PcCustomerInfoActivity;
import android.jalsavel.zap.activity.VisitorDataActivity;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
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
 * Builds chat rows for visitor, agent and system messages. It tracks unconfirmed messages (local
 * status 10) for resending, marks failed ones as status 11, and shows upload progress keyed by
 * image path.
 */
public class MessageAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Used to inflate rows, read preferences and resources, build dialogs, send broadcasts and
     * start activities. It is kept for the adapter's whole lifetime.
     */
    private Context context;

    //ListView显示的数据集
    private List<SdkTdDialogRecordForm> records;
    /**
     * 访客信息
     */
    private SdkDialogItem visitor;
    /**
     * 头像是否可点击
     */
    private boolean showIcons;
    /**
     * Created once in the constructor. getView uses it to inflate each row's layout into a new
     * container.
     */
    LayoutInflater inflater;

    /**
     * Keys are list positions, and the values are the formatted times shown above those rows.
     */
    private Map<Integer/*index*/, String/*label*/> timeLabels;
    /**
     * The time of the most recently labelled record, not of the last record.
     */
    private Date lastTime;

    /**
     * Filled lazily by getSession. getView uses it to look up other agents' names, getCustomerId
     * uses it to find the current agent, and the resend dialog uses it to find the visitor.
     */
    private ChatSession session;
    /**
     * Set only by getCustomerId, the first time the session returns a current customer. After that
     * it is never refreshed.
     */
    private PcCustomerInfo customerInfo;
    /**
     * Maps an image path to the progress overlay that getView last showed for it. getView builds
     * new views on every call, so a redraw of the same image replaces the entry with the new
     * overlay.
     */
    private Map<String/*Progress标识*/, LinearLayout> progressLayouts;
    /**
     * Maps an image path to its last reported percentage. If an entry exists at all, an image row
     * shows its overlay and hides its resend button, whatever the value is.
     */
    private Map<String/*Progress标识*/, Integer/*进度*/> progressMap;


    /**
     * Holds the container of the row that getView is building right now. The image getters read it
     * while Html.fromHtml parses, which happens synchronously inside getView, so they see the
     * current row.
     */
    LinearLayout rowLayout;
    /**
     * Holds the bubble found in the latest voice or video row. It is only used to attach that
     * row's click listener.
     */
    LinearLayout messageLayout;
    /**
     * Overwritten by each getView call with the resend button of the row being built, or with null
     * when the layout has none.
     */
    ImageButton resendButton;
    /**
     * Created on the first voice tap in any row and shared by all rows after that. getVoicePlayer
     * returns it and gives null before any voice message has been played.
     */
    private VoicePlayer voicePlayer;
    /**
     * Created on the first video tap and reused for every later video row.
     */
    private VideoPlayer videoPlayer;
    /**
     * Read once in the constructor, so later changes to the preference are ignored. getView starts
     * a download for every mode 1 image, only on Wi-Fi for mode 2, and never for other values.
     */
    private int downMode;
    /**
     * Read once from AppUtil. It is applied to the content text view of every row that has one.
     */
    private int textSize;
    /**
     * Maps a local id to its record with local status 10. collectPending and addRecord add entries
     * and nothing in this class removes them, so an id stays here after its send succeeds.
     */
    private Map<String, SdkTdDialogRecordForm> pendingForms = new HashMap<String, SdkTdDialogRecordForm>();
    /**
     * Holds the ids that have a send attempt running. markSending adds them, and its 10 s timer or
     * markSendFailed's 1 s timer removes them. While an id is present, its row shows a progress
     * bar instead of the resend button.
     */
    private Set<String> sendingIds = new HashSet<String>();

    /**
     * Makes avatars clickable by passing true for showIcons.
     */
    public MessageAdapter(Context context, List<SdkTdDialogRecordForm> records, SdkDialogItem visitor) {
        this(context, records, visitor, true);
    }

    public MessageAdapter(Context context, List<SdkTdDialogRecordForm> records, SdkDialogItem visitor,boolean showIcons) {
        this.context = context;
        this.visitor = visitor;
        this.showIcons = showIcons;
        // setRecords runs before progressMap and progressLayouts exist. This works because no list
        // view can be attached yet, so notifyDataSetChanged cannot lead to a getView call.
        this.setRecords(records);
        inflater = LayoutInflater.from(context);
        progressMap = new HashMap<String, Integer>();
        progressLayouts = new HashMap<String, LinearLayout>();
        // With no stored value the image download mode is 2.
        downMode = SharedPrefsUtil.getValue(context, "img_downMode", 2);
        textSize = AppUtil.getWordSize(context);
    }

    /**
     * Keeps the caller's list by reference rather than copying it. addRecord, prependRecords and
     * clearRecords later change that same list object.
     */
    @SuppressLint("UseSparseArrays")
    public void setRecords(List<SdkTdDialogRecordForm> records) {
        this.records = records;
        // pendingForms is never cleared here, so entries gathered from earlier record lists stay
        // in it.
        collectPending();
        // Labels are keyed by position, so the whole map is rebuilt to match the new list before
        // the view redraws.
        this.refreshTimeLabels();
        this.notifyDataSetChanged();
    }

    /**
     * 开始上传
     *
     * @param key
     */
    public void startProgress(String key) {
        // A 0 entry makes getView show a progress overlay at 0% for this image.
        progressMap.put(key, 0);
    }

    /**
     * 上传进度展示
     *
     * @param key
     * @param progress
     */
    public void updateProgress(String key, int progress) {
        // The value is stored first, so a row drawn later by getView starts from this percentage
        // instead of 0.
        progressMap.put(key, progress);

        // Only a layout that getView registered under this key is updated. The key must match the
        // image path that HtmlUtils.getImagePath returns for the record.
        LinearLayout progressLayout = progressLayouts.get(key);
        if (progressLayout != null) {
            // Only the percentage text is changed here. The overlay's visibility was already set
            // by getView.
            View progressText = progressLayout.findViewById(R.id.messagedetail_row_progresstext);
            if (progressText != null) {
                ((TextView) progressText).setText(progress + "%");
            }
        }
    }

    /**
     * 上传进度移除
     *
     * @param key
     */
    public void removeProgress(String key) {
        // Hides the overlay and forgets both the value and the view, so later updates for this key
        // do nothing.
        LinearLayout progressLayout = progressLayouts.get(key);
        if (progressLayout != null) {
            progressLayout.setVisibility(View.GONE);
        }
        // With the entry gone, an image row that is still in status 10 and not sending shows its
        // resend button again on the next redraw.
        progressMap.remove(key);
        progressLayouts.remove(key);
    }

    /**
     * 插入历史消息
     *
     * @param records
     */
    public void prependRecords(List<SdkTdDialogRecordForm> records) {
        // Positions shift after an insert at the front, so labels keyed by index must be rebuilt
        // from scratch.
        this.records.addAll(0, records);
        // Unlike setRecords, the prepended records are not scanned for status 10, so any
        // unconfirmed ones among them never enter pendingForms.
        this.refreshTimeLabels();
        this.notifyDataSetChanged();
    }

    /**
     * Appends a record, registers it as pending and sending when it has local status 10, and may
     * give it a time label. Only the new index gets a label, so the existing labels stay valid.
     */
    public void addRecord(SdkTdDialogRecordForm record) {
        this.records.add(record);
        String localId = record.getLocalId();
        Integer localStatus = record.getLocalStatus();
        // A newly added unconfirmed message starts in the sending state, so the resend button
        // stays hidden until the 10 s timer ends.
        if (StringUtil.isNotEmpty(localId) && localStatus != null && localStatus == 10) {
            pendingForms.put(localId, record);
            markSending(localId);
        }
        Date dateTime = record.getAddTime();
        // The gap is measured from the last labelled record, not from the previous record. For
        // messages at 0, 20, 40, 60 and 80 s, labels go on the first and on the one at 60 s, and
        // lastTime then becomes 60 s.
        if (lastTime == null) {
            lastTime = dateTime;
            this.timeLabels.put(records.size() - 1, formatTime(lastTime));
        } else if (dateTime.getTime() - lastTime.getTime() >= 60000L) {
            lastTime = dateTime;
            this.timeLabels.put(records.size() - 1, formatTime(lastTime));
        }
        this.notifyDataSetChanged();
    }

    /**
     * Rebuilds labels for the whole list in order. Record 0 always gets a label and resets
     * lastTime. An empty list gives an empty map and leaves lastTime as it was, so a later
     * addRecord compares against that old time.
     */
    public void refreshTimeLabels() {
        timeLabels = new HashMap<Integer, String>();
        for (int i = 0; i < records.size(); i++) {
            SdkTdDialogRecordForm record = records.get(i);
            Date dateTime = record.getAddTime();
            if (i == 0) {
                lastTime = dateTime;
                this.timeLabels.put(i, formatTime(lastTime));
            } else if (dateTime.getTime() - lastTime.getTime() >= 60000L) {
                lastTime = dateTime;
                this.timeLabels.put(i, formatTime(lastTime));
            }
        }
    }

    /**
     * Marks an id as sending, which shows the progress bar and hides the resend button. A delayed
     * task then clears that state.
     */
    private void markSending(final String localId) {
        sendingIds.add(localId);
        // The no-argument Handler binds to the calling thread's Looper, so this method must run on
        // a thread that has one, normally the UI thread. After 10 s the id stops counting as
        // sending. If the record is still pending, the list is redrawn so its resend button
        // appears.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                sendingIds.remove(localId);
                if (pendingForms.containsKey(localId)) {
                    notifyDataSetChanged();
                }
            }
        }, 10000);
    }

    /**
     * Only adds entries. A record that has left status 10 is not removed from pendingForms here.
     */
    private void collectPending() {
        for (SdkTdDialogRecordForm form : records) {
            String localId = form.getLocalId();
            Integer localStatus = form.getLocalStatus();
            if (StringUtil.isNotEmpty(localId) && localStatus != null && localStatus == 10) {
                pendingForms.put(localId, form);
            }
        }
    }

    /**
     * Empties the shared list but does not call notifyDataSetChanged. timeLabels, lastTime,
     * pendingForms and sendingIds are left as they are.
     */
    public void clearRecords() {
        this.records.clear();
    }

    /**
     * Every row accepts touches, including system messages and time labels.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    /**
     * Unlike markSending, this does not add the id to sendingIds. It waits 1 s, clears any sending
     * state, resets the record's status to 10 and redraws. An id that is null or was never pending
     * is only removed from the set.
     */
    public void markSendFailed(final String localId) {
        // After 1 s the record leaves sendingIds and stays in pendingForms with local status 10,
        // so its resend button shows. The list is redrawn only when the id is still pending.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sendingIds.remove(localId);
                if (localId != null) {
                    SdkTdDialogRecordForm form = pendingForms.get(localId);
                    if (form != null) {
                        form.setLocalStatus(10);
                        notifyDataSetChanged();
                    }
                }
            }
        }, 1000);
    }

    /**
     * The adapter answers with the raw record object and does not copy it.
     */
    @Override
    public Object getItem(int position) {
        // An empty list gives null. Any other out-of-range position still throws.
        if (records == null || records.size() == 0) {
            return null;
        }
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, which agrees with hasStableIds returning false. Positions shift
        // whenever prependRecords inserts at the front.
        return position;
    }

    /**
     * getView never uses convertView and builds every row from scratch, so the view type values
     * returned here do not change what a row shows.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public boolean hasStableIds() {
        return false;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("RtlHardcoded")
    @Override
    public View getView(int position, final View convertView, ViewGroup parent) {
        // Catching Throwable keeps one bad record from breaking the list. The returned view is
        // whatever was built before the failure, or null if the failure came before the container
        // was created.
        try {
            // rowLayout is a field that the ImageGetter callbacks below also read. It is reset so
            // that every call builds a new container, and convertView is never reused.
            rowLayout = null;// 清空数据
            SdkTdDialogRecordForm record = records.get(position);

            final int recType = record.getRecType();
            // Despite its name, this holds a content kind. The branches below compare it with
            // image, voice, video and robotForm to pick the renderer.
            final String filePath = HtmlUtils.getSdkMsgType(record.getRecContent(), recType);
            String senderName = record.getSenderName();
            Date dateTime = record.getAddTime();
            final Integer curCsId = record.getCurCsId();//消息所属座席
            int color = R.color.gray;
            // Records whose type is not 1, 2, 3 or 7 keep these defaults: the visitor-style text
            // layout and a gray name.
            int resId = R.layout.zap_ol_messagehe;
            switch (recType) {
                case 1: {//visitor
                    if ("image".equalsIgnoreCase(filePath)) {
                        resId = R.layout.zap_ol_messagehe_img;
                    } else {
                        resId = R.layout.zap_ol_messagehe;
                    }
                    color = R.color.gray;
                    break;
                }
                // Types 2 and 7 share the agent-side layouts. Later, only type 2 rows get a
                // clickable avatar and a flipped voice icon.
                case 2://customer
                case 7: {
                    if ("image".equalsIgnoreCase(filePath)) {
                        resId = R.layout.zap_ol_messageme_img;
                    } else {
                        resId = R.layout.zap_ol_messageme;
                    }
                    color = R.color.gray7;
                    break;
                }
                case 3: {//system
                    resId = R.layout.zap_ol_messagesys;
                    // System rows always show this fixed sender label in white, whatever sender
                    // name the record carries.
                    senderName = "系统消息";
                    color = R.color.white;
                    break;
                }
            }

            // This test always passes, because rowLayout was set to null at the start of the call.
            if (rowLayout == null) {
                rowLayout = new LinearLayout(context);
            }
            // With attachToRoot true, the layout's root becomes a child of the new container.
            // Every later findViewById searches the inflated views from that container.
            inflater.inflate(resId, rowLayout, true);

            final TextView timesTextView = (TextView) (rowLayout.findViewById(R.id.messageTimes));
            // A row shows a time only when refreshTimeLabels or addRecord stored a label under its
            // position.
            if (timeLabels.containsKey(position)) {
                timesTextView.setVisibility(View.VISIBLE);
                timesTextView.setText(timeLabels.get(position));
            } else {
                timesTextView.setVisibility(View.GONE);
            }

            resendButton = (ImageButton) rowLayout.findViewById(R.id.resend);

            // 重发按钮：pendingForms 为未确认发送成功的消息，sendingIds 为正在发送的消息
            if (resendButton != null) {
                final String localId = record.getLocalId();
                Integer localStatus = record.getLocalStatus();
                // Status 10 with a local id marks an unconfirmed message. The resend button is
                // shown only while no send attempt is running. During an attempt the progress bar
                // is shown instead.
                if (StringUtil.isNotEmpty(localId) && localStatus != null && localStatus == 10 && !sendingIds.contains(localId)) {
                    // On an agent image row that is uploading, progressMap has an entry for the
                    // image path. The resend button stays hidden then, so an upload cannot be
                    // restarted while one is running.
                    if (resId == R.layout.zap_ol_messageme_img) {
                        // The path is derived the same way as in the image branch below, so it
                        // matches the keys that startProgress and updateProgress use.
                        String img_url = HtmlUtils.getImagePath(MessageUtil.formatContent(record.getRecContent(), recType, dateTime));
                        if (progressMap.containsKey(img_url)) {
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
                    // A null local id is never in sendingIds, so rows without a local id keep the
                    // progress bar hidden.
                    ProgressBar progressBar = (ProgressBar) rowLayout.findViewById(R.id.progressBar);
                    if (progressBar != null) {
                        if (sendingIds.contains(localId)) {
                            progressBar.setVisibility(View.VISIBLE);
                        } else {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }
            }

            if (1 == recType) {
                //visitor
                ImageView iconImageView = (ImageView) rowLayout.findViewById(R.id.visitor_row_icon);
                // The visitor's icon URL is used for every visitor row, and the placeholder shows
                // until it loads or when it fails.
                ImageLoader.getInstance().displayImage(visitor.getIcon(), iconImageView, AppUtil.createImageOptions(R.drawable.sdk_placeholder));
            }

            TextView nameTextView = (TextView) rowLayout.findViewById(R.id.messagedetail_row_name);
            if (nameTextView != null) {
                // The sender id is converted once so it can be compared with the current agent's
                // id in the branch below.
                Integer sendId = CommonUtil.toInteger(record.getSenderId());
                // Records with no agent id, or of type 5, fall back to the stored sender name.
                // Messages from the current agent carry no name. Other agents' names come from the
                // session.
                if (curCsId == null || curCsId == 0 || recType == 5) {
                    if (CommonUtil.isEmpty(senderName)) {
                        nameTextView.setVisibility(View.GONE);
                    } else {
                        nameTextView.setVisibility(View.VISIBLE);
                        nameTextView.setTextColor(context.getResources().getColor(color));
                        nameTextView.setText(senderName);
                    }
                } else if (curCsId.equals(getCustomerId()) || (sendId != null && sendId.equals(getCustomerId()))) {
                    nameTextView.setVisibility(View.GONE);
                } else {
                    // getSession may fetch the session from ServiceManager here on first use. A
                    // null result for this agent hides the name.
                    PcCustomerInfo customerInfo = getSession().getCustomerById(curCsId);
                    if (customerInfo != null) {
                        String userName = CommonUtil.toStr(customerInfo.getUserName());
                        String nickName = CommonUtil.toStr(customerInfo.getNickName());
                        // 0 shows the user name and 1 the nickname. Any other value shows
                        // "user[nick]", or the plain user name when the nickname is empty.
                        int showType = SharedPrefsUtil.getValue(context, "setting_display_name", 0);
                        if (showType != 0) {
                            if (showType == 1) {//昵称
                                userName = nickName;
                            } else if (!nickName.isEmpty()) {//用户名[昵称]
                                userName = userName + "[" + nickName + "]";
                            }
                        }
                        nameTextView.setVisibility(View.VISIBLE);
                        nameTextView.setText(userName);
                        nameTextView.setTextColor(context.getResources().getColor(color));
                    } else {
                        nameTextView.setVisibility(View.GONE);
                    }
                }
                // Only type 2 rows that have an owning agent and allow icons get a clickable
                // avatar. The tag carries the agent id, and onClick reads it back.
                View iconView = rowLayout.findViewById(R.id.customer_row_icon);
                if (iconView != null && curCsId != null && showIcons && recType == 2) {
                    iconView.setOnClickListener(this);
                    iconView.setTag(curCsId);
                }
            } else {
                // This branch runs when the layout has no name view. Only then does the visitor
                // avatar get its click handler and the visitor item as its tag.
                View iconView = rowLayout.findViewById(R.id.visitor_row_icon);
                if (iconView != null && showIcons) {
                    iconView.setOnClickListener(this);
                    iconView.setTag(visitor);
                }
            }

            // Image layouts may lack this view, so only the size is guarded here. The text
            // branches below use it directly.
            final TextView contentTextView = (TextView) rowLayout.findViewById(R.id.messagedetail_row_text);
            if (contentTextView != null) {
                contentTextView.setTextSize(textSize);
            }

            if (3 == recType) {//system
                String chatContent = record.getRecContent();
                if (recType == 3) {
                    // Tags in system text are resolved against the owning agent id, or null when
                    // there is none.
                    chatContent = CommonUtil.replaceMessageTags(chatContent, record.getCurCsId() != null ? record.getCurCsId().toString() : null);
                }
                // System text is parsed as HTML with no image getter, and no LinkMovementMethod is
                // set here, unlike the plain text branch.
                Spanned span = Html.fromHtml(MessageUtil.formatContent(chatContent, recType, dateTime));
                contentTextView.setText(span);
            } else if ("voice".equalsIgnoreCase(filePath)) {
                // The URL is kept final so that the click listener and the download hint check
                // below can both use it.
                final String originURL = HtmlUtils.getVoicePath(record.getRecContent());
                // The empty img tag only creates one inline image span. Its source is ignored, and
                // the getter supplies the voice icon.
                contentTextView.setText(Html.fromHtml("<img src=\"\"/>", new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        Drawable drawable = null;
                        try {
                            // Any failure while decoding or rotating leaves drawable null, and the
                            // span is then built with no icon.
                            Bitmap tempRec = BitmapFactory.decodeResource(rowLayout.getResources(), R.drawable.voice_node_playing003);
                            // For agent messages the voice icon is turned 180 degrees so it points
                            // the other way from visitor messages.
                            if (recType == 2) {
                                int width = tempRec.getWidth();
                                int height = tempRec.getHeight();
                                Matrix matrix = new Matrix();
                                matrix.postRotate(180);
                                Bitmap tempBit = Bitmap.createBitmap(tempRec, 0, 0, width, height, matrix, true);
                                drawable = new BitmapDrawable(rowLayout.getResources(), tempBit);
                            } else {
                                drawable = new BitmapDrawable(rowLayout.getResources(), tempRec);
                            }
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        } catch (Exception e) {
                        }
                        return drawable;
                    }
                }, null));
                contentTextView.setClickable(false);
                final ImageButton finalVClickButton = (ImageButton) rowLayout.findViewById(R.id.vClick);
                // The tap target is the whole bubble, not the text view.
                messageLayout = (LinearLayout) rowLayout.findViewById(R.id.messageLayout);
                // The player is created on first tap and reused. Playing hides the download hint.
                messageLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (voicePlayer == null) {
                            voicePlayer = new VoicePlayer(context);
                        }
                        // The player receives the row type and the text view together with the
                        // URL, so playback is tied to this row's icon.
                        voicePlayer.play(recType, contentTextView, originURL, "");
                        if (finalVClickButton != null) {
                            finalVClickButton.setVisibility(View.GONE);
                        }
                    }
                });
                // && binds tighter than ||. The download hint is for any visitor voice message, or
                // for an agent voice message from an agent other than the current one.
                if (CommonUtil.isNotEmpty(originURL) && finalVClickButton != null && (1 == recType || 2 == recType && !getCustomerId().equals(curCsId))) {
                    // The file name is the part after the last slash: for a/b/c.amr it is c.amr.
                    // If a file with that name exists in the directory from getVideoDir, the hint
                    // is hidden.
                    String voiceName = originURL.substring(originURL.lastIndexOf("/") + 1);
                    String val = StorageUtil.getVideoDir() + voiceName;
                    File videoFile = new File(val);
                    if (!videoFile.exists()) {
                        finalVClickButton.setVisibility(View.VISIBLE);
                    } else {
                        finalVClickButton.setVisibility(View.GONE);
                    }
                } else {
                    if (finalVClickButton != null) {
                        finalVClickButton.setVisibility(View.GONE);
                    }
                }
            } else if ("video".equalsIgnoreCase(filePath)) {
                // Video rows show a fixed icon, and the URL is read when the row is built, not
                // when it is tapped.
                final String videoUrl = HtmlUtils.getVideoPath(record.getRecContent());
                contentTextView.setText(Html.fromHtml("<img src=\"\"/>", new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        Drawable drawable = null;
                        try {
                            // The mask icon is drawn as a square 30 dp on each side, converted to
                            // pixels by AppUtil.
                            int size = AppUtil.dpToPx(context, 30);
                            drawable = rowLayout.getResources().getDrawable(R.drawable.video_mask);
                            drawable.setBounds(0, 0, size, size);
                        } catch (Exception e) {
                            drawable = null;
                        }
                        return drawable;
                    }
                }, null));
                contentTextView.setClickable(false);
                messageLayout = (LinearLayout) rowLayout.findViewById(R.id.messageLayout);
                messageLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (videoPlayer == null) {
                            videoPlayer = new VideoPlayer(context);
                        }
                        videoPlayer.playVideo(videoUrl);
                    }
                });
            } else if ("image".equalsIgnoreCase(filePath)) {
                // Derived the same way as in the resend check and in collectImageUrls. The
                // progress keys and the viewer index only line up when all three agree.
                final String img_url = HtmlUtils.getImagePath(MessageUtil.formatContent(record.getRecContent(), recType, dateTime));
                final ImageView imageView = (ImageView) rowLayout.findViewById(R.id.messagedetail_row_image);

                //image click
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //图片跳转
                        List<String[]> content = collectImageUrls();
                        // If no entry matches the tapped URL, curIndex ends up equal to the list
                        // size.
                        int i = 0;
                        for (String[] form : content) {
                            String url_temp = CommonUtil.toStr(form[0]);
                            if (img_url.equals(url_temp)) {
                                break;
                            }
                            i++;
                        }
                        HashMap<String, Object> data = new HashMap<String, Object>();
                        data.put("content", content);
                        data.put("curIndex", i);
                        AppUtil.startActivityWithData(context, data, KSShowPhotoActivity.class);
                    }
                });

                final LinearLayout progressView = (LinearLayout) rowLayout.findViewById(R.id.messagedetail_row_progressview);
                // The path is first treated as a local file, which is the case for an image the
                // user has just sent. Only when it is not found are the cache and then the network
                // tried.
                File manageFileDir = new File(img_url);
                if (manageFileDir.exists()) {
                    // The bitmap is decoded at reduced size with a 200 by 200 target.
                    imageView.setImageBitmap(AppUtil.decodeSampledBitmap(manageFileDir.getPath(), 200, 200));
                    Integer locStatus = record.getLocalStatus();
                    // Upload progress is shown only for the local copy of an image that is still
                    // in status 10. The view is registered under the same image path so that
                    // updateProgress can update its text.
                    if (progressMap.get(img_url) != null && NumberUtils.isEqualsInt(locStatus, 10)) {
                        TextView progressText = (TextView) progressView.findViewById(R.id.messagedetail_row_progresstext);
                        progressText.setText(progressMap.get(img_url) + "%");
                        progressLayouts.put(img_url, progressView);
                        progressView.setVisibility(View.VISIBLE);
                    } else {
                        progressView.setVisibility(View.GONE);
                    }
                } else {
                    // A previous download saved the image under a path derived from its URL, and
                    // that copy is used without any network access.
                    File cache_file = new File(StorageUtil.cacheFilePath(img_url));
                    if (cache_file.exists()) {
                        imageView.setImageBitmap(AppUtil.decodeSampledBitmap(cache_file.getPath(), 200, 200));
                    } else {
                        // The remote thumbnail is requested with a size query. Under modes 1 and
                        // 2, each getView call starts a new ImageDownloadTask for as long as the
                        // cache file is missing.
                        ImageLoader.getInstance().displayImage(img_url + "?size=200x200", imageView, AppUtil.createImageOptions(R.drawable.placeholder_image));

                        //download_mode:1:自动下载  2:wifi下自动下载  3:手动下载
                        switch (downMode) {
                            case 1: {
                                new ImageDownloadTask(context, img_url, StorageUtil.getCacheDir()).execute();
                                break;
                            }
                            case 2: {
                                if (CommonUtil.isWifiAvailable(context)) {
                                    new ImageDownloadTask(context, img_url, StorageUtil.getCacheDir()).execute();
                                }
                                break;
                            }
                        }
                    }

                    // The progress overlay is only for local uploads, so it is hidden for cached
                    // and remote images.
                    if (progressView != null) {
                        progressView.setVisibility(View.GONE);
                    }
                }
            } else if ("robotForm".equals(filePath)) {
                // The reply content is added to the message bubble. The row container is new on
                // every call, so the views are never added twice.
                LinearLayout messagedetail_row_messageText = (LinearLayout) rowLayout.findViewById(R.id.messageLayout);
                LinearLayout replyView = new LinearLayout(context);
                replyView.setOrientation(LinearLayout.VERTICAL);
                replyView.setLayoutParams(new LinearLayout.LayoutParams(AppUtil.dpToPx(context, 260), LinearLayout.LayoutParams.WRAP_CONTENT));
                messagedetail_row_messageText.addView(replyView);

                String content = record.getRecContent();
                // Robot replies carry their data as JSON inside a hidden div. The visible HTML
                // around it is ignored.
                String regex = "<div style='display:none'>(.*)</div>";
                Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(content);
                String msgInfo = "";
                // The group is greedy and '.' does not cross line breaks. On one line it spans
                // from the first hidden div to the last closing div. When there are several
                // matches, the last one wins.
                while (matcher.find()) {
                    try {
                        String group = matcher.group(1);
                        if (group != null) {
                            msgInfo = group;
                        }
                    } catch (Exception e) {
                    }
                }

                // Content with no hidden div renders nothing in this branch. If the text fails to
                // parse as JSON, the exception reaches the outer catch and the row is returned
                // with the reply box still empty.
                if (!"".equals(msgInfo)) {
                    JSONObject msgObject = JSONObject.parseObject(msgInfo);
                    String dialog_content = msgObject.getString("content");
                    String dialogTipTitle = msgObject.getString("tipTitle");
                    String dialogTipDescLong = msgObject.getString("tipDescLong");
                    JSONArray relateList = msgObject.getJSONArray("relateList");
                    final String faqId = msgObject.getString("faqId");
                    final String feedBackFlag = msgObject.getString("isFeedBack");
                    // CommonUtil.isTrue decides these flags. isFeedBack is used both as this flag
                    // and, through feedBackFlag, to decide whether the button area appears.
                    final boolean showArtificial = CommonUtil.isTrue(msgObject.get("isArtificial"));
                    final boolean showFeedBack = CommonUtil.isTrue(msgObject.get("isFeedBack"));

                    if (!CommonUtil.isEmpty(dialog_content)) {
                        // The order matters: raw newlines are flattened before <br/> becomes a
                        // newline, and then the remaining tags are stripped. For example,
                        // "a\nb<br/>c<i>d</i>" becomes "a b\ncd".
                        dialog_content = dialog_content.replace("\n", " ").replace("<br/>", "\n").replaceAll("<[.[^>]]*>", "");
                        TextView dialogTextView = new TextView(context);
                        dialogTextView.setText(dialog_content);
                        dialogTextView.setTextSize(14);
                        dialogTextView.setPadding(15, 15, 15, 15);
                        dialogTextView.setTextColor(context.getResources().getColor(R.color.white));
                        dialogTextView.setMaxWidth(AppUtil.dpToPx(context, 260));
                        replyView.addView(dialogTextView);
                    }
                    // The title is drawn under a 1 pixel high divider in the line colour.
                    if (!CommonUtil.isEmpty(dialogTipTitle)) {
                        TextView topTextView = new TextView(context);
                        topTextView.setMaxWidth(AppUtil.dpToPx(context, 260));
                        topTextView.setHeight(1);
                        topTextView.setBackgroundColor(context.getResources().getColor(R.color.green_line));
                        topTextView.setLeft(5);
                        topTextView.setRight(5);
                        topTextView.setTop(5);
                        topTextView.setBottom(5);
                        replyView.addView(topTextView);

                        TextView titleTextView = new TextView(context);
                        titleTextView.setText(dialogTipTitle);
                        titleTextView.setTextSize(12);
                        titleTextView.setTextColor(context.getResources().getColor(R.color.green_line));
                        titleTextView.setPadding(15, 15, 15, 10);
                        titleTextView.setMaxWidth(AppUtil.dpToPx(context, 260));
                        replyView.addView(titleTextView);
                    }
                    // Each related question becomes one line of plain text, and no click listener
                    // is attached to them here.
                    if (relateList != null && relateList.size() > 0) {
                        // The title section already drew a divider, so one is added here only when
                        // there is no title.
                        if (CommonUtil.isEmpty(dialogTipTitle)) {
                            TextView topTextView = new TextView(context);
                            topTextView.setMaxWidth(AppUtil.dpToPx(context, 260));
                            topTextView.setHeight(1);
                            topTextView.setBackgroundColor(context.getResources().getColor(R.color.green_line));
                            topTextView.setLeft(5);
                            topTextView.setRight(5);
                            topTextView.setTop(5);
                            topTextView.setBottom(5);
                            replyView.addView(topTextView);
                        }
                        LinearLayout replyList = new LinearLayout(context);
                        replyList.setOrientation(LinearLayout.VERTICAL);
                        for (int i = 0; i < relateList.size(); i++) {
                            String relate = relateList.getString(i);
                            TextView relateTextView = new TextView(context);
                            relateTextView.setText(relate);
                            relateTextView.setTextSize(14);
                            relateTextView.setTextColor(context.getResources().getColor(R.color.white));
                            relateTextView.setPadding(5, 5, 5, 5);
                            replyList.addView(relateTextView);
                        }
                        replyList.setPadding(15, 0, 15, 0);
                        replyView.addView(replyList);
                    }
                    if (!CommonUtil.isEmpty(dialogTipDescLong)) {
                        TextView descTextView = new TextView(context);
                        descTextView.setText(dialogTipDescLong);
                        descTextView.setTextSize(12);
                        descTextView.setTextColor(context.getResources().getColor(R.color.green_line));
                        descTextView.setMaxWidth(AppUtil.dpToPx(context, 260));
                        descTextView.setPadding(15, 10, 15, 15);
                        replyView.addView(descTextView);
                    }
                    //反馈按钮
                    if (!(CommonUtil.isEmpty(faqId) && CommonUtil.isEmpty(feedBackFlag))) {
                        LinearLayout buttonLayout = new LinearLayout(context);
                        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
                        buttonLayout.setPadding(15, 15, 15, 15);

                        TextView topTextView = new TextView(context);
                        topTextView.setMaxWidth(AppUtil.dpToPx(context, 260));
                        topTextView.setHeight(1);
                        topTextView.setBackgroundColor(context.getResources().getColor(R.color.green_line));
                        topTextView.setLeft(5);
                        topTextView.setRight(5);
                        topTextView.setTop(5);
                        topTextView.setBottom(5);
                        replyView.addView(topTextView);

                        // When feedback is already set, a single centred 260 dp label replaces the
                        // two 120 dp choices.
                        if (showFeedBack) {
                            TextView resolvedView = new TextView(context);
                            resolvedView.setTextSize(14);
                            resolvedView.setWidth(AppUtil.dpToPx(context, 260));
                            resolvedView.setText("已反馈");
                            resolvedView.setGravity(Gravity.CENTER);
                            resolvedView.setTextColor(context.getResources().getColor(R.color.green_line));
                            resolvedView.setPadding(0, 10, 0, 0);
                            buttonLayout.addView(resolvedView);
                        } else {
                            TextView resolvedView = new TextView(context);
                            resolvedView.setTextSize(14);
                            resolvedView.setWidth(AppUtil.dpToPx(context, 120));
                            Drawable resolve = context.getResources().getDrawable(R.drawable.resolved);
                            // The icon is moved 80 pixels right and sized at 1.2 times the text
                            // size in pixels. For a text size of 42 px it spans x from 80 to 130
                            // and is 50 px tall.
                            resolve.setBounds(80, 0, (int) (resolvedView.getTextSize() * 1.2) + 80, (int) (resolvedView.getTextSize() * 1.2));
                            resolvedView.setTextColor(context.getResources().getColor(R.color.green_line));
                            resolvedView.setText("解决");
                            resolvedView.setGravity(Gravity.CENTER);
                            resolvedView.setPadding(0, 10, 0, 0);
                            resolvedView.setCompoundDrawables(resolve, null, null, null);

                            TextView unresolvedView = new TextView(context);
                            Drawable unresolve = context.getResources().getDrawable(R.drawable.unresolved);
                            unresolvedView.setTextSize(14);
                            unresolvedView.setWidth(AppUtil.dpToPx(context, 120));
                            // The same sizing is used with a 70 pixel shift, so the unresolved
                            // icon sits slightly further left inside its equally wide label.
                            unresolve.setBounds(70, 0, (int) (unresolvedView.getTextSize() * 1.2) + 70, (int) (unresolvedView.getTextSize() * 1.2));
                            unresolvedView.setTextColor(context.getResources().getColor(R.color.green_line));
                            unresolvedView.setText("未解决");
                            unresolvedView.setGravity(Gravity.CENTER);
                            unresolvedView.setPadding(0, 10, 0, 0);
                            unresolvedView.setCompoundDrawables(unresolve, null, null, null);

                            buttonLayout.addView(resolvedView);
                            buttonLayout.addView(unresolvedView);
                        }

                        replyView.addView(buttonLayout);
                    }
                    // The icon bounds below are computed before setTextSize(14) is called, so they
                    // use the text view's default size. The icon is shifted 240 pixels.
                    if (showArtificial) {
                        TextView topTextView = new TextView(context);
                        topTextView.setMaxWidth(AppUtil.dpToPx(context, 260));
                        topTextView.setHeight(1);
                        topTextView.setBackgroundColor(context.getResources().getColor(R.color.green_line));
                        topTextView.setLeft(5);
                        topTextView.setRight(5);
                        topTextView.setTop(5);
                        topTextView.setBottom(5);
                        replyView.addView(topTextView);

                        TextView artificialTextView = new TextView(context);
                        Drawable switchArtificial = context.getResources().getDrawable(R.drawable.switch_artificial);
                        artificialTextView.setTextColor(context.getResources().getColor(R.color.green_line));
                        artificialTextView.setGravity(Gravity.CENTER);
                        artificialTextView.setPadding(0, 10, 0, 0);
                        switchArtificial.setBounds(240, 0, (int) (artificialTextView.getTextSize() * 1.2) + 240, (int) (artificialTextView.getTextSize() * 1.2));
                        artificialTextView.setText("转人工");
                        artificialTextView.setTextSize(14);
                        artificialTextView.setCompoundDrawables(switchArtificial, null, null, null);
                        replyView.addView(artificialTextView);
                    }
                }
            } else {
                // Image links are rewritten with a string resource. Emoticon sources are then
                // mapped to local drawables, and a source that fails to map gives no image.
                Spanned span = Html.fromHtml(HtmlUtils.replaceImageLinks(MessageUtil.formatContent(record.getRecContent(), recType, dateTime), context.getString(R.string.html_img_link_dis)), new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        Drawable drawable = null;
                        try {
                            // CommonUtil.getDrawableId maps an emoticon source to a resource id.
                            // If it fails, the getter returns null and no drawable is shown for
                            // that source.
                            int sourceId = CommonUtil.getDrawableId(source);
                            drawable = rowLayout.getResources().getDrawable(sourceId);
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        } catch (Exception e) {
                            drawable = null;
                        }
                        return drawable;
                    }
                }, null);
                contentTextView.setText(span);
                // Links in the text respond to taps only with LinkMovementMethod set.
                contentTextView.setClickable(true);
                contentTextView.setMovementMethod(LinkMovementMethod.getInstance());

            }
        } catch (Throwable e) {
            // The error is logged, and the method still returns whatever container exists.
            CommonUtil.logError("显示SDK聊天记录adapter getView", e);
        }
        return rowLayout;
    }

    /**
     * Builds the gallery that KSShowPhotoActivity receives, in list order, so that index i in it
     * lines up with the curIndex that the image click handler computed.
     */
    private List<String[]> collectImageUrls() {
        List<String[]> imageUrls = new ArrayList<String[]>();
        for (SdkTdDialogRecordForm form : records) {
            int recType = form.getRecType();
            String recContent = form.getRecContent();
            Date addTime = form.getAddTime();
            // The content kind is found the same way as in getView, so only rows that getView
            // draws as images are collected.
            String filePath = HtmlUtils.getSdkMsgType(recContent, recType);
            if ("image".equalsIgnoreCase(filePath)) {
                String imgSrc = HtmlUtils.getImagePath(MessageUtil.formatContent(recContent, recType, addTime));
                if (CommonUtil.isNotEmpty(imgSrc)) {
                    // Each entry is {url, sender name or "", formatted time}. Images with an empty
                    // URL are skipped, so indexes count only images that have a URL.
                    imageUrls.add(new String[]{imgSrc, CommonUtil.toStr(form.getSenderName()), formatTime(form.getAddTime())});
                }
            }
        }
        return imageUrls;
    }

    /**
     * Labels are formatted against the current date when they are made and then stored as strings.
     * A label built before midnight keeps its today form until the labels are rebuilt.
     */
    private String formatTime(Date dateTime) {
        if (dateTime == null) {
            // A missing time is shown as the current moment, not left blank.
            dateTime = new Date();
        }
        Calendar calendar = Calendar.getInstance();
        Calendar temCalendar = Calendar.getInstance();
        temCalendar.setTime(dateTime);
        String date = CommonUtil.formatDateTime(dateTime);
        int calendarYear = calendar.get(Calendar.YEAR);
        int temYear = temCalendar.get(Calendar.YEAR);
        // Dates from any other calendar year are returned in the full form from
        // CommonUtil.formatDateTime.
        if (calendarYear == temYear) {
            int calendarDay = calendar.get(Calendar.DAY_OF_YEAR);
            int temDay = temCalendar.get(Calendar.DAY_OF_YEAR);
            int dayTemps = calendarDay - temDay;
            // The offsets 5, 10 and 11 depend on the fixed layout of CommonUtil.formatDateTime. A
            // different format breaks all three branches. Days are compared only within the same
            // calendar year, so a date from last year keeps its full form even a day later. A
            // later day this year gives a negative difference and shows like today.
            if (dayTemps > 1) {//删除年份
                date = date.substring(5);
            } else if (dayTemps == 1) {
                date = "昨天" + date.substring(10);
            } else {
                date = date.substring(11);
            }
        }
        return date;
    }

    /**
     * Handles two kinds of taps: a resend button, whose tag is its record, and an avatar, whose
     * tag is an agent id or the visitor.
     */
    @SuppressLint("RtlHardcoded")
    public void onClick(View v) {
        // ImageButton is a subclass of ImageView, so this test must come before the ImageView
        // branch. Otherwise resend buttons would be handled as avatar clicks.
        if (v instanceof ImageButton) {
            // getView set the button's tag to its record, and the tag is read back here.
            final SdkTdDialogRecordForm record = (SdkTdDialogRecordForm) ((ImageButton) v).getTag();
            if (record != null) {
                final String localId = record.getLocalId();
                if (!StringUtil.isEmpty(localId)) {
                    // Image records get their own dialog text and their own resend path.
                    final String filePath = HtmlUtils.getSdkMsgType(record.getRecContent(), record.getRecType());
                    String message = "消息可能发送失败，是否重新发送？";
                    if ("image".equalsIgnoreCase(filePath)) {
                        message = "图片发送失败，是否重新发送？";
                    }
                    // Only onOkClick is overridden, and it calls the base version first. Nothing
                    // happens to the record unless the user confirms.
                    new MessageDialog(context, "重新发送", message) {
                        @Override
                        public void onOkClick() {
                            super.onOkClick();
                            // Images are re-uploaded through a broadcast carrying the record. Text
                            // is resent directly and then marked as sending, so a spinner replaces
                            // the button for 10 s.
                            if ("image".equalsIgnoreCase(filePath)) {
                                //图片重发调起action
                                HashMap<String, Object> wx_data = new HashMap<String, Object>();
                                wx_data.put("wxRecord", record);
                                AppUtil.sendBroadcastWithData(MessageAdapter.this.context, "action.wx.reUpload", wx_data);
                            } else {
                                // The visitor is found by the record's recId. The original add
                                // time and content are sent again under the same local id, so the
                                // reply can be matched to this row.
                                DialogController.getInstance().resendSdkMessage(MessageAdapter.this.getSession().getSdkVisitor(record.getRecId()), record.getAddTime(), record.getRecContent(), localId);
                                MessageAdapter.this.markSending(localId);
                                MessageAdapter.this.notifyDataSetChanged();
                            }
                        }
                    };
                }
            }
        } else if (v instanceof ImageView) {
            // An avatar is recognised by its view id: the agent icon or the visitor icon.
            int i = v.getId();
            HashMap<String, Object> data;
            if (i == R.id.customer_row_icon) {
                Object tag = v.getTag();
                // A tag of 0 means no agent and is ignored. The current agent is opened with a
                // null customerId instead of its own id.
                if (tag != null && CommonUtil.intValueOfObject(tag) != 0) {
                    // The tag is turned into a string and back into an Integer, because getView
                    // stored curCsId as an object.
                    Integer customer_Id = CommonUtil.toInteger(tag.toString());
                    Intent intent = new Intent(context, PcCustomerInfoActivity.class);
                    intent.putExtra("customerId", customer_Id.equals(getCustomerId()) ? null : customer_Id);
                    context.startActivity(intent);
                }
            } else if (i == R.id.visitor_row_icon) {
                // Opens the visitor details screen, passing the SdkDialogItem this adapter was
                // built with.
                data = new HashMap<String, Object>();
                data.put("item", visitor);
                AppUtil.startActivityWithData(context, data, VisitorDataActivity.class);
            }
        }
    }

    /**
     * @return 当前座席的 customerId
     */
    protected Integer getCustomerId() {
        // The first non-null current customer is cached. Without one, 0 is returned, which matches
        // the curCsId == 0 case in getView.
        if (customerInfo == null) {
            // The lookup repeats on each call until the session returns a current customer.
            customerInfo = getSession().getCurrentCustomer();
        }
        return customerInfo != null ? customerInfo.getCustomerId() : Integer.valueOf(0);
    }

    /**
     * @return Session
     */
    protected ChatSession getSession() {
        // Fetched from ServiceManager on first use and kept after that, so later session changes
        // in ServiceManager are not seen.
        if (session == null) {
            session = ServiceManager.getInstance().getSyncService();
        }
        return session;
    }

    /**
     * Returns null until a voice message has been tapped in some row.
     */
    public VoicePlayer getVoicePlayer() {
        return voicePlayer;
    }
}
