package cn.jalsavel.comm;

import java.io.Serializable;
import java.util.List;

/**
 * 分页查询结果：当前页、每页条数、总记录数、总页数和本页记录。
 * 未设置的值为 null。
 */
public class QueryResult<T> implements Serializable {

	private static final long serialVersionUID = 2270683512396461375L;

	/** 当前页，从 1 开始 */
	private Integer curPage;

	/** 每页条数 */
	private Integer pageSize;

	/** 总记录数 */
	private Integer totalrecord;

	/** 总页数 */
	private Integer totalPage;

	/** 本页记录 */
	private List<T> resultlist;

	public Integer getCurPage() {
		return curPage;
	}

	public void setCurPage(Integer curPage) {
		this.curPage = curPage;
	}

	public Integer getPageSize() {
		return pageSize;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}

	public Integer getTotalrecord() {
		return totalrecord;
	}

	public void setTotalrecord(Integer totalrecord) {
		this.totalrecord = totalrecord;
	}

	public Integer getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(Integer totalPage) {
		this.totalPage = totalPage;
	}

	public List<T> getResultlist() {
		return resultlist;
	}

	public void setResultlist(List<T> resultlist) {
		this.resultlist = resultlist;
	}
}
