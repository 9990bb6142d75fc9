/*
 * Builds a RetransformEntry from one element of Arthas's retransformEntries array, reading its
 * className, id and bytes fields.
 */
@file:JvmName("RetransformEntryKt")

package com.tordenix.intellij.project.hotreload.model

import com.google.gson.JsonElement

fun parseJson2Entry(element: JsonElement): RetransformEntry {
    val fullyQualifiedClassName = element.asJsonObject["className"].asString

    // The simple name is the last dot-separated segment; for example, com.a.Foo gives Foo and
    // Foo.class.
    val split = fullyQualifiedClassName.split("\\.".toRegex())
    val last = split[split.size - 1];
    val classFileName = "$last.class"
    val id = element.asJsonObject["id"].asInt
    val bytes = element.asJsonObject["bytes"].asString

    return RetransformEntry(classFileName, id, bytes, fullyQualifiedClassName, last);
}
