/*
 * Holds the billing license key and the pro product ID that Upgrader buys and checks.
 */
package com.privenex.batmax.pro;

public final class ProConfig {
    public static final String GOOGLE_PLAY_KEY = "YOUR_GOOGLE_PLAY_LICENSE_KEY";


    public static final String SKU_PRO = "com.privenex.batmax.permanent.pro";

   }
