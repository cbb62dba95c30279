/*
 * Holds one product SKU string as a shared static constant.
 */
package com.mitavik.crimeapp;

public class Passport {
    public static final String SKU = "android.test.purchased";
}
