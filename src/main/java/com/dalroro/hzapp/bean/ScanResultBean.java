/*
 * Serializable record of one scan result for an exhibition, holding a numeric type code, the
 * scanned text, the user's memo and an image path.
 */
package com.dalroro.hzapp.bean;

import java.io.Serializable;

public class ScanResultBean implements Serializable {
    
    private static final long serialVersionUID = 670766939515664194L;

    public long id;// 主键id
    public String exhId;// 展会ID
    public int type;// 0 名片 ,1 产品 ,2 其他, 3 二维码
    public String sId;// 成功对接的选手Id
    public String url;// 二维码包含的信息
    public String memo;// 备忘录 保存用户自定义输入的内容, 对名片 和 二维码
    public String bitmapPath;// 和二维码包含的信息
    public String otherContent;// 其它二维码内容
    
    public String dateTime;

    @Override
    public String toString() {
        return "ScanResultBean [id=" + id + ", exhId=" + exhId + ", type="
                + type + ", sId=" + sId + ", url=" + url + ", memo=" + memo
                + ", bitmapPath=" + bitmapPath + ", otherContent="
                + otherContent + "]";
    }

    
    
}
