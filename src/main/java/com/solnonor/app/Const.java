package com.solnonor.app;

/**
 * Constants shared by the API calls.
 */
public class Const {

	/** Sent as the TOKEN header on every API call. */
	public static final String APPTOKEN = "solnonor-app-token";
}
