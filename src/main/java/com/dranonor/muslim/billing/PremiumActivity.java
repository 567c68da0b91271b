/*
 * Checks and buys the "premium" in-app product and shows the outcome on one button. onCreate
 * starts billing setup. On success, the setup listener registers a receiver for purchase-update
 * broadcasts and queries inventory. The inventory listener then either marks the user premium or
 * launches the purchase flow, and the purchase listener checks the returned SKU and payload. Each
 * step stores its result in buttonState and then calls dismissPopupMenu to relabel the button. In
 * the retry state a click restarts setup or the query, and in the purchased state it closes the
 * screen.
 */
package com.dranonor.muslim.billing;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.dranonor.muslim.BaseActivity;
import com.dranonor.muslim.R;
import com.dranonor.muslim.util.AppUtils;
import com.dranonor.muslim.view.CustomDialog;

public class PremiumActivity extends BaseActivity implements View.OnClickListener,
		IabBroadcastReceiver.Listener {
	IabHelper helper;
	IabBroadcastReceiver broadcastReceiver;
	private Button upgradeButton;
	boolean isPremium = false;

	/**
	 * A failed setup or a disposed helper moves to the retry state with an error dialog; otherwise
	 * the chain goes on to an inventory query.
	 */
	IabHelper.OnIabSetupFinishedListener setupFinishedListener = new IabHelper.OnIabSetupFinishedListener() {
		@Override
		public final void onIabSetupFinished(IabResult paramAnonymousIabResult) {
			if (!paramAnonymousIabResult.isSuccess()) {
				buttonState = 101;
				dismissPopupMenu();
				showMessage(getString(R.string.premium_error,
						new Object[] { getString(R.string.premium_product) }));
				return;
			}
			if (helper == null) {
				buttonState = 101;
				dismissPopupMenu();
				showMessage(getString(R.string.premium_error,
						new Object[] { getString(R.string.premium_product) }));
				return;
			}
			// The receiver is created and registered once, so setup repeated after a retry does
			// not register it twice; onDestroy unregisters it.
			if (broadcastReceiver == null) {
				broadcastReceiver = new IabBroadcastReceiver(
						PremiumActivity.this);
				IntentFilter localIntentFilter = new IntentFilter(
						"com.android.vending.billing.PURCHASES_UPDATED");
				registerReceiver(broadcastReceiver, localIntentFilter);
			}
			// If another async operation is running, the error is only logged, and buttonState and
			// the label stay as they were.
			try {
				helper.queryInventoryAsync(inventoryListener);
				return;
			} catch (IabHelper.IabAsyncInProgressException localIabAsyncInProgressException) {
				localIabAsyncInProgressException.printStackTrace();
			}
		}
	};

	/**
	 * Runs after setup, after a retry click, and after each purchases-updated broadcast.
	 */
	IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public final void onQueryInventoryFinished(
				IabResult paramAnonymousIabResult,
				Inventory paramAnonymousInventory) {
			if (helper == null) {
				buttonState = 101;
				dismissPopupMenu();
				showMessage(getString(R.string.premium_error,
						new Object[] { getString(R.string.premium_product) }));
				return;
			}
			if (paramAnonymousIabResult.isFailure()) {
				buttonState = 101;
				dismissPopupMenu();
				showMessage(getString(R.string.premium_error,
						new Object[] { getString(R.string.premium_product) }));
				return;
			}
			// Only the purchase stored under the "premium" key counts; a missing entry leaves
			// isPremium false and leads to the purchase flow.
			Purchase purchase = paramAnonymousInventory.purchaseMap.get("premium");
			isPremium = (purchase != null) && PremiumActivity.isPremiumPurchase(purchase);
			Log.d("dwefe", "purchase4:" + isPremium);
			if (isPremium == true) {
				AppUtils.saveVerificationCode();
				buttonState = 102;
				dismissPopupMenu();
			} else {
				try {
					// The final "premium" argument is the developer payload that
					// purchaseFinishedListener compares on return.
					helper.launchPurchaseFlow(PremiumActivity.this, "premium",
							purchaseFinishedListener, "premium");
					return;
				} catch (IabHelper.IabAsyncInProgressException localIabAsyncInProgressException) {
					localIabAsyncInProgressException.printStackTrace();
				}
			}
		}
	};

	/**
	 * Receives the outcome of the purchase flow started by inventoryListener.
	 */
	IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public final void onIabPurchaseFinished(
				IabResult paramAnonymousIabResult,
				Purchase paramAnonymousPurchase) {
			if (helper == null) {
				buttonState = 101;
				dismissPopupMenu();
				return;
			}
			if (paramAnonymousIabResult.isFailure()) {
				buttonState = 101;
				dismissPopupMenu();
				return;
			}
			if (PremiumActivity.isPremiumPurchase(paramAnonymousPurchase)) {
				// A premium SKU whose payload is not "premium" returns without touching
				// buttonState, so the button keeps its current label.
				if ((paramAnonymousPurchase != null)
						&& (paramAnonymousPurchase.developerPayload != null)
						&& (paramAnonymousPurchase.developerPayload
								.equals("premium"))) {
					AppUtils.saveVerificationCode();
					buttonState = 102;
					dismissPopupMenu();
				}
				return;
			}
			buttonState = 101;
			dismissPopupMenu();
		}
	};

	/**
	 * Read by dismissPopupMenu: 100 shows the upgrade text, 101 retry, 102 purchased, and any
	 * other value leaves the label unchanged.
	 */
	private int buttonState = 100;

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.activity_premium);
		setTitle(R.string.premium_title);
		setupBackButton();
		hideLeftIcon();
		hideRightIcon();
		hideMenuIcon();
		this.upgradeButton = ((Button) findViewById(R.id.premium_button));
		this.upgradeButton.setOnClickListener(this);
		// Sets the initial upgrade label, since buttonState starts at 100.
		dismissPopupMenu();
		this.helper = new IabHelper(
				this,
				"YOUR_BASE64_ENCODED_PUBLIC_KEY");
		this.helper.init();
		// Setup is asynchronous; its result arrives in setupFinishedListener.
		this.helper.startSetup(this.setupFinishedListener);
	}

	final void showMessage(final String paramString) {
		// No dialog is built once the activity is finishing; the dialog that is built cannot be
		// cancelled and closes only through its OK button.
		if (!isFinishing()) {
			CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(
					this);
			builder.setTitle(R.string.premium_dialog_title);
			builder.setMessage(paramString);
			builder.setPositiveButton(
					getString(R.string.premium_ok),
					new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(
								DialogInterface paramAnonymousDialogInterface,
								int paramAnonymousInt) {
							paramAnonymousDialogInterface.dismiss();
						}
					});
			builder.setCancelable(false);
			builder.create().show();
		}
	}

	static boolean isPremiumPurchase(Purchase paramPurchase) {
		// The match ignores case, so "Premium" also counts.
		return paramPurchase.sku.equalsIgnoreCase("premium");
	}

	/**
	 * Re-queries inventory when purchases change, so the state follows the new purchases; unlike
	 * the other query sites, a busy helper here produces a dialog.
	 */
	@Override
	public final void showPopupMenu() {
		try {
			this.helper.queryInventoryAsync(this.inventoryListener);
			return;
		} catch (IabHelper.IabAsyncInProgressException localIabAsyncInProgressException) {
			showMessage("Error querying inventory. Another async operation in progress.");
		}
	}

	@Override
	protected void onActivityResult(int paramInt1, int paramInt2,
			Intent paramIntent) {
		// The superclass always gets the result; when the helper does not claim it, the flow
		// counts as failed and the button switches to retry.
		if (this.helper.handleActivityResult(paramInt1, paramInt2, paramIntent)) {
			super.onActivityResult(paramInt1, paramInt2, paramIntent);
		} else {
			super.onActivityResult(paramInt1, paramInt2, paramIntent);
			this.buttonState = 101;
			dismissPopupMenu();
		}
	}

	// Updates the button label for the current purchase state.
	private void dismissPopupMenu() {
		if (this.upgradeButton != null) {
			switch (this.buttonState) {
			case 100:
				this.upgradeButton.setText(getString(R.string.premium_upgrade,
						new Object[] { getString(R.string.premium_product) }));
				break;
			case 101:
				this.upgradeButton.setText(R.string.premium_retry);
				break;
			case 102:
				this.upgradeButton.setText(R.string.premium_purchased);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver exists only if setup succeeded, hence the check before unregistering.
		if (this.broadcastReceiver != null) {
			unregisterReceiver(this.broadcastReceiver);
		}
		if (this.helper != null) {
			this.helper.dispose();
			// With the helper nulled, any callback that arrives later takes its helper == null
			// branch.
			this.helper = null;
		}
	}

	@Override
	public void onClick(View paramView) {
		if (paramView.getId() == R.id.premium_button) {
			// State 100 ignores clicks, so clicking while a check is running does nothing.
			switch (this.buttonState) {
			case 101:
				this.buttonState = 100;
				dismissPopupMenu();
				// After a successful setup only the query is repeated; otherwise setup runs again
				// and leads to the query if it succeeds.
				if (this.helper.setupDone) {
					try {
						this.helper.queryInventoryAsync(this.inventoryListener);
						break;
					} catch (IabHelper.IabAsyncInProgressException localIabAsyncInProgressException) {
						localIabAsyncInProgressException.printStackTrace();
						break;
					}
				}
				this.helper.startSetup(this.setupFinishedListener);
				break;
			case 102:
				finish();
				break;
			default:
				break;
			}
		}
	}
}
