/*
 * Serializable attachment record holding a name and a url.
 */
package com.dalroro.hzapp.bean;

import java.io.Serializable;

/**
 * 附件
 */
public class FilesBean implements Serializable
{

    private static final long serialVersionUID = 6397816151782533930L;
    public String name;
    public String url;
}
