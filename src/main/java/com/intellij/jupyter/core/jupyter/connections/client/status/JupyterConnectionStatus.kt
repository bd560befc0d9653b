/*
 * Distinguishes a connection not yet tried, a successful one, a disposed one, and a failure that
 * carries its exception.
 */
package com.intellij.jupyter.core.jupyter.connections.client.status

/** Outcome of connecting to a server. */
sealed class JupyterConnectionStatus {
  object NotStarted : JupyterConnectionStatus()
  object Success : JupyterConnectionStatus()
  object Disposed : JupyterConnectionStatus()
  class Failed(val exception: Throwable) : JupyterConnectionStatus()
}
