package com.tordenix.intellij.project.hotreload.model

/**
 * Both start empty and are shared, mutable, file-level state.
 */
var LOCAL_TEMP_JAR_NAME: String = ""

var LOCAL_TEMP_JAR_PATH: String = ""
