/*
 * Feeds one visitor's dialog to a list view. When the visitor has an earlier dialog that is not in
 * the list, a history header with that dialog's date takes position 0 and every record moves down
 * by one. Each row gets its layout, sender label and colour from the record type. Local messages
 * with localStatus 10 are indexed by localId in pendingRecords and show a resend button, and a
 * click on it asks for confirmation before resending through DialogController. syncDialogs,
 * updateRecord and removePending later settle these messages; removePending sets their status to
 * 11 so the button is gone on the next redraw.
 */
package android.jalsavel.message;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.jalsavel.R;
import android.jalsavel.chat.DialogController;
import android.jalsavel.chat.ServiceManager;
import android.jalsavel.dialog.MessageDialog;
import android.jalsavel.localdb.dialog.ChatRepository;
import android.jalsavel.localdb.dialog.ChatSession;
import android.jalsavel.model.MobileDialogItem;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.HtmlUtils;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoMobileForm;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogRecordAdapter extends BaseAdapter implements View.OnClickListener{
    private List<TdDialogRecordForm> records;
    /**
     * Local messages still waiting with localStatus 10, keyed by localId. The entries are the same
     * objects held in records, so a status change here shows in the list.
     */
    private Map<Long, TdDialogRecordForm> pendingRecords = new HashMap<Long, TdDialogRecordForm>();
    /**
     * Date of the visitor's previous dialog. It is non-null only while the header row is shown.
     */
    private Date preDate;
    LayoutInflater inflater;
    LinearLayout rowLayout;
    LinearLayout messageLayout;
    ImageButton resendButton;
    TextView nameView;
    TextView dateView;
    TextView contentView;
    private Context context;
    private PcCustomerInfo customerInfo;
    private ChatSession chatSession;
    private Long recId; //本列表所属会话
    public DialogRecordAdapter(Context context, List<TdDialogRecordForm> records, TdVisitorInfoMobileForm visitorInfo) {
        this.context = context;
        this.records = records;
        // The header is wanted only when preRecId is set and no record carries that recId.
        // Example: preRecId 7 with records of recId 8 keeps preDate, while one record with recId 7
        // clears it because that dialog is already listed.
        if (visitorInfo != null) {
            this.recId = visitorInfo.getRecId();
            Long preRecId = visitorInfo.getPreRecId();
            if (preRecId != null) {
                preDate = visitorInfo.getPreDiaTime();
                if (records != null) {
                    for (TdDialogRecordForm r : records) {
                        Long recId = r.getRecId();
                        if (recId == null) {
                            continue;
                        }
                        if (recId.equals(preRecId)) {
                            preDate = null;
                            break;
                        }
                    }
                }
            }
        }
        indexPendingRecords();
        inflater = LayoutInflater.from(context);
    }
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
        // Adds one slot for the header row when preDate is set.
        return preDate != null ? records.size() + 1 : records.size();
    }

    @Override
    public Object getItem(int position) {
        if (this.records == null || this.records.size() == 0) {
            return null;
        }
        // Removes the header shift. Position 0 is then the header, has no record and returns null.
        int index = preDate != null ? position - 1 : position;
        if (index < 0) {
            return null;
        }
        return records.get(index);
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        try{
            rowLayout = null;

            // Builds the header row: a clock drawable sized to 12 dp is placed on the left, and
            // the previous dialog's date is shown in brackets.
            if (position == 0 && preDate != null) {
                rowLayout = new LinearLayout(context);
                this.inflater.inflate(R.layout.message_historyrecord, rowLayout, true);
                TextView hRecordView=((TextView)rowLayout.findViewById(R.id.hRecord));
                Drawable drawable = context.getResources().getDrawable(R.drawable.hisorty_time);
                int sizePx = CommonUtil.dpToPx(context, 12F);
                // setCompoundDrawables draws with the bounds the drawable already has, so the
                // bounds must be set before that call.
                drawable.setBounds(0, 0, sizePx, sizePx);
                hRecordView.setCompoundDrawables(drawable, null, null, null);
                ((TextView)rowLayout.findViewById(R.id.hRecord_time)).setText("[" + CommonUtil.formatDate(preDate) + "]");
                return rowLayout;
            }

            //消息对应的源记录
            int groitemposi = preDate != null ? position - 1 : position;

            TdDialogRecordForm record = this.records.get(groitemposi);

            //消息对应的记录类型
            int type = record.getRecType();
            int layoutId = R.layout.message_listitem_he;
            // The sender comes from the record itself; only type 3 replaces it.
            String sender = record.getSender();
            int colorId = R.color.gray;
            // Type 2 always uses the 'me' layout, and only the name and time colour separates the
            // current customer (blue3) from any other customer id (gray). Type 3 is a system line,
            // type 1 is the other side, and types 5 and 7 use the 'me' layout in gray. Any other
            // type keeps the 'he' layout and gray.
            switch (type) {
                case 2:
                    if (NumberUtils.isEqualsInt(record.getCustomerId(), currentCustomerId())) {
                        layoutId = R.layout.message_listitem_me;
                        colorId = R.color.blue3;
                    } else {
                        layoutId = R.layout.message_listitem_me;
                        colorId = R.color.gray;
                    }
                    break;
                case 3:
                    layoutId = R.layout.message_listitem_sys;
                    sender = "系统消息";
                    colorId = R.color.white;
                    break;
                case 1:
                    layoutId = R.layout.message_listitem_he;
                    colorId = R.color.gray;
                    break;
                case 5: //问题列表
                case 7:
                    layoutId = R.layout.message_listitem_me;
            }

            // Content is formatted by type first; for type 5 the result is then read as a JSON
            // question list.
            String content = HtmlUtils.formatContent(record.getRecContent(), type);

            if (rowLayout == null) {
                rowLayout = new LinearLayout(context);
            }
            // rowLayout was set to null at the start of this call, so every row is a new container
            // and convertView is never used.
            this.inflater.inflate(layoutId, rowLayout, true);

            resendButton = (ImageButton)rowLayout.findViewById(R.id.resend);
            if (resendButton != null) {
                Long localId = record.getLocalId();
                Integer localStatus = record.getLocalStatus();
                // Only a local message with a non-zero localId and status 10 gets the button. The
                // record goes into the button's tag so that onClick can find what to resend.
                if (localId == null || localId == 0L || localStatus == null || localStatus != 10) {
                    resendButton.setVisibility(View.GONE);
                } else {
                    resendButton.setVisibility(View.VISIBLE);
                    resendButton.setTag(record);
                    resendButton.setOnClickListener(this);
                }
            }

            //显示的整个气泡
            messageLayout = (LinearLayout)rowLayout.findViewById(R.id.messageLayout);

            //显示名称
            nameView = ((TextView)rowLayout.findViewById(R.id.messagedetail_row_name));
            if (nameView != null) {
                nameView.setText(sender);
                nameView.setTextColor(context.getResources().getColor(colorId));
            }

            //显示时间
            dateView = ((TextView)rowLayout.findViewById(R.id.messagedetail_row_date));
            if (dateView != null) {
                dateView.setText(CommonUtil.toStr(formatTime(record.getAddTime())));
                dateView.setTextColor(context.getResources().getColor(colorId));
            }

            //显示的主体
            contentView = ((TextView)rowLayout.findViewById(R.id.messagedetail_row_text));
            CommonUtil.logInfo("对话窗口消息适配器  ", "recType : "+type+"  getView msgContent: "+content);
            if (type == 5) {//问题列表
                contentView.setText(formatQaList(content));
            } else {
                // Non-list content is rendered as HTML, and image sources are mapped to local
                // drawables; an image that fails to load becomes null and does not stop the rest.
                Spanned cs = Html.fromHtml(HtmlUtils.replaceImageLinks(content, context.getString(R.string.html_img_link_dis)), new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        Drawable drawable = null;
                        try {
                            drawable = rowLayout.getResources().getDrawable(CommonUtil.getDrawableId(source));
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());// 设置图片宽高
                        } catch (Exception e) {
                            drawable = null;
                        }
                        return drawable;
                    }
                }, null);
                if(3 == type){
                    // System messages are turned into plain text with their time in front, so
                    // spans such as links and images are lost.
                    contentView.setText(CommonUtil.toStr(formatTime(record.getAddTime()))+" "+cs.toString());
                }else{
                    contentView.setText(cs);
                }

            }
            contentView.setClickable(true);
            // 开始响应点击事件
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
        }catch (Throwable e){
            // Any error while binding is logged, and the row built so far is returned.
            CommonUtil.logError("显示聊天记录adapter getView", e);
        }
        return rowLayout;
    }

    /**
     * A time from today shows only the clock time, and a time from any other day puts the date
     * first. Example: a message sent earlier today shows just its time, while one from the day
     * before shows its date and then its time.
     */
    private String formatTime(Date addTime) {
        Date now = new Date();
        String todayStr = CommonUtil.formatDate(now);
        String dayStr = CommonUtil.formatDate(addTime);
        String timeStr;
        if (todayStr.equals(dayStr)) {
            timeStr = CommonUtil.formatTime(addTime);
        } else {
            timeStr = dayStr + " " + CommonUtil.formatTime(addTime);
        }
        return timeStr;
    }
    /**
     * Builds a numbered list from a JSON question array. For example,
     * [{"title":"A","answerContent":"B"},{"title":"C"}] gives "1. A：B" and "2. C", each passed
     * through toPlainText and joined by newlines. An answer's HTML is reduced to plain text first.
     * Invalid JSON, or an item without "title", falls back to the whole content as plain text.
     */
    private String formatQaList(String content) {
        String html = null;
        try {
            JSONArray array = new JSONArray(content);

            List<String> links = new ArrayList<String>();
            JSONObject item = null;
            String title = null, answerContent = null;
            for (int i = 0; i < array.length(); i++) {
                item = array.getJSONObject(i);
                title = item.getString("title");
                if (item.has("answerContent")) {
                    answerContent = item.getString("answerContent");
                } else {
                    answerContent = "";
                }
                if (CommonUtil.isEmpty(answerContent)) {
                    links.add(HtmlUtils.toPlainText((i + 1) + ". " + title));
                } else {
                    answerContent = HtmlUtils.toPlainText(answerContent);
                    links.add(HtmlUtils.toPlainText((i + 1) + ". " + title + "：" + answerContent));
                }
            }
            html = CommonUtil.joinListWithSeparator(links, "\n");
        } catch (JSONException e) {
            html = HtmlUtils.toPlainText(content);
        }
        return html;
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
     * Touch down and move turn the three texts white, and other actions reset them to black, black
     * and blue. Returning false lets click handling continue, while the long-click handler returns
     * true after showing a dialog.
     */
    public void bindTouchFeedback(final TextView nameView, final TextView dateView, final TextView contentView, LinearLayout linearLayout) {
        linearLayout.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        linearLayout.setOnLongClickListener(new android.view.View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                nameView.setTextColor(Color.WHITE);
                dateView.setTextColor(Color.WHITE);
                contentView.setTextColor(Color.WHITE);
                new AlertDialog.Builder(context).setTitle("当前是长按操作").setMessage("准备写个菜单").create().show();
                return true;
            }
        });
        linearLayout.setOnTouchListener(new android.view.View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE: {
                        nameView.setTextColor(Color.WHITE);
                        dateView.setTextColor(Color.WHITE);
                        contentView.setTextColor(Color.WHITE);
                        break;
                    }
                    default: {
                        nameView.setTextColor(Color.BLACK);
                        dateView.setTextColor(Color.BLACK);
                        contentView.setTextColor(Color.BLUE);
                        break;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        new MessageDialog(context, "重新发送", "消息可能发送失败，是否重新发送？") {
            @Override
            public void onOkClick() {
                super.onOkClick();
                TdDialogRecordForm record = (TdDialogRecordForm) ((ImageButton)v).getTag();
                if(record != null){
                    Long localId = record.getLocalId();
                    if (localId != null) {
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("content", record.getRecContent());
                        params.put("addLocalId", localId);
                        params.put("checkLocalId", record.getLocalId());
                        DialogController.getInstance().resendVisitorMessage(ServiceManager.getInstance().getSyncService().getMobileVisitor(record.getRecId()), record.getAddTime(), params, localId);
                    }
                }
            }
        };
    }

    /**
     * Refills the caller's list in place. Waiting records in the new list are added to
     * pendingRecords, and entries already there are kept.
     */
    public void replaceRecords(List<TdDialogRecordForm> chatRecords) {
        records.clear();
        if (chatRecords != null) {
            records.addAll(chatRecords);
            indexPendingRecords();
        }
        this.notifyDataSetChanged();
    }
    public void addRecord(TdDialogRecordForm record) {
        records.add(record);
        Long localId = record.getLocalId();
        Integer localStatus = record.getLocalStatus();
        // Indexes only the new record instead of scanning the whole list again.
        if (localId != null && localId != 0 && localStatus != null && localStatus == 10) {
            pendingRecords.put(localId, record);
        }
        this.notifyDataSetChanged();
    }
    /**
     * Scans all records and adds each waiting local message (non-zero localId, status 10). It
     * never removes entries.
     */
    private void indexPendingRecords() {
        Long localId;
        Integer localStatus;
        for (TdDialogRecordForm r : records) {
            localId = r.getLocalId();
            localStatus = r.getLocalStatus();
            if (localId != null && localId != 0 && localStatus != null && localStatus == 10) {
                pendingRecords.put(localId, r);
            }
        }
    }
    public void clearRecords() {
        records.clear();
    }
    /**
     * 从本地库重新读出这条本地消息（localId），替换列表中的同一条并刷新；不再是等待重发状态（10）的从重发表中去掉。
     * 本地库里没有这条时什么也不做。
     */
    public void updateRecord(Long localId) {
        if (localId == null) return;
        ChatRepository store = ServiceManager.getInstance().getUploadService();
        TdDialogRecordForm fresh = store == null ? null : store.findRecordByLocalId(localId);
        if (fresh == null) return;
        // If no list entry has this localId, the list stays as it is, but pendingRecords is still
        // updated from the stored copy.
        for (int i = 0; i < records.size(); i++) {
            if (localId.equals(records.get(i).getLocalId())) {
                records.set(i, fresh);
                break;
            }
        }
        Integer localStatus = fresh.getLocalStatus();
        if (localStatus != null && localStatus == 10) {
            pendingRecords.put(localId, fresh);
        } else {
            pendingRecords.remove(localId);
        }
        this.notifyDataSetChanged();
    }
    public void removePending(Long localId) {
        if (localId == null) return;
        TdDialogRecordForm record = pendingRecords.get(localId);
        if (record != null) {
            // Setting status 11 on the shared record hides its resend button on the next redraw,
            // because getView shows the button only for status 10.
            record.setLocalStatus(11);
            pendingRecords.remove(localId);
            this.notifyDataSetChanged();
        }
    }
    /**
     * 手机端消息同步：只处理本会话（item 的 recId）的记录。等待重发的本地消息同步到了就算已送达；
     * 服务端 id 或 localId 已在列表中的不重复加入，其余追加到末尾。
     */
    public void syncDialogs(List<TdDialogRecordForm> dialogs, MobileDialogItem item) {
        if (dialogs == null || item == null || (recId != null && !recId.equals(item.getRecId()))) {
            return;
        }
        // Example: when a synced record's localId is pending, the local row stays and is marked 11
        // rather than being added a second time. A record whose server id is already listed is
        // skipped, and the rest are appended. When recId is null, items of any dialog are
        // accepted.
        boolean added = false;
        for (TdDialogRecordForm dialog : dialogs) {
            if (dialog == null) {
                continue;
            }
            Long localId = dialog.getLocalId();
            if (localId != null && pendingRecords.containsKey(localId)) {
                removePending(localId);
            } else if (!containsRecord(dialog)) {
                records.add(dialog);
                added = true;
            }
        }
        // Only appends need a refresh here, because removePending notifies on its own.
        if (added) {
            this.notifyDataSetChanged();
        }
    }
    private boolean containsRecord(TdDialogRecordForm dialog) {
        Long id = dialog.getId();
        Long localId = dialog.getLocalId();
        for (TdDialogRecordForm r : records) {
            if (id != null && id.equals(r.getId())) {
                return true;
            }
            // A localId of 0 never counts as a match. The server id is checked first for each
            // record.
            if (localId != null && localId != 0 && localId.equals(r.getLocalId())) {
                return true;
            }
        }
        return false;
    }
    /**
     * 取得当前客服信息
     */
    protected Integer currentCustomerId() {
        // The customer is looked up once and cached. While none is found the method returns 0 and
        // tries again on the next call.
        if (customerInfo == null) {
            customerInfo = getChatSession().getCurrentCustomer();
        }
        return customerInfo != null ? customerInfo.getCustomerId() : Integer.valueOf(0);
    }
    protected ChatSession getChatSession() {
        // Cached after the first non-null lookup through ServiceManager.
        if (chatSession == null) {
            chatSession = ServiceManager.getInstance().getSyncService();
        }
        return chatSession;
    }
}
