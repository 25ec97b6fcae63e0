// Stand-in for Google Play in-app billing (IabHelper and its types): the helper a channel uses to talk to the store.
package com.syverio.client.google.impl.util.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * There is no store here, so nothing is ever paid: setup succeeds, the inventory holds only
 * purchases made through this helper and not yet consumed (none), and every purchase flow starts
 * the store screen and ends, when its result comes back through handleActivityResult, cancelled
 * (RESULT_CANCELED) or else unpaid with BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE and no
 * purchase. The other listeners are called before the method returns, on the calling thread.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    private OnIabPurchaseFinishedListener purchaseListener;
    private int purchaseRequestCode;

    private final List<Purchase> owned = new ArrayList<Purchase>();

    public IabHelper(Context context, String base64PublicKey) {
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
                new Inventory(owned));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, String accountId,
                                   OnIabPurchaseFinishedListener listener, String developerPayload)
            throws IabAsyncInProgressException {
        Purchase purchase = purchase(sku, developerPayload);
        if (purchase == null) {
            purchaseListener = listener;
            purchaseRequestCode = requestCode;
            activity.startActivityForResult(new Intent("standin.billing.PURCHASE").putExtra("sku", sku), requestCode);
            return;
        }
        owned.add(purchase);
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
    }

    /**
     * How a purchase flow ends: null is unpaid, which is all this stand-in answers. Only a test
     * subclass returns a purchase here.
     */
    protected Purchase purchase(String sku, String developerPayload) {
        return null;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        owned.remove(purchase);
        listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume."));
    }

    /** Only the result of the store screen this helper started is its to handle. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (purchaseListener == null || requestCode != purchaseRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "No store to pay with."), null);
        }
        return true;
    }

    /** Nothing is bound to a store, so nothing is released. */
    public void disposeWhenFinished() {
    }
}
