/*
 * Holds paging state for a timeline request: counts, a direction flag, the last item's timestamp
 * and a pageInfo string that starts empty rather than null.
 */
package com.dalroro.android.common.weibo.bean;

public class QPage {

	public int pageNum;			// 本次拉取到的条数
	public int pageFlag;	// 分页标识。 0首页，1向下翻页（下一页），2向上翻页（上一页）
	public int hasNext;		// 是否还有下一页0有，1没有
	public long totalnum;		// 根据type不同，所代表的意义可能也不同。也可能为0
	public long timestamp;	// 本次拉取回来的微博最后一条的时间戳。该字段用于翻页标识
	public String pageInfo;
	public int reqnum;			// 本次需要拉取的微博数目(1-20)
	
	public QPage(){
		pageInfo = "";
	}
}
