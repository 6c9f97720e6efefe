package com.solnonor.app.fragment;

/**
 * The home list: the articles of module 0.
 */
public class MainFragment extends FragmentTab1 {

	public MainFragment() {
		moduleId = 0;
	}
}
