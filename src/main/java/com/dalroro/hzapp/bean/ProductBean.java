/*
 * Serializable exhibit record with no behavior; both picture lists are stored as single delimited
 * strings rather than collections.
 */
package com.dalroro.hzapp.bean;

import java.io.Serializable;

public class ProductBean implements Serializable {

	private static final long serialVersionUID = 7567793636968862713L;
	public long id;// 主键id
	public String name;// 展品名称
	public String description;// 展品简介
	public String webSite;// 展品网址
	public String pictures;// 展品图片列表(小图地址并用";"分割)
	public String bigPictures;// 展品图片列表(大图地址())
}
