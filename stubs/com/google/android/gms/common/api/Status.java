/*
 * Stand-in for Google Play services' Status (not served here): the outcome of a Places request.
 */
package com.google.android.gms.common.api;

public final class Status {
	private final int code;
	private final String message;

	/** code 0 is success, as in Play services. */
	public Status(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public boolean isSuccess() {
		// Only 0 counts as success here; Play services also treats negative codes, such as
		// SUCCESS_CACHE, as success.
		return code == 0;
	}

	public String getStatusMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "Status{statusCode=" + code + ", message=" + message + "}";
	}
}
