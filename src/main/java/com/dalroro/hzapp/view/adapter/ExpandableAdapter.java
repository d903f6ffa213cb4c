/*
 * Feeds an expandable list in which each group row shows a type's name, an icon and up to three
 * child names, and the group's single child row is a four-column grid of all its children. Groups
 * are TreeNode objects held in one list. The mutators change that list and then call
 * notifyDataSetChanged, which makes the list view call getGroupView and getChildView again.
 * getGroupView reports each expanded bind to the part-click listener and loads the icon through
 * loadImage. loadImage uses the shared AsyncImageLoader for web URLs and a drawable lookup for
 * anything else.
 */
package com.dalroro.hzapp.view.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalroro.android.common.imageloader.AsyncImageLoader;
import com.dalroro.android.common.utils.LogCat;
import com.dalroro.android.common.view.OnListItemPartClickListener;
import com.dalroro.hzapp.R;
import com.dalroro.hzapp.bean.TypesBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** 继承BaseExpandableListAdapter 自定义实体类数据适配器 对外提供更通用的接口 **/
public class ExpandableAdapter extends BaseExpandableListAdapter {
	/**
	 * Group nodes in display order. The caller's list is kept by reference, not copied, so the
	 * mutators below change it too. A null argument is replaced by an empty list, so this is never
	 * null after construction.
	 */
	private List<TreeNode> list;
	private LayoutInflater flater;
	private AdapterView.OnItemClickListener onItemClick;
	private OnListItemPartClickListener onItemPartClick;
	/**
	 * Created lazily, the first time loadImage meets an http or https URL.
	 */
	AsyncImageLoader asynLoaderImage;
	/**
	 * Color state list for the group names, read once from the selector resource and applied only
	 * when a row is inflated.
	 */
	private ColorStateList csl;
	private Context context;
	/**
	 * Height of one grid row in pixels: 90 dp scaled by screen density, so 180 at density 2.0.
	 */
	private int childItemH;

	public ExpandableAdapter(Context context, List<TreeNode> list) {
		this.context = context;
		this.list = list;
		if (list == null)
			this.list = new ArrayList<TreeNode>();
		flater = LayoutInflater.from(context);
		csl = context.getResources().getColorStateList(
				R.color.text_trade_selector);
	    DisplayMetrics dm = context.getResources().getDisplayMetrics();
	    childItemH = (int) (90 * dm.density);
	}

	/** 设置GridView item点击事件 **/
	public void setOnItemClick(AdapterView.OnItemClickListener onItemClick) {
		this.onItemClick = onItemClick;
	}

	/**
	 * The listener is called from getGroupView on every bind of an expanded group, not only on
	 * user clicks. It receives the row view, true and the group position.
	 */
	public void setOnItemPartClick(OnListItemPartClickListener onItemPartClick) {
		this.onItemPartClick = onItemPartClick;
	}

	/***** 重载方法及实现 *******/
	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group has exactly one child row, the grid, whatever the size of its child list. An
		// empty child list still gets this row, and getChildView shows the no-result layout in it.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition).typeBean;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// With one child row per group, childPosition is 0 here, so this returns the group's first
		// child. An empty child list has no element 0.
		return list.get(groupPosition).childArray.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// IDs are plain positions, so they change when groups are inserted, removed or sorted.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Holder for a group row's views, stored as the row's tag so that recycled rows skip
	 * findViewById.
	 */
	static class GroupView {
		TextView tradName;
		ImageView tradImage;
		TextView tradeChildName;
	}

	/**
	 * One group: its own type plus the child types shown in its grid. childArray starts empty
	 * rather than null.
	 */
	public static class TreeNode {
		public TypesBean typeBean;
		public List<TypesBean> childArray;

