/*
 * Shows one stored common phrase in a 15-line edit box and saves the edited text when the menu
 * action is chosen. The text goes to the record DAO and to the matching entry in the login store's
 * cached recent-phrase list. In send mode it also closes the phrase-picking screens and starts the
 * target activity with the text. onCreate must call loadIntentData before initContentView, because
 * the edit box and the tip text read content and sendMode. The menu shows either a Send or a Save
 * item, and either one leads to clickHandler.
 */
package android.jalsavel.activity;

import android.graphics.Color;
import android.jalsavel.BaseActivity;
import android.jalsavel.BaseNotifyActivity;
import android.jalsavel.R;
import android.jalsavel.dialog.ToastHelper;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.zap.ActivityStack;
import android.jalsavel.zap.activity.CommonWordSearchActivity;
import android.jalsavel.zap.activity.CommonWordTypeActivity;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.commoncfg.CcCommonLangForm;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 常用语内容查看
 * 
 */
public class CommonWordDetailActivity extends BaseNotifyActivity {

	/*************************** Intent变量 *********************************/

	/**
	 * 常用语Id
	 */
	private Long recordId;
	/**
	 * 常用语标题
	 */
	private String title;
	/**
	 * 常用语内容
	 */
	private String content;
	/**
	 * 发送时跳转到的Activity类
	 */
	private Class<BaseActivity> targetClass;
	/**
	 * 发送模式
	 */
	private Boolean sendMode = false;

	/*************************** View变量 *********************************/

	/**
	 * 内容填写框
	 */
	private EditText contentEdit;

	/**
	 * 创建界面布局
	 */
	private void initContentView() {
		// The R.id.setting container from the layout; the separator block built below is added to
		// it as the last step.
		LinearLayout setting = (LinearLayout) findViewById(R.id.setting);

		LinearLayout root1 = CommonUtil.createSeparatorLayout(this);

		// 常用语内容输入框（外边框）
		LinearLayout row = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		row.setLayoutParams(lp);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setOrientation(LinearLayout.VERTICAL);
		// Padding and minimum height are given in dp through CommonUtil.dpToPx rather than as raw
		// pixels.
		int edge = CommonUtil.dpToPx(this, 10);
		row.setPadding(edge, edge, edge, edge);
		row.setMinimumHeight(CommonUtil.dpToPx(this, 50));
		row.setBackgroundResource(R.drawable.setting_line_bg);

		// 常用语内容输入框
		contentEdit = new EditText(this);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp1.leftMargin = CommonUtil.dpToPx(this, 5);
		lp1.rightMargin = CommonUtil.dpToPx(this, 5);
		contentEdit.setLayoutParams(lp1);
		contentEdit.setTextSize(16);
		contentEdit.setTextColor(Color.BLACK);
		contentEdit.setSingleLine(false);
		// The length filter caps the text at 1000 characters, so longer typing or pasting is cut
		// by the filter. setLines(15) with TOP gravity gives a fixed-height box with the text
		// starting at its top.
		InputFilter[] contentFilters = { new InputFilter.LengthFilter(1000) };
		contentEdit.setFilters(contentFilters);
		contentEdit.setLines(15);
		contentEdit.setGravity(Gravity.TOP);
		// Runs after loadIntentData, which fills content. The stored text is shown as plain text,
		// so what is saved back is the plain edited text.
		contentEdit.setText(content);
		// Registering the activity here means it must be a View.OnFocusChangeListener, which it
		// gets through its superclass chain.
		contentEdit.setOnFocusChangeListener(this);
		row.addView(contentEdit);

		TextView tipView = new TextView(this);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp2.leftMargin = CommonUtil.dpToPx(this, 5);
		lp2.rightMargin = CommonUtil.dpToPx(this, 5);
		lp2.weight = 1f;
		tipView.setLayoutParams(lp2);
		tipView.setTextColor(Color.GRAY);
		tipView.setTextSize(12);
		// The tip depends on sendMode, so sendMode must already hold the intent value when this
		// method runs.
		if (sendMode) {
			tipView.setText("可先编辑后再发送！");
		} else {
			tipView.setText("仅保存至本机，该修改不与pc同步！");
		}
		row.addView(tipView);
		root1.addView(row);
		setting.addView(root1);
	}

