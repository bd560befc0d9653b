package com.intellij.jupyter.core.jupyter.connections.auth.hub

import com.intellij.jupyter.core.jupyter.connections.auth.JupyterAuthParams

/** Hub auth: an API token, or a user name with password. */
data class JupyterHubAuthParams(val token: String, val username: String, val password: String) : JupyterAuthParams {
  /**
   * Token and password are left out, so toString never prints them.
   */
  override fun toString(): String = "JupyterHubAuthParams(username=$username)"
}
