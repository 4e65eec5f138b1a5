/*
 * Fills the inherited single-choice list from the params map and returns the chosen entry. For the
 * field "siteId", content is a list of site forms and the current value is one site form, matched
 * by site id. Any other field takes a list of maps with "name" and "value" keys and matches each
 * map's "value" text against the current value's text. The matching row's icon and data go into
 * selectedIcon and selectedValue, which save returns under "content" with result code 1400.
 */
package android.jalsavel.activity.history;

import android.jalsavel.activity.edite.CheckBoxActivity;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.managecenter.McCompanySiteInfoForm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 历史,多选资料设定
 */
public class HistoryMultipleActivity extends CheckBoxActivity {
	
	@Override
	public void loadData(){
		String fieldName = CommonUtil.toStr(params.get("fieldName"));
		Object content = params.get("content");
		Object value = params.get("value");
		if ("siteId".equals(fieldName)) {
			Integer currSiteId = null;
			if (value != null) {
				currSiteId = ((McCompanySiteInfoForm) value).getSiteId();
			}
			//内容不为空
			if (content != null && content instanceof List<?>) {
				List<McCompanySiteInfoForm> siteInfoForms = (List<McCompanySiteInfoForm>) content;
				for (McCompanySiteInfoForm form : siteInfoForms) {
					Integer siteId = form.getSiteId();
					// Nothing is preselected when no current site was passed.
					boolean equals = (currSiteId != null && NumberUtils.isEqualsInt(siteId, currSiteId));
					ImageView view = addSelectableItem(form, form.getSiteName(), equals);
					// If several rows match, the last match wins because each match overwrites the
					// selection.
					if (equals) {
						selectedIcon = view;
						selectedValue = form;
					}
				}
			} else {
				// Only the siteId branch switches to the no-record view when content is not a
				// list.
				choiceView.setVisibility(View.GONE);
				noRecordView.setVisibility(View.VISIBLE);
			}
		} else {
			if (content instanceof List<?>) {
				List<Map<String, Object>> dataList = (List<Map<String, Object>>) content;
				for (Map<String, Object> data : dataList) {
					// Both sides are compared as text from CommonUtil.toStr, so a number matches a
					// string only if toStr renders them identically.
					String currVale = CommonUtil.toStr(value);
					String visible = CommonUtil.toStr(data.get("value"));
					boolean equals = visible != null && visible.equals(currVale);
					ImageView view = addSelectableItem(data, CommonUtil.toStr(data.get("name")), equals);
					if (equals) {
						selectedIcon = view;
						selectedValue = data;
					}
				}
			}
		}
	}

	@Override
	public void save(){
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("fieldName", params.get("fieldName"));
		// The chosen entry is returned as it was stored: a site form for siteId, otherwise the
		// row's map.
		result.put("content", selectedValue);
		AppUtil.finishActivityWithResult(this, result, 1400);
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
}
