/*
 * Receives one Page of T items; the failure hook is an empty default.
 */
package com.alibaba.tala.codeup.view;

import com.alibaba.tala.codeup.model.entity.Page;

public interface ReviewListView<T> {


    void onListSuccess(Page<T> result);

    default void onListFail(String message) {


    }
}
