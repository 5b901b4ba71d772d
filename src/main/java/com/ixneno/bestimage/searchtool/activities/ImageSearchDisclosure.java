/*
 * Holds two fixed web addresses as public static strings for other screens to open.
 */
package com.ixneno.bestimage.searchtool.activities;

/**
 * Addresses of the privacy policy and the terms, opened from the home screen's menu.
 */
public class ImageSearchDisclosure {
    public static String strPrivacyUri = "https://privacy.example/privacy";
    public static String strTermsUri = "https://privacy.example/terms";
}
