/*
 * Shows ExhibitHotBean entries as fixed-size rows, each with an image over a content block holding
 * the name, a formatted date range and the venue. The constructor reads the screen size and row
 * height, and initWH turns them, the dimension resources and the measured font heights into one
 * pair of LayoutParams shared by every inflated row. getView binds each bean, loads its logo
 * through AsyncImageLoader with a placeholder fallback, and forwards whole-row clicks to the
 * listener with code 0. notifyDataSetChanged is suppressed while the notify flag is off.
 */
package com.dalroro.hzapp.view.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalroro.android.common.imageloader.AsyncImageLoader;
import com.dalroro.android.common.utils.DateFormatUtils;
import com.dalroro.android.common.utils.LogCat;
import com.dalroro.android.common.view.OnListItemPartClickListener;
import com.dalroro.hzapp.R;
import com.dalroro.hzapp.bean.ExhibitHotBean;

import java.util.ArrayList;
import java.util.List;

public class IndexAdapter extends BaseAdapter {
	static final String tag = "IndexAdapter";
	/**
	 * Unlike the other adapters, the flag is checked inside notifyDataSetChanged and never reset
	 * there, so notifications stay off until setNotifyDataSetChanged(true) is called.
	 */
	private boolean mNotifyOnChange = true;
	private int screenW, screenH;
	private List<ExhibitHotBean> hotExhibitors;
	private AsyncImageLoader asynLoaderImage;
	private LayoutInflater mInflater;
	private Context mctx;
	/**
	 * Total row height in pixels, split by initWH into the image height and the content height.
	 */
	private int viewH;

	public IndexAdapter(Context ctx, List<ExhibitHotBean> exhibitors, int viewH) {
		this.mctx = ctx;
		this.hotExhibitors = exhibitors;

		if (this.hotExhibitors == null) {
			this.hotExhibitors = new ArrayList<ExhibitHotBean>();
		}
		DisplayMetrics metics = ctx.getResources().getDisplayMetrics();

		this.screenW = metics.widthPixels;
		this.screenH = metics.heightPixels;
		this.viewH = viewH;
		asynLoaderImage = AsyncImageLoader.getInstance(ctx);

		this.mInflater = (LayoutInflater) mctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Must run last because it reads screenW and viewH, which are set above.
		initWH(ctx);
	}

	public int getCount() {
		return hotExhibitors != null && (hotExhibitors.size() >= 1) ? hotExhibitors.size() : 0;
	}

	public Object getItem(int position) {
		return position >= getCount() ? null : hotExhibitors.get(position);
	}

	/**
	 * Anything that is not an ExhibitHotBean throws ClassCastException.
	 */
	public void addItem(Object obj) {
		hotExhibitors.add((ExhibitHotBean) obj);
		notifyDataSetChanged();
	}

	/**
	 * A null or empty list is ignored, and no notification is sent.
	 */
	public void addItems(List<ExhibitHotBean> beanList) {
		if (beanList != null && beanList.size() >= 1) {
			hotExhibitors.addAll(beanList);
			notifyDataSetChanged();
		}
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Does not notify; the caller must call notifyDataSetChanged afterwards.
	 */
	public void clearItems() {
		if (hotExhibitors != null) {
			hotExhibitors.clear();
		}
	}

	@Override
	public void notifyDataSetChanged() {
		if (mNotifyOnChange) {
			super.notifyDataSetChanged();
		} else {
			LogCat.i("not execute notifyDataSetChanged");
		}
	}

	public void setNotifyDataSetChanged(boolean notifyDataSetChanged) {
		this.mNotifyOnChange = notifyDataSetChanged;
	}

	/**
	 * One instance of each is shared by all rows, so a rule added to it affects every row using
	 * it.
	 */
	private RelativeLayout.LayoutParams relativeParams, contentParams;
	private OnListItemPartClickListener onItemPartClick;
	int W;
	int contentH, imageH, paddingTop, btnWidth;
	int maxLines;

	/**
	 * contentH is two large-font lines plus three small-font lines plus padding, and the padding
	 * is quadrupled when the screen is wider than 240 px. Example: lfh 20, sfh 15, padding sum 10,
	 * width 480 gives fontPadding 40 and contentH 40+30+15+40=125; with viewH 400, imageH is 275.
	 * imageH is not clamped, so viewH must exceed contentH to give a positive image height.
	 */
	void initWH(Context context){
		Resources res = context.getResources();
		int pLR = res.getDimensionPixelOffset(R.dimen.index_flow_margin_lr) * 2;
		W = screenW - pLR;
		int H = this.viewH;
		int lfh = fontHeight(res.getDimensionPixelOffset(R.dimen.index_flow_content_title_font));

		int sfh = fontHeight(res.getDimensionPixelOffset(R.dimen.index_flow_content_title_font_small));
		LogCat.w("big font height=" + lfh + " small font height=" + sfh);
		int fontPadding = 0;
		fontPadding += res.getDimensionPixelOffset(R.dimen.index_flow_content_padding);
		fontPadding += res.getDimensionPixelOffset(R.dimen.index_flow_content_title_paddingTB);
		fontPadding += res.getDimensionPixelOffset(R.dimen.index_flow_content_title_small_paddingTB);

		LogCat.e("screenW=" + screenW + " screenH=" + screenH);
		if (screenW > 240) {
			maxLines = 2;
			fontPadding *= 4;
		} else {
			maxLines = 1;
		}
		contentH = lfh * 2 + sfh * 2 + sfh + fontPadding;
		imageH = H - contentH;

		paddingTop = context.getResources().getDimensionPixelOffset(R.dimen.index_flow_content_title_paddingTB);
		LogCat.v(tag, "viewH=" + viewH + " W=" + W + " H=" + H + " contentH=" + contentH + " imageH=" + imageH);
		relativeParams = new RelativeLayout.LayoutParams(W, imageH);
		contentParams = new RelativeLayout.LayoutParams(W, contentH);
	}
	
	/**
	 * Measures a line as ceil(descent - ascent), where ascent is negative. For example, ascent
	 * -18.5 and descent 4.9 give 23.4, which rounds up to 24 px.
	 */
	private int fontHeight(int fontSize){
		Paint paint = new Paint();
		paint.setTextSize(fontSize);
    	Paint.FontMetrics fm = paint.getFontMetrics();
        int h = (int) Math.ceil(fm.descent- fm.ascent);
        return h;
	}
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.index_item, null);
			holder = new ViewHolder();

