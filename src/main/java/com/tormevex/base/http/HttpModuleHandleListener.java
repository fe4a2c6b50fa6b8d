/*
 * Callback of SuperDataMan.handle, which calls exactly one of the two methods per request on the
 * main thread.
 */
package com.tormevex.base.http;

public interface HttpModuleHandleListener<T> {
    void onFail(Object req, String errMsg);

    void onComplete(Object req, T result);
}
