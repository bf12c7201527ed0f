/*
 * Holds the language list and a single selected index; getView checks a row only when its position
 * equals that index, so moving the selection takes setSelectedPosition followed by a redraw.
 */
package com.lorreto.memorycleaner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.lorreto.memorycleaner.model.LanguageItem;

import java.util.ArrayList;

/**
 * The language rows; the row at the selected position is shown checked.
 */
public class ChooseLanguageAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	private ArrayList<LanguageItem> mList = new ArrayList<>();
	/**
	 * Starts at 0, so the first row shows checked until set; the LanguageItem selected flag is not
	 * read here.
	 */
	private int mSelectedPosition;

	public ChooseLanguageAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void setList(ArrayList<LanguageItem> list) {
		mList = list;
		notifyDataSetChanged();
	}

	/**
	 * Doesn't call notifyDataSetChanged, so visible rows keep their old check until the list
	 * redraws.
	 */
	public void setSelectedPosition(int position) {
		mSelectedPosition = position;
	}

	public int getSelectedPosition() {
		return mSelectedPosition;
	}

	/**
	 * Returns null for an index outside the list, e.g. -1, or any index while the list is empty.
	 */
	public LanguageItem getSelectedItem() {
		if (mSelectedPosition >= 0 && mSelectedPosition < mList.size()) {
			return mList.get(mSelectedPosition);
		}
		return null;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public LanguageItem getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheckedTextView row = (CheckedTextView) convertView;
		if (row == null) {
			row = (CheckedTextView) mInflater.inflate(android.R.layout.simple_list_item_single_choice, parent, false);
		}
		row.setText(getItem(position).getTitle());
		row.setChecked(position == mSelectedPosition);
		return row;
	}
}
