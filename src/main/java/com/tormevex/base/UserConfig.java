/*
 * Mutable static settings: the product name, sharing ids, a sharing switch, and the key that
 * EncryptUtil.decrypt reads.
 */
package com.tormevex.base;

public class UserConfig {
    public static String product = "etxtbook";

    public static String WX_APP_ID = "wx_etxtbook";

    public static String QQ_APP_ID = "qq_etxtbook";

    public static boolean TATA_SUPPORT_TATA_SHARE = true;

    // AES key of the chapter texts, shared with the book server
    public static String CHAPTER_KEY = "etxtbook-chapter";
}
