// Stand-in for the native ad SDK (TataNativeAdRenderer): holds the view binding of the ad cells.
package com.tormevex.sdk.nativeads;

public class TataNativeAdRenderer {
    final ViewBinder viewBinder;

    public TataNativeAdRenderer(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }
}
