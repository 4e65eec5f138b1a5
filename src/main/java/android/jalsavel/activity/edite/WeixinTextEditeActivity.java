/*
 * Edits one text field passed in the intent's "data" map and saves it to the server. onCreate
 * binds the views, and then loadData sets up the EditText from that map's title, length limit,
 * field name, content and tip. The save menu item runs saveContent, which sends the trimmed text
 * with "wxId", "key" and "value" to the map's "requestUrl" on a background task. On reply code 8
 * it finishes with result code 400, carrying the field name and the new content. loadData must run
 * before saving, because saving reads intentData again.
 */
package android.jalsavel.activity.edite;

import android.comm.exception.ServerException;
import android.jalsavel.BaseNotifyActivity;
import android.jalsavel.R;
import android.jalsavel.dialog.DialogUtil;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.ServerApi;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;

import cn.jalsavel.comm.KsMessage;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.HashMap;
import java.util.Map;

public class WeixinTextEditeActivity extends BaseNotifyActivity {

	private EditText		editView;
	private TextView		tipView;

	private Map<String, Object>	intentData;

	private void loadData(){
		// Kept in a field because saveContent later reads requestUrl, wxId and fieldName from this
		// same map.
		intentData = (Map<String, Object>) getIntent().getSerializableExtra("data");
		// 标题
		String title = CommonUtil.toStr(intentData.get("title"));
		setTitleText(title);
		// 文字最大长度
		int maxLength = CommonUtil.intValueOfObject(intentData.get("length"));
		// A limit of 0 or below adds no filter, so input length is unbounded; a limit of 30 caps
		// both typing and pasting at 30 characters.
		if (maxLength > 0) {
			InputFilter[] filters = { new InputFilter.LengthFilter(maxLength) };
			editView.setFilters(filters);
		}
		// 如果是客户备注,就换为多行文本
		if ("remark".equals(CommonUtil.toStr(intentData.get("fieldName")))) {
			editView.setMinimumHeight(CommonUtil.dpToPx(this, 60));
			editView.setLines(5);
			editView.setGravity(Gravity.TOP);
			// Passing this compiles only because BaseNotifyActivity implements
			// OnFocusChangeListener.
			editView.setOnFocusChangeListener(this);
			editView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		}
		// 文本内容
		String content = CommonUtil.toStr(intentData.get("content"));
		editView.setText(content);
		// Using the text length as the selection index puts the cursor after the last character.
		editView.setSelection(content.length());// 将光标设在最后一行
		// 填写提示
		tipView.setText(CommonUtil.toStr(intentData.get("tip")));
	}

	private void bindViews(){
		editView = (EditText) this.findViewById(R.id.editView);
		tipView = (TextView) this.findViewById(R.id.tip);
	}

	/**
	 * 保存
	 */
	private void saveContent(){
		// With no network, only the settings dialog appears and no progress indicator or request
		// is started.
		if (!CommonUtil.isNetworkAvailable(this)) {
			DialogUtil.showNetworkSettingsDialog(this);
			return;
		}
		showProgress(true);
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... _void){
				String requestUrl = CommonUtil.toStr(intentData.get("requestUrl"));
				try {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("wxId", intentData.get("wxId"));
					// 编辑框的内容
					String content = editView.getText().toString().trim();
					// 字段
					String fieldName = CommonUtil.toStr(intentData.get("fieldName"));
					map.put("key", fieldName);
					map.put("value", content);
					KsMessage message = (KsMessage) ServerApi.request(requestUrl, map);
					// Any reply code other than 8 becomes a ServerException, which the catch below
					// shows and logs, so the activity stays open.
					if(message.getCode() != 8) {
						throw new ServerException(message.getCode());
					}
					Map<String, Object> result = new HashMap<String, Object>();
					result.put("fieldName", fieldName);
					result.put("content", content);

					// Hands the field name and saved text back to the caller under result code
					// 400.
					AppUtil.finishActivityWithResult(WeixinTextEditeActivity.this, result, 400);
				}catch (Throwable e) {
					showError(e);
					CommonUtil.logError("查询所属行业 出错", e);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void _void){
				super.onPostExecute(_void);
				// onPostExecute runs after both success and failure, so the progress indicator is
				// always hidden.
				showProgress(false);
			}

		}.execute();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new2014_text_edite);
		bindViews();
		loadData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		menu.add(R.string.comm_save).setIcon(R.drawable.actionic_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// Items the base class handles pass through; the only other item is the save item added in
		// onCreateOptionsMenu.
		if (super.onOptionsItemSelected(item)) {
			return true;
		}
		saveContent();
		return true;
	}
}
