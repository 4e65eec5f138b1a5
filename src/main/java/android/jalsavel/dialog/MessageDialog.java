/*
 * Shows a message dialog by replacing an AlertDialog's window content with a custom frame that
 * holds a title, an icon and a message area with an OK button and an optional cancel button. The
 * constructors only prepare the builder. Creating the dialog and filling the frame happen later,
 * in a task posted to MainHandler. Because of that, setters that touch frameView, messageView or
 * dialog fail if called before that task has run. Subclasses can extend the message layout in
 * onContentAdded and override onOkClick and onCancelClick.
 */
package android.jalsavel.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.jalsavel.R;
import android.jalsavel.alert.MainHandler;
import android.jalsavel.util.CommonUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 信息提示对话框
 */
public class MessageDialog {

	private Context context;
	/**
	 * Configured in the constructor and turned into the dialog only inside the posted task.
	 */
	private AlertDialog.Builder builder;
	private AlertDialog dialog;
	private LinearLayout frameView;
	private TextView messageView;
	private boolean showCancel;

	/**
	 * The dialog is shown with its default content first. The inflated frame replaces that content
	 * only when applyContentView runs.
	 */
	private void createDialog() {
		dialog = builder.create();
		dialog.show();
		//计算对话框具体layout
		frameView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.dia_frame, null);
	}

	/**
	 * This constructor only creates and shows a plain dialog. The caller must fill the frame and
	 * call applyContentView after the posted task has run.
	 */
	public MessageDialog(Context context) {
		this.context = context;
		this.builder = new AlertDialog.Builder(context);
		MainHandler.getInstance().postDelayedTask(new Runnable() {
			@Override
			public void run() {
				try {
					createDialog();
				} catch (Throwable e) {
					CommonUtil.logError("打开自定义对话框时出错", e);
				}
			}
		}, 1);
	}

	/**
	 * 创建对话框
	 * 
	 * @param context
	 * @param title
	 *            标题
	 * @param message
	 *            内容
	 */
	public MessageDialog(Context context, final CharSequence title,
			final CharSequence message) {
		// Defaults to showing a cancel button.
		this(context, title, message, true);
	}

	/**
	 * 创建对话框
	 * 
	 * @param context
	 * @param title
	 *            标题
	 * @param message
	 *            内容
	 * @param showCancel
	 *            是否显示取消按钮
	 */
	public MessageDialog(Context context, final CharSequence title,
			final CharSequence message, final boolean showCancel) {
		// showCancel is passed as the cancelable flag too, so a dialog without a cancel button
		// also cannot be closed with the back key.
		this(context, title, message, showCancel, R.drawable.icon_dia_info,
				showCancel);
	}

	/**
	 * 创建对话框
	 * 
	 * @param context
	 * @param title
	 *            标题
	 * @param message
	 *            内容
	 * @param showCancel
	 *            是否显示取消按钮
	 * @param iconId
	 *            对话框图标
	 * @param cancelable
	 *            是否可用取消
	 */
	public MessageDialog(Context context, final CharSequence title,
			final CharSequence message, final boolean showCancel,
			final int iconId, boolean cancelable) {
		this.context = context;
		this.builder = new AlertDialog.Builder(context);
		builder.setCancelable(cancelable);
		// Order matters here. createDialog provides frameView. setShowCancel must come before
		// setMessage because setMessage picks its layout from that flag. applyContentView runs
		// last so the finished frame is installed.
		MainHandler.getInstance().postDelayedTask(new Runnable() {
			@Override
			public void run() {
				try {
					createDialog();
					setTitle(title);
					setIcon(iconId);
					setShowCancel(showCancel);
					setMessage(message);
					applyContentView();
				} catch (Throwable e) {
					// A failure here is only logged, so the dialog may be left showing with
					// partial content.
					CommonUtil.logError("打开对话框时出错", e);
				}
			}
		}, 1);
	}

	

	/**
	 * Only takes effect when setMessage builds the message area for the first time.
	 */
	public void setShowCancel(boolean showCancel) {
		this.showCancel = showCancel;
	}

	/**
	 * Hook with an empty default. It receives the message layout before that layout is added to
	 * the frame.
	 */
	public void onContentAdded(LinearLayout frameView) {

	}

	/**
	 * 设置对话框标题
	 * 
	 * @param title
	 */
	public void setTitle(CharSequence title) {
		TextView tv = (TextView) frameView.findViewById(R.id.dia_frame_title);
		tv.setText(title);
	}

	/**
	 * 设置对话框图标
	 * 
	 * @param resId
	 */
	public void setIcon(int resId) {
		ImageView img = (ImageView) frameView
				.findViewById(R.id.dia_frame_icon);
		img.setImageResource(resId);
	}

	/**
	 * 添加对话框widget
	 * 
	 * @param childView
	 */
	public void addView2(View childView) {
		// Adds to the same container that setMessage uses, after any views already there.
		LinearLayout view = (LinearLayout) frameView
				.findViewById(R.id.dia_frame_view);
		view.addView(childView);
	}

	/**
	 * 设置对话框文本内容
	 * 
	 * @param message
	 */
	public void setMessage(CharSequence message) {
		// The message area is built once. Later calls only change the text, so changing showCancel
		// afterwards has no visible effect.
		if (messageView == null) {
			LinearLayout view = (LinearLayout) frameView
					.findViewById(R.id.dia_frame_view);
			LinearLayout msgView;
			// With a cancel button the confirm layout is used; otherwise the simple layout with
			// only OK.
			if (showCancel) {
				msgView = (LinearLayout) LayoutInflater.from(context).inflate(
						R.layout.dia_frame_confirm, null);
				Button cancelBtn = (Button) msgView
						.findViewById(R.id.diaAlertCancelBtn);
				cancelBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onCancelClick();
					}
				});
			} else {
				msgView = (LinearLayout) LayoutInflater.from(context).inflate(
						R.layout.dia_frame_simple, null);
			}
			Button okBtn = (Button) msgView.findViewById(R.id.diaAlertOkBtn);
			okBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onOkClick();
				}
			});
			messageView = (TextView) msgView
					.findViewById(R.id.diaAlertMsgContent);
			// Called before the layout is attached, so a subclass can still change it.
			this.onContentAdded(msgView);
			view.addView(msgView);
		}
		messageView.setText(message);
	}

	/**
	 * 设置widget显示
	 */
	public void applyContentView() {
		// Installs frameView as the whole window content, so every change to the frame should be
		// made before this call.
		dialog.getWindow().setContentView(frameView);
	}

	public void show() {
		dialog.show();
	}

	/**
	 * Both buttons cancel rather than dismiss, so any cancel listener also fires on OK.
	 */
	public void onOkClick() {
		dialog.cancel();
	}

	public void onCancelClick() {
		dialog.cancel();
	}

}
