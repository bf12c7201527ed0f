/*
 * Maps each VersionHistoryItem to a group and each string of its statement list to a child, drawn
 * with the platform's two-line and one-line list layouts. getChildrenCount counts a null statement
 * list as zero children, so a group without statements expands to nothing. Groups and children are
 * looked up by position on every call, with no cached views or data.
 */
package com.lorreto.memorycleaner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.lorreto.memorycleaner.model.VersionHistoryItem;

import java.util.ArrayList;

/**
 * Version history: a group per version shows its heading, version and date; its children are
 * that version's numbered statements.
 */
public class ExpandableDetailListAdapter extends BaseExpandableListAdapter {

	private final LayoutInflater mInflater;
	private ArrayList<VersionHistoryItem> mList = new ArrayList<>();

	public ExpandableDetailListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list itself rather than a copy, then redraws.
	 */
	public void setList(ArrayList<VersionHistoryItem> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return mList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// e.g. a version with three statements shows three children; a version with no list shows
		// none.
		ArrayList<String> statement = getGroup(groupPosition).getStatement();
		return statement == null ? 0 : statement.size();
	}

	@Override
	public VersionHistoryItem getGroup(int groupPosition) {
		return mList.get(groupPosition);
	}

	@Override
	public String getChild(int groupPosition, int childPosition) {
		return getGroup(groupPosition).getStatement().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are positions that restart at 0 in each group, matching hasStableIds returning
		// false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(android.R.layout.simple_expandable_list_item_2, parent, false);
		}
		VersionHistoryItem item = getGroup(groupPosition);
		((TextView) view.findViewById(android.R.id.text1)).setText(item.getHeading());
		((TextView) view.findViewById(android.R.id.text2)).setText(item.getVersionCode() + "  " + item.getDate());
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		TextView view = (TextView) convertView;
		if (view == null) {
			view = (TextView) mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		view.setText(getChild(groupPosition, childPosition));
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Statement rows are read-only text, so taps on them select nothing.
		return false;
	}
}
