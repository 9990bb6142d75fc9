/*
 * Shared constants for the EDAS model: a sentinel for unset int fields, a public cloud endpoint,
 * labels for cluster, package and probe types, and local paths under the user's home directory
 * that the service test tools use.
 */
package com.tordenix.intellij.model.edas;

import java.io.File;

public class EdasConstants {

    /** Field initial value. */
    public static final int INTEGER_FIELD_NOT_INITIALIZED = -1;

    public static final String PUBLIC_CLOUD_BEIJING_ENDPOINT = "edas.cn-beijing.aliyuncs.com";

    /** cluster type */
    public static final String ECS_CLUSTER = "ECS";
    public static final String K8S_CLUSTER = "K8S";

    /** package type */
    public static final String JAR_APP = "FatJar";
    public static final String WAR_APP = "War";
    public static final String IMA_APP = "Image";

    /** probe type */
    public static final String EXEC_MODE = "exec";

    public static final String HTTP_MODE = "httpGet";

    public static final String TCP_MODE = "tcpSocket";

    public static final String DEFAULT_SETTING = "Using exist settings default";

    /**
     * Built once when the class loads from the user.home property, so a later change to that
     * property is not seen; the directories below nest under it, giving for example
     * user.home/.edas/service-test/hsf-test.
     */
    public static final String EDAS_HOME = System.getProperty("user.home") + File.separator + ".edas";
    public static final String SERVICE_TEST_HOME = EDAS_HOME + File.separator + "service-test";
    public static final String HSF_TEST_HOME = SERVICE_TEST_HOME + File.separator + "hsf-test";
    public static final String DUBBO_TEST_HOME = SERVICE_TEST_HOME + File.separator + "dubbo-test";

    public static final String EDAS_API_ROUTE_FILE = EDAS_HOME + File.separator + "api-header";

    public static final String EDAS_API_ROUTE_KEY = "X-EDAS-AT-ROUTER-KEY";

    public static final String TEST = "TEST";

    public static final String DEFAULT_GROUP_SHOW_NAME = "默认分组";

}
