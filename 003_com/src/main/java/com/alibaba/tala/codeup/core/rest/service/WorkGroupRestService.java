/*
 * Retrofit endpoints for work groups: create one from a request body, and check a group key either
 * on its own or paired with a serial id. These methods set no explicit Content-Type header and
 * take no token.
 */
package com.alibaba.tala.codeup.core.rest.service;

import com.alibaba.tala.codeup.model.entity.WorkGroup;
import com.alibaba.tala.codeup.model.request.AddGroupRequest;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface WorkGroupRestService {

    @POST("/api/v1/groups/new")
    Call<WorkGroup> createGroup(@Body AddGroupRequest addGroupRequest);

    @GET("/api/v1/groups/verify/{key}")
    Call<ResponseBody> verifyGroupKey(@Path("key") String groupKey);

    @GET("/api/v1/groups/validate/{key}/{serialId}")
    Call<ResponseBody> validateGroupKey(@Path("key") String groupKey, @Path("serialId") String serialId);

}
