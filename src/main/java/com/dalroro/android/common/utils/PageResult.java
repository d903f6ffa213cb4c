/*
 * Holds one page of query results with paging metadata for display. Setting the total record count
 * derives the page count, and setting the page count rebuilds pageindex, a window of pagecode page
 * numbers around currentpage. Because that window is computed only inside setTotalpage,
 * currentpage and pagecode must be set before setTotalrecord or setQueryResult. getFirstindex
 * turns the current page into a zero-based record offset.
 */
package com.dalroro.android.common.utils;

import java.util.ArrayList;

/**
 * 分页查询结果
 * 
 */
public class PageResult<T> {

	private int code;// 错误代码

	private boolean success = false;// 判断是否查询成功

	private long totalrecord;// 总记录数

	private ArrayList<T> records;// 结果集

	private long totalpage = 1;// 总页数
	private int maxresult = 12;// 一页最多记录数,默认为12
	private int currentpage = 1;// 当前页，默认查询第1页

	private PageIndex pageindex; // 分页索引(包含开始页码和结束页码)
	private int pagecode = 10;// 一次显示的页号数
	private int firstindex = 0;

	private String lastTime;

	private String pageInfo;

	private boolean hasNext;

	/**
	 * A maxresult below 1 falls back to 12. currentpage is stored as given; getCurrentpage raises
	 * values below 1 to 1 when read.
	 */
	public PageResult(int maxresult, int currentpage)
	{
		this.maxresult = maxresult;
		if (maxresult < 1)
		{
			this.maxresult = 12;
		}
		this.currentpage = currentpage;
	}

	/**
	 * 构造函数
	 * 
	 * @param success
	 */
	public PageResult(boolean success) {
		this.success = success;

	}

	public PageResult(boolean success, int maxresult, int currentpage) {
		this.success = success;
		this.maxresult = maxresult;
		if (maxresult < 1) {
			this.maxresult = 12;
		}
		this.currentpage = currentpage;
	}

	public String getPageInfo() {
		return pageInfo;
	}

	public void setPageInfo(String pageInfo) {
		this.pageInfo = pageInfo;
	}

	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}

	public boolean hasNext() {
		return hasNext;
	}

	public void setHasNext(boolean hasNext) {
		this.hasNext = hasNext;
	}

	public int getPagecode() {
		return pagecode;
	}

	public void setPagecode(int pagecode) {
		this.pagecode = pagecode;
	}

	/**
	 * The total comes from the list size, so the page count covers only this list; a null list
	 * throws a NullPointerException.
	 */
	public void setQueryResult(ArrayList<T> qr) {
		this.setTotalrecord(qr.size());
		this.setRecords(qr);
	}

	public long getTotalrecord() {
		return totalrecord;
	}

	public void setTotalrecord(long totalrecord) {
		this.totalrecord = totalrecord;
		// Ceiling division: 25 records at 12 per page gives 2 pages plus 1 for the remainder, so 3
		// pages; 0 records gives 0, which getTotalpage reports as 1.
		this.setTotalpage(this.totalrecord % this.maxresult == 0 ? this.totalrecord / this.maxresult : this.totalrecord / this.maxresult + 1);
	}

	public ArrayList<T> getRecords() {
		return records;
	}

	public void setRecords(ArrayList<T> records) {
		this.records = records;
	}

	public PageIndex getPageindex() {
		return pageindex;
	}

	// 总页数
	public long getTotalpage() {
		if (totalpage < 1) {
			totalpage = 1;
		}
		return totalpage;
	}

	public void setTotalpage(long totalpage) {
		this.totalpage = totalpage;
		// Uses the pagecode and currentpage held right now, and setPagecode does not rebuild the
		// window, so the order of setters matters.
		this.pageindex = getPageIndex(this.pagecode, this.currentpage, this.totalpage);
	}

	public int getMaxresult() {
		return maxresult;
	}

	/**
	 * Neither recomputes totalpage nor applies the below-1 fallback.
	 */
	public void setMaxresult(int pagesize) {
		this.maxresult = pagesize;
	}

	public int getCurrentpage() {
		if (currentpage < 1) {
			currentpage = 1;
		}
		return currentpage;
	}

	// 从第一条记录开始索引
	public int getFirstindex() {
		// Page 3 at 12 per page gives offset 24.
		firstindex = (this.getCurrentpage() - 1) * maxresult;
		return firstindex;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	private PageIndex getPageIndex(long _pagecode, int _currentpage, long totalpage) {
		// With pagecode 10 and current page 7, start is 7-4=3 and end is 7+5=12. A start below 1
		// is pinned to 1, with end set to pagecode, or to totalpage if that is fewer.
		long startpage = _currentpage - (_pagecode % 2 == 0 ? _pagecode / 2 - 1 : _pagecode / 2);
		long endpage = _currentpage + _pagecode / 2;
		if (startpage < 1) {
			startpage = 1;
			if (totalpage >= _pagecode) {
				endpage = _pagecode;
			} else {
				endpage = totalpage;
			}
		}
		// With current page 18 and 20 pages, end 23 is cut to 20 and start moves to 11, keeping 10
		// page numbers.
		if (endpage > totalpage) {
			endpage = totalpage;
			if ((endpage - _pagecode) > 0) {
				startpage = endpage - _pagecode + 1;
			} else {
				startpage = 1;
			}
		}
		return new PageIndex(startpage, endpage);
	}

}
