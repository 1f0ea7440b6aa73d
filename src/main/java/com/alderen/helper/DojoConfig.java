/*
 * Holds admin base addresses for two environments and a mutable platform name string.
 */
package com.alderen.helper;

public class DojoConfig {

    public static final String ADMIN_BASE_URL_DEV = "https://admin-dev.example";
    public static final String ADMIN_BASE_URL_PROD = "https://admin-prod.example";

    public static String PLATFORM = "android";
}
