/*
 * Lists events in a single ListView from one backing list, which the constructor keeps by
 * reference and replaces with an empty list when null. The methods that add, insert, remove, clear
 * or sort change that list and notify observers only while mNotifyOnChange is true. The overridden
 * notifyDataSetChanged resets the flag to true, so turning it off batches changes until the next
 * notify. getView binds a name, a date range and a cooperation icon into a shared row layout,
 * keeping child lookups in a ViewHolder stored on the row's tag.
 */
package com.dalroro.hzapp.view.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalroro.android.common.utils.DateFormatUtils;
import com.dalroro.hzapp.R;
import com.dalroro.hzapp.bean.EventBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EventAdapter extends BaseAdapter{
    // 已选择的项
    private ArrayList<EventBean> selectData;
    private List<EventBean> listData;
    private LayoutInflater mInflater;
    private boolean mNotifyOnChange = true;
    private int bgWhite;
    private int bgGray;
    /**
     * Colour state list applied to the name and time text, so their colour follows the row view's
     * state as defined in the resource.
     */
    private ColorStateList csl;

    public EventAdapter(List<EventBean> data, Context context) {
        this.listData = data;
        if (this.listData == null) {
            this.listData = new ArrayList<EventBean>();
        }
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        bgWhite = R.drawable.listview_item_white_selector;
        bgGray = R.drawable.listview_item_gray_selector;
        csl = context.getResources().getColorStateList(R.color.text_epexhibitor_selector);
    }

    @Override
    public int getCount() {
        return listData == null ? 0 : listData.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end return null, so getView binds nothing; negative positions
        // reach List.get and throw.
        return position >= getCount() ? null : listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void addItem(EventBean bean) {
        listData.add(bean);
        if (mNotifyOnChange)
            notifyDataSetChanged();
    }

    public void addItems(List<EventBean> beanList) {
        // A null list is ignored; an empty one still triggers a notification.
        if (beanList != null) {
            listData.addAll(beanList);
            if (mNotifyOnChange)
                notifyDataSetChanged();
        }
    }

    public void insertItems(List<EventBean> beanList, int index) {
        if(beanList != null){
            // An index at or past the end appends through addItems, avoiding the
            // IndexOutOfBoundsException that List.addAll throws when the index exceeds the size.
            // For example, with 4 items and index 9 the new items start at position 4.
            if (index >= listData.size()) {
                addItems(beanList);
            } else {
                listData.addAll(index, beanList);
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
    public void insert(EventBean bean, int index) {
        // Same rule for a single bean: an index at or past the size appends instead of inserting.
        if (index >= listData.size()) {
            listData.add(bean);
        } else {
            listData.add(index, bean);
        }
        if (mNotifyOnChange)
            notifyDataSetChanged();
    }

    public void removeItem(EventBean bean) {
        // Removes the first element equal to bean; a bean not in the list leaves it unchanged, but
        // observers are still notified.
        listData.remove(bean);
        if (mNotifyOnChange)
            notifyDataSetChanged();
    }

    public void removeItem(int index) {
        listData.remove(index);
        if (mNotifyOnChange)
            notifyDataSetChanged();
    }

    public void clearItems() {
        if (listData != null) {
            listData.clear();
        }
        // The selection list is cleared along with the data, but only when it exists.
        if (selectData != null) {
            selectData.clear();
        }
        if (mNotifyOnChange)
            notifyDataSetChanged();
    }

    public void sort(Comparator<EventBean> comparator) {
        // Sorts the shared list in place, so a caller holding the same list sees the new order.
        Collections.sort(listData, comparator);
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
        // Resetting after super means any notify turns automatic notification back on for later
        // changes.
        mNotifyOnChange = true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.exhibit_listview_item, null);
            viewHolder = new ViewHolder();
            viewHolder.exhiItemLayout = (RelativeLayout)convertView.findViewById(R.id.exhiItemLayout);
            viewHolder.nameTxt = (TextView) convertView.findViewById(R.id.nameTxt);
            viewHolder.timeTxt = (TextView) convertView.findViewById(R.id.timeTxt);
            // Text colour, the hidden address line and the cooperation icon are set only at
            // inflation and carry over when the row is recycled.
            if(csl != null){
                viewHolder.nameTxt.setTextColor(csl);
                viewHolder.timeTxt.setTextColor(csl);
            }
            viewHolder.addressTxt = (TextView) convertView.findViewById(R.id.addressTxt);
            viewHolder.addressTxt.setVisibility(View.GONE);
            viewHolder.collFlagImg = (ImageView) convertView.findViewById(R.id.collFlagImg);
            viewHolder.collFlagImg.setImageResource(R.drawable.icon_cooper);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Object obj = getItem(position);
        if(obj != null){
            EventBean bean = (EventBean)obj;
            // Even positions get the white selector and odd ones the gray; this is reapplied on
            // each bind because a recycled row may come from the other parity.
            viewHolder.exhiItemLayout.setBackgroundResource(position % 2 == 0 ? bgWhite : bgGray);
            viewHolder.nameTxt.setText(bean.Name);
            // Both ends are parsed with the same minute-precision pattern. The start is rendered
            // as year, month and day, and the end adds only a dash and its day, so the line reads
            // as a range within one month.
            String time = DateFormatUtils.formatDateStr(bean.DateStart, 
                    "yyyy-MM-dd HH:mm", "yyyy年MM月dd日");
            time += DateFormatUtils.formatDateStr(bean.DateEnd, 
                    "yyyy-MM-dd HH:mm", "- dd日");
            // Visibility is set both ways because a recycled row keeps the previous item's state.
            if(TextUtils.isEmpty(time)){
                viewHolder.timeTxt.setVisibility(View.GONE);
            }else{
                viewHolder.timeTxt.setVisibility(View.VISIBLE);
                viewHolder.timeTxt.setText(time);
            }
            // Only the value 1 shows the cooperation icon; any other value hides it.
            if(bean.IsCooperation == 1){
                viewHolder.collFlagImg.setVisibility(View.VISIBLE);
            }else{
                viewHolder.collFlagImg.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    private static class ViewHolder {
        RelativeLayout exhiItemLayout;
        TextView nameTxt;
        TextView timeTxt;
        TextView addressTxt;
        ImageView collFlagImg;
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
        this.mNotifyOnChange = mNotifyOnChange;
    }

    public ArrayList<EventBean> getSelectData() {
        // Returns the field itself, not a copy.
        return selectData;
    }
    
    public List<EventBean> getListData() {
        // Returns the live backing list, so changes made through it bypass notification and need a
        // manual notifyDataSetChanged.
        return listData;
    }

}
