/*
 * Builds an expandable list of colleagues, one group per department from the memory service, and
 * keeps a map from customer id to each row item so that status updates can move a single row
 * without a reload. loadData fills the lists that the adapter was built from; updateCustomerStatus
 * and getChildItem only find items from the most recent load. A click on a row opens
 * ColleagueListDialogPage for that colleague. Scroll, layout, measure, touch and draw callbacks
 * all feed FloatingHeaderHelper so that a floating group header stays drawn over the rows.
 */
package android.jalsavel.activity2013;

import android.annotation.SuppressLint;
import android.comm.util.SharedPrefsUtil;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.jalsavel.R;
import android.jalsavel.adapter.CustomerListAdapter;
import android.jalsavel.alert.SoundPlayer;
import android.jalsavel.alert.VibratorHelper;
import android.jalsavel.chat.DialogController;
import android.jalsavel.callback.AdapterCallback;
import android.jalsavel.widget.FloatingHeaderHelper;
import android.jalsavel.model.GroupItem;
import android.jalsavel.model.VisitorItem;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.zap.MainActivity2014;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.managecenter.McDepartmentInfoForm;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ColleagueListView extends BaseExpandableCustomerView implements 
	AbsListView.OnScrollListener,ExpandableListView.OnChildClickListener,ExpandableListView.OnGroupClickListener{
	
	/**
	 * The adapter is built from the groupList and childLists objects below. The methods here
	 * change those lists in place and then call notifyDataSetChanged on it.
	 */
	private CustomerListAdapter listAdapter;
	/**
	 * Holds the same VisitorItem instances as childLists, so a status change can find a row by
	 * customer id without scanning every group.
	 */
	private ConcurrentHashMap<Integer, VisitorItem> childItemMap = new ConcurrentHashMap<Integer, VisitorItem>();
	private List<GroupItem> groupList = new ArrayList<GroupItem>();
	private List<List<VisitorItem>> childLists = new ArrayList<List<VisitorItem>>();
	/**
	 * Field initializers run before the constructor body, so headerHelper already exists when the
	 * overridden setAdapter uses it.
	 */
	private FloatingHeaderHelper headerHelper = new FloatingHeaderHelper(this, R.layout.item2013_group); //浮动组

	public ColleagueListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		listAdapter = new CustomerListAdapter(context, groupList,  childLists);
		// This call goes through the setAdapter override below, which also hands the adapter to
		// headerHelper.
		setAdapter(listAdapter);
		setOnScrollListener(this);
		setOnGroupClickListener(this);
		setOnChildClickListener(this);
		//去掉滚动到边缘时的效果
		if(CommonUtil.sdkVersion >= 9){
			setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
	}
	
	//加载用户数据
	public void loadData(){
		
		// Clearing first keeps repeated loads from duplicating groups and cached children.
		clearAll();
		
		List<McDepartmentInfoForm> departmentList = getMemoryService().getDepartments();
		// Within each department, rows keep the order of this list, because the inner loop scans
		// it in order.
		List<PcCustomerInfo> customerList = getMemoryService().getSortedCustomers();

		// The group index i matches the position in both groupList and childLists, because each is
		// appended once per department in this loop. Colleagues whose deptId matches no department
		// are never listed or cached.
		for(int i = 0, deptCount = departmentList.size(); i < deptCount; i++){
			
			McDepartmentInfoForm departmentInfoForm = departmentList.get(i);
			//添加分组信息
			GroupItem groupItem = new GroupItem(departmentInfoForm.getDeptName());
			groupList.add(groupItem);
			List<VisitorItem> childList = new ArrayList<VisitorItem>();
			//添加子模块信息
			for(PcCustomerInfo customerInfo : customerList){
				
				Integer deptId = customerInfo.getDeptId();
				if(NumberUtils.isEqualsInt(deptId, departmentInfoForm.getDeptId())){
					VisitorItem item = createChildItem(customerInfo);
					// The group index is stored so that updateCustomerStatus can later find which
					// child list holds this row.
					item.setGroupIndex(i);
					childList.add(item);
					//保存map信息
					childItemMap.put(customerInfo.getCustomerId(), item);
				}
			}
			childLists.add(childList);
		}
		
		listAdapter.notifyDataSetChanged();
	}
	
	public VisitorItem createChildItem(PcCustomerInfo customerInfo){
		
		VisitorItem child = new VisitorItem();
		Integer status = customerInfo.getStatus();
		
		//设置图标样式代码
		switch (status) {
			case 1:
			case 2:
			case 3:
				child.setIconRes(R.drawable.colleague_online);
				break;
			default:
				child.setIconRes(R.drawable.colleague_offline);
				break;
		}
		
		child.setId(customerInfo.getCustomerId().longValue());
		child.setName(customerInfo.getNickName());
		child.setSignature(customerInfo.getSignature());
		child.setStatus(status);
		// getDefaultFlag always returns false, so every row gets false here.
		child.setDefaultFlag(getDefaultFlag(customerInfo.getCustomerId()));
		
		return child;
	}
	
	/**
	 * 更新同事的状态
	 * @param customerId
	 */
	public void updateCustomerStatus(Integer customerId){
		
		PcCustomerInfo customerInfo = getMemoryService().getCustomerById(customerId);
		if(customerInfo == null){
			return;
		}
		//从缓存中查找
		VisitorItem child = childItemMap.get(customerId);
		if(child == null){
			return;
		}
		//获取当前组信息
		Integer groupIdx = child.getGroupIndex();
		if(groupIdx == null){
			return;
		}
		List<VisitorItem> childList = childLists.get(groupIdx);
		//删除子节点
		childList.remove(child);
		//更新状态
		Integer status = customerInfo.getStatus();
		child.setStatus(status);
		//设置顺序
		switch (status) {
			case 1:
				// Status 1 goes to index 0, ahead of any rows that already have status 1.
				child.setIconRes(R.drawable.colleague_online);
				//在线优先
				childList.add(0, child);
				break;
			case 2:
				child.setIconRes(R.drawable.colleague_online);
				// The count equals the end of the status-1 block only while the list keeps its
				// status-1 rows first.
				int onlineCount = countByStatus(childList, status);
				childList.add(onlineCount, child);
				break;
			case 3:
				child.setIconRes(R.drawable.colleague_online);
				int leaveCount = countByStatus(childList, status);
				childList.add(leaveCount, child);
				break;
			default:
				child.setIconRes(R.drawable.colleague_offline);
				//线下默认排后
				childList.add(child);
				break;
		}
		
		listAdapter.notifyDataSetChanged();
	}
	
	//新消息提醒
	public void notifyNewMessage(){
		
		//是否开启免打扰设置
		Boolean isOpenNotify = SharedPrefsUtil.getValue(context, "ad_isOpen", false);
		String beginTime = SharedPrefsUtil.getValue(context, "ad_beginTime", "23:00");
		String endTime = SharedPrefsUtil.getValue(context, "ad_endTime", "08:00");
		//如果在免打扰时间内则不提醒
		if(isOpenNotify && CommonUtil.isInTimeRange(beginTime, endTime)){
			return;
		}
		
		//判断是否震动
		boolean isShake = SharedPrefsUtil.getValue(context, "sas_shakeAlert", true);
		if(isShake){
			VibratorHelper.vibrate(context, 1000);
		}
		
		//判断是否声音
		boolean isSound = SharedPrefsUtil.getValue(context, "sas_soundAlert", true);
		if(isSound){
			SoundPlayer.getInstance().play("newCollMsg");
		}
	}
	
	//根据状态查询线上同事数量
	private int countByStatus(List<VisitorItem> list, Integer status){
		// The count is 0 for any status other than 2 or 3. For 2 it counts rows with status 1, and
		// for 3 it counts rows with status 1 or 2.
		int count = 0;
		if(NumberUtils.isEqualsInt(2, status)){
			for(VisitorItem item : list){
				count = NumberUtils.isEqualsInt(1, item.getStatus()) ? count + 1 : count;
			}
		}else if(NumberUtils.isEqualsInt(3, status)){
			for(VisitorItem item : list){
				Integer itemStatus = item.getStatus();
				count = (NumberUtils.isEqualsInt(1, itemStatus) 
						|| NumberUtils.isEqualsInt(2, itemStatus)) ? count + 1 : count;
			}
		}
		return count;
	}
	
	//打开对话框
	public void openDialog(Integer collegueId){
		
		//修改MainActivity2014的值
		DialogController dialogController = DialogController.getInstance();
		MainActivity2014 mainActivity = dialogController.getChatActivity();
		// The main chat activity is told about this colleague before the page opens. The id goes
		// under "customerId", which is the key the dialog page reads.
		mainActivity.onDiscoverCountChanged(collegueId);
		
		//打开对话框
		Intent intent = new Intent(context, ColleagueListDialogPage.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.putExtra("customerId", collegueId);
		
		context.startActivity(intent);
	}
	
	//根据同事ID获取子项
	public VisitorItem getChildItem(Integer customerId){
			
		// Returns null for a null id or for an id that the last loadData did not cache.
		VisitorItem child = null;
		
		if(customerId == null){
			return child;
		}

		//从缓存中查找
		child = childItemMap.get(customerId);
		
		return child;
	}
	
	public GroupItem getGroup(Integer groupIdx){
		// groupIdx must be non-null and non-negative. Only the upper bound is checked.
		if(groupIdx >= groupList.size()){
			return null;
		}
		return groupList.get(groupIdx);
	}
	
	//默认打开的聊天列表
	private Boolean getDefaultFlag(Integer collegueId){
		return false;
	}
	
	//刷新
	public void refreshList(){
		listAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		// The adapter must implement AdapterCallback, or this cast throws.
		headerHelper.setAdapterCallback((AdapterCallback) adapter);
		// The adapter is handed to headerHelper before the list itself receives it.
		super.setAdapter(adapter);
	}
	
	//处理监测一个触摸的屏幕事件。
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A non-null result means the floating header decided the touch. Null falls through to the
		// list.
		Boolean res = headerHelper.handleTouchEvent(ev);
		if(res != null){
			return res;
		}
		try{
			return super.onTouchEvent(ev);
		}catch(ArrayIndexOutOfBoundsException ex){ //系统异常不处理   
			// An ArrayIndexOutOfBoundsException thrown by the list's own touch handling is
			// swallowed, and the touch is reported as handled.
			return true;
		}
	}
	
	//当滚动状态发生变化时触发
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) { }

	// 当在窗体上滚动时被调用
	@SuppressLint("WrongCall")
	@Override
	public void onScroll(AbsListView view, int firstVisableItem, int visibleItemCount,
			int totalItemCount) {
		try {
			// The packed position holds both the group and the child. The child is -1 when the
			// first visible row is a group header. Any exception is ignored, so a scroll never
			// fails here.
			long pos = getExpandableListPosition(firstVisableItem);
			final int groupFirstVisible = ExpandableListView.getPackedPositionGroup(pos);
			final int childFirstVisible = ExpandableListView.getPackedPositionChild(pos);
			headerHelper.updateHeader(groupFirstVisible, childFirstVisible);
		} catch (Exception e) {
		}
	}

	//点击一个分组时所做的动作 
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		//分组折叠开关
		headerHelper.onGroupClicked(groupPosition);
		
		// 返回 false 则由列表自身处理分组的 展开、折叠 状态
		return false;
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
			int childPosition, long id) {
		
		VisitorItem collegueItem = (VisitorItem) listAdapter.getChild(groupPosition, childPosition);
		// The id was set from customerId as a long in createChildItem and is narrowed back to
		// Integer here.
		Object collegueId = collegueItem.getId();
		
		//聊天对话框
		openDialog(CommonUtil.toInteger(collegueId.toString()));
		
		// Returning false does not mark the click as handled.
		return false;
	}
	 
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The header is measured with the list's own specs, so its size is known before
		// updateHeaderBounds and the layout pass use it.
		if (headerHelper != null) {
			// 测量浮动组的大小
			measureChild(headerHelper.getHeaderView(), widthMeasureSpec, heightMeasureSpec);
			// 设置显隐区域
			headerHelper.updateHeaderBounds();
		}
	}
	
	//在尺寸大小或位置更改时调用
	@SuppressLint("WrongCall")
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The header is recomputed after each layout, so it matches the first visible row even
		// when no scroll has happened.
		long pos = getExpandableListPosition(getFirstVisiblePosition());
		final int groupFirstVisible = ExpandableListView.getPackedPositionGroup(pos);
		final int childFirstVisible = ExpandableListView.getPackedPositionChild(pos);
		headerHelper.updateHeader(groupFirstVisible, childFirstVisible);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Drawn after the children so the floating header sits on top of the rows.
		if (headerHelper.isHeaderVisible()) {
			// 处理浮动组的绘制
			drawChild(canvas, headerHelper.getHeaderView(), getDrawingTime());
		}
	}
	
	//释放内存的处理
	public void clearAll(){
		// Only the collections are emptied and the adapter is not notified. loadData notifies
		// after it refills them, so a caller that uses clearAll alone should follow it with
		// refreshList.
		childItemMap.clear();
		groupList.clear();
		childLists.clear();
	}
	
}
