package android.jalsavel.activity2013;

import android.common.util.CompareUtil;
import android.content.Context;
import android.jalsavel.context.AppContext;
import android.jalsavel.service.local.DbService;
import android.jalsavel.service.local.MemoryService;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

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

	private DbService dbService;

	protected DbService getDbService() {
		if (dbService == null) {
			dbService = AppContext.getInstance().getDbService();
		}
		return dbService;
	}

	private MemoryService memoryService;

	protected MemoryService getMemoryService() {
		if (memoryService == null) {
			memoryService = AppContext.getInstance().getMemoryService();
		}
		return memoryService;
	}


	protected Integer getMyId() {
		if (customerInfo == null) {
			customerInfo = getMemoryService().getCustomerInfo();
		}
		return customerInfo != null?customerInfo.getCustomerId():0;
	}
	protected PcCustomerInfo getMyInfo() {
		if (customerInfo == null) {
			customerInfo = getMemoryService().getCustomerInfo();
		}
		return customerInfo;
	}

	protected String getMyNickName() {
		if (customerInfo == null) {
			customerInfo = getMemoryService().getCustomerInfo();
		}
		return customerInfo != null?customerInfo.getNickName():"";
	}

	protected boolean isMyVisitor(Integer visitorId){
		return CompareUtil.isEqual(getMyId(),visitorId);
	}
}
