package com.solnonor.app.interfases;

/**
 * Events that BaseDetailActivity hands to a screen.
 */
public interface EventHandler {

	/** Opens a web address outside the app. */
	void openHtml(String path);

	/** Called when the connectivity changes while the screen is shown. */
	void onNetChange();
}