		public TreeNode() {
			childArray = new ArrayList<TypesBean>();
		}
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupView holder = null;
		// Views are looked up and the text color is set only when a new row is inflated. Recycled
		// rows get their holder back from the tag.
		if (convertView == null) {
			convertView = flater.inflate(R.layout.trade_listview_item, null);
			holder = new GroupView();
			holder.tradName = (TextView) convertView.findViewById(R.id.tradName);
			if (csl != null) {
				holder.tradName.setTextColor(csl);
			}
			holder.tradImage = (ImageView) convertView
					.findViewById(R.id.tradImage);
			holder.tradeChildName = (TextView) convertView
					.findViewById(R.id.tradeChildName);
			convertView.setTag(holder);
		} else {
			holder = (GroupView) convertView.getTag();
		}
		String logoUri = null;
		Object obj = list.get(groupPosition);
		if (obj != null || obj instanceof TreeNode) {
			TreeNode node = (TreeNode) obj;
			TypesBean bean = node.typeBean;
			// The listener fires, and the selected default icon is used, only while the group is
			// expanded. A non-empty Logo wins in both states.
			if (isExpanded) {
				if (onItemPartClick != null) {
					onItemPartClick.onListItemPartClick(convertView,
							isExpanded, groupPosition);
				}
				if (TextUtils.isEmpty(bean.Logo)) {
					logoUri = bean.getSelectDefaultTradeIcon();
				} else {
					logoUri = bean.Logo;
				}
			} else {
				if (TextUtils.isEmpty(bean.Logo)) {
					logoUri = bean.getUNSelectDefaultTradeIcon();
				} else {
					logoUri = bean.Logo;
				}
			}
			holder.tradName.setText(bean.getName()); // 设置名字
			// Passing no progress view makes loadImage skip every visibility change.
			loadImage(logoUri, holder.tradImage, null); // 设置图片
			List<TypesBean> child = node.childArray;
			String name = "";
			// Joins the first three child names with a single backslash each. For children A, B,
			// C, D the loop builds \A\B\C and stops at k = 3, and the substring then drops the
			// leading separator to give A\B\C. An empty child list leaves the text empty, so the
			// substring never runs on an empty string.
			if (child != null && child.size() > 0) {
                int k = 0;
                for (TypesBean b : child) {
                    if (k >= 3) {
                        break;
                    }
                    name += "\\" + b.getName();
                    k++;
                }
				name = name.substring(1, name.length());
			}
			holder.tradeChildName.setText(name);
		}
		return convertView;
	}
	
	View createNotResult(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Reinflates the no-result layout unless the recycled view's id equals that layout
		// resource id.
		if (convertView == null || convertView.getId() != R.layout.trade_not_result) {
			convertView = flater.inflate(R.layout.trade_not_result, null);
		}
		return convertView;
	}


	/**
	 * Holder for the grid child row. Only gridLayout and gridView are filled in.
	 */
	static class ChildView {
		LinearLayout gridLayout;
		GridView gridView;
		ImageView topArrowImg;
		LinearLayout gridLayout1;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view = null;
		Object obj = list.get(groupPosition);
		if (obj != null || obj instanceof TreeNode) {
			TreeNode node = (TreeNode) obj;
			List<TypesBean> childList = node.childArray;
			// A group with at least one child gets the grid. An empty or null child list falls
			// through to the no-result view.
			if (childList != null && childList.size() >= 1) {
				ChildView childView = null;
				if (convertView == null || convertView.getId() != R.layout.trade_gridview1) {
					convertView = flater.inflate(R.layout.trade_gridview1, null);
					childView = new ChildView();
					childView.gridLayout = (LinearLayout) convertView
							.findViewById(R.id.gridLayout);
					childView.gridView = (GridView) convertView
							.findViewById(R.id.gridViewItem);
					// The click listener is attached only when a grid row is inflated, so rows
					// inflated before setOnItemClick was called keep no listener.
					if (onItemClick != null)
						childView.gridView.setOnItemClickListener(onItemClick);
					childView.gridView.setBackgroundResource(android.R.color.transparent);
					childView.gridView.setSelector(android.R.color.transparent); 
					// Four columns match the divide by 4 in the height calculation below.
					childView.gridView.setNumColumns(4);
					childView.gridView.setGravity(Gravity.CENTER);
					childView.gridView.setHorizontalSpacing(15);
					childView.gridView.setVerticalSpacing(10);
					convertView.setTag(childView);
				} else {
					childView = (ChildView) convertView.getTag();
				}
				@SuppressWarnings("unchecked")
				GridViewAdapter<TypesBean> gridAdapter = (GridViewAdapter<TypesBean>) childView.gridView.getAdapter();
				// The grid's adapter is created on its first bind, given its display flags once,
				// and then reused.
				if (gridAdapter == null) {
					gridAdapter = new GridViewAdapter<TypesBean>(context, null,
							R.layout.trade_gridview_type_item);
					gridAdapter.setImgeShow(true);
					gridAdapter.setShowImageOrText(1);
					gridAdapter.setTextShow(true);
					gridAdapter.setTextShowContent(1);
				}
				int totalHeight = 0;
				int len = childList.size();
				// The grid is sized by hand. Rows = ceil(children / 4), and height = rows ×
				// childItemH plus 10 px per row for the vertical spacing. For 6 children at
				// density 2.0 that is 2 rows, so 2 × 180 + 20 = 380 px.
				int col = (int) Math.ceil(len / 4f);
				totalHeight += childItemH * col;
				ViewGroup.LayoutParams params = childView.gridLayout
						.getLayoutParams();
				params.height = totalHeight + col * 10;
				LogCat.i("Child params.height=" + params.height + " childItemH=" + childItemH);
				childView.gridLayout.setLayoutParams(params);
				// Each grid has its own adapter, emptied and refilled with this group's children on
				// each bind, so two expanded groups each show their own children.
				gridAdapter.clearItems();
				gridAdapter.addItems(childList);
				childView.gridView.setAdapter(gridAdapter);
				view = convertView;
			}else{
				view = createNotResult(groupPosition, childPosition, isLastChild, convertView, parent);
			}
		} 
		else {
			view = createNotResult(groupPosition, childPosition, isLastChild, convertView, parent);
		}
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows report as selectable. Clicks on cells inside them go to the grid's own item
		// listener.
		return true;
	}

