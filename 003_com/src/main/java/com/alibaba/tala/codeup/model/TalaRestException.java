/*
 * Checked exception for a failed REST call, built from an HTTP status code or a message.
 */
package com.alibaba.tala.codeup.model;

/**
 * REST 调用失败
 */
public class TalaRestException extends Exception {

    public TalaRestException(int code) {
        // A code of 404 gives the message "HTTP 404".
        super("HTTP " + code);
    }

    public TalaRestException(String message) {
        super(message);
    }
}
