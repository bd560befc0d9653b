// Stand-in for the host IDE's credential key, so that the plug-in runs outside the IDE.
package com.intellij.credentialStore

data class CredentialAttributes(val serviceName: String, val userName: String? = null)
