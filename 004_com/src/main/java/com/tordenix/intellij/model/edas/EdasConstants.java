/*
 * Shared constants for EDAS work: endpoint, cluster and app kinds, probe modes, a default-setting
 * label and local directory paths.
 */
package com.tordenix.intellij.model.edas;

import java.io.File;

public class EdasConstants {

    /**
     * Sentinel -1 marking an integer field that has not been set.
     */
    public static final int INTEGER_FIELD_NOT_INITIALIZED = -1;
    public static final String PUBLIC_CLOUD_BEIJING_ENDPOINT = "edas.cn-beijing.aliyuncs.com";
    public static final String ECS_CLUSTER = "ECS";
    public static final String K8S_CLUSTER = "K8S";
    public static final String JAR_APP = "FatJar";
    public static final String WAR_APP = "War";
    public static final String IMA_APP="Image";
    public static final String EXEC_MODE = "exec";
    public static final String HTTP_MODE = "httpGet";
    public static final String TCP_MODE = "tcpSocket";
    public static final String DEFAULT_SETTING = "Using exist settings default";
    /**
     * Resolved once at class load from user.home, e.g. /home/u/.edas; the test paths nest below it
     * as /home/u/.edas/service-test/hsf-test and /home/u/.edas/service-test/dubbo-test.
     */
    public static final String EDAS_HOME = System.getProperty("user.home") + File.separator + ".edas";
    public static final String SERVICE_TEST_HOME = EDAS_HOME + File.separator +  "service-test";
    public static final String HSF_TEST_HOME = SERVICE_TEST_HOME + File.separator + "hsf-test";
    public static final String DUBBO_TEST_HOME = SERVICE_TEST_HOME + File.separator +  "dubbo-test";
}
