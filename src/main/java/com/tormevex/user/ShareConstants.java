/*
 * Holds a single constant, the Weibo app key, for the sharing code.
 */
package com.tormevex.user;

/**
 * Keys of the share platforms.
 */
public class ShareConstants {
    public static final String WEIBO_APP_KEY = "weibo_etxtbook";
}
