/*
 * Base for lazily built Retrofit clients. create first calls the subclass's initByDemand to build
 * the client if there is none, then makes a service proxy from it, and returns null when building
 * failed. resetApiServer drops the client and notifies each registered Target, so later create
 * calls build a new client from the current settings.
 */
package com.alibaba.tala.codeup.core;

import com.intellij.openapi.diagnostic.Logger;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Retrofit;

/**
 * 定义云效API service的顶层类
 */
abstract public class AbstractRetrofitService {

    private Logger logger = Logger.getInstance(getClass());

    protected Retrofit client;

    protected List<Target> targets = new ArrayList<>();

    /**
     * 初始化Retrofit client
     */
    public abstract void initByDemand();

    public void addTarget(Target target) {
        this.targets.add(target);
    }

    /**
     * 创建Retrofit target
     */
    public <T> T create(Class<T> service) {
        initByDemand();

        // initByDemand logs its errors instead of throwing them, so a null client here means
        // building failed; callers get null rather than an exception.
        if (client == null) {
            return null;
        }
        T target = null;
        try {
            target = client.create(service);
        } catch (Exception e) {
            logger.error("创建Restful服务失败, hints={0}", service.getCanonicalName());
        }
        return target;
    }

    public void resetApiServer() {
        client = null;

        // Targets are notified in the order they were added, and a target added twice is notified
        // twice.
        targets.forEach(Target::createService);
    }


    public interface Target {
        void createService();
    }
}
