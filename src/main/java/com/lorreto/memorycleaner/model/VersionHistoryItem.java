/*
 * Plain holder for one version; heading, version code, date and statement list have getters, while
 * subtext and count are only set.
 */
package com.lorreto.memorycleaner.model;

import java.util.ArrayList;

/**
 * One released version: its heading, version code and date, and the numbered statements of what
 * it changed.
 */
public class VersionHistoryItem {

	private String heading;
	private String versionCode;
	private String date;
	private String subtext;
	/**
	 * May be null; ExpandableDetailListAdapter counts a null list as no statements.
	 */
	private ArrayList<String> statement;
	private int count;

	public String getHeading() {
		return heading;
	}

	public void setHeading(String heading) {
		this.heading = heading;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setSubtext(String subtext) {
		this.subtext = subtext;
	}

	public ArrayList<String> getStatement() {
		return statement;
	}

	/**
	 * Stores the caller's list itself, so later changes to it show in the adapter.
	 */
	public void setStatement(ArrayList<String> statement) {
		this.statement = statement;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
