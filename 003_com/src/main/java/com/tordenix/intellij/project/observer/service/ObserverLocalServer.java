/*
 * Starts a local observer HTTP service, or finds one already running, and tracks whether it is up.
 * The constructor calls start, which probes the local URL through checkActive and deploys a Vert.x
 * service verticle only when the probe fails. The asynchronous deployment result then moves the
 * status from starting to active or inactive. waitUntilActive redeploys only from the inactive
 * state, then polls the probe every 100 ms until it answers or the timeout passes.
 */
package com.tordenix.intellij.project.observer.service;

import com.tordenix.intellij.util.HttpUtils;

import io.vertx.core.AsyncResult;
import io.vertx.core.DeploymentOptions;
import io.vertx.core.Vertx;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ObserverLocalServer {
    private static Logger logger = LogManager.getLogger(ObserverLocalServer.class);

    /**
     * The starting state covers the gap between asking Vert.x to deploy and its callback reporting
     * the result.
     */
    private enum ServerStatus {
        active, starting, inactive
    }

    private ServerStatus serverStatus;

    private static final String ACTIVE_URL = "http://localhost:1813";

    private static final String ACTIVE_MSG = "app-observer-server started.";


    public ObserverLocalServer() {
        logger.debug("ObserverService created");
        serverStatus = ServerStatus.inactive;
        start();
    }

    private void start() {
        if (checkActive()) {
            return;
        }
        try {
            Vertx vertx =  Vertx.vertx();
            DeploymentOptions options = new DeploymentOptions();
            // Deployment resolves the service name with this class's own loader rather than
            // Vert.x's default one.
            options.setClassLoader(getClass().getClassLoader());
            // Set before deploying, so a waitUntilActive call made while the callback is still
            // pending does not deploy a second time.
            serverStatus = ServerStatus.starting;

            vertx.deployVerticle("service:com.aliyun.ide.app-observer-service", options, (AsyncResult<String> event) -> {
                if (event.failed()) {
                    serverStatus = ServerStatus.inactive;
                    logger.error("start observer-server failed", event.cause());
                } else {
                    serverStatus = ServerStatus.active;
                }
            });
        } catch (Exception e) {
            logger.error("start debug.jar error: {}", e.getMessage(), e);
        }
    }

    public boolean checkActive() {
        try {
            String response = HttpUtils.get(ACTIVE_URL);
            // Trailing whitespace such as a newline is ignored. Any other body counts as not
            // active.
            if (!response.strip().equals(ACTIVE_MSG)) {
                return false;
            }
            serverStatus = ServerStatus.active;
            return true;
        } catch (Exception e) {
            // Failures such as a refused connection are logged and reported as not active, not
            // thrown.
            logger.error("checkActive error", e);
            return false;
        }
    }

    public boolean waitUntilActive(long timeout) {
        long start = System.currentTimeMillis();
        long end = 0;
        // Only the inactive state triggers a new deployment. A starting server is just polled.
        if (this.serverStatus.equals(ServerStatus.inactive)) {
            start();
        }
        while (!checkActive()) {
            try {
                Thread.sleep(100);
            } catch (Exception ignored) {}
            end = System.currentTimeMillis();
            // The timeout is in milliseconds, measured from entry. With 3000 and fast probes, this
            // gives about 30 polls of 100 ms each.
            if (end - start > timeout) {
                // Resetting to inactive lets the next waitUntilActive call deploy again.
                serverStatus = ServerStatus.inactive;
                return false;
            }
        }
        return true;
    }

}
