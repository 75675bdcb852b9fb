package com.ox.component.app;

import android.app.Activity;

/**
 * Stand-in for the maker's com.ox.component base activity (not served): a plain Activity.
 */
public class BaseActivity extends Activity {
}
