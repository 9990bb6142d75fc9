package com.tordenix.intellij.config.docker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Properties;
import org.junit.jupiter.api.Test;

/** Where the Docker settings page looks for a daemon when none is configured: DOCKER_HOST and DOCKER_CERT_PATH, else the local TCP port. */
class ConnectionSettingsManagerTest {

    @Test
    void dockerHostGivesATcpConnectionWithItsCertificates() {
        Properties env = new Properties();
        env.put("DOCKER_HOST", "tcp://10.0.0.5:2376");
        env.put("DOCKER_CERT_PATH", "/home/me/.docker");
        TCPConnectionSettings settings = (TCPConnectionSettings) ConnectionSettingsManager.createDockerConnectionSettings(env);
        assertEquals(IConnectionSettings.ConnectionType.TCP, settings.getType());
        assertEquals("tcp://10.0.0.5:2376", settings.getHost());
        assertEquals("/home/me/.docker", settings.getPathToCertificates());
    }

    @Test
    void withoutDockerHostThereIsNothingToConnectTo() {
        Properties env = new Properties();
        env.put("DOCKER_CERT_PATH", "/home/me/.docker");
        // A certificate path alone gives no settings at all: null, not a default.
        assertNull(ConnectionSettingsManager.createDockerConnectionSettings(env));
    }

    @Test
    void theLastResortIsTheLocalTcpPort() {
        // Unlike the static factory, this needs no environment and is called on an instance.
        IConnectionSettings settings = new ConnectionSettingsManager().defaultWithTcp();
        assertEquals(IConnectionSettings.ConnectionType.TCP, settings.getType());
        assertEquals("tcp://127.0.0.1:2375", ((TCPConnectionSettings) settings).getHost());
    }
}
