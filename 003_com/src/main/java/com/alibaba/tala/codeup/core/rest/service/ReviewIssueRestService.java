/*
 * Retrofit endpoints for review issues under /api/v2/issues: get, create, update and delete by
 * integer id, plus a paged query. Each call carries operator and source query parameters, which
 * ReviewIssueModelImpl supplies, and each returned Call runs only when executed.
 */
package com.alibaba.tala.codeup.core.rest.service;

import com.alibaba.tala.codeup.model.entity.Page;
import com.alibaba.tala.codeup.model.entity.ReviewIssue;
import com.alibaba.tala.codeup.model.request.AddIssueRequest;
import com.alibaba.tala.codeup.model.request.ListIssueCondition;
import com.alibaba.tala.codeup.model.request.UpdateIssueRequest;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ReviewIssueRestService {

    @GET("/api/v2/issues/{id}")
    @Headers("Content-Type: application/json")
    Call<ReviewIssue> getIssue(@Path("id") int id, @Query("operator") String operator,
            @Query("source") String source);

    @POST("/api/v2/issues")
    @Headers("Content-Type: application/json")
    Call<ReviewIssue> createIssue(@Query("operator") String operator,
            @Query("source") String source, @Body AddIssueRequest request);

    @PUT("/api/v2/issues/{id}")
    @Headers("Content-Type: application/json")
    Call<ReviewIssue> updateIssue(@Path("id") int id, @Query("operator") String operator,
            @Query("source") String source, @Body UpdateIssueRequest request);

    @DELETE("/api/v2/issues/{id}")
    @Headers("Content-Type: application/json")
    Call<ResponseBody> deleteIssue(@Path("id") int id, @Query("operator") String operator,
            @Query("source") String source);

    /**
     * Listing is a POST so the filter conditions can travel as a JSON body while paging stays in
     * the query string, e.g. page=2&per_page=50 with the condition object as the body.
     */
    @POST("/api/v2/issues/queries")
    @Headers("Content-Type: application/json")
    Call<Page<ReviewIssue>> listIssues(@Query("operator") String operator,
            @Query("source") String source,
            @Query("page") int page, @Query("per_page") int perPage,
            @Body ListIssueCondition request);

}
