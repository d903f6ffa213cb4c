/*
 * Serializable note record whose fields share names with TB_NOTEPAD columns; isOpen has no column
 * there.
 */
package com.dalroro.hzapp.bean;

import java.io.Serializable;

public class NotepadBean implements Serializable {
	private static final long serialVersionUID = -7365424277157601573L;
	
	public long nid;
	public String title;
	public int type;//0 已来展会,1 展会，2 行业日志
	public String sid;
	public String crdate;
	public String note;
	public String booth;
	
	public boolean isOpen;//只针 已过期的展会是否可编辑
}
