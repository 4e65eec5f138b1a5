package android.jalsavel.zap.activity;

import android.jalsavel.BaseNotifyActivity;
import android.jalsavel.R;
import android.jalsavel.localdb.dialog.ChatRepository;
import android.jalsavel.util.CommonUtil;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalsavel.web.form.commoncfg.CcCommonLangForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索本机常用语：按关键词匹配标题或内容（公司常用语和自己的常用语），点结果打开常用语内容页。
 * <p>
 * 打开参数 data（可省略）：flag 发送模式、class 发送时回到的界面，原样交给内容页。
 */
public class CommonWordSearchActivity extends BaseNotifyActivity {

	private final Map<String, Object> passData = new HashMap<String, Object>();
	private final List<CcCommonLangForm> words = new ArrayList<CcCommonLangForm>();
	private CommonWordTypeActivity.ItemAdapter adapter;
	private EditText searchEdit;
	private TextView emptyView;
	private boolean searching;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zap_commonword_search);
		setTitleText("搜索常用语");
		Object data = getIntent().getSerializableExtra("data");
		if (data instanceof Map) {
			Map<?, ?> map = (Map<?, ?>) data;
			if (map.get("flag") != null) {
				passData.put("flag", map.get("flag"));
			}
			if (map.get("class") != null) {
				passData.put("class", map.get("class"));
			}
		}

		searchEdit = (EditText) findViewById(R.id.searchText);
		emptyView = (TextView) findViewById(R.id.commonwordEmpty);
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				search();
				return true;
			}
		});
		findViewById(R.id.searchButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});

		ListView listView = (ListView) findViewById(R.id.commonwordList);
		adapter = new CommonWordTypeActivity.ItemAdapter(this, words);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CommonWordTypeActivity.openDetail(CommonWordSearchActivity.this, words.get(position), passData);
			}
		});
	}

	/**
	 * 用输入的关键词在本地库里搜索
	 */
	private void search() {
		final String keyword = searchEdit.getText().toString().trim();
		if (CommonUtil.isEmpty(keyword)) {
			emptyView.setText("请输入关键词");
			emptyView.setVisibility(View.VISIBLE);
			return;
		}
		final ChatRepository dao = getRecordDao();
		final Integer compId = getCompId();
		final Integer myId = getMyCustomerId();
		if (dao == null || compId == null || myId == null) {
			emptyView.setText("请先登录");
			emptyView.setVisibility(View.VISIBLE);
			return;
		}
		if (searching) {
			return;
		}
		searching = true;
		hideKeyboard();
		showLoading(true);
		new AsyncTask<Void, Void, List<CcCommonLangForm>>() {
			@Override
			protected List<CcCommonLangForm> doInBackground(Void... params) {
				return dao.findCommonLangs(keyword, compId, myId);
			}

			@Override
			protected void onPostExecute(List<CcCommonLangForm> result) {
				searching = false;
				showLoading(false);
				words.clear();
				if (result != null) {
					words.addAll(result);
				}
				adapter.notifyDataSetChanged();
				if (words.isEmpty()) {
					emptyView.setText("没有找到相关的常用语");
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.GONE);
				}
			}
		}.execute();
	}
}
