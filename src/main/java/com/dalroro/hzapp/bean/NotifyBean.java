package com.dalroro.hzapp.bean;

/**
 * Does not implement Serializable, so it cannot go where a Serializable is required.
 */
public class NotifyBean {
	public String ID;
//	Type1新日志推送2 新展会推送(交给客户端详情页)3  行业日志提醒
	public int Type;
	public String LinkID;
	
	public String Title;
    public String Content;
    public int OnlyNotice; //0 普通通知 1 通知+减未同步数 2 通知+刷新展会详情

}
