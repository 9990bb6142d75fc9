/*
 * Groups the profile settings UI's literal strings, option lists and sizes into one object with
 * nested groups. Several values repeat across groups: MEMORY_SCOPE_OPTIONS holds the same strings
 * as Scope.GLOBAL and Scope.WORKSPACE, and RULE_TRIGGER_OPTIONS holds the four Trigger values in
 * the same order, so a change to one must be made in the other too. Values in Size go through
 * JBUI.scale, so they are plain vals computed when Size is first loaded rather than compile-time
 * constants.
 */
package com.tordenix.intellij.cosy.ui.config.profile

import com.intellij.util.ui.JBUI
import kotlin.jvm.JvmField

/**
 * Shared UI constants for profile component.
 * Centralizes separators, path markers, and file type suffixes to avoid magic strings.
 */
object ProfileUIConstants {

    // ── Separators & placeholders ──
    const val PLACEHOLDER_DASH = "\u2014"

    const val PLACEHOLDER_QUESTION = "?"

    /**
     * Two spaces sit on each side of the pipe, so joining "a" and "b" with it gives "a  |  b".
     */
    const val SEPARATOR_PIPE = "  |  "

    // ── File type suffixes ──
    const val FILE_EXT_MARKDOWN = ".md"

    /**
     * This is an ASCII hyphen, unlike PLACEHOLDER_DASH, which is the em dash U+2014.
     */
    const val CONFIG_PATH_NONE = "-"

    // ── Timeout options ──
    @JvmField
    val TIMEOUT_OPTIONS: Array<String> = arrayOf("60", "300", "600", "1800", "3600")

    // ── Memory scope options ──
    @JvmField
    val MEMORY_SCOPE_OPTIONS: Array<String> = arrayOf("global", "workspace")

    // ── Rule trigger options ──
    @JvmField
    val RULE_TRIGGER_OPTIONS: Array<String> = arrayOf("manual", "glob", "model_decision", "always_on")

    // ── Status values ──
    object Status {
        // These are lowercase tokens, and Kotlin string equality is case-sensitive, so "Running"
        // would not equal RUNNING.
        const val RUNNING = "running"
        const val FINISH = "finish"
        const val DISCONNECTED = "disconnected"
        const val UNINSTALLED = "uninstalled"
        const val INSTALLED = "installed"
        const val INSTALLING = "installing"
    }

    // ── Operation values ──
    object Op {
        const val ENABLE = "enable"
        const val DISABLE = "disable"
        const val DELETE = "delete"
        const val REFRESH = "refresh"
        /**
         * Unlike the other lowercase operation values, this one is camelCase.
         */
        const val SET_TIMEOUT = "setTimeout"
    }

    // ── Scope ──
    object Scope {
        const val GLOBAL = "global"
        const val WORKSPACE = "workspace"
        const val PROJECT = "project"
        const val USER = "user"
        const val BUILTIN = "builtin"
    }

    // ── Entry type ──
    object EntryType {
        const val SKILL = "skill"
        const val COMMAND = "command"
        const val AGENT = "agent"
    }

    // ── Rule trigger ──
    object Trigger {
        const val MANUAL = "manual"
        const val GLOB = "glob"
        const val MODEL_DECISION = "model_decision"
        const val ALWAYS_ON = "always_on"
    }

    // ── Layout size constants (JBUI scaled) ──
    object Size {
        /**
         * Each value is scaled once, when Size is first loaded, so a later change of UI scale does
         * not update these stored pixel sizes.
         */
        val CARD_HEIGHT = JBUI.scale(160)
        val LOGO_SIZE = JBUI.scale(32)

        val ROW_HEIGHT = JBUI.scale(36)
        val SECTION_LABEL_HEIGHT = JBUI.scale(28)

        // Tables
        val TABLE_MIN_ROWS = 3
        val TABLE_EMPTY_HEIGHT = JBUI.scale(60)
        val TABLE_ROW_HEIGHT = JBUI.scale(28)
        val TABLE_HEADER_HEIGHT = JBUI.scale(28)
        val TABLE_GAP = JBUI.scale(4)

        // Memories field column widths
        val MEMORY_SCOPE_MIN_WIDTH = JBUI.scale(70)
        val MEMORY_SCOPE_PREFERRED_WIDTH = JBUI.scale(90)
        val MEMORY_SCOPE_MAX_WIDTH = JBUI.scale(100)
        val MEMORY_ACTION_MIN_WIDTH = JBUI.scale(60)
        val MEMORY_ACTION_PREFERRED_WIDTH = JBUI.scale(80)
        val MEMORY_ACTION_MAX_WIDTH = JBUI.scale(80)

        // MCP Servers field column widths
        val MCP_ENABLED_MIN_WIDTH = JBUI.scale(60)
        val MCP_ENABLED_MAX_WIDTH = JBUI.scale(60)
        val MCP_ACTION_PREFERRED_WIDTH = JBUI.scale(80)
        val MCP_ACTION_MAX_WIDTH = JBUI.scale(80)
    }

    // ── Timeouts ──
    object Timeout {
        /**
         * The L suffix makes these Long, while IMAGE_CONNECT and IMAGE_READ stay Int.
         */
        const val LSP_DEFAULT = 5000L
        const val LSP_LONG = 10000L
        const val IMAGE_CONNECT = 2000
        const val IMAGE_READ = 2000
        const val INSTALL = 60000L
        const val POLLING_INTERVAL = 2000L
        const val POLLING_DELAY = 2000L
    }

    // ── Numeric constants ──
    object Numeric {
        const val DESC_MAX_LENGTH = 100
        const val DESC_MAX_LINES = 2

        // Font
        const val FONT_SIZE_DEFAULT = 14
        /**
         * The default size of 14 lies inside the 12 to 24 range set by these two bounds.
         */
        const val FONT_SIZE_MIN = 12
        const val FONT_SIZE_MAX = 24

        // General
        const val MAX_ORG_NAME_DISPLAY_LENGTH = 24
        const val MEMORY_EDIT_ROWS = 8
        const val MEMORY_EDIT_COLUMNS = 40
        const val DIALOG_CONTENT_WIDTH = 500
        const val DIALOG_CONTENT_HEIGHT = 200

        // Logo
        const val LOGO_FONT_RATIO = 0.5f
        /**
         * LOGO_CORNER_RATIO is an Int, while LOGO_FONT_RATIO is a Float.
         */
        const val LOGO_CORNER_RATIO = 4
        const val FONT_SIZE_OFFSET_SMALL = 2.0f
        const val FONT_SIZE_OFFSET_BADGE = 2.0f
    }
}
