/*
 * Builds fixed paths in the user's home directory: a .edas folder and its agent/2.0.0 subfolder.
 */
package com.tordenix.intellij.model.edas.agent;

import java.io.File;

public class AgentConstants {

    public static final String EDAS_HOME = System.getProperty("user.home") + File.separator + ".edas";

    public static final String AGENT_DIR_2_0_0 = EDAS_HOME + File.separator + "agent" + File.separator + "2.0.0" ;
}
