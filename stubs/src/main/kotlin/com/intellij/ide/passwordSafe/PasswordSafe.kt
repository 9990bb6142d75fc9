// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ide.passwordSafe

import com.intellij.credentialStore.CredentialAttributes
import com.intellij.credentialStore.Credentials
import java.util.concurrent.ConcurrentHashMap

/** The IDE's secret store; the stand-in keeps secrets in memory for the session, never on disk. */
class PasswordSafe private constructor() {
    private val secrets = ConcurrentHashMap<String, Credentials>()

    /** Null credentials remove the secret. */
    fun set(attributes: CredentialAttributes, credentials: Credentials?) {
        if (credentials == null) secrets.remove(attributes.serviceName) else secrets[attributes.serviceName] = credentials
    }

    fun getPassword(attributes: CredentialAttributes): String? = secrets[attributes.serviceName]?.passwordAsString

    companion object {
        @JvmStatic
        val instance = PasswordSafe()
    }
}
