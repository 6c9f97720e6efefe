/*
 * Stand-in for the afinal library: the callback of FinalHttp requests, called on the main thread.
 * Holds only the members the app calls.
 */
package net.tsz.afinal.http;

/** Request callback; every method does nothing unless overridden. */
public abstract class AjaxCallBack<T> {

	/** Called before the request starts. */
	public void onStart() {
	}

	/** Progress of the body read so far. */
	public void onLoading(long count, long current) {
	}

	/** Called with the response body on HTTP 200. */
	public void onSuccess(T t) {
	}

	/** Called on an error; errorNo is the HTTP code, or 0 when there was none. */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}

	/** Whether onLoading is wanted. */
	public boolean isProgress() {
		return true;
	}
}
