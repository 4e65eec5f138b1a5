package android.jalsavel.zap.dialog;

import android.annotation.SuppressLint;
import android.jalsavel.R;
import android.os.Bundle;
import android.view.View;

/**
 * 功能面板显示控制
 */
@SuppressLint("ValidFragment")
public class OverlayDialog extends BaseFragment {

    //是否显示 function_overLay
    private boolean showOverlay;

    //是否显示转接
    private boolean showTrans;

    /**
     * Uses the same layout as FunctionDialog and only switches parts of it on or off. The
     * no-argument form hides both the overlay and the transfer area, unless the system recreates
     * the fragment with the arguments of the other form.
     */
    public OverlayDialog() {
        super();
        layoutId = R.layout.zap_ol_dialog_function;
    }

    public OverlayDialog(boolean showOverlay, boolean showTrans) {
        super();
        layoutId = R.layout.zap_ol_dialog_function;
        Bundle args = new Bundle();
        args.putBoolean("showOverlay", showOverlay);
        args.putBoolean("showTrans", showTrans);
        setArguments(args);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            showOverlay = getArguments().getBoolean("showOverlay");
            showTrans = getArguments().getBoolean("showTrans");
        }

        applyVisibility();
    }

    /**
     * Needs the view created, so it runs from onActivityCreated.
     */
    private void applyVisibility() {
        View view = getView().findViewById(R.id.function_overLay);
        if (showOverlay) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }

        view = getView().findViewById(R.id.function_transLay);
        // layout4 is shown and hidden together with the transfer area.
        if (showTrans) {
            view.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.layout4).setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
            getView().findViewById(R.id.layout4).setVisibility(View.GONE);
        }
    }

    public void setOverlayVisible(boolean visible) {
        if (getView() == null) return;
        View view = getView().findViewById(R.id.function_overLay);
        if (visible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

}
