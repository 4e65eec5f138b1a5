/*
 * Adds visibility rules, read from each row's data map, on top of SimpleAdapter's binding. When
 * pcCfgLabelDetail2 is absent, the single label is shown instead of the two-part layout. When
 * pcCfgValue is absent, the pcCfgCk view is shown and tagged with pcCfgItemId.
 */
package android.jalsavel.message;

import android.content.Context;
import android.jalsavel.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

public class PcConfigAdapter extends SimpleAdapter{
    private List<Map<String, Object>> items;
    public PcConfigAdapter(Context context, List<Map<String, Object>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        this.items = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        Map<String, Object> item = items.get(position);
        if(item.get("pcCfgLabelDetail2")==null){
            view.findViewById(R.id.pcCfgLayout2).setVisibility(View.GONE);
            view.findViewById(R.id.pcCfgLabel).setVisibility(View.VISIBLE);
        }else{
            view.findViewById(R.id.pcCfgLayout2).setVisibility(View.VISIBLE);
            view.findViewById(R.id.pcCfgLabel).setVisibility(View.GONE);
        }
        // A key mapped to null counts as absent, the same as a missing key, because Map.get
        // returns null in both cases.
        if(item.get("pcCfgValue")==null){
            View ck = view.findViewById(R.id.pcCfgCk);
            ck.setVisibility(View.VISIBLE);
            ck.setTag(item.get("pcCfgItemId"));
        }else{
            view.findViewById(R.id.pcCfgCk).setVisibility(View.GONE);
        }
        return view;
    }
}
