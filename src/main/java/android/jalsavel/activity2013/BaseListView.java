/*
 * Base for expandable list views that fetch two services from the ServiceManager singleton on
 * first use and keep them. getMyId, getMyInfo and getMyNickName share one cached customer field,
 * which is queried again on each call while the session has no current customer.
 */
package android.jalsavel.activity2013;

import android.content.Context;
import android.jalsavel.chat.ServiceManager;
import android.jalsavel.localdb.dialog.ChatRepository;
import android.jalsavel.localdb.dialog.ChatSession;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.individual.PcCustomerInfo;

/**
 * 用于listView的基类
 * 
 */
public class BaseListView extends ExpandableListView {

	/** 当前上下文 */
	protected Context context;
	private PcCustomerInfo customerInfo;

	protected BaseListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	private ChatRepository dbService;

	protected ChatRepository getDbService() {
		if (dbService == null) {
			dbService = ServiceManager.getInstance().getUploadService();
		}
		return dbService;
	}

	private ChatSession memoryService;

	protected ChatSession getMemoryService() {
		if (memoryService == null) {
			memoryService = ServiceManager.getInstance().getSyncService();
		}
		return memoryService;
	}


	protected Integer getMyId() {
		if (customerInfo == null) {
			customerInfo = getMemoryService().getCurrentCustomer();
		}
		// With no current customer the id falls back to 0 and the nick name to an empty string,
		// while getMyInfo returns null.
		return customerInfo != null?customerInfo.getCustomerId():0;
	}
	protected PcCustomerInfo getMyInfo() {
		if (customerInfo == null) {
			customerInfo = getMemoryService().getCurrentCustomer();
		}
		return customerInfo;
	}

	protected String getMyNickName() {
		if (customerInfo == null) {
			customerInfo = getMemoryService().getCurrentCustomer();
		}
		return customerInfo != null?customerInfo.getNickName():"";
	}

	protected boolean isMyVisitor(Integer visitorId){
		// The visitor is compared with getMyId, which is 0 when no customer is known.
		return NumberUtils.isEqualsInt(getMyId(),visitorId);
	}
}
