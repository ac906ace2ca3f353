/*
 * Offer screen built around a BillingManager. onCreate creates the manager with a PurchaseListener
 * and wires the purchase, terms, privacy and close controls. The purchase button starts the
 * billing flow, and results come back later to the listener rather than to the click handler.
 * onResume asks the manager for purchases again when it reports response code 0. Terms and privacy
 * are overlays within this layout, and back hides them before leaving the screen.
 */
package com.pribetor.mastermind;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pribetor.mastermind.billing.BillingManager;
import com.android.billingclient.api.f_2;
import com.valiprod.mastermind.R;

import java.util.List;

/**
 * Subscription offer screen. The close button opens GameBoard with ads, and a matching
 * subscription purchase opens it without ads.
 */
public class Subscription extends FragmentActivity {

    private Button purchaseButton;
    private RelativeLayout termsLayout, privacyLayout;
    private TextView termsButton, privacyButton;
    private ImageView closeButton;
    private PurchaseListener purchaseListener;
    private BillingManager billingManager;

    /**
     * Returns the listener created in onCreate. It is null until then, which is why the manager is
     * built only after the listener is set.
     */
    private PurchaseListener getPurchaseListener() {
        return purchaseListener;
    }

    /**
     * withAds is sent under the key GameBoard reads: true keeps ads, false turns them off.
     */
    public void startMainActivity(boolean withAds) {
        Intent intent = new Intent(this, GameBoard.class);
        intent.putExtra("withAds", withAds);
        startActivity(intent);
    }


    /**
     * Back first closes an open overlay, one per press and terms before privacy. Only when both
     * are hidden does it leave the screen.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onBackPressed() {
        if(termsLayout.getVisibility() == View.VISIBLE){
            termsLayout.setVisibility(View.GONE);
        } else if(privacyLayout.getVisibility() == View.VISIBLE){
            privacyLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscription);

        purchaseListener = new PurchaseListener();
        // The listener has to exist before the manager is built so that purchase results have
        // somewhere to go.
        billingManager = new BillingManager(Subscription.this, getPurchaseListener());

        purchaseButton = (Button) findViewById(R.id.sub_purchase);
        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The outcome of the flow arrives later in PurchaseListener.onPurchasesUpdated,
                // not here.
                billingManager.startPurchaseFlow();
                Log.d("123ERROR", "SUBSCRIBE ?");
            }
        });

        termsButton = (TextView) findViewById(R.id.terms);
        termsLayout = (RelativeLayout) findViewById(R.id.layoutTerms);
        termsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                termsLayout.setVisibility(View.VISIBLE);
            }
        });

        closeButton = (ImageView) findViewById(R.id.closeBtn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the offer opens the board with ads on. This activity is not finished, so
                // it stays underneath in the back stack.
                startMainActivity(true);
            }
        });

        privacyButton = (TextView) findViewById(R.id.privacy);
        privacyLayout = (RelativeLayout) findViewById(R.id.layoutPrivacy);
        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                privacyLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Query purchases again once the billing client reports a successful connection
        if (billingManager != null
                && billingManager.getBillingClientResponseCode()
                == 0) {
            billingManager.queryPurchases();
        }
    }

    /**
     * Receives billing events from BillingManager for this screen and turns a matching purchase
     * into a launch of the board.
     */
    private class PurchaseListener implements BillingManager.BillingListener {
        @Override
        public void onBillingFinished() {
            Log.d("123ERROR", "BILLING FINISHED");
        }

        @Override
        public void onPurchasesUpdated(List<f_2> purchases) {
            // A null list only writes a log line, and an empty list does nothing, so in neither
            // case does the board open.
            if (purchases != null) {
                for (com.android.billingclient.api.f_2 purchase : purchases) {
                    // Only entries whose d() value equals the subscription string open the board
                    // with ads off, and other entries are skipped. Each matching entry starts its
                    // own GameBoard.
                    switch (purchase.d()) {
                        case "com.valiprod.mastermind.subscription":
                            Log.d("123ERROR", purchase.a());
                            Log.d("123ERROR", "Purchase - disable the screen");
                            startMainActivity(false);
                            break;
                    }
                }
            } else {
                Log.d("123ERROR", "Purchase - problem");
            }
        }
    }
}
