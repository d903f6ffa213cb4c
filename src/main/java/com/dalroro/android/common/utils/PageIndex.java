/*
 * Immutable pair set once in the constructor, with no check that startindex is at most endindex.
 */
package com.dalroro.android.common.utils;

/**
 * The first and last page numbers of the page window that PageResult shows.
 */
public class PageIndex {

	private long startindex;
	private long endindex;

	public PageIndex(long startindex, long endindex) {
		this.startindex = startindex;
		this.endindex = endindex;
	}

	public long getStartindex() {
		return startindex;
	}

	public long getEndindex() {
		return endindex;
	}
}
