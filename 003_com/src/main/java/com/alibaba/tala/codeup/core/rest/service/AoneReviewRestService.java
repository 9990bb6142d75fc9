/*
 * Retrofit endpoints for reviews: fetch, create and update one review by id, plus three paged
 * listings on the created_by_me, reviewed_by_me and cc_to_me paths that share the same filter
 * parameters. Every method passes the private_token query parameter, which AoneReviewModelImpl
 * fills from settings.
 */
package com.alibaba.tala.codeup.core.rest.service;

import com.alibaba.tala.codeup.model.entity.AonePage;
import com.alibaba.tala.codeup.model.entity.AoneReview;
import com.alibaba.tala.codeup.model.request.AddAoneReviewRequest;
import com.alibaba.tala.codeup.model.request.UpdateAoneReviewRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface AoneReviewRestService {

    @GET("/api/v4/tala/reviews/{id}")
    @Headers("Content-Type: application/json")
    Call<AoneReview> get(@Path("id") Long id, @Query("private_token") String token);

    @POST("/api/v4/tala/reviews")
    @Headers("Content-Type: application/json")
    Call<AoneReview> create(@Query("private_token") String token, @Body AddAoneReviewRequest request);

    @PUT("/api/v4/tala/reviews/{id}")
    @Headers("Content-Type: application/json")
    Call<AoneReview> update(@Path("id") Long id, @Query("private_token") String token,
            @Body UpdateAoneReviewRequest request);

    @GET("/api/v4/tala/reviews/created_by_me")
    @Headers("Content-Type: application/json")
    Call<AonePage<AoneReview>> listCreatedByMe(@Query("page") int page,
            @Query("per_page") int per_page, @Query("private_token") String token,
            @Query("search") String search, @Query("repo_path") String sshUrlToRepo,
            @Query("state") String state);

    @GET("/api/v4/tala/reviews/reviewed_by_me")
    @Headers("Content-Type: application/json")
    Call<AonePage<AoneReview>> listReviewedByMe(@Query("page") int page,
            @Query("per_page") int per_page, @Query("private_token") String token,
            @Query("search") String search, @Query("repo_path") String sshUrlToRepo,
            @Query("state") String state);

    @GET("/api/v4/tala/reviews/cc_to_me")
    @Headers("Content-Type: application/json")
    Call<AonePage<AoneReview>> listCcByMe(@Query("page") int page,
            @Query("per_page") int per_page, @Query("private_token") String token,
            @Query("search") String search, @Query("repo_path") String sshUrlToRepo,
            @Query("state") String state);
}
