/*
 * Stores the signed-in UserDao as one Gson JSON string under the account key of a named private
 * preferences file, and reads, replaces or removes it there.
 */
package com.solnonor.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.solnonor.app.fragment.bean.UserDao;

/**
 * Keeps the signed-in account in the preferences.
 */
public class SharePreferenceUtil {

	private static final String ACCOUNT = "account";
	private final SharedPreferences sp;

	public SharePreferenceUtil(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** The stored account, or null when signed out. */
	public UserDao getAccount() {
		String json = sp.getString(ACCOUNT, null);
		// A missing key means signed out and gives null.
		return json == null ? null : new Gson().fromJson(json, UserDao.class);
	}

	public void setAccount(UserDao user) {
		// commit writes synchronously, so the account is saved before the method returns.
		sp.edit().putString(ACCOUNT, new Gson().toJson(user)).commit();
	}

	public void clearAccount() {
		sp.edit().remove(ACCOUNT).commit();
	}
}
