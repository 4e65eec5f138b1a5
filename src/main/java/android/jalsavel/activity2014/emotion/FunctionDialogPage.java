/*
 * Dialog page fragment whose only setup is setting its inherited layoutId to the function page
 * layout.
 */
package android.jalsavel.activity2014.emotion;

import android.jalsavel.zap.dialog.BaseFragment;
import android.jalsavel.R;

/**
 * 功能对话框碎片<br>
 */
public class FunctionDialogPage extends BaseFragment {

	public FunctionDialogPage() {
		layoutId = R.layout.new2014_weixin_dialogpage_function;
	}

}
