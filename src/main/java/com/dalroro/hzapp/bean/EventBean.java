/*
 * Serializable event record with public fields, plus an address read through fallbacks and a date
 * range formatted for display.
 */
package com.dalroro.hzapp.bean;

import com.dalroro.android.common.utils.DateFormatUtils;

import java.io.Serializable;
import java.util.List;

public class EventBean implements Serializable
{
    private static final long serialVersionUID = 8026068357779670570L;
    public String ID;
    public String Logo;
    public String Name;
    public String PinYin;
    public String DateStart;
    public String DateEnd;
    public String ActivityRemark;
    public String HostInfo;

    private String ActivityAddress;// 没有则依次取HomeAddress、Address
    private String HomeAddress;
    private String Address;

    public int IsCooperation; // 标签: 1如果是合作伙伴
    public String Created;
    public String WeiboID;

    public int IsFavor;// 收藏
    public int HistoryCount;
    public int NewsCount;
    public String Map;
    public List<ImageContentBean> pictures;
    public List<FilesBean> files;
    public List<GuestsBean> guests;

    public String getActivityAddress()
    {
	// The fallback is written back into ActivityAddress, so later calls return it directly; if all
	// three are empty, the result is whatever null or empty value Address holds.
	if (ActivityAddress == null || ActivityAddress.equals(""))
	{
	    ActivityAddress = HomeAddress;
	}
	if (ActivityAddress == null || ActivityAddress.equals(""))
	{
	    ActivityAddress = Address;
	}
	return ActivityAddress;
    }

    public void setActivityAddress(String address)
    {
	ActivityAddress = address;
    }

    /**
     * 获得时间
     * 
     * @return 返回格式：2013年03月20日 - 20日
     */
    public String getTime()
    {
	String time = DateFormatUtils.formatDateStr(DateStart, "yyyy-MM-dd HH:mm:ss", "yyyy年MM月dd日");
	// The end date contributes only its day of month, appended after the full start date.
	time += DateFormatUtils.formatDateStr(DateEnd, "yyyy-MM-dd HH:mm:ss", " - dd日");
	return time;
    }
}
