/*
 * Generic list adapter that shows one text line per row, with an optional secondary text, and lets
 * callers add, insert, remove, clear and sort items in place. Every mutator calls
 * notifyDataSetChanged only while mNotifyOnChange is true. The overridden notifyDataSetChanged
 * sets the flag back on, so a caller can switch it off, make several changes, then notify once.
 * Rows are filled only for TypesBean items when dataType is 0; other items leave the row's text as
 * it was.
 */
package com.dalroro.hzapp.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalroro.android.common.imageloader.AsyncImageLoader;
import com.dalroro.hzapp.R;
import com.dalroro.hzapp.bean.TypesBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * text提示
 */
public class TextAdapter<T> extends BaseAdapter {	
	/**
	 * Kept for the image loader call in loadImage.
	 */
	private Context context;	
	/**
	 * Never null after construction. A null argument is replaced by a new empty ArrayList, while a
	 * non-null one is used directly, so the mutators below change the caller's list.
	 */
	private List<T> list;
	private LayoutInflater inflater; 
	/**
	 * Applied when a row is inflated; changing it later affects only rows inflated afterwards.
	 */
	private int bgSelector; //背景颜色
	private int leftImgSelector; //左边ICON
	/**
	 * A drawable resource id; the default 0 means no background is set on the right view.
	 */
	private int rightImgSelector; //右边ICON
	private int middleViewSelector; //中间资讯颜色
	private AsyncImageLoader asyncImageLoader;
	private int dataType=0; //0表示对应TypesBean类型
	public TextAdapter(Context context, List<T> list,int type) {		
		this.context = context;	
		this.dataType=type;
		this.list = list;		
		if(this.list==null){
			this.list=new ArrayList<T>();
		}
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		asyncImageLoader = AsyncImageLoader.getInstance(context);
		bgSelector=R.color.white;
		leftImgSelector=0;
		middleViewSelector=context.getResources().getColor(R.color.black);
		rightImgSelector=0;
	}
	
	/**
	 * 背景颜色
	 * @param bgSelector
	 */
	public void setBgSelector(int bgSelector) {
		this.bgSelector = bgSelector;
	}

	/**
	 * 左边ICON
	 * @param leftImgSelector
	 */
	public void setLeftImgSelector(int leftImgSelector) {
		this.leftImgSelector = leftImgSelector;
	}

	/**
	 * 中间资讯颜色
	 * @param middleViewSelector
	 */
	public void setMiddleViewSelector(int middleViewSelector) {
		this.middleViewSelector = middleViewSelector;
	}

	/**
	 * 右边ICON
	 * @param rightImgSelector
	 */
	public void setRightImgSelector(int rightImgSelector) {
		this.rightImgSelector = rightImgSelector;
	}

	@Override
	public int getCount() {		
		return list!=null?list.size():0;
	}
	
