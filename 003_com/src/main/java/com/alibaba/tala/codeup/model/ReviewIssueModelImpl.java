/*
 * Implements the issue contract by delegating each method to ReviewIssueRestService through
 * restCall, with a failure message for each operation. Every REST call receives op() and v() as
 * its operator and source arguments, evaluated inside the lambda when it runs.
 */
package com.alibaba.tala.codeup.model;

import com.alibaba.tala.codeup.core.rest.service.ReviewIssueRestService;
import com.alibaba.tala.codeup.model.entity.Page;
import com.alibaba.tala.codeup.model.entity.ReviewIssue;
import com.alibaba.tala.codeup.model.request.AddIssueRequest;
import com.alibaba.tala.codeup.model.request.ListIssueCondition;
import com.alibaba.tala.codeup.model.request.UpdateIssueRequest;

import java.io.IOException;

public class ReviewIssueModelImpl extends RestModel implements ReviewIssueModel {

    private ReviewIssueRestService restService;

    @Override
    public ReviewIssue getIssue(int id) throws IOException {
        return restCall(() -> restService.getIssue(id, op(), v()), "Failed in getting ReviewIssue");
    }

    @Override
    public ReviewIssue createIssue(AddIssueRequest addIssueRequest) throws IOException {
        return restCall(() -> restService.createIssue(op(), v(), addIssueRequest), "Failed in creating ReviewIssue");
    }

    @Override
    public void deleteIssue(int id) throws IOException {
        // The result of restCall is ignored here, since the contract returns void and the delete
        // endpoint yields only a raw ResponseBody.
        restCall(() -> restService.deleteIssue(id, op(), v()), "Failed in deleting ReviewIssue");
    }

    @Override
    public ReviewIssue updateIssue(int id, UpdateIssueRequest request) throws IOException {
        return restCall(() -> restService.updateIssue(id, op(), v(), request), "Failed in updating ReviewIssue");
    }

    @Override
    public Page<ReviewIssue> listIssues(int page, int perPage,
            ListIssueCondition request) throws IOException {
        // The argument order differs from the contract: operator and source come first, then page
        // and perPage, with the condition sent as the JSON body.
        return restCall(() -> restService.listIssues(op(), v(), page, perPage, request),
                "Failed in querying ReviewIssues");
    }

    public ReviewIssueModelImpl(ReviewIssueRestService restService) {
        this.restService = restService;
    }
}
