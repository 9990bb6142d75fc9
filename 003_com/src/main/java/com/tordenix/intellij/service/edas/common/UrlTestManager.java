package com.tordenix.intellij.service.edas.common;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Tells whether a local service answers.
 */
public final class UrlTestManager {
    private UrlTestManager() {
    }

    /** Whether a GET of the URL answers with a status below 500 within two seconds. */
    public static boolean testGetMethod(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(2000);
            int status = connection.getResponseCode();
            connection.disconnect();
            return status < 500;
        } catch (Exception e) {
            return false;
        }
    }
}
