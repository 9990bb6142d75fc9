/*
 * Singleton that lazily builds the Retrofit client for the server address held in application
 * settings. Its Gson maps JSON names written with underscores onto Java camel-case fields. The
 * client is built on the first initByDemand call after startup or after a reset, then reused.
 * Failures are only logged and leave the client null.
 */
package com.alibaba.tala.codeup.core;

import com.alibaba.tala.codeup.setting.TalaForCodeupApplicationSetting;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.intellij.openapi.diagnostic.Logger;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 云效Open API service服务
 */
public class AoneRetrofitService extends AbstractRetrofitService {

    private Logger logger = Logger.getInstance(getClass());

    private AoneRetrofitService() {
    }

    @Override
    public void initByDemand() {

        try {
            if (client == null) {
                Gson gson = new GsonBuilder()
                        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                        .create();

                // Connect timeout is 2 seconds and read timeout is 5 seconds. A malformed base URL
                // makes the builder throw, and the catch below turns that into a log entry.
                client = new Retrofit.Builder()
                        .client(new OkHttpClient.Builder()
                                .connectTimeout(2, TimeUnit.SECONDS)
                                .readTimeout(5, TimeUnit.SECONDS)
                                .build())
                        .baseUrl(TalaForCodeupApplicationSetting.getInstance().getAoneServer())
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .build();
            }
        } catch (Exception e) {
            logger.error("create AoneRetrofitService error", e);
        }
    }

    public static AoneRetrofitService getInstance() {
        return AoneRetrofitService.SingletonHolder.instance;
    }

    /**
     * The holder class delays creating the instance until getInstance first touches it, and JVM
     * class initialization creates it exactly once.
     */
    public static class SingletonHolder {
        private static final AoneRetrofitService instance = new AoneRetrofitService();
    }
}
