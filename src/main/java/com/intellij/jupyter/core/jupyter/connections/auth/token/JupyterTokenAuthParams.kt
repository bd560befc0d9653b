package com.intellij.jupyter.core.jupyter.connections.auth.token

import com.intellij.jupyter.core.jupyter.connections.auth.JupyterAuthParams

/** Notebook server auth by token; a blank token means none. */
data class JupyterTokenAuthParams(val token: String) : JupyterAuthParams {
  /**
   * The token is masked, so toString never prints it.
   */
  override fun toString(): String = "JupyterTokenAuthParams(token=***)"
}
