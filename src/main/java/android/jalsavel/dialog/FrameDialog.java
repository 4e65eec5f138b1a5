/*
 * Wraps an AlertDialog whose window content is replaced by the dia_frame layout, which has a
 * title, an icon and a body area. The full constructor shows the dialog, sets title and icon,
 * records confirm mode, builds the body in setMessage and finally attaches the frame. Confirm mode
 * gives a body with OK and Cancel buttons, otherwise only OK. The buttons call the overridable
 * onOkClick and onCancelClick, which by default cancel the dialog, so subclasses hook their
 * actions there.
 */
package android.jalsavel.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.jalsavel.R;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FrameDialog {

	private AlertDialog			dialog;
	private LinearLayout		frameView;
	private boolean				confirmMode;
	private Context				context;
	private TextView			messageView;

	public FrameDialog(Context activity) {
		this.context = activity;
		dialog = new AlertDialog.Builder(activity).create();
		dialog.show();
		frameView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.dia_frame, null);
	}

	public FrameDialog(Context activity, CharSequence title, CharSequence message) {
		this(activity, title, message, true);
	}

	/**
	 * cancelable follows confirmMode: FrameDialog(ctx, "t", "m", false) shows the info icon and
	 * only OK, and the back key won't close it.
	 */
	public FrameDialog(Context activity, CharSequence title, CharSequence message, boolean confirmMode) {
		this(activity, title, message, confirmMode, R.drawable.icon_dia_info, confirmMode);
	}

	/**
	 * show runs before attachFrame because AlertDialog installs its own content when first shown;
	 * setting the window content afterwards lets frameView replace it. setConfirmMode must come
	 * before setMessage, which reads the mode.
	 */
	public FrameDialog(Context activity, CharSequence title, CharSequence message, boolean confirmMode, int resourceId, boolean cancelable) {
		this.context = activity;
		dialog = new AlertDialog.Builder(activity).setCancelable(cancelable).create();
		dialog.show();
		frameView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.dia_frame, null);
		setTitle(title);
		setIconResource(resourceId);
		setConfirmMode(confirmMode);
		setMessage(message);
		attachFrame();
	}

	public void setConfirmMode(boolean confirmMode) {
		this.confirmMode = confirmMode;
	}

	public void setContentLayout(LinearLayout layout) {
	}

	public void setTitle(CharSequence title) {
		((TextView) frameView.findViewById(R.id.dia_frame_title)).setText(title);
	}

	public void setIconResource(int resourceId) {
		((ImageView) frameView.findViewById(R.id.dia_frame_icon)).setImageResource(resourceId);
	}

	public void addContentView(android.view.View contentView) {
		((LinearLayout) frameView.findViewById(R.id.dia_frame_view)).addView(contentView);
	}

	/**
	 * The body is inflated only on the first call, and the mode is read only then, so changing
	 * confirmMode afterwards doesn't change the buttons; later calls only replace the text.
	 */
	public void setMessage(CharSequence message) {
		if (messageView == null) {
			LinearLayout layout = (LinearLayout) frameView.findViewById(R.id.dia_frame_view);
			LinearLayout contentLayout = null;
			if (confirmMode) {
				// Only the confirm layout gets a cancel listener.
				contentLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dia_frame_confirm, null);
				((Button) contentLayout.findViewById(R.id.diaAlertCancelBtn)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onCancelClick();
					}
				});
			} else {
				contentLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dia_frame_simple, null);
			}
			((Button) contentLayout.findViewById(R.id.diaAlertOkBtn)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onOkClick();
				}
			});
			messageView = (TextView) contentLayout.findViewById(R.id.diaAlertMsgContent);
			setContentLayout(contentLayout);
			layout.addView(contentLayout);
		}
		messageView.setText(message);
	}

	public void attachFrame() {
		dialog.getWindow().setContentView(frameView);
	}

	public void show() {
		dialog.show();
	}

	/**
	 * Subclasses call super first, so the dialog is closed before their action runs.
	 */
	public void onOkClick() {
		dialog.cancel();
	}

	public void onCancelClick() {
		dialog.cancel();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}
}
