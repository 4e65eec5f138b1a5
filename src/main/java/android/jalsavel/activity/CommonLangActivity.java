/*
 * Lists six fixed quick-reply phrases; tapping one strips its number prefix, hands the text to
 * MainHandler as message 9 under the "item" key and closes the screen. Nothing is built when no
 * one is logged in.
 */
package android.jalsavel.activity;

import android.jalsavel.BaseNotifyActivity;
import android.jalsavel.R;
import android.jalsavel.alert.MainHandler;
import android.jalsavel.util.CommonUtil;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 常用语
 */
public class CommonLangActivity extends BaseNotifyActivity{
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_commonlang);
		if (!isLoggedIn()) {
			return;
		}
		loadList();
	}
	
	public void loadList(){
		try{
			// Each entry starts with a one-digit number and "、", exactly two characters, which the
			// click handler cuts off.
			final String lang[] = new String[] {
					"1、感谢您的咨询，请问还有其它问题需要我帮忙的吗？",
					"2、你好！很高兴和你对话，请问有什么可以帮助您！",
					"3、非常感谢您的咨询，如有疑问欢迎随时来咨询，祝您天天有个好心情！",
					"4、对不起，您的这个问题我需要到网管部那边查询下，您看这样可以吗？我现在就去网管部，咨询后立即回来告诉您最终的结果！",
					"5、您请稍等，我马上帮你查询，查询时间大概需要15-30分钟左右，在30分钟之内我再告诉您结果，您看可以吗？",
					"6、真的非常得抱歉！给您带来的不便，深感歉意！"
			};
			
			List<Map<String, String>> items = new ArrayList<Map<String,String>>();

			for (String obj: lang){
				Map<String, String> map = new HashMap<String, String>();
				map.put("title", obj);
				items.add(map);
			}
			
			SimpleAdapter adapter = new SimpleAdapter(this, items, R.layout.main_commonlang_item
					, new String[] { "title" }
					, new int[] { R.id.main_commonlang_item_title });
			
			ListView list = (ListView) findViewById(R.id.main_commonlang_list);
			list.setAdapter(adapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Positions match the order of lang, since items is built from it with one map
					// per phrase.
					Map<String, String> item = (Map<String, String>)items.get(position);
					if(item!=null){
						String itemTitle = item.get("title");
						if(itemTitle!=null){
							Message message = new Message();
							message.what = 9;//发送常用语
							// Example: "2、你好！…" becomes "你好！…" through substring(2); a phrase
							// numbered 10 or above would keep one character of its prefix.
							Bundle extras = new Bundle();
							//去掉序号前缀
							extras.putString("item",itemTitle.substring(2,itemTitle.length()));
							message.setData(extras);
							// dispatchMessage runs the handler on this thread at once rather than
							// queueing the message, so the phrase is handed over before finish()
							// closes the screen.
							MainHandler.getInstance().dispatchMessage(message);
							finish();
						}
					}
				}
			});
		}catch (Throwable e) {
			// Errors are only logged, and the screen stays open with whatever list was already
			// set.
			CommonUtil.logError("常用语初始化", e);
		}
	}

}
