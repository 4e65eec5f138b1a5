/*
 * A top-aligned dialog that shows a volume meter. setVolume shows the dialog if it is hidden, so
 * the first level update makes it appear, and then turns the level into one of eleven meter
 * images.
 */
package android.jalsavel.activity.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.jalsavel.R;
import android.jalsavel.util.CommonUtil;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

public class VolumeDialog extends Dialog {

	private View contentView;
	private ImageView recordImage;
	private String dialogTitle = "音量显示";

	public VolumeDialog(Activity activity, View view, boolean cancelable) {
		super(activity, R.style.dialog);
		setContentView(view);
		contentView = view;
		Window win = getWindow();
		win.setGravity(Gravity.TOP);
		recordImage = (ImageView) view.findViewById(R.id.recordImg);
	}

	/**
	 * Accepts any object that CommonUtil can turn into an int, and shows the dialog if it is
	 * hidden.
	 */
	public void setVolume(Object obj) {
		if (!isShowing()) {
			show();
		}
		int volume = CommonUtil.intValueOfObject(obj);

		if (recordImage != null) {
			// Levels are scaled by 1000 and rounded. Example: 3400 gives 3 and the voic_volume3
			// image, 1500 rounds to 2, and 9600 rounds to 10, which hits no case and keeps
			// voic_volume10.
			double key = (volume / 1000.0);
			int cursor = (int) Math.round(key);
			CommonUtil.logInfo(dialogTitle, " key : " + cursor + " volume: "
					+ volume);
			// Negative levels are clamped to 0, the lowest image.
			cursor = cursor < 0 ? 0 : cursor;
			int recordImgID = R.drawable.voic_volume10;
			switch (cursor) {
			case 0:
				recordImgID = R.drawable.voic_volume0;
				break;
			case 1:
				recordImgID = R.drawable.voic_volume1;
				break;
			case 2:
				recordImgID = R.drawable.voic_volume2;
				break;
			case 3:
				recordImgID = R.drawable.voic_volume3;
				break;
			case 4:
				recordImgID = R.drawable.voic_volume4;
				break;
			case 5:
				recordImgID = R.drawable.voic_volume5;
				break;
			case 6:
				recordImgID = R.drawable.voic_volume6;
				break;
			case 7:
				recordImgID = R.drawable.voic_volume7;
				break;
			case 8:
				recordImgID = R.drawable.voic_volume8;
				break;
			case 9:
				recordImgID = R.drawable.voic_volume9;
				break;
			}
			Resources resources = contentView.getResources();
			recordImage.setImageDrawable(resources.getDrawable(recordImgID));
		}
	}

}
