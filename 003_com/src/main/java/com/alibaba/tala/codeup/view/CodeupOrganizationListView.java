/*
 * Receives one Page of T items; handling a failure is optional and does nothing by default.
 */
package com.alibaba.tala.codeup.view;

import com.alibaba.tala.codeup.model.entity.Page;

public interface CodeupOrganizationListView<T> {

    void onListSuccess(Page<T> result);

    default void onListFail(String message) {

    }

}
