package e.a.a;

import android.animation.Animator;
import android.view.View;
import android.view.ViewAnimationUtils;

/**
 * Stand-in for the circular-reveal library: hands on to the platform's circular reveal.
 */
public class b_2 {
    public static Animator a(View view, int centerX, int centerY, float startRadius, float endRadius) {
        return ViewAnimationUtils.createCircularReveal(view, centerX, centerY, startRadius, endRadius);
    }
}
