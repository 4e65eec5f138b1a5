/*
 * A fragment page that only sets its layout resource for the base fragment.
 */
package android.jalsavel.zap.dialog;

import android.jalsavel.R;

/**
 * 功能页
 */
public class FunctionPage extends BaseFragment{


    public FunctionPage() {
        super();
        layoutId = R.layout.new2014_weixin_dialogpage_function;
    }
}
