package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for the support library's compat activity that MainActivity extends: a plain Activity.
 */
public class p extends Activity {
}
