/*
 * Screen that fires download actions through the tools.flux Dispatcher when its buttons are
 * tapped. VisitorDownloadStore is registered when the screen is created and unregistered when it
 * is destroyed, so the actions have a store to handle them only while the screen exists.
 */
package android.jalsavel.tools.activity;

import android.app.Activity;
import android.jalsavel.R;
import android.jalsavel.tools.flux.Action;
import android.jalsavel.tools.flux.Dispatcher;
import android.jalsavel.tools.store.VisitorDownloadStore;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

public class TestActivity extends Activity {

    /**
     * Each known view id maps to one action with no payload; any other view is ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.down_visitor:
                Dispatcher.getInstance().dispatch(new Action("DownloadVisitorAction"));
                break;
            case R.id.down_dialog:
                Dispatcher.getInstance().dispatch(new Action("DownloadDialogAction"));
                break;
            case R.id.re_down_visitor:
                Dispatcher.getInstance().dispatch(new Action("ReDownloadVisitorAction"));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        // The action bar API only exists from Honeycomb on, and getActionBar() may still return
        // null, so both are checked before enabling the Up arrow.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            if (getActionBar() != null) getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Dispatcher.getInstance().register(VisitorDownloadStore.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Dispatcher.getInstance().unregister(VisitorDownloadStore.class);
    }
}
