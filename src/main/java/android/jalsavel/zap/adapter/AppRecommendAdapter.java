/*
 * Backs a list of recommended apps, where each app is a map from string keys to values. getView
 * either inflates a banner row or reuses a recycled one through its BannerHolder, then fills in
 * the icon, name and remark and stores the map on the row's action button. One click listener,
 * created on first use and shared by every button, reads that map back from the tapped button and
 * starts a DownloadThread for the app's URL and name.
 */
package android.jalsavel.zap.adapter;

import android.content.Context;
import android.jalsavel.R;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.zap.customui.DownloadThread;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalsavel.constant.KsConstant;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/******************************
 * 应用推荐列表适配器
 */
public class AppRecommendAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Each map is read by the keys appIcon, appName, appRemark, appUrl and versionType.
	 */
	private List<Map<String, Object>> items;
	/**
	 * Created lazily by getClickListener and then shared by the action buttons of every row.
	 */
	private View.OnClickListener clickListener;
	

    public AppRecommendAdapter(Context activity, List<Map<String, Object>> items) {
    	this.context = activity;
    	this.items = items;
    }
    
	
	
	@Override
	public boolean hasStableIds() {
		return false;
	}
	
	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// An empty list gives null, and a position past the end is clamped to the last item: with
		// 4 items, position 9 returns item 3. A negative position is not clamped.
		int len = items.size();
		if(len < 1){
			return null;
		}else{
			if(position >= len){
				position = len - 1;
			}
			return items.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BannerHolder messageHolder = null;
		View itemView = convertView;
		try{
	        if (itemView != null) {
	        	// A recycled row already carries its holder as its tag, so the view lookups are
	        	// not repeated.
	        	messageHolder = (BannerHolder)itemView.getTag();
	        } else {
	        	itemView = LayoutInflater.from(context).inflate(R.layout.recommend_container_banner, null);
	        	messageHolder = new BannerHolder();
	        	messageHolder.iconView = (ImageView) itemView.findViewById(R.id.umeng_xp_icon);  
	        	messageHolder.nameView = (TextView) itemView.findViewById(R.id.umeng_xp_name);  
	        	messageHolder.remarkView = (TextView) itemView.findViewById(R.id.umeng_xp_des);
	        	messageHolder.actionButton = (Button) itemView.findViewById(R.id.umeng_xp_ad_action_btn);
	        	messageHolder.actionButton.setOnClickListener(getClickListener());
	        	itemView.setTag(messageHolder);
	        }
	        
			Map<String,Object> item = items.get(position);
			
			Object appIcon = item.get("appIcon");
			
			// When the map has no icon, or the icon is an empty string, the image view is left as
			// it is.
			if(appIcon != null && !"".equals(appIcon)){
				String url = CommonUtil.toFullUrl(appIcon);
				ImageLoader.getInstance().displayImage(url, messageHolder.iconView);
			}
			messageHolder.nameView.setText(CommonUtil.toStr(item.get("appName")));
			messageHolder.remarkView.setText(CommonUtil.toStr(item.get("appRemark")));
			// The button's tag is how the shared listener knows which app was tapped.
			messageHolder.actionButton.setTag(item);
	        return itemView;
	        
		}catch(Throwable e){
			CommonUtil.logError("应用推荐  adapter", e);
		}
		return itemView;
	}

	
	private View.OnClickListener getClickListener(){
		if(this.clickListener == null){
			this.clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					downloadApp(view);
				}
			};
		}
		return this.clickListener;
	}
	
	
	/*******************************
	 * 下载应用
	 * @param view
	 */
	private void downloadApp(View view){
		try{
			// The tag holds the map that getView set for this button's row.
			Map<String,Object> item = (Map<String,Object>)view.getTag();
			final String appUrl = CommonUtil.toStr(item.get("appUrl"));
			final String appName = CommonUtil.toStr(item.get("appName"));
			DownloadThread downloadThread = new DownloadThread(context,1,appName,appUrl);
			downloadThread.start();
			
			// valueOf throws for a string that names no constant. That exception is caught below
			// and only logged, and because the download thread has already started, the download
			// still goes on.
			KsConstant.OnlineVersionType versionType = KsConstant.OnlineVersionType.valueOf(CommonUtil.toStr(item.get("versionType")));
			if(versionType != null){
				switch(versionType){
					default:
						break;
				}
			}
		}catch(Exception e){
			CommonUtil.logError("下载  应用推荐出错", e);
		}
	}
	
	
	/**
	 * Keeps a row's child views so that recycled rows need no findViewById calls.
	 */
	private class BannerHolder {
		ImageView iconView;
		TextView nameView;
		TextView remarkView;
		Button actionButton;
	}

}
