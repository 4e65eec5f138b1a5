/*
 * Picks a recipient from the cached visible customers without any request. The list holds a whole
 * option, then the user's own entry, then the others, and the current recipient from content is
 * preselected. A tap on any row calls save, which returns that row's tag under content to the
 * caller.
 */
package android.jalsavel.activity.edite;

import cn.jalsavel.utils.NumberUtils;
import android.jalsavel.R;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.os.Bundle;
import android.widget.ImageView;

import cn.jalsavel.web.form.individual.PcCustomerInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 微信接待人选择Activity
 */
public class WeixinSelReceiveActivity extends CheckBoxActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void loadData() {
		try {
			Object obj = params.get("content");
			// A null or empty content selects the whole row, whose tag is null, so save then
			// returns null as content.
			boolean fullSelected = obj == null || CommonUtil.isEmpty(obj.toString());
			ImageView iconView = addSelectableItem(null,getString(R.string.comm_whole), fullSelected);
			if (fullSelected) {
				selectedIcon = iconView;
				selectedValue = null;
			}
			List<PcCustomerInfo> list = getDataCache().getVisibleCustomers();
			PcCustomerInfo pci = getMyInfo();
			// The user's own record is put first and labelled with the myself string instead of a
			// nickname.
			list.add(0, pci);// 添加自己
			int selCustomerId = CommonUtil.intValueOfObject(obj);
			for (PcCustomerInfo item : list) {
				// 自己的用户名显示为自己
				String customerName;
				final boolean myself = NumberUtils.isEqualsInt(item.getCustomerId(), getMyCustomerId());
				if (myself) {
					customerName = getString(R.string.comm_myself);
				} else {
					customerName = item.getNickName();
				}
				// 已选择添加
				boolean selected = NumberUtils.isEqualsInt(selCustomerId, item.getCustomerId());
				iconView = addSelectableItem(item, customerName, selected);
				if (selected) {
					// 保存到对象中
					selectedIcon = iconView;
					selectedValue = item;
				}
			}
		} catch (Exception e) {
			CommonUtil.logError("msg", e);
		}
	}

	@Override
	public void save() {
		// Returns the tapped row's value: the picked customer, or null for the whole row.
		Map<String, Object> ftlMap = new HashMap<String, Object>();
		ftlMap.put("content", selectedValue);//selectedValue -- PcCustomerInfo类型
		AppUtil.finishActivityWithResult(this, ftlMap, 500);
	}

}
