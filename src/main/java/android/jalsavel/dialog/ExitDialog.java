/*
 * Shows a two-choice dialog from the new2014_exit layout in the exitDialog style. Both views share
 * one listener, which dismisses the dialog, writes a log line, records an analytics event, then
 * sends MainHandler code 101 for the exit view or 100 for the cancel view. Releasing a touch that
 * no view in the dialog consumes also dismisses it.
 */
package android.jalsavel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.jalsavel.R;
import android.jalsavel.alert.MainHandler;
import android.jalsavel.util.CommonUtil;
import android.view.MotionEvent;
import android.view.View;

/* ===================================================================================================
 * 描述： 退出系统选择对话框
 * ====================================================================================================
 */
public class ExitDialog extends Dialog {

	/** 退出按键 */
	private View	exitView;

	/** 注销按键 */
	private View	cancelView;

	/** 上下文 */
	private Context context;

	/**
	 * bindViews runs before context is assigned; this works because the listener reads context
	 * only when a click happens.
	 */
	public ExitDialog(Context context) {
		super(context, R.style.exitDialog);
		setContentView(R.layout.new2014_exit);
		bindViews();
		this.context = context;
	}

	private void bindViews() {
		exitView = findViewById(R.id.exitView);
		cancelView = findViewById(R.id.cancelView);

		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if (v.equals(exitView)) {
					CommonUtil.logInfo("", "退出系统 ");
					CommonUtil.logEvent(context, "my_logout_exit");
					MainHandler.getInstance().sendWhat(101);
				} else if (v.equals(cancelView)) {
					CommonUtil.logInfo("", "注销系统 ");
					CommonUtil.logEvent(context, "my_logout_change");
					MainHandler.getInstance().sendWhat(100);
				}
			}
		};

		exitView.setOnClickListener(listener);
		cancelView.setOnClickListener(listener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Dialog.onTouchEvent sees only touches that no view consumed, so lifting a finger on
		// empty space closes the dialog without sending any code; if dismiss throws, the error is
		// logged and the event goes to the default handling.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			try {
				dismiss();
				return false;
			} catch (Exception e) {
				CommonUtil.logError("退出系统", e);
			}
		}
		return super.onTouchEvent(event);
	}

	public void clickHandler(View widget) {
	}

}
