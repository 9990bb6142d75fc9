/*
 * Static constants: two display labels, two resource names, and a chain of directory paths under
 * the user's home directory.
 */
package com.tordenix.intellij.model.edas.registry.cloud;

import java.io.File;

public class EdasRegistryConstants {

    public static final String JOIN_CLOUD_REGISTER = "端云互联";

    public static final String JOIN_EDAS_REGISTER = "Join EDAS Registry";

    /**
     * Read once, when the class loads, from the user.home system property, so later changes to
     * that property are not seen; every path below builds on this value.
     */
    public static final String EDAS_HOME = System.getProperty("user.home") + File.separator + ".edas";

    public static final String EDAS_SERVICE_CONNECT_DIR = EDAS_HOME + File.separator + "join_edas_register";

    public static final String CONNECT_AGENT = "Connect Agent";

    public static final String EDAS_NIO_SOCKS_JAR = "Edas Nio Socks Jar";

    /**
     * Log root; the etrans and project log directories nest inside it.
     */
    public static final String EDAS_LOGS_HOME = EDAS_HOME + File.separator + "logs";

    public static final String EDAS_LOGS_ETRANS = EDAS_LOGS_HOME + File.separator + "etrans";

    public static final String EDAS_LOGS_PROJECT = EDAS_LOGS_HOME + File.separator + "project";
}
