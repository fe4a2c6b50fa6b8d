// Stand-in for the native ad SDK (ViewBinder): would name the layout and views of an ad cell; no ads
// are served, so nothing is kept.
package com.tormevex.sdk.nativeads;

public class ViewBinder {

    public static class Builder {

        public Builder(int layoutId) {
        }

        public Builder mainImageId(int id) {
            return this;
        }

        public Builder titleId(int id) {
            return this;
        }

        public Builder textId(int id) {
            return this;
        }

        public ViewBinder build() {
            return new ViewBinder();
        }
    }
}
