/*
 * Generic list adapter that shows one text line per row, with alternating row backgrounds and a
 * configurable text gravity. It keeps add, insert, remove, clear and sort operations on the
 * backing list. Mutators notify observers only while mNotifyOnChange is true, and
 * notifyDataSetChanged sets the flag back to true. getView shows AreasBean and TimesBean items
 * through toString and String items directly, and hides the right icon for strings.
 */
package com.dalroro.hzapp.view.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalroro.hzapp.R;
import com.dalroro.hzapp.bean.AreasBean;
import com.dalroro.hzapp.bean.TimesBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 文本自定义居中方式并且显示字符实体类型也是自定义
 * 
 * 
 */
public class TextSimpleAdapter<T> extends BaseAdapter {
	private Context context;
	private List<T> list;
	private LayoutInflater inflater;
	/**
	 * Applied to the text view only when a row is inflated, so setGravity affects only rows
	 * created after the call.
	 */
	private int gravity = Gravity.LEFT; // 居中对齐方式
	/**
	 * Background resources for even and odd rows respectively.
	 */
	private int bgWhite; // 白背景颜色
	private int bgGray; // 灰背景颜色

	public TextSimpleAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
		if (this.list == null) {
			this.list = new ArrayList<T>();
		}
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 设置默认背景色
		bgWhite = R.color.white;
		bgGray = R.color.light_gray;
	}

	/**
	 * 设置背景颜色
	 * 
	 * @param bgWhite
	 *            背景白
	 * @param bgGray
	 *            背景灰 <=0则不置
	 */
	public void setSelectorBg(int bgWhite, int bgGray) {
		// Values of 0 or less count as unset. For example, setSelectorBg(5, 0) uses 5 for both
		// rows, and two unset values make both rows white.
		if (bgWhite <= 0 && bgGray <= 0) {
			// 都不置
			this.bgGray = R.color.white;
			this.bgWhite = R.color.white;
		} else if (bgWhite >= 1 && bgGray <= 0) {
			this.bgGray = bgWhite;
			this.bgWhite = bgWhite;
		} else if (bgWhite <= 0 && bgGray >= 1) {
			this.bgGray = bgGray;
			this.bgWhite = bgGray;
		} else {
			this.bgWhite = bgWhite;
			this.bgGray = bgGray;
		}
	}

	/**
	 * 控件对象居中方式
	 * 
	 * @param gravity
	 */
	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public T getItem(int position) {
		// Positions at or past the end yield null rather than throwing.
		return position >= getCount() ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 添加资讯对象
	 * 
	 * @param obj
	 *            T
	 */
	public void addItem(T obj) {
		list.add(obj);
		/* 更新UI */
		if (mNotifyOnChange)
			notifyDataSetChanged();
	}

	/**
	 * 插入资讯对象
	 * 
	 * @param obj
	 *            T
	 */
	public void insertItems(T obj, int position) {
		// Positions at or past the end append; e.g. position 9 on a 4-item list adds the object at
		// index 4.
		if (position >= getCount()) {
			addItem(obj);
		} else {
			list.add(position, obj);
		}

		if (mNotifyOnChange)
			notifyDataSetChanged();
	}

	/**
	 * 添加资讯对象列表
	 * 
	 * @param beanList
	 *            List<T>
	 */
	public void addItems(List<T> beanList) {
		// Null or empty input returns early without notifying.
		if (beanList == null || beanList.size() < 1)
			return;
		list.addAll(beanList);
		if (mNotifyOnChange)
			notifyDataSetChanged();
	}

	/**
	 * 插入资讯对象列表
	 * 
	 * @param beanList
	 *            List<T>
	 */
	public void insertItems(List<T> beanList, int position) {
		if (beanList == null)
			return;
		// Only null input is rejected; an empty list still reaches the notify below.
		if (position >= getCount()) {
			addItems(beanList);
		} else {
			list.addAll(position, beanList);
		}

		if (mNotifyOnChange)
			notifyDataSetChanged();
	}

	/**
	 * 插入资讯对象
	 * 
	 * @param obj
	 *            T
	 */
	public void insert(T obj, int index) {
		if (index >= getCount()) {
			addItem(obj);
		} else {
			list.add(index, obj);
		}

		if (mNotifyOnChange)
			notifyDataSetChanged();
	}

	/**
	 * 移除资讯对象
	 * 
	 * @param bean
	 *            T
	 */
	public void removeItem(T bean) {
		// Removes the first equal element; observers are notified even when nothing matched.
		list.remove(bean);
		if (mNotifyOnChange)
			notifyDataSetChanged();
	}

	/**
	 * 移除资讯对象
	 * 
	 * @param index
	 *            int
	 */
	public void removeItem(int index) {
		list.remove(index);
		if (mNotifyOnChange)
			notifyDataSetChanged();
	}

	/**
	 * 清除所有资讯对象
	 * 
	 */
	public void clearItems() {
		if (list != null)
			list.clear();
		if (mNotifyOnChange)
			notifyDataSetChanged();
	}

	/**
	 * Sorts the items contained in this adapter using the specified comparator.
	 * 
	 * @param comparator
	 *            The comparator used to sort the objects contained in this
	 *            adapter.
	 */
	public void sort(Comparator<T> comparator) {
		// Sorts the caller's list in place, because the constructor keeps the given list rather
		// than a copy.
		Collections.sort(list, comparator);
		if (mNotifyOnChange)
			notifyDataSetChanged();
	}

	/**
	 * 更新UI
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Turning the flag back on here ends any batch started with setmNotifyOnChange(false).
		mNotifyOnChange = true;
	}

	/**
	 * 是否更新UI数据
	 */
	private boolean mNotifyOnChange = true;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder = null;
		 if (view == null) { // 加载页面
			view = inflater.inflate(R.layout.list_item_text2, null);
			holder = new ViewHolder();
			holder.mainlayout = (RelativeLayout) view
					.findViewById(R.id.mainlayout);
			// 内容显示
			holder.textView = (TextView) view.findViewById(R.id.txtitem);
			// The text view's own background is cleared so that the per-position row background
			// shows through.
			holder.textView.setBackgroundResource(android.R.color.transparent);
			holder.textView.setGravity(gravity);

			// 右边Icon
			holder.rightView = (ImageView) view.findViewById(R.id.rightView);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// 读取对象
		Object obj = getItem(position);
		// Background is chosen by parity: position 0 uses bgWhite and position 1 uses bgGray.
		if (obj != null) {
			holder.mainlayout
					.setBackgroundResource(position % 2 == 0 ? bgWhite : bgGray);
			if (obj instanceof AreasBean) {
				holder.textView.setText(((AreasBean) obj).toString());
			} else if (obj instanceof TimesBean) {
				holder.textView.setText(((TimesBean) obj).toString());
			}else if(obj instanceof String){
				// String items hide the right icon; the other branches do not change its
				// visibility.
				holder.rightView.setVisibility(View.GONE);
				holder.textView.setText((String)obj);
				holder.textView.setPadding(-2, 1, -2, 1);
			}
		}

		return view;
	}

	private static class ViewHolder {
		TextView textView;

		ImageView rightView;
		RelativeLayout mainlayout;
	}

	public boolean ismNotifyOnChange() {
		return mNotifyOnChange;
	}

	public void setmNotifyOnChange(boolean mNotifyOnChange) {
		this.mNotifyOnChange = mNotifyOnChange;
	}

}
