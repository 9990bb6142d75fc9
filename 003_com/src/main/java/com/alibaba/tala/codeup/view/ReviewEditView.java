/*
 * Listener for editing an item of type T; failure is ignored by default.
 */
package com.alibaba.tala.codeup.view;

public interface ReviewEditView<T> {

    void onEditSuccess(T result);

    default void onEditFail(String message) {


    }

}
