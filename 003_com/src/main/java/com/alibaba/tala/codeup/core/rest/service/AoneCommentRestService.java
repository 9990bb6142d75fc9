/*
 * Retrofit endpoint declarations for review comments: create a comment, edit one by id, and page
 * through the comments of a review. Each method sends a private_token query parameter and returns
 * a Call that does nothing until executed; AoneCommentModelImpl supplies the token.
 */
package com.alibaba.tala.codeup.core.rest.service;

import com.alibaba.tala.codeup.model.entity.AoneComment;
import com.alibaba.tala.codeup.model.entity.AonePage;
import com.alibaba.tala.codeup.model.request.AddAoneCommentRequest;
import com.alibaba.tala.codeup.model.request.UpdateAoneCommentRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface AoneCommentRestService {

    @POST("/api/v4/tala/review/comments")
    @Headers("Content-Type: application/json")
    Call<AoneComment> create(@Query("private_token") String token, @Body AddAoneCommentRequest addCommentRequest);

    @PUT("/api/v4/tala/review/comments/{id}")
    @Headers("Content-Type: application/json")
    Call<AoneComment> update(@Path("id") Long id, @Query("private_token") String token,
            @Body UpdateAoneCommentRequest updateAoneCommentRequest);

    @GET("/api/v4/tala/review/comments")
    @Headers("Content-Type: application/json")
    Call<AonePage<AoneComment>> list(@Query("page") int page, @Query("per_page") int per_page,
            @Query("private_token") String token, @Query("review_id") Long reviewId);

}
