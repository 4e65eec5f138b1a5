package android.jalsavel;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.jalsavel.zap.MainActivity2014;
import android.jalsavel.zap.dialog.OnlineFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import org.robolectric.shadows.ShadowDialog;

/** Test helper: the main screen's Online tab, its pages (their tab and their pull-to-refresh list) and the rows' menus. */
final class OnlineTab {

	static final int[] BROWSING = { R.id.tabDiscoverList, R.id.visitorRefreshView };
	static final int[] MINE = { R.id.tabMessageList, R.id.messageRefreshView };
	static final int[] WAITING = { R.id.tabVisitorList, R.id.waitRefreshView };

	private OnlineTab() {
	}

	static OnlineFragment online(MainActivity2014 main) {
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof OnlineFragment) {
				return (OnlineFragment) fragment;
			}
		}
		throw new AssertionError("no online fragment");
	}

	/** Opens the page (its tab) and returns its list. */
	static ExpandableListView list(MainActivity2014 main, int[] page) {
		online(main).getView().findViewById(page[0]).performClick();
		AgentSession.idle();
		return ((PullToRefreshExpandableListView) online(main).getView().findViewById(page[1])).getRefreshableView();
	}

	/** Opens the page (its tab), long-presses the row showing the text and picks the menu entry. */
	static void choose(MainActivity2014 main, int[] page, final String rowText, String entry) throws Exception {
		final ExpandableListView list = list(main, page);
		AgentSession.await("row " + rowText + " laid out", () -> rowView(list, rowText) != null);
		list.showContextMenuForChild(rowView(list, rowText));
		AgentSession.idle();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListAdapter items = menu.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (String.valueOf(items.getItem(i)).equals(entry)) {
				shadowOf(menu).clickOnItem(i);
				AgentSession.idle();
				return;
			}
		}
		throw new AssertionError("no menu entry " + entry + " for " + rowText);
	}

	private static View rowView(ExpandableListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AgentSession.textOf(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}
}
