// Stand-in for the translate module: hands off to the host's translate action.
package com.tormevex.rtranslate;

import android.app.Activity;
import android.content.Intent;

public class TranslateForwardHelper {

    /**
     * The caller passes no word, so the host's translate screen opens with no text.
     */
    public static void toTranslateActivity(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_TRANSLATE));
    }
}
