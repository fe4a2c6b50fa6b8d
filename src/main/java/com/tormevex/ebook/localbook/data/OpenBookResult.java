/*
 * Immutable pair of status code and message; openLocalBook builds it with 200 and null, or with
 * 500 and a text.
 */
package com.tormevex.ebook.localbook.data;

/**
 * Code 200 when the book opened; any other code comes with a message for the user.
 */
public class OpenBookResult {
    private int code;
    private String msg;

    public OpenBookResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
