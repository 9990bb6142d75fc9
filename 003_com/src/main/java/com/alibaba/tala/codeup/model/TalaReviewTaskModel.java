package com.alibaba.tala.codeup.model;

import com.alibaba.tala.codeup.model.entity.Page;
import com.alibaba.tala.codeup.model.entity.TalaReviewTask;
import com.alibaba.tala.codeup.model.request.AddTalaReviewTaskRequest;
import com.alibaba.tala.codeup.model.request.ListTalaReviewTaskCondition;
import com.alibaba.tala.codeup.model.request.UpdateTalaReviewTaskRequest;

import java.io.IOException;

/**
 * Remote operations on review tasks; failures surface as IOException.
 */
public interface TalaReviewTaskModel {
    /**
     * Create a new talaReviewTask.
     *
     * @param request Request for the new talaReviewTask
     * @return created talaReviewTask
     * @throws IOException
     */
    TalaReviewTask createTask(AddTalaReviewTaskRequest request) throws IOException;

    /**
     * Get a talaReviewTask by id
     *
     * @param id
     * @return TalaReviewTask
     * @throws IOException
     */
    TalaReviewTask getTask(Long id) throws IOException;

    /**
     * Update an existed talaReviewTask.
     *
     * @param id TalaReviewTask's id.
     * @param request Content that you want to update.
     * @return updated TalaReviewTask
     */
    TalaReviewTask updateTask(Long id, UpdateTalaReviewTaskRequest request) throws IOException;

    /**
     * Delete a talaReviewTask by id
     *
     * @param id
     * @throws IOException
     */
    void deleteTask(Long id) throws IOException;

    /**
     * List talaReviewTask by condition
     *
     * @param condition Query conditions
     * @return TalaReviewTask List
     */
    Page<TalaReviewTask> listTasks(int page, int perPage,
                                   ListTalaReviewTaskCondition condition, String viewMode) throws IOException;
}
