/*
 * Checks which Docker daemon settings DockerUtils picks: a complete saved model is returned as the
 * very same object, while an empty model, or a Unix-socket model without its address, is replaced
 * by a valid default. The application starts once with a temporary config directory, and each test
 * replaces the store's model before calling getModelOrDefault.
 */
package com.tordenix.intellij.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tordenix.commons.cloudnative.docker.IConnectionSettings;
import com.tordenix.commons.cloudnative.model.DockerModel;
import com.tordenix.intellij.config.DockerStore;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.standin.ApplicationImpl;
import java.nio.file.Path;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Docker daemon a container deploy uses: the one saved in the settings (DockerStore, as plugin.xml registers it), or this machine's default. */
class DockerUtilsTest {
    @TempDir
    static Path config;

    @BeforeAll
    static void start() {
        System.setProperty("idea.config.path", config.toString());
        // Started after the property is set, so the services it provides, DockerStore among them,
        // use the temporary directory.
        ApplicationImpl.start();
    }

    private static DockerStore store() {
        return ServiceManager.getService(DockerStore.class);
    }

    @Test
    void usesTheSavedTcpDaemon() {
        DockerModel saved = new DockerModel();
        saved.setDockerConnectionType(IConnectionSettings.ConnectionType.TCP);
        saved.setDockerUri("tcp://127.0.0.1:2375");
        store().setModel(saved);
        // assertSame rather than assertEquals: a valid saved model must come back as the same
        // object, not a copy.
        assertSame(saved, DockerUtils.getModelOrDefault());
    }

    @Test
    void fallsBackWhenNothingOrAnIncompleteSocketIsSaved() {
        store().setModel(new DockerModel());
        DockerModel model = DockerUtils.getModelOrDefault();
        // The empty saved model has no connection type, so a non-null type here shows the default
        // was used.
        assertNotNull(model.getDockerConnectionType());
        assertTrue(DockerUtils.isValidDockerModel(model));

        DockerModel socket = new DockerModel();
        socket.setDockerConnectionType(IConnectionSettings.ConnectionType.UNIXSOCK);
        store().setModel(socket);
        DockerModel fallback = DockerUtils.getModelOrDefault();
        assertTrue(DockerUtils.isValidDockerModel(fallback));
        // The fallback's connection type must match this OS's default, whatever was saved.
        assertEquals(DockerModel.getDefaultForCurrentOS().getDockerConnectionType(), fallback.getDockerConnectionType());
    }
}
