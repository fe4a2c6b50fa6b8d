/*
 * Turns a response body into the object that SuperDataMan.handle passes to onComplete.
 */
package com.tormevex.base.http;

public interface IHttpJsonConvert {
    Object convert(String json);
}
