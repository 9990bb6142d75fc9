/*
 * Starts and tracks one language server per project. checkCosy begins at most one start per
 * project at a time and keeps it as a future in startups. connect runs on a pool thread: it
 * launches the program, sends initialize, stores the service in services, starts a heartbeat
 * thread and reports the auth status. Callers either return at once and learn the outcome through
 * listeners, or block in checkAndWaitCosyState while it polls that future. A start that throws,
 * returns false or passes 30 seconds raises a startup error notice, and close drops both map
 * entries and closes the service.
 */
package com.tordenix.intellij.qoder.core

import com.tordenix.intellij.qoder.common.CosyConfig
import com.tordenix.intellij.qoder.core.lsp.LanguageWebSocketService
import com.tordenix.intellij.qoder.core.lsp.model.params.ChangeUserSettingParams
import com.tordenix.intellij.qoder.core.pipe.CosyStdioConnectClient
import com.tordenix.intellij.qoder.core.websocket.CosyHeartbeatRunner
import com.tordenix.intellij.qoder.util.LoginUtil
import com.tordenix.intellij.cosy.ui.notifications.StartupNotification
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import org.eclipse.lsp4j.ClientInfo
import org.eclipse.lsp4j.InitializeParams
import org.eclipse.lsp4j.WorkspaceFolder
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * The assistant's entry: one language server process a project, started over stdio when the
 * project opens or when a job first needs it, watched by a heartbeat and closed with the project.
 */
object Cosy {
    private val log = Logger.getInstance(Cosy::class.java)

    /**
     * Limit on a whole start, counted from when startAsync begins; the same value bounds the
     * initialize wait inside connect, which starts later, so this outer limit always runs out
     * first.
     */
    private const val START_TIMEOUT_MS = 30_000L

    private const val DEFAULT_WAIT_MS = 30_000L

    /**
     * Keyed by the Project object; a service stays here after its session closes until close or a
     * later connect replaces it, so presence alone does not mean running.
     */
    private val services = ConcurrentHashMap<Project, LanguageWebSocketService>()

    /**
     * Holds the start in progress for each project; an entry lives only until its future
     * completes, when startAsync removes it.
     */
    private val startups = ConcurrentHashMap<Project, CompletableFuture<Boolean>>()

    fun start(project: Project) {
        checkCosy(project, true)
    }

    fun close(project: Project) {
        startups.remove(project)
        services.remove(project)?.close()
    }

    fun getLanguageService(project: Project): LanguageWebSocketService? = services[project]

    /**
     * True when the project's language server is running. Otherwise, with triggerLogin, a start is
     * begun (or joined) and the listeners hear how it ends; the call itself does not wait.
     */
    @JvmOverloads
    fun checkCosy(
        project: Project,
        triggerLogin: Boolean = true,
        listeners: List<CosyStartupListener> = emptyList(),
    ): Boolean {
        // A service whose session has closed counts as not running and leads on to a new start.
        if (services[project]?.isSessionOpen == true) {
            return true
        }
        if (!triggerLogin || project.isDisposed) {
            return false
        }
        // computeIfAbsent lets concurrent callers join one start instead of each launching its own
        // process.
        val startup = startups.computeIfAbsent(project) { startAsync(it) }
        // If the start has already completed, whenComplete runs the listeners at once on this
        // thread. Only the outer 30-second limit arrives here as a bare TimeoutException; anything
        // thrown inside connect, even its own initialize timeout, arrives wrapped in a
        // CompletionException and goes to onFailed, as does a false result such as a missing
        // program.
        startup.whenComplete { started, error ->
            listeners.forEach {
                when {
                    error is TimeoutException -> it.onTimeout()
                    error != null || started != true -> it.onFailed()
                    else -> it.onStartup()
                }
            }
        }
        return false
    }

    /**
     * Starts the language server if needed and waits until it runs, the time is up or the
     * indicator is cancelled.
     */
    @JvmOverloads
    fun checkAndWaitCosyState(indicator: ProgressIndicator?, project: Project, timeoutMs: Long = DEFAULT_WAIT_MS): Boolean {
        if (checkCosy(project, true)) {
            return true
        }
        // Null when no start is pending, for instance when the one just begun has already ended
        // and been removed.
        val startup = startups[project] ?: return false
        val deadline = System.currentTimeMillis() + timeoutMs
        // Polls every 100 ms, so the default 30 000 ms wait checks the future about 300 times; the
        // deadline can pass before the start ends.
        while (!startup.isDone && System.currentTimeMillis() < deadline) {
            if (indicator?.isCanceled == true) {
                return false
            }
            Thread.sleep(100)
        }
        // A final check that starts nothing new; true only if the session is open by now.
        return checkCosy(project, false)
    }

    fun updateConfig(params: ChangeUserSettingParams) {
        services.values.filter { it.isSessionOpen }.forEach { it.updateConfig(params) }
    }

    private fun startAsync(project: Project): CompletableFuture<Boolean> {
        val future = CompletableFuture.supplyAsync { connect(project) }
            .orTimeout(START_TIMEOUT_MS, TimeUnit.MILLISECONDS)
        // The two-argument remove takes out only this future, so a newer start stored for the
        // project is left alone.
        future.whenComplete { started, error ->
            startups.remove(project, future)
            if (error != null) {
                log.warn("language server start failed: " + error.message)
            }
            if (error != null || started != true) {
                StartupNotification.notifyStartupError(project)
            }
        }
        return future
    }

    private fun connect(project: Project): Boolean {
        val homeDir = CosyConfig.getHomeDirectory().toFile()
        val binaryPath = BinaryManager.INSTANCE.getBinaryPath(homeDir)
        if (binaryPath == null) {
            log.warn("language server binary not found")
            return false
        }
        // A project with no base path runs the server in the home directory.
        val workDir = project.basePath ?: homeDir.absolutePath
        val client = CosyStdioConnectClient(project, homeDir, workDir, arrayOf(binaryPath))
        client.connect()
        val service = LanguageWebSocketService(client)
        // Blocks this pool thread until the server answers initialize; a failure or timeout throws
        // out of connect and fails the start.
        service.server.initialize(initializeParams(project, workDir)).get(START_TIMEOUT_MS, TimeUnit.MILLISECONDS)
        // A service already stored for the project is closed once this one replaces it.
        services.put(project, service)?.close()
        Thread(CosyHeartbeatRunner(project, client, service.server), "qoder-heartbeat-" + project.name).apply {
            // Daemon, so the heartbeat never keeps the JVM from exiting.
            isDaemon = true
            start()
        }
        // The start still counts as successful when no auth status comes back within 10 s; the
        // login state is then left unchanged.
        val authStatus = service.authStatus(10_000L)
        if (authStatus != null) {
            LoginUtil.updateAuthStatus(project, authStatus, true)
        }
        log.info("language server started for " + project.name)
        return true
    }

    private fun initializeParams(project: Project, workDir: String): InitializeParams {
        val params = InitializeParams()
        // ProcessHandle gives a long pid; toInt keeps its low 32 bits.
        params.processId = ProcessHandle.current().pid().toInt()
        params.clientInfo = ClientInfo(CosyConfig.IDE_NAME, CosyConfig.IDE_VERSION)
        // For an existing directory /home/u/app, File.toURI gives file:/home/u/app/, which becomes
        // the only workspace folder and is named after the project.
        params.workspaceFolders = listOf(WorkspaceFolder(File(workDir).toURI().toString(), project.name))
        return params
    }
}
