/*
 * Retrofit endpoints for the plugin's guard service: record usage and fetch update information, a
 * notification and a phrase. All four are POSTs with a JSON content type, and none takes a token.
 */
package com.alibaba.tala.codeup.core.rest.service;

import com.alibaba.tala.codeup.model.entity.PluginUpdateInfo;
import com.alibaba.tala.codeup.model.entity.TalaNotify;
import com.alibaba.tala.codeup.model.entity.TalaPhrase;
import com.alibaba.tala.codeup.model.request.NotificationRequest;
import com.alibaba.tala.codeup.model.request.PhraseRequest;
import com.alibaba.tala.codeup.model.request.UsageRecordRequest;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface GuardRestService {

    @POST("/api/v1/guard/addUsageRecord")
    @Headers("Content-Type: application/json")
    Call<ResponseBody> addUsageRecord(@Body UsageRecordRequest request);

    @POST("/api/v1/guard/getUpdateInfo")
    @Headers("Content-Type: application/json")
    Call<PluginUpdateInfo> getUpdateInfo();

    @POST("/api/v1/guard/getNotification")
    @Headers("Content-Type: application/json")
    Call<TalaNotify> getNotification(@Body NotificationRequest notificationRequest);

    @POST("/api/v1/guard/getPhrase")
    @Headers("Content-Type: application/json")
    Call<TalaPhrase> getPhrase(@Body PhraseRequest phraseRequest);

}
