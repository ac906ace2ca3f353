/*
 * Wraps a BillingClient for one activity. The constructor starts the connection, and when setup
 * reports, the response code is stored, the listener hears onBillingFinished, and then it receives
 * the owned purchases. Both a purchase flow's result and every query reach the listener through
 * its single onPurchasesUpdated. There, null stands for a flow that ended with any code other than
 * OK.
 */
package com.pribetor.mastermind.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.f_2;

import java.util.List;

/**
 * Connects the billing client, buys the subscription and hands the purchases to its listener.
 */
public class BillingManager implements BillingClient.PurchasesListener {
    public static final String SUBSCRIPTION_ID = "com.valiprod.mastermind.subscription";

    public interface BillingListener {
        void onBillingFinished();

        void onPurchasesUpdated(List<f_2> purchases);
    }

    private final Activity activity;
    private final BillingListener listener;
    private final BillingClient billingClient;
    /**
     * -1 until the connection has been set up; 0 once it is connected.
     */
    private int billingClientResponseCode = -1;

    public BillingManager(Activity activity, final BillingListener listener) {
        this.activity = activity;
        this.listener = listener;
        billingClient = new BillingClient(activity, this);
        billingClient.startConnection(new BillingClient.StateListener() {
            @Override
            public void onSetupFinished(int responseCode) {
                // Stored before the listener runs, so onBillingFinished can already read the new
                // code through getBillingClientResponseCode.
                billingClientResponseCode = responseCode;
                listener.onBillingFinished();
                // Runs whatever the response code was, and after onBillingFinished, so the
                // listener always learns that setup ended before it gets the first purchase list.
                queryPurchases();
            }
        });
    }

    public int getBillingClientResponseCode() {
        return billingClientResponseCode;
    }

    public void startPurchaseFlow() {
        // Nothing comes back here; the client reports the outcome through onPurchasesUpdated
        // below, because this object was passed to it as its PurchasesListener.
        billingClient.launchBillingFlow(activity, SUBSCRIPTION_ID);
    }

    /**
     * Hands the subscriptions owned to the listener.
     */
    public void queryPurchases() {
        listener.onPurchasesUpdated(billingClient.queryPurchases());
    }

    /**
     * End of a purchase flow: any result other than OK hands null.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, List<f_2> purchases) {
        listener.onPurchasesUpdated(responseCode == BillingClient.OK ? purchases : null);
    }
}
