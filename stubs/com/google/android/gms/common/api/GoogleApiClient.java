/*
 * Stand-in for Google Play services' GoogleApiClient (not served here). The Places stand-in needs
 * no connection, so a built client is connected at once.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public boolean isConnected() {
		return true;
	}

	public static final class Builder {
		public Builder(Context context) {
		}

		/**
		 * The activity, id and listener are ignored here; the library connects and disconnects the
		 * client with the activity's lifecycle.
		 */
		public Builder enableAutoManage(FragmentActivity activity, int clientId, OnConnectionFailedListener listener) {
			return this;
		}

		public Builder addApi(Api api) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient();
		}
	}
}
