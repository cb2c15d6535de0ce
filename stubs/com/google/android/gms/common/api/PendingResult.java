/*
 * Stand-in for Google Play services' PendingResult (not served here). The Places stand-in has its
 * result at hand, so await returns it and setResultCallback hands it over at once.
 */
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public final class PendingResult<R> {
	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	public R await(long time, TimeUnit unit) {
		return result;
	}

	public void setResultCallback(ResultCallback<? super R> callback) {
		callback.onResult(result);
	}
}
