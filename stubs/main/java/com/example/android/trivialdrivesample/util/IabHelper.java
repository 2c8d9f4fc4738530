// Stand-in for the Google Play billing helper: a billing service is not rebuilt.
// Setup succeeds; a purchase opens the store's purchase screen for a result, and
// only the purchase handed back to handleActivityResult becomes owned. Owned
// purchases live in this helper's memory until consumed; nothing is owned at first.
package com.example.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

public class IabHelper
{
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
	public static final String ITEM_ID = "ITEM_ID";
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private boolean debugLog = false;
	private String asyncOperation = null;
	private int requestCode;
	private OnIabPurchaseFinishedListener purchaseListener;
	private final Map<String, Purchase> owned = new HashMap<>();

	/**
	 * This stub ignores the context and the public key; the real helper keeps both and checks
	 * purchase signatures with the key.
	 */
	public IabHelper(Context context, String base64PublicKey)
	{
	}

	public void enableDebugLogging(boolean enable)
	{
		debugLog = enable;
	}

	private void logDebug(String msg)
	{
		if (debugLog) {
			Log.d("IabHelper", msg);
		}
	}

	public void startSetup(OnIabSetupFinishedListener listener)
	{
		logDebug("Starting in-app billing setup.");
		// Setup succeeds at once here, without binding Google Play's billing service as the real
		// helper does.
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	void flagStartAsync(String operation)
	{
		if (asyncOperation != null) {
			throw new IllegalStateException("Can't start async operation (" + operation
					+ ") because another async operation (" + asyncOperation + ") is in progress.");
		}
		asyncOperation = operation;
		logDebug("Starting async operation: " + operation);
	}

	public void flagEndAsync()
	{
		logDebug("Ending async operation: " + asyncOperation);
		asyncOperation = null;
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener)
	{
		flagStartAsync("launchPurchaseFlow");
		this.requestCode = requestCode;
		purchaseListener = listener;
		act.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra(ITEM_ID, sku), requestCode);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode != this.requestCode || purchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		flagEndAsync();
		IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
		Purchase purchase = null;
		if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		} else if (resultCode != Activity.RESULT_OK || data == null) {
			result = new IabResult(IABHELPER_BAD_RESPONSE, "No purchase result.");
		} else if (data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK) != BILLING_RESPONSE_RESULT_OK) {
			result = new IabResult(data.getIntExtra(RESPONSE_CODE, 0), "Purchase failed.");
		} else if (data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA) == null
				|| data.getStringExtra(RESPONSE_INAPP_SIGNATURE) == null) {
			result = new IabResult(IABHELPER_BAD_RESPONSE, "Purchase data or signature missing.");
		} else {
			// Unlike the real helper, this stub accepts any signature without checking it against
			// the public key.
			try {
				purchase = new Purchase(ITEM_TYPE_INAPP, data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA),
						data.getStringExtra(RESPONSE_INAPP_SIGNATURE));
				owned.put(purchase.getSku(), purchase);
			} catch (JSONException e) {
				result = new IabResult(IABHELPER_BAD_RESPONSE, "Unreadable purchase data: " + e.getMessage());
			}
		}
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/**
	 * This stub runs inventory queries and consumes on the calling thread and calls back before
	 * returning; the real helper runs them on a background thread.
	 */
	public void queryInventoryAsync(QueryInventoryFinishedListener listener)
	{
		flagStartAsync("refresh inventory");
		Inventory inventory = new Inventory(owned);
		flagEndAsync();
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener)
	{
		flagStartAsync("consume");
		Purchase mine = owned.get(purchase.getSku());
		boolean isOwned = mine != null && mine.getToken().equals(purchase.getToken());
		if (isOwned) {
			owned.remove(purchase.getSku());
		}
		flagEndAsync();
		listener.onConsumeFinished(purchase, isOwned
				? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
				: new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku()));
	}
}
