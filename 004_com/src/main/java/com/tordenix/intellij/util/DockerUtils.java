/*
 * Keeps the user's Docker choices. The selected registry id and the current authorization token
 * are stored through StorageUtils as strings, the token as Gson JSON, while connection settings
 * come from the DockerStore service. getModelOrDefault and isValidDockerModel share one validity
 * rule, so a model rejected by that rule is replaced with the OS default.
 */
package com.tordenix.intellij.util;

import com.tordenix.commons.cloudnative.IDockerService;
import com.tordenix.commons.cloudnative.model.AuthorizationToken;
import com.tordenix.commons.cloudnative.model.DockerModel;
import com.tordenix.commons.host.model.DockerRegistry;
import com.tordenix.commons.log.ILog;
import com.tordenix.intellij.config.DockerStore;
import com.tordenix.intellij.service.PersistService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.intellij.openapi.components.ServiceManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class DockerUtils {
    private static Logger logger = LogManager.getLogger(DockerUtils.class);
    private static Gson GSON = new GsonBuilder().create();

    /**
     * Storage key; the id is saved as its decimal string and parsed back by
     * getSelectedDockerRegistry.
     */
    private static String SELECTED_DOCKER_REGISTRY_ID = "SELECTED_DOCKER_REGISTRY_ID";

    public static void setSelectedDockerRegistryId(int id) {
        StorageUtils.setValue(SELECTED_DOCKER_REGISTRY_ID, String.valueOf(id));
    }

    @Nullable
    public static DockerRegistry getSelectedDockerRegistry() {
        try {
            // Any failure yields null. A stored value that is not an integer throws
            // NumberFormatException, which the outer handler catches; a lookup error is logged at
            // debug and mapped to null, which leaves the Optional empty.
            return StorageUtils.getValue(SELECTED_DOCKER_REGISTRY_ID)
                .map(Integer::parseInt).map(id -> {
                    try {
                        return ((PersistService)ServiceManager.getService(PersistService.class))
                            .getDockerRegistryService().getById(id);
                    } catch (Exception e) {
                        logger.debug("db error", e);
                        return null;
                    }
                }).orElse(null);
        } catch (Exception e) {
            return null;
        }
    }

    public static DockerModel getModelOrDefault() {
        DockerModel dockerModel = ((DockerStore)ServiceManager
                .getService(DockerStore.class)).getModel();

        // A null model, a missing connection type, or a UNIXSOCK type without a location all fall
        // back to the OS default here.
        if (!isValidDockerModel(dockerModel)) {
            dockerModel = DockerModel.getDefaultForCurrentOS();
            logger.warn("failed to get user docker configuration, using OS default docker configuration");
        }

        return dockerModel;
    }

    public static boolean isValidDockerModel() {
        DockerStore store = ServiceManager.getService(DockerStore.class);
        DockerModel model = store.getModel();
        return isValidDockerModel(model);
    }

    public static boolean isValidDockerModel(DockerModel model) {
        if (model == null) {
            return false;
        }
        if (model.getDockerConnectionType() == null) {
            return false;
        }

        // Example: UNIXSOCK with location "  " is invalid because blank text counts as missing;
        // TCP needs no other field; any other type is rejected.
        switch(model.getDockerConnectionType()) {
            case UNIXSOCK:
                return !StringUtils.isBlank(model.getDockerLocation());
            case TCP:
                return true;

            default:
                return false;
        }
    }

    public static String getDockerVersion() throws Exception {
        DockerModel dockerModel = ((DockerStore)ServiceManager
                .getService(DockerStore.class)).getModel();
        // Only null is checked here, not validity, so an incomplete model still reaches
        // IDockerService.
        if (dockerModel == null) {
            return "";
        }
        IDockerService dockerService = IDockerService.getInstance(dockerModel, ILog.EMPTY);
        return dockerService.getDockerVersion();
    }

    public static AuthorizationToken getCurrentAuthorizationToken() {
        // Returns null when nothing was stored; otherwise the stored JSON is parsed back into a
        // token.
        String auth = StorageUtils.getValue("CURRENT_AUTORIZATION").orElse(null);
        if(auth == null) {
            return null;
        }
        return GSON.fromJson(auth, AuthorizationToken.class);
    }

    public static void setAuthorizationToken(AuthorizationToken authorizationToken) {
        String json = GSON.toJson(authorizationToken);
        StorageUtils.setValue("CURRENT_AUTORIZATION", json);
    }
}