			holder.hotExhibitItemLayout = (RelativeLayout) convertView.findViewById(R.id.hotExhibitItemLayout);
			holder.imageItem = (ImageView) convertView.findViewById(R.id.imageItem);
			// Adding the same rule again on each inflation sets the same slot, so repeats are
			// harmless.
			relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			holder.imageItem.setLayoutParams(relativeParams);

			holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.contentLayout);
			// The 15 is raw pixels, not dp, so the horizontal padding varies with screen density.
			holder.contentLayout.setPadding(15, paddingTop, 15, 0);
			holder.contentLayout.setLayoutParams(contentParams);
			// The rule is added after setLayoutParams, but the view holds this same object and
			// reads it when it is laid out.
			contentParams.addRule(RelativeLayout.BELOW, R.id.imageItem);
			holder.nameTxt = (TextView) convertView.findViewById(R.id.nameTxt);
			holder.nameTxt.setMaxLines(maxLines);
			holder.pavilionTxt = (TextView) convertView.findViewById(R.id.pavilionTxt);
			holder.pavilionTxt.setVisibility(View.GONE);// 默认不显示展馆号码

			holder.timeTxt = (TextView) convertView.findViewById(R.id.timeTxt);
			holder.timeTxt.setSingleLine();
			holder.addressTxt = (TextView) convertView.findViewById(R.id.addressTxt);
			holder.addressTxt.setMaxLines(maxLines);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if ((hotExhibitors != null) && (hotExhibitors.size() >= 1) && (hotExhibitors.get(position) != null)) {
			final ExhibitHotBean hotExih = hotExhibitors.get(position);
			loadImage(hotExih.Logo, holder.imageItem, null);

			final RelativeLayout layout = holder.hotExhibitItemLayout;
			// setOnItemPartClick must be called before any row is clicked, because the handler
			// calls the listener with no null check.
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemPartClick.onListItemPartClick(layout, hotExih, 0);
				}
			});

			holder.nameTxt.setText(hotExih.getName());

			String oldFormat = "yyyy-MM-dd HH:mm:ss";
			String time = DateFormatUtils.formatDateTime(hotExih.DateStart, hotExih.DateEnd, oldFormat);

			// A null or empty formatted range hides the time row instead of showing a blank line.
			if (TextUtils.isEmpty(time) || time.length() == 0) {
				holder.timeTxt.setVisibility(View.GONE);
			} else {
				holder.timeTxt.setVisibility(View.VISIBLE);
				holder.timeTxt.setText(time);
			}

			String address = hotExih.getVenueName();
			if (TextUtils.isEmpty(address)) {
				holder.addressTxt.setVisibility(View.GONE);
			} else {
				holder.addressTxt.setVisibility(View.VISIBLE);
				holder.addressTxt.setText(address);
			}
		}
		return convertView;
	}

	private static class ViewHolder {
		RelativeLayout hotExhibitItemLayout;
		ImageView imageItem;
		LinearLayout contentLayout;
		TextView nameTxt;
		TextView pavilionTxt;
		TextView timeTxt;
		TextView addressTxt;
	}

	/*******************************************
	 * * 加载缓存图片 *
	 * *****************************************
	 */
	private void loadImage(String imageUrl, final ImageView iamge, final View bar) {
		// The tag is set before the empty check, so a recycled view with no URL no longer matches
		// a pending callback for its previous URL.
		iamge.setTag(imageUrl);
		if (TextUtils.isEmpty(imageUrl)) {
			return;
		}
		Drawable cachedImage = asynLoaderImage.loadDrawable(mctx, imageUrl, new AsyncImageLoader.OnSetImageCallback<Drawable>() {
			@Override
			public void imageLoaded(Drawable result, String imageUrl) {
				ImageView imageViewByTag = iamge;
				// Skipped when the view has since been bound to another URL.
				if (result != null && imageViewByTag != null && imageUrl.equals(imageViewByTag.getTag())) {
					imageViewByTag.setImageDrawable(result);
				}

				if (bar != null) {
					bar.setVisibility(View.GONE);
				}
			}
		});

		// A cached drawable is shown at once; otherwise the fault_photo placeholder stays until
		// the callback supplies the image.
		if (cachedImage != null) {
			if (bar != null) {
				bar.setVisibility(View.GONE);
			}
			if (cachedImage != null) {
				iamge.setImageDrawable(cachedImage);
			}
		} else {
			iamge.setImageResource(R.drawable.fault_photo);
		}
	}

	public void setOnItemPartClick(OnListItemPartClickListener onItemPartClick) {
		this.onItemPartClick = onItemPartClick;
	}
}
