/*
 * Reports setup OK on the main looper and answers launchBillingFlow at once from a static list,
 * with no store screen. The Play Billing library, by contrast, shows its purchase screen first.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the store's billing client, not the real service: it connects with OK and answers
 * unpaid. It owns no purchases and a purchase flow ends USER_CANCELED, unless a test has called
 * setPurchasesForTest.
 */
public class BillingClient {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;

    public interface StateListener {
        void onSetupFinished(int responseCode);
    }

    public interface PurchasesListener {
        void onPurchasesUpdated(int responseCode, List<f_2> purchases);
    }

    private static List<f_2> owned = new ArrayList<>();
    private final PurchasesListener purchasesListener;

    public BillingClient(Context context, PurchasesListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    /**
     * For tests only: the purchases the store holds from now on.
     */
    public static void setPurchasesForTest(List<f_2> purchases) {
        owned = new ArrayList<>(purchases);
    }

    public void startConnection(final StateListener stateListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                stateListener.onSetupFinished(OK);
            }
        });
    }

    public void launchBillingFlow(Activity activity, String productId) {
        for (f_2 purchase : owned) {
            if (purchase.d().equals(productId)) {
                purchasesListener.onPurchasesUpdated(OK, Collections.singletonList(purchase));
                return;
            }
        }
        purchasesListener.onPurchasesUpdated(USER_CANCELED, null);
    }

    public List<f_2> queryPurchases() {
        return new ArrayList<>(owned);
    }
}
