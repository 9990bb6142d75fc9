/*
 * Gives any object a lazily created logger named after its runtime class.
 */
package com.aliyun.ide.common

import io.vertx.core.impl.logging.Logger
import io.vertx.core.impl.logging.LoggerFactory

fun <R : Any> R.logger(): Lazy<Logger> {
  return lazy { LoggerFactory.getLogger(this.javaClass.name) }
}
