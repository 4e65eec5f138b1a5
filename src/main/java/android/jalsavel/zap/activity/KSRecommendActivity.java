/*
 * Shows a paged list of recommended apps from the core server, each row with an icon, a title, a
 * description and a button that opens the app's link. Setup builds the pull-to-refresh list and,
 * if the network is up, asks for page 1. Pulling down reloads page 1, and pulling up asks for
 * currentPage + 1. Each request posts on a background task; on the main thread a page-1 result
 * replaces the rows and any later page is appended. currentPage and hasMore are written by the
 * response handler and read by loadNextPage and the mode switch, so pull-up is offered only while
 * more pages remain.
 */
package android.jalsavel.zap.activity;

import android.content.Intent;
import android.jalsavel.BaseNotifyActivity;
import android.jalsavel.R;
import android.jalsavel.util.HttpManager;
import android.jalsavel.util.JsonUtil;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.ui.ViewHolder;
import android.jalsavel.zap.ImageDisplayListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 企业推荐界面
 */
public class KSRecommendActivity extends BaseNotifyActivity {
	
	// 推荐服务在登录的核心服务器上
	private String baseUrl = HttpManager.getCoreUrl();
	
	//下拉上拉刷新时
	private PullToRefreshListView refreshList;
	private ListView listView;
	private RecommendAdapter adapter;
	
	private boolean hasMore;
	/**
	 * Page number last reported by the server. For example, after page 2 of 5 is shown, hasMore is
	 * true and the next pull-up sends curPage "3".
	 */
	private int currentPage;

	private void requestRecommends(final Map<String, Object> query){
		final String url = baseUrl+"/tongue/my/recommends.htm";
		new AsyncTask<Void, Void, JSONObject>() {

			@Override
			protected JSONObject doInBackground(Void... params) {
				try{
					String res = HttpManager.postForString(url, query);
					JSONObject jsonRes = new JSONObject(res);
					return jsonRes;
				}catch(Throwable e){
					return null;
				}
			}
			
			@Override
			protected void onPostExecute(JSONObject jsonRes) {
				super.onPostExecute(jsonRes);
				try {
					Map<String, Object> resMap = JsonUtil.jsonToMap(jsonRes);
					int statusCode = CommonUtil.intValueOfObject(resMap.get("statusCode"));
					// Only status code 8 counts as success. Other codes leave the rows,
					// currentPage and hasMore unchanged, but the mode is still reset and the
					// refresh is still ended.
					if(statusCode==8){
						Map<String,Object> pageBean = (Map<String,Object>) resMap.get("result");
						int curPage = CommonUtil.intValueOfObject(pageBean.get("curPage"));
						currentPage = curPage;
						int totalPage = CommonUtil.intValueOfObject(pageBean.get("totalPage"));
						// For example, curPage 3 with totalPage 3 gives false, which turns off
						// pull-up below.
						hasMore = curPage < totalPage;
						List<Map<String,Object>> curPageData = (List<Map<String,Object>>) pageBean.get("curPageDatas");
						// Page 1 replaces the rows so a pull-down reload does not duplicate them;
						// later pages are added after the existing rows.
						if(curPage == 1){
							adapter.setItems(curPageData);
						}else{
							adapter.appendItems(curPageData);
						}
					}
					if(hasMore){
						refreshList.setMode(Mode.BOTH);
					}else{
						refreshList.setMode(Mode.PULL_FROM_START);
					}
				} catch (Exception e) {
				}finally{
					// Placed in finally so the refresh indicator stops even when parsing throws or
					// the status is not a success.
					refreshList.onRefreshComplete();
				}
			}
		}.execute();
	}

	private void loadFirstPage(){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("curPage", "1");
		requestRecommends(params);
	}
	private void loadNextPage(){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("curPage", ""+(currentPage+1));
		requestRecommends(params);
	}
	
	
	private class RecommendAdapter extends BaseAdapter {
		private List<Map<String,Object>> items = new ArrayList<Map<String,Object>>();
		
		public void setItems(List<Map<String,Object>> items){
			// Keeps the given list itself, so a later appendItems adds into that same list.
			this.items = items;
			notifyDataSetChanged();
		}
		
		public void appendItems(List<Map<String, Object>> list) {
			items.addAll(list);
			notifyDataSetChanged();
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
			Map<String, Object> item = items.get(position);
			final String appName = CommonUtil.toStr(item.get("appName"));
			String appImage = CommonUtil.toStr(item.get("appImage"));
			// An image path with no "http" anywhere in it is treated as relative. For example,
			// "img/a.png" becomes baseUrl + "/img/a.png".
			if(appImage.indexOf("http")<0){
				appImage = baseUrl+"/"+appImage;
			}
			String appDesc = CommonUtil.toStr(item.get("appDesc"));
			final String appLink = CommonUtil.toStr(item.get("appLink"));
			// Recycled row views are reused and rebound below; a new row is inflated only when
			// none is offered.
			if(convertView==null){
				convertView = LayoutInflater.from(KSRecommendActivity.this).inflate(R.layout.zap_item_pc_recommend, parent,false);
			}
			ImageView imageView = ViewHolder.get(convertView, R.id.imageView);
			TextView textTitle = ViewHolder.get(convertView, R.id.textTitle);
			TextView textDesc = ViewHolder.get(convertView, R.id.textDesc);
			Button buttonDown = ViewHolder.get(convertView, R.id.buttonDown);
			ImageLoader.getInstance().displayImage(CommonUtil.toFullUrl((Object) appImage), imageView,AppUtil.createImageOptions(R.drawable.placeholder_food), new ImageDisplayListener());
			textTitle.setText(appName);
			textDesc.setText(appDesc);
			// A new listener is set on each bind so the button uses this row's link; an empty link
			// does nothing.
			buttonDown.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!CommonUtil.isEmpty(appLink)){
						// 打开appLink
						Intent it = new Intent("android.intent.action.VIEW", Uri.parse(appLink));  
						KSRecommendActivity.this.startActivity(it);
					}
				}
			});
			return convertView;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	protected void initView() {
		setContentView(R.layout.pc_recommend);
		setTitleText(getString(R.string.acbutton_recommend));
		
		refreshList = (PullToRefreshListView)findViewById(R.id.pullToRefreshListView);
		// Pull-up stays off until a response reports that more pages exist.
		refreshList.setMode(Mode.PULL_FROM_START);//仅下拉刷新
		listView = refreshList.getRefreshableView();
		refreshList.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadFirstPage();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadNextPage();
			}
		});
		adapter = new RecommendAdapter();
		listView.setAdapter(adapter);
		
		// Without a network nothing is requested, and the list stays empty until the user pulls
		// down to refresh.
		if(!CommonUtil.isNetworkAvailable(context)){
			return;
		}
		loadFirstPage();
		
		
	}
	
	
}
