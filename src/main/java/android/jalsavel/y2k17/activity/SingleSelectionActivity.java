/*
 * Shows a string list passed in the launching Intent as a single-choice picker and returns the row
 * the user taps. onCreate reads the "Title", "Values" and "Selected" extras. It builds an
 * anonymous adapter that marks the row equal to selectedIndex with an icon, then installs a click
 * listener. A tap stores the new index, refreshes the list so the mark moves, and after 200 ms
 * returns the value and index in a result Intent and finishes. selectedIndex is the state shared
 * by the adapter and the delayed callback.
 */
package android.jalsavel.y2k17.activity;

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

    /**
     * The choices to show, read once from the "Values" extra; every row and the returned value
     * index into this array.
     */
    private String[] values;
    /**
     * Index of the marked row; -1 or any value outside the array marks no row.
     */
    private int selectedIndex;

    private BaseAdapter adapter;

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_selection);


        String title = getIntent().getStringExtra("Title");
        // The title is only replaced when the extra is present and non-empty, so an empty string
        // keeps the layout's default title.
        if(title != null && title.length() > 0) {
            setTitleText(title);
        }

        values = getIntent().getStringArrayExtra("Values");
        // With no values there is nothing to pick, so the screen closes at once; the return stops
        // the rest of setup from running on a null or empty array.
        if(values == null || values.length <= 0) {
            finish();
            return;
        }

        // When the caller sends no "Selected" extra the default -1 leaves every row unmarked at
        // first.
        selectedIndex = getIntent().getIntExtra("Selected", -1);

        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return values.length;
            }

            @Override
            public Object getItem(int position) {
                return values[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                // Rows are recycled: a new view is inflated only when none is offered, and its
                // child views are cached in a ViewHolder tag so later calls skip findViewById.
                if(convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_single_selection, null);
                    holder = new ViewHolder();
                    holder.icon = (ImageView) convertView.findViewById(R.id.image);
                    holder.label = (TextView) convertView.findViewById(R.id.text);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                holder.label.setText(values[position]);

                // The range check means a bad initial index, for example 5 with three values,
                // marks nothing instead of failing.
                if(selectedIndex >= 0 && (selectedIndex < values.length) && (selectedIndex == position)) {
                    holder.icon.setVisibility(View.VISIBLE);
                } else {
                    // The icon must be hidden explicitly because a recycled row may still show the
                    // mark from another position; INVISIBLE keeps its space so labels stay
                    // aligned.
                    holder.icon.setVisibility(View.INVISIBLE);
                }

                return convertView;
            }

            class ViewHolder {
                ImageView icon;
                TextView label;
            }
        };

        listView = (ListView) findViewById(R.id.lv_content_single_selection);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
                // Redrawing here moves the mark to the tapped row before the screen closes.
                adapter.notifyDataSetChanged();

                // The 200 ms delay gives the user time to see the new mark before the result is
                // sent and the activity finishes.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent data = new Intent();
                        data.putExtra("Value", values[selectedIndex]);
                        data.putExtra("Selected", selectedIndex);

                        // The result code is the chosen index itself, so tapping the third row
                        // gives result code 2 along with the "Value" and "Selected" extras.
                        setResult(selectedIndex, data);
                        finish();
                    }
                }, 200);
            }
        });
    }

}
