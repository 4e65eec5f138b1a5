/*
 * A TimerTask that flickers a visitor's icon by alternating the icon contents sent to
 * AnimationHandler on every tick. It finds the tree node by the visitor's record id on each tick,
 * so the node is looked up fresh every time. When the node is gone or its blink flag is false, it
 * restores the regular drawable and cancels itself.
 */
package android.jalsavel.task;

import android.comm.constant.AndroidConstant;
import android.jalsavel.R;
import android.jalsavel.alert.AnimationHandler;
import android.jalsavel.message.VisitorTreeAdapter;
import android.jalsavel.model.TreeNode;
import android.jalsavel.util.CommonUtil;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import cn.jalsavel.web.form.onlinecs.TdVisitorInfoMobileForm;

import java.util.TimerTask;

public class VisitorInfoBlinkTask extends TimerTask {
	private VisitorTreeAdapter adapter;
	private TdVisitorInfoMobileForm visitorInfo;
	private int tickCount;
	private ListView listView;
	private boolean blinkOn = false;

	public VisitorInfoBlinkTask(VisitorTreeAdapter adapter, ListView listView, TdVisitorInfoMobileForm visitorInfo) {
		this.listView = listView;
		this.adapter = adapter;
		this.visitorInfo = visitorInfo;
		this.tickCount = 0;
	}

	@Override
	public void run() {
		try {
			// The first tick sends nothing but still toggles blinkOn, so the second tick sends -1
			// and the third sends the drawable.
			if (tickCount > 0) {

				TreeNode treeNode = adapter.findNodeById(visitorInfo.getRecId());
				
				int index = adapter.indexOfNode(treeNode) - listView.getFirstVisiblePosition();
				// A missing node or a cleared blink flag enters this block even when the row is
				// not visible, so the stop branch can run.
				if (index >= 0 || treeNode == null || !CommonUtil.isTrue(treeNode.getBlink())) {
					View listViewItem =  listView.getChildAt(index);

					if (treeNode == null||!CommonUtil.isTrue(treeNode.getBlink())) {// 停止
						// Restores the fixed drawable only when a row exists; the task ends either
						// way.
						if (treeNode != null && listViewItem != null) {
							VisitorTreeAdapter.ViewHolder viewHolder = (VisitorTreeAdapter.ViewHolder) listViewItem.getTag();
							ImageView iconView = viewHolder.getIconView();
							Object[] objArr = new Object[] { iconView, R.drawable.oc_dl_vi_fv };
							Message message = new Message();
							message.what = AndroidConstant.WHAT_FLICKITEMICON;
							message.obj = objArr;
							AnimationHandler.getInstance().sendMessage(message);
						}
						CommonUtil.logInfo("timer", "【" + visitorInfo.getRecId() + " " + visitorInfo.getVisitorName() + "】【停止】 ");
						this.cancel();
						return;
					} else if (listViewItem != null) {
						VisitorTreeAdapter.ViewHolder viewHolder = (VisitorTreeAdapter.ViewHolder) listViewItem.getTag();
						ImageView iconView = viewHolder.getIconView();
						// The second element alternates on each tick between -1 and the regular
						// drawable id.
						Object[] objArr = new Object[]{iconView,blinkOn ?-1 : R.drawable.oc_dl_vi_fv};
						Message message = new Message();
						message.what = AndroidConstant.WHAT_FLICKITEMICON;
						message.obj = objArr;
						AnimationHandler.getInstance().sendMessage(message);
						CommonUtil.logInfo("timer", "【" + visitorInfo.getRecId() + " " + visitorInfo.getVisitorName() + "】【闪动】  text:" + viewHolder.getTitle() +" index:"+ index);

					}
				}

			}
			// Toggled on every tick, including ticks where nothing was sent because the row was
			// off screen.
			blinkOn = !blinkOn;
			tickCount++;
		} catch (Throwable t) {
			CommonUtil.logError("闪动访客树项图标出错！",t);

		}

	}
}
