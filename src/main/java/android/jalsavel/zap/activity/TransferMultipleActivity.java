/*
 * Single-choice picker: loadData lists each entry of the "content" map from the intent's "data"
 * map as a row, ticking the one whose key equals "value". onSelectionChanged returns the chosen
 * key, together with the same "fieldName", as the activity result.
 */
package android.jalsavel.zap.activity;

import android.jalsavel.R;
import android.jalsavel.activity2014.edite.CheckBoxActivity;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.actionbarsherlock.view.Menu;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class TransferMultipleActivity extends CheckBoxActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// 加载数据
	@Override
	public void loadData() {
		data = (Map<String, Object>) getIntent().getSerializableExtra("data");
        Map<Integer, String> staffs = (HashMap<Integer, String>)data.get("content");
        Integer staffId = CommonUtil.toInteger(data.get("value"));
		// A null or empty map shows the no-record message instead of the choice list.
		if (staffs != null && staffs.size() > 0) {
			boolean selected = false;
			String fieldName = CommonUtil.toStr(data.get("fieldName"));
			for (Integer tag : (Set<Integer>) staffs.keySet()) {
				selected =  (tag != null && tag.equals(staffId)) ? true : false;
				String text = staffs.get(tag);
    			text = CommonUtil.toStr(text);
    			// For this field only the text before the first "§" is shown.
    			if("aimCustomerId".equals(fieldName))
    				text = CommonUtil.toStr(text.split("§")[0]);
				ImageView tick = addIconItem(tag, text, selected);
				// Holds the initial choice in the same fields that onSelectionChanged reads.
				if (selected) {
					selectedIcon = tick;
					selectedTag = tag;
				}
			}
		} else {
			choiceView.setVisibility(View.GONE);
			noRecordView.setVisibility(View.VISIBLE);
			noRecordText.setText(getString(R.string.oc_trdia_nocust));
		}
	}

	@Override
	public void onSelectionChanged() {
		// Only an Integer key produces a result. The result map carries it as "value", returned
		// with result code 1200.
		if (selectedTag instanceof Integer) {
			Integer value = (Integer) selectedTag;
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("value", value);
			data.put("fieldName", this.data.get("fieldName"));
			AppUtil.finishActivityWithResult(this, data, 1200);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
}
