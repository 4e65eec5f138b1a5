/*
 * Base list view for chat sessions. It holds an ordered list of DialogItem entries and, keyed by
 * session id, one concurrent map per item subtype, with lookups by position, by id and by visitor
 * key. Service objects and the current customer's profile are fetched lazily from ServiceManager
 * and cached in fields, so subclasses call the getters rather than the fields. Data changes reach
 * the screen through notifyDataChanged, which hands off to the RecycleAdapter.
 */
package android.jalsavel.zap.recycleView;

import cn.jalsavel.utils.NumberUtils;
import android.content.Context;
import android.jalsavel.chat.ServiceManager;
import android.jalsavel.model.MobileDialogItem;
import android.jalsavel.model.DialogItem;
import android.jalsavel.model.SdkDialogItem;
import android.jalsavel.model.ChildItem;
import android.jalsavel.util.CommonUtil;
import android.jalsavel.zap.recycleadapter.RecycleAdapter;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.jalsavel.web.form.individual.PcCustomerInfo;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import android.jalsavel.localdb.dialog.ChatRepository;
import android.jalsavel.localdb.dialog.ColleagueManager;
import android.jalsavel.localdb.dialog.ChatSession;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Chat-list view that keeps its items in three id-keyed maps. Every constructor sets context and
 * creates the maps.
 */
public class BaseRecycleView extends RecyclerView {

	protected Context context;
	
	/**
	 * Ordered entries: getNodeAt indexes into this list and findNodeByKey scans it.
	 */
	protected List<DialogItem> items;
	
	/**
	 * findNodeById searches these maps in this order, and removeNode clears a key from all three,
	 * so no stale entry stays behind in another map.
	 */
	protected ConcurrentHashMap<Long,MobileDialogItem> firstNodes;
	protected ConcurrentHashMap<Long,ChildItem> secondNodes;
	protected ConcurrentHashMap<Long,SdkDialogItem> thirdNodes;
	
	private ChatRepository dbService;
	private ColleagueManager fileService;
	private ChatSession memoryService;
	/**
	 * Current customer's profile, shared by getMyId, getMyInfo and getMyNickName. While the
	 * service reports no current customer it stays null and is fetched again on every call.
	 */
	private PcCustomerInfo myInfo;
	
	
	private LinearLayout layout;
	protected PullToRefreshExpandableListView pullToRefreshList;
	/**
	 * Created during construction, so it posts to the looper of the thread that builds the view.
	 */
	Handler handler = new Handler();

	protected static final String keyFirst = "o";
	protected static final String keySecond = "w";
	protected static final String keyThird = "s";
	
	protected RecycleAdapter adapter;

	protected void removeNode(Long key){
		firstNodes.remove(key);
		secondNodes.remove(key);
		thirdNodes.remove(key);
	}
	
	/**
	 * 根据访客ID查询访客名称
	 */
	protected String getCustomerNickName(Integer customerId){
		 PcCustomerInfo customerInfo = getMemoryService().getCustomerById(customerId);
		 if(customerInfo!=null){
			 return customerInfo.getNickName();
		 }else{
			 // A missing customer yields an empty name instead of null, so callers need no null
			 // check.
			 return "";
		 }
	}
	
	/**
	 * 根据位置获取会话节点
	 */
	public DialogItem getNodeAt(int position){
		// A position outside the list throws IndexOutOfBoundsException from the list.
		return (DialogItem)items.get(position);
	}
	
	/**
	 * 根据会话id查找会话
	 */
	public DialogItem findNodeById(Long key){
		if(key == null){
			return null;
		}
		// The first map that holds the id wins; for example, an id present in both firstNodes and
		// thirdNodes returns the firstNodes entry.
		DialogItem node = firstNodes.get(key);
		if(node == null){
			node = secondNodes.get(key);
		}
		if(node == null){
			node = thirdNodes.get(key);
		}
		return node;
	}
	/**
	 * 根据自定义唯一KEY查询会话对象
	 */
	public DialogItem findNodeByKey(String key){
		if(CommonUtil.isEmpty(key)){
		  return null;
		}
		// This is a linear scan on the visitor id. Only the first match is returned, so later
		// entries with the same id are never reached.
		for(Object obj : items){
			DialogItem item = (DialogItem)obj;
			if(key.equals(item.getVisitorId())){
				return item;
			}
		}
		return null;
	}
	
	/**
	 * 判断是否自己的id
	 */
	protected boolean isMyId(Integer customerId){
		return NumberUtils.isEqualsInt(getMyId(), customerId);
	}
	
	/**
	 * 通知数据更改
	 */
	public void notifyDataChanged(){
		// Any failure in refresh, including a null adapter, is logged and swallowed, so callers
		// never see an exception.
		try{
			adapter.refresh();
		}catch (Exception e) {
			CommonUtil.logError("修改列表数据变更失败",e);
		}
	}
	
	
	/**
	 * Fetched once from ServiceManager and cached on first use.
	 */
	protected ChatRepository getDbService(){
		if(dbService == null){
			dbService = ServiceManager.getInstance().getUploadService();
		}
		return dbService;
	}
	
	protected ColleagueManager getFileService(){
		if(fileService == null){
			fileService = ServiceManager.getInstance().getDataService();
		}
		return fileService;
	}
	
	protected ChatSession getMemoryService(){
		if(memoryService == null){
			memoryService = ServiceManager.getInstance().getSyncService();
		}
		return memoryService;
	}
	
	
	protected Integer getMyId(){
		if(myInfo == null){
			myInfo = this.getMemoryService().getCurrentCustomer();
		}
		// Returns 0 when there is no current customer.
		return myInfo != null ? myInfo.getCustomerId() : Integer.valueOf(0);
	}
	
	protected PcCustomerInfo getMyInfo(){
		if(myInfo == null){
			myInfo = this.getMemoryService().getCurrentCustomer();
		}
		return myInfo;
	}
	
	protected String getMyNickName(){
		if(myInfo == null){
			myInfo = this.getMemoryService().getCurrentCustomer();
		}
		return myInfo != null ? myInfo.getNickName() : "";
	}

	/**
	 * Each constructor builds empty maps, so lookups and removeNode work before any data is
	 * loaded.
	 */
	public BaseRecycleView(@NonNull Context context) {
		super(context);
		this.context = context;
		firstNodes = new ConcurrentHashMap<Long, MobileDialogItem>();
		secondNodes = new ConcurrentHashMap<Long, ChildItem>();
		thirdNodes = new ConcurrentHashMap<Long, SdkDialogItem>();
	}

	public BaseRecycleView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		firstNodes = new ConcurrentHashMap<Long, MobileDialogItem>();
		secondNodes = new ConcurrentHashMap<Long, ChildItem>();
		thirdNodes = new ConcurrentHashMap<Long, SdkDialogItem>();

	}

	public BaseRecycleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		firstNodes = new ConcurrentHashMap<Long, MobileDialogItem>();
		secondNodes = new ConcurrentHashMap<Long, ChildItem>();
		thirdNodes = new ConcurrentHashMap<Long, SdkDialogItem>();
	}

}
