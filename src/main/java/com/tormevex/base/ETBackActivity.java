/*
 * Gives subclasses one click handler, loginBack, that closes the current screen by finishing the
 * activity.
 */
package com.tormevex.base;

import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Base of the screens with a back button in their title bar; the button's onClick is loginBack.
 */
public class ETBackActivity extends FragmentActivity {

    public void loginBack(View v) {
        finish();
    }
}
