/*
 * A title and a selected flag, each read and written through plain accessors.
 */
package com.lorreto.memorycleaner.model;

/**
 * One row of the language list.
 */
public class LanguageItem {

	private String title;
	private boolean selected;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
