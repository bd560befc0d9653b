// Stand-in for the host IDE's stored credentials, so that the plug-in runs outside the IDE.
package com.intellij.credentialStore

class Credentials(val userName: String?, password: String?) {
  val password: OneTimeString? = password?.let { OneTimeString(it) }
}
