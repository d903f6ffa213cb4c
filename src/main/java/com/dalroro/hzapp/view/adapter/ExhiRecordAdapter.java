/*
 * Shows an exhibitor's exhibition history as a ListView with one header row followed by one row
 * per record. The header's avatar URL, name and count come from setters and are read whenever row
 * 0 is bound, while record rows map row position p to list index p - 1. getView builds the header
 * from one layout and record rows from another, fills them through a HolderView, and loads the
 * avatar through a shared AsyncImageLoader whose callback sets the image once it arrives. addItems
 * and clearItems always notify observers, with no flag to suppress it.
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
import android.widget.TextView;

import com.dalroro.android.common.imageloader.AsyncImageLoader;
import com.dalroro.android.common.utils.DateFormatUtils;
import com.dalroro.hzapp.R;
import com.dalroro.hzapp.bean.ExhibitorRecordsBean;

import java.util.ArrayList;
import java.util.List;

public class ExhiRecordAdapter extends BaseAdapter {

    /**
     * Drawable selector resource ids used as row backgrounds.
     */
    int whiteBg = R.drawable.listview_item_white_selector;
    int grayBg = R.drawable.listview_item_gray_selector;
    private Context context;
    private LayoutInflater mInflater;
    private List<ExhibitorRecordsBean> list;
    /**
     * Header data. Setting these fields does not notify observers, so a header already on screen
     * shows new values only after the list refreshes.
     */
    private String hImgeUrl;
    private String hName;
    private String hNum;
    private AsyncImageLoader asynLoaderImage;

    public ExhiRecordAdapter(Context contxt, List<ExhibitorRecordsBean> list) {
        context = contxt;
        this.list = list;
        if(this.list == null){
            this.list = new ArrayList<ExhibitorRecordsBean>();
        }
        mInflater = LayoutInflater.from(contxt);
        asynLoaderImage = AsyncImageLoader.getInstance(contxt);
    }

    @Override
    public int getCount() {
        // The extra row is the header. An empty list gives zero rows, so no header is drawn
        // either; for example, 3 records give 4 rows.
        return ((list != null && list.size() > 0) ? list.size() + 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        // Takes a record index, not a row position. With 3 records the count is 4, so indexes 0 to
        // 2 return records and 3 returns null; getView calls it with position - 1 to skip the
        // header.
        return (position < getCount() - 1 && list != null ? list.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void addItems(List<ExhibitorRecordsBean> beanList) {
        // A null list is ignored; an empty one still triggers a redraw.
        if(beanList != null){
            list.addAll(beanList);
            notifyDataSetChanged();
        }
    }
    
    public void clearItems(){
        if(list != null){
            list.clear();
        }
        notifyDataSetChanged();
    }

    public void sethImgeUrl(String hImgeUrl) {
        this.hImgeUrl = hImgeUrl;
    }

    public void sethName(String hName) {
        this.hName = hName;
    }

    public void sethNum(String hNum) {
        this.hNum = hNum;
    }

    @Override
    public View getView(int position, View cView, ViewGroup parent) {
        // Row 0 is always the header, and it exists only while the list is non-empty, since
        // otherwise getCount is zero.
        if (position == 0) {
            final HolderView holder;
            if (cView != null && cView.getId() == R.layout.enterprise_exhib_record_item) {
                holder = (HolderView) cView.getTag();
            } else {
                // The header layout gets a white background and its holder is stored as the tag.
                cView = mInflater.inflate(R.layout.enterprise_exhib_record_item_header, null);
                holder = new HolderView();
                holder.enHRAvatar = (ImageView)cView.findViewById(R.id.enHRAvatar);
                holder.enHRName = (TextView)cView.findViewById(R.id.enHRName);
                holder.enHRNum = (TextView)cView.findViewById(R.id.enHRNum);
                cView.setBackgroundResource(whiteBg);
                cView.setTag(holder);
            }
            // No progress view is passed, and default_photo serves as the placeholder while the
            // avatar loads or when the URL is empty.
            loadImage(hImgeUrl, holder.enHRAvatar, null, R.drawable.default_photo);
            if(TextUtils.isEmpty(hName)){
                holder.enHRName.setVisibility(View.GONE);
            }else{
                holder.enHRName.setVisibility(View.VISIBLE);
                holder.enHRName.setText(hName);
            }
            // An empty count hides the line; otherwise the count is embedded in a fixed sentence.
            if(TextUtils.isEmpty(hNum)){
                holder.enHRNum.setVisibility(View.GONE);
            }else{
                holder.enHRNum.setVisibility(View.VISIBLE);
                holder.enHRNum.setText("共参加了"+hNum+"场展会");
            }
        } else {
            final HolderView holder;
            if (cView != null && cView.getId() == R.layout.enterprise_exhib_record_item_header) {
                holder = (HolderView) cView.getTag();
            } else {
                // Record rows use the item layout, with the background set at inflation: gray on
                // even positions, white on odd ones.
                cView = mInflater.inflate(R.layout.enterprise_exhib_record_item, null);
                holder = new HolderView();
                holder.exhibitorNameTxt = (TextView)cView.findViewById(R.id.exhibitorNameTxt);
                holder.exhibitorTimeTxt = (TextView)cView.findViewById(R.id.exhibitorTimeTxt);
                holder.exhibitorSNTxt = (TextView)cView.findViewById(R.id.exhibitorSNTxt);
                holder.exhibitorAreaTxt = (TextView)cView.findViewById(R.id.exhibitorAreaTxt);
                cView.setBackgroundResource((position % 2 == 0 ? grayBg : whiteBg));
                cView.setTag(holder);
            }
            // Subtracting one skips the header row, so row 1 shows record 0.
            Object obj = getItem(position - 1);
            if(obj != null || obj instanceof ExhibitorRecordsBean){
                ExhibitorRecordsBean ebean = (ExhibitorRecordsBean)obj;
                holder.exhibitorNameTxt.setText(ebean.Name);
                String time = DateFormatUtils.formatDateTime(ebean.DateStart, 
                        ebean.DateEnd, "yyyy-MM-dd HH:mm:ss");
                holder.exhibitorTimeTxt.setText(time);
                // Venue comes first and booth second, separated by three spaces only when a venue
                // is present. With only a booth the text is just the booth label, and with neither
                // the line is hidden.
                String areaTmp = "";
                if(!TextUtils.isEmpty(ebean.VenuesCode)){
                    areaTmp = "展馆:"+ebean.VenuesCode+"   ";
                }
                if(!TextUtils.isEmpty(ebean.Booth)){
                    areaTmp += "展位号:"+ebean.Booth;
                }
                if(!TextUtils.isEmpty(areaTmp)){
                    holder.exhibitorSNTxt.setText(areaTmp);
                    holder.exhibitorSNTxt.setVisibility(View.VISIBLE);
                }else{
                    holder.exhibitorSNTxt.setVisibility(View.GONE);
                }
                // An empty area hides its line; otherwise the area follows a fixed label.
                if(TextUtils.isEmpty(ebean.Area)){
                    holder.exhibitorAreaTxt.setVisibility(View.GONE);
                }else{
                    holder.exhibitorAreaTxt.setVisibility(View.VISIBLE);
                    holder.exhibitorAreaTxt.setText("展位面积:"+ebean.Area);
                }
            }
        }
        return cView;
    }

    /**
     * One holder type serves both layouts: header rows fill only the first three fields and record
     * rows only the last four, leaving the rest null.
     */
    private static class HolderView{
        ImageView enHRAvatar;
        TextView enHRName;
        TextView enHRNum;
        TextView exhibitorNameTxt;
        TextView exhibitorTimeTxt;
        TextView exhibitorSNTxt;
        TextView exhibitorAreaTxt;
    }

    public void loadImage(String imageUrl, final ImageView imgView, 
            final View bar, int defImgResId) {
        // A resource id of zero or less falls back to fault_photo.
        if (defImgResId <= 0) {
            defImgResId = R.drawable.fault_photo;
        }
        if(!TextUtils.isEmpty(imageUrl)){
            final ImageView imageView = imgView;
            final View vbar = bar;
            imageView.setTag(imageUrl);
            Drawable cachedImage = asynLoaderImage.loadDrawable(context, imageUrl,
                    new AsyncImageLoader.OnSetImageCallback<Drawable>() {
                        @Override
                        public void imageLoaded(Drawable result,
                                String imageUrl) {
                            ImageView imageViewByTag = imageView;
                            // Any non-null result is set on this ImageView, and the progress view,
                            // if given, is hidden whether or not the load returned an image.
                            if (result != null && imageViewByTag != null) {
                                imageViewByTag.setImageDrawable(result);
                            }
                            if(vbar!=null)vbar.setVisibility(View.GONE);
                        }
                    });
            // An image the loader returns at once is shown immediately; otherwise the placeholder
            // stays until the callback fires.
            if (cachedImage != null) {
                if(vbar!=null)vbar.setVisibility(View.GONE);
                if (cachedImage != null) {
                    imageView.setImageDrawable(cachedImage);
                }
            } else {
                imageView.setImageResource(defImgResId);
            }
        }else{
            // An empty URL shows the placeholder without calling the loader.
            imgView.setImageResource(defImgResId);
            if(bar!=null)bar.setVisibility(View.GONE);
        }
    }
    
}
