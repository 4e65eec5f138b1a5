/*
 * Shows a grid of emoji images inside an AlertDialog. The constructor creates and immediately
 * shows the dialog and inflates the layout. populateGrid then builds the adapter rows from emojis,
 * tags each cell with its text key, and installs the layout as the window content, so it must be
 * called after construction. Clicking any cell hides the dialog rather than cancelling it, so show
 * can bring it back.
 */
package android.jalsavel.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.jalsavel.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmotionDialog {

	private Context context;
	private AlertDialog dialog;
	private LinearLayout emotionLayout;

	public EmotionDialog(Context context) {
		this.context = context;
		this.dialog = new AlertDialog.Builder(context).create();
		this.dialog.show();

		this.emotionLayout = ((LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.main_msg_emotion, null));
	}

	public void populateGrid() {
		final List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

		// Rounds the cell count up to a multiple of 6. emojis holds 57 entries, so 57 % 6 is 3 and
		// len becomes (9 + 1) * 6 = 60, which adds three padding cells.
		int len = this.emojis.length;

		len = len % 6 == 0 ? len : (len / 6 + 1) * 6;

		for (int i = 0; i < len; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			// Padding cells get a transparent colour resource as the image and an empty key.
			if (i > (emojis.length - 1)) {
				item.put("emo", R.color.transparency);
				item.put("emokey", "");
			} else {
				item.put("emo", emojis[i][0]);
				item.put("emokey", emojis[i][1]);
			}
			data.add(item);
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(this.context, data,
				R.layout.main_msg_emotion_uint, new String[] { "emo" },
				new int[] { R.id.ivEmotion }) {

			// The tag is set on every call because a recycled convertView may still carry another
			// cell's key.
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				view.setTag(((Map<String, Object>) data.get(position))
						.get("emokey"));
				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						EmotionDialog.this.onEmotionClick(v);
					}
				});
				return view;
			}
		};
		GridView gv = (GridView) this.emotionLayout
				.findViewById(R.id.GridViewEmotion);
		gv.setAdapter(simpleAdapter);
		this.dialog.getWindow().setContentView(this.emotionLayout);
	}

	public void show() {
		this.dialog.show();
	}

	public void dismiss() {
		this.dialog.cancel();
	}

	public void onEmotionClick(View v) {
		// Uses hide instead of cancel, so the same dialog and grid can be redisplayed with show().
		this.dialog.hide();
	}

	/**
	 * Each row pairs a drawable resource id, bound to ivEmotion through the "emo" key, with the
	 * bracketed text key stored as the cell's tag.
	 */
	Object[][] emojis = new Object[][] { { Integer.valueOf(R.drawable.f001),
			"[f001]" }, { Integer.valueOf(R.drawable.f002), "[f002]" },
			{ Integer.valueOf(R.drawable.f003), "[f003]" },
			{ Integer.valueOf(R.drawable.f005), "[f005]" },
			{ Integer.valueOf(R.drawable.f006), "[f006]" },
			{ Integer.valueOf(R.drawable.f007), "[f007]" },
			{ Integer.valueOf(R.drawable.f008), "[f008]" },
			{ Integer.valueOf(R.drawable.f009), "[f009]" },
			{ Integer.valueOf(R.drawable.f010), "[f010]" },
			{ Integer.valueOf(R.drawable.f011), "[f011]" },
			{ Integer.valueOf(R.drawable.f012), "[f012]" },
			{ Integer.valueOf(R.drawable.f013), "[f013]" },
			{ Integer.valueOf(R.drawable.f014), "[f014]" },
			{ Integer.valueOf(R.drawable.f015), "[f015]" },
			{ Integer.valueOf(R.drawable.f016), "[f016]" },
			{ Integer.valueOf(R.drawable.f017), "[f017]" },
			{ Integer.valueOf(R.drawable.f018), "[f018]" },
			{ Integer.valueOf(R.drawable.f019), "[f019]" },
			{ Integer.valueOf(R.drawable.f020), "[f020]" },
			{ Integer.valueOf(R.drawable.f021), "[f021]" },
			{ Integer.valueOf(R.drawable.f022), "[f022]" },
			{ Integer.valueOf(R.drawable.f023), "[f023]" },
			{ Integer.valueOf(R.drawable.f024), "[f024]" },
			{ Integer.valueOf(R.drawable.f025), "[f025]" },
			{ Integer.valueOf(R.drawable.f026), "[f026]" },
			{ Integer.valueOf(R.drawable.f027), "[f027]" },
			{ Integer.valueOf(R.drawable.f028), "[f028]" },
			{ Integer.valueOf(R.drawable.f029), "[f029]" },
			{ Integer.valueOf(R.drawable.f030), "[f030]" },
			{ Integer.valueOf(R.drawable.f031), "[f031]" },
			{ Integer.valueOf(R.drawable.f032), "[f032]" },
			{ Integer.valueOf(R.drawable.f033), "[f033]" },
			{ Integer.valueOf(R.drawable.f034), "[f034]" },
			{ Integer.valueOf(R.drawable.f036), "[f036]" },
			{ Integer.valueOf(R.drawable.f037), "[f037]" },
			{ Integer.valueOf(R.drawable.f038), "[f038]" },
			{ Integer.valueOf(R.drawable.f039), "[f039]" },
			{ Integer.valueOf(R.drawable.f040), "[f040]" },
			{ Integer.valueOf(R.drawable.f041), "[f041]" },
			{ Integer.valueOf(R.drawable.f042), "[f042]" },
			{ Integer.valueOf(R.drawable.f043), "[f043]" },
			{ Integer.valueOf(R.drawable.f044), "[f044]" },
			{ Integer.valueOf(R.drawable.f045), "[f045]" },
			{ Integer.valueOf(R.drawable.f046), "[f046]" },
			{ Integer.valueOf(R.drawable.f047), "[f047]" },
			{ Integer.valueOf(R.drawable.f049), "[f049]" },
			{ Integer.valueOf(R.drawable.f050), "[f050]" },
			{ Integer.valueOf(R.drawable.f051), "[f051]" },
			{ Integer.valueOf(R.drawable.f052), "[f052]" },
			{ Integer.valueOf(R.drawable.f053), "[f053]" },
			{ Integer.valueOf(R.drawable.f054), "[f054]" },
			{ Integer.valueOf(R.drawable.f055), "[f055]" },
			{ Integer.valueOf(R.drawable.f056), "[f056]" },
			{ Integer.valueOf(R.drawable.f057), "[f057]" },
			{ Integer.valueOf(R.drawable.f058), "[f058]" },
			{ Integer.valueOf(R.drawable.f059), "[f059]" },
			{ Integer.valueOf(R.drawable.f060), "[f060]" } };
}
