/*
 * An expandable list of recent visitors with one group, at position 0, whose name shows which
 * receiving customer the list is filtered by. The group is forced to stay expanded, and a floating
 * copy of its header is measured, positioned and drawn over the list as it scrolls. Tapping that
 * header or trying to collapse the group opens the receiver picker. setPageInfo records the paging
 * numbers that buildQueryParams, canLoadMore and restoreSelection read.
 */
package android.jalsavel.activity;

import android.annotation.SuppressLint;
import cn.jalsavel.utils.NumberUtils;
import android.content.Context;
import android.graphics.Canvas;
import android.jalsavel.R;
import android.jalsavel.activity.edite.WeixinSelReceiveActivity;
import android.jalsavel.adapter.VisitorGroupAdapter;
import android.jalsavel.model.ColleagueGroup;
import android.jalsavel.util.AppUtil;
import android.jalsavel.util.CommonUtil;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import android.jalsavel.callback.AdapterCallback;
import android.jalsavel.widget.FloatingHeaderHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 最近访客列表  */
public class WeixinLastVisitorView extends VisitorTreeView implements ExpandableListView.OnGroupCollapseListener, AbsListView.OnScrollListener {
	/**
	 * Receiver filter: null means everyone, 0 is replaced by the user's own id before use, and
	 * setCustomerId ignores -1.
	 */
	private Integer customerId;
	private FloatingHeaderHelper groupHeader;
	/**
	 * Both stay 0 until setPageInfo is called.
	 */
	private int totalCount, pageSize;
	
	public WeixinLastVisitorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDivider(getResources().getDrawable(R.color.transparency));
		setCacheColorHint(0); 
		setDrawSelectorOnTop(false);
		setGroupIndicator(null);
		super.setOnGroupCollapseListener(this);
		
		setTreeType(1);
		setGroupName(context.getString(R.string.comm_myself));
		customerId = getMyId();
		
		groupHeader = new FloatingHeaderHelper(this, R.layout.item2013_group_wx){
			@Override
			public void onHeaderClick() {
				showSelectReceiver();
			}
		};
		//真正加载扩展数据项
		this.expandGroup(0);
		// The tree adapter must implement AdapterCallback, or this cast fails.
		groupHeader.setAdapterCallback((AdapterCallback)adapter);
		//添加滚动事件监听器
		this.setOnScrollListener(this);
		
	}
	
	private void showSelectReceiver(){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("title", context.getString(R.string.oc_trdia_cust));
		
		// An id of 0 is treated as not chosen and replaced by the user's own id before being
		// passed to the picker.
		if(customerId != null && customerId.intValue() == 0){
			customerId = getMyId();
		}
		param.put("content", customerId);
		AppUtil.startActivityForResultWithData(context, param, WeixinSelReceiveActivity.class);
	}
	public void setPageInfo(int pageSize, int totalCount){
		this.pageSize = pageSize;
		this.totalCount = totalCount;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The header is drawn after the children so it sits on top of the list rows.
		if (groupHeader.isHeaderVisible()) drawChild(canvas, groupHeader.getHeaderView(), getDrawingTime());
	}
	@Override
	public void onGroupCollapse(int groupPosition) {
		//一直让这个分组始终展开，不允许用户收起来
		this.expandGroup(groupPosition);
		//点击分组之后，选择需要查询的分组信息
		showSelectReceiver();
	}

	//当布局发生变化后，重新调整group组的位置
	@Override
	@SuppressLint("WrongCall")
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Converts the first visible flat position into group and child positions so the floating
		// header matches the rows under it after each layout.
		long pos = this.getExpandableListPosition(this.getFirstVisiblePosition());
		int groupPos = ExpandableListView.getPackedPositionGroup(pos);
		int childPos = ExpandableListView.getPackedPositionChild(pos);
		groupHeader.updateHeader(groupPos, childPos);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(groupHeader != null){
			// The floating header is not a child of the list, so it is measured here by hand
			// before its bounds are updated.
			measureChild(groupHeader.getHeaderView(), widthMeasureSpec, heightMeasureSpec);
			groupHeader.updateHeaderBounds();
		}
	}
	@Override
	@SuppressLint("WrongCall")
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		try{
			long pos = this.getExpandableListPosition(firstVisibleItem);
			int groupPos = ExpandableListView.getPackedPositionGroup(pos);
			int childPos = ExpandableListView.getPackedPositionChild(pos);
			groupHeader.updateHeader(groupPos, childPos);
		}catch(Exception e){
			
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Touch down hides the keyboard. A non-null result from the header consumes the event, and
		// an ArrayIndexOutOfBoundsException from the base handler is reported as handled.
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			CommonUtil.hideKeyboard(context, this);
		}
		Boolean result = groupHeader.handleTouchEvent(ev);
		if (result != null) return result;
		try{
			return super.onTouchEvent(ev);
		}catch(ArrayIndexOutOfBoundsException e){
			return true;
		}
	}
	public void setCustomerId(Integer customerId) {
		// -1 leaves both the id and the group name unchanged. null shows "whole", the user's own
		// id shows "myself", and any other id shows that colleague's nickname.
		if(NumberUtils.isEqualsInt(-1,customerId)) return;
		this.customerId = customerId;
		if(customerId == null){
			setGroupName(context.getString(R.string.comm_whole));
		}else if(NumberUtils.isEqualsInt(customerId, getMyId())){
			setGroupName(context.getString(R.string.comm_myself));
		}else{
			String customerName = getNickNameById(customerId);
			setGroupName(customerName);
		}
	}
	public void setGroupName(String groupName){
		VisitorGroupAdapter adapter = (VisitorGroupAdapter)getExpandableListAdapter();
		ColleagueGroup group = (ColleagueGroup)adapter.getGroup(0);
		// Wraps the label as "接待客服[...]", for example 接待客服[name].
		group.setName("接待客服["+groupName+"]");
		adapter.notifyDataSetChanged();
	}

	public void addDialogs(List<WxVisitorDialogForm> dialogs) {
		// Each dialog is added with true, and the list is refreshed once after the loop rather
		// than after each add.
		for(WxVisitorDialogForm dialog : dialogs){
			addVisitor(dialog, true);
		}
		refresh();
	}
	/**
	 * Always asks for page 1. Loading more enlarges the page size instead: with a stored pageSize
	 * of 50, the request asks for 100 rows.
	 */
	public Map<String, Object> buildQueryParams(boolean more){
		Map<String, Object> form = new HashMap<String, Object>();
		if(customerId != null && customerId.intValue() == 0) customerId = getMyId();
		form.put("cusId", customerId);
		if(more){
			form.put("pageSize", pageSize + 50);
		}else{
			form.put("pageSize", 50);
		}
		form.put("curPage", 1);
		return form;
	}
	/**
	 * Compares the loaded items with the server total; before setPageInfo the total is 0, so this
	 * returns false.
	 */
	public boolean canLoadMore(){
		return this.items.size() < totalCount;
	}
	public void restoreSelection(){
		// Selects two rows before the old page size, for example position 48 when it was 50, so
		// the view stays near where the previous page ended.
		this.setSelection(pageSize-2);
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
}
