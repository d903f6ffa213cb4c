/*
 * Backs an exhibition list with a mutable list of ExhibitionBean and binds each row to a single
 * inflated item layout. That layout holds two alternative blocks: a larger recommended block
 * (logo, company and activity counts) and a compact block. getView shows one block and hides the
 * other, depending on the bean and the dataType passed to the constructor. Every mutating method
 * notifies the list only while mNotifyOnChange is true, and notifyDataSetChanged always turns that
 * flag back on. The logo is loaded asynchronously, and the URL stored as the ImageView tag keeps a
 * late result from landing on a recycled row.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalroro.android.common.imageloader.AsyncImageLoader;
import com.dalroro.android.common.utils.DateFormatUtils;
import com.dalroro.hzapp.R;
import com.dalroro.hzapp.bean.ExhibitionBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 展会列表
 * 
 */
public class ExhibitionAdapter extends BaseAdapter {
	/**
	 * Never null after construction, because a null argument is replaced by an empty list, so the
	 * mutators below can skip null checks.
	 */
	private List<ExhibitionBean> listData;
	/**
	 * Created empty here; in this class it is only cleared by clearItems and handed out by
	 * getSelectData.
	 */
	private ArrayList<ExhibitionBean> selectData;
	/**
	 * Set to false with setmNotifyOnChange to batch several mutations without redraws. The next
	 * explicit notifyDataSetChanged redraws once and turns notification back on.
	 */
	private boolean mNotifyOnChange = true;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Only the value 1 allows the recommended block in getView; any other value renders every row
	 * in the compact block.
	 */
	private int dataType = 0;
	private AsyncImageLoader asyncImageLoader;//图片加载工具类
	/**
	 * Both colour state lists are applied once, when a row is inflated, because they do not depend
	 * on the item.
	 */
	private ColorStateList blackCsl;// 特殊字变色专用
	private ColorStateList blueCsl;

	public ExhibitionAdapter(List<ExhibitionBean> listData, Context context,
			int dataType) {
		this.listData = listData;
		if (listData == null) {
			this.listData = new ArrayList<ExhibitionBean>();
		}
		selectData = new ArrayList<ExhibitionBean>();
		this.context = context;
		this.dataType = dataType;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		asyncImageLoader = AsyncImageLoader.getInstance(context);
		blackCsl = context.getResources().getColorStateList(
				R.color.text_epexhibitor_selector);// 特殊字变色专用
		blueCsl = context.getResources().getColorStateList(
				R.color.text_font_bule_selector);// 特殊字变色专用
	}

