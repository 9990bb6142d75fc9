/*
 * Singleton that lazily builds the Retrofit client for the API server address in application
 * settings, with a 2-second connect timeout and a 5-second read timeout. It uses Gson's default
 * field naming, so JSON names must match the Java field names. The client is built on the first
 * create after startup or after resetApiServer; errors are logged and leave the client null.
 */
package com.alibaba.tala.codeup.core;

import com.alibaba.tala.codeup.setting.TalaForCodeupApplicationSetting;
import com.intellij.openapi.diagnostic.Logger;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 云效API service服务
 */
public class RetrofitService extends AbstractRetrofitService {

    private Logger logger = Logger.getInstance(RetrofitService.class);

    /**
     * Package-private, so outside this package the holder's instance is the only one.
     */
    RetrofitService() {

    }

    @Override
    public void initByDemand() {
        try {
            if (client == null) {
                TalaForCodeupApplicationSetting applicationSetting = TalaForCodeupApplicationSetting.getInstance();

                client = new Retrofit.Builder()
                        .client(new OkHttpClient.Builder()
                                .connectTimeout(2, TimeUnit.SECONDS)
                                .readTimeout(5, TimeUnit.SECONDS)
                                .build())
                        .baseUrl(applicationSetting.getApiServer())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
            }
        } catch (Exception e) {
            logger.error("创建Retrofit client异常", e);
        }
    }

    public static RetrofitService getInstance() {
        return SingletonHolder.instance;
    }

    public static class SingletonHolder {
        private static final RetrofitService instance = new RetrofitService();
    }
}
