/*
 * Robolectric tests of Splashscreen. The manifest's launcher intent must open it, and it must show
 * a white indeterminate spinner and log a registration event. Exactly three seconds later it must
 * start Subscription as a new task that clears the old one. A permission result must schedule the
 * same three-second start again.
 */
package com.pribetor.mastermind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.valiprod.mastermind.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashscreenTest {
    @Before
    public void setUp() {
        // The spinner re-posts its animation every frame; paused frames let the looper settle.
        ShadowChoreographer.setPaused(true);
    }

    private static void assertOpensSubscriptionAfterThreeSeconds(Splashscreen splash) {
        // After 2900 ms nothing may have started, and the next 100 ms must start it, so the delay
        // is 3 s to within 100 ms.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Subscription.class.getName(), next.getComponent().getClassName());
        // Exactly these two flags, so Subscription begins a fresh task and back does not return to
        // the splash.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }

    @Test
    public void launcherSpinsLogsAndOpensSubscription() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(Splashscreen.class.getName(), launch.getComponent().getClassName());
        Splashscreen splash = Robolectric.buildActivity(Splashscreen.class, launch).setup().get();

        CircularProgressView spinner = splash.findViewById(R.id.progressBar);
        assertTrue(spinner.isIndeterminate());
        assertEquals(Color.WHITE, spinner.getColor());
        // The animator field is not public, so reflection reads it to check that the spin has
        // actually started, not only been set up.
        Field animator = CircularProgressView.class.getDeclaredField("indeterminateAnimator");
        animator.setAccessible(true);
        assertTrue(((Animator) animator.get(spinner)).isStarted());
        // The registration event must appear in the log under tag AppEvents with this exact
        // message.
        assertTrue(ShadowLog.getLogsForTag("AppEvents").stream()
                .anyMatch(log -> log.msg.equals("fb_mobile_complete_registration")));

        assertOpensSubscriptionAfterThreeSeconds(splash);
    }

    @Test
    public void permissionResultOpensSubscriptionAgain() {
        Splashscreen splash = Robolectric.buildActivity(Splashscreen.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Consumes the first start, so the intent read next can only come from the permission
        // result.
        shadowOf(splash).getNextStartedActivity();

        // Request code 1 with empty arrays: the result alone must restart the timer, whatever was
        // granted.
        splash.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertOpensSubscriptionAfterThreeSeconds(splash);
    }
}
