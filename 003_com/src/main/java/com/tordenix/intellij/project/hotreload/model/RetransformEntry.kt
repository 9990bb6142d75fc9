/*
 * Holds one Arthas retransform entry as produced by parseJson2Entry.
 */
package com.tordenix.intellij.project.hotreload.model

data class RetransformEntry(
    var classFileName: String,
    var id: Int,
    var bytes: String,
    var fullyQualifiedClassName: String,
    var className: String
)
