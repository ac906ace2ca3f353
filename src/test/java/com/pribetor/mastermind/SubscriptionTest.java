/*
 * Robolectric tests of the Subscription screen and of BillingManager. The BillingClient here keeps
 * owned purchases in a static list: tests set it with setPurchasesForTest, and tearDown empties
 * it. openedGameWithBanner follows Subscription's intent into a GameBoard and checks that the
 * withAds extra, the banner text and the ads-initialize log all agree. Closing the screen must
 * give a game with ads, while a paid subscription, at purchase or on resume, must give one
 * without.
 */
package com.pribetor.mastermind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.f_2;
import com.pribetor.mastermind.billing.BillingManager;
import com.valiprod.mastermind.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {
    /**
     * Its product id equals BillingManager.SUBSCRIPTION_ID, which launchBillingFlow matches
     * purchases against.
     */
    private static final List<f_2> SUBSCRIBED =
            Collections.singletonList(new f_2("GPA.1", "com.valiprod.mastermind.subscription"));

    @After
    public void tearDown() {
        // The purchase list is static and outlives each test, so without this reset SUBSCRIBED
        // would leak into later tests.
        BillingClient.setPurchasesForTest(Collections.emptyList());
    }

    private static boolean logged(String tag, String message) {
        // Matches by prefix, so a message may carry any detail after the given text.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.startsWith(message));
    }

    /** Starts the game that Subscription opened, and tells whether it loaded a banner. */
    private static boolean openedGameWithBanner(Activity subscription) {
        Intent intent = shadowOf(subscription).getNextStartedActivity();
        assertEquals(GameBoard.class.getName(), intent.getComponent().getClassName());
        // Exactly one activity may have been started.
        assertNull(shadowOf(subscription).getNextStartedActivity());
        GameBoard board = Robolectric.buildActivity(GameBoard.class, intent).setup().get();
        boolean banner = "Ad".contentEquals(((TextView) board.findViewById(R.id.adView)).getText());
        // The default !banner makes a missing extra fail in either case, so the extra must be
        // present and agree with the banner.
        assertEquals(banner, intent.getBooleanExtra("withAds", !banner));
        // Ads are initialized exactly when the banner is shown.
        assertEquals(banner, logged("Ads", "initialize"));
        return banner;
    }

    @Test
    public void termsAndPrivacyOverlaysCloseOnBackBeforeTheScreen() {
        Subscription screen = Robolectric.buildActivity(Subscription.class).setup().get();
        View terms = screen.findViewById(R.id.layoutTerms);
        View privacy = screen.findViewById(R.id.layoutPrivacy);
        screen.findViewById(R.id.terms).performClick();
        assertEquals(View.VISIBLE, terms.getVisibility());
        // Back closes an open overlay first; only with both overlays closed does it finish the
        // screen.
        screen.onBackPressed();
        assertEquals(View.GONE, terms.getVisibility());
        screen.findViewById(R.id.privacy).performClick();
        assertEquals(View.VISIBLE, privacy.getVisibility());
        screen.onBackPressed();
        assertEquals(View.GONE, privacy.getVisibility());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void closeOpensGameWithAds() {
        Subscription screen = Robolectric.buildActivity(Subscription.class).setup().get();
        screen.findViewById(R.id.closeBtn).performClick();
        assertTrue(openedGameWithBanner(screen));
    }

    @Test
    public void subscribeUnpaidLogsProblemAndStays() {
        Subscription screen = Robolectric.buildActivity(Subscription.class).setup().get();
        // With no purchase set, the flow ends USER_CANCELED and BillingManager hands null. The
        // screen must then log a problem, start nothing and stay open.
        screen.findViewById(R.id.sub_purchase).performClick();
        assertTrue(logged("123ERROR", "Purchase - problem"));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void subscribePaidOpensGameWithoutAds() {
        Subscription screen = Robolectric.buildActivity(Subscription.class).setup().get();
        // The flow finds this purchase by product id and reports OK with it.
        BillingClient.setPurchasesForTest(SUBSCRIBED);
        screen.findViewById(R.id.sub_purchase).performClick();
        assertFalse(openedGameWithBanner(screen));
    }

    @Test
    public void resumeWithSubscriptionOpensGameWithoutAds() {
        ActivityController<Subscription> controller = Robolectric.buildActivity(Subscription.class).setup();
        // With no purchases owned, setup opens no game.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        BillingClient.setPurchasesForTest(SUBSCRIBED);
        // Pausing and resuming must query the store again and open the game now that the
        // subscription is owned.
        controller.pause().resume();
        assertFalse(openedGameWithBanner(controller.get()));
    }

    @Test
    public void billingManagerKeepsResponseCodeAndHandsNullUnlessOk() {
        List<String> heard = new ArrayList<>();
        List<List<f_2>> handed = new ArrayList<>();
        // A bare Activity is enough: BillingManager only stores it and passes it to the client.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        BillingManager manager = new BillingManager(activity, new BillingManager.BillingListener() {
            @Override
            public void onBillingFinished() {
                heard.add("finished");
            }

            @Override
            public void onPurchasesUpdated(List<f_2> purchases) {
                handed.add(purchases);
            }
        });
        // The connection posts its setup to the main looper, so the code is still -1 until the
        // looper runs.
        assertEquals(-1, manager.getBillingClientResponseCode());
        ShadowLooper.idleMainLooper();
        // Setup reports OK (0), fires onBillingFinished once, and then hands over the empty owned
        // list from the query.
        assertEquals(0, manager.getBillingClientResponseCode());
        assertEquals(Collections.singletonList("finished"), heard);
        assertEquals(Collections.emptyList(), handed.get(0));

        // Any code other than OK hands null even though purchases were given, while OK hands over
        // the very same list object.
        manager.onPurchasesUpdated(BillingClient.USER_CANCELED, SUBSCRIBED);
        assertNull(handed.get(1));
        manager.onPurchasesUpdated(BillingClient.OK, SUBSCRIBED);
        assertSame(SUBSCRIBED, handed.get(2));
    }
}
