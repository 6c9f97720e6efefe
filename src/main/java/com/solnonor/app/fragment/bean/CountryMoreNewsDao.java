package com.solnonor.app.fragment.bean;

/**
 * One row of a town's trend or company news.
 */
public class CountryMoreNewsDao {

	private String newsid;
	private String newstype;
	private String title;
	private String nwstime;

	public String getNewsid() {
		return newsid;
	}

	public String getNewstype() {
		return newstype;
	}

	public String getTitle() {
		return title;
	}

	public String getNwstime() {
		return nwstime;
	}
}
