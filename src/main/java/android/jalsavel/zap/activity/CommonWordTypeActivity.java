package android.jalsavel.zap.activity;

import android.comm.util.SharedPrefsUtil;
import android.content.Context;
import android.jalsavel.BaseNotifyActivity;
import android.jalsavel.R;
import android.jalsavel.activity.CommonWordDetailActivity;
import android.jalsavel.localdb.dialog.ChatRepository;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.MessageUtil;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalsavel.comm.LanguageType;
import cn.jalsavel.web.form.commoncfg.CcCommonLangForm;
import cn.jalsavel.web.form.commoncfg.CcCommonLangTypeForm;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按分类浏览本机常用语：先列出子分类，再列出该分类下的常用语（按当前常用语语言 cw_language）。
 * 数据来自本地对话库（常用语同步后保存的分类和常用语），公司常用语和自己的常用语都在内。
 * <p>
 * 打开参数 data（都可省略）：typeId 分类ID（没有时为顶层分类）、title 标题、
 * flag 发送模式和 class 发送时回到的界面（原样交给常用语内容页 CommonWordDetailActivity）。
 * 点子分类进入下一层，点常用语打开内容页，菜单“搜索”打开常用语搜索。
 */
public class CommonWordTypeActivity extends BaseNotifyActivity {

	private Integer typeId;
	/** 发送模式和发送目标，往下一层、搜索和内容页原样传递 */
	private Object sendFlag;
	private Object targetClass;

	private final List<Object> items = new ArrayList<Object>();
	private ItemAdapter adapter;
	private TextView emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zap_commonword_type);
		String title = null;
		Object data = getIntent().getSerializableExtra("data");
		if (data instanceof Map) {
			Map<?, ?> map = (Map<?, ?>) data;
			typeId = CommonUtil.toInteger(map.get("typeId"));
			title = CommonUtil.toStr(map.get("title"));
			sendFlag = map.get("flag");
			targetClass = map.get("class");
		}
		setTitleText(CommonUtil.isEmpty(title) ? "常用语分类" : title);

		emptyView = (TextView) findViewById(R.id.commonwordEmpty);
		ListView listView = (ListView) findViewById(R.id.commonwordList);
		adapter = new ItemAdapter(this, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = items.get(position);
				if (item instanceof CcCommonLangTypeForm) {
					CcCommonLangTypeForm type = (CcCommonLangTypeForm) item;
					Map<String, Object> next = buildPassData();
					next.put("typeId", type.getTypeId());
					next.put("title", CommonUtil.toStr(type.getContent()));
					AppUtil.startActivityWithData(CommonWordTypeActivity.this, next, CommonWordTypeActivity.class);
				} else if (item instanceof CcCommonLangForm) {
					openDetail(CommonWordTypeActivity.this, (CcCommonLangForm) item, buildPassData());
				}
			}
		});
		loadItems();
	}

	/** 往下传的发送参数 flag、class */
	private Map<String, Object> buildPassData() {
		Map<String, Object> data = new HashMap<String, Object>();
		if (sendFlag != null) {
			data.put("flag", sendFlag);
		}
		if (targetClass != null) {
			data.put("class", targetClass);
		}
		return data;
	}

	/**
	 * 从本地库读子分类和常用语
	 */
	private void loadItems() {
		final ChatRepository dao = getRecordDao();
		final Integer compId = getCompId();
		final Integer myId = getMyCustomerId();
		if (dao == null || compId == null || myId == null) {
			emptyView.setText("请先登录");
			emptyView.setVisibility(View.VISIBLE);
			return;
		}
		final String language = SharedPrefsUtil.getValue(this, "cw_language", LanguageType.CHINESE.getValue());
		showLoading(true);
		new AsyncTask<Void, Void, List<Object>>() {
			@Override
			protected List<Object> doInBackground(Void... params) {
				List<Object> result = new ArrayList<Object>();
				// 分类属于公司（compCsId=公司ID）或自己（compCsId=客服ID）
				List<CcCommonLangTypeForm> types = dao.findCommonLangTypes(typeId, compId, myId);
				if ((types == null || types.isEmpty()) && typeId == null) {
					// 顶层分类的父分类也可能记为 0
					types = dao.findCommonLangTypes(Integer.valueOf(0), compId, myId);
				}
				if (types != null) {
					result.addAll(types);
				}
				if (typeId != null) {
					List<CcCommonLangForm> words = dao.findCommonLangs(typeId, language, compId, myId);
					if (words != null) {
						result.addAll(words);
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(List<Object> result) {
				showLoading(false);
				items.clear();
				items.addAll(result);
				adapter.notifyDataSetChanged();
				if (items.isEmpty()) {
					emptyView.setText(typeId == null ? "本机还没有常用语分类，请先在常用语中同步" : "该分类下没有常用语");
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.GONE);
				}
			}
		}.execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, "搜索").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (super.onOptionsItemSelected(item)) {
			return true;
		}
		if (item.getItemId() == 1) {
			AppUtil.startActivityWithData(this, buildPassData(), CommonWordSearchActivity.class);
			return true;
		}
		return false;
	}

	/**
	 * 打开常用语内容页：data{id, title, value(纯文本内容)} 加上发送参数 flag、class
	 */
	static void openDetail(Context context, CcCommonLangForm word, Map<String, Object> passData) {
		Map<String, Object> data = new HashMap<String, Object>(passData);
		data.put("id", word.getId());
		data.put("title", CommonUtil.toStr(word.getTitle()));
		data.put("value", Html.fromHtml(MessageUtil.toHtml(CommonUtil.toStr(word.getContent()))).toString().trim());
		AppUtil.startActivityWithData(context, data, CommonWordDetailActivity.class);
	}

	/**
	 * 分类和常用语共用的列表：分类显示名称和“分类”，常用语显示标题和所属分类（或内容开头）
	 */
	static class ItemAdapter extends BaseAdapter {

		private final LayoutInflater inflater;
		private final List<?> items;

		ItemAdapter(Context context, List<?> items) {
			this.inflater = LayoutInflater.from(context);
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item2013_commonword, parent, false);
				convertView.findViewById(R.id.delBtn).setVisibility(View.GONE);
			}
			TextView titleView = (TextView) convertView.findViewById(R.id.title);
			TextView typeView = (TextView) convertView.findViewById(R.id.type);
			Object item = items.get(position);
			if (item instanceof CcCommonLangTypeForm) {
				titleView.setText(CommonUtil.toStr(((CcCommonLangTypeForm) item).getContent()));
				typeView.setText("分类");
			} else if (item instanceof CcCommonLangForm) {
				CcCommonLangForm word = (CcCommonLangForm) item;
				titleView.setText(CommonUtil.toStr(word.getTitle()));
				if (CommonUtil.isNotEmpty(word.getTypeNmName())) {
					typeView.setText("所属分类：" + word.getTypeNmName());
				} else {
					typeView.setText(Html.fromHtml(MessageUtil.toHtml(CommonUtil.toStr(word.getContent()))).toString().trim());
				}
			}
			return convertView;
		}
	}
}
