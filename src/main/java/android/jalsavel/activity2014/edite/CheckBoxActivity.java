/*
 * Abstract choice screen: onCreate inflates the choice layout, takes the title from the map passed
 * as the "data" intent extra, then calls loadData, where a subclass fills choiceLayout with rows.
 * addCheckBoxItem builds multi-select rows whose clicks add or remove tags in selectedItems
 * through the shared itemClickListener, so initClickListener has to run before those rows are
 * added. addIconItem builds single-select rows that track selectedTag and selectedIcon and call
 * onSelectionChanged. Each row is followed by a one-pixel divider.
 */
package android.jalsavel.activity2014.edite;

import android.content.Context;
import android.jalsavel.BaseNotifyActivity;
import android.jalsavel.R;
import android.jalsavel.util.CommonUtil;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 常规选择Activity，通过intent.putExtra(Map<String,Object>)传入数据。<br>
 * [title]常规选择的标题<br>
 *
 */
public abstract class CheckBoxActivity extends BaseNotifyActivity {

    protected View choiceView;
    protected View noRecordView;
    protected TextView noRecordText;
    public LinearLayout choiceLayout;
    public TextView tipText;

    public Map<String, Object> data;
    /**
     * Single-choice state written by the row listener in addIconItem: the tag and the check icon
     * of the last tapped row.
     */
    public Object selectedTag;
    public ImageView selectedIcon;
    /**
     * Multi-choice tags; the list is created by initClickListener and changed only by taps on
     * checkbox rows.
     */
    public List<Object> selectedItems;
    /**
     * Shared by every checkbox row and its box; it stays null until initClickListener runs, and
     * rows added before that get no click handler.
     */
    protected View.OnClickListener itemClickListener;
    protected View refreshView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new2014_selet_choice);

        // initViews runs before loadData so choiceLayout and data exist when the subclass starts
        // adding rows.
        initViews();

        loadData();
    }

    private void initViews() {
        refreshView = findViewById(R.id.refresh);

        choiceView = findViewById(R.id.choiceView);
        noRecordView = findViewById(R.id.noRecord);
        noRecordText = (TextView) findViewById(R.id.noRecordText);
        noRecordText.setText(R.string.wxdatum_norecord);
        choiceLayout = (LinearLayout) findViewById(R.id.choiceLay);
        tipText = (TextView) findViewById(R.id.tip);

        // The intent must carry a Map under "data"; without it data is null and the next line
        // fails.
        data = (Map<String, Object>) getIntent().getSerializableExtra("data");
        setTitleText(CommonUtil.toStr(data.get("title")));
    }

    public abstract void loadData();

    public abstract void onSelectionChanged();

    public CheckBox addCheckBoxItem(Object tag, String itemText, boolean ifChecked) {
        LinearLayout addLin = new LinearLayout(this);
        addLin.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addLin.setGravity(Gravity.CENTER_VERTICAL);
        addLin.setOrientation(LinearLayout.HORIZONTAL);
        int margin = CommonUtil.dpToPx(this, 10);
        addLin.setPadding(margin, margin, margin, margin);
        addLin.setMinimumHeight(CommonUtil.dpToPx(this, 50));
        addLin.setBackgroundResource(R.drawable.setting_line_bg);
        addLin.setTag(tag);
        // The row and its box share the tag and the listener, so a tap on either toggles the same
        // item.
        addLin.setOnClickListener(itemClickListener);

        TextView value = new TextView(this);
        // Zero width with weight 1 lets the text fill whatever the box leaves, which keeps the box
        // at the right edge.
        LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        valueParams.leftMargin = CommonUtil.dpToPx(this, 10);
        valueParams.weight = 1;
        value.setLayoutParams(valueParams);
        value.setTextColor(0xFF000000);
        value.setTextSize(16);
        value.setText(itemText);
        addLin.addView(value);

        CheckBox checkbox = createCheckBox(this);
        // Every box gets the same id; the listener searches only inside the tapped row, so the
        // shared id does not clash.
        checkbox.setId(R.id.common);//复用CheckBox的ID
        checkbox.setTag(tag);
        // ifChecked only sets the initial state; selectedItems is not touched here.
        checkbox.setChecked(ifChecked);
        checkbox.setOnClickListener(itemClickListener);
        addLin.addView(checkbox);
        choiceLayout.addView(addLin);
        View line = new View(this);
        line.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
        line.setBackgroundResource(R.drawable.shape_line);
        choiceLayout.addView(line);
        return checkbox;
    }

    protected void initClickListener() {
        // Creating the list and the listener only when null means repeated calls keep the existing
        // selections.
        if (selectedItems == null) {
            selectedItems = new ArrayList<Object>();
        }
        if (itemClickListener == null) {
            itemClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Object tag = v.getTag();
                    boolean checked = false;
                    // A row tap flips the box by hand; a direct tap on the box has already toggled
                    // it before onClick, so its state is read as it is.
                    if (v instanceof LinearLayout) {
                        CheckBox common = (CheckBox) v.findViewById(R.id.common);
                        checked = !common.isChecked();
                        common.setChecked(checked);
                    } else {
                        checked = ((CheckBox) v).isChecked();
                    }
                    if (checked) {// 被选中
                        selectedItems.add(tag);
                    } else {// 取消选中
                        // remove drops the first equal tag, matching the single add made when the
                        // item was checked.
                        selectedItems.remove(tag);
                    }
                }
            };
        }
    }

    protected ImageView addIconItem(Object tag, String itemText, boolean ifChecked) {
        LinearLayout addLin = new LinearLayout(this);
        addLin.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addLin.setGravity(Gravity.CENTER_VERTICAL);
        addLin.setOrientation(LinearLayout.HORIZONTAL);
        int margin = CommonUtil.dpToPx(this, 10);
        addLin.setPadding(margin, margin, margin, margin);
        addLin.setBackgroundResource(R.drawable.setting_line_bg);
        addLin.setMinimumHeight(CommonUtil.dpToPx(this, 50));

        addLin.setTag(tag);

        TextView value = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        params.leftMargin = CommonUtil.dpToPx(context, 10);
        params.weight = 1;
        value.setLayoutParams(params);
        value.setTextColor(0xFF000000);
        value.setTextSize(16);
        value.setSingleLine(true);
        value.setEllipsize(TextUtils.TruncateAt.END);
        value.setText(CommonUtil.toStr(itemText));
        value.setTag(tag);
        addLin.addView(value);

        final ImageView icon = createIcon(this);
        // ifChecked only shows the icon; selectedIcon and selectedTag are set only by a tap.
        if (!ifChecked) {
            icon.setVisibility(View.GONE);
        }
        addLin.addView(icon);

        choiceLayout.addView(addLin);
        choiceLayout.addView(createDivider(this));

        addLin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the icon of the previous tap, so the tapped row's icon takes its place.
                if (selectedIcon != null) {
                    selectedIcon.setVisibility(View.GONE);
                }
                Object select = v.getTag();
                icon.setVisibility(View.VISIBLE);
                selectedIcon = icon;
                selectedTag = select;

                // Runs after the new state is stored, so the subclass finds the tapped tag in
                // selectedTag.
                onSelectionChanged();
            }
        });
        return icon;
    }

    protected ImageView createIcon(Context context) {
        ImageView icon = new ImageView(this);
        // A 20 dp square with a 10 dp right margin.
        int actionSize = CommonUtil.dpToPx(context, 20);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(actionSize, actionSize);
        iconParams.rightMargin = CommonUtil.dpToPx(context, 10);
        icon.setLayoutParams(iconParams);
        icon.setImageResource(R.drawable.icon_select);
        return icon;
    }

    protected View createDivider(Context context) {
        View line = new View(context);
        line.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
        line.setBackgroundResource(R.drawable.shape_line);
        return line;
    }

}
