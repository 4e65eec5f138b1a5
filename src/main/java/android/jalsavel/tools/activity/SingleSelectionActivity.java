/*
 * Shows the string array passed in "Values" as a list with a check mark on the selected row, and
 * returns the tapped value as the result. The "Selected" extra gives the initial choice, and an
 * optional "Title" replaces the screen title. Tapping a row marks it, waits 200 ms so the mark can
 * be seen, then sets the result and closes.
 */
package android.jalsavel.tools.activity;

import android.content.Intent;
import android.jalsavel.BaseNotifyActivity;
import android.jalsavel.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class SingleSelectionActivity extends BaseNotifyActivity {
	private String[] values;
	/**
	 * Index of the checked row; -1 or any out-of-range value shows no check mark.
	 */
	private int selectedIndex;
	private ListView listView;
	private BaseAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_selection);
		
		String title=getIntent().getStringExtra("Title"); 
		if(title!=null && title.length()>0){
			setActivityTitle(title);
		}
		
		values=getIntent().getStringArrayExtra("Values");
		// With a missing or empty array there is nothing to choose, so the activity closes
		// straight away without a result.
		if(values!=null && values.length>0){
			selectedIndex=getIntent().getIntExtra("Selected", -1);
		}else{
			finish();
			return;
		}
		
		adapter=new BaseAdapter() {
			
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				ViewHolder holder=null;
				// Rows are recycled: a new view is inflated only when none is offered, and its
				// holder is kept in the view's tag.
				if (view == null) {
					view = LayoutInflater.from(context).inflate(R.layout.item_single_selection,null);
					holder = new ViewHolder();
					holder.icon=(ImageView)view.findViewById(R.id.image);
					holder.label=(TextView)view.findViewById(R.id.text);
					view.setTag(holder);
				}else {
					holder = (ViewHolder) view.getTag();
				}
				holder.label.setText(values[position]);
				// Rows must always set the icon's visibility, because a recycled view may still
				// show the mark from an earlier row.
				if(selectedIndex>=0 && selectedIndex<values.length){
					if(selectedIndex==position){
						holder.icon.setVisibility(View.VISIBLE);
					}else{
						holder.icon.setVisibility(View.INVISIBLE);
					}
				}else{
					holder.icon.setVisibility(View.INVISIBLE);
				}
				return view;
			}
			
			@Override
			public long getItemId(int position) {
				return position;
			}
			
			@Override
			public Object getItem(int position) {
				return values[position];
			}
			
			@Override
			public int getCount() {
				return values.length;
			}
			
			class ViewHolder {
				ImageView icon;
				TextView label;
			}
		};
		
		listView=(ListView)findViewById(R.id.lv_content_single_selection);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedIndex=position;
				adapter.notifyDataSetChanged();
				// The delay lets the redraw show the new check mark before the screen closes.
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent=new Intent();
						intent.putExtra("Value", values[selectedIndex]);
						intent.putExtra("Selected", selectedIndex);
						intent.setPackage(getPackageName());
						// The selected index is used as the result code, and the value and index
						// are also put in the intent extras.
						setResult(selectedIndex,intent);
						finish();
					}
				}, 200);
			}
		});
		
	}
	
}
