package com.tordenix.commons.cloudnative;

import com.tordenix.commons.cloudnative.error.AcsDockerException;
import com.tordenix.commons.cloudnative.model.AuthorizationToken;
import com.tordenix.commons.cloudnative.model.DockerModel;
import com.tordenix.commons.cloudnative.model.RegistoryType;
import com.tordenix.commons.host.model.DockerRegistry;
import com.tordenix.commons.log.ILog;

/**
 * Builds and pushes images with a Docker daemon.
 */
public interface IDockerService {
    /** The Docker client library, or the docker command when the model asks for the new way. */
    static IDockerService getInstance(DockerModel model, ILog log) {
        return model.isUseNewDockerSdk() ? new DockerService2(model, log) : new DockerService(model, log);
    }

    /** Builds the image from the Dockerfile of the folder; returns the image id. */
    String buildImage(String directory, String dockerfile, String imageName) throws AcsDockerException;

    /** Pushes the image to the region's registry with the token; returns its digest, or null. */
    String pushImage(AuthorizationToken token, RegistoryType registoryType, String regionId, String namespace,
                     String repoName, String tag) throws AcsDockerException;

    /** Pushes the image (host/namespace/repository:tag) with the registry login; returns its digest, or null. */
    String pushImage(String image, String username, String password) throws AcsDockerException;

    /** The daemon's version, or "" when it cannot be reached. */
    String getDockerVersion();

    /** Fails when the daemon does not answer. */
    void testDockerConnection() throws Exception;

    /** Fails when the registry refuses the login. */
    void testRegistryConnection(DockerRegistry registry) throws Exception;
}
