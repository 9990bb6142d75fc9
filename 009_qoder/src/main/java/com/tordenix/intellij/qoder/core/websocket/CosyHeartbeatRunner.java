/*
 * Runs a background loop that keeps the language server connection alive and periodically
 * refreshes the project's login state. After a one-minute initial delay, each pass stops if the
 * project is closed, fetches auth status every six hours, and pings the server every minute. Both
 * checks wait at most three seconds for the server and log failures rather than throwing. Either
 * check ends the loop once the client session reports closed. Auth results are normalized before
 * being handed to LoginUtil.
 */
package com.tordenix.intellij.qoder.core.websocket;

import com.tordenix.intellij.qoder.core.Cosy;
import com.tordenix.intellij.qoder.core.lsp.LanguageConnectClient;
import com.tordenix.intellij.qoder.core.lsp.model.LanguageServer;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStateEnum;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStatus;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthWhitelistStatusEnum;
import com.tordenix.intellij.qoder.core.lsp.model.model.PingResult;
import com.tordenix.intellij.qoder.util.LoginUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.nio.ByteBuffer;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 定时心跳与登录状态检查
 */
public class CosyHeartbeatRunner implements Runnable {
    private final static Logger log = Logger.getInstance(CosyHeartbeatRunner.class);

    /**
     * Set to false only inside run, when the project is found closed.
     */
    private boolean isRunning = true;
    /**
     * Starts at zero, so the first pass after the initial sleep always pings, since startTime
     * minus 0 far exceeds 60000.
     */
    private long lastHeartbeat;
    /**
     * Starts at construction time, so the first auth status fetch happens only after six hours,
     * not on the first pass.
     */
    private long lastGetState = System.currentTimeMillis();

    private static final long THREAD_LOOP_INTERVAL = TimeUnit.MINUTES.toMillis(1);
    private static final long HEARTBEAT_INTERVAL = TimeUnit.MINUTES.toMillis(1);
    private static final long GETSTATE_INTERVAL = TimeUnit.HOURS.toMillis(6);


    private final static ByteBuffer pingBuffer = ByteBuffer.wrap("Ping".getBytes());
    private LanguageServer server;
    private Project project;
    private LanguageConnectClient languageConnectClient;

    public CosyHeartbeatRunner(Project project,
                               LanguageConnectClient languageConnectClient,
                               LanguageServer server) {
        this.languageConnectClient = languageConnectClient;
        this.server = server;
        this.project = project;

    }


    @Override
    public void run() {
        try {
            // Initial delay before any check, giving the connection time to settle.
            Thread.sleep(THREAD_LOOP_INTERVAL);
            while (isRunning) {
                if (!project.isOpen()) {
                    isRunning = false;
                    log.warn(getLogHeader() + "cosy project closed in heart beat check");
                    break;
                }
                long startTime = System.currentTimeMillis();
                // The timestamp is updated before the fetch, so a failed or timed-out fetch still
                // waits another full six hours.
                if ((startTime - lastGetState) >= GETSTATE_INTERVAL) {
                    this.lastGetState = startTime;
                    if (!checkStatus()) {
                        break;
                    }
                }

                // Each pass sleeps the same one minute as HEARTBEAT_INTERVAL, so the gap between
                // start times is normally at least that long and a ping happens on every pass.
                if ((startTime - lastHeartbeat) >= HEARTBEAT_INTERVAL) {
                    if (!checkPing()) {
                        break;
                    }
                    server.ping();
                    // Recorded only after checkPing reports an open session.
                    this.lastHeartbeat = startTime;
                }
                Thread.sleep(THREAD_LOOP_INTERVAL);
            }
        } catch (Exception e) {
            log.warn(getLogHeader() + "Heart beat exception:" + e.getMessage());
        }
    }


    /**
     * Fetches auth status only when Cosy.checkCosy passes. Timeouts and errors are logged and
     * swallowed. The return value depends only on whether the session is still open, not on the
     * fetch outcome.
     */
    private boolean checkStatus() {
        try {
            if (Cosy.INSTANCE.checkCosy(project)) {
                log.info(getLogHeader() + "cosy start get heart beat auth status");
                CompletableFuture<AuthStatus> future = server
                        .getAuthService()
                        .status();
                // Blocks this heartbeat thread for at most three seconds; a timeout raises
                // TimeoutException, which is handled below.
                AuthStatus status = future.get(3000, TimeUnit.MILLISECONDS);
                if (status != null) {
                    log.info(getLogHeader() + "cosy get heart beat auth status " + status);
                    checkAuth(status);
                }
            }
        } catch (TimeoutException exception) {
            log.warn(getLogHeader() + "cosy get auth status timeout in heartbeat");
        } catch (Exception ex) {
            log.warn(getLogHeader() + "cosy get auth status in heartbeat error " + ex.getMessage(), ex);
        }

        if (!languageConnectClient.isSessionOpen()) {
            log.warn(getLogHeader() + "cosy session is closed. exit current thread");
            return false;
        }
        return true;
    }

    /**
     * Works like checkStatus. A ping success or failure is only logged, and false is returned
     * solely when the client session has closed.
     */
    private boolean checkPing() {
        try {
            if (Cosy.INSTANCE.checkCosy(project)) {
                log.info(getLogHeader() + "cosy start ping heart beat");
                CompletableFuture<PingResult> future =
                        server.ping();
                PingResult result = future.get(3000, TimeUnit.MILLISECONDS);
                // A null result is treated the same as an unsuccessful ping.
                if (result != null && result.getSuccess()) {
                    //ping 成功
                    log.info(getLogHeader() + "cosy ping heart beat succeed");
                } else {
                    log.warn(getLogHeader() + "cosy ping heart beat failed");
                }

            }
        } catch (TimeoutException exception) {
            log.warn(getLogHeader() + "cosy ping timeout in heartbeat");
        } catch (Exception ex) {
            log.warn(getLogHeader() + "cosy ping in heartbeat error " + ex.getMessage(), ex);
        }

        if (!languageConnectClient.isSessionOpen()) {
            log.warn(getLogHeader() + "cosy session is closed. exit current thread");
            return false;
        }
        return true;
    }

    /**
     * Prefixes log lines with the current thread name, so heartbeat output can be told apart from
     * other threads.
     */
    private String getLogHeader() {
        return String.format("[%s] ", Thread.currentThread().getName());
    }

    /**
     * Fills in defaults for missing fields, then skips the update for unusable results. For
     * example, a status of null and a whitelist of null become NOT_LOGIN and UNKNOWN, and the
     * method then returns without updating. Only a non-ERROR state with a known whitelist value
     * reaches LoginUtil.
     */
    private void checkAuth(AuthStatus status) {
        if (status.getStatus() == null) {
            status.setStatus(AuthStateEnum.NOT_LOGIN.getValue());
        }
        if (status.getWhitelist() == null) {
            status.setWhitelist(AuthWhitelistStatusEnum.UNKNOWN.getValue());
        }
        if (status.getStatus() == AuthStateEnum.ERROR.getValue()
                || status.getWhitelist() == AuthWhitelistStatusEnum.UNKNOWN.getValue()) {
            return;
        }
        LoginUtil.updateAuthStatus(project, status, true);

    }

}
