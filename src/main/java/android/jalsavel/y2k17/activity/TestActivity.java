/*
 * Registers DownloaderStore with the Dispatcher singleton for as long as this screen lives and
 * turns button clicks into named actions. The store is registered in onCreate and unregistered in
 * onDestroy, so only actions dispatched in between reach it through this registration.
 */
package android.jalsavel.y2k17.activity;

import android.app.Activity;
import android.jalsavel.R;
import android.jalsavel.y2k17.flux.Action;
import android.jalsavel.y2k17.flux.Dispatcher;
import android.jalsavel.y2k17.store.DownloaderStore;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

public class TestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        // getActionBar exists only from Honeycomb on, so older devices skip the up button.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Dispatcher.getInstance().registerStore(DownloaderStore.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering mirrors the registration in onCreate so the store does not stay attached
        // after the screen is gone.
        Dispatcher.getInstance().unregisterStore(DownloaderStore.class);
    }

    /**
     * Each known view id dispatches one Action identified only by its name string, and any other
     * id does nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.down_visitor: {
                Dispatcher.getInstance().dispatch(new Action("DownloadVisitorAction"));
                break;
            }
            case R.id.re_down_visitor: {
                Dispatcher.getInstance().dispatch(new Action("ReDownloadVisitorAction"));
                break;
            }
            case R.id.down_dialog: {
                Dispatcher.getInstance().dispatch(new Action("DownloadDialogAction"));
                break;
            }
        }
    }
}
