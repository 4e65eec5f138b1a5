/*
 * Shows a grid of chat function entries and passes the type string of the tapped one to a
 * listener. The entry list is built once in onActivityCreated from the constructor flags and the
 * "isWx" and "isWb" fragment arguments. An inner adapter then maps each type to an icon and a
 * title. On a click, the type is read back from that adapter and handed to
 * FunctionListener.onFunctionSelected.
 */
package android.jalsavel.zap.dialog;

import android.annotation.SuppressLint;
import android.jalsavel.R;
import android.jalsavel.ui.ViewHolder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能选择dialog
 */
@SuppressLint("ValidFragment")
public class FunctionDialog extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * These strings are both the grid's item values and the values the listener receives.
     */
    public final static String TYPE_IMAGE = "image";
    public final static String TYPE_CAMERA = "camera";
    public final static String TYPE_COMMON_WORD = "commonWord";
    public final static String TYPE_TRANSFER = "transfer";
    public final static String TYPE_SERVICE_EVALUATION = "serviceevaluation";
    public final static String TYPE_END = "end";

    private boolean showCommonWord = true;
    private boolean showTransfer = true;
    private boolean showEnd = true;
    /**
     * When true, the common word, transfer and end entries are hidden, whatever their show flags
     * say.
     */
    private boolean readOnly;

    private FunctionListener listener;

    /**
     * With this form, every show flag stays true and readOnly stays false.
     */
    public FunctionDialog(FunctionListener listener) {
        super();
        layoutId = R.layout.zap_ol_dialog_function;
        this.listener = listener;
    }

    public FunctionDialog(boolean showCommonWord, boolean showTransfer, boolean showEnd, boolean readOnly, FunctionListener listener) {
        super();
        layoutId = R.layout.zap_ol_dialog_function;
        this.showCommonWord = showCommonWord;
        this.showTransfer = showTransfer;
        this.showEnd = showEnd;
        this.listener = listener;
        this.readOnly = readOnly;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initFunctions();
    }

    private void initFunctions() {
        // Assumes the layout has a GridView with the id gridView.
        GridView grid = (GridView) this.getView().findViewById(R.id.gridView);

        List<String> types = new ArrayList<String>();
        //图片
        types.add(TYPE_IMAGE);
        //拍照
        types.add(TYPE_CAMERA);
        //常用语
        if (showCommonWord && !readOnly) {
            types.add(TYPE_COMMON_WORD);
        }
        //转接
        if (showTransfer && !readOnly) {
            types.add(TYPE_TRANSFER);
        }
        // Without arguments, the evaluation entry is shown and the image and camera entries stay.
        // Example: with isWb true, isWx absent and default flags, the list becomes commonWord,
        // transfer, serviceevaluation, end.
        Bundle args = getArguments();
        //服务评价
        if (args == null || !args.getBoolean("isWx", false)) {
            types.add(TYPE_SERVICE_EVALUATION);
        }
        //是微博
        if (args != null && args.containsKey("isWb") && args.getBoolean("isWb")) {
            // Removes the entries by value, not by position.
            types.remove(TYPE_IMAGE);
            types.remove(TYPE_CAMERA);
        }
        if (args != null && args.containsKey("isDy") && args.getBoolean("isDy")) {
        }
        //结束
        if (showEnd && !readOnly) {
            // Added after every other entry, so it always takes the last grid position.
            types.add(TYPE_END);
        }

        // The order of this list fixes each entry's grid position.
        grid.setAdapter(new FunctionAdapter(types));
        grid.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's getItem returns the type string stored at that position.
        String type = (String) parent.getAdapter().getItem(position);
        listener.onFunctionSelected(type);
    }

    private class FunctionAdapter extends BaseAdapter {
        private List<String> items;

        public FunctionAdapter(List<String> items) {
            super();
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemString(position);
        }

        public String getItemString(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Each item's id is its position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String item = getItemString(position);

            // Reuses a recycled row view and inflates a new one only when none is given.
            convertView = (convertView == null) ? LayoutInflater.from(getActivity()).inflate(R.layout.zap_item_function, parent, false) : convertView;

            ImageView imgView = (ImageView) ViewHolder.get(convertView, R.id.imageView);
            TextView title = (TextView) ViewHolder.get(convertView, R.id.textTitle);

            // A type that matches no branch leaves the row's icon and title as they were.
            if (item.equals(TYPE_IMAGE)) {
                imgView.setImageResource(R.drawable.olmsg_image_selector);
                title.setText(R.string.func_image);
            } else if (item.equals(TYPE_CAMERA)) {
                imgView.setImageResource(R.drawable.olmsg_camera_selector);
                title.setText(R.string.func_camera);
            } else if (item.equals(TYPE_COMMON_WORD)) {
                imgView.setImageResource(R.drawable.olmsg_commonword_selecter);
                title.setText(R.string.commonword);
            } else if (item.equals(TYPE_TRANSFER)) {
                // Only the transfer branch also gives the icon the id function_trans.
                imgView.setId(R.id.function_trans);
                imgView.setImageResource(R.drawable.olmsg_trans_selecter);
                title.setText(R.string.dialog_trans);
            } else if (item.equals(TYPE_SERVICE_EVALUATION)) {
                imgView.setImageResource(R.drawable.olmsg_evalute_selecter);
                title.setText(R.string.func_service_evaluation);
            } else if (item.equals(TYPE_END)) {
                imgView.setImageResource(R.drawable.olmsg_over_selector);
                title.setText(R.string.dialog_over);
            }

            return convertView;
        }
    }

    public void setOverlayVisible(boolean visible) {
        // Returns quietly if the view does not exist yet or the layout has no overlay view.
        if (getView() == null) return;
        View view = getView().findViewById(R.id.function_overLay);
        if (view == null) return;
        if (visible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Receives one of the TYPE_ strings for the tapped entry.
     */
    public interface FunctionListener {
        public void onFunctionSelected(String type);
    }
}
