/*
 * Mutable holder that CloudAppService.toApp fills with the app id, the name and one Environment
 * slot each for test and production. A slot stays null when the response lists no environment of
 * that type. toString returns just the name, so the app appears by name wherever its text form is
 * used.
 */
package com.tordenix.commons.cloudapp.model;

/**
 * A cloud app (the back end of a mini program) with its test and production environments.
 */
public class CloudApp {
    private String appId;
    private String name;
    private Environment testEnv;
    private Environment prodEnv;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Environment getTestEnv() {
        return testEnv;
    }

    public void setTestEnv(Environment testEnv) {
        this.testEnv = testEnv;
    }

    public Environment getProdEnv() {
        return prodEnv;
    }

    public void setProdEnv(Environment prodEnv) {
        this.prodEnv = prodEnv;
    }

    @Override
    public String toString() {
        return name;
    }
}
