/*
 * Broadcast receiver that passes each received intent on as a showPopupMenu call; PremiumActivity
 * registers it for purchase-update broadcasts.
 */
package com.dranonor.muslim.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver {

	public static interface Listener {
		public void showPopupMenu();
	}

	private final Listener listener;

	public IabBroadcastReceiver(final Listener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// With a null listener, received broadcasts do nothing.
		if (this.listener != null)
			this.listener.showPopupMenu();
	}
}
