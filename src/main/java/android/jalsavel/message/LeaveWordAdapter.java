package android.jalsavel.message;

import android.content.Context;
import android.jalsavel.R;
import android.jalsavel.activity.LeaveWordActivity;
import android.jalsavel.dialog.FrameDialog;
import android.jalsavel.util.CommonUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.jalsavel.web.form.onlinecs.OcLeavewordForm;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the leave-word list. Each row's delete button asks for confirmation, then calls
 * deleteLeaveWord on the context. The context must therefore be a LeaveWordActivity, or the cast
 * in onOkClick throws.
 */
public class LeaveWordAdapter extends BaseAdapter{
    private Context context;
    private List<OcLeavewordForm> leaveWords = new ArrayList<OcLeavewordForm>();

    public LeaveWordAdapter(Context context, List<OcLeavewordForm> cardForms) {
        super();
        this.context = context;
        // The caller's list is kept as is, not copied, so removeItem and setItems change the same
        // list the caller holds.
        this.leaveWords = cardForms;
    }

    @Override
    public int getCount() {
        return leaveWords.size();
    }

    @Override
    public Object getItem(int position) {
        return leaveWords.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void removeItem(int position){
        leaveWords.remove(position);
        notifyDataSetChanged();
    }

    public void setItems(List<OcLeavewordForm> items){
        // The old list is emptied in place before it is swapped out, so any other holder of that
        // list sees it become empty. Passing the same list again keeps its entries.
        if (items != leaveWords) leaveWords.clear();
        this.leaveWords = items;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.main_ly_item, null);
            holder = new ViewHolder();
            holder.topicView = (TextView)convertView.findViewById(R.id.leaveTopic);
            holder.timeView = (TextView)convertView.findViewById(R.id.leaveTime);
            holder.deleteButton = ((Button)convertView.findViewById(R.id.delBtn));
            // The listener is attached once per inflated view. It reads the id and position from
            // the button's tags at click time, because a recycled view may by then show a
            // different row.
            holder.deleteButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    final Long leaveId = (Long)v.getTag();
                    final int position = CommonUtil.intValueOfObject(v.getTag(R.string.tag_del_position));
                    new FrameDialog(context, "删除留言","是否删除留言，删除后不可恢复?") {
                        @Override
                        public void onOkClick() {
                            super.onOkClick();
                            ((LeaveWordActivity)context).deleteLeaveWord(leaveId, position);
                        }
                    };
                }});
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        OcLeavewordForm cardForm = leaveWords.get(position);
        // A null entry skips the bind, so the recycled view keeps the text and tags of whatever
        // row it showed last.
        if(cardForm!=null){
            String leaveTopic = CommonUtil.nullToEmpty(cardForm.getLeaveTopic());
            if(CommonUtil.isEmpty(leaveTopic)) leaveTopic = "无主题";
            holder.topicView.setText(leaveTopic);
            holder.timeView.setText("留言时间："+CommonUtil.formatDateTime(cardForm.getLeaveTime()));
            // Both tags are rewritten on every bind so that a recycled button deletes the row it
            // currently shows.
            holder.deleteButton.setTag(cardForm.getLeaveId());
            holder.deleteButton.setTag(R.string.tag_del_position, position);
        }
        return convertView;
    }

    private class ViewHolder {
        public TextView topicView;
        public TextView timeView;
        public Button deleteButton;
    }
}
