/*
 * Plain holder filled through setters; only name and system can be read back, the other fields are
 * only ever set.
 */
package com.lorreto.memorycleaner.model;

import android.graphics.drawable.Drawable;

/**
 * An installed application as PackageInformation lists it.
 */
public class App {

	private String name;
	private Drawable icon;
	private String source;
	private String packageName;
	/**
	 * false until setSystem is called.
	 */
	private boolean system;
	private String className;
	private String permission;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public boolean isSystem() {
		return system;
	}

	public void setSystem(boolean system) {
		this.system = system;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}
}
