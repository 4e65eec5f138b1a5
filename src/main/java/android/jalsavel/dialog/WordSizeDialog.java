/*
 * Abstract word-size picker with five rows and a cancel button. The first show creates the
 * AlertDialog and builds its views once. The row matching the stored "wordSize" preference
 * (default 2) gets a check icon. Row taps go to clickHandler with a zero-based position, and
 * cancel goes to dismiss(true). The base versions of both only cancel the dialog, so subclasses
 * override them to act on the choice.
 */
package android.jalsavel.dialog;

import android.app.AlertDialog;
import android.comm.util.SharedPrefsUtil;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.jalsavel.R;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class WordSizeDialog {

	private Context context;
	private AlertDialog dialog;

	public WordSizeDialog(Context context) {
		this.context = context;
	}

	/**
	 * Later calls reuse the existing dialog without rebuilding it, so the check mark reflects the
	 * preference as read on the first show.
	 */
	public void show() {
		if (this.dialog == null) {
			this.dialog = new AlertDialog.Builder(this.context).create();
			// The dialog is shown before setupViews because the window content is replaced after
			// show.
			this.dialog.show();
			setupViews();
			this.dialog.setCanceledOnTouchOutside(true);
		} else {
			this.dialog.show();
		}
	}

	private void setupViews() {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this.context)
				.inflate(R.layout.dia_word_size, null);
		this.dialog.getWindow().setContentView(layout);

		TextView data1 = (TextView) layout.findViewById(R.id.data1);
		TextView data2 = (TextView) layout.findViewById(R.id.data2);
		TextView data3 = (TextView) layout.findViewById(R.id.data3);
		TextView data4 = (TextView) layout.findViewById(R.id.data4);
		TextView data5 = (TextView) layout.findViewById(R.id.data5);

		Button diaAlertCancelBtn = (Button) layout
				.findViewById(R.id.diaAlertCancelBtn);

		int key = SharedPrefsUtil.getValue(this.context, "wordSize", 2);
		Drawable drawable = layout.getResources().getDrawable(
				R.drawable.icon_select);
		// setCompoundDrawables draws with the bounds as given, so they must be set here or the
		// icon has no size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		// The stored key is one-based while clickHandler positions are zero-based: key 2 marks
		// data2, and tapping data2 passes 1. A key outside 1 to 5 marks no row.
		switch (key) {
		case 1:
			data1.setCompoundDrawables(null, null, drawable, null);
			break;
		case 2:
			data2.setCompoundDrawables(null, null, drawable, null);
			break;
		case 3:
			data3.setCompoundDrawables(null, null, drawable, null);
			break;
		case 4:
			data4.setCompoundDrawables(null, null, drawable, null);
			break;
		case 5:
			data5.setCompoundDrawables(null, null, drawable, null);
			break;
		}

		View.OnClickListener clickListener = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.diaAlertCancelBtn:
					WordSizeDialog.this.dismiss(true);
					break;
				case R.id.data1:
					WordSizeDialog.this.clickHandler(0);
					break;
				case R.id.data2:
					WordSizeDialog.this.clickHandler(1);
					break;
				case R.id.data3:
					WordSizeDialog.this.clickHandler(2);
					break;
				case R.id.data4:
					WordSizeDialog.this.clickHandler(3);
					break;
				case R.id.data5:
					WordSizeDialog.this.clickHandler(4);
					break;
				}
			}
		};
		data1.setOnClickListener(clickListener);
		data2.setOnClickListener(clickListener);
		data3.setOnClickListener(clickListener);
		data4.setOnClickListener(clickListener);
		data5.setOnClickListener(clickListener);
		diaAlertCancelBtn.setOnClickListener(clickListener);
	}

	public void clickHandler(int position) {
		dismiss(false);
	}

	public void dismiss(boolean isCancel) {
		// Cancels whether or not isCancel is set; subclasses can override this to tell the two
		// cases apart.
		this.dialog.cancel();
	}
}
