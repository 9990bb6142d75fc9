/*
 * Describes how to reach a Docker daemon and which client to use: a socket location for UNIXSOCK,
 * or a URI with optional TLS through dockerAuth and the certificate folder in dockerPath. The
 * getters feed DockerService2's environment, and useNewDockerSdk decides in
 * IDockerService.getInstance between DockerService2 and DockerService.
 */
package com.tordenix.commons.cloudnative.model;

import com.tordenix.commons.cloudnative.docker.ConnectionSettingsManager;
import com.tordenix.commons.cloudnative.docker.IConnectionSettings;

/**
 * The Docker daemon the toolkit builds and pushes images with: a Unix socket, or a TCP address
 * with an optional certificate folder; and which client talks to it.
 */
public class DockerModel {
    private IConnectionSettings.ConnectionType dockerConnectionType;
    private String dockerLocation;
    private String dockerUri;
    private String dockerPath;
    /**
     * Turns on TLS only together with a non-null dockerPath and a set URI.
     */
    private boolean dockerAuth;
    /**
     * False by default, so a model that never sets it gets DockerService.
     */
    private boolean useNewDockerSdk;

    /** Where the daemon listens on this machine by default. */
    public static DockerModel getDefaultForCurrentOS() {
        // Probes the socket file, then DOCKER_HOST, then the TCP default, through
        // ConnectionSettingsManager.
        IConnectionSettings settings = new ConnectionSettingsManager().loadDefaultConnectionSettings();
        DockerModel model = new DockerModel();
        model.setDockerConnectionType(settings.getType());
        // A socket address goes into dockerLocation and a TCP one into dockerUri, leaving the
        // other null; the connection type tells readers which one to use.
        if (settings.getType() == IConnectionSettings.ConnectionType.UNIXSOCK) {
            model.setDockerLocation(settings.getAddress());
        } else {
            model.setDockerUri(settings.getAddress());
        }
        return model;
    }

    public IConnectionSettings.ConnectionType getDockerConnectionType() {
        return dockerConnectionType;
    }

    public void setDockerConnectionType(IConnectionSettings.ConnectionType dockerConnectionType) {
        this.dockerConnectionType = dockerConnectionType;
    }

    public String getDockerLocation() {
        return dockerLocation;
    }

    public void setDockerLocation(String dockerLocation) {
        this.dockerLocation = dockerLocation;
    }

    public String getDockerUri() {
        return dockerUri;
    }

    public void setDockerUri(String dockerUri) {
        this.dockerUri = dockerUri;
    }

    public String getDockerPath() {
        return dockerPath;
    }

    public void setDockerPath(String dockerPath) {
        this.dockerPath = dockerPath;
    }

    public boolean isDockerAuth() {
        return dockerAuth;
    }

    public void setDockerAuth(boolean dockerAuth) {
        this.dockerAuth = dockerAuth;
    }

    public boolean isUseNewDockerSdk() {
        return useNewDockerSdk;
    }

    public void setUseNewDockerSdk(boolean useNewDockerSdk) {
        this.useNewDockerSdk = useNewDockerSdk;
    }
}
