package com.solnonor.app.fragment.bean;

/**
 * One row of the drawer menu.
 */
public class NavDrawerItem {

	private String title;

	public NavDrawerItem(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
