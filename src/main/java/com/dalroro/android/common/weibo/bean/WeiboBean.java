package com.dalroro.android.common.weibo.bean;

import java.io.Serializable;

public class WeiboBean implements Serializable{

	private static final long serialVersionUID = -6023853590984984661L;
	/**
	 * This nests the same type, so serialisation follows the whole repost chain.
	 */
	public WeiboBean retweetedStatus;						//转发微博
	public WeiboUserBean weiboUser;				//微博发布者
	public String text;									//微博
	public String source;							//微博来源
	public String originalPic;					//原始图片
	public String bmiddlePic;						//中等图片
	public String thumbnailPic;					//缩略图
	public int weiboType;								//新浪微博 0  腾讯微博 1
	public String strCreateAt;					//微博发布时间
	/**
	 * wid and wuid hold different ids per platform, so read them together with weiboType.
	 */
	public long wid;										//新浪微博为  WeiboResponse   的 id ，腾讯微博为问题id
	public long wuid;										//新浪微博为  得到此微博的 用户id ，腾讯微博为search_ids方法得到的ids列表
	public long retweetedStatusid;
	public long sourceid;
}
