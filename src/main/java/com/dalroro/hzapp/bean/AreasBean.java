/*
 * Serializable city entry whose toString shows the name and count, for example "Name (12)".
 */
package com.dalroro.hzapp.bean;

import java.io.Serializable;

public class AreasBean implements Serializable
{
    private static final long serialVersionUID = 19344765304008083L;
    public String uid;
    public String ID;
    public String CityCode;
    public String CityName;
    /**
     * -1 means unset: getOrder copies typeOrder once, so later changes to typeOrder are not seen
     * unless it was itself -1.
     */
    private int Order = -1;
    public int typeOrder;
    public int ExbitionNum;

    public int getOrder()
    {
	if (Order == -1)
	{
	    Order = typeOrder;
	}
	return Order;
    }
    
    public int isSel=-1;//0 未选中,1 选中,-1为全部

    @Override
    public String toString()
    {
	return CityName + " (" + ExbitionNum + ")";
    }

}
