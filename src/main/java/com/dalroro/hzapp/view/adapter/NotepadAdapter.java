/*
 * Shows a list of NotepadBean records as an expandable list: each record is one group row showing
 * its crdate, with exactly one child row showing its note text. The bean list is held by reference
 * and changed by the add, insert, remove, clear and sort methods. Each of those calls
 * notifyDataSetChanged while mNotifyOnChange is set, and notifyDataSetChanged sets the flag back
 * to true. Group and child rows keep their looked-up widgets in a holder stored as the view tag,
 * so recycled rows skip findViewById.
 */
package com.dalroro.hzapp.view.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalroro.hzapp.R;
import com.dalroro.hzapp.bean.NotepadBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NotepadAdapter extends BaseExpandableListAdapter {
	
	/**
	 * Kept as the caller's own list, so changes made here and by the caller show in both. A null
	 * argument is replaced by an empty list, so counts and lookups never see null.
	 */
	private List<NotepadBean> list;
	private LayoutInflater flater;
	/**
	 * Selector colour applied to the date text once, when a group row is first inflated.
	 */
	private ColorStateList csl;
	/**
	 * Gates the notify call in every mutator; notifyDataSetChanged resets it to true.
	 */
	private boolean mNotifyOnChange = true;

	public NotepadAdapter(Context context,List<NotepadBean> list){
		this.list = list;
		if(list == null){
			this.list = new ArrayList<NotepadBean>();
		}
		flater = LayoutInflater.from(context);
		Resources res = context.getResources();
		csl = res.getColorStateList(R.color.text_trade_selector);
	}
	@Override
	public int getGroupCount() {
		return this.list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group has exactly one child, the note, so a group's only child position is 0.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.list.get(groupPosition).crdate;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return this.list.get(groupPosition).note;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The group id is the note's key, so it stays with the note when others are inserted or
		// removed before it.
		return this.list.get(groupPosition).nid;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// With one child per group, this id is always 0.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Group ids come from nid, so true tells the list that those ids keep naming the same
		// notes across data changes.
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
		
		// On the first call the row is inflated and its widgets are cached in the tag; on a
		// recycled row the cached holder is reused and only the text is rebound.
		GroupView holder;
		if(view == null){
			view = flater.inflate(R.layout.notepad_listview_item, null);
			holder = new GroupView();
			holder.name = (TextView)view.findViewById(R.id.time);
			if(csl!=null)
				holder.name.setTextColor(csl);
			holder.arrowIcon = (ImageView)view.findViewById(R.id.arrowImg);
			
			view.setTag(holder);
		}else{
			holder = (GroupView)view.getTag();
		}
		
		Object obj = this.list.get(groupPosition);
		if(obj != null || obj instanceof NotepadBean){
			NotepadBean node = (NotepadBean) obj;
			holder.name.setText(node.crdate);
		}
		return view;
	}
	
	/**
	 * Reuses v only when its id equals the trade_not_result layout id; otherwise it inflates a
	 * fresh placeholder row.
	 */
	View createNotResult(int groupPosition, int childPosition, boolean isLastChild,View v, ViewGroup parent){
			if(v != null && v.getId() == R.layout.trade_not_result){
				return v;
			}else{
				return flater.inflate(R.layout.trade_not_result, null);
			}
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View v, ViewGroup parent) {
		
		Object obj = this.list.get(groupPosition);
		if(obj == null && !(obj instanceof NotepadBean)){
			// 创建无结果视图
			return this.createNotResult(groupPosition,childPosition,isLastChild,v,parent);
		}
		
		NotepadBean node = (NotepadBean) obj;
		ChildView view;
		// The passed view is reused only when its id equals the notepad_child_item layout id;
		// otherwise a new child row is inflated and given a holder.
		if(v != null && v.getId() == R.layout.notepad_child_item){
			view = (ChildView) v.getTag();
		}else{
			v = flater.inflate(R.layout.notepad_child_item, null);
			view = new ChildView();
			view.noteText = (TextView) v.findViewById(R.id.noteText);
			view.topArrowImg = (ImageView) v.findViewById(R.id.topArrowImg);
			
			v.setTag(view);
		}
		view.noteText.setText(node.note);
			
		return v;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	public void addItem(NotepadBean obj) {
		this.list.add(obj);
		if (mNotifyOnChange) {
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * A position at or past the end appends through addItem. For example, with 3 groups, position
	 * 5 puts the note at index 3. Any smaller position shifts the later notes down by one.
	 */
	public void insertItems(NotepadBean obj, int position) {
		if (position >= this.getGroupCount()) {
			addItem(obj);
		} else {
			list.add(position, obj);
		}
		if (mNotifyOnChange) {
			this.notifyDataSetChanged();
		}
	}
	
	public void addItems(List<NotepadBean> objs) {
		// A null or empty list returns at once without notifying.
		if (objs == null || objs.size() < 1) return;
		list.addAll(objs);
		if (mNotifyOnChange) {
			this.notifyDataSetChanged();
		}
	}
	
	public void insertItems(List<NotepadBean> objs, int position) {
		if (objs == null) return;
		if (position >= this.getGroupCount()) {
			addItems(objs);
		} else {
			// Inserts the whole batch at position, keeping its order; later notes move down by the
			// batch size.
			list.addAll(position, objs);
		}
		if (mNotifyOnChange) {
			this.notifyDataSetChanged();
		}
	}
	
	public void insert(NotepadBean obj, int index) {
		if (index >= this.getGroupCount()) {
			addItem(obj);
		} else {
			list.add(index, obj);
		}
		if (mNotifyOnChange) {
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * Removes the first element equal to obj; if none matches, the list is unchanged but the
	 * notification still runs.
	 */
	public void removeItem(NotepadBean obj) {
		list.remove(obj);
		if (mNotifyOnChange) {
			this.notifyDataSetChanged();
		}
	}
	
	public void removeItem(int index) {
		// The index must be in range, or List.remove throws IndexOutOfBoundsException.
		list.remove(index);
		if (mNotifyOnChange) {
			this.notifyDataSetChanged();
		}
	}
	
	public void clearItems() {
		if (list != null) {
			list.clear();
		}
		if (mNotifyOnChange) {
			this.notifyDataSetChanged();
		}
	}
	
	public void sort(Comparator<NotepadBean> comparator) {
		// Collections.sort is stable, so notes the comparator ranks equal keep their relative
		// order.
		Collections.sort(list, comparator);
		if (mNotifyOnChange) {
			this.notifyDataSetChanged();
		}
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		mNotifyOnChange = true;
	}
	
	
	// child
	static class ChildView{
		TextView noteText;// 笔记内容
		ImageView topArrowImg;// 上三角角标
	}
	
	// group
	static class GroupView{
		ImageView arrowIcon; // 箭头角标
		TextView name; // 记录日期
	}
	
}
