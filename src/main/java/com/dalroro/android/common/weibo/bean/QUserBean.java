package com.dalroro.android.common.weibo.bean;

/**
 {
    "head": "http://app.qlogo.cn/mbloghead/xxxxxxx/40",
    "nick": "nick",
    "uid" : "45456456",
    "isvip": "1",
    "introduction": "xxxxxxxxx",
    "name" : "nick",
    "sex": "1",
    "birth_day": "1",
    "birth_year": "1990",
    "birth_month": "3",
    "email": "xxxx@xxx.com",
    "openid" : "45456456DDEFY",
    "country_code": "1",
    "province_code": "350000",
    "city_code": "350900",
    “verifyinfo”:””
    "tweetnum": "25",  	//发表的数量
    "fansnum": 2235,  	//收听的人的数量
    "idolnum": 1211, 	//收听的数量
    "isent": "0"  		//是否企业认证。0-否，1-是
}
*/
public class QUserBean {

	public String head;					//头像
	public String nick;					//昵称
	public String uid;					//微博号
	/**
	 * The sample sends isvip, sex, the birth fields and isent as strings, so whoever fills this
	 * bean must parse them into these ints.
	 */
	public int isvip;					//是否是认证用户
	public String introduction;	//简介
	public String name;				//真实姓名
	public int sex;						//1-男，2-女，0-未知
	public int birth_day;
	public int birth_year;
	public int birth_month;
	public String email;
	public String openid;				//用户的openID
	public String country_code;		//国家编码
	public String province_code;		//省份编码
	public String city_code;			//城市编码
	public String verifyinfo;			//认证信息
	/**
	 * The sample has tweetnum as a string but fansnum and idolnum as numbers. All three are long
	 * here.
	 */
	public long tweetnum;			//发表的微博数量
	public long fansnum;			//听众数量
	public long idolnum;					//收听的数量
	public String location;
	public int isent;							//是否是企业认证，0-否，1-是
}
