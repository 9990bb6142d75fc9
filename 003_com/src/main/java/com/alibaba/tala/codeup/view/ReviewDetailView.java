/*
 * Listener for loading a detail of type T; failure is ignored by default.
 */
package com.alibaba.tala.codeup.view;

public interface ReviewDetailView<T> {


    void onLoadSuccess(T result);


    default void onLoadFail(String message) {



    }
}
