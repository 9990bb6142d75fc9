// Stand-in for the coding guidelines plugin (com.alibaba.intellij): only the members this project calls.
package com.alibaba.intellij.smartfox.idea.common.util

import com.intellij.openapi.components.ServiceManager

/** The application service of the given class. */
fun <T> getService(clazz: Class<T>): T = ServiceManager.getService(clazz)
