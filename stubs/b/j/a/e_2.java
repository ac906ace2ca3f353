package b.j.a;

import android.app.Activity;

/**
 * Stand-in for the support library's fragment activity, which is not served here: a plain
 * Activity.
 */
public class e_2 extends Activity {
}
