/*
 * Shorthand factories that return an AppObserverException rather than throwing it, so the caller
 * must throw the result.
 */
package com.aliyun.ide.common

fun ex(message: String, cause: Throwable): AppObserverException {
  return AppObserverException(message, cause)
}

fun ex(cause: Throwable): AppObserverException {
  return AppObserverException(cause)
}

fun ex(message: String): AppObserverException {
  return AppObserverException(message)
}
