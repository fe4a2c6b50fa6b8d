// Stand-in for the native ad SDK (NativeResponse): one served ad.
package com.tormevex.sdk.nativeads;

public interface NativeResponse {
    String getCreativeId();
}
