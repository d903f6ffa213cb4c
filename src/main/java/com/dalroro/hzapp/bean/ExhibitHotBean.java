/*
 * Serializable record of a hot booth whose name and venue getters fall back to other fields.
 */
package com.dalroro.hzapp.bean;

import java.io.Serializable;

/**
 * 展位的热点
 * 
 *
 */
public class ExhibitHotBean implements Serializable
{
    private static final long serialVersionUID = 6625421067700301309L;
    public String ID;
    public String Logo;
    private String Name;
    public String DateStart;
    public String DateEnd;
    public String TradeID;
    // 地址
    public String Address;
    private String VenuesName;
    private String VenueName;
    public int IsFavor;
    public int CompanyNum;
    public int ActivityNum;
    public int IsComment;
    
    public boolean hasApply;
    

    public String getVenueName()
    {
	// Fallback order is VenuesName, then Address, and the result is cached in VenueName; getName
	// falls back to VenuesName without caching.
	if (VenueName == null || VenueName.equals(""))
	{
	    VenueName = VenuesName;
	}
	if (VenueName == null || VenueName.equals(""))
	{
	    VenueName = Address;
	}
	return VenueName;
    }

    public String getName()
    {
	if (Name == null || Name.length() == 0)
	    return VenuesName;
	return Name;
    }

    // 是否收藏
    public boolean isFavorite()
    {
        // Only 1 counts as a favorite.
        return IsFavor==1;
    }

}
