/*
 * Unlike the other tests it asserts nothing and only prints the simple name of the second
 * activity. It fails if launching throws, if the launcher starts nothing within 3 s (show then
 * gets a null intent), or if the class named is not an Activity.
 */
package com.pribetor.mastermind;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The start: plays the device's part when a user taps the app's icon. It starts the launcher
 * activity that the manifest names, lets 3 s pass on the main looper, starts the activity that the
 * app then opens and prints its name. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // The spinner re-posts its animation every frame; paused frames let the looper settle.
        ShadowChoreographer.setPaused(true);
        Context context = RuntimeEnvironment.getApplication();
        Activity launcher = show(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        // 3 s matches the splash delay measured in SplashscreenTest; any less would leave
        // getNextStartedActivity null.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        System.out.println(show(shadowOf(launcher).getNextStartedActivity()).getClass().getSimpleName());
    }

    private static Activity show(Intent intent) throws ClassNotFoundException {
        // The class is taken from the intent's component, so whatever activity the app names can
        // be built here; an intent with no component fails at getComponent.
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activity, intent).setup().get();
    }
}