	@Override
	public int getCount() {
		return listData != null ? listData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Positions at or beyond the size yield null rather than an exception, and getView then
		// leaves a reused row as it was. A negative position still reaches List.get.
		return position >= getCount() ? null : listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addItem(ExhibitionBean bean) {
		listData.add(bean);
		if (mNotifyOnChange) {
			notifyDataSetChanged();
		}
	}

	public void addItems(List<ExhibitionBean> beanList) {
		if (beanList != null) {
			listData.addAll(beanList);
			if (mNotifyOnChange) {
				notifyDataSetChanged();
			}
		}
	}

	public void insertItems(List<ExhibitionBean> beanList, int index) {
		if (beanList != null) {
			// An index past the end appends instead of throwing, so insertItems(list, 99) on a
			// 3-item list behaves like addItems.
			if (index >= listData.size()) {
				addItems(beanList);
			} else {
				listData.addAll(index, beanList);
			}
			if (mNotifyOnChange) {
				notifyDataSetChanged();
			}
		}
	}

	public void insert(ExhibitionBean bean, int index) {
		if (index >= listData.size()) {
			listData.add(bean);
		} else {
			listData.add(index, bean);
		}
		if (mNotifyOnChange) {
			notifyDataSetChanged();
		}
	}

	public void removeItem(ExhibitionBean bean) {
		listData.remove(bean);
		if (mNotifyOnChange) {
			notifyDataSetChanged();
		}
	}

	public void removeItem(int index) {
		listData.remove(index);
		if (mNotifyOnChange) {
			notifyDataSetChanged();
		}
	}

	public void clearItems() {
		if (listData != null) {
			listData.clear();
		}
		if (selectData != null) {
			selectData.clear();
		}
		if (mNotifyOnChange) {
			notifyDataSetChanged();
		}
	}

	public void sort(Comparator<ExhibitionBean> comparator) {
		Collections.sort(listData, comparator);
		if (mNotifyOnChange) {
			notifyDataSetChanged();
		}
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Runs after every notification, including ones the caller triggers directly, so a
		// suppression set by setmNotifyOnChange(false) lasts only until the next notify.
		mNotifyOnChange = true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.exhibit_listview_item1,
					null);
			viewHolder = new ViewHolder();
			viewHolder.exhiItemLayout = (RelativeLayout) convertView
					.findViewById(R.id.exhiItemLayout);
			viewHolder.nameTxt = (TextView) convertView
					.findViewById(R.id.nameTxt);
			// Clears any compound drawables the layout declares on the name views.
			viewHolder.nameTxt.setCompoundDrawables(null, null, null, null);
			if (blueCsl != null) {
				viewHolder.nameTxt.setTextColor(blueCsl);
			}
			viewHolder.timeTxt = (TextView) convertView
					.findViewById(R.id.timeTxt);
			viewHolder.addressTxt = (TextView) convertView
					.findViewById(R.id.addressTxt);
			if (blackCsl != null) {
				viewHolder.timeTxt.setTextColor(blackCsl);
				viewHolder.addressTxt.setTextColor(blackCsl);
			}

			viewHolder.collFlagImg = (ImageView) convertView
					.findViewById(R.id.collFlagImg);

			// 列表头部

			viewHolder.headerLayout = (RelativeLayout) convertView
					.findViewById(R.id.headerLayout);
			viewHolder.hNameTxt = (TextView) convertView
					.findViewById(R.id.hNameTxt);
			viewHolder.hNameTxt.setCompoundDrawables(null, null, null, null);
			viewHolder.hImg = (ImageView) convertView.findViewById(R.id.hImg);
			viewHolder.hTimeTxt = (TextView) convertView
					.findViewById(R.id.hTimeTxt);
			viewHolder.hAddressTxt = (TextView) convertView
					.findViewById(R.id.hAddressTxt);
			viewHolder.exhibNumTxt = (TextView) convertView
					.findViewById(R.id.exhibNumTxt);
			viewHolder.sameEvenTxt = (TextView) convertView
					.findViewById(R.id.sameEvenTxt);
			viewHolder.himageFalg = (ImageView) convertView
					.findViewById(R.id.hImageFalg);

			// The holder is stored on the view so that recycled rows skip the findViewById
			// lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Object obj = getItem(position);
		if (obj != null) {
			ExhibitionBean exhibition = (ExhibitionBean) obj;
			// Start and end are merged into one display string; an empty result hides the time
			// view instead of showing a blank line.
			String timeShow = DateFormatUtils.formatDateTime(
					exhibition.DateStart, exhibition.DateEnd,
					"yyyy-MM-dd HH:mm:ss");
			int bgResid;
			// Rows alternate backgrounds: position 0 is white, 1 is gray, 2 is white.
			if (position % 2 == 0) {
				bgResid = R.drawable.listview_item_white_selector;
			} else {
				bgResid = R.drawable.listview_item_gray_selector;
			}
			convertView.setBackgroundResource(bgResid);

			// Both conditions must hold. A bean with IsRecommend 1 in an adapter built with
			// dataType 0 still uses the compact block.
			if (exhibition.IsRecommend == 1 && dataType == 1) {// 推荐展会
				viewHolder.headerLayout.setVisibility(View.VISIBLE);
				viewHolder.exhiItemLayout.setVisibility(View.GONE);
				viewHolder.hNameTxt.setText(exhibition.getName());
				loadImage(exhibition.Logo, viewHolder.hImg, null, position);

				if (TextUtils.isEmpty(timeShow)) {
					viewHolder.hTimeTxt.setVisibility(View.GONE);
				} else {
					viewHolder.hTimeTxt.setVisibility(View.VISIBLE);
					viewHolder.hTimeTxt.setText(timeShow);
				}

				String venueNameStr = exhibition.getVenueName();
				if (TextUtils.isEmpty(venueNameStr)) {
					// A missing venue is replaced with fixed placeholder text, so the address line
					// never renders empty.
					venueNameStr = "地址未确定";
				}
				viewHolder.hAddressTxt.setText(venueNameStr);

				viewHolder.exhibNumTxt.setText("参展商(" + exhibition.CompanyNum
						+ ")");
				viewHolder.sameEvenTxt.setText("同期活动(" + exhibition.ActivityNum
						+ ")");

				int falg = exhibition.getFalgType();
				viewHolder.himageFalg.setVisibility(View.VISIBLE);
				// Flag type 1 shows the recommend icon and 2 shows the cooperation icon; any other
				// value hides the badge. Visibility is reset each time because the row may be
				// reused.
				if (falg == 1) {
					viewHolder.himageFalg.setImageResource(R.drawable.icon_recom);
				} else if (falg == 2) {
					viewHolder.himageFalg
							.setImageResource(R.drawable.icon_cooper);
				} else {
					viewHolder.himageFalg.setVisibility(View.GONE);
				}

			} else {// 模块展会
				viewHolder.headerLayout.setVisibility(View.GONE);
				// Each branch sets both blocks' visibility explicitly, since a recycled view may
				// have last shown the other block.
				viewHolder.exhiItemLayout.setVisibility(View.VISIBLE);
				viewHolder.nameTxt.setText(exhibition.getName());
				if (TextUtils.isEmpty(timeShow)) {
					viewHolder.timeTxt.setVisibility(View.GONE);
				} else {
					viewHolder.timeTxt.setVisibility(View.VISIBLE);
					viewHolder.timeTxt.setText(timeShow);
				}

				String venueNameStr = exhibition.getVenueName();
				if (TextUtils.isEmpty(venueNameStr)) {
					venueNameStr = "地址未确定";
				}
				viewHolder.addressTxt.setText(venueNameStr);

				int falg = exhibition.getFalgType();// 为1、2时显示对应标签，其余隐藏
				viewHolder.collFlagImg.setVisibility(View.VISIBLE);
				if (falg == 1) {
					viewHolder.collFlagImg
							.setImageResource(R.drawable.icon_recom);
				} else if (falg == 2) {
					viewHolder.collFlagImg
							.setImageResource(R.drawable.icon_cooper);
				} else {
					viewHolder.collFlagImg.setVisibility(View.GONE);
				}
			}

		}
		return convertView;
	}

