/*
 * Listener for creating an item of type T; failure is ignored by default.
 */
package com.alibaba.tala.codeup.view;

public interface ReviewCreateView<T> {

    void onCreateSuccess(T result);

    default void onCreateFail(String message) {

    }

}
