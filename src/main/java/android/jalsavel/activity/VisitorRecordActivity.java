package android.jalsavel.activity;

import android.comm.util.SharedPrefsSysUtil;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.jalsavel.BaseNotifyActivity;
import android.jalsavel.R;
import android.jalsavel.dialog.FrameDialog;
import android.jalsavel.dialog.ToastHelper;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.HtmlUtils;
import android.jalsavel.zap.customui.MessageMenuDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.jalsavel.comm.KsTextWatcher;
import cn.jalsavel.comm.QueryResult;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoMobileForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一个网页访客的本地消息（本地库里与该访客的对话记录），分页查看，可删除。
 * 参数：item 为访客会话ID（Long）；flag 为 true 表示从对话页打开，删除后让对话页清空已显示的记录。
 */
public class VisitorRecordActivity extends BaseNotifyActivity {

	/** 消息长按菜单是否正在显示（MessageMenuDialog 关闭时复位） */
	public static boolean messageMenuShowing = false;
	/** 微信消息菜单是否正在显示（MessageMenuDialog2 关闭时复位） */
	public static boolean menuShowing = false;

	/** 每页条数 */
	private static final int PAGE_SIZE = 10;

	private Long recId;
	private String visitorId;
	private String visitorName;
	/** 从对话页打开 */
	private boolean fromDialog;

