/*
 * Feeds one ListView from either a list of exhibitions or a list of events. The integer dataType
 * picks the list, and every count, lookup, change and row binding touches only the list for the
 * current type. The lists come in through the setters, which replace null with an empty list, and
 * a list must be set before the add, insert, remove and sort methods are used for that type. Each
 * of these methods notifies observers only while mNotifyOnChange is true, and notifyDataSetChanged
 * sets the flag back to true, so clearing the flag batches changes until the next explicit notify.
 * getView inflates one shared row layout and fills name, time and address from whichever bean type
 * is active.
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
import com.dalroro.android.common.utils.DateFormatUtils;
import com.dalroro.hzapp.R;
import com.dalroro.hzapp.bean.EventBean;
import com.dalroro.hzapp.bean.ExhibitionBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ApplyAdapter extends BaseAdapter {

    // 当前展示数据类型
    // 0 未知   1 展会信息  2 活动信息
    private int dataType = 0;
    /**
     * When false, the add, insert, remove, clear and sort methods skip notifying observers. The
     * overridden notifyDataSetChanged sets it back to true, so a caller that clears it must notify
     * once by hand after its batch of changes, and later changes notify again.
     */
    private boolean mNotifyOnChange = true;
    /**
     * Both lists start null and stay null until their setter runs. getCount, getItem and
     * clearItems tolerate null, but the add, insert, remove and sort methods use the list for the
     * current type without a null check.
     */
    private List<ExhibitionBean> exhibitionList;
    private List<EventBean> eventList;
    private Context context;
    private LayoutInflater inflater;
    private AsyncImageLoader asyncImageLoader;
    /**
     * Format string read from resources once, in the constructor, and used only by formatStr.
     */
    private String numStr;
    /**
     * These hold drawable selector resource ids, not colours; getView alternates them by row
     * parity, white on even positions.
     */
    private int bgWhite;
    private int bgGray;
    private Drawable draLeftAddress;
    private Drawable draLeftTime;
    
    public ApplyAdapter(Context context, int dataType){
        this.context = context;
        this.dataType = dataType;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        asyncImageLoader = AsyncImageLoader.getInstance(context);
        numStr = context.getResources().getString(R.string.zhsarea_txt);
        bgWhite = R.drawable.listview_item_white_selector;
        bgGray = R.drawable.listview_item_gray_selector;
        draLeftTime = context.getResources().getDrawable(R.drawable.icon_time);
        // Bounds are set because setCompoundDrawables draws a drawable only at bounds already set
        // on it; without this the icons would not appear. One instance of each icon is shared by
        // every row's TextView.
        draLeftTime.setBounds(0, 0, draLeftTime.getIntrinsicWidth(),
                draLeftTime.getIntrinsicHeight());
        draLeftAddress = context.getResources().getDrawable(R.drawable.icon_map);
        draLeftAddress.setBounds(0, 0, draLeftAddress.getIntrinsicWidth(),
                draLeftAddress.getIntrinsicHeight());
    }
    
    public void setExhibitionList(List<ExhibitionBean> exhibitionList) {
        // Keeps the caller's list object itself, so changes made through this adapter are visible
        // to the caller and the other way round.
        this.exhibitionList = exhibitionList;
        if(this.exhibitionList == null){
            this.exhibitionList = new ArrayList<ExhibitionBean>();
        }
    }

    public void setEventList(List<EventBean> eventList) {
        this.eventList = eventList;
        if(this.eventList == null){
            this.eventList = new ArrayList<EventBean>();
        }
    }

    public void setDataType(int dataType) {
        // Switching type does not notify observers, so call notifyDataSetChanged afterwards to
        // redraw with the other data.
        this.dataType = dataType;
    }

    @Override
    public int getCount() {
        // Any dataType other than 1 or 2, including the default 0, yields an empty list.
        int count = 0;
        if(dataType == 1){
            count = exhibitionList == null ? 0 : exhibitionList.size();
        }else if(dataType ==2){
            count = eventList == null ? 0 : eventList.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        Object obj = null;
        // Positions at or past the count return null, which getView treats as nothing to bind;
        // negative positions are not checked here.
        if(position < getCount()){
            if(dataType == 1){
                obj = exhibitionList.get(position);
            }else if(dataType ==2){
                obj = eventList.get(position);
            }
        }
        return obj;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }
    
    public void addItem(Object obj) {
        // obj is cast to the bean type of the current dataType, so passing the other bean type
        // throws ClassCastException. With dataType 0 nothing is added, but observers are still
        // notified.
        if(dataType == 1){
            exhibitionList.add((ExhibitionBean)obj);
        }else if(dataType ==2){
            eventList.add((EventBean)obj);
        }
        if (mNotifyOnChange)
            notifyDataSetChanged();
    }
    
    /**
     * Inserts the specified object at the specified index in the list.
     * 
     * @param obj The object to insert into the list.
     * @param index The index at which the object must be inserted.
     */
    public void insertItems(Object obj, int index) {
        // An index at or past the end appends through addItem instead of calling List.add with
        // that index, which throws when the index exceeds the size. For example, with 3 items and
        // index 7 the object lands at position 3.
        if(index >= getCount()){
            addItem(obj);
        }else{
            if(dataType == 1){
                exhibitionList.add(index, (ExhibitionBean)obj);
            }else if(dataType ==2){
                eventList.add(index, (EventBean)obj);
            }
        }
        if (mNotifyOnChange)
            notifyDataSetChanged();
    }

    @SuppressWarnings("rawtypes")
    public void addItems(List beanList) {
        // A null or empty list is ignored, and no notification is sent. The raw list is added
        // without checking its elements, so an element of the wrong bean type surfaces later as a
        // ClassCastException when getView casts it.
        if (beanList != null && beanList.size() >= 1) {
            if(dataType == 1){
                exhibitionList.addAll(beanList);
            }else if(dataType ==2){
                eventList.addAll(beanList);
            }
            if (mNotifyOnChange)
                notifyDataSetChanged();// 如果只增加了部分项，但之述的方法会刷新全部，似乎没有问题
        }
    }

    @SuppressWarnings("rawtypes")
    public void insertItems(List beanList, int index) {
        // Unlike addItems, an empty list still takes the insert path and triggers a notification;
        // only null is skipped.
        if(beanList != null){
            if(index >= getCount()){
                addItems(beanList);
            }else{
                if(dataType == 1){
                    exhibitionList.addAll(index, beanList);
                }else if(dataType ==2){
                    eventList.addAll(index, beanList);
                }
            }
            if (mNotifyOnChange)
                notifyDataSetChanged();
        }
    }

    /**
     * Inserts the specified object at the specified index in the array.
     * 
     * @param bean The object to insert into the array.
     * @param index The index at which the object must be inserted.
     */
    public void insert(Object bean, int index) {
        // Both branches go through the single-item methods, which choose between appending and
        // inserting by the same rule.
        if(index >= getCount()){
            addItem(bean);
        }else{
            insertItems(bean, index);
        }
        if (mNotifyOnChange)
            notifyDataSetChanged();
    }

    public void removeItem(Object bean) {
        // Removes the first element equal to bean. If none matches, the list is unchanged but
        // observers are still notified.
        if(dataType == 1){
            exhibitionList.remove(bean);
        }else if(dataType ==2){
            eventList.remove(bean);
        }
        if (mNotifyOnChange)
            notifyDataSetChanged();
    }
    
    public void removeItem(int index) {
        // An int argument picks this overload and removes by position, throwing
        // IndexOutOfBoundsException for a position outside the list; a boxed Integer would pick
        // the Object overload instead.
        if(dataType == 1){
            exhibitionList.remove(index);
        }else if(dataType ==2){
            eventList.remove(index);
        }
        if (mNotifyOnChange)
            notifyDataSetChanged();
    }

    public void clearItems() {
        // Unlike the other changing methods, this checks the current list for null, so it can be
        // called before any list has been set.
        if(dataType == 1 && exhibitionList != null){
            exhibitionList.clear();
        }else if(dataType ==2 && eventList != null){
            eventList.clear();
        }
        if (mNotifyOnChange)
            notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    public void sort(Comparator comparator) {
        // The comparator is raw and must accept the bean type of the current list.
        // Collections.sort is stable, so items it ranks as equal keep their relative order.
        if(dataType == 1){
            Collections.sort(exhibitionList, comparator);
        }else if(dataType ==2){
            Collections.sort(eventList, comparator);
        }
        if (mNotifyOnChange)
            notifyDataSetChanged();
    }
    
    /**
     * <p>
     * Notifies the attached observers that the underlying data has been changed
     * and any View reflecting the data set should refresh itself.
     * </p>
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Resetting the flag after super means any notify, explicit or automatic, turns automatic
        // notification back on for later changes.
        mNotifyOnChange = true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled row already carries its ViewHolder as its tag, so child views are looked up
        // only when a row is first inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.exhibit_listview_item, null);
            viewHolder = new ViewHolder();
            viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.exhiItemLayout);
            // The row's one image, its flag icon, serves as both itemImg and favImg.
            viewHolder.itemImg = (ImageView) convertView.findViewById(R.id.collFlagImg);
            viewHolder.nameTxt = (TextView) convertView.findViewById(R.id.nameTxt);
            viewHolder.timeTxt = (TextView) convertView.findViewById(R.id.timeTxt);
            viewHolder.addressTxt = (TextView) convertView.findViewById(R.id.addressTxt);
            viewHolder.favImg = (ImageView) convertView.findViewById(R.id.collFlagImg);
            // Set once per inflated row, so rebinding a recycled row never changes this image.
            viewHolder.favImg.setImageResource(R.drawable.arrow_white_selector);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Object obj = getItem(position);
        if(obj != null){
            // The background is reapplied on every bind because a recycled row may come from a
            // position of the other parity; for example, position 3 gets the gray selector.
            viewHolder.itemLayout.setBackgroundResource(position % 2 == 0 ? bgWhite : bgGray);
            if (dataType == 1) {
                // The row's flag image is hidden each time a row with an item is bound, for both
                // data types.
                viewHolder.itemImg.setVisibility(View.GONE);
                ExhibitionBean exhibitor = (ExhibitionBean) obj;
                viewHolder.nameTxt.setText(exhibitor.getName());
                String time = DateFormatUtils.formatDate(exhibitor.DateStart, exhibitor.DateEnd,
                        "yyyy-MM-dd HH:mm:ss");
                // Visibility is set both ways because a recycled row keeps whatever state the
                // previous item left. An empty formatted range hides the time line; otherwise the
                // clock icon sits at its left.
                if(TextUtils.isEmpty(time)){
                    viewHolder.timeTxt.setVisibility(View.GONE);
                }else{
                    viewHolder.timeTxt.setVisibility(View.VISIBLE);
                    viewHolder.timeTxt.setText(time);
                    viewHolder.timeTxt
                            .setCompoundDrawables(draLeftTime, null, null, null);
                }
                if(TextUtils.isEmpty(exhibitor.getAddress())){
                    viewHolder.addressTxt.setVisibility(View.GONE);
                }else{
                    viewHolder.addressTxt.setVisibility(View.VISIBLE);
                    viewHolder.addressTxt.setText(exhibitor.getAddress());
                    viewHolder.addressTxt
                            .setCompoundDrawables(draLeftAddress, null, null, null);
                }
            } else if (dataType == 2) {
                // Event rows bind the same three views as exhibition rows, reading the Name field
                // directly and the address through getActivityAddress.
                viewHolder.itemImg.setVisibility(View.GONE);
                EventBean event = (EventBean) obj;
                viewHolder.nameTxt.setText(event.Name);
                String time = DateFormatUtils.formatDate(event.DateStart, event.DateEnd,
                        "yyyy-MM-dd HH:mm:ss");
                if(TextUtils.isEmpty(time)){
                    viewHolder.timeTxt.setVisibility(View.GONE);
                }else{
                    viewHolder.timeTxt.setVisibility(View.VISIBLE);
                    viewHolder.timeTxt.setText(time);
                    viewHolder.timeTxt
                            .setCompoundDrawables(draLeftTime, null, null, null);
                }
                if(TextUtils.isEmpty(event.getActivityAddress())){
                    viewHolder.addressTxt.setVisibility(View.GONE);
                }else{
                    viewHolder.addressTxt.setVisibility(View.VISIBLE);
                    viewHolder.addressTxt.setText(event.getActivityAddress());
                    viewHolder.addressTxt
                            .setCompoundDrawables(draLeftAddress, null, null, null);
                }
            }
        }
        return convertView;
    }

    public String formatStr(Object... object) {
        // Fills numStr's placeholders with the given arguments; too few arguments for its
        // placeholders makes String.format throw MissingFormatArgumentException.
        return String.format(numStr, object);
    }

    /**
     * @return the mNotifyOnChange
     */
    public boolean ismNotifyOnChange() {
        return mNotifyOnChange;
    }

    /**
     * @param mNotifyOnChange the mNotifyOnChange to set
     */
    public void setmNotifyOnChange(boolean mNotifyOnChange) {
        // Set to false before a series of changes to suppress their separate notifications; the
        // next notifyDataSetChanged turns it back on.
        this.mNotifyOnChange = mNotifyOnChange;
    }

    private void loadImage(String imageUrl, final ImageView iamge, final View bar) {
        if(!TextUtils.isEmpty(imageUrl)){
            if(bar != null)bar.setVisibility(View.VISIBLE);
            final ImageView imageView = iamge;
            final View vbar = bar;
            // Tags the ImageView with the URL so the asynchronous callback can check whether the
            // view still belongs to that URL. A recycled view retagged for another image ignores
            // the late result.
            imageView.setTag(imageUrl);
            Drawable cachedImage = asyncImageLoader.loadDrawable(context, imageUrl,
                    new AsyncImageLoader.OnSetImageCallback<Drawable>() {
                        @Override
                        public void imageLoaded(Drawable bitmap, String imageUrl) {
                            ImageView imageViewByTag = imageView;
                            if (imageViewByTag != null && imageViewByTag.getTag().equals(imageUrl)) {
                                if (bitmap != null) {
                                    imageViewByTag.setImageDrawable(bitmap);
                                }
                                if(vbar != null)vbar.setVisibility(View.GONE);
                            }
                        }
                    });
            // A non-null return means the loader had the image at once, so it is shown and the
            // progress view hidden. Otherwise fault_photo stays until the callback replaces it.
            if (cachedImage != null) {
                if(vbar!=null)vbar.setVisibility(View.GONE);
                iamge.setImageDrawable(cachedImage);
            } else {
                iamge.setImageResource(R.drawable.fault_photo);
            }
        }else{
            // An empty URL shows fault_photo and hides the progress view without calling the
            // loader.
            if(bar!=null)bar.setVisibility(View.GONE);
            iamge.setImageResource(R.drawable.fault_photo);
        }
    }
    
    /**
     * Caches a row's child views on the row's tag so getView need not search for them on each
     * bind.
     */
    private static class ViewHolder {
        RelativeLayout itemLayout;
        ImageView itemImg;
        TextView nameTxt;
        TextView timeTxt;
        TextView addressTxt;
        ImageView favImg;
    }

}
