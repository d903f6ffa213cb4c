/*
 * Serializable image entry with caption and sort key, used as the element type of
 * MessageBean.images; getBigImage derives the full-size path from src.
 */
package com.dalroro.hzapp.bean;

import java.io.Serializable;

public class ImageContentBean implements Serializable {
	private static final long serialVersionUID = 4723761708901382854L;
	public String src;
	public String txt;
	public String sort;
	
	private String bigImage;
	/**
	 * Cached after the first call, and a null or empty src yields "", so toString prints bigImage
	 * as null until this has run once.
	 */
	public String getBigImage(){
		if(bigImage==null) {
			if(src!=null&&!src.equals("")) {
				bigImage=src.replace("_thumb", "");
			} else bigImage="";
		}
		return bigImage;
	}
	@Override
	public String toString() {
		return "ImageContentBean [src=" + src + ", txt=" + txt + ", sort="
				+ sort + ", bigImage=" + bigImage + "]";
	}
}
