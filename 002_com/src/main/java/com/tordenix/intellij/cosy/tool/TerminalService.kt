package com.tordenix.intellij.cosy.tool

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.ui.content.Content
import org.jetbrains.plugins.terminal.ShellTerminalWidget
import org.jetbrains.plugins.terminal.TerminalProjectOptionsProvider
import org.jetbrains.plugins.terminal.TerminalView
import java.io.IOException

/**
 * 终端服务，对外提供获取终端名称及在终端执行命令的实现类
 */
class TerminalService(val project: Project) {
    companion object {
        fun getInstance(project: Project): TerminalService {
            return project.getService(TerminalService::class.java)
        }
    }

    /**
     * 获取终端名称
     * @return 如"bash"，"zsh"，"powershell"等
     */
    fun getTerminalShell(): String? {
        val terminalShell = try {
            // On the event dispatch thread the configured shell path is never read, so callers on
            // that thread always get the OS default name.
            if (ApplicationManager.getApplication().isDispatchThread) {
                null
            } else {
                TerminalProjectOptionsProvider.getInstance(project).shellPath
            }
        } catch (e: Exception) {
            null
        }
        // Example: "C:\\Tools\\PowerShell.EXE" becomes "powershell"; a null, empty or failed
        // lookup falls back to powershell, zsh, bash or sh by OS.
        return if (terminalShell.isNullOrEmpty()) {
            if (SystemInfo.isWindows) "powershell"
            else if (SystemInfo.isMac) "zsh"
            else if (SystemInfo.isLinux) "bash"
            else "sh"
        } else {
            // keep only the executable's file name, without directories or extension
            terminalShell.substringAfterLast("/").substringAfterLast("\\").substringBefore(".").lowercase()
        }
    }

    /**
     * Execute command in terminal.
     *
     * @param tabName the expected tab name.
     *                `null` means reuse the current tab if possible, otherwise
     *                create a new tab in the "Terminal" tool window.
     *                non-`null` means check if a tab name is existing, if so, reuse
     *                that tab; otherwise create a new tab with the specified name.
     */
    fun executeInTerminal(command: String, tabName: String? = null) {
        val terminalView = TerminalView.getInstance(project)
        val toolWindow = ToolWindowManager.getInstance(project)
            .getToolWindow("Terminal") ?: return

        // The terminal is looked up and the command sent only after the tool window has finished
        // activating.
        toolWindow.activate {
            val shellWidget = findOrCreateTerminal(terminalView, toolWindow, tabName)

            // A tab that is not a shell widget yields null, and the command is then silently
            // dropped.
            if (shellWidget != null) {
                try {
                    shellWidget.executeCommand(command)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun findOrCreateTerminal(
        terminalView: TerminalView,
        toolWindow: ToolWindow,
        tabName: String?
    ): ShellTerminalWidget? {
        var targetTerminal: ShellTerminalWidget? = null
        // 1. Check if we need to look for an existing terminal by name
        if (tabName != null) {
            // Only the first tab whose display name matches is reused, so duplicate names always
            // resolve to the earliest tab.
            val existingContent = findTerminalByName(toolWindow, tabName)
            if (existingContent != null) {
                // If found, select it and use it
                toolWindow.contentManager.setSelectedContent(existingContent)
                targetTerminal = getShellWidget(existingContent)
                return targetTerminal
            }
        } else {
            // 2. No specific name, default to the currently selected tab
            val currentSelected = toolWindow.contentManager.selectedContent
            if (currentSelected != null) {
                val widget = getShellWidget(currentSelected)
                // A selected tab without a shell widget is ignored and a new terminal is opened
                // instead.
                if (widget != null) {
                    return widget
                }
            }
        }

        // 3. Create a new terminal if we couldn't find one or one wasn't selected
        return createNewTerminal(terminalView, tabName)
    }

    private fun findTerminalByName(toolWindow: ToolWindow, name: String): Content? {
        return toolWindow.contentManager.contents.firstOrNull { it.displayName == name }
    }

    private fun getShellWidget(content: Content): ShellTerminalWidget? {
        return TerminalView.getWidgetByContent(content) as? ShellTerminalWidget
    }

    private fun createNewTerminal(
        terminalView: TerminalView,
        tabName: String?
    ): ShellTerminalWidget? {
        // createLocalShellWidget adds a new tab and returns the widget
        terminalView.createLocalShellWidget(project.basePath, tabName)

        // We need to find the newly created content to get the widget reference
        // especially if we need to return it for the caller to execute the command immediately.
        val toolWindow = ToolWindowManager.getInstance(project).getToolWindow("Terminal") ?: return null
        // Relies on the new tab being appended last; if it is not, another tab's widget may be
        // returned.
        val lastContent = toolWindow.contentManager.contents.lastOrNull()

        return if (lastContent != null) {
            getShellWidget(lastContent)
        } else {
            null
        }
    }
}
