/*
 * Listener for a filter result of type T; failure is ignored by default.
 */
package com.alibaba.tala.codeup.view;

public interface AoneFilterView<T> {

    void onFilterSuccess(T result);

    default void onFilterFail(String message){

    }

}
