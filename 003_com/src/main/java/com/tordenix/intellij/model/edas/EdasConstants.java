/*
 * Gathers shared constants: string tags for cluster kinds, deploy mode, app packaging and probe
 * modes, a -1 marker for unset integer fields, and local paths rooted at a .edas folder in the
 * user's home.
 */
package com.tordenix.intellij.model.edas;

import java.io.File;

public class EdasConstants {

    public static final int INTEGER_FIELD_NOT_INITIALIZED = -1;
    public static final String PUBLIC_CLOUD_BEIJING_ENDPOINT = "edas.cn-beijing.aliyuncs.com";
    public static final String ECS_CLUSTER = "ECS";
    public static final String K8S_CLUSTER = "K8S";
    public static final String FAST_DEPLOY = "FAST_DEPLOY";
    public static final String JAR_APP = "FatJar";
    public static final String WAR_APP = "War";
    public static final String IMA_APP = "Image";
    public static final String EXEC_MODE = "exec";
    public static final String HTTP_MODE = "httpGet";
    public static final String TCP_MODE = "tcpSocket";
    public static final String DEFAULT_SETTING = "Using exist settings default";

    /**
     * Read from user.home once when the class initializes; later changes to that property do not
     * move any path here.
     */
    public static final String EDAS_HOME = System.getProperty("user.home") + File.separator + ".edas";

    public static final String SERVICE_TEST_HOME = EdasConstants.EDAS_HOME + File.separator + "service-test";
    /**
     * With home /home/dev on Unix this is /home/dev/.edas/service-test/hsf-test, and the Dubbo
     * path sits beside it.
     */
    public static final String HSF_TEST_HOME = SERVICE_TEST_HOME + File.separator + "hsf-test";
    public static final String DUBBO_TEST_HOME = SERVICE_TEST_HOME + File.separator + "dubbo-test";

    public static final String EDAS_API_ROUTE_FILE = EDAS_HOME + File.separator + "api-header";
    public static final String EDAS_API_ROUTE_KEY = "X-EDAS-AT-ROUTER-KEY";
    public static final String TEST = "TEST";
    public static final String DEFAULT_GROUP_SHOW_NAME = "默认分组";

}
