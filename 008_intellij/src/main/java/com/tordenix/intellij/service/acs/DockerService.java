/*
 * Builds and pushes Docker images through one lazily built Docker client, set up from the stored
 * connection settings. Build and push progress is streamed into the attached run console through
 * the inherited helpers. pushImage logs in to the region's registry with a temporary token and
 * returns the digest that the push reports. resetClients closes the client so that the next call
 * reads the settings again.
 */
package com.tordenix.intellij.service.acs;

import com.tordenix.intellij.config.DockerStore;
import com.tordenix.commons.cloudnative.error.AcsDockerException;
import com.tordenix.intellij.model.acs.AcsDeployModel;
import com.tordenix.commons.cloudnative.model.AuthorizationToken;
import com.tordenix.commons.cloudnative.model.DockerModel;
import com.intellij.openapi.components.ServiceManager;
import com.spotify.docker.client.DefaultDockerClient;
import com.spotify.docker.client.DockerCertificates;
import com.spotify.docker.client.DockerClient;
import com.spotify.docker.client.exceptions.DockerCertificateException;
import com.spotify.docker.client.messages.Info;
import com.spotify.docker.client.messages.RegistryAuth;

import java.net.URI;
import java.nio.file.Paths;
import java.util.concurrent.ArrayBlockingQueue;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DockerService extends AbstractAcsService {

    private static Logger logger = LogManager.getLogger(DockerService.class);

    /**
     * Null until the first getClient call and again after resetClients.
     */
    private DockerClient client;

    @Override
    public void resetClients() {
        if (client != null) {
            try {
                // A failure while closing is only logged, so the client is cleared and later
                // rebuilt in every case.
                client.close();
            } catch (Exception e) {
                logger.debug(e);
            }
        }
        client = null;
    }

    private DockerClient getClient() throws DockerCertificateException {
        if (client == null) {
            initClient();
        }
        return client;
    }

    private void initClient() throws DockerCertificateException {
        DockerStore store = ServiceManager.getService(DockerStore.class);
        DockerModel model = store.getModel();
        // A Unix socket uses the stored location directly, and TCP uses the stored URI; any other
        // type throws IllegalArgumentException before a client is set.
        switch (model.getDockerConnectionType()) {
            case UNIXSOCK:
                client = new DefaultDockerClient(model.getDockerLocation());
                break;
            case TCP:
                // With auth enabled, TLS certificates are loaded from the stored directory path.
                if (model.isDockerAuth()) {
                    client = DefaultDockerClient.builder()
                            .uri(URI.create(model.getDockerUri()))
                            .dockerCertificates(new DockerCertificates(Paths.get(model.getDockerPath())))
                            .build();
                } else {
                    client = DefaultDockerClient.builder()
                            .uri(URI.create(model.getDockerUri()))
                            .build();
                }
                break;
            default:
                throw new IllegalArgumentException("unsupported connection type");
        }
    }

    /**
     * Builds from the given context directory and Dockerfile name, tags the result with imageName
     * and returns the image id. Failures are wrapped in AcsDockerException with the cause kept.
     */
    public String buildImage(String directory, String fileName, String imageName) throws AcsDockerException {
        try {
            String imageId = getClient().build(
                    Paths.get(directory),
                    imageName,
                    fileName,
                    message -> {
                        // Build output arrives in fragments; blank ones are skipped, and line
                        // breaks are removed because each call already prints its own console
                        // line.
                        if (StringUtils.isNoneBlank(message.stream())) {
                            consoleInfo(message.stream().replaceAll("[\r\n]", ""));
                        }
                        if (StringUtils.isNoneBlank(message.error())) {
                            consoleError(message.error());
                        }
                    });
            return imageId;
        } catch (Exception e) {
            logger.debug("build image exception", e);
            throw new AcsDockerException("build image exception: " + e.getMessage(), e);
        }
    }

    /**
     * Logs in to the registry and pushes namespace/repo:tag; for region "cn-hangzhou", namespace
     * "ns", repo "app" and tag "v1" the reference ends in ".cn-hangzhou.aliyuncs.com/ns/app:v1".
     * It returns the reported digest, or null if none arrived.
     */
    public String pushImage(AcsDeployModel model, AuthorizationToken authorizationToken) throws AcsDockerException {
        String digest = null;
        // Holds the single digest that the progress callback reports; a second digest would make
        // add throw, and that error would be caught and wrapped below.
        ArrayBlockingQueue<String> imageDigestQueue = new ArrayBlockingQueue<String>(1);
        // A null token means no login is possible, so the method fails before contacting Docker.
        if (authorizationToken == null) {
            throw new AcsDockerException("Access Key or Access Secret is wrong, failed to get authorization token");
        }
        // The registry host is built from the registry type value and the repository region; the
        // token's temporary user name and the token itself serve as the credentials.
        RegistryAuth registryAuth = RegistryAuth.builder()
                .serverAddress(model.getRegistoryType().getValue() + "."+ model.getImageRepoRegionId() + ".aliyuncs.com")
                .username(authorizationToken.getTempUserName())
                .password(authorizationToken.getAuthorizationToken())
                .build();

        try {
            // The push runs on this path only if the auth call returns HTTP 200.
            if (getClient().auth(registryAuth) == 200) {
                getClient().push(model.getRegistoryType().getValue() + "."+ model.getImageRepoRegionId() + ".aliyuncs.com" + "/" +
                                model.getImageRepoNamespace() + "/" + model.getImageRepoName() + ":" + model.getImageRepoTagName(),
                        message -> {
                            // Status lines are prefixed with the layer id when there is one, for
                            // example "abc123: Pushed".
                            if (StringUtils.isNoneBlank(message.status())) {
                                consoleInfo(String.format("%s%s",
                                        StringUtils.isNoneBlank(message.id()) ? message.id() + ": " : "",
                                        message.status()));
                            }
                            if (StringUtils.isNoneBlank(message.progress())) {
                                consoleInfo(message.progress());
                            }
                            if (StringUtils.isNoneBlank(message.digest())) {
                                imageDigestQueue.add(message.digest());
                            }
                        }, registryAuth);
            } else {
                // When auth returns anything other than 200, the push is still attempted with the
                // same host and token credentials.
                registryAuth = RegistryAuth.builder()
                        .serverAddress(model.getRegistoryType().getValue() + "."+ model.getImageRepoRegionId() + ".aliyuncs.com")
                        .username(authorizationToken.getTempUserName())
                        .password(authorizationToken.getAuthorizationToken())
                        .build();
                getClient().push(model.getRegistoryType().getValue() + "."+ model.getImageRepoRegionId() + ".aliyuncs.com" + "/" +
                                model.getImageRepoNamespace() + "/" + model.getImageRepoName() + ":" + model.getImageRepoTagName(),
                        message -> {
                            if (StringUtils.isNoneBlank(message.status())) {
                                consoleInfo(String.format("%s%s",
                                        StringUtils.isNoneBlank(message.id()) ? message.id() + ": " : "",
                                        message.status()));
                            }
                            if (StringUtils.isNoneBlank(message.progress())) {
                                consoleInfo(message.progress());
                            }
                            if (StringUtils.isNoneBlank(message.digest())) {
                                imageDigestQueue.add(message.digest());
                            }
                        }, registryAuth);
            }
            // Reads the digest without waiting; the push call has returned by this point, so
            // anything reported is already queued.
            digest = imageDigestQueue.poll();
        } catch (Exception e) {
            logger.debug("push image exception", e);
            throw new AcsDockerException("push image exception: " + e.getMessage(), e);
        }
        return digest;
    }

    /**
     * Returns the daemon's server version, or an empty string when the client cannot be built or
     * info fails. It never throws.
     */
    public String getDockerVersion() {
        try {
            // Assigns the result of getClient back to the field, which leaves the same cached
            // client in place.
            client = getClient();
            if (client == null) {
                return "";
            }
            Info info = client.info();
            if (info == null) {
                return "";
            }
            return info.serverVersion();
        } catch (Exception e) {
            logger.debug("get docker version failed", e);
            return "";
        }
    }
}
