/*
 * Serializable named option with a count; toString prints Name "A" with Num 5 as "A (5)", and also
 * shows a Num of 0.
 */
package com.dalroro.hzapp.bean;

import java.io.Serializable;

public class TimesBean implements Serializable {
	private static final long serialVersionUID = 1960205799922062010L;
	
	 public String Value;
	 public String Name;
	 public int Num;
	 public int order_seq;
	 
	 
	@Override
	public String toString() {
		return Name+" ("+Num+")";
	}
}
