/*
 * Shows web content as a centered floating window sized to 90% of the screen width and 80% of its
 * height, with a close icon that finishes the activity when the inherited layout provides one.
 */
package android.jalsavel.zap.activity;

import android.graphics.Point;
import android.jalsavel.R;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

public class WebDialogActivity extends WebActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		// getSize gives the display size in pixels; e.g. 1080x1920 yields a 972x1536 window.
		display.getSize(size);
		lp.height = (int) (size.y * 0.8); // 高度设置为屏幕的0.8
		lp.width = (int) (size.x * 0.9); // 宽度设置为屏幕的0.9
		lp.gravity = Gravity.CENTER;
		dialogWindow.setAttributes(lp);

		ImageView closeDialog = (ImageView) findViewById(R.id.close_dialog);
		// The layout comes from the parent activity, so the icon may be absent and is only wired
		// when found.
		if (null != closeDialog) {
			closeDialog.setVisibility(View.VISIBLE);
			closeDialog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}
}
