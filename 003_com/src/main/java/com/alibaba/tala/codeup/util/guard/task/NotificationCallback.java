/*
 * Callback that receives polled notification text; its default body does nothing.
 */
package com.alibaba.tala.codeup.util.guard.task;

public interface NotificationCallback {

    default void callback(String message) {

    }

}
