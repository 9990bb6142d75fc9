/*
 * Thin wrappers over Vert.x Json that decode a string into a given class and encode objects
 * compactly or indented.
 */
package com.aliyun.ide.common

fun <T> parseJson(json: String, clazz: Class<T>): T? {
  return io.vertx.core.json.Json.decodeValue(json, clazz)
}

inline fun <T> toJson(obj: T): String {
  return io.vertx.core.json.Json.encode(obj)
}

inline fun <T> toJsonPretty(obj: T): String {
  return io.vertx.core.json.Json.encodePrettily(obj)
}
