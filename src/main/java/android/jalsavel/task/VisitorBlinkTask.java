/*
 * A TimerTask that animates one visitor's icon in the tree list while the node's blink flag is
 * true, working out which visible row holds the node on each tick. It starts the animation once
 * through AnimationHandler messages. When the flag clears or the row scrolls above the visible
 * range, it sends a stop message and cancels itself.
 */
package android.jalsavel.task;

import android.comm.constant.AndroidConstant;
import android.jalsavel.alert.AnimationHandler;
import android.jalsavel.message.VisitorTreeAdapter;
import android.jalsavel.model.TreeNode;
import android.jalsavel.util.CommonUtil;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.TimerTask;

public class VisitorBlinkTask extends TimerTask {
	private VisitorTreeAdapter adapter;
	private TreeNode visitor;
	private int tickCount;
	private ListView listView;

	public VisitorBlinkTask(VisitorTreeAdapter adapter, ListView listView, TreeNode visitor) {
		this.adapter = adapter;
		this.listView = listView;
		this.visitor = visitor;
		this.tickCount = 0;
	}

	@Override
	public void run() {
		try {

			// The first tick only counts, so the first visual change happens one period after
			// scheduling.
			if (tickCount > 0) {
				// Converts the adapter position into a child index of the visible rows: node at 12
				// with first visible row 10 gives child 2.
				int index =  adapter.indexOfNode(visitor) - listView.getFirstVisiblePosition();
				// Negative means the row has scrolled above the top of the list, so the task ends.
				if (index < 0) {// 停止
					CommonUtil.logInfo("timer", "【" + visitor.getId() + " " + visitor.getTitle() + "】【停止1】");
					this.cancel();
					return;
				}
				
				View listViewItem =  listView.getChildAt(index);
				
				if (visitor == null||!CommonUtil.isTrue(visitor.getBlink())) {// 停止
					// The stop message is sent only when the row is visible; otherwise the task
					// just ends.
					if (visitor != null &&  listViewItem!= null) {
						VisitorTreeAdapter.ViewHolder viewHolder = (VisitorTreeAdapter.ViewHolder) listViewItem.getTag();
						ImageView iconView = viewHolder.getIconView();
						Message message = new Message();
						message.what = AndroidConstant.WHAT_ITEMICONANMI_STOP;
						message.obj = iconView;
						AnimationHandler.getInstance().sendMessage(message);
					}
					CommonUtil.logInfo("timer", "【" + visitor.getId() + " " + visitor.getTitle() + "】【停止2】");
					this.cancel();
					return;
				} else if (listViewItem != null) {
					VisitorTreeAdapter.ViewHolder viewHolder = (VisitorTreeAdapter.ViewHolder) listViewItem.getTag();
					ImageView iconView = viewHolder.getIconView();
					// Starts the animation only when none is attached, so later ticks don't
					// restart it.
					if (iconView.getAnimation() == null) {
						Message message = new Message();
						message.what = AndroidConstant.WHAT_ITEMICONANMI_START;
						message.obj = iconView;
						AnimationHandler.getInstance().sendMessage(message);
						CommonUtil.logInfo("timer", "【" + visitor.getId() + " " + visitor.getTitle() + "】【闪动】  text:" + viewHolder.getTitle() +" index:"+ index);

					}
				}
			}

			tickCount++;

		} catch (Throwable t) {
			CommonUtil.logError("闪动访客树项图标出错！", t);
		}

	}
}