	/**
	 * 载入参数值
	 */
	private void loadIntentData() {
		// The resource title is a fallback that the intent's title replaces. Without a "data"
		// extra, recordId, title and content stay null and sendMode stays false.
		setTitleText(getString(R.string.actitle_wordContent));
		// 获取传递的数据
		@SuppressWarnings("unchecked")
		final Map<String, Object> data = (Map<String, Object>) getIntent()
				.getSerializableExtra("data");
		if (data != null) {
			// The map values are cast directly, so "id" must hold a Long and "flag" a Boolean. Any
			// other type throws a ClassCastException out of onCreate.
			recordId = CommonUtil.toLong((Long) data.get("id"));
			title = CommonUtil.toStr(data.get("title"));
			content = CommonUtil.toStr(data.get("value"));
			sendMode = CommonUtil.toBoolean((Boolean)data.get("flag"));
			if (sendMode) {
				// targetClass is read only when sending, so it is taken only in send mode.
				targetClass = (Class<BaseActivity>) data.get("class");
			}
			setTitleText(title);
		}
	}
	
	/**
	 * 发送/保存响应函数
	 */
	public void clickHandler(View view) {
		try {
			// The text is trimmed before the empty check, so input made only of whitespace is
			// rejected with a toast and nothing is saved.
			final String inputContent = CommonUtil.toStr(contentEdit.getText().toString()).trim();
			if(CommonUtil.isEmpty(inputContent)){
				ToastHelper.showToast(this, "内容不能为空！");
				return;
			}
			
			//修改常用语
			getRecordDao().updateCommonLang(recordId, inputContent);
			
			// After the DAO update, the cached list is reloaded and only the first entry whose id
			// matches recordId gets the new text. The list is then saved back. If no entry
			// matches, the list is saved unchanged.
			List<CcCommonLangForm> newCommonWords = getLoginStore().getRecentCommonLangs(context);
			
			//修改缓存列表中的常用语
			for(CcCommonLangForm langForm:newCommonWords){
				if(NumberUtils.isEqualsLong(recordId, langForm.getId())){
					langForm.setContent(inputContent);
					break;
				}
			}
			
			//保存修改后的常用语列表
			getLoginStore().saveRecentCommonLangs(context, newCommonWords);
			
			//如果是点击发送
			if(sendMode){
				// The save has already happened by this point, so without a network the edit is
				// kept but nothing is sent and the screen stays open.
				if(!CommonUtil.isNetworkAvailable(this)){
					ToastHelper.showLongToastCentered(this, getString(R.string.network_disconnect));
					return;
				}
				
				// This closes this screen and the phrase-type, search and phrase-list screens
				// before the target is started.
				ActivityStack.getInstance().finishActivity(CommonWordDetailActivity.class);
				ActivityStack.getInstance().finishActivity(CommonWordTypeActivity.class);
				ActivityStack.getInstance().finishActivity(CommonWordSearchActivity.class);
				ActivityStack.getInstance().finishActivity(android.jalsavel.activity.CommonWordActivity.class);
				
				//包装发送的常用语数据
				Map<String,Object> preloadData = new HashMap<String, Object>();
				preloadData.put("type", "text");
				preloadData.put("id", recordId);
				preloadData.put("title", title);
				preloadData.put("content", inputContent);
				
				AppUtil.startActivityClearTop(context, preloadData,targetClass);
			}else{
				// In save mode the screen finishes, then the keyboard is hidden for whichever view
				// currently has focus.
				finish();

				//隐藏键盘
				CommonUtil.hideKeyboard(this, getCurrentFocus());
			}
		} catch (Exception e) {
			// Any failure, such as from the DAO, the store or the navigation, is only logged, and
			// the user gets no message.
			CommonUtil.logError("发送常用语出错！", e);
		}
	}

	/**
	 * 创建Activity
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before loadIntentData and initContentView run, because
		// initContentView looks up R.id.setting in it.
		super.onCreate(savedInstanceState);

		// 设置使用的布局
		setContentView(R.layout.new2013_commonword_detail);

		// 载入参数值
		loadIntentData();

		// 初始化视图对象
		initContentView();
	}

	/**
	 * Shows a text-only Send action in send mode, or a Save action with an icon otherwise.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if(sendMode){
			menu.add(R.string.comm_send).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}else{
			menu.add(R.string.comm_save).setIcon(R.drawable.actionic_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The superclass handles the item first. Any item it does not consume runs clickHandler,
		// which never reads its view argument, so passing null is fine.
		if(super.onOptionsItemSelected(item)){return true;}
		clickHandler(null);
		return true;
	}
}
