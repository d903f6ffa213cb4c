/*
 * Plain user record kept in public fields; unlike most beans in this package it does not implement
 * Serializable.
 */
package com.dalroro.hzapp.bean;

public class UserBean {
	public String ID;
	public String Email;
	public String Pass;
	public String Name;
	public int UserSex;
	public String CompanyName;
	public String CompanyTitle;
    public String photo;
    public String qr;
    public String MP;
	@Override
	public String toString() {
		return "UserBean [ID=" + ID + ", Email=" + Email + ", Pass=" + Pass
				+ ", Name=" + Name + ", UserSex=" + UserSex + ", CompanyName="
				+ CompanyName + ", CompanyTitle=" + CompanyTitle + ", phone=" + MP + ", qr="
				+ qr + "]";
	}
	

}
