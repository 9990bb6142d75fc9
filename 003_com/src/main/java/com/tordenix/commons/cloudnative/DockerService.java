/*
 * Builds and pushes images and checks connections against one Docker daemon described by a
 * DockerModel. The client is created on first use and then reused. The model picks its kind: the
 * model's docker location for a Unix socket, a URI with TLS certificates from a directory, or a
 * plain URI. Build and push stream the daemon's progress into the ILog and wrap any failure in
 * AcsDockerException with the cause attached. The token overload of pushImage builds the image
 * name from region, namespace, repository and tag, then logs in with the token's temporary user
 * name and password.
 */
package com.tordenix.commons.cloudnative;

import com.tordenix.commons.cloudnative.docker.IConnectionSettings;
import com.tordenix.commons.cloudnative.error.AcsDockerException;
import com.tordenix.commons.cloudnative.model.AuthorizationToken;
import com.tordenix.commons.cloudnative.model.DockerModel;
import com.tordenix.commons.cloudnative.model.RegistoryType;
import com.tordenix.commons.host.model.DockerRegistry;
import com.tordenix.commons.log.ILog;

import com.spotify.docker.client.DefaultDockerClient;
import com.spotify.docker.client.DockerCertificates;
import com.spotify.docker.client.DockerClient;
import com.spotify.docker.client.messages.RegistryAuth;

import java.net.URI;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Talks to the Docker daemon of the model through the Docker client library; progress goes to the
 * log.
 */
public class DockerService implements IDockerService {
    private final DockerModel model;
    private final ILog log;
    /**
     * The model is read only when this client is first created, so later model changes do not
     * reach an existing client.
     */
    private DockerClient client;

    public DockerService(DockerModel model, ILog log) {
        this.model = model;
        this.log = log;
    }

    /**
     * synchronized so that concurrent first calls create only one client; if creation throws,
     * client stays null and the next call tries again.
     */
    private synchronized DockerClient client() throws Exception {
        if (client == null) {
            if (model.getDockerConnectionType() == IConnectionSettings.ConnectionType.UNIXSOCK) {
                client = new DefaultDockerClient(model.getDockerLocation());
            } else if (model.isDockerAuth()) {
                // With auth on, the certificates are read from the model's docker path, which
                // DockerCertificates treats as a directory of TLS files.
                client = DefaultDockerClient.builder().uri(URI.create(model.getDockerUri()))
                        .dockerCertificates(new DockerCertificates(Paths.get(model.getDockerPath()))).build();
            } else {
                client = DefaultDockerClient.builder().uri(URI.create(model.getDockerUri())).build();
            }
        }
        return client;
    }

    @Override
    public String buildImage(String directory, String dockerfile, String imageName) throws AcsDockerException {
        try {
            // Returns the image id the library reports after the build; CR and LF are stripped so
            // each message becomes one log line, and blank messages are skipped.
            return client().build(Paths.get(directory), imageName, dockerfile, message -> {
                if (message.stream() != null && !message.stream().trim().isEmpty()) {
                    log.info(message.stream().replaceAll("[\r\n]", ""));
                }
                if (message.error() != null) {
                    log.error(message.error());
                }
            });
        } catch (Exception e) {
            // Every failure, including one while creating the client, is rethrown as
            // AcsDockerException with the original cause.
            throw new AcsDockerException("build image exception: " + e.getMessage(), e);
        }
    }

    @Override
    public String pushImage(AuthorizationToken token, RegistoryType registoryType, String regionId, String namespace,
                            String repoName, String tag) throws AcsDockerException {
        // A null token fails before any call to the daemon.
        if (token == null) {
            throw new AcsDockerException("Access Key or Access Secret is wrong, failed to get authorization token");
        }
        // Example: namespace "ns", repository "app" and tag "v1" give "<host>/ns/app:v1", where
        // the host comes from the registry type and region.
        return pushImage(registoryType.host(regionId) + "/" + namespace + "/" + repoName + ":" + tag,
                token.getTempUserName(), token.getAuthorizationToken());
    }

    @Override
    public String pushImage(String image, String username, String password) throws AcsDockerException {
        // The registry server is everything before the first slash, e.g. <host> for
        // <host>/ns/app:v1; an image name without a slash makes indexOf return -1 and substring
        // throw.
        RegistryAuth auth = RegistryAuth.builder().serverAddress(image.substring(0, image.indexOf('/')))
                .username(username).password(password).build();
        // The lambda cannot assign a local variable, so the last digest the daemon reports is kept
        // here; it stays null when none is reported.
        AtomicReference<String> digest = new AtomicReference<>();
        try {
            client().push(image, message -> {
                if (message.status() != null) {
                    // Messages that carry an id are shown as "id: status"; others show only the
                    // status.
                    log.info((message.id() == null ? "" : message.id() + ": ") + message.status());
                }
                if (message.digest() != null) {
                    digest.set(message.digest());
                }
            }, auth);
        } catch (Exception e) {
            throw new AcsDockerException("push image exception: " + e.getMessage(), e);
        }
        return digest.get();
    }

    @Override
    public String getDockerVersion() {
        try {
            return client().version().version();
        } catch (Exception e) {
            // Any failure, including an unreachable daemon, gives an empty string instead of an
            // exception.
            return "";
        }
    }

    @Override
    public void testDockerConnection() throws Exception {
        // Lets the client's exception through unchanged, so callers see the connection error as it
        // was raised.
        client().ping();
    }

    @Override
    public void testRegistryConnection(DockerRegistry registry) throws Exception {
        int status = client().auth(RegistryAuth.builder().serverAddress(registry.getAddress())
                .username(registry.getUsername()).password(registry.getPassword()).build());
        // Any status other than 200 counts as a refused login.
        if (status != 200) {
            throw new AcsDockerException("registry " + registry.getAddress() + " refused the login (" + status + ")");
        }
    }
}