	public boolean ismNotifyOnChange() {
		return mNotifyOnChange;
	}

	/**
	 * Passing false turns off automatic notification until the next notifyDataSetChanged call,
	 * which sets the flag back to true.
	 */
	public void setmNotifyOnChange(boolean mNotifyOnChange) {
		this.mNotifyOnChange = mNotifyOnChange;
	}

	public ArrayList<ExhibitionBean> getSelectData() {
		return selectData;
	}

	public List<ExhibitionBean> getListData() {
		return listData;
	}

	/**
	 * Caches the child views of one inflated row; the fields prefixed with h belong to the
	 * recommended block.
	 */
	private static class ViewHolder {
		ImageView collFlagImg, himageFalg;
		RelativeLayout exhiItemLayout, headerLayout;
		TextView nameTxt, addressTxt, timeTxt, hTimeTxt, hAddressTxt,
				exhibNumTxt, sameEvenTxt;
		ImageView hImg;
		TextView hNameTxt;
	}

	/**
	 * 获取网络图片
	 * 
	 * @param imageUrl
	 *            图片的URL地址
	 * @param iamge
	 *            用于显示图片的ImageView
	 */
	private void loadImage(final String imageUrl, final ImageView iamge,
			final View bar, int position) {
		// bar is an optional progress view; getView always passes null, so only the image handling
		// applies there.
		if (!TextUtils.isEmpty(imageUrl)) {
			if (bar != null) {
				bar.setVisibility(View.VISIBLE);
			}
			// 使用Tag保存，是为了防止图片加载错位.
			iamge.setTag(imageUrl);
			// Returns a cached drawable right away if there is one; otherwise it returns null and
			// delivers the image later through the callback.
			Drawable cacheImage = asyncImageLoader.loadDrawable(context,
					imageUrl, new AsyncImageLoader.OnSetImageCallback<Drawable>() {
						@Override
						public void imageLoaded(Drawable bitmap,
								String mImageUrl) {
							ImageView imageViewByTag = iamge;
							if (imageViewByTag != null
									&& mImageUrl.equals(imageViewByTag.getTag())) {
								if (bitmap != null) {
									imageViewByTag.setImageDrawable(bitmap);
								}
								if (bar != null) {
									bar.setVisibility(View.GONE);
								}
							}
						}
					});
			if (cacheImage != null) {
				if (bar != null) {
					bar.setVisibility(View.GONE);
				}
				iamge.setImageDrawable(cacheImage);
			} else {
				// Until the asynchronous result arrives, the placeholder photo replaces whatever
				// image the reused view last showed.
				iamge.setImageResource(R.drawable.fault_photo);
			}
		} else {
			if (bar != null) {
				bar.setVisibility(View.GONE);
			}
			// Clearing the tag means that no pending load for an earlier URL can match this view
			// any more.
			iamge.setTag(null);
			iamge.setImageResource(R.drawable.fault_photo);
		}
	}
}
