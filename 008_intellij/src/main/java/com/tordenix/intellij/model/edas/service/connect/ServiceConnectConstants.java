/*
 * Defines fixed strings for joining the EDAS registry: a display label, a hidden folder under the
 * user's home directory, and a subfolder inside it.
 */
package com.tordenix.intellij.model.edas.service.connect;

import java.io.File;

public class ServiceConnectConstants {
    public static final String JOIN_EDAS_REGISTER = "Join EDAS Registry";
    public static final String EDAS_HOME = System.getProperty("user.home") + File.separator + ".edas";
    public static final String EDAS_SERVICE_CONNECT_DIR = EDAS_HOME + File.separator + "join_edas_register";
}
