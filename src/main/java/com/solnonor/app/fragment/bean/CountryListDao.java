/*
 * A read-only town record with an id, a name and a list of picture addresses; it has no setters,
 * so only deserialization fills it.
 */
package com.solnonor.app.fragment.bean;

import java.util.List;

/**
 * A town with its pictures.
 */
public class CountryListDao {

	private String id;
	private String townname;
	private List<String> townpic;

	public String getId() {
		return id;
	}

	public String getTownname() {
		return townname;
	}

	public List<String> getTownpic() {
		return townpic;
	}
}