	/***** 作者自定义方法及实现 ***/

	/** 在集合的最后添加一条数据项 **/
	public void addItem(TreeNode obj) {
		list.add(obj);
		if (mNotifyOnChange)
			notifyDataSetChanged();
	}

	/** 在集合中根据指定的位置插入一条数据项 **/
	public void insertItems(TreeNode obj, int index) {
		// An index at or past the end appends. Because addItem has already notified, this path
		// notifies twice. A negative index reaches list.add, which throws
		// IndexOutOfBoundsException.
		if (index >= getGroupCount()) {
			addItem(obj);
		} else {
			list.add(index, obj);
		}
		if (mNotifyOnChange)
			notifyDataSetChanged();
	}

	public void addItems(List<TreeNode> beanList) {
		// Null or empty input is ignored and sends no notification.
		if (beanList != null && beanList.size() >= 1) {
			list.addAll(beanList);
			if (mNotifyOnChange)
				notifyDataSetChanged();
		}
	}

	public void insertItems(List<TreeNode> beanList, int index) {
		// Only null is skipped here. An empty list still sends a notification.
		if (beanList != null) {
			if (index >= getGroupCount()) {
				addItems(beanList);
			} else {
				list.addAll(index, beanList);
			}
			if (mNotifyOnChange)
				notifyDataSetChanged();
		}
	}

	/**
	 * Behaves the same as insertItems(TreeNode, int).
	 */
	public void insert(TreeNode obj, int index) {
		if (index >= getGroupCount()) {
			addItem(obj);
		} else {
			list.add(index, obj);
		}
		if (mNotifyOnChange)
			notifyDataSetChanged();
	}

	public void removeItem(TreeNode bean) {
		// Removes by equals. A node that is not in the list still triggers a notification.
		list.remove(bean);
		if (mNotifyOnChange)
			notifyDataSetChanged();
	}

	public void removeItem(int index) {
		// The index must be in range, or list.remove throws.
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

	public void sort(Comparator<TreeNode> comparator) {
		Collections.sort(list, comparator);
		if (mNotifyOnChange)
			notifyDataSetChanged();
	}

	/**
	 * Starts true, and notifyDataSetChanged only ever sets it to true again. Nothing else in this
	 * class writes it, so every mutator above notifies.
	 */
	private boolean mNotifyOnChange = true;

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		mNotifyOnChange = true;
	}
	
    /**
     * 根据imageUrl获得图片，并设置imageView的Tag；
     * 非网络地址时按drawable资源名从本地获取
     */
    public void loadImage(String imageUrl, final ImageView imageView, final View vbar) {
        // The tag is set to the URL, even a null or empty one, before loading. This lets a late
        // callback from an earlier bind of this view see that it no longer matches.
        imageView.setTag(imageUrl);
        if (!TextUtils.isEmpty(imageUrl)) {
            // Only http and https URLs go through the async loader. Any other string is taken as a
            // drawable resource name in the com.dalroro.hzapp package.
            if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
                if (asynLoaderImage == null) {
                    asynLoaderImage = AsyncImageLoader.getInstance(context);
                }
                // A non-null return is shown at once. On null the view is cleared until the
                // callback sets the image.
                Drawable cachedImage = asynLoaderImage.loadDrawable(context,
                        imageUrl, new AsyncImageLoader.OnSetImageCallback<Drawable>() {
                            @Override
                            public void imageLoaded(Drawable result, String imageUrl) {
                                ImageView imageViewByTag = imageView;
                                // Skipped when the row has since been bound to another logo.
                                if (result != null && imageViewByTag != null
                                        && imageUrl.equals(imageViewByTag.getTag())) {
                                    imageViewByTag.setImageDrawable(result);
                                }
                                if (vbar != null) {
                                    vbar.setVisibility(View.GONE);
                                }
                            }
                        });
                if (cachedImage != null) {
                    if (vbar != null) {
                        vbar.setVisibility(View.GONE);
                    }
                    if (null != cachedImage) {
                        imageView.setImageDrawable(cachedImage);
                    }
                } else {
                    imageView.setImageDrawable(null);
                }
            } else {// 从本地获取图片
                try {
                    // The name is looked up among the drawables of the com.dalroro.hzapp package.
                    // An exception while resolving or setting it leaves the view cleared.
                    int resid = context.getResources().getIdentifier(imageUrl, "drawable",
                            "com.dalroro.hzapp");
                    imageView.setImageResource(resid);
                } catch (Exception e) {
                    imageView.setImageDrawable(null);
                }
            }
        } else {
            // An empty URL clears the image.
            imageView.setImageDrawable(null);
            if (vbar != null) {
                vbar.setVisibility(View.GONE);
            }
        }
    }
}
