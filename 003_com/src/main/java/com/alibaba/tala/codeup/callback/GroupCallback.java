/*
 * Listener for the results of creating, adding, copying and removing work groups. All methods are
 * empty defaults. Only the create and add successes pass data, the new WorkGroup or the resulting
 * WorkGroupSetting, and every failure carries nothing.
 */
package com.alibaba.tala.codeup.callback;

import com.alibaba.tala.codeup.model.entity.WorkGroup;
import com.alibaba.tala.codeup.model.entity.WorkGroupSetting;

public interface GroupCallback {


    default void onCreateGroupSuccess(WorkGroup group) {
    }

    default void onCreateGroupFail() {
    }

    default void onAddGroupSuccess(WorkGroupSetting setting) {
    }

    default void onAddGroupFail() {
    }

    default void onCopyGroupSucess() {
    }

    default void onCopyGroupFail() {
    }

    default void onRemoveGroupSucess() {
    }

    default void onRemoveGroupFail() {
    }
}
