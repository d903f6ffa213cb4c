/*
 * Serializable exhibitor profile whose contact details, image lists and flags are public fields.
 * Name, ExhibitonName and CompanyName are private, and only the name is exposed, through getName.
 */
package com.dalroro.hzapp.bean;

import java.io.Serializable;
import java.util.List;

public class ExhibitorsInforBean implements Serializable
{
    private static final long serialVersionUID = 2996668163384684889L;
    public String ID;// ID
    private String	Name;	// 名称
    public int InTimes;	// 参展次数
    public int TrustPass;	// 诚信通
    public String Contact;	// 联系人
    public String MP; // 手机
    public String Tell; // 联系人电话
    public String Fax; // 传真
    public String Email; // 电子邮箱
    public String Address; // 地址
    public String URL; // 网址
    public String AlibabaID;
    public String SinaWeboID;
    public String Brief; // 如果没有则为空
    public String App;
    public String Booth;
    public int Area;
    public String ExhibitionSetID;
    public String ExhibitionID;
    private String ExhibitonName;
    public int IsFavor; // 1 收藏
    public String Logo;
    public List<ImageContentBean> exhibitionProducts;
    public List<ImageContentBean> hotProducts;
    public List<ImageContentBean> photos;
    public String PinYin;
    public int NewsCount;
    public int IsRecommend;//1 推荐;
    public String Created;
    private String CompanyName;


    /**
     * Returns CompanyName when it is non-null and non-empty, else Name; for example, an empty
     * CompanyName falls back to Name.
     */
    public String getName()
    {
        if(CompanyName!=null&&!CompanyName.equals(""))return CompanyName;
        else
            return Name;
    }

    /**
     * Changes only Name, so getName shows the change only while CompanyName is empty.
     */
    public void setName(String name)
    {
        Name = name;
    }

    @Override
    public String toString()
    {
	// Prints the raw Name rather than getName(), so CompanyName never appears, and of the lists
	// only hotProducts is included.
	return "ExhibitorsInforBean [ID=" + ID + ", Name=" + Name + ", InTimes=" + InTimes + ", TrustPass=" + TrustPass
	        + ", Contact=" + Contact + ", MP=" + MP + ", Tell=" + Tell + ", Fax=" + Fax + ", Email=" + Email
	        + ", Address=" + Address + ", URL=" + URL + ", AlibabaID=" + AlibabaID + ", SinaWeboID=" + SinaWeboID
	        + ", Brief=" + Brief + ", App=" + App + ", Booth=" + Booth + ", Area=" + Area + ", ExhibitionSetID="
	        + ExhibitionSetID + ", ExhibitionID=" + ExhibitionID + ", ExhibitonName=" + ExhibitonName + ", IsFavor="
	        + IsFavor + ", Logo=" + Logo + ", ExhibitionProducts=" + hotProducts + "]";
    }
}
