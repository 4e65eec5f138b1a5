/*
 * Wraps a PopupWindow holding a ListView inflated from zap_popup, shown as a drop-down under an
 * anchor view. Callers fill rows with setItems, reach the list through getListView for click
 * handling, and flip visibility with toggle. Releasing the MENU key closes the popup, and so does
 * a touch outside it.
 */
package android.jalsavel.zap.customui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.jalsavel.R;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

public class PopupMenu {
	private Context context;
	private ListView listView;
	private PopupWindow popup;
	public PopupMenu(Context context){
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.zap_popup, null);
		// The root must be focusable to receive key events, so releasing the MENU key can dismiss
		// the popup; returning false lets the key event continue.
		layout.setFocusable(true);
		layout.setFocusableInTouchMode(true);
		layout.setOnKeyListener(new View.OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
		        if(event.getAction() == KeyEvent.ACTION_UP && (keyCode ==KeyEvent.KEYCODE_MENU)){
		        	dismiss();
		        }
				return false;
			}
		});
		
		listView = (ListView)layout.findViewById(R.id.listView);
		// The last argument makes the window focusable, which the key listener above depends on.
		popup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		//点击菜单以外区域，撤销菜单
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.setAnimationStyle(R.style.msg_operator);
		// Outside-touch dismissal also relies on the background drawable set above.
		popup.setOutsideTouchable(true);
	}
	
	/**
	 * 获取ListView
	 */
	public ListView getListView(){
		return listView;
	}
	
	/**
	 * 设置Menu的子项
	 */
	public void setItems(List<Map<String, Object>> items){
		// Each map's title and icon values fill the R.id.title and R.id.icon views of one
		// zap_item_popup row.
		SimpleAdapter adapter = new SimpleAdapter(context, items, 
				R.layout.zap_item_popup,
				new String[]{"title","icon"}, 
				new int[]{R.id.title, R.id.icon});
		listView.setAdapter(adapter);
	}
	
	/**
	 * 是否显示Popup菜单
	 */
	public boolean isPopupShowing(){
		return popup.isShowing();
	}
	
	/**
	 * 切换Popup的显示状态
	 */
	public void toggle(View v){
		// A showing popup closes; a hidden one opens below v, and update applies the current
		// settings to the shown window.
		if(isPopupShowing()){
			dismiss();
		}else{
			popup.showAsDropDown(v);
			popup.update();
		}
	}
	
	/**
	 * 隐藏Popup菜单
	 */
	public void dismiss(){
		popup.dismiss();
	}
}
