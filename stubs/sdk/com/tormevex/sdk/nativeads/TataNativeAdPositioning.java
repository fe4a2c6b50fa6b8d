// Stand-in for the native ad SDK (TataNativeAdPositioning): the fixed list positions of ad slots,
// which the stand-in adapter does not need since it serves no ads.
package com.tormevex.sdk.nativeads;

public class TataNativeAdPositioning {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class TataClientPositioning {
    }

    public static class Builder {

        public Builder addFixedPosition(int position) {
            return this;
        }

        public TataClientPositioning build() {
            return new TataClientPositioning();
        }
    }
}
