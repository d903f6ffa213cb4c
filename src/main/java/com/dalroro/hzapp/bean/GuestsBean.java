/*
 * Serializable guest record kept in public fields, with one derived value for the full-size image.
 */
package com.dalroro.hzapp.bean;

import java.io.Serializable;

public class GuestsBean implements Serializable {

    public String ID;
    public String name;
    public String src;
    public String post;
    public String time;
    public String addr;
    public String keynote;
    private String bigImage;

    public String getBigImage() {
        // Computed on the first call and then cached, so later edits to src are ignored. A null or
        // empty src gives "", otherwise "_thumb" is removed, e.g. "a_thumb.jpg" becomes "a.jpg".
        if (bigImage == null) {
            if (src != null && !src.equals("")) {
                bigImage = src.replace("_thumb", "");
            } else {
                bigImage = "";
            }
        }
        return bigImage;
    }
}
