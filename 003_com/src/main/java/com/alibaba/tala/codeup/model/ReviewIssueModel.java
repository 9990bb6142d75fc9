/*
 * Contract for reading, creating, updating, deleting and querying review issues by integer id;
 * listIssues pages through the issues that match a condition object, with page and perPage
 * choosing the slice.
 */
package com.alibaba.tala.codeup.model;

import com.alibaba.tala.codeup.model.entity.Page;
import com.alibaba.tala.codeup.model.entity.ReviewIssue;
import com.alibaba.tala.codeup.model.request.AddIssueRequest;
import com.alibaba.tala.codeup.model.request.ListIssueCondition;
import com.alibaba.tala.codeup.model.request.UpdateIssueRequest;

import java.io.IOException;

public interface ReviewIssueModel {

    ReviewIssue getIssue(int id) throws IOException;

    ReviewIssue createIssue(AddIssueRequest addIssueRequest) throws IOException;

    ReviewIssue updateIssue(int id, UpdateIssueRequest updateIssueRequest) throws IOException;

    void deleteIssue(int id) throws IOException;

    Page<ReviewIssue> listIssues(int page, int perPage,
            ListIssueCondition request) throws IOException;
}
