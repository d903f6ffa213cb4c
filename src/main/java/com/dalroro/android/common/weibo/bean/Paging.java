/*
 * Holds the paging arguments of a timeline request: a page number and a page size fixed at
 * construction, plus since and max ids that stay 0, meaning unbounded, until their setters are
 * called.
 */
package com.dalroro.android.common.weibo.bean;

/**
 * A page of a Weibo timeline. A since or max id of 0 means no bound.
 */
public class Paging {

	private int page;
	private int count;
	private long sinceId;
	private long maxId;

	public Paging(int page, int count) {
		this.page = page;
		this.count = count;
	}

	public int getPage() {
		return page;
	}

	public int getCount() {
		return count;
	}

	public long getSinceId() {
		return sinceId;
	}

	public void setSinceId(long sinceId) {
		this.sinceId = sinceId;
	}

	public long getMaxId() {
		return maxId;
	}

	public void setMaxId(long maxId) {
		this.maxId = maxId;
	}
}