	@Override
	public T getItem(int position) {		
		// Positions at or past the end yield null rather than throwing.
		return position>=getCount()?null:list.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * 添加资讯对象
     *
     * @param obj T
     */
	public void addItem(T obj){
		list.add(obj);
		/* 更新UI */		
        if(mNotifyOnChange)notifyDataSetChanged();
	}
	
	/**
	 * 插入资讯对象
     *
     * @param obj T
     */
	public void insertItems(T obj,int position){
		// Positions at or past the end append instead of throwing; e.g. position 7 on a 5-item
		// list adds the object at index 5.
		if(position>=getCount()){
			addItem(obj);
		}else{
			list.add(position, obj);
		}
		
        if(mNotifyOnChange)notifyDataSetChanged();
	}
	
	/**
	 * 添加资讯对象列表
     *
     * @param beanList List<T>
     */
	public void addItems(List<T> beanList){
		// A null or empty list returns early without notifying.
		if(beanList==null||beanList.size()<1)return;		
		list.addAll(beanList);		
        if(mNotifyOnChange)notifyDataSetChanged();
	}
	
	/**
	 * 插入资讯对象列表
     *
     * @param beanList List<T>
     */
	public void insertItems(List<T> beanList,int position){
		// Only null is rejected; an empty list still reaches the notify below.
		if(beanList==null)return;
		if(position>=getCount()){
			addItems(beanList);
		}else{
			list.addAll(position, beanList);		
		}
		
        if(mNotifyOnChange)notifyDataSetChanged();
	}
	
	/**
	 * 插入资讯对象
     *
     * @param obj T
     */
	public void insert(T obj,int index){
		// Behaves the same as insertItems with a single object: out-of-range indexes append.
		if(index>=getCount()){
			addItem(obj);
		}else{
			list.add(index, obj);
		}
		
        if(mNotifyOnChange)notifyDataSetChanged();
	}
	
	 /**
     * 移除资讯对象
     *
     * @param bean T
     */
	public void removeItem(T bean){
		// Removes the first element equal to bean. If none matches, the list is unchanged, but
		// observers are still notified while the flag is on.
		list.remove(bean);
        if(mNotifyOnChange)notifyDataSetChanged();
	}
	
	/**
     * 移除资讯对象
     *
     * @param index int
     */
	public void removeItem(int index){
		// Removes by position; an index outside the list throws from List.remove.
		list.remove(index); 
        if(mNotifyOnChange)notifyDataSetChanged();
	}
	
	/**
     * 清除所有资讯对象
     *
     */
	public void clearItems(){
		if(list!=null)list.clear();
        if(mNotifyOnChange)notifyDataSetChanged();
	}
	
	 /**
     * Sorts the items contained in this adapter using the specified
     * comparator.
     *
     * @param comparator The comparator used to sort the objects contained
     *                   in this adapter.
     */
    public void sort(Comparator<T> comparator) {
        // Sorts the backing list in place, so the caller's list is reordered too.
        Collections.sort(list, comparator);
        if (mNotifyOnChange)notifyDataSetChanged();
    }
    
    /**
     * 更新UI
     */
    @Override
	public void notifyDataSetChanged() {
    	super.notifyDataSetChanged();
        // Re-enables notification after every explicit notify, so setmNotifyOnChange(false) lasts
        // only until the next call here.
        mNotifyOnChange = true;
    }
    
    /**
     * 是否更新UI数据
     */
    private boolean mNotifyOnChange = true;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		View view = convertView; 
		ViewHolder holder=null;
        if(view == null){ //加载页面
            view = inflater.inflate(R.layout.list_item_text, null);
            holder=new ViewHolder();
            holder.mainlayout=(RelativeLayout)view.findViewById(R.id.mainlayout);
            holder.mainlayout.setBackgroundResource(bgSelector);
            holder.middleView =  (TextView)view.findViewById(R.id.middleView); //资讯
            //右边Icon
            holder.rightView = (ImageView)view.findViewById(R.id.rightView); 
            // Only ids above 1 are applied, so the default 0 leaves the right view with its layout
            // background.
            if(rightImgSelector>1){
            	holder.rightView.setBackgroundResource(rightImgSelector);
            }
            //右边Text
            holder.childView = (TextView)view.findViewById(R.id.childView);
            // The secondary text starts hidden and is shown per item only when ExpoName is
            // non-empty.
            holder.childView.setVisibility(View.GONE);
            view.setTag(holder);
        }else{
            holder=(ViewHolder)view.getTag();
        }
        
        //读取资讯
        Object obj = getItem(position);
        // Requires dataType 0; with any other type the row keeps whatever text it already had.
        if(obj!=null&&obj instanceof TypesBean&&this.dataType==0){
        	TypesBean bean=(TypesBean)obj;       
            holder.middleView.setText(bean.getName());
            if(TextUtils.isEmpty(bean.ExpoName)){
            	holder.childView.setVisibility(View.GONE);
            }else{
            	 holder.childView.setText(bean.ExpoName);
            	 holder.childView.setVisibility(View.VISIBLE);
            }
           
        }
        
		return view;		
	}
	
	private static class ViewHolder{
		TextView middleView,childView;
		ImageView rightView;
		RelativeLayout mainlayout;
	}

	public boolean ismNotifyOnChange() {
		return mNotifyOnChange;
	}

	/**
	 * Set to false before a batch of mutations to suppress their notifications; the next
	 * notifyDataSetChanged call sets it true again.
	 */
	public void setmNotifyOnChange(boolean mNotifyOnChange) {
		this.mNotifyOnChange = mNotifyOnChange;
	}
	
	/**
	 * 加载图片
	 *
	 * @param imageUrl String
	 * @param image ImageView
	 */
	private void loadImage(String imageUrl, final ImageView image, final View bar) {
		if(TextUtils.isEmpty(imageUrl))return;
		if(bar!=null)bar.setVisibility(View.VISIBLE);
		final ImageView imageView=image;
		final View progressBar = bar;
		// The URL tag lets the callback check that the view has not been rebound to a different
		// URL before it sets the drawable.
		imageView.setTag(imageUrl);
		Drawable cacheImage = asyncImageLoader.loadDrawable(context, imageUrl, new AsyncImageLoader.OnSetImageCallback<Drawable>() {
			@Override
			public void imageLoaded(Drawable imageDrawable,
					String imageUrl) {
				if (imageView != null&&imageView.getTag().equals(imageUrl)) {
					if (imageDrawable != null) {
						imageView.setImageDrawable(imageDrawable);
				    }										
					if (progressBar != null) {
						progressBar.setVisibility(View.GONE);
					}
				} 
			}
		});
		// When loadDrawable returns a drawable directly, the progress view is hidden here rather
		// than in the callback.
		if (cacheImage != null&&progressBar!=null) {
			progressBar.setVisibility(View.GONE);
		}
	}
}
