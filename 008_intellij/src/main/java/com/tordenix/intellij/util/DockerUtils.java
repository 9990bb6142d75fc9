/*
 * Checks whether the stored Docker connection settings are usable and reads the Docker version
 * through DockerService. Both look up their service through ServiceManager on each call.
 */
package com.tordenix.intellij.util;

import com.tordenix.intellij.config.DockerStore;
import com.tordenix.intellij.config.docker.TCPConnectionSettings;
import com.tordenix.intellij.model.config.DockerModel;
import com.tordenix.intellij.service.acs.DockerService;
import com.intellij.openapi.components.ServiceManager;

import java.util.regex.Matcher;

public class DockerUtils {

    public static boolean isValidDockerModel() {
        DockerStore store = ServiceManager.getService(DockerStore.class);
        DockerModel model = store.getModel();
        return isValidDockerModel(model);
    }

    /**
     * A null model or null connection type is invalid. TCP is valid only when the whole docker URI
     * matches IPADDR_PATTERN, because matches() requires a full-string match. UNIXSOCK needs a
     * non-blank location, and any other type is invalid.
     */
    public static boolean isValidDockerModel(DockerModel model) {
        if (model == null) {
            return false;
        }
        if (model.getDockerConnectionType() == null) {
            return false;
        } else {
            switch (model.getDockerConnectionType()) {
                case TCP:
                    Matcher matcher = TCPConnectionSettings.IPADDR_PATTERN.matcher(model.getDockerUri());
                    return matcher.matches();
                case UNIXSOCK:
                    return !StringUtils.isBlank(model.getDockerLocation());
                default:
                    return false;
            }
        }
    }


    /**
     * Returns DockerService's answer directly, with no validity check on the stored model first.
     */
    public static String getDockerVersion() {
        DockerService dockerService = ServiceManager.getService(DockerService.class);
        return dockerService.getDockerVersion();
    }
}
