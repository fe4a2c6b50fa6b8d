// Stand-in for the native ad SDK (TataNativeAdRenderer): would draw ad cells with the view binding;
// no ads are served, so it draws nothing.
package com.tormevex.sdk.nativeads;

public class TataNativeAdRenderer {

    public TataNativeAdRenderer(ViewBinder viewBinder) {
    }
}
