/*
 * Retrofit endpoints for review tasks under /api/v2/tasks: create, and get, update and delete by
 * Long id, plus a paged, filtered query. As with the issue endpoints, every call carries operator
 * and source query parameters.
 */
package com.alibaba.tala.codeup.core.rest.service;

import com.alibaba.tala.codeup.model.entity.Page;
import com.alibaba.tala.codeup.model.entity.TalaReviewTask;
import com.alibaba.tala.codeup.model.request.AddTalaReviewTaskRequest;
import com.alibaba.tala.codeup.model.request.ListTalaReviewTaskCondition;
import com.alibaba.tala.codeup.model.request.UpdateTalaReviewTaskRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface TalaReviewTaskRestService {

    @POST("/api/v2/tasks")
    @Headers("Content-Type: application/json")
    Call<TalaReviewTask> createTask(@Query("operator") String operator,
            @Query("source") String source,
            @Body AddTalaReviewTaskRequest request);

    @GET("/api/v2/tasks/{id}")
    @Headers("Content-Type: application/json")
    Call<TalaReviewTask> getTask(@Path("id") Long id,
            @Query("operator") String operator,
            @Query("source") String source);

    @PUT("/api/v2/tasks/{id}")
    @Headers("Content-Type: application/json")
    Call<TalaReviewTask> updateTask(@Path("id") Long id,
            @Query("operator") String operator,
            @Query("source") String source,
            @Body UpdateTalaReviewTaskRequest request);

    @DELETE("/api/v2/tasks/{id}")
    @Headers("Content-Type: application/json")
    Call<Void> deleteTask(@Path("id") Long id,
            @Query("operator") String operator,
            @Query("source") String source);

    @POST("/api/v2/tasks/queries")
    @Headers("Content-Type: application/json")
    Call<Page<TalaReviewTask>> listTasks(@Query("operator") String operator,
            @Query("source") String source,
            @Query("page") int page, @Query("per_page") int perPage,
            @Body ListTalaReviewTaskCondition request,
            @Query("view_mode") String viewMode);

}
