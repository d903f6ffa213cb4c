/*
 * Serializable holder for one contact card's six strings, all set by the constructor in parameter
 * order and kept as public fields. No other constructor is declared, so every instance is built
 * with all six values.
 */
package com.dalroro.hzapp.bean;

import java.io.Serializable;

/**
 * 联系名片(联系人)信息
 *
 */
public class ContactBean implements Serializable
{

    private static final long serialVersionUID = -8599993956943231335L;
    public String telnum;
    public String fax;
    public String address;
    public String webSite;
    public String email;
    public String contactName;

    public ContactBean(String telnum, String fax, String address, String webSite, String email, String contactName)
    {
	this.telnum = telnum;
	this.fax = fax;
	this.address = address;
	this.webSite = webSite;
	this.email = email;
	this.contactName = contactName;
    }

}
