// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.credentialStore

/** The service name of a secret of a subsystem, for CredentialAttributes. */
fun generateServiceName(subsystem: String, key: String): String = "$subsystem — $key"
