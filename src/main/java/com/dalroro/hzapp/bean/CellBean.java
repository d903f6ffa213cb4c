/*
 * Serializable pair of a name and an integer count.
 */
package com.dalroro.hzapp.bean;

import java.io.Serializable;

public class CellBean implements Serializable{
	public String name;
	public int count;
}
