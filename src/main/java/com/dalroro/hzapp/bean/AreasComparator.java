/*
 * Sorts AreasBean in descending order of isSel for type 1, or of ExbitionNum for any other type.
 */
package com.dalroro.hzapp.bean;

import java.util.Comparator;

public class AreasComparator implements Comparator<AreasBean>
{

    private int comparaType = 1;// 1是选择后;2是数量排序

    public AreasComparator(int comparaType)
    {
	this.comparaType = comparaType;
    }

    public int compare(AreasBean obj1, AreasBean obj2)
    {
	// Gives -1 when obj1's value is larger, 1 when smaller and 0 when equal, so isSel 1 against 0
	// gives -1 and selected areas come first.
	int val = -1;
	if (comparaType == 1)
	{
	    if (obj1.isSel <= obj2.isSel)
		val = obj1.isSel < obj2.isSel ? 1 : 0;
	}
	else
	{
	    if (obj1.ExbitionNum <= obj2.ExbitionNum)
		val = obj1.ExbitionNum < obj2.ExbitionNum ? 1 : 0;
	}
	return val;
    }
}
