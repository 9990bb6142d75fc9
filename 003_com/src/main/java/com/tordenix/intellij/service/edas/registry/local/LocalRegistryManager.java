/*
 * Starts, probes and stops one of two local registry servers, each a Java process run from a
 * server jar under AgentConstants.EDAS_HOME. serverJar and port map a LocalRegistry to its jar and
 * port. A registry counts as running whenever something accepts a TCP connection on that port of
 * 127.0.0.1. Processes this class launches are kept in a shared map, so stopRegistry ends only
 * those and leaves a server started elsewhere running. The no-argument methods work on
 * LIGHT_WEIGHT.
 */
package com.tordenix.intellij.service.edas.registry.local;

import com.tordenix.intellij.model.edas.LocalRegistry;
import com.tordenix.intellij.model.edas.agent.AgentConstants;
import com.tordenix.intellij.model.edas.registry.local.LocalRegistryContext;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The local registry for service connect: a lightweight config centre (port 8080) or Nacos (port
 * 8848), run from its server jar installed under ~/.edas/registry/NAME/; the jar is the
 * environment this page checks for. It is running while its port answers.
 */
public final class LocalRegistryManager {
    /**
     * Guarded by synchronizing on the map itself; holds one process per registry, and a new start
     * of the same registry replaces its entry.
     */
    private static final Map<LocalRegistry, Process> STARTED = new EnumMap<>(LocalRegistry.class);
    private static final int START_TIMEOUT_SECONDS = 60;

    private LocalRegistryManager() {
    }

    /**
     * For NACOS this is EDAS_HOME/registry/nacos/nacos-server.jar; every other value maps to
     * EDAS_HOME/registry/lightweight/lightweight-server.jar.
     */
    static File serverJar(LocalRegistry registry) {
        String name = registry == LocalRegistry.NACOS ? "nacos" : "lightweight";
        return new File(AgentConstants.EDAS_HOME + File.separator + "registry" + File.separator + name, name + "-server.jar");
    }

    static int port(LocalRegistry registry) {
        return registry == LocalRegistry.NACOS ? 8848 : 8080;
    }

    /** The light-weight registry, the one the old EDAS settings page manages. */
    public static boolean isRegisterDownloaded() {
        return isRegisterDownloaded(LocalRegistry.LIGHT_WEIGHT);
    }

    public static boolean localRegistryStarted() {
        return localRegistryStarted(LocalRegistry.LIGHT_WEIGHT);
    }

    public static void stopRegistry() throws InterruptedException {
        stopRegistry(LocalRegistry.LIGHT_WEIGHT);
    }

    public static boolean isRegisterDownloaded(LocalRegistry registry) {
        return serverJar(registry).isFile();
    }

    public static boolean localRegistryStarted(LocalRegistry registry) {
        try (Socket socket = new Socket()) {
            // A refused connection fails at once, while a silent port gives up after 500 ms; any
            // listener on the port counts, not only the registry.
            socket.connect(new InetSocketAddress("127.0.0.1", port(registry)), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Starts the registry and waits for its port; one already running is left as it is. */
    public static void startRegistryFromPreferencePage(LocalRegistryContext context) throws Exception {
        LocalRegistry registry = context.getRegistry();
        // A server already listening is not recorded in STARTED, so stopRegistry will not end it.
        if (localRegistryStarted(registry)) {
            context.setStartedByOtherOwner(true);
            return;
        }
        File jar = serverJar(registry);
        if (!jar.isFile()) {
            throw new IOException("本地注册中心环境未初始化: " + jar);
        }
        ProcessBuilder builder = registry == LocalRegistry.NACOS
                ? new ProcessBuilder("java", "-Dnacos.standalone=true", "-jar", jar.getName())
                : new ProcessBuilder("java", "-jar", jar.getName());
        // Running in the jar's folder lets the bare jar name resolve; stdout and stderr both go to
        // registry.log in that folder.
        builder.directory(jar.getParentFile()).redirectErrorStream(true)
                .redirectOutput(new File(jar.getParentFile(), "registry.log"));
        Process process = builder.start();
        synchronized (STARTED) {
            STARTED.put(registry, process);
        }
        // Up to 120 rounds of a probe plus a 500 ms wait, about 60 seconds; if the process exits
        // early, the start fails at once with its exit code. On timeout the process stays running
        // and recorded, so stopRegistry can still end it.
        for (int i = 0; i < START_TIMEOUT_SECONDS * 2; i++) {
            if (localRegistryStarted(registry)) {
                return;
            }
            if (process.waitFor(500, TimeUnit.MILLISECONDS)) {
                throw new IOException("本地注册中心启动失败, exit code " + process.exitValue());
            }
        }
        throw new IOException("本地注册中心启动超时");
    }

    /** Stops the registry this plugin started. */
    public static void stopRegistry(LocalRegistry registry) throws InterruptedException {
        Process process;
        synchronized (STARTED) {
            // Removing under the lock hands the process to one caller only, so two stops never
            // destroy it twice; null when this class did not start it.
            process = STARTED.remove(registry);
        }
        if (process != null) {
            process.destroy();
            // Gives the process 10 seconds to exit after the normal request before killing it
            // forcibly.
            if (!process.waitFor(10, TimeUnit.SECONDS)) {
                process.destroyForcibly();
            }
        }
    }
}
