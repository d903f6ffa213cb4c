/*
 * Supplies gallery cells that each show one image from an ImageContentBean's src, with a progress
 * bar visible while the image loads. Items live in one untyped list. getView skips any item that
 * is null or not an ImageContentBean, leaving the recycled cell as it was. The mutators notify
 * after each change unless mNotifyOnChange has been turned off, and any call to
 * notifyDataSetChanged turns it back on.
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
import android.widget.ProgressBar;

import com.dalroro.android.common.imageloader.AsyncImageLoader;
import com.dalroro.hzapp.R;
import com.dalroro.hzapp.bean.ImageContentBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** 继承BaseAdapter 给Gallery的图片资源加载适配器 **/
public class GalleryAdapter extends BaseAdapter {
	/**
	 * The caller's list is stored by reference under an unchecked cast. A null list becomes an
	 * empty one.
	 */
	private List<Object> list;
	private LayoutInflater inflater;
	private Context context;
	private AsyncImageLoader asyncImageLoader;

	public GalleryAdapter(Context context, List<?> list) {
		super();
		this.context = context;
		this.list = (List<Object>) list;
		if (this.list == null) {
			this.list = new ArrayList<Object>();
		}
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		asyncImageLoader = AsyncImageLoader.getInstance(context);
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Positions past the end give null rather than throwing. Negative positions still reach
		// list.get.
		return position >= getCount() ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addItem(Object obj) {
		list.add(obj);
		if (mNotifyOnChange)
			notifyDataSetChanged();
	}

	/** 在集合中根据指定的位置插入一条数据项 **/
	public void insertItems(Object obj, int index) {
		// The append path notifies inside addItem as well.
		if (index >= getCount()) {
			addItem(obj);
		} else {
			list.add(index, obj);
		}
		if (mNotifyOnChange)
			notifyDataSetChanged();
	}

	public void addItems(List<?> beanList) {
		// Null or empty input is ignored and sends no notification.
		if (beanList != null && beanList.size() >= 1) {
			list.addAll(beanList);
			if (mNotifyOnChange)
				notifyDataSetChanged();
		}
	}

	public void insertItems(List<Object> beanList, int index) {
		// Only null is skipped here. An empty list still notifies.
		if (beanList != null) {
			if (index >= getCount()) {
				addItems(beanList);
			} else {
				list.addAll(index, beanList);
			}
			if (mNotifyOnChange)
				notifyDataSetChanged();
		}
	}

	public void insert(Object obj, int index) {
		if (index >= getCount()) {
			addItem(obj);
		} else {
			list.add(index, obj);
		}
		if (mNotifyOnChange)
			notifyDataSetChanged();
	}

	public void removeItem(Object bean) {
		list.remove(bean);
		if (mNotifyOnChange)
			notifyDataSetChanged();
	}

	public void removeItem(int index) {
		list.remove(index);
		if (mNotifyOnChange)
			notifyDataSetChanged();
	}

	public void clearItems() {
		if (list != null)
			list.clear();
		if (mNotifyOnChange)
			notifyDataSetChanged();
	}

	public void sort(Comparator<Object> comparator) {
		Collections.sort(list, comparator);
		if (mNotifyOnChange)
			notifyDataSetChanged();
	}

	/**
	 * Cleared only through setmNotifyOnChange(false), which lets a caller batch changes. The next
	 * notifyDataSetChanged call both refreshes the view and sets it true again. For example: turn
	 * it off, add three items, then call notifyDataSetChanged once.
	 */
	private boolean mNotifyOnChange = true;

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		mNotifyOnChange = true;
	}

	private static class ViewHolder {
		ImageView itemImage;
		ProgressBar bar;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gallery_photo_item, null);
			holder = new ViewHolder();
			holder.itemImage = (ImageView) convertView.findViewById(R.id.image);
			holder.bar = (ProgressBar) convertView.findViewById(R.id.imgBar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A non-image item leaves the recycled cell's previous image and tag in place.
		Object obj = getItem(position);
		if (obj != null && obj instanceof ImageContentBean) {
			ImageContentBean bean = (ImageContentBean) obj;
			loadImage(bean.src, holder.itemImage, holder.bar);
		}
		return convertView;
	}

	public boolean ismNotifyOnChange() {
		return mNotifyOnChange;
	}

	public void setmNotifyOnChange(boolean mNotifyOnChange) {
		this.mNotifyOnChange = mNotifyOnChange;
	}

	/**
	 * Returns the backing list itself, so changes made through it send no notification.
	 */
	public List<?> getListData() {
		return list;
	}

	private void loadImage(String imageUrl, final ImageView imageView,
			final View vbar) {
		if (!TextUtils.isEmpty(imageUrl)) {
			// The bar is shown before the load. It is hidden when a cached drawable comes back or
			// when the matching callback arrives.
			if (vbar != null) {
				vbar.setVisibility(View.VISIBLE);
			}
			imageView.setTag(imageUrl);
			Drawable cachedImage = asyncImageLoader.loadDrawable(context,
					imageUrl, new AsyncImageLoader.OnSetImageCallback<Drawable>() {
						@Override
						public void imageLoaded(Drawable bitmap, String imageUrl) {
							ImageView imageViewByTag = imageView;
							// A result for a URL the view no longer carries is dropped. The bar is
							// then left as the newer bind set it.
							if (imageViewByTag != null
									&& imageUrl.equals(imageViewByTag.getTag())) {
								if (bitmap != null) {
									imageViewByTag.setImageDrawable(bitmap);
								}
								if (vbar != null) {
									vbar.setVisibility(View.GONE);
								}
							}
						}
					});
			// On a cache miss the previous drawable stays visible until the callback replaces it.
			if (cachedImage != null) {
				imageView.setImageDrawable(cachedImage);
				if (vbar != null) {
					vbar.setVisibility(View.GONE);
				}
			}
		} else {
			if (vbar != null) {
				vbar.setVisibility(View.GONE);
			}
			// Clearing the tag makes any pending callback for this view fail the URL match, so it
			// is ignored.
			imageView.setTag(null);
			imageView.setImageResource(R.drawable.fault_photo);
		}
	}
}
