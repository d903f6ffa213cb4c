/*
 * Serializable visit-log record whose field names are the same as the columns of TB_HITORY,
 * created in DBHelper, linking an exhibition and a card to the owning user.
 */
package com.dalroro.hzapp.bean;

import java.io.Serializable;

public class HistoryBean implements Serializable {
	private static final long serialVersionUID = 3253300120417720633L;
	public String exhId;//展会id
	public String srcId;//名片id
	public String uid;//参观日志所属用户id
	/**
	 * Corresponds to the AUTOINCREMENT primary key column id of TB_HITORY.
	 */
	public long id;
	public long createTime;
	public String name;
	public String dateStart;
	public String dateEnd;
	public String address;
	public int isCooperation;// 是否是合作展会 1 是, 0 否
    public int type; // 1 名片邮箱 ,2 共享链接
    public int isRecommendation;// 推荐好友
}
