/*
 * Lazily created singleton that holds one FYPAPayListener. JsApi delivers backGame results to it
 * and skips the callback when none is set.
 */
package com.brivania.platform.pay.listener;

public class FYPAListenerHolder {
	private static FYPAListenerHolder instance;
	private FYPAPayListener listener;

	public static FYPAListenerHolder getInstence() {
		if (instance == null) {
			instance = new FYPAListenerHolder();
		}
		return instance;
	}

	public FYPAPayListener getListener() {
		return listener;
	}

	public void setListener(FYPAPayListener listener) {
		this.listener = listener;
	}
}
