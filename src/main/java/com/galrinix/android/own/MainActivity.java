/*
 * Declares a final activity that adds nothing to BaseActivity.
 */
package com.galrinix.android.own;

import ui.BaseActivity;

public final class MainActivity extends BaseActivity {

}
