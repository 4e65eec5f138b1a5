/*
 * Edits one field of the record given by the wxId entry of the launch map: its group, its tags or
 * its industry, chosen by the fieldName entry. loadData picks the loader. Each loader checks the
 * network, shows the progress view and fetches the options on a background thread. Back on the
 * main thread it builds the rows and preselects the ones that match the launch map's content
 * entry. Group and industry use single-choice rows, so a tap saves at once, while tags use
 * checkboxes and are saved from the menu. On success, save returns the field name and the new
 * display text to the caller.
 */
package android.jalsavel.activity.edite;

import android.comm.exception.ServerException;
import android.jalsavel.R;
import android.jalsavel.dialog.DialogUtil;
import android.jalsavel.dialog.ToastHelper;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.ServerApi;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.web.form.weixin.WxGroupForm;
import cn.jalsavel.web.form.weixin.WxTagsForm;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 微信选择Activity
 */
public class WeixinChoiceActivity extends CheckBoxActivity {


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/** 加载分组数据 */
	private void loadGroups() {
		try {
			boolean isCon = Boolean.valueOf(CommonUtil.isNetworkAvailable(this));
			if (!isCon) {
				// 没有网络
				DialogUtil.showNetworkSettingsDialog(this);
				return;
			}

			// Only the progress view is shown while loading, and onPostExecute hides it again.
			refreshView.setVisibility(View.VISIBLE);
			choiceView.setVisibility(View.GONE);
			noRecordView.setVisibility(View.GONE);
		} catch (Exception ex) {
			CommonUtil.logError("exception", ex);
		}

		new AsyncTask<Void, Void, List<WxGroupForm>>() {
			@Override
			protected List<WxGroupForm> doInBackground(Void... params) {
				try {
					// Any response code other than 8 is treated as a failure and raised as a
					// ServerException. Every failure returns null, which onPostExecute shows as
					// the empty state.
					KsMessage msg = (KsMessage) ServerApi.request("wx_queryGroups");
					int code = msg.getCode();
					if (code != 8) {
						throw new ServerException(code);
					}
					List<WxGroupForm> list = (List<WxGroupForm>) msg.getBean();
					return list;
				} catch (Throwable e) {
					ToastHelper.showException(context, e);
					CommonUtil.logError("查询分组数据出错", e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(List<WxGroupForm> result) {
				super.onPostExecute(result);
				showLoading(false);
				refreshView.setVisibility(View.GONE);
				// 如果存在数据,则加载分组信息
				if (result != null && result.size() > 0) {
					choiceView.setVisibility(View.VISIBLE);
					// Old rows are cleared first so that a reload after a failed save does not
					// duplicate them.
					choiceLayout.removeAllViews();
					// content holds the current group id as text, and a null entry becomes an
					// empty string before it is converted.
					Object obj = params.get("content");
					if (obj == null) {
						obj = "";
					}
					String content = obj.toString();
					Long groupId = CommonUtil.toLong(content);
					for (WxGroupForm groupForm : result) {
						boolean selected = false;
						// 如果是当前所在的分组
						if (groupForm.getGroupId().equals(groupId)) {
							selected = true;
						}
						String groupName = groupForm.getGroupName();

						// The group form itself is the row's tag, so save receives a WxGroupForm.
						ImageView icon = addSelectableItem(groupForm, groupName, selected);
						if (selected) {
							// 设置原先的选择位置
							selectedIcon = icon;
							selectedValue = groupForm;
						}
					}
				} else {
					noRecordView.setVisibility(View.VISIBLE);
				}
			}
		}.execute();
	}

	/**
	 * 加载所属行业
	 */
	private void loadIndustries() {
		boolean isCon = Boolean.valueOf(CommonUtil.isNetworkAvailable(this));
		if (!isCon) {
			// 没有网络
			DialogUtil.showNetworkSettingsDialog(this);
			return;
		}

		refreshView.setVisibility(View.VISIBLE);
		choiceView.setVisibility(View.GONE);
		noRecordView.setVisibility(View.GONE);

		new AsyncTask<Void, Void, List<Map<String, Object>>>() {
			@Override
			protected List<Map<String, Object>> doInBackground(Void... params) {
				try {
					KsMessage msg = (KsMessage) ServerApi.request("nv_csi_companyInfo_industryList");
					int code = msg.getCode();
					if (code != 8) {
						throw new ServerException(code);
					}
					List<Map<String, Object>> list = (List<Map<String, Object>>) msg.getBean();
					return list;
				} catch (Throwable e) {
					ToastHelper.showException(context, e);
					CommonUtil.logError("查询所属行业 出错", e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(List<Map<String, Object>> result) {
				super.onPostExecute(result);
				showLoading(false);
				// Industries are matched by name text. When content is empty, no row is
				// preselected.
				String myIndustryName = CommonUtil.toStr(params.get("content"));
				refreshView.setVisibility(View.GONE);
				choiceView.setVisibility(View.VISIBLE);
				if (result != null && result.size() > 0) {
					for (Map<String, Object> item : result) {
						String industryName = CommonUtil.toStr(item.get("industryName"));
						boolean myself = false;
						if (CommonUtil.isNotEmpty(myIndustryName)) {
							myself = myIndustryName.equals(industryName);
						}
						// The name is both the tag and the label, so save receives a String and
						// sends it unchanged.
						ImageView icon = addSelectableItem(industryName, industryName, myself);
						if (myself) {
							// 保存我的行业图标 和 名称
							selectedIcon = icon;
							selectedValue = industryName;
						}
					}
				} else {
					noRecordView.setVisibility(View.VISIBLE);
				}
			}
		}.execute();
	}

	private void loadTags() {
		boolean isCon = Boolean.valueOf(CommonUtil.isNetworkAvailable(this));
		if (!isCon) {
			// 没有网络
			DialogUtil.showNetworkSettingsDialog(this);
			return;
		}

		refreshView.setVisibility(View.VISIBLE);
		choiceView.setVisibility(View.GONE);
		noRecordView.setVisibility(View.GONE);

		// 查询标签
		new AsyncTask<Void, Void, List<WxTagsForm>>() {
			@Override
			protected List<WxTagsForm> doInBackground(Void... params) {
				try {
					KsMessage msg = (KsMessage) ServerApi.request("wx_queryTags");
					int code = msg.getCode();
					if (code != 8) {
						throw new ServerException(code);
					}
					List<WxTagsForm> list = (List<WxTagsForm>) msg.getBean();
					return list;
				} catch (Throwable e) {
					ToastHelper.showException(context, e);
					CommonUtil.logError("查询 标签数据 出错", e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(List<WxTagsForm> result) {
				super.onPostExecute(result);
				showLoading(false);
				refreshView.setVisibility(View.GONE);
				// content holds the current tag ids joined by commas.
				String myTags = CommonUtil.toStr(params.get("content"));
				// 如果存在数据,则加载分组信息
				if (result != null && result.size() > 0) {
					choiceView.setVisibility(View.VISIBLE);
					// 加载所有标签信息,并判断我的标签是那些
					for (WxTagsForm tagsForm : result) {
						Long tagsId = tagsForm.getTagId();
						boolean myself = false;
						if (CommonUtil.isNotEmpty(myTags)) {
							// 如果存在标签信息,则检查我的标签中是否有这些标签
							String[] tag = myTags.split(",");
							for (String item : tag) {
								if (tagsId != null && tagsId.equals(CommonUtil.toLong(item))) {
									// 找到相同的标签,设置为我的标签
									myself = true;
								}
							}
						}
						// The rows use clickListener, which loadData sets up right after starting
						// this task, so it exists before this callback runs on the main thread.
						addCheckBoxItem(tagsForm, tagsForm.getTagName(), myself);
						// Preselected tags are added to selectedItems by hand, because setChecked
						// does not go through clickListener.
						if (myself) {
							// 保存到已选对象中
							selectedItems.add(tagsForm);
						}
					}
				} else {
					noRecordView.setVisibility(View.VISIBLE);
				}
			}
		}.execute();
	}

	@Override
	public void loadData() {
		String fieldName = CommonUtil.toStr(params.get("fieldName"));
		// Only the fieldName values groupId, tags and industry load anything; any other value
		// loads nothing.
		if ("groupId".equals(fieldName)) {
			loadGroups();
		} else if ("tags".equals(fieldName)) {
			loadTags();
			// Must run before the tag rows are built; see loadTags.
			initClickListener();
		} else if ("industry".equals(fieldName)) {
			loadIndustries();
		}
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
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// The activity's params field is reached through WeixinChoiceActivity.this because
				// the params argument of doInBackground hides it.
				String requestUrl = CommonUtil.toStr(WeixinChoiceActivity.this.params.get("requestUrl"));
				try {
					Map<String, Object> ftlMap = new HashMap<String, Object>();
					Map<String, Object> paramMap = new HashMap<String, Object>();
					paramMap.put("wxId", WeixinChoiceActivity.this.params.get("wxId"));
					String fieldName = CommonUtil.toStr(WeixinChoiceActivity.this.params.get("fieldName"));
					String value = null;
					if ("tags".equals(fieldName)) {
						// 选择的标签
						CommonUtil.logDebug("", "chickList: " + selectedItems);
						// Builds the names and the ids in the same order. Example: tags A (id 3)
						// and B (id 7) give "A,B" and "3,7" once the trailing comma is deleted.
						// With nothing selected, both stay empty.
						StringBuilder tagsName = new StringBuilder();
						StringBuilder tagsKey = new StringBuilder();
						if (selectedItems != null && selectedItems.size() > 0) {
							for (Object object : selectedItems) {
								if (object instanceof WxTagsForm) {
									WxTagsForm tagsForm = (WxTagsForm) object;
									tagsName.append(tagsForm.getTagName()).append(",");
									tagsKey.append(tagsForm.getTagId()).append(",");
								}
							}
							// 去除多余分隔符
							tagsName.delete(tagsName.length() - 1, tagsName.length());
							tagsKey.delete(tagsKey.length() - 1, tagsKey.length());
						}
						value = tagsName.toString();
						String tagsId = tagsKey.toString();
						// The joined ids are sent to the server as the value, while the joined
						// names become the returned display text.
						ftlMap.put("tagsId", tagsId);
						paramMap.put("key", fieldName);
						paramMap.put("value", tagsId);
					} else {
						// In single-choice mode, nothing picked means no request is sent.
						if (selectedValue == null) {
							// 说明没有选择任何东西
							ToastHelper.showLongToastCentered(WeixinChoiceActivity.this, "无效选择");
							return null;
						}
						// 单选
						if (selectedValue instanceof WxGroupForm) {
							// 选中的是Group
							WxGroupForm groupForm = (WxGroupForm) selectedValue;
							// For a group, the id is sent and also returned under groupId, and the
							// name becomes the display text.
							value = groupForm.getGroupName();
							Long groupId = groupForm.getGroupId();

							ftlMap.put("groupId", groupId);
							paramMap.put("key", fieldName);
							paramMap.put("value", groupId);
						} else if (selectedValue instanceof String) {
							// For an industry name, the same string is both the sent value and the
							// display text.
							value = CommonUtil.toStr(selectedValue);
							paramMap.put("key", fieldName);
							paramMap.put("value", value);
						}
					}

					// 执行修改
					KsMessage msg = (KsMessage) ServerApi.request(requestUrl, paramMap);
					// Sends key, value and wxId to the endpoint named by requestUrl, and any code
					// other than 8 fails as in the loaders.
					int code = msg.getCode();
					if (code != 8) {
						throw new ServerException(code);
					}

					// 修改成功
					ftlMap.put("fieldName", fieldName);
					ftlMap.put("content", value);
					AppUtil.finishActivityWithResult(WeixinChoiceActivity.this, ftlMap, 400);
				} catch (Throwable e) {
					// If the error message contains 1111, error code 1256 is shown and, for the
					// group field, the group list is loaded again. Any other error is shown as it
					// is.
					showLoading(false);
					String msg = e.getMessage();
					String fieldName = CommonUtil.toStr(WeixinChoiceActivity.this.params.get("fieldName"));
					if (msg != null && msg.contains(CommonUtil.toStr(1111))) {
						// 标识分组不存在
						ToastHelper.showErrorCode(WeixinChoiceActivity.this, "1256");
						if ("groupId".equals(fieldName)) {
							// 如果不存在,则重新加载GroupId的数据
							loadGroups();
						}
					} else {
						ToastHelper.showException(WeixinChoiceActivity.this, e);
					}
					CommonUtil.logError("查询所属行业 出错", e);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Hides the progress view shown before the task started, whether or not the save
				// worked.
				showProgress(false);
			}
		}.execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A single save action that is always shown.
		MenuItem save = menu.add(R.string.comm_save);
		save.setIcon(R.drawable.actionic_save);
		save.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any item the base class does not consume is treated as the save action.
		if (super.onOptionsItemSelected(item)) {
			return true;
		}

		save();
		return true;
	}

}
