/*
 * Reads the value under key, sets that key to null, and returns the old value.
 */
package com.tordenix.intellij.qoder.ui.ineditordiff.util

import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolder

internal fun <T> UserDataHolder.removeUserData(key: Key<T>): T? {
  val data = getUserData(key)
  putUserData(key, null)
  return data
}
