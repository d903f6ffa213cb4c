/*
 * Serializable record of one past exhibition of an exhibitor, with its id, name, start and end
 * strings, and booth location fields, all public.
 */
package com.dalroro.hzapp.bean;

import java.io.Serializable;

/**
 * 展商会历届
 * 
 *
 */
public class ExhibitorRecordsBean implements Serializable
{
    private static final long serialVersionUID = 5998809552890361620L;
    public String ID;
    public String Name;
    public String DateStart;// 展会开始时间;
    public String DateEnd;// 结束时间
    public String Area;// 展位
    public String Booth;// 展馆
    public String VenuesCode;// 展位code

}
