/*
 * Shared labels and file-system paths for the registry connection feature, with every path built
 * under one directory in the user's home.
 */
package com.tordenix.intellij.model.edas.registry.cloud;

import java.io.File;

public class EdasRegistryConstants {
    public static final String JOIN_CLOUD_REGISTER = "端云互联";
    public static final String JOIN_EDAS_REGISTER = "Join EDAS Registry";

    /**
     * Read once when the class initializes, so a later change to user.home is not seen; e.g. with
     * user.home /home/u this is /home/u/.edas.
     */
    public static final String EDAS_HOME = System.getProperty("user.home") + File.separator + ".edas";

    public static final String EDAS_SERVICE_CONNECT_DIR = EDAS_HOME + File.separator + "join_edas_register";

    public static final String CONNECT_AGENT = "Connect Agent";
    public static final String EDAS_NIO_SOCKS_JAR = "Edas Nio Socks Jar";

    public static final String EDAS_LOGS_HOME = EDAS_HOME + File.separator + "logs";
    public static final String EDAS_LOGS_ETRANS = EDAS_LOGS_HOME + File.separator + "etrans";
    public static final String EDAS_LOGS_PROJECT = EDAS_LOGS_HOME + File.separator + "project";
    public static final String EDAS_LOGS_TRACE = EDAS_LOGS_HOME + File.separator + "trace";




}
