/*
 * Holds static string constants: a Base64 public key field and, in a nested class, a preferences
 * file name and key.
 */
package com.ta.animal.messenger.utils;

public class Constants {
    // TODO public key goes HERE
    public static String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    public static class PrefConstants {
        public static String APP_PREFS = "APP_PREFS";
        public static String PREF_SKU_ADS = "pref_sku_ads";
    }

}
