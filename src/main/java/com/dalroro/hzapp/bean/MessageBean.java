/*
 * Serializable news message carrying its images and owner, with helpers that build the detail link
 * from ID and reformat the creation timestamp for display.
 */
package com.dalroro.hzapp.bean;

import com.dalroro.android.common.utils.DateFormatUtils;

import java.io.Serializable;
import java.util.List;

public class MessageBean implements Serializable {
	private static final long serialVersionUID = 9173729983283234090L;
	public String ID,Title,Type;
	public String Content;
	public List<ImageContentBean> images;
	public String BelongID;
	public String BelongName;
	public int BelongType;
	public String Created;

	public int IsFavor;
	private String Url;
	
	public String getDetailUrl() {
		return "http://app.expo.example/api/getNewsByID/" + ID;
	}
	
	public String getCreatedTime(){
		// Created is parsed with the date-and-time pattern and rewritten with year, month and day
		// only, dropping the time of day.
		return DateFormatUtils.formatDateStr(Created, "yyyy-MM-dd HH:mm:ss", "yyyy年MM月dd日");
	}

	public String getUrl(){
		// Builds the link from ID only when Url is null or empty and stores it, so a non-empty Url
		// already in the field is returned unchanged; the built value equals getDetailUrl().
		if(Url==null || Url.equals("")) {
			Url = "http://app.expo.example/api/getNewsByID/" + ID;
		}
		return Url;
	}
	
}
