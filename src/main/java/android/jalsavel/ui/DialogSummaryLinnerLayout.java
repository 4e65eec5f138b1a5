/*
 * Renders a collapsible summary block from a JSON string. bindSummary parses one titled object
 * whose keys map to string arrays, keeps each key with its comma-joined values as a form, and
 * builds the copy text. createHeadView inflates a header row into this vertical layout and returns
 * its item container, which addItemViews fills with one row per form only while expanded. The
 * expanded flag, title, forms and copy text are shared state: the header's copy action puts the
 * copy text on the clipboard, and its collapse action flips expanded and rebuilds the whole view
 * from that state.
 */
package android.jalsavel.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.jalsavel.R;
import android.jalsavel.dialog.ToastHelper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.jalsavel.web.form.onlinecs.DialogSummaryForm;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DialogSummaryLinnerLayout extends LinearLayout {
    /**
     * Chooses whether rows are shown and which arrow icon and label the header uses; bindSummary
     * sets it true and setCollapseStatus flips it.
     */
    private boolean expanded;
    private List<DialogSummaryForm> forms;
    private String title = "";
    /**
     * Text placed on the clipboard by the copy action; stays empty until bindSummary finishes
     * parsing.
     */
    private String copyText = "";

    public DialogSummaryLinnerLayout(Context context) {
        super(context);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
    }

    private void onCopyClick(View view) {
        copyToClipboard();
    }

    public View inflateLayout(int layoutId) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Passing false for attachToRoot applies this layout's params to the inflated view without
        // adding it as a child.
        return inflater.inflate(layoutId, this, false);
    }

    public void addItemViews(ViewGroup itemContainer) {
        // A collapsed or empty state leaves the container with no rows, so only the header is
        // visible.
        if (forms == null || forms.size() == 0 || !expanded) {
            return;
        }

        for (int i = 0; i < forms.size(); i++) {
            DialogSummaryForm form = forms.get(i);
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Each row is inflated against the container to get its layout params and is then
            // added explicitly below.
            View view = inflater.inflate(R.layout.item_sys_dialog_summary_layout, itemContainer, false);
            TextView tv1 = (TextView) view.findViewById(R.id.tv_title);
            TextView tv2 = (TextView) view.findViewById(R.id.tv_content);
            tv1.setText(form.getTitle());
            tv2.setText(form.getContent());
            itemContainer.addView(view);
        }
    }

    /**
     * Expects dialogSummary to hold an object under the key title whose values are arrays; e.g.
     * {"T":{"a":["x","y"],"b":["z"]}} with title "T" yields forms (a, "x,y") and (b, "z") and copy
     * text "a x,y\nb z\n".
     */
    public void bindSummary(String dialogSummary, String title) {
        JSONObject jsonObject = JSON.parseObject(dialogSummary);
        JSONObject jsonObject1 = jsonObject.getJSONObject(title);
        Set<String> keySet = jsonObject1.keySet();
        // An empty object returns before any state changes, so no header is built and earlier copy
        // text is kept.
        if (keySet.size() <= 0) {
            return;
        }

        Iterator<String> iterator = keySet.iterator();

        List<DialogSummaryForm> dialogSummaryForms = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        while (iterator.hasNext()) {
            String key = iterator.next();
            JSONArray jsonArray = jsonObject1.getJSONArray(key);
            StringBuilder tempStr = new StringBuilder();
            for (int i = 0; i < jsonArray.size(); i++) {
                tempStr.append(jsonArray.getString(i));
                // The separator is skipped after the last element, so a one-element array gives
                // just that value.
                if (i != jsonArray.size() - 1) {
                    tempStr.append(",");
                }
            }

            sb.append(key + " " + tempStr + "\n");
            DialogSummaryForm dialogSummaryForm = new DialogSummaryForm(key, tempStr.toString());
            dialogSummaryForms.add(dialogSummaryForm);
        }

        copyText = sb.toString();

        // State is set before the header is built, because createHeadView reads title and expanded
        // to pick the label and arrow.
        this.expanded = true;
        this.title = title;
        this.forms = dialogSummaryForms;

        ViewGroup itemContainer = this.createHeadView();
        this.addItemViews(itemContainer);
    }

    public ViewGroup createHeadView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.layout_dialog_summary_head, this, false);
        LinearLayout llContainer = (LinearLayout) view.findViewById(R.id.ll_message_sys_dialog_summary_item);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_dialog_summary_title);
        TextView tvCopy = (TextView) view.findViewById(R.id.tv_dialog_summary_copy);
        TextView tvCollapse = (TextView) view.findViewById(R.id.tv_dialog_summary_collapse);

        tvTitle.setText(this.title);

        // Expanded shows the up arrow with the collapse label; collapsed shows the down arrow with
        // the expand label.
        int iconResId = this.expanded ? R.drawable.ic_arrow_up : R.drawable.ic_arrow_down;
        String collapseText = this.expanded ? "收起" : "展开";

        Drawable drawable = getContext().getResources().getDrawable(iconResId);

        // 必须设置图片大小，否则不显示
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvCollapse.setCompoundDrawables(null, null, drawable, null);
        tvCollapse.setText(collapseText);

        tvCopy.setOnClickListener(this::onCopyClick);
        tvCollapse.setOnClickListener(this::setCollapseStatus);

        // The header is attached here, so each call adds a new header; setCollapseStatus clears
        // the children first to keep just one.
        this.addView(view);

        return llContainer;
    }

    public void copyToClipboard() {
        ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setText(copyText);
        ToastHelper.showToast(getContext(), "复制成功!");
    }

    public void setCollapseStatus(View view) {
        expanded = !expanded;
        // Clearing all children before rebuilding keeps a single header and drops old rows, which
        // addItemViews re-adds only when expanded.
        removeAllViews();

        ViewGroup itemContainer = this.createHeadView();

        this.addItemViews(itemContainer);
    }

    public DialogSummaryLinnerLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DialogSummaryLinnerLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public DialogSummaryLinnerLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }
}
