/*
 * Defines one application exception type whose constructors pass message and cause straight to
 * Exception.
 */
package com.aliyun.ide.common

class AppObserverException : Exception {
  constructor() : super()
  constructor(message: String) : super(message)
  constructor(message: String, cause: Throwable) : super(message, cause)
  constructor(cause: Throwable) : super(cause)
}
