/*
 * Binds a list of items into a grid layout whose cells hold two TextViews, R.id.itemImage and
 * R.id.itemText. Callers set display flags and selector resources first; getView reads them on
 * every bind, but the selector styling and clickability are applied only when a cell is first
 * inflated, so recycled cells keep the style they were created with. TypesBean items show a logo
 * or name in the image view and a name or Num in the text view, while Integer items are shown as
 * string resource text. Every mutator calls notifyDataSetChanged only while mNotifyOnChange is
 * true, and notifyDataSetChanged sets the flag back to true.
 */
package com.dalroro.hzapp.view.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalroro.android.common.imageloader.AsyncImageLoader;
import com.dalroro.android.common.view.OnListItemPartClickListener;
import com.dalroro.hzapp.R;
import com.dalroro.hzapp.bean.TypesBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GridViewAdapter<T> extends BaseAdapter {

	/**
	 * When false, mutators skip notification, and the flag stays false until notifyDataSetChanged
	 * is called directly.
	 */
	private boolean mNotifyOnChange = true;
	private AsyncImageLoader asyncImageLoader;
	private Context context;
	private List<T> list;
	private int layoutResId;
	private LayoutInflater inflater;

	/**
	 * A null list becomes an empty ArrayList so the mutators never need a null check. A non-null
	 * list is kept by reference, so edits made through the adapter also change the caller's list.
	 */
	public GridViewAdapter(Context context, List<T> list, int layoutResId) {
		this.context = context;
		this.layoutResId = layoutResId;
		this.list = list;

		if (this.list == null) {
			this.list = new ArrayList<T>();
		}

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		asyncImageLoader = AsyncImageLoader.getInstance(context);
	}
	
	public void setImgeShow(boolean isImgeShow) {
		this.isImgeShow = isImgeShow;
	}
	
	/**
	 * 0 loads the item's Logo into the image view's background. Any other value shows the name as
	 * text, and exactly 1 also enables the selectorFont text colour at inflation.
	 */
	public void setShowImageOrText(int imgeOrTxt) {
		this.showImgeOrText = imgeOrTxt;
	}
	
	public void setTextShow(boolean isTextShow) {
		this.isTextShow = isTextShow;
	}
	
	/**
	 * 1 treats Logo as a drawable resource name, and any other value loads it through
	 * AsyncImageLoader.
	 */
	public void setLoadSource(int loadSource) {
		this.loadSource = loadSource;
	}
	
	/**
	 * 0 shows the name in the text view, and any other value shows Num.
	 */
	public void setTextShowContent(int textContent) {
		this.isTextShowContent = textContent;
	}
	
	/**
	 * Values below 1, including the default 0, mean no background is applied; the same applies to
	 * the other three selector setters.
	 */
	public void setSelectorBg(int resid) {
		this.selectorBg = resid;
	}
	
	public void setSelectorFont(int resid) {
		this.selectorFont = resid;
	}
	
	public void setSelectorTxtBg(int resid) {
		this.selectorTxtBg = resid;
	}
	
	public void setSelectorTxtFontBg(int resid) {
		this.selectorTxtFontBg = resid;
	}
	
	/**
	 * Read at inflation for setClickable, and again in getView to decide whether a click listener
	 * is attached.
	 */
	public void setTxtClickable(boolean txtClickable) {
		this.txtClickable = txtClickable;
	}
	
	public void setImgeClickable(boolean imgeClickable) {
		this.imgeClickable = imgeClickable;
	}
	
	/**
	 * The listener receives the clicked view, the TypesBean, and the code 1 for both image and
	 * text clicks.
	 */
	public void setOnItemPartClickListener(OnListItemPartClickListener onItemPartClick){
		this.onItemPartClickListener = onItemPartClick;
	}
	
	

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public T getItem(int position) {
		// A position at or past the end returns null instead of throwing; a negative position
		// reaches List.get and throws IndexOutOfBoundsException.
		return position >= getCount() ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addItem(T obj) {
		list.add(obj);

		if (mNotifyOnChange) {
			notifyDataSetChanged();
		}
	}

	/**
	 * A position at or beyond the count appends. For example, with 3 items and position 5, the
	 * object lands at index 3.
	 */
	public void insertItems(T obj, int position) {
		if (position >= getCount()) {
			addItem(obj);
		} else {
			list.add(position, obj);
		}

		if (mNotifyOnChange) {
			notifyDataSetChanged();
		}
	}

	public void addItems(List<T> beanList) {
		if (beanList != null && beanList.size() >= 1) {

			list.addAll(beanList);

			if (mNotifyOnChange) {
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * A null list is ignored. An empty list aimed past the end is also ignored by addItems,
	 * although the notification below still runs.
	 */
	public void insertItems(List<T> beanList, int position) {
		if (beanList != null) {
			if (position >= getCount()) {
				addItems(beanList);
			} else {
				list.addAll(position, beanList);
			}

			if (mNotifyOnChange) {
				notifyDataSetChanged();
			}
		}
	}

	public void insert(T object, int index) {
		if (index >= getCount()) {
			addItem(object);
		} else {
			list.add(index, object);
		}

		if (mNotifyOnChange) {
			notifyDataSetChanged();
		}
	}

	/**
	 * Removes the first element equal to bean by equals, and still notifies when nothing matched.
	 */
	public void removeItem(T bean) {
		list.remove(bean);

		if (mNotifyOnChange) {
			notifyDataSetChanged();
		}
	}

	/**
	 * For GridViewAdapter<Integer>, a call with an int literal resolves to this index overload,
	 * not to removeItem(T). An out-of-range index throws IndexOutOfBoundsException.
	 */
	public void removeItem(int index) {
		list.remove(index);

		if (mNotifyOnChange) {
			notifyDataSetChanged();
		}
	}

	public void clearItems() {
		if (list != null) {
			list.clear();
		}

		if (mNotifyOnChange) {
			notifyDataSetChanged();
		}
	}

	/**
	 * Collections.sort is stable. A null comparator sorts by natural ordering, which requires T to
	 * be Comparable.
	 */
	public void sort(Comparator<T> comparator) {
		Collections.sort(list, comparator);

		if (mNotifyOnChange) {
			notifyDataSetChanged();
		}
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		mNotifyOnChange = true;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			// Inflating with a null parent means the root's layout_ attributes from XML are not
			// applied.
			convertView = inflater.inflate(layoutResId, null);
			holder = new ViewHolder();
			holder.itemText = (TextView) convertView.findViewById(R.id.itemText);
			// Text styling is decided by isTextShow at inflation time only.
			if (isTextShow) {
				if (selectorTxtBg >= 1) {
					holder.itemText.setBackgroundResource(selectorTxtBg);
				}
				if (selectorTxtFontBg >= 1) {
					ColorStateList csl1 = context.getResources().getColorStateList(selectorTxtFontBg);
					if (csl1 != null) {
						holder.itemText.setTextColor(csl1);
					}
				}
				holder.itemText.setClickable(txtClickable);
			}

			holder.itemImage = (TextView) convertView.findViewById(R.id.itemImage);
			holder.itemImage.setClickable(imgeClickable);

			if (selectorBg >= 1) {
				holder.itemImage.setBackgroundResource(selectorBg);
			}

			// selectorFont is used only when text mode is exactly 1, since in image mode the view
			// carries a background instead.
			if (showImgeOrText == 1 && selectorFont >= 1) {
				ColorStateList csl = context.getResources().getColorStateList(selectorFont);
				if (csl != null) {
					holder.itemImage.setTextColor(csl);
				}
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// For a null item the recycled cell keeps whatever it showed before.
		final T obj = getItem(position);

		if (obj != null) {
			if (obj instanceof TypesBean) {
				final TypesBean tbean = (TypesBean) obj;

				if (isImgeShow) {
					holder.itemImage.setVisibility(View.VISIBLE);
					if (showImgeOrText == 0) {
						// A recycled cell keeps its previous background until the new load
						// replaces it.
						loadImage(tbean.Logo, holder.itemImage, null);
					} else {
						holder.itemImage.setText(tbean.getName());
					}
					// A fresh listener replaces the old one on each bind so the click reports this
					// row's bean, not a recycled row's.
					if (onItemPartClickListener != null && imgeClickable) {
						holder.itemImage.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								onItemPartClickListener.onListItemPartClick(v, tbean, 1);
							}
						});
					}
				} else {
					holder.itemImage.setVisibility(View.GONE);
				}

				if (isTextShow) {
					holder.itemText.setVisibility(View.VISIBLE);
					if (isTextShowContent == 0) {
						holder.itemText.setText(tbean.getName());
					} else {
						holder.itemText.setText(tbean.Num + "");
					}
					if (onItemPartClickListener != null && txtClickable) {
						holder.itemText.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								onItemPartClickListener.onListItemPartClick(v, tbean, 1);
							}
						});
					}
				} else {
					holder.itemText.setVisibility(View.GONE);
				}
			} else if (obj instanceof Integer) {
				// The Integer goes to setText(int), so it must be a string resource id; the text
				// view is always hidden for these items.
				int resid = (Integer) obj;

				if (isImgeShow) {
					holder.itemImage.setVisibility(View.VISIBLE);
					holder.itemImage.setText(resid);
				} else {
					holder.itemImage.setVisibility(View.GONE);
				}
				holder.itemText.setVisibility(View.GONE);
			}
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
	 * Image and text are both shown by default, with the logo loaded asynchronously and the name
	 * as text.
	 */
	private boolean isImgeShow = true;
	private boolean isTextShow = true;
	private int loadSource = 0;
	private int isTextShowContent = 0;
	private int showImgeOrText = 0;
	private int selectorBg;
	private int selectorFont;
	private int selectorTxtBg;
	private int selectorTxtFontBg;
	private boolean txtClickable = false;
	private boolean imgeClickable = false;
	private static class ViewHolder {
		TextView itemImage;
		TextView itemText;
	}

	/*******************************************
	 * * 加载缓存图片 *
	 * *****************************************
	 */
	private void loadImage(String imageUrl, final TextView iamge, final View bar) {
		// loadSource为1时按名称取本地资源
		if(loadSource == 1){
			// With loadSource 1 the value is a drawable resource name. getIdentifier returns 0 when
			// nothing matches, and setBackgroundResource(0) removes the background.
			int resid = context.getResources().getIdentifier(imageUrl, "drawable", "com.dalroro.hzapp");
			iamge.setBackgroundResource(resid);
		}else{
			if (TextUtils.isEmpty(imageUrl)) {
				return;
			}
			if (bar != null) {
				bar.setVisibility(View.VISIBLE);
			}
			
			// The URL tag lets the callback check that this view still shows the same URL; a cell
			// rebound to another URL ignores the late result.
			iamge.setTag(imageUrl);
			// The returned drawable is used here only to hide the progress view; the background is
			// set only inside the callback.
			Drawable cachedImage = asyncImageLoader.loadDrawable(context, imageUrl, new AsyncImageLoader.OnSetImageCallback<Drawable>() {

				@Override
				public void imageLoaded(Drawable bitmap, String imageUrl) {
					TextView imageViewByTag = iamge;
					if (imageViewByTag != null && imageViewByTag.getTag().equals(imageUrl)) {
						if (bitmap != null) {
							imageViewByTag.setBackgroundDrawable(bitmap);
						}

						if (bar != null) {
							bar.setVisibility(View.GONE);
						}
					}
				}
			});
			if (cachedImage != null && bar != null) {
				bar.setVisibility(View.GONE);
			}
		}
	}

	
	/**
	 * While null, getView attaches no click listeners.
	 */
	private OnListItemPartClickListener onItemPartClickListener;
}
