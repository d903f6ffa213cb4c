/*
 * Serializable category entry with an optional nested subTypes list. Its display name falls back
 * from Name to TradeName and its order from Order to typeOrder; toString and both icon helpers are
 * built on getName(). Static factories build fixed entries for the not-logged-in menu.
 */
package com.dalroro.hzapp.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class TypesBean implements Serializable{
	private static final long serialVersionUID = 1615044598244109042L;

	public String Logo;
	public String ExpoName;
	public String ID;
	public String RecommendExpo;
	private String Name;
	private String TradeName;
	public int Num;
	/**
	 * -1 means unset; getOrder then takes typeOrder instead.
	 */
	private int Order = -1;
	/**
	 * TypesComparator with type 1 sorts isSel from high to low, so entries left at -1 come after
	 * those set to 0 or 1.
	 */
	public int isSel = -1;

	public ArrayList<TypesBean> subTypes;
	
	public long rid;
 
	//行业集合关联
	public String uid;
	public int type;//1 为热门展会推荐
	public int typeOrder;//热门展会为大类, 行业为小类 1 ~ 第一位(位置 1),0 最后一位,
	public int hasFollow;//是否关注过
    public String logo;
    
	public String getName(){

		// The fallback is written into Name, so after the first call a later change to TradeName
		// is ignored; e.g. Name null and TradeName "Food" returns "Food" from then on.
		if(Name == null || Name.equals("")) Name = TradeName;
		if(Name==null) Name = "";
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public int  getOrder(){
		// Copies typeOrder only while Order is still -1; if typeOrder is also -1 the copy is tried
		// again on each call.
		if(Order==-1) Order = typeOrder;
		return Order;
	}


	@Override
	public String toString() {
		// An empty ID or "-1" shows only the name; otherwise a positive Num is appended, so name
		// "A" with Num 3 gives "A (3)" and Num 0 gives "A".
		return (TextUtils.isEmpty(ID)||ID.equals("-1"))? getName():getName() +(Num <= 0 ? "" : " ("+Num+")");
	}
	public static ArrayList<TypesBean> getNotLoginTypesBean(){
		// Builds a new three-entry list on each call: the hot entry with Order 1, then two fixed
		// entries with Order 2, told apart by their string IDs.
		ArrayList<TypesBean> list = new ArrayList<TypesBean>();
		 //添加
        list.add(TypesBean.getHotTypeBean());
        //添加
        TypesBean llbean = new TypesBean();
        llbean.Name = "按行业浏览展会";
        llbean.ID = "type_industry_exhibition";
        llbean.Order = 2;
        list.add(llbean);
        //添加
        TypesBean cibean = new TypesBean();
        cibean.Name = "设置我关注的行业";
        cibean.ID = "type_concern_industry";
        cibean.Order = 2;
        list.add(cibean);
        return list;
	}
	
	public static TypesBean getHotTypeBean(){
		TypesBean bean = new TypesBean();
		// Sets TradeName rather than Name, so its label reaches callers through the getName()
		// fallback.
		bean.TradeName = "热门展会推荐";
        bean.ID = "type_hot_exhibition";
        bean.Order = 1;
        return bean;
	}

    public String getUNSelectDefaultTradeIcon() {
        String tradeName = getName();

        // Chooses an icon resource name from the first two characters of getName(); an empty or
        // unmatched name gets the same "zh" icon as the last prefix.
        return tradeName.startsWith("消费") ? "trade_item_xf_unsel"
                : tradeName.startsWith("工业") ? "trade_item_gy_unsel"
                : tradeName.startsWith("原材") ? "trade_item_ycl_unsel"
                : tradeName.startsWith("服务") ? "trade_item_fw_unsel"
                : tradeName.startsWith("综合") ? "trade_item_zh_unsel"
                : "trade_item_zh_unsel";// ...其它
    }

    public String getSelectDefaultTradeIcon() {

        String tradeName = getName();

        // Same prefix table as getUNSelectDefaultTradeIcon with the "_sel" suffix; the two must be
        // changed together.
        return tradeName.startsWith("消费") ? "trade_item_xf_sel"
                : tradeName.startsWith("工业") ? "trade_item_gy_sel"
                : tradeName.startsWith("原材") ? "trade_item_ycl_sel"
                : tradeName.startsWith("服务") ? "trade_item_fw_sel"
                : tradeName.startsWith("综合") ? "trade_item_zh_sel"
                : "trade_item_zh_sel";// ...其它
    }

}
