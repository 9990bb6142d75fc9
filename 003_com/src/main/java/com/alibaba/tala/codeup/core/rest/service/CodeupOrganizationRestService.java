/*
 * Retrofit declaration that lists organizations from the base path, sending both arguments as
 * private_token query parameters and reading the result as an AonePage.
 */
package com.alibaba.tala.codeup.core.rest.service;

import com.alibaba.tala.codeup.model.entity.AonePage;
import com.alibaba.tala.codeup.model.entity.DevopsOrganization;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

public interface CodeupOrganizationRestService {

    @GET("/")
    @Headers("Content-Type: application/json")
    Call<AonePage<DevopsOrganization>> list(@Query("private_token") String ak, @Query("private_token") String token);
}
