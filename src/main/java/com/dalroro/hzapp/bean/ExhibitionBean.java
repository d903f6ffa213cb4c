/*
 * Serializable exhibition record, mostly public fields, with getters that fill an empty venue or
 * address from alternate fields, pick a badge type from two flags, and test whether the exhibition
 * is running now.
 */
package com.dalroro.hzapp.bean;

import com.dalroro.android.common.utils.DateFormatUtils;
import com.dalroro.android.common.utils.LogCat;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/*
 * 展会BEAN
 */
public class ExhibitionBean implements Serializable
{

    private static final long serialVersionUID = 6401712426221084686L;
    public String ID;
    public String Logo; // 地址网络资源
    private String Name; // 展会名称
    public String DateStart; // 活动时间起。例:2013-03-12
    public String DateEnd; // 结束时间，例:2013-03-20。如时间为同一天，则开始与结束日期相同
    private String VenueName;
    private String VenuesName;
    private String Address;
    private String HomeAddress;
    public String ExhibitonRemark;// 展会简介
    public String TradeID;
    public String WeiboID;
    public int IsRecommend;// 是否是热点
    public String WeiboTalk; // 最新一条微博内 容
    public boolean hasApply;
    public int IsCooperation;
    public String Created;// 创建时间
    public long ExhibitonSetID; // 按位存储ID
    public String APP; // app资源地址
    public String HostInfo; // 关于主办信息
    public int CompanyNum; // 参展商数量
    public int ActivityNum; // 活动数量
    public int HistoryCount; // 历届回首数量
    public int NewsCount;// 最新数量
    public String Map; // 地图资源地址
    public String FloorPlan;
    public String webstieUrl;
    public List<ImageContentBean> hotRecommend; // 热点推荐
    public List<ImageContentBean> pictures; // 地址网络资源
    public List<FilesBean> files; // 地址网络资源

    public int IsFavor;// 是收藏

    public int whichNum;
    public int area;
    public boolean hasCheckApply;

    public String getVenueName()
    {
	// An empty VenueName takes VenuesName and keeps it for later calls, and getAddress does the
	// same with HomeAddress.
	if (VenueName == null || VenueName.length() == 0)
	{
	    VenueName = VenuesName;
	}
	return VenueName;
    }

    public void setVenueName(String venueName)
    {
	this.VenueName = venueName;
    }

    /**
     * 获得地址
     * 
     * @return
     */
    public String getAddress()
    {
	if (Address == null || Address.length() == 0)
	{
	    Address = HomeAddress;
	}
	return Address;
    }

    public void setAddress(String Address)
    {
	this.Address = Address;
    }

    public String getName()
    {
	return Name;
    }

    /**
     * 更据条件获得图片的类型
     * 
     * @return 返回 <br>
     *         类型为0不显示<br>
     *         类型为1，是上推荐的 <br>
     *         类型为2，是合作伙伴
     * 
     */
    public int getFalgType()
    {
	int type = 0;
	// IsRecommend wins, so with both flags set to 1 the type is 1.
	if (IsRecommend == 1)
	{
	    type = 1;
	}
	else if (IsCooperation == 1)
	{
	    type = 2;
	}
	return type;
    }

    /**
     * 获得URL
     * 
     * @return
     */
    public String getUrl()
    {
	return Logo;
    }

    /**
     * 是否是进行中
     * 
     * @return
     */
    public boolean isConduct()
    {
	boolean flag = false;
	String format = "yyyy-MM-dd HH:mm:ss";
	// The pattern is picked from DateStart's length: a 10-character date-only value is shorter
	// than the 19-character full pattern, so both dates are parsed date-only.
	if (DateStart != null && DateStart.length() < format.length())
	{
	    format = "yyyy-MM-dd";
	}
	LogCat.v("DateStart=" + DateStart + " format=" + format + " endTIme=" + DateEnd);
	Date startDate = DateFormatUtils.formatStrToDate(DateStart, format);
	Date endDate = DateFormatUtils.formatStrToDate(DateEnd, format);
	// Whole days since the start and since the end, at 86,400,000 ms per day and truncated toward
	// zero: a time 10 hours after DateEnd gives eday 0, so the result is true, while 26 hours
	// after gives 1 and false.
	int sday = (int) ((System.currentTimeMillis() - startDate.getTime()) / (1000 * 3600 * 24));
	int eday = (int) ((System.currentTimeMillis() - endDate.getTime()) / (1000 * 3600 * 24));
	if (sday >= 0 && eday <= 0)
	{
	    flag = true;
	}
	return flag;
    }
}
