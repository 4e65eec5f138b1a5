/*
 * Shows the stored chat history between the logged-in user and one colleague as a paged list of
 * ten records per page, with previous/next buttons and an editable page number. onCreate and
 * onResume close the screen when no one is logged in. initPage reads the colleague id, wires the
 * controls and loads the starting page. Every navigation path goes through loadPage, which queries
 * the upload service, stores the page the result reports in currentPage and rebuilds the list
 * adapter. A confirm dialog can delete the colleague's records and close the screen.
 */
package android.jalsavel.activity;

import cn.jalsavel.utils.NumberUtils;
import android.comm.util.SharedPrefsSysUtil;
import android.graphics.drawable.Drawable;
import android.jalsavel.BaseNotifyActivity;
import android.jalsavel.R;
import android.jalsavel.chat.ServiceManager;
import android.jalsavel.dialog.FrameDialog;
import android.jalsavel.dialog.ToastHelper;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.util.HtmlUtils;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.jalsavel.comm.KsTextWatcher;
import cn.jalsavel.comm.QueryResult;
import cn.jalsavel.web.form.onlinecs.OcColleagueDialogRecordForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ColleagueRecordActivity extends BaseNotifyActivity{
	
	/**
	 * Page reported by the last successful query; the previous and next buttons step from it, so
	 * it changes only when a query returns a result.
	 */
	private int currentPage = 1;
	private EditText pageInput;
	/**
	 * Colleague whose records are shown and deleted, read from the "item" extra; when it is null,
	 * initPage stops before any listener is bound or any page is loaded.
	 */
	private Integer colleagueId;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_virecord);
		if (!isLoggedIn()){
			finish();
			return;
		}
		initPage();
	}
	
	public void initPage(){
		pageInput = (EditText)findViewById(R.id.main_virecord_bottom_pagenum);
		
		//获取参数
		colleagueId = (Integer) getIntent().getExtras().get("item");
		if (colleagueId== null || getMyInfo()==null){
			return;
		}
		setTitleText(String.format(getString(R.string.main_virecord_title),getMyInfo().getNickName()));
		bindListeners();
		
		// The value returned for this customer and colleague at page size 10 is used directly as
		// the starting page index and written into the page field.
		int pageIndex = getRecordDao().countColleagueRecords(getMyCustomerId(), colleagueId, 10);//本地消息查询
		
		pageInput.setText(""+pageIndex);
		// The activity itself receives focus changes of the page field.
		pageInput.setOnFocusChangeListener(this);
		this.loadPage(pageIndex, true);
	}
	
	public void loadPage(int pageIndex,boolean updateMsgText){
		try {
			CommonUtil.logInfo("record", "查询记录,pageIndex:"+pageIndex);
			QueryResult queryResult = ServiceManager.getInstance().getUploadService().queryColleagueRecordPage(pageIndex, 10, getMyCustomerId(), colleagueId);
			if (queryResult != null){
				// The page shown comes from the result, not from pageIndex, so a requested page of
				// 0 or past the end ends up as whatever page the query reports.
				currentPage = queryResult.getCurPage();
				// Writing the field fires the text watcher, which calls loadPage again with
				// updateMsgText false; that call leaves the field alone, so the reload does not
				// loop.
				if(updateMsgText)
					pageInput.setText(""+currentPage);
				CommonUtil.logInfo("record", "查询记录总记录数:"+queryResult.getTotalrecord());
				TextView pageTotal = (TextView)findViewById(R.id.main_virecord_bottom_pagetotal);
				pageTotal.setText("/"+CommonUtil.formatNumber(queryResult.getTotalPage()));
				
				List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
				// Each record becomes a map whose title, time and content keys feed the adapter's
				// three views; senderId is carried along only so getView can pick the colours.
				for(OcColleagueDialogRecordForm record : (List<OcColleagueDialogRecordForm>) queryResult.getResultlist()){
					Map<String, Object> item =new HashMap<String, Object>();
					item.put("title", record.getSenderName());
					item.put("time", CommonUtil.formatTime(record.getSendTime()));
					item.put("content", record.getRecContent());
					item.put("senderId", record.getSenderId());//发送方id
					data.add(item);
				}
				
				SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.main_virecord_item
						, new String[] { "title", "time", "content"}
						, new int[] { R.id.main_virecord_item_title, R.id.main_virecord_item_time,R.id.main_virecord_item_content}){
					
					@Override
					public View getView(int position, View convertView,
							ViewGroup parent) {
						View view = super.getView(position, convertView, parent);
						Map<String, Object> d = data.get(position);
						// Own messages are those whose sender id equals the current customer id;
						// both branches render the content the same way and differ only in title
						// and content colours.
						int senderId = CommonUtil.intValueOfObject(d.get("senderId"));
						String content = CommonUtil.toStr(d.get("content"));
						TextView title = (TextView)view.findViewById(R.id.main_virecord_item_title);
						TextView mContent = (TextView)view.findViewById(R.id.main_virecord_item_content);
						// LinkMovementMethod makes links inside the rendered HTML clickable.
						mContent.setMovementMethod(LinkMovementMethod.getInstance());
						//自己发送的消息
						if (NumberUtils.isEqualsInt(senderId, getMyCustomerId())){
							mContent.setText(parseHtml(HtmlUtils.replaceImageLinks(content, getString(R.string.html_img_link_dis))));
							title.setTextColor(getResources().getColorStateList(R.color.virecord_item_title_cs));
							mContent.setTextColor(getResources().getColorStateList(R.color.virecord_item_content_cs));
						}else{//同事发送的消息
							title.setTextColor(getResources().getColorStateList(R.color.virecord_item_title_vi));
							mContent.setTextColor(getResources().getColorStateList(R.color.virecord_item_content_vi));
							mContent.setText(parseHtml(HtmlUtils.replaceImageLinks(content, getString(R.string.html_img_link_dis))));
						}
						return view;
					}
				};
				
				ListView list = (ListView)findViewById(R.id.main_virecord_list);
				list.setAdapter(adapter);
			}
		} catch (Throwable e) {
			// Any failure, including a bad cast of the result list, is logged and shown as a
			// toast; the list keeps its previous adapter because the new one is set only at the
			// end.
			CommonUtil.logError("查询本地消息时出错!", e);
			ToastHelper.showToast(this, "查询本地消息时出错!");
		}

	}
	
	/**
	 * 解析聊天记录里面的表情html代码
	 */
	private Spanned parseHtml(String content) {
		Html.ImageGetter imgGetter = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				Drawable drawable = null;
				try {
					// The img source is mapped to a drawable resource id and given its intrinsic
					// bounds, which Html needs to lay the image out; any lookup failure returns
					// null and leaves the image to Html's own fallback.
					drawable = getResources().getDrawable(CommonUtil.getDrawableId(source));
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				} catch(Exception e) {
					drawable = null;
				}
				return drawable;
			}
		};
		return Html.fromHtml(content, imgGetter, null);
	}
	
	private void bindListeners(){
		ImageView prePage = (ImageView)findViewById(R.id.main_virecord_bottom_prepage);
		prePage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// No lower or upper bound is checked here; loadPage relies on the query result for
				// the page actually shown.
				ColleagueRecordActivity.this.loadPage(currentPage-1, true);
			}
		});
		
		ImageView nextPage = (ImageView)findViewById(R.id.main_virecord_bottom_nextpage);
		nextPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ColleagueRecordActivity.this.loadPage(currentPage+1, true);
			}
		});

		pageInput.addTextChangedListener(new KsTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Every edit of the page field reloads, passing false so the field being typed
				// into is not overwritten.
				ColleagueRecordActivity.this.loadPage(CommonUtil.intValueOfObject(s.toString()), false);
			}
		});
	}
	
	/**
	 * 删除本地消息
	 */
	public void clickDelRecordHandler(View v){
		new FrameDialog(ColleagueRecordActivity.this, "删除本地消息", "确认删除该同事的本地消息?"){
			@Override
			public void onOkClick() {
				super.onOkClick();
				// Deletes the records, sets the isClearDialog preference flag to true and closes
				// this screen, in that order.
				ServiceManager.getInstance().getUploadService().deleteColleagueRecords(colleagueId);
				SharedPrefsSysUtil.putValue(ColleagueRecordActivity.this, "isClearDialog", true);
				ColleagueRecordActivity.this.finish();
			}
		};
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-checks login on every return to the screen, since onCreate checks only once.
		if (!isLoggedIn()){
			finish();
		}
	}
	
}
