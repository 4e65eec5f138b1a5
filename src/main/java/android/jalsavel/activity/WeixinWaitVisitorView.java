/*
 * A visitor tree (type 3) with transparent styling that keeps paging state for its queries.
 * buildPageParams builds the next request, the caller stores the server's answer through
 * setPaging, and hasMorePages compares the two page numbers.
 */
package android.jalsavel.activity;

import android.content.Context;
import android.jalsavel.R;
import android.util.AttributeSet;

import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeixinWaitVisitorView extends VisitorTreeView {

	/** 总页数 */
	private int totalPages = 1;

	/**
	 * 1-based page last loaded; only setPaging changes it.
	 */
	private int curPage = 1;

	public WeixinWaitVisitorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 设置透明分割线
		this.setDivider(getResources().getDrawable(R.color.transparency));
		// 设置为透明
		this.setCacheColorHint(0x00000000);
		setDrawSelectorOnTop(false);
		// 去箭头
		setGroupIndicator(null);

		setTreeType(3);
	}

	/**
	 * Appends without clearing, so next-page results add to the list, with one refresh at the end.
	 */
	public void addVisitors(List<WxVisitorDialogForm> visitors) {
		for (WxVisitorDialogForm visitor : visitors) {
			addVisitor(visitor, true);
		}

		refresh();
	}

	/**
	 * 设置本类的查询页码的参数
	 * 
	 * @param nextPage
	 *            下一页
	 */
	public Map<String, Object> buildPageParams(boolean nextPage) {
		Map<String, Object> params = new HashMap<String, Object>();
		// E.g. with curPage 2, nextPage true asks for page 3; false always restarts at page 1.
		if (nextPage) {
			// 下一页
			params.put("curPage", curPage + 1);
		} else {
			params.put("curPage", 1);
		}
		// Every request asks for 50 rows.
		params.put("pageSize", 50);
		return params;
	}

	/**
	 * 是否有更多页
	 */
	public boolean hasMorePages() {
		// E.g. curPage 3 with totalPages 3 gives false.
		return curPage < totalPages;
	}

	public void setPaging(int totalPages, int curPage) {
		this.totalPages = totalPages;
		this.curPage = curPage;
	}
}
