/*
 * Carries out review-task create, read, update, delete and list operations. Each
 * TalaReviewTaskRestService call is wrapped in a lambda and handed to the inherited restCall
 * together with a failure message. Every call also passes the inherited op() and v() values. The
 * lambda body runs only when restCall invokes it, so the rest request is built at that point.
 */
package com.alibaba.tala.codeup.model;

import com.alibaba.tala.codeup.core.rest.service.TalaReviewTaskRestService;
import com.alibaba.tala.codeup.model.entity.Page;
import com.alibaba.tala.codeup.model.entity.TalaReviewTask;
import com.alibaba.tala.codeup.model.request.AddTalaReviewTaskRequest;
import com.alibaba.tala.codeup.model.request.ListTalaReviewTaskCondition;
import com.alibaba.tala.codeup.model.request.UpdateTalaReviewTaskRequest;

import java.io.IOException;

public class TalaReviewTaskModelImpl extends RestModel
        implements TalaReviewTaskModel {

    @Override
    public TalaReviewTask createTask(AddTalaReviewTaskRequest request) throws IOException {
        return restCall(() -> restService.createTask(op(), v(), request)
                , "Failed in creating TalaReviewTask");
    }

    @Override
    public TalaReviewTask getTask(Long id) throws IOException {
        return restCall(() -> restService.getTask(id, op(), v())
                , "Failed in getting TalaReviewTask");
    }

    @Override
    public TalaReviewTask updateTask(Long id, UpdateTalaReviewTaskRequest request) throws IOException {
        return restCall(() -> restService.updateTask(id, op(), v(), request)
                , "Failed in updating TalaReviewTask");
    }

    @Override
    public void deleteTask(Long id) throws IOException {
        // Only the side effect matters here, so the value restCall returns is discarded.
        restCall(() -> restService.deleteTask(id, op(), v())
                , "Failed in deleting TalaReviewTask");
    }

    @Override
    public Page<TalaReviewTask> listTasks(int page, int perPage,
                                          ListTalaReviewTaskCondition condition, String viewMode) throws IOException {
        // page, perPage, condition and viewMode are passed to the service unchanged. No range
        // check happens here, so paging limits are whatever the server accepts.
        return restCall(() -> restService.listTasks(op(), v(), page, perPage, condition, viewMode)
                , "Failed in querying TalaReviewTasks");
    }

    /**
     * Declared after the methods but set in the constructor. The lambdas read it when restCall
     * runs them, not when they are created.
     */
    private TalaReviewTaskRestService restService;

    public TalaReviewTaskModelImpl(TalaReviewTaskRestService restService) {
        this.restService = restService;
    }
}
