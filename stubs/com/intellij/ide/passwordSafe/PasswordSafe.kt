// Stand-in for the host IDE's password store (kept in memory), so that the plug-in runs outside the IDE.
package com.intellij.ide.passwordSafe

import com.intellij.credentialStore.CredentialAttributes
import com.intellij.credentialStore.Credentials
import java.util.concurrent.ConcurrentHashMap

class PasswordSafe {
  private val store = ConcurrentHashMap<CredentialAttributes, Pair<String?, String?>>()

  /** Null credentials remove the entry. A fresh [Credentials] is handed out on each read, so one-time reads stay independent. */
  fun set(attributes: CredentialAttributes, credentials: Credentials?) {
    if (credentials == null) store.remove(attributes) else store[attributes] = credentials.userName to credentials.password?.toString(false)
  }

  fun get(attributes: CredentialAttributes): Credentials? = store[attributes]?.let { Credentials(it.first, it.second) }

  companion object {
    val instance: PasswordSafe = PasswordSafe()
  }
}
