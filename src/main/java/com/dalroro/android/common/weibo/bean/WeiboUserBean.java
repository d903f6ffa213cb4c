/*
 * Serializable public-field holder for one microblog user's profile: name, description, location,
 * avatar, follower, friend and tweet counts, gender, region codes, a vip flag, and both a string
 * and a numeric user id.
 */
package com.dalroro.android.common.weibo.bean;

import java.io.Serializable;

public class WeiboUserBean implements Serializable{
	private static final long serialVersionUID = -1343939224662124972L;
	
	public String username;								//用户名
	public String description;						//用户描述
	public String location;							//所在地
	public String head;										//头像
	public String geo;											//经纬度
	public boolean hasAttention;				//是否有关注
	public long followersCount;				//粉丝数量
	public long friendsCount;					//加关注数量
	public int gender;
	public String cityCode;								
	public String provinceCode;
	public String countryCode;
	public int isvip;
	public long tweetCount;						//推数
	public String strCreateAt;
	public int weiboType;
	public String uid;											//腾讯微博用户id
	public long wuid;
}
