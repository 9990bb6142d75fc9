/*
 * Listener for creating a WorkGroup; both success and failure must be implemented.
 */
package com.alibaba.tala.codeup.view;

import com.alibaba.tala.codeup.model.entity.WorkGroup;

public interface CreateWorkGroupView {

    void onCreateGroupSuccess(WorkGroup group);
    void onCreateGroupFail(String message);


}
