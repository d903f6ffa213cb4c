/*
 * Serializable carrier for a list of items, a has-more flag, a total count and named parameters.
 */
package com.dalroro.android.common.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class SerialData implements Serializable{
	private static final long serialVersionUID = -9218774783783143750L;

	public ArrayList<Serializable> dataList;
	
	public boolean hasNext;
	
    public long totalCount;
    
    public HashMap<String, Serializable> paramsMap;
}