	private int currentPage = 1;
	private EditText pageInput;
	private ListView recordList;
	/** 当前页的记录，与列表各行一一对应 */
	private List<TdDialogRecordForm> pageRecords = new ArrayList<TdDialogRecordForm>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_virecord);
		if (!isLoggedIn()) {
			finish();
			return;
		}
		initPage();
	}

	private void initPage() {
		Bundle extras = getIntent().getExtras();
		Object item = extras != null ? extras.get("item") : null;
		recId = CommonUtil.toLong(item);
		fromDialog = extras != null && Boolean.TRUE.equals(extras.get("flag"));
		TdVisitorInfoMobileForm visitor = recId != null ? getDataCache().getMobileVisitor(recId) : null;
		if (visitor == null || CommonUtil.isEmpty(visitor.getVisitorId()) || getRecordDao() == null) {
			ToastHelper.showToast(this, "访客已不在列表中！");
			finish();
			return;
		}
		visitorId = visitor.getVisitorId();
		visitorName = CommonUtil.substringAfterPipe(CommonUtil.toStr(visitor.getVisitorName()));
		setTitleText(String.format(getString(R.string.main_virecord_title), visitorName));

		pageInput = (EditText) findViewById(R.id.main_virecord_bottom_pagenum);
		recordList = (ListView) findViewById(R.id.main_virecord_list);
		recordList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return showMessageMenu(position);
			}
		});
		bindListeners();

		// 先显示最后一页（最新的消息）
		int lastPage = getRecordDao().countRecords(visitorId, PAGE_SIZE);
		loadPage(lastPage, true);
	}

	/**
	 * 查询并显示第 pageIndex 页（超出范围时取最近的一页）。updatePageText 为 false 时不改页码输入框
	 * （由输入框的输入触发时）。
	 */
	public void loadPage(int pageIndex, boolean updatePageText) {
		try {
			// 参数依次为：页码、每页条数、访客ID
			QueryResult<TdDialogRecordForm> result = getRecordDao().queryRecordPage(pageIndex, PAGE_SIZE, visitorId);
			if (result == null) {
				return;
			}
			currentPage = result.getCurPage() != null ? result.getCurPage().intValue() : 1;
			if (updatePageText) {
				pageInput.setText(String.valueOf(currentPage));
			}
			TextView pageTotal = (TextView) findViewById(R.id.main_virecord_bottom_pagetotal);
			pageTotal.setText("/" + CommonUtil.formatNumber(result.getTotalPage() != null ? result.getTotalPage() : Integer.valueOf(1)));

			pageRecords = result.getResultlist() != null ? result.getResultlist() : new ArrayList<TdDialogRecordForm>();
			final List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			for (TdDialogRecordForm record : pageRecords) {
				Map<String, Object> row = new HashMap<String, Object>();
				int recType = CommonUtil.intValueOfObject(record.getRecType());
				row.put("title", recType == 3 ? getString(R.string.main_virecord_item_systitle) : CommonUtil.toStr(record.getSender()));
				row.put("time", CommonUtil.formatDateTime(record.getAddTime()));
				row.put("content", record.getRecContent());
				row.put("recType", Integer.valueOf(recType));
				data.add(row);
			}

			SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.main_virecord_item,
					new String[] { "title", "time" },
					new int[] { R.id.main_virecord_item_title, R.id.main_virecord_item_time }) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					Map<String, Object> row = data.get(position);
					int recType = CommonUtil.intValueOfObject(row.get("recType"));
					String content = CommonUtil.toStr(row.get("content"));
					TextView title = (TextView) view.findViewById(R.id.main_virecord_item_title);
					TextView contentView = (TextView) view.findViewById(R.id.main_virecord_item_content);
					contentView.setMovementMethod(LinkMovementMethod.getInstance());
					// 系统消息先把特殊标记换成文字
					if (recType == 3) {
						content = CommonUtil.replaceMessageTags(content, null);
					}
					contentView.setText(parseHtml(HtmlUtils.replaceImageLinks(content, getString(R.string.html_img_link_dis))));
					if (recType == 1) {
						// 访客发的
						title.setTextColor(Color.rgb(0x33, 0x99, 0x33));
						contentView.setTextColor(Color.rgb(0x33, 0x33, 0x33));
					} else if (recType == 3) {
						title.setTextColor(Color.GRAY);
						contentView.setTextColor(Color.GRAY);
					} else {
						// 客服（机器人）发的
						title.setTextColor(Color.rgb(0x33, 0x66, 0xCC));
						contentView.setTextColor(Color.rgb(0x33, 0x33, 0x33));
					}
					return view;
				}
			};
			recordList.setAdapter(adapter);
		} catch (Throwable e) {
			CommonUtil.logError("查询本地消息时出错!", e);
			ToastHelper.showToast(this, "查询本地消息时出错!");
		}
	}

	/** 长按一条消息：打开消息菜单（复制、拨号等） */
	private boolean showMessageMenu(int position) {
		if (messageMenuShowing || position < 0 || position >= pageRecords.size()) {
			return true;
		}
		TdDialogRecordForm record = pageRecords.get(position);
		if (CommonUtil.isEmpty(record.getRecContent())) {
			return true;
		}
		messageMenuShowing = true;
		new MessageMenuDialog(this, record, visitorName, null).show();
		return true;
	}

	/**
	 * 记录内容转成可显示的文字：表情图片从资源里取
	 */
	private Spanned parseHtml(String content) {
		Html.ImageGetter imgGetter = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				int resId = CommonUtil.getDrawableId(source);
				if (resId == 0) {
					return null;
				}
				try {
					Drawable drawable = getResources().getDrawable(resId);
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					return drawable;
				} catch (Exception e) {
					return null;
				}
			}
		};
		return Html.fromHtml(content, imgGetter, null);
	}

	private void bindListeners() {
		ImageView prePage = (ImageView) findViewById(R.id.main_virecord_bottom_prepage);
		prePage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadPage(currentPage - 1, true);
			}
		});
		ImageView nextPage = (ImageView) findViewById(R.id.main_virecord_bottom_nextpage);
		nextPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadPage(currentPage + 1, true);
			}
		});
		pageInput.addTextChangedListener(new KsTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				int page = CommonUtil.intValueOfObject(s.toString());
				if (page > 0 && page != currentPage) {
					loadPage(page, false);
				}
			}
		});
	}

	/**
	 * 删除该访客的本地消息（布局里删除按钮的 onClick）
	 */
	public void clickDelRecordHandler(View v) {
		new FrameDialog(this, "删除本地消息", "确认删除该访客的本地消息?") {
			@Override
			public void onOkClick() {
				super.onOkClick();
				getRecordDao().deleteRecords(visitorId, null);
				if (fromDialog) {
					// 对话页回到前台时清空已显示的记录
					SharedPrefsSysUtil.putValue(VisitorRecordActivity.this, "isClearDialog", true);
				}
				finish();
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!isLoggedIn()) {
			finish();
		}
	}
}
