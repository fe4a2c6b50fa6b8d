// Stand-in for the native ad SDK (TataNative): the listener for shown and clicked ads.
package com.tormevex.sdk.nativeads;

import android.view.View;

public class TataNative {

    public interface TataNativeEventListener {
        void onNativeImpression(View view, NativeResponse response);

        void onNativeClick(View view, NativeResponse response);
    }
}
