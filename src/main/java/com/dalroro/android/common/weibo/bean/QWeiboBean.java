package com.dalroro.android.common.weibo.bean;

import java.io.Serializable;
import java.util.List;

/**
 *{
    "status": 0,
    "msg": "成功返回",
    "errcode": 0,
    "ret": 0,
    "info":{ 
        "count": "20",                //返回微博的条数
        "mcount": "3",                //需要翻页的微博的条数
        "timestamp": "1231231231",    //翻页的标志
        "hasnext": "0",	
        "info": [
        {
            "image": [                    //图片的列表，依次为小图片、中图片、原图
            "xxxxxxxxxx",
            "xxxxxxxxxx",
            "xxxxxxxxxx"
            ],
            "vidwo": {                    //视频的信息。一般为nil
            "shorturl": "xxxxxxx"
            },
            "music": {                    //音频的信息。一般为nil
            "url": "xxxxxx"
            },
            "geo": "1",       //是否有地理信息。1有，0没有
            "type": 1,         //信息的类型
            "name": "nick",       //你查看的微博的创建者nick
            "head": "xxxxx",               //创建者的头像
            "origtext": "xxxxxxx",    //原创微博的内容（包括@等都会被解析）
            "nick": "nick",
            "location": "广东 深圳",   //地理信息的位置
            "id": xxxxxxxx,                //微博的id
            "text": "来深圳出差。 ",       //微博的内容（包括@等都会被解析）
            "status": "0",                 //微博的状态。0正常，非0表示被删除
            "timestamp": 1339133129,       //微博的创建时间
            "source": {                    //被转播的微博
            "fromurl": "http://t.qq.com/p/t/xxxxx,         //转播微博的内容的url
            "image": [
            "xxxxxxxxxx",
            "xxxxxxxxxx",
            "xxxxxxxxxx"
            ],
            "vidwo": {
            "shorturl": "xxxxxxx"
            },
            "music": {
            "url": "xxxxxx"
            },
            "geo": "1",
            "type": 3,
            "name": "nick",
            "head": "xxxxx",
            "origtext": "xxxxxxx",
            "nick": "nick",
            "location": "浙江 杭州",
            "id": xxxxxxxx,
            "text": "小朋友学习开拖拉机",
            "status": "0",
            "timestamp": 1339133129
            }
        }
        ]
    }
}
 */
public class QWeiboBean implements Serializable{
	
	/**
	 * Fixed serialVersionUIDs keep stored instances readable across compatible field changes. An
	 * incompatible type change still breaks them.
	 */
	private static final long serialVersionUID = -3117770210167593135L;
	/**
	 * Nested beans must stay Serializable, or serialising a post fails.
	 */
	public static class MusicBean implements Serializable{
		private static final long serialVersionUID = 7110588885460347888L;
		public String url;	//音频url
		public String title;//音频题目
		public String author;//音频作者
	}
	public static class VideoBean implements Serializable{
		private static final long serialVersionUID = 5890988193817046922L;
		public String player;		//播放器swf的下载地址
		public String realurl;		//播放flv的下载地址
		public String title;//视频题目
		public String picurl;	//视频图片
		public String shorturl;//视频短地址
	}
	
	public List<String> image;
	/**
	 * The field name matches the JSON key "vidwo".
	 */
	public VideoBean vidwo;			//视频
	public MusicBean music;			//音频
	public int geo;							//是否有地理信息。1有，0没有
	public int type;							//信息的类型
	public String name;					//你查看的微博的创建者nick
	public String head;					//创建者的头像
	public String origtext;			//原创微博的内容（包括@等都会被解析）
	public String nick;
	public String uid;
	public String location;			//地理信息的位置
	/**
	 * This is a string even though the sample shows id as a bare number.
	 */
	public String id;						//微博的id
	public String text;					//微博的内容（包括@等都会被解析）
	public int status;					//微博的状态。0正常，非0表示被删除
	public long timestamp;			//微博的创建的时间
	public String country_code;		//国家编码
	public String province_code;	//省份编码
	public String city_code;			//城市编码
	public int self;								//记录自己 是否发过
	public String fromurl;				//转播微博的内容的url
	
	/**
	 * In the sample, count and mcount sit in the outer info object, not in each post.
	 */
	public long count;			//返回微博的条数
	public long mcount;		//需要翻页的微博的条数
	
	public int isvip;		//是否是认证用户
	/**
	 * This has the same type as the post itself. A retweet nests its original here, and
	 * serialisation writes the whole chain.
	 */
	public QWeiboBean source;	//转播微博
	
	
}
