package com.tordenix.intellij.cosy.chat.command

import com.tordenix.intellij.qoder.core.Cosy
import com.tordenix.intellij.qoder.core.lsp.LanguageWebSocketService
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import java.util.concurrent.TimeUnit

/**
 * Slash Commands Service
 *
 * Provides slash command list.
 * Fetches commands from the backend service only.
 */
class SlashCommandService(val project: Project) {

    companion object {
        private val log = Logger.getInstance(SlashCommandService::class.java)

        // LSP communication timeout in milliseconds
        private const val REQUEST_TIMEOUT = 5000L

        // Commands to filter out from the command list
        private val FILTERED_COMMANDS = listOf(
            "plan",
            "browser",
            "create-subagent",
            "create-agent",
            "vercel-deploy",
            "create-skill-ui",
            "wecomcli-*"
        )

        /**
         * Match command name against pattern (supports wildcard *)
         */
        private fun matchCommand(pattern: String, commandName: String?): Boolean {
            // Commands with no name are never filtered; they are kept and shown with an empty
            // name.
            if (commandName == null) return false
            if (!pattern.contains("*")) {
                return pattern.equals(commandName, ignoreCase = true)
            }
            // Each literal piece between stars is escaped, so "wecomcli-*" becomes "wecomcli\-.*"
            // and matches "wecomcli-send" but not "wecomcli".
            val regex = pattern.split("*").joinToString(".*") { Regex.escape(it) }.toRegex(RegexOption.IGNORE_CASE)
            return regex.matches(commandName)
        }
    }

    /**
     * Get the list of available commands with description from remote service
     * Returns all commands (both user and project) so the UI can show them with type indicators
     */
    fun commandsWithDescription(): List<SlashCommandInfo> {
        try {
            // Check if Cosy is ready
            if (!Cosy.checkCosy(project, false)) {
                log.warn("Cosy is not ready, returning empty command list")
                return emptyList()
            }

            // Get language service
            val languageService = Cosy.getLanguageService(project)
            if (languageService?.server == null) {
                log.warn("Language server is null, returning empty command list")
                return emptyList()
            }

            // Create parameters for command list request with rangeType="*" to get all commands
            val params = CommandListParams().apply {
                // The star asks for both user and project commands in one request.
                rangeType = "*"
            }

            // Call the endpoint synchronously
            val future = languageService.server.getCommandList(params)
            // Blocks the caller for up to five seconds; a timeout throws and ends in the empty
            // list below.
            val response = future.get(REQUEST_TIMEOUT, TimeUnit.MILLISECONDS)

            // Parse the response
            if (response?.success == true && response.data != null) {
                val allCommands = mutableListOf<SlashCommandInfo>()

                // Group commands by name to detect duplicates
                val commandsByName = response.data!!.groupBy { it.name }

                commandsByName.forEach { (name, commands) ->
                    val shouldFilter = FILTERED_COMMANDS.any { pattern ->
                        matchCommand(pattern, name)
                    }

                    // Filtering applies to every entry under the name, whatever its range type.
                    if (shouldFilter) return@forEach

                    commands.forEach { cmd ->
                        val type = when (cmd.rangeType?.lowercase()) {
                            "project" -> SlashCommandType.PROJECT
                            "user" -> SlashCommandType.USER
                            else -> SlashCommandType.USER
                        }

                        // A name returned more than once gets its type appended, so two "review"
                        // entries become "review (project:)" and "review (user:)".
                        val displayName = if (commands.size > 1) {
                            "$name (${type.prefix.removeSuffix("/")})"
                        } else {
                            name ?: ""
                        }

                        allCommands.add(
                            SlashCommandInfo(
                                name = displayName,
                                description = cmd.description ?: "",
                                type = type,
                                hint = cmd.hint,
                                allowedTools = cmd.allowedTools,
                                enabledHistory = cmd.enabledHistory ?: true
                            )
                        )
                    }
                }

                // Sort by name for consistent display
                if (allCommands.size > 1) {
                    // Names are compared case-sensitively, so uppercase names sort before
                    // lowercase ones.
                    allCommands.sortBy { it.name }
                }

                return allCommands
            }

            // Return empty list if backend request fails
            log.warn("Failed to get command list from remote service")
            return emptyList()

        } catch (e: Exception) {
            // Every failure, including timeout or interruption, yields an empty list rather than
            // propagating.
            log.error("Error fetching commands from remote service", e)
            return emptyList()
        }
    }
}
