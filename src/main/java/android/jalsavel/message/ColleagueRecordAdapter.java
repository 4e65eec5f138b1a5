/*
 * Feeds a list view with colleague chat records and draws each one as a bubble whose layout
 * depends on whether the sender is the current customer. A time label is kept for each list index
 * in timeLabels. replaceRecords and addRecord rebuild these labels and then notify, and getView
 * looks each label up by position. The constructor needs a sync session with a current customer,
 * or customerId and inflater stay null. bindTouchFeedback is a separate helper that adds colour
 * feedback to views the caller passes in.
 */
package android.jalsavel.message;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.jalsavel.R;
import android.jalsavel.chat.ServiceManager;
import android.jalsavel.localdb.dialog.ChatSession;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.HtmlUtils;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.onlinecs.OcColleagueDialogRecordForm;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ColleagueRecordAdapter extends BaseAdapter {
    private List<OcColleagueDialogRecordForm> records;
    LayoutInflater inflater;
    /**
     * Holds the row built by the latest getView call. The image getter below reads it while
     * Html.fromHtml runs, so it refers to the row being built at that moment.
     */
    LinearLayout rowLayout;
    LinearLayout messageLayout;
    TextView dateView;
    TextView contentView;
    private Context context;
    /**
     * Maps a record's list index to the time text shown above it. An index with no entry shows no
     * time.
     */
    private Map<Integer, String> timeLabels = new HashMap<Integer, String>();
    private Integer customerId;

    public ColleagueRecordAdapter(Context context, List<OcColleagueDialogRecordForm> list) {
        this.context = context;
        this.records = list;
        //取得当前客服
        ChatSession chatSession = ServiceManager.getInstance().getSyncService();
        // Without a sync session or customer info this returns early, leaving customerId and
        // inflater unset. Rows can then not be shown until a live session exists.
        if (chatSession == null) return;
        PcCustomerInfo customerInfo = chatSession.getCurrentCustomer();
        if (customerInfo == null) return;

        timeLabels = new HashMap<Integer, String>();
        customerId = customerInfo.getCustomerId();
        inflater = LayoutInflater.from(context);
        rebuildTimeLabels();
    }

    /**
     * Refills the list given to the constructor in place instead of swapping the reference, so the
     * caller's list changes too. A null argument just empties it.
     */
    public void replaceRecords(List<OcColleagueDialogRecordForm> chatRecords) {
        records.clear();
        if (chatRecords != null) {
            records.addAll(chatRecords);
        }
        rebuildTimeLabels();
        this.notifyDataSetChanged();
    }

    public void addRecord(OcColleagueDialogRecordForm record) {
        records.add(record);
        rebuildTimeLabels();
        this.notifyDataSetChanged();
    }

    public void clearRecords() {
        records.clear();
    }

    /**
     * Walks the records in order and keeps an anchor time. The first record always gets a label. A
     * later record gets a label only if its send time is at least 60 seconds from the anchor, in
     * either direction, and it then becomes the new anchor. Example: 10:00:00, 10:00:40 and
     * 10:01:10 get labels at indexes 0 and 2, because index 1 is 40 s from 10:00:00 and index 2 is
     * 70 s from it.
     */
    private void rebuildTimeLabels() {
        timeLabels.clear();
        Date lastTime = null;
        CommonUtil.logInfo("msg","  add  timeStr size  " + records.size() );

        int i = 0;
        for (OcColleagueDialogRecordForm r : records) {
            Date iTime = r.getSendTime();
            if(lastTime == null){
                String timeStr = CommonUtil.formatSmartDateTime(iTime);
                CommonUtil.logInfo("msg","  add  timeStr:  "+ timeStr +" index: "+i);
                timeLabels.put(i,timeStr);
            }else{
                long time_temp = iTime.getTime() - lastTime.getTime();
                if(Math.abs(time_temp)>=60*1000){
                    String timeStr = CommonUtil.formatSmartDateTime(iTime);
                    CommonUtil.logInfo("msg","  add  timeStr:  "+ timeStr + "  index: "+i);
                    timeLabels.put(i,timeStr);
                }else{
                    // Keeping the old anchor measures each gap from the last labelled time, not
                    // from the previous record. Example: messages at 0, 30, 60, 90 and 120 s get
                    // labels at 0, 60 and 120 s, so every second message is labelled.
                    iTime = lastTime;
                }
            }
            lastTime = iTime;
            i++;

        }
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
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, which matches hasStableIds returning false.
        return position;
    }

    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            OcColleagueDialogRecordForm record = records.get(position);
            int layoutId = R.layout.zap_ol_messagehe;
            // When the sender id equals the current customer's id the 'me' layout is used; every
            // other sender keeps the other side's layout.
            if (NumberUtils.isEqualsInt(customerId, record.getSenderId())) {//如果是客服自己
                layoutId = R.layout.zap_ol_messageme;
            }
            String text = record.getRecContent();

            {
                rowLayout = new LinearLayout(context);
                inflater.inflate(layoutId, rowLayout, true);
                messageLayout = (LinearLayout)rowLayout.findViewById(R.id.messageLayout);

                //访客头像
                View visitorRowIcon = rowLayout.findViewById(R.id.visitor_row_icon);
                // Avatars and the name are hidden for every record, so only the time and the
                // content are shown.
                if(visitorRowIcon!=null) visitorRowIcon.setVisibility(View.GONE);

                //客服头像
                View customerRowIcon = rowLayout.findViewById(R.id.customer_row_icon);
                if(customerRowIcon!=null) customerRowIcon.setVisibility(View.GONE);

                //显示名称
                View rowName = rowLayout.findViewById(R.id.messagedetail_row_name);
                if(rowName!=null) rowName.setVisibility(View.GONE);

                //显示时间
                TextView messageTimeView = ((TextView)rowLayout.findViewById(R.id.messageTimes));
                if(messageTimeView!=null){
                    String timeStr = timeLabels.get(position);
                    CommonUtil.logInfo("msg", "  show  timeStr:  " + timeStr + "  position: " + position);
                    // An index that rebuildTimeLabels did not pick returns null here, and the time
                    // view is hidden.
                    if(CommonUtil.isEmpty(timeStr)){
                        messageTimeView.setVisibility(View.GONE);
                    }else{
                        messageTimeView.setVisibility(View.VISIBLE);
                        messageTimeView.setText(timeStr);
                    }
                }

                //显示的主体
                contentView = ((TextView)rowLayout.findViewById(R.id.messagedetail_row_text));
                CharSequence cs = Html.fromHtml(HtmlUtils.replaceImageLinks(text, context.getString(R.string.html_img_link_dis)), new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        Drawable drawable = null;
                        try {
                            // Image sources in the HTML are mapped to local drawable ids. Any
                            // failure gives null for that image alone, and the text is still
                            // parsed.
                            drawable = rowLayout.getResources().getDrawable(CommonUtil.getDrawableId(source));
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());// 设置图片宽高
                        } catch (Exception e) {
                            drawable = null;
                        }
                        return drawable;
                    }
                }, null);
                contentView.setText(cs);
                // LinkMovementMethod makes the anchors in the spanned text respond to taps.
                contentView.setClickable(true);
                // 开始响应点击事件
                contentView.setMovementMethod(LinkMovementMethod.getInstance());
            }

        }catch (Exception e){
            // Any failure while binding is logged, and an empty row is returned.
            CommonUtil.logError("显示本地消息adapter getView", e);
            rowLayout = new LinearLayout(context);
        }
        return rowLayout;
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
     * Touch down and move turn the three texts white, and any other action resets them to black,
     * black and blue. onTouch returns false so that click and long-click handling still run. A
     * long click also turns the texts white and shows a dialog, and it returns true to consume the
     * event.
     */
    public void bindTouchFeedback(final TextView nameView, final TextView dateView, final TextView contentView, LinearLayout linearLayout) {
        linearLayout.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {}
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
}
