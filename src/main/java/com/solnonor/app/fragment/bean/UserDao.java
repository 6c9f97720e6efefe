package com.solnonor.app.fragment.bean;

/**
 * The signed-in account, as the login API sends it.
 */
public class UserDao {

	private String openid;
	private String likename;
	private String facepic;

	public String getOpenid() {
		return openid;
	}

	public String getLikename() {
		return likename;
	}

	public String getFacepic() {
		return facepic;
	}
}
