/*
 * Lets the user pick the limit that wx_getLimit reads and wx_updateLimit writes, from a fixed set
 * of choices. loadData fetches the current limit in the background. It then shows a tip and a
 * single-choice list of a close option and 5 to 30 in steps of 5, with the current value
 * preselected. Each row tap calls save, which sends the choice and closes the screen on success.
 */
package android.jalsavel.activity.edite;

import android.comm.exception.ServerException;
import android.jalsavel.R;
import android.jalsavel.dialog.DialogUtil;
import android.jalsavel.dialog.ToastHelper;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.ServerApi;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;

import cn.jalsavel.comm.KsMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 微信最大接待数Activity */
public class WeixinInsertNumActivity extends CheckBoxActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void loadData() {
		boolean isCon = Boolean.valueOf(CommonUtil.isNetworkAvailable(this));
		if (!isCon) {
			// 没有网络
			DialogUtil.showNetworkSettingsDialog(this);
			return;
		}
		showLoading(true);
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				try {
					KsMessage msg = (KsMessage) ServerApi.request("wx_getLimit");
					int code = msg.getCode();
					if (code != 8) {
						throw new ServerException(code);
					}
					Object obj = msg.getBean();
					// A response without a bean returns null, and onPostExecute then adds no rows.
					if (obj == null) {
						return null;
					}
					// The bean is converted to an Integer through its text form.
					Integer limit = CommonUtil.toInteger(obj + "");
					return limit;
				} catch (Exception e) {
					ToastHelper.showException(context, e);
					CommonUtil.logError("客服端获取接待上限数", e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(Integer limit) {
				super.onPostExecute(limit);
				showLoading(false);
				if (limit == null) {
					return;
				}

				tipText.setText(getString(R.string.weixin_insertip));
				try {
					List<String> items = new ArrayList<String>();
					String closeStr = getString(R.string.comm_close);
					items.add(closeStr);
					items.add("5");
					items.add("10");
					items.add("15");
					items.add("20");
					items.add("25");
					items.add("30");

					// A limit of 0 preselects the close row; any other limit preselects the row
					// whose text equals it. Example: 15 selects "15", while 12 matches no row and
					// nothing is preselected.
					String chickStr = closeStr;
					if (limit != 0) {
						// 如果不等于0
						chickStr = CommonUtil.toStr(limit);
					}
					for (String item : items) {
						boolean selected = item != null && item.equals(chickStr);
						// The label text is both the tag and the value, so save receives a String.
						ImageView iconView = addSelectableItem(item, item, selected);
						if (selected) {
							// 保存到已选的属性中
							selectedIcon = iconView;
							selectedValue = item;
						}
					}
				} catch (Exception e) {
					CommonUtil.logError("msg", e);
				}
			}
		}.execute();
	}

	@Override
	public void save() {
		boolean isCon = Boolean.valueOf(CommonUtil.isNetworkAvailable(this));
		if (!isCon) {
			// 没有网络
			DialogUtil.showNetworkSettingsDialog(this);
			return;
		}

		showProgress(true);
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					Map<String, Object> paramMap = new HashMap<String, Object>();
					
					String closeStr = getString(R.string.comm_close);
					String selStr = CommonUtil.toStr(selectedValue);
					
					// The close label is sent as "0", the reverse of the preselection rule. Any
					// other choice is sent as its text, for example "20".
					paramMap.put("limit", closeStr.equals(selectedValue)? "0" : selStr);
					KsMessage msg = (KsMessage) ServerApi.request("wx_updateLimit", paramMap);
					int code = msg.getCode();
					if (code != 8) {
						throw new ServerException(code);
					}
					return true;
				} catch (Exception e) {
					ToastHelper.showException(context, e);
					CommonUtil.logError("客服端修改接待上限数", e);
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean flag) {
				super.onPostExecute(flag);
				showProgress(false);
				// Only a successful update closes the screen; on failure it stays open for another
				// pick.
				if (flag) {
					finish();
				}
			}
		}.execute();
	}
}
