/*
 * Sorts TypesBean entries from high to low, by isSel when built with 1 and by Num for any other
 * value.
 */
package com.dalroro.hzapp.bean;

import java.util.Comparator;

public class TypesComparator implements Comparator<TypesBean> {

	private int comparaType = 1;
	
	public TypesComparator(int comparaType){
		this.comparaType = comparaType;
	}
	
	@Override
	public int compare(TypesBean obj1, TypesBean obj2) {
		int tmp = -1;
		 if(comparaType==1){
			// Returns -1 when obj1 holds the larger value, so larger values come first; equal
			// values return 0.
			tmp = obj1.isSel <= obj2.isSel ?(obj1.isSel < obj2.isSel?1:0):-1;
		 } else{
			tmp = obj1.Num <= obj2.Num ?(obj1.Num < obj2.Num?1:0):-1;
		 }
		return tmp;
	}

}
